/*
 * Wraps a CategoryHomeAdapterCache in a CWAC EndlessAdapter that pages port categories from a REST
 * service. cacheInBackground checks connectivity and builds a page URL carrying the language, the
 * page number and, for a signed-in user, token and device fields. It then reads a
 * PaginationCategoryResponse through Jackson and sets currentPage and maxPage from its paginator.
 * appendCachedData copies the static categoriesResult into the wrapped adapter, and getPendingView
 * chooses a full-size loader, an empty-state layout or a spinning throbber from currentPage. With
 * no network, it opens OfflineActivity instead of loading.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.PaginationCategoryResponse;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CategoryPaginatorAdapter extends EndlessAdapter {

	private static final String TAG = "DemoAdapter";
	private RotateAnimation rotate = null;
	private static Context context = null;
	private View pendingView = null;
	private int currentPage;
	/**
	 * Null until a response has been read, and while it is null cacheInBackground returns false
	 * and appendCachedData adds nothing.
	 */
	private Integer maxPage;
	private LinearLayout layout;
	private String error;
	private static ArrayList<Category> categoriesResult;
	Locale country;
	String language;

	public CategoryPaginatorAdapter(Context ctxt, ArrayList<Category> list) {
		super(ctxt, new CategoryHomeAdapterCache(ctxt, R.layout.category_row_cache,
				list), R.layout.pending);
		context = ctxt;
		rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
		currentPage = 1;
		country = Locale.getDefault();
		// The three-letter ISO 639 code of the default locale is read once at construction, so a
		// later locale change does not reach this adapter.
		language = country.getISO3Language();
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		// first page
		View row;

		if (currentPage == 1) {
			View root = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_all_zones, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					parent.getWidth(), parent.getHeight());

			layout = (LinearLayout) root.findViewById(R.id.loader_zones_all);
			layout.setVisibility(View.VISIBLE);

			pendingView = (ImageView) layout.findViewById(R.id.animation);

			layout.setLayoutParams(params);
			// the loader itself is the pending row
			row = layout;
			startProgressAnimation();
		} else if (currentPage == 0) {
			// empty page: not reached, the paging has ended and the list shows its empty view
			row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_list_empty_zone_categories, null);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					parent.getWidth(), parent.getHeight());

			row.setLayoutParams(params);
			row.setVisibility(View.VISIBLE);
		} else {
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row,
					null);
			pendingView = row.findViewById(R.id.throbber);
			pendingView.setVisibility(View.VISIBLE);
			startProgressAnimation();
		}

		return row;
	}

	@Override
	protected boolean cacheInBackground() {
		boolean isOnline;
		categoriesResult = new ArrayList<Category>();

		// Determinar la conexión a Internet
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts as online, and whether it can reach the service is not checked
		// here.
		if (cm.getActiveNetworkInfo() != null) {
			isOnline = true;
		} else {
			isOnline = false;
		}
		if (isOnline) {
			RestTemplate restTemplate = new RestTemplate();
			String lang = "es";
			// English and French devices ("eng" or "fra") ask for "en", and every other language
			// gets "es".
			if (language.equals("eng") || language.equals("fra")) {
				lang = "en";
			}
			// Parameter names come from string resources, so for page 2 with lang "en" the query
			// reads ?lang=en&<page parameter>=2.
			String url = context.getString(R.string.url_web_service_home)
					+ context.getString(R.string.url_web_service_categories)
					+ "?lang=" + lang + "&"
					+ context.getString(R.string.parameter_page) + "="
					+ currentPage;
			// Only a non-null, non-empty stored token adds the user token, the device type, the
			// device's ANDROID_ID and the current user's id to the query.
			if (Smartport.getPreferencesManager().getUserTokenId() != null
					&& !Smartport.getPreferencesManager().getUserTokenId()
							.equals("")) {
				String id = Settings.Secure.getString(context
						.getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				Log.v(TAG, "URL" + url);
				url = url + "&"
						+ context.getString(R.string.parameter_user_token)
						+ "="
						+ Smartport.getPreferencesManager().getUserTokenId()
						+ "&"
						+ context.getString(R.string.parameter_deviceType)
						+ "="
						+ context.getString(R.string.value_deviceType)
						+ "&"
						+ context.getString(R.string.parameter_deviceId)
						+ "=" + id + "&"
						+ context.getString(R.string.parameter_user_id) + "="
						+ Smartport.getPreferencesManager().getCurrentUser()
								.getId();

			}
			try {
				MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
				// Adds Jackson so the JSON body can be read into a PaginationCategoryResponse.
				restTemplate.getMessageConverters().add(jacksonConverter);
				PaginationCategoryResponse wrapperResponse = restTemplate
						.getForObject(url, PaginationCategoryResponse.class);

				if (wrapperResponse != null) {
					categoriesResult = wrapperResponse.getCategories();
					if (categoriesResult.size() > 0) {
						// The next page is one past the page the server reports: current "2" with
						// max "5" gives currentPage 3 and maxPage 5, so loading continues, while
						// current "5" gives 6, which is above 5, and paging stops.
						currentPage = Integer.valueOf(wrapperResponse
								.getPaginator().getCurrent()) + 1;
						maxPage = Integer.valueOf(wrapperResponse.getPaginator()
								.getMaxPage());
					} else {
						// An empty page ends the paging: currentPage 0 is above maxPage -1.
						currentPage = 0;
						maxPage = -1;
					}
				}
			} catch (Exception e) {
				error = e.getMessage();
				// A failure ends paging with both counters at 0, and error stays set, so later
				// calls also return false.
				currentPage = 0;
				maxPage = 0;
				Log.e("SmartPort",
						"Ocurrio un error pidiendo los zonas. Error:" + error);
				e.printStackTrace();
			}
		} else {
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
			// Activity. Nothing else changes on this path, so on the first load maxPage is still
			// null and the call returns false.
			Intent i = new Intent(context, OfflineActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		return (error == null && maxPage != null && currentPage <= maxPage) ? true : false;
	}

	@Override
	protected void appendCachedData() {

		// Caps the list at ten times maxPage items, so maxPage 5 allows 50. After an empty page
		// maxPage is -1 and after an error it is 0, so nothing is added in either case.
		if (maxPage != null && getWrappedAdapter().getCount() < (maxPage * 10)) {
			@SuppressWarnings("unchecked")
			ArrayAdapter<Category> a = (ArrayAdapter<Category>) getWrappedAdapter();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				a.addAll(categoriesResult);
			} else {
				for (Category category : categoriesResult) {
					a.add(category);
				}
			}
		}
	}

	/**
	 * Spins the current pendingView about its centre at 600 ms per turn, repeating indefinitely,
	 * and does nothing while no pendingView has been set.
	 */
	public void startProgressAnimation() {
		if (pendingView != null) {
			pendingView.startAnimation(rotate);

		}
	}
}
