/*
 * Shows a forecast list for one coordinate by making two chained HTTP calls: a marine forecast
 * first, then a local forecast, and merging both into one adapter. newInstance stores latitude,
 * longitude, day count and hours in the arguments Bundle, and onCreate copies them into fields
 * that both background tasks read. onActivityCreated starts GetMarineWeather; when it returns
 * data, its onPostExecute starts GetLocalWeather with the marine list, and that task's
 * onPostExecute builds the rows. Both tasks share the fragment's loader animation field, and the
 * lifecycle callbacks cancel a running task and start the chain again from the marine step.
 */
package com.landeto.smartport.ui.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.EntryWeatherAdapter;
import com.landeto.smartport.entities.weather.EntryItemWeather;
import com.landeto.smartport.entities.weather.ItemWeather;
import com.landeto.smartport.entities.weather.SectionItemWeather;
import com.landeto.smartport.entities.weather.WeatherData;
import com.landeto.smartport.entities.weather.WeatherDetail;
import com.landeto.smartport.entities.weather.WeatherWWO;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoaderWeather;
import com.landeto.smartport.utils.MemoryHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach enforces this by
 * failing with a ClassCastException.
 */
public class WeatherAllDayFragment extends Fragment {

	/**
	 * Bundle keys: newInstance writes these four and onCreate reads them back.
	 */
	private static final String ARG_LATITUDE = "latitude";
	private static final String ARG_LONGITUDE = "longitude";
	private static final String ARG_HOURS = "Hours";
	private static final String ARG_NUM_OF_DAYS = "NumOfDays";
	private static final String TAG = "DayFragment";

	private String mLatitude;
	private String mLongitude;
	private String hours;
	private String numOfDays;

	private OnFragmentInteractionListener mListener;

	private AbsListView mListView;
	private ArrayAdapter<ItemWeather> mAdapter;
	/**
	 * Marine rows; itemsWeather holds the local rows. inicializarItems appends to both, and both
	 * are passed together to one EntryWeatherAdapter.
	 */
	ArrayList<ItemWeather> items = new ArrayList<ItemWeather>();
	ArrayList<ItemWeather> itemsWeather = new ArrayList<ItemWeather>();
	/**
	 * Task handles are kept so onStart, onStop and onDetach can check their status and cancel
	 * them.
	 */
	public AsyncTask localWeather;
	public AsyncTask marineWeather;
	private FrameLayout frameLayout;

	private LinearLayout layoutLoader;

	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new loader on the same image, and
	 * each onPostExecute closes whichever loader is current.
	 */
	private CustomLoaderWeather loader;

