/*
 * Feeds an endless-scrolling list of port search results. The wrapped PortsAdapterCache first
 * shows the ports passed in; when the list reaches its end, the EndlessAdapter base calls
 * cacheInBackground to fetch the next page from the web service, then appendCachedData to add that
 * page to the wrapped adapter. The two calls share portsResult, currentPage, maxPage and error, so
 * each fetch prepares what the following append adds. While a page loads, getPendingView shows a
 * spinning throbber row.
 */
package com.landeto.smartport.adapters;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.PaginationPortResponse;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.Zone;
import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/*
 * 
 * Class that allows the endless pagination for
 * search of ports
 * 
 */
public class PortSearchPaginatorAdapter extends EndlessAdapter
	{
	private static final String TAG             = "PortPaginatorAdapter";
	private ArrayList<Port>     portsResult;
	/**
	 * Stays null until a response carries a paginator; after that it limits both further fetching
	 * and appending.
	 */
	private Integer             maxPage;
	/**
	 * Number of the page to request next: starts at 1 and becomes the server's current page plus
	 * one after each paginated response.
	 */
	private int                 currentPage;

	/**
	 * Set only in the catch block and never cleared here, so after one failed request
	 * cacheInBackground returns false on every later call.
	 */
	private String              error;
	/**
	 * Static, so every instance shares it and each new adapter replaces the value.
	 */
	private static Context      context         = null;
	private RotateAnimation     rotate          = null;
	private View                pendingView     = null;
	private Zone                zone;
	private Category            category;
	private String              textSearch;
	private final Locale        country;
	/**
	 * Three-letter ISO 639-2 code of the default locale at construction time, used to pick the
	 * service language.
	 */
	private final String        language;

	public PortSearchPaginatorAdapter(Context ctxt, ArrayList<Port> listPorts, Zone zone, Location location,
			Category category, String textSearch)
		{
		super(ctxt, new PortsAdapterCache(ctxt, R.layout.port_row_cache, listPorts, location, true),
				R.layout.pending);
		Log.v("PORTS SEARCH PAGINATOR", listPorts.toString());
		context = ctxt;
		// Spins the throbber about its own centre, one turn every 600 ms, repeating without end.
		this.rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.rotate.setDuration(600);
		this.rotate.setRepeatMode(Animation.RESTART);
		this.rotate.setRepeatCount(Animation.INFINITE);
		this.currentPage = 1;
		this.zone = zone;
		this.category = category;
		this.textSearch = textSearch;
		this.country = Locale.getDefault();
		this.language = this.country.getISO3Language();
		}

	@Override
	protected View getPendingView(ViewGroup parent)
		{
		// A fresh pending row is inflated each time; pendingView keeps its throbber so
		// startProgressAnimation can spin it.
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, null);
		this.pendingView = row.findViewById(R.id.throbber);
		this.pendingView.setVisibility(View.VISIBLE);

		startProgressAnimation();

		return (row);
		}

	@Override
	protected boolean cacheInBackground()
		{

		String url;
		boolean keepLoading = true;

		// English for "eng" and "fra" locales and Spanish for all others, so a "deu" locale gets
		// "es".
		String lang = "es";
		if (this.language.equals("eng") || this.language.equals("fra"))
			{
			lang = "en";
			}

		// The query always carries the page number and language; the optional search text, zone,
		// category and user parameters are appended after it.
		url = context.getString(R.string.url_web_service_home) + context.getString(R.string.url_web_service_ports_search) + "?"
				+ context.getString(R.string.parameter_page) + "=" + this.currentPage + "&" + "lang" + "=" + lang;

		if (this.textSearch != null)
			{
			// The search text goes in as a URI variable, so RestTemplate encodes it.
			url += "&" + context.getString(R.string.parameter_search_str) + "={textSearch}";
			}

		if (this.zone != null)
			{
			url += "&" + context.getString(R.string.parameter_zone) + "=" + this.zone.getId();
			}

		if (this.category != null)
			{
			url += "&" + context.getString(R.string.parameter_category_ports) + "=" + this.category.getId();
			}

		Log.v("PORTRESULT URL", "url:" + url);

		RestTemplate restTemplate = new RestTemplate();
		// Only a non-null, non-empty token adds the token, device type, Android ID and current
		// user id to the query.
		if (Smartport.getPreferencesManager().getUserTokenId() != null
				&& !Smartport.getPreferencesManager().getUserTokenId().equals(""))
			{
				String id = Settings.Secure.getString(context
						.getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				url += "&" + context.getString(R.string.parameter_user_token) + "="
						+ Smartport.getPreferencesManager().getUserTokenId() + "&"
						+ context.getString(R.string.parameter_deviceType) + "=" + context.getString(R.string.value_deviceType)	+ "&" 
						+ context.getString(R.string.parameter_deviceId) + "=" + id + "&" 
						+ context.getString(R.string.parameter_user_id) + "=" + Smartport.getPreferencesManager().getCurrentUser().getId();
			}

		// Reset before the request so that a failed call leaves an empty page for
		// appendCachedData.
		this.portsResult = new ArrayList<Port>();
		try
			{
				Log.v("PORTRESULT RESPONSE", "Llamando servicio busqueda");

				// Add the Jackson message converter
				MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
				restTemplate.getMessageConverters().add(jacksonConverter);

				// The third argument fills the {textSearch} variable in the url.
				PaginationPortResponse wrapperResponse = restTemplate.getForObject(url, PaginationPortResponse.class, this.textSearch);

				if (wrapperResponse != null)
					{

						this.portsResult = wrapperResponse.getPortlist();

						Log.v("PORTRESULT RESPONSE de", this.textSearch + ":" + this.portsResult.size() + "ELEMENTS: "
								+ this.portsResult.toString());

						if (wrapperResponse.getPaginator() != null)
							{
								// A paginator reporting current page 2 makes the next request ask
								// for page 3.
								this.currentPage = Integer
										.valueOf(wrapperResponse.getPaginator().getCurrent())
										.intValue() + 1;
								this.maxPage = Integer.valueOf(wrapperResponse.getPaginator().getMaxPage());
							}
					}

			}

		catch (Exception e)
			{
				this.error = e.getMessage();
				e.printStackTrace();

			}

		boolean noError = (this.error == null ? true : false);
		// maxPage stays null until a response with a paginator arrives. Page 3 of a maxPage of 3
		// continues; page 4 stops.
		boolean pagesLeft = (this.maxPage != null && this.currentPage <= this.maxPage.intValue() ? true : false);

		Log.v("PORTRESULT CONDITION", "" + (noError && pagesLeft));

		if (!noError || !pagesLeft)
			{
				keepLoading = false;
			}
		return (keepLoading);
		}

	@SuppressWarnings("unchecked")
	@Override
	protected void appendCachedData()
		{
		// Appends only while the wrapped list holds fewer than ten rows per page of maxPage; with
		// maxPage 3, appends continue until 30 rows are shown.
		if (this.maxPage != null && getWrappedAdapter().getCount() < (this.maxPage * 10))
			{
				@SuppressWarnings("rawtypes")
				ArrayAdapter<Port> a = (ArrayAdapter) getWrappedAdapter();
				Log.v("WRAPPER PORT", a.getCount() + " ELEMENTS:" + a.toString());
				Log.v("PORTRESULT", this.portsResult.size() + "ELEMENTS: " + this.portsResult.toString());

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						// portsResult is the page fetched by the last cacheInBackground, empty if
						// that call failed.
						a.addAll(this.portsResult);
					}
				else
					{
						// ArrayAdapter.addAll exists only from Honeycomb on, so older systems add
						// the ports one at a time.
						for (Port port : this.portsResult)
							{
								a.add(port);
							}
					}

				Log.v("WRAPPER PORT AFTER", a.getCount() + " ELEMENTS:" + a.toString());
			}
		}

	/**
	 * Does nothing until getPendingView has created the throbber.
	 */
	public void startProgressAnimation()
		{
		if (this.pendingView != null)
			{
				this.pendingView.startAnimation(this.rotate);
			}
		}
	}
