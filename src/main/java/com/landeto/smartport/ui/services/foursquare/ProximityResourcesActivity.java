/*
 * Lists venues near a port, grouped by category, using data fetched from a remote venue-explore
 * web service. onCreate reads the port and the category label from the launching intent. It then
 * builds a base query from the port's coordinates and the device language, plus one
 * category-filter fragment per category, and starts one background task per requested category
 * (eleven for "all"). Each task fetches and parses the JSON response off the main thread, then on
 * the main thread appends its venues to the shared resourcesAll list and rebinds the list view.
 * Tapping a venue opens a detail screen when it has at least one location or contact detail;
 * otherwise an alert is shown.
 */
package com.landeto.smartport.ui.services.foursquare;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.PortProximityAdapterCache;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortProximityResource;
import com.landeto.smartport.entities.foursquare.Item;
import com.landeto.smartport.entities.foursquare.ResponseNR;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.CustomLoader;
import com.landeto.smartport.utils.MemoryHandler;
import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Also acts as the list's item-click listener, registered in inicializarVariables.
 */
public class ProximityResourcesActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	private String TAG = "PortProximityActivity";
	//Views
	private LinearLayout layout;
	private ListView listViewNR;
	/**
	 * Shared by every fetch task. The first onPreExecute that finds it null creates and starts it,
	 * so the tasks under "all" share one animation. Nothing resets it to null, so later tasks,
	 * including a re-run from onResume, never create or start a second one.
	 */
	public CustomLoader loader;
	private ImageView imageLoader;
	private PortProximityAdapterCache adapter;
	private ImageView imageFilter;
	private TextView textViewFilter;
	/**
	 * Intent key for the category label. Callers must supply it, because category is dereferenced
	 * with equals in callProximityResources.
	 */
	public static String EXTRA_CATEGORY = "CATEGORY";
	public static String EXTRA_ITEMS = "ITEMS";
	/**
	 * Holds only a single-category task. The eleven tasks started for "all" are not stored here,
	 * so onStop and onResume never reach them.
	 */
	private AsyncTask<Void, Void, List<Item>> task;
	//Attributes
	private Port port;
	private List<Item> PortResourcesNR;
	private int imageButtonSelected;
	//Categories
	private List<Item> resourcesAll;
	/**
	 * Localized category label from the intent. It is compared with the proximity_services_*
	 * strings to pick tasks, shown in the header and passed to each adapter and to the detail
	 * screen.
	 */
	private String category;
	private ImageButton button_all;
	private ImageButton button_art;
	private ImageButton button_bar;
	private ImageButton button_beach;
	private ImageButton button_bus;
	private ImageButton button_camera;
	private ImageButton button_clinic;
	private ImageButton button_hotels;
	private ImageButton button_rest;
	private ImageButton button_shop;
	private ImageButton button_super;
	private ImageButton button_taxi;
	
	/**
	 * Query part shared by every request: explore path, client credentials, version, photo and
	 * sort flags, result limit, the port's "lat,long" and a locale. Each task prefixes the
	 * endpoint string and appends one category fragment.
	 */
	private String url_generic;
	/**
	 * Each url_* category field is the category parameter followed by that category's id resource.
	 * It is appended directly after url_generic, so the order of parameters in the final URL is
	 * endpoint, generic query, category.
	 */
	private String url_art;
	private String url_bar;
	private String url_beach;
	private String url_bus;
	private String url_camera;
	private String url_clinic;
	private String url_hotels;
	private String url_rest;
	private String url_shop;
	private String url_super;
	private String url_taxi;

	
	/**
	 * The layout must be set before inicializarVariables looks up views. configureActionBar runs
	 * second because it reads the port that inicializarVariables loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proximity_resources_new);
		inicializarVariables();
		configureActionBar();
		
	}
	
	/**
	 * Reads the intent extras, builds the request URLs, binds the list to an adapter over the
	 * empty resourcesAll list and starts the fetch. The intent must carry a "port" parcelable,
	 * because its latitude and longitude are read while building url_generic.
	 */
	private void inicializarVariables(){
		resourcesAll = new ArrayList<Item>();
		category = getIntent().getStringExtra(EXTRA_CATEGORY);
		port = getIntent().getParcelableExtra("port");
		
		//URL GENERIC
		String loc = "es";
	    // Only English and French devices get "en"; every other language keeps "es". Example: a
	    // French device reports ISO3 "fra", so the URL ends in "&locale=en", while a German device
	    // reports "deu" and gets "&locale=es".
	    Locale locale = Locale.getDefault();
	    String language = locale.getISO3Language();
	    if ((language.equals("eng")) || (language.equals("fra")))
	    	loc = "en";
		
		url_generic = getString(R.string.url_web_service_foursquare_explore) +	getString(R.string.parameter_client_id) +
				getString(R.string.value_client_id) + getString(R.string.parameter_client_secret) + 
				getString(R.string.value_client_secret) + getString(R.string.parameter_version) + 
				getString(R.string.value_version) + getString(R.string.parameter_photos) + getString(R.string.value_venuePhotos) + 
				getString(R.string.parameter_sortByDistance) + getString(R.string.value_venuePhotos) + 
				getString(R.string.parameter_limit) + getString(R.string.value_limit) + 
				getString(R.string.parameter_ll) + port.getLat() + 
				","+ port.getLongitude() + "&locale="+loc;
		//BEACH
		url_beach = getString(R.string.parameter_category) + getString(R.string.proximity_beach_id);
		//CAMERA
		url_camera = getString(R.string.parameter_category) + getString(R.string.proximity_camera_id);
		//REST
		url_rest = getString(R.string.parameter_category) + getString(R.string.proximity_rest_id);
		//BAR
		url_bar = getString(R.string.parameter_category) + getString(R.string.proximity_bar_id);
		//BUS
		url_bus = getString(R.string.parameter_category) + getString(R.string.proximity_bus_id);
		//ART
		url_art = getString(R.string.parameter_category) + getString(R.string.proximity_art_id);
		//CLINIC
		url_clinic = getString(R.string.parameter_category) + getString(R.string.proximity_clinic_id);
		//HOTELS
		url_hotels = getString(R.string.parameter_category) + getString(R.string.proximity_hotels_id);
		//SHOPS
		url_shop = getString(R.string.parameter_category) + getString(R.string.proximity_shop_id);
		//SUPER
		url_super = getString(R.string.parameter_category) + getString(R.string.proximity_super_id);
		//TAXI
		url_taxi = getString(R.string.parameter_category) + getString(R.string.proximity_taxi_id);

		textViewFilter = (TextView) findViewById(R.id.textViewCategory);
		textViewFilter.setText(category);
		listViewNR = (ListView) findViewById(R.id.listView);
		// The emptyCategory view shows while resourcesAll has no items. That is also what stays on
		// screen when the label matches no category or every request returns nothing.
		listViewNR.setEmptyView(findViewById(R.id.emptyCategory));
		layout = (LinearLayout) findViewById(R.id.loader_near_resources);
		imageLoader = (ImageView) findViewById(R.id.animation);
		// The adapter is built over the same resourcesAll list that the tasks later append to.
		// Each task result replaces it with a new adapter over that list.
		adapter = new PortProximityAdapterCache(getApplicationContext(), R.layout.port_near_resources_new, resourcesAll, category);
		listViewNR.setAdapter(adapter);
		listViewNR.setOnItemClickListener(this);
		// Must run last, because the tasks read the url_* fields and update listViewNR and layout
		// set above.
		callProximityResources();	
	}
	
	/**
	 * Picks tasks by comparing category to localized string resources. A label matching none of
	 * them starts nothing, so no loader is started and the list stays empty. For "all", eleven
	 * tasks start. Under AsyncTask's default serial executor on API 11 and later, their network
	 * calls run one after another in the order listed, with taxi last.
	 */
	private void callProximityResources(){
		if (category.equals(getString(R.string.proximity_services_beach)))
			task = new PortNRGetTask_beach().execute();
		else if(category.equals(getString(R.string.proximity_services_all))){
			new PortNRGetTask_beach().execute();
			new PortNRGetTask_art().execute();
			new PortNRGetTask_bar().execute();
			new PortNRGetTask_bus().execute();
			new PortNRGetTask_camera().execute();
			new PortNRGetTask_clinic().execute();
			new PortNRGetTask_hotels().execute();
			new PortNRGetTask_rest().execute();
			new PortNRGetTask_shop().execute();
			new PortNRGetTask_super().execute();
			new PortNRGetTask_taxi().execute();
		}else if(category.equals(getString(R.string.proximity_services_super)))
			task = new PortNRGetTask_super().execute();
		else if(category.equals(getString(R.string.proximity_services_clinic)))
			task = new PortNRGetTask_clinic().execute();
		else if(category.equals(getString(R.string.proximity_services_art)))
			task = new PortNRGetTask_art().execute();
		else if(category.equals(getString(R.string.proximity_services_bar)))
			task = new PortNRGetTask_bar().execute();
		else if(category.equals(getString(R.string.proximity_services_bus)))
			task = new PortNRGetTask_bus().execute();
		else if(category.equals(getString(R.string.proximity_services_camera)))
			task = new PortNRGetTask_camera().execute();
		else if(category.equals(getString(R.string.proximity_services_hotels)))
			task = new PortNRGetTask_hotels().execute();
		else if(category.equals(getString(R.string.proximity_services_rest)))
			task = new PortNRGetTask_rest().execute();
		else if(category.equals(getString(R.string.proximity_services_shop)))
			task = new PortNRGetTask_shop().execute();
		else if(category.equals(getString(R.string.proximity_services_taxis)))
			task = new PortNRGetTask_taxi().execute();
	}
	
	/**
	 * isCancelled is true only after onStop cancelled the stored task. A cancelled AsyncTask skips
	 * onPostExecute, so it added nothing to resourcesAll, and the re-run does not duplicate items.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports app activation to the Facebook SDK on every resume, using the app id from string
	    // resources.
	    AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	    // A single-category request cancelled by onStop is sent again on return.
	    if (task != null && task.isCancelled())
	        callProximityResources();
	}
	
	/**
	 * The up/home item closes the screen with a right-slide transition and consumes the event. Any
	 * other item goes to the superclass result. overridePendingTransition is called after finish
	 * so that the animation applies to this exit.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response;

		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
			response = true;
		} else {
			response = super.onOptionsItemSelected(item);
		}
		return response;
	}

	/**
	 * Configures the ActionBar.
	 */
	private void configureActionBar() {
		if (port != null) {
			getSupportActionBar().setTitle(port.getName());
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Takes the venue from the adapter at the clicked position and lets checkVenue choose between
	 * the detail screen, which receives the "Venue" and "Category" extras, and an alert.
	 * checkVenue is evaluated twice, once for the log line and once for the branch.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Item item = adapter.getItem(position);
		PortProximityResource p = item.getVenue();
		Log.v("CHECK VENUE", checkVenue(p)+"");
		if (checkVenue(p)){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ProximityResourcesDetailActivity.class);
			intent.putExtra("Venue", p);
			intent.putExtra("Category", category);
			startActivity(intent);
			overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
		}else{
			
			
			// The alert title falls back to the category label when the venue has no name.
			// Example: an unnamed venue listed under a category labelled "Taxi" shows "Taxi" as
			// its title.
			String alert_label;
			if (p.getName() != null)
				alert_label = p.getName();
			else
				alert_label = category;
			
			CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, alert_label, getString(R.string.message_alert_empty_nr));
			alertDialog.setCancelable(true);
			alertDialog.show();
		}
		
	}

	/**
	 * Fetches the beach category. All eleven PortNRGetTask_* classes follow the same flow: start
	 * the shared loader, request endpoint + url_generic + one fragment off the main thread, then
	 * merge the result into resourcesAll on the main thread. This one differs from the others in
	 * registering extra message converters.
	 */
	private class PortNRGetTask_beach extends AsyncTask<Void, Void, List<Item>> {
		/**
		 * Set only when an exception is caught in doInBackground. onPostExecute reads it to choose
		 * the failure toast over the not-available dialog.
		 */
		public String error;
		public String idPort;
		public ResponseNR portNRResult;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread inside execute(). Under "all", the first of the
			// eleven calls creates the loader and the other ten find it non-null.
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        List<Item> list = null; 
	        // With no active network, no request is made and null is returned while error stays
	        // null. onPostExecute reports that case with the not-available dialog, not the failure
	        // toast.
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_beach;
				
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					// These converters are appended after the template's defaults. RestTemplate
					// uses the first registered converter that can read ResponseNR, so these come
					// into play only if no earlier converter can.
					restTemplate.getMessageConverters().add(jacksonConverter);
					restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
				    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
				    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				    
				    
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					// Only the first group's items are used. A response with no groups throws
					// IndexOutOfBoundsException and a missing response object throws
					// NullPointerException. Both are caught below and shown as the failure toast.
					list = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					// An exception with a null message leaves error null while list is also null,
					// so the user sees the not-available dialog instead of the toast.
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			// Under "all", the loader keeps running here so that it covers the remaining requests.
			// For a single category, the one result hides both the animation and the loader
			// layout.
			if (loader != null && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					// Results accumulate in resourcesAll in arrival order. Under "all" with serial
					// execution, beach items come first, then art, bar and so on, with taxi items
					// last.
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					// Reached when no network was active or the parsed group held a null item
					// list.
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the camera fragment. It adds only one Jackson converter
	 * to the template's defaults.
	 */
	private class PortNRGetTask_camera extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        // The result is kept in a task field but also returned. onPostExecute uses only the
	        // returned value.
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_camera;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			// Leaves the loader running under "all"; otherwise hides it on this task's result.
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the bar fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_bar extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_bar;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the bus fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_bus extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_bus;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the art fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_art extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_art;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the clinic fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_clinic extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_clinic;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	
	/**
	 * Same flow as PortNRGetTask_beach for the hotels fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_hotels extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_hotels;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the restaurant fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_rest extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_rest;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					
					resourcesAll.addAll(servicesResult);
					
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
			
			
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the shop fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_shop extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_shop;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the supermarket fragment, with a single added Jackson
	 * converter.
	 */
	private class PortNRGetTask_super extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_super;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			if (loader != null  && !category.equals(getString(R.string.proximity_services_all))) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Same flow as PortNRGetTask_beach for the taxi fragment, with a single added Jackson
	 * converter. It is the last task started for "all".
	 */
	private class PortNRGetTask_taxi extends AsyncTask<Void, Void, List<Item>> {
		public String error;
		public String idPort;
		public ResponseNR portNRResult;
		public List<Item> result;

		@Override
		protected void onPreExecute() {
			if (loader == null) {
				loader = new CustomLoader(imageLoader);
				loader.startLoader();
			}
		}

		@Override
		protected List<Item> doInBackground(Void... params) {
			final ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        result = null; 
	        if(conn.getActiveNetworkInfo() != null) {
				String url = getApplicationContext().getString(R.string.url_web_services_foursquare_endpoint) + 
						url_generic + url_taxi;
				RestTemplate restTemplate = new RestTemplate();
				try {		
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);
					portNRResult = restTemplate.getForObject(url,
							ResponseNR.class);
					result = portNRResult.getResponse().getGroups().get(0).getItems(); 
				} catch (Exception e) {
					error = e.getMessage();
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Item> servicesResult) {
			// Unlike the other tasks, this one closes the loader whatever the category. Under
			// "all", taxi is started last, so with serial execution its result normally arrives
			// last and ends the shared animation.
			if (loader != null) {
				loader.closeLoader();
				if (layout != null)
					layout.setVisibility(View.GONE);

			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), getString(R.string.message_proximity_failed), 
						Toast.LENGTH_LONG).show();
			} else {
				if (servicesResult != null) {
					resourcesAll.addAll(servicesResult);
					adapter = new PortProximityAdapterCache(getApplicationContext(),
							R.layout.port_near_resources_new, resourcesAll, category);
					listViewNR.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					CustomAlertDialog alertDialog  = new CustomAlertDialog(ProximityResourcesActivity.this, 
							getString(R.string.service_not_available_alert), getString(R.string.message_mobile_conect));
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Returns true when at least one of address, price, url, hours or phone is non-null. Example:
	 * a venue with only a phone number returns true, and one with none of the five returns false.
	 * Both getLocation() and getContact() must be non-null, because each is dereferenced without a
	 * check.
	 */
	private boolean checkVenue(PortProximityResource p){
		boolean isAddress = false;
		boolean isPrice = false;
		boolean isUrl = false;
		boolean isHours = false;
		boolean isPhone = false;
		
		if (p.getLocation().getAddress() !=  null)
			isAddress = true;
		if (p.getPrice() !=  null)
			isPrice = true;
		if (p.getUrl() !=  null)
			isUrl = true;
		if (p.getHours() !=  null)
			isHours = true;
		if (p.getContact().getPhone() !=  null)
			isPhone = true;
		return (isAddress || isPrice || isUrl || isHours || isPhone);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a single running task is cancelled when the screen stops, and onResume sends it
		// again; the tasks started for "all" keep running and still update the views when they
		// finish.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
		{
		    // cancel(true) may interrupt the thread blocked in the HTTP call. The task then skips
		    // onPostExecute, so nothing is appended for it, and isCancelled lets onResume detect
		    // it.
		    task.cancel(true);
		}
		// Runs on every stop and again in onDestroy.
		MemoryHandler.checkCache();
	}
	
	/**
	 * When the app is low on memory trim the image cache
	 */
	@Override
	public void onLowMemory (){
		super.onLowMemory();
		// Smartport.mCache is the application-wide cache shared with the adapters' image loading,
		// not a per-screen copy.
		Smartport.mCache.trimMemory();
		
	}
	
	/**
	 * When destroying the activity unbind the layout drawables
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Passes the root view R.id.proximityResources, so the whole screen's view tree is handed
		// to MemoryHandler after the superclass teardown.
		MemoryHandler.unbindDrawables(findViewById(R.id.proximityResources));
		MemoryHandler.checkCache();
	}

}