	private ImageView imageLoader;
	private View view;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param latitude
	 *            Latitude.
	 * @param longitude
	 *            Longitude.
	 * @return A new instance of fragment WeatherAllDayFragment.
	 */
	public static WeatherAllDayFragment newInstance(String latitude,
			String longitude, String numOfDays, String hours) {
		// numOfDays and hours are sent unchanged as query values.
		WeatherAllDayFragment fragment = new WeatherAllDayFragment();
		// The values go in the arguments Bundle rather than constructor fields, so they are
		// restored when the system recreates the fragment through the empty constructor.
		Bundle args = new Bundle();
		args.putString(ARG_LATITUDE, latitude);
		args.putString(ARG_LONGITUDE, longitude);
		args.putString(ARG_NUM_OF_DAYS, numOfDays);
		args.putString(ARG_HOURS, hours);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Mandatory constructor for instantiating the fragment.
	 */
	public WeatherAllDayFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the fragment was made without newInstance, all four fields stay null.
		if (getArguments() != null) {
			mLatitude = getArguments().getString(ARG_LATITUDE);
			mLongitude = getArguments().getString(ARG_LONGITUDE);
			hours = getArguments().getString(ARG_HOURS);
			numOfDays = getArguments().getString(ARG_NUM_OF_DAYS);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here rather than in onCreate because the task's onPreExecute needs layoutLoader
		// and imageLoader, which onCreateView sets before this callback.
		marineWeather = new GetMarineWeather().execute();
		
		//Generate analytics
		generateAnalytics();
	}

	private void generateAnalytics() {
		// Google Analytics screen view
		Tracker t = ((Smartport) getActivity().getApplication())
				.getTracker(Smartport.TrackerName.APP_TRACKER);
		// Every send from this fragment is reported under this fixed screen name.
		t.setScreenName("WEATHER 24 HOURS");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStart() {
		super.onStart();
		// A request that onStop cancelled runs again, from the marine one that chains the local one.
		if ((marineWeather != null && marineWeather.isCancelled())
				|| (localWeather != null && localWeather.isCancelled())) {
			// Cleared because the restarted marine task creates a new local task in its
			// onPostExecute.
			localWeather = null;
			marineWeather = new GetMarineWeather().execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only tasks whose status is RUNNING are cancelled; a task that is pending or finished is
		// left alone; onStart starts a cancelled request again.
		if (marineWeather != null
				&& marineWeather.getStatus() == AsyncTask.Status.RUNNING)
			marineWeather.cancel(true);
		if (localWeather != null
				&& localWeather.getStatus() == AsyncTask.Status.RUNNING)
			localWeather.cancel(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_day_list, container, false);

		mListView = (AbsListView) view.findViewById(android.R.id.list);

		frameLayout = (FrameLayout) view.findViewById(R.id.framelayoutWeather);

		try {
			// An hours value of "6" removes the frame's background. If hours is null, the
			// NullPointerException is swallowed by the empty catch and the background stays.
			if (hours.equals("6")) {
				// setBackground exists only from API 16 (Jelly Bean); older devices use the
				// deprecated setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					frameLayout
							.setBackgroundDrawable(null);

				} else {
					frameLayout.setBackground(null);
				}
			}
		} catch (Exception e) {
		}

		layoutLoader = (LinearLayout) view.findViewById(R.id.loader_weather_day);
		// The animated image is searched inside the loader layout, not in the whole view.
		imageLoader = (ImageView) layoutLoader.findViewById(R.id.animationW);

		return view;
	}

	/**
	 * Flattens each forecast into one list: every WeatherDetail gives a section row, followed by
	 * one entry row per WeatherWWO. For example, 2 details with 8 entries each give 2 + 16 = 18
	 * rows. If either list is null, no rows are added, but the adapter is still created from the
	 * current lists.
	 */
	private void inicializarItems(List<WeatherDetail> weatherDetails,
			List<WeatherDetail> marineWeatherDetails) {

		/*
		 * Set header list
		 */
		if ((marineWeatherDetails != null) & (weatherDetails != null)) {

			for (WeatherDetail weatherDetail : marineWeatherDetails) {
				items.add(new SectionItemWeather(weatherDetail));
				List<WeatherWWO> weathers = weatherDetail.getDetailWeather();
				for (WeatherWWO weatherWWO : weathers) {
					items.add(new EntryItemWeather(weatherWWO));

				}
			}

			for (WeatherDetail weatherDetail : weatherDetails) {
				itemsWeather.add(new SectionItemWeather(weatherDetail));
				List<WeatherWWO> weathers = weatherDetail.getDetailWeather();
				for (WeatherWWO weatherWWO : weathers) {
					itemsWeather.add(new EntryItemWeather(weatherWWO));

				}
			}

		}
		// The adapter receives the marine rows first and the local rows second.
		mAdapter = new EntryWeatherAdapter(getActivity(), items, itemsWeather);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Same cancellation as onStop, so no task finishes after the fragment has lost its
		// activity.
		if (marineWeather != null
				&& marineWeather.getStatus() == AsyncTask.Status.RUNNING)
			marineWeather.cancel(true);

		if (localWeather != null
				&& localWeather.getStatus() == AsyncTask.Status.RUNNING)
			localWeather.cancel(true);

		mListener = null;
	}

	/**
	 * Opens WeatherPortActivity for the same coordinates, using the pending slide transition.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent();
		intent.setClass(getActivity(), WeatherPortActivity.class);
		intent.putExtra(WeatherPortActivity.ARG_PARAM_LATITUDE, mLatitude);
		intent.putExtra(WeatherPortActivity.ARG_PARAM_LONGITUDE, mLongitude);
		startActivity(intent);
		// Must come right after startActivity to replace the default animation for this
		// transition.
		getActivity().overridePendingTransition(R.anim.transition_in_left,
				R.anim.transition_out_left);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public void setEmptyText(CharSequence emptyText) {

		// Only a TextView empty view takes the text; any other kind of empty view, or none, is
		// left unchanged.
		View emptyView = mListView.getEmptyView();

		if (emptyView instanceof TextView) {
			((TextView) emptyView).setText(emptyText);
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);
	}

	/**
	 * Second step of the chain: params[0] is the marine list from GetMarineWeather, kept for
	 * onPostExecute, and the returned value is the local forecast.
	 */
	private class GetLocalWeather extends
			AsyncTask<List<WeatherDetail>, Void, List<WeatherDetail>> {

		// Taken while attached: the fragment may be detached while the request runs.
		Context context = getActivity();
		private LinkedMultiValueMap<String, String> loginServiceParam;
		public WeatherData response;
		public String error;
		private List<WeatherDetail> weather;
		private List<WeatherDetail> marineWeather;
		private List<WeatherDetail> marineWeatherFinal;

		@Override
		protected void onPreExecute() {
			layoutLoader.setVisibility(View.VISIBLE);
			loader = new CustomLoaderWeather(imageLoader);
			loader.startLoader();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<WeatherDetail> doInBackground(
				List<WeatherDetail>... params) {
			/*
			 * Service Call
			 */

			this.marineWeatherFinal = params[0];

			// Builds the query value as "latitude,longitude", for example "36.5,-6.3".
			String location = mLatitude.toString() + ","
					+ mLongitude.toString();

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network nothing is requested, weather stays null and error stays
			// null, so onPostExecute shows the service-unavailable dialog.
			if (cm.getActiveNetworkInfo() != null) {

				// URL: url_wwo_weather
				String url = context.getString(R.string.url_wwo_weather)
						+ context.getString(R.string.parameter_wwo_format)
						+ "="
						+ context.getString(R.string.value_wwo_format)
						+ "&"
						+ context.getString(R.string.parameter_wwo_fx)
						+ "="
						+ context.getString(R.string.value_wwo_fx)
						+ "&"
						+ context.getString(R.string.parameter_wwo_key)
						+ "="
						+ context.getString(R.string.value_wwo_key)
						+ "&"
						+ context.getString(R.string.parameter_wwo_tp)
						+ "="
						+ hours
						+ "&"
						+ context.getString(R.string.parameter_wwo_num_of_days)
						+ "="
						+ numOfDays
						+ "&"
						+ context.getString(R.string.parameter_wwo_q) + "=" + location;

				// The Jackson converters added here turn the JSON response body into a
				// WeatherData.
				RestTemplate restTemplate = new RestTemplate();

				HttpHeaders requestHeaders = new HttpHeaders();
				// Asks the server for an uncompressed body.
				requestHeaders.setAcceptEncoding(ContentCodingType.IDENTITY);

				HttpEntity<?> requestEntity = new HttpEntity<Object>(
						requestHeaders);

				restTemplate.getMessageConverters().add(
						new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJacksonHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				// Any failure, including a body or data section that is null, is caught here. Its
				// message goes into error and weather stays null; if the exception has no message,
				// error also stays null and the dialog path is taken instead of the toast.
				try {
					ResponseEntity<WeatherData> responseEntity = restTemplate
							.exchange(url, HttpMethod.GET, requestEntity,
									WeatherData.class);
					response = responseEntity.getBody();
					weather = response.getData().getWeather();
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}

			}
			return weather;
		}

		@Override
		protected void onPostExecute(List<WeatherDetail> response) {

			// Qualified to the fragment field, which the marine task also wrote; this closes the
			// loader that this task's onPreExecute created.
			if (WeatherAllDayFragment.this.loader != null) {
				WeatherAllDayFragment.this.loader.closeLoader();
			}
			
			// A stored error message always leads to the toast, even if a list came back; only
			// without one is a null list shown as a dialog.
			if (error != null) {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.weather_service_unavailable),
						Toast.LENGTH_LONG).show();
			} else {
				if (response != null) {
					// The local list goes in as the first argument and the marine list as the
					// second; inicializarItems turns the marine list into items and the local list
					// into itemsWeather.
					inicializarItems(response, marineWeatherFinal);
					mListView.setAdapter(mAdapter);
				} else {
					CustomAlertDialog alertDialog = new CustomAlertDialog(
							getActivity(),
							getString(R.string.service_not_available_alert),
							getString(R.string.message_internal_server));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * First step of the chain: its String parameters are not read, and on success it hands its
	 * list to GetLocalWeather.
	 */
	private class GetMarineWeather extends
			AsyncTask<String, Void, List<WeatherDetail>> {

		// Taken while attached: the fragment may be detached while the request runs.
		Context context = getActivity();
		private LinkedMultiValueMap<String, String> loginServiceParam;
		public WeatherData response;
		public String error;
		private List<WeatherDetail> weather;

		@Override
		protected void onPreExecute() {
			layoutLoader.setVisibility(View.VISIBLE);
			loader = new CustomLoaderWeather(imageLoader);
			loader.startLoader();
		}

		@Override
		protected List<WeatherDetail> doInBackground(String... params) {
			/*
			 * Service Call
			 */

			List<WeatherDetail> marineWeather = new ArrayList<WeatherDetail>();
			String location = mLatitude.toString() + ","
					+ mLongitude.toString();

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// When offline, it opens OfflineActivity from the background thread and returns null,
			// so onPostExecute shows the dialog unless an error was set.
			if (cm.getActiveNetworkInfo() != null) {

				// URL: url_wwo_marine
				String url = context.getString(R.string.url_wwo_marine)
						+ context.getString(R.string.parameter_wwo_format)
						+ "="
						+ context.getString(R.string.value_wwo_format)
						+ "&"
						+ context.getString(R.string.parameter_wwo_fx)
						+ "="
						+ context.getString(R.string.value_wwo_fx)
						+ "&"
						+ context.getString(R.string.parameter_wwo_key)
						+ "="
						+ context.getString(R.string.value_wwo_key)
						+ "&"
						+ context.getString(R.string.parameter_wwo_tp)
						+ "="
						+ hours
						+ "&"
						+ context.getString(R.string.parameter_wwo_num_of_days)
						+ "="
						+ numOfDays
						+ "&"
						+ context.getString(R.string.parameter_wwo_q) + "=" + location;

				RestTemplate restTemplate = new RestTemplate();

				HttpHeaders requestHeaders = new HttpHeaders();
				requestHeaders.setAcceptEncoding(ContentCodingType.IDENTITY);
				requestHeaders.setContentType(new MediaType(
						"application-context", "form-data"));

				HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(
						this.loginServiceParam, requestHeaders);

				restTemplate.getMessageConverters().add(
						new FormHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJacksonHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());

				try {
					ResponseEntity<WeatherData> responseEntity = restTemplate
							.exchange(url, HttpMethod.GET, requestEntity,
									WeatherData.class);
					response = responseEntity.getBody();
					weather = response.getData().getWeather();

				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}

			} else {
				Intent i = new Intent(context, OfflineActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			return weather;
		}

		@Override
		protected void onPostExecute(List<WeatherDetail> response) {

			if (loader != null) {
				loader.closeLoader();
			}
			
			if (error != null) {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.weather_service_unavailable),
						Toast.LENGTH_LONG).show();
			} else {
				if (response != null) {
					// The handle is stored so onStop and onDetach can cancel the second request as
					// well.
					localWeather = new GetLocalWeather().execute(response);
				} else {
					CustomAlertDialog alertDialog = new CustomAlertDialog(
							getActivity(),
							getString(R.string.service_not_available_alert),
							getString(R.string.message_internal_server));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Trims the app-wide cache and releases drawables held by the inflated view before the
		// fragment goes away.
		Smartport.mCache.trimMemory();
		MemoryHandler.unbindDrawables(view);
	}

}
