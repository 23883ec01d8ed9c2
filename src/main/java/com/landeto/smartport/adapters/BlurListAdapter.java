/*
 * A two-row list adapter for a port detail screen. Row 0 is a first page that hosts a local
 * weather fragment. Row 1 shows the port's contact data and coordinates; for premium ports it also
 * shows weather, port services, nautical services and port resources. getPortView starts two
 * AsyncTasks, each at most once. When a task finishes it deduplicates its results into a field and
 * calls notifyDataSetChanged, so row 1 is bound again and shows the category buttons for the
 * categories that loaded. Taps reach either the adapter's own onClick (more info, mooring, more
 * services) or the shared listener field, which maps view ids to dialing, email, map or
 * category-filtered list screens.
 */
package com.landeto.smartport.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.NauticalService;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortResource;
import com.landeto.smartport.entities.foursquare.Item;
import com.landeto.smartport.ui.mooring.MooringActivityCopy;
import com.landeto.smartport.ui.ports.MoreServicesActivity;
import com.landeto.smartport.ui.ports.PortDetailActivityNew;
import com.landeto.smartport.ui.ports.PortMoreInfoActivity;
import com.landeto.smartport.ui.services.NauticalServicesActivity;
import com.landeto.smartport.ui.services.PortResourcesActivity;
import com.landeto.smartport.ui.services.PortServicesFragment;
import com.landeto.smartport.ui.services.foursquare.ProximityResourcesActivity;
import com.landeto.smartport.ui.user.LoginActivity;
import com.landeto.smartport.ui.weather.LocalWeatherFragment;
import com.landeto.smartport.ui.weather.WeatherAllDayFragment;
import com.landeto.smartport.ui.weather.WeatherPortActivity;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.ImageUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class BlurListAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String TAG=BlurListAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;
	private Button button;
	private int screenHeight;
	private FragmentManager fragmentManager;
	private View firstPageView;
	/**
	 * The three public fragment fields are created lazily and then kept, so each null check in
	 * getFirstView and getPortView stops a second fragment from being committed into the same
	 * frame when a row is inflated again.
	 */
	public LocalWeatherFragment fragmentLocalWeather;
	public PortServicesFragment fragmentPortServices;
	public WeatherAllDayFragment fragment;
	private TextView textViewPortResourceDetailPhone;
	private TextView textViewPortResourceDetailPhone2;
	private TextView textViewPortResourceDetailEmail;
	private TextView textViewPortResourceDetailChannel;
	private TextView textViewPortResourceDetailLat;
	private TextView textViewPortResourceDetailLon;
	private RelativeLayout relativeLayoutPortResourcesDetailPhone;
	private RelativeLayout relativeLayoutPortResourcesDetailPhone2;
	private RelativeLayout relativeLayoutPortResourcesDetailEmail;
	private RelativeLayout relativeLayoutPortResourcesDetailChannel;
	private RelativeLayout relativeLayoutPortResourcesDetailLatitude;
	private RelativeLayout relativeLayoutPortResourcesDetailLon;
	private RelativeLayout relativeLayoutPortResourcesDetailMoreInfo;
	private ImageView lineInitial2;
	private ImageView lineInitial4;
	private ImageView lineInitial5;
	private ImageView lineInitial6;
	private TextView textViewPortServicesTittle;
	private TextView textViewPortResourcesTittle;
	private TextView textViewNauticalServicesTittle;

	private AsyncTask task;
	private AsyncTask<String, Void, List<PortResource>> taskPortNearResources;


	/**
	 * A non-null task field means the fetch has already been started. getPortView tests this, so
	 * binding row 1 again never starts a second request, and a request that returned nothing is
	 * not repeated.
	 */
	public AsyncTask<String,Void,PortResource[]> taskPortResources;
	public AsyncTask<String,Void,NauticalService[]> nauticalServicesTask;
	private Button buttonMooring;
	private Button buttonMoreService;

	private LinearLayout linearLayoutPortResources;
	private HorizontalScrollView horizontalScrollViewPortResources;

	private LinearLayout linearLayoutPortNearResources;
	private  HorizontalScrollView horizontalScrollViewPortNearResources;

	private LinearLayout linearLayoutNauticalServices;
	private HorizontalScrollView horizontalScrollViewNauticalServices;


	//URL
	private String url_super;
	private String url_shop;
	private String  url_rest;
	private String  url_hotels;
	private String  url_bar;
	private String  url_camera;
	private String  url_beach;
	private String  url_clinic;
	private String  url_art;
	private String  url_taxi;
	private String  url_bus;
	private String  url_generic;

	//NR
	public List<Item> PortResourcesNR = new ArrayList<>();

	//NR
	private Button buttonNRall;
	private Button buttonNRhotels;
	private Button buttonNRbars;
	private Button buttonNRrest;
	private Button buttonNRhosp;
	private Button buttonNRinterest;
	private Button buttonNRbeach;
	private Button buttonNRshop;
	private Button buttonNRsuper;
	private Button buttonNRart;
	private Button buttonNRtaxi;
	private Button buttonNRtransport;
	private Port port;
	public  boolean isSet;

	/**
	 * Held as the hosting ActionBarActivity rather than a plain Context because the adapter needs
	 * getSupportFragmentManager, startActivityForResult, overridePendingTransition and
	 * getApplication on it.
	 */
	private final ActionBarActivity context;
	private final HashMap<String, String> hashMapTextCategories;

	private List<Item> portNearResources;
	/**
	 * Both lists stay null until their AsyncTask delivers a non-null result. getPortView and the
	 * click listener read them as they are at that moment, so a tap before loading passes null
	 * into the filter methods.
	 */
	private ArrayList<NauticalService> nauticalServices;
	private ArrayList<PortResource> portResources;

	/**
	 * Captures screen height and the fragment manager once, trims the shared cache, and builds a
	 * map from the five nautical service category keys to their localized labels.
	 */
	public BlurListAdapter(ActionBarActivity context, Port port){
		layoutInflater = LayoutInflater.from(context);
		screenHeight= ImageUtils.getScreenHeight(context);
		fragmentManager = context.getSupportFragmentManager();
		this.context = context;
		this.port=port;
		// Becomes true only in getPortView, once port resources have loaded and the list is
		// non-empty.
		isSet=false;
		Smartport.mCache.trimMemory();
		this.hashMapTextCategories = new HashMap<String, String>();
		this.hashMapTextCategories.put("actividades", context.getString(R.string.nautical_service_activities));
		this.hashMapTextCategories.put("chartersbrokerage", context.getString(R.string.nautical_service_charters));
		this.hashMapTextCategories.put("mantenimiento", context.getString(R.string.nautical_service_mantainance));
		this.hashMapTextCategories.put("otros", context.getString(R.string.nautical_service_others));
		this.hashMapTextCategories.put("store", context.getString(R.string.nautical_service_shop));
	}

	/**
	 * Always exactly two rows, whatever the port. getItem returns null, so callers get no item
	 * object and must identify rows by position alone.
	 */
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types let the ListView recycle each layout only for its own row. Because of this,
	 * getFirstView always receives a first-page view and getPortView always receives a second-page
	 * view as convertView.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position==0)
			return 0;

		else
			return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItemViewType returns only 0 or 1, so one of the two cases always assigns view.
		View view = null;
		switch(getItemViewType(position)){
			case 0:
				view = getFirstView(position, convertView, parent);
				break;
			case 1:
				view = getPortView(position, convertView, parent);
				break;

		}
		return view;
	}

	/**
	 * All configuration happens only when convertView is null. A recycled first-page view is
	 * returned as it is, which keeps the height and the weather fragment set up once per inflated
	 * view.
	 */
	private View getFirstView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView  = layoutInflater.inflate(R.layout.layout_first_page, parent,false);
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// The page is made almost full-screen so the second row starts just below the fold.
			// For example, a 1920 px screen gives a 1820 px row.
			params.height = screenHeight - 100; // height in pixels
			convertView.setLayoutParams(params);
			convertView.setId(R.id.id0);

			// With no active network the weather fragment is never created and its frame stays
			// empty. A later rebind that reuses the view does not retry.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo()!=null){
				if (fragmentLocalWeather==null){
					fragmentLocalWeather=LocalWeatherFragment.newInstance(port.getLat(), port.getLongitude(), screenHeight);
					// replace rather than add, so the frame holds at most this one fragment.
					fragmentManager.beginTransaction().replace(R.id.frame_local_weather, fragmentLocalWeather).commit();
				}
				// firstPageView is kept only when a network was available at inflation time. It stays
				// null when there is none.
				firstPageView=convertView;
			}
		}
		return convertView;
	}

	/**
	 * Unlike getFirstView, this binds every widget on every call, including recycled views. The
	 * tasks' notifyDataSetChanged depends on this rebinding to reveal the buttons for categories
	 * that have just loaded.
	 */
	private View getPortView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = layoutInflater.inflate(R.layout.layout_second_page, parent, false);

		//NR: the nearby places of every port
		buttonNRall = (Button) convertView.findViewById(R.id.buttonNRall);
		buttonNRall.setOnClickListener(listener);
		buttonNRhotels = (Button) convertView.findViewById(R.id.buttonNRhotels);
		buttonNRhotels.setOnClickListener(listener);
		buttonNRbars = (Button) convertView.findViewById(R.id.buttonNRbars);
		buttonNRbars.setOnClickListener(listener);
		buttonNRrest = (Button) convertView.findViewById(R.id.buttonNRrest);
		buttonNRrest.setOnClickListener(listener);
		buttonNRhosp = (Button) convertView.findViewById(R.id.buttonNRhosp);
		buttonNRhosp.setOnClickListener(listener);
		buttonNRinterest = (Button) convertView.findViewById(R.id.buttonNRinterest);
		buttonNRinterest.setOnClickListener(listener);
		buttonNRbeach = (Button) convertView.findViewById(R.id.buttonNRbeach);
		buttonNRbeach.setOnClickListener(listener);
		buttonNRshop = (Button) convertView.findViewById(R.id.buttonNRshop);
		buttonNRshop.setOnClickListener(listener);
		buttonNRsuper = (Button) convertView.findViewById(R.id.buttonNRsuper);
		buttonNRsuper.setOnClickListener(listener);
		buttonNRart = (Button) convertView.findViewById(R.id.buttonNRart);
		buttonNRart.setOnClickListener(listener);
		buttonNRtaxi = (Button) convertView.findViewById(R.id.buttonNRtaxi);
		buttonNRtaxi.setOnClickListener(listener);
		buttonNRtransport = (Button) convertView.findViewById(R.id.buttonNRtransport);
		buttonNRtransport.setOnClickListener(listener);

		// Weather and port services fragments are added only for premium ports with a network.
		// Without a network, the frames stay empty but still visible.
		if (port.isPremium()) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				if (fragment == null) {
					fragment = WeatherAllDayFragment.newInstance(port.getLat(), port.getLongitude(), "1", "6");
					fragmentManager.beginTransaction().add(R.id.frame_weather, fragment).commit();
				}
				if (fragmentPortServices == null) {
					fragmentPortServices = PortServicesFragment.newInstance(port);
					fragmentManager.beginTransaction().add(R.id.frame_port_services, fragmentPortServices).commit();
				}
			}

			Button buttonWeatherPort = (Button) convertView.findViewById(R.id.buttonWeather);
			buttonWeatherPort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, WeatherPortActivity.class);
					final String ARG_PARAM_LATITUDE = "param_latitude";
					final String ARG_PARAM_LONGITUDE = "param_longitude";
					final String ARG_PARAM_PORT_NAME = "param_port_name";
					intent.putExtra(ARG_PARAM_LATITUDE, port.getLat());
					intent.putExtra(ARG_PARAM_LONGITUDE, port.getLongitude());
					intent.putExtra(ARG_PARAM_PORT_NAME, port.getGeneralname());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
				}
			});
		}else {
			FrameLayout fr = (FrameLayout) convertView.findViewById(R.id.frame_port_services);
			fr.setVisibility(View.GONE);
			textViewPortServicesTittle = (TextView) convertView.findViewById(R.id.textViewPortServicesTittle);
			textViewPortServicesTittle.setVisibility(View.GONE);
			lineInitial2 = (ImageView) convertView.findViewById(R.id.lineInitial2);
			lineInitial2.setVisibility(View.GONE);

			FrameLayout frWeather = (FrameLayout) convertView.findViewById(R.id.frame_weather);
			frWeather.setVisibility(View.GONE);
			convertView.findViewById(R.id.buttonWeather).setVisibility(View.GONE);
		}

		//set Port Phone
		textViewPortResourceDetailPhone = (TextView) convertView.findViewById(R.id.textViewPortResourceDetailPhone);
		// A null or empty phone hides the entire row. Otherwise a tap dials whatever text is
		// displayed, through the listener.
		if (port.getPhone() != null && !port.getPhone().equals("") ) {
			textViewPortResourceDetailPhone.setText(port.getPhone());
			textViewPortResourceDetailPhone.setOnClickListener(listener);
		} else {
			relativeLayoutPortResourcesDetailPhone = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPortResourcesDetailPhone);
			relativeLayoutPortResourcesDetailPhone.setVisibility(View.GONE);
		}

		//set Port Phone2
		textViewPortResourceDetailPhone2 = (TextView) convertView.findViewById(R.id.textViewPortResourceDetailPhone2);
		if (port.getPhone2() != null && !port.getPhone2().equals("") ) {
			textViewPortResourceDetailPhone2.setText(port.getPhone2());
			textViewPortResourceDetailPhone2.setOnClickListener(listener);
		} else {
			relativeLayoutPortResourcesDetailPhone2 = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPortResourcesDetailPhone2);
			relativeLayoutPortResourcesDetailPhone2.setVisibility(View.GONE);
		}

		//set Port Email
		textViewPortResourceDetailEmail = (TextView) convertView.findViewById(R.id.textViewPortResourceDetailEmail);
		if (port.getEmail() != null && !port.getEmail().equals("") ) {
			textViewPortResourceDetailEmail.setText(port.getEmail());
			textViewPortResourceDetailEmail.setOnClickListener(listener);
		} else {
			relativeLayoutPortResourcesDetailEmail = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPortResourcesDetailEmail);
			relativeLayoutPortResourcesDetailEmail.setVisibility(View.GONE);
		}

		//set Port Channel
		textViewPortResourceDetailChannel = (TextView) convertView.findViewById(R.id.textViewPortResourceDetailChannel);
		if (port.getChannel() != null && !port.getChannel().equals("") ) {
			// Builds text such as "<channel label> 16 (<VHF label>) " from two string resources.
			// This row gets no click listener.
			textViewPortResourceDetailChannel.setText(context.getString(R.string.str_channel)+" "+
					port.getChannel() + " "+ "(" + context.getString(R.string.str_VHF) + ") ");
		} else {
			relativeLayoutPortResourcesDetailChannel = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPortResourcesDetailChannel);
			relativeLayoutPortResourcesDetailChannel.setVisibility(View.GONE);
		}

		// Each coordinate is parsed only after its null and empty check; a non-numeric one throws
		// NumberFormatException.
		//set Port Latitude
		textViewPortResourceDetailLat = (TextView) convertView.findViewById(R.id.textViewPortResourceDetailLat);
		relativeLayoutPortResourcesDetailLatitude = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPortResourcesDetailLatitude);
		if (port.getLat() != null && !port.getLat().equals("") ) {
			// The absolute value goes to convert and the sign picks the hemisphere. For example,
			// -33.5 gives 33.5, shown as 33º 30' 0.0" S. A tap opens the map using both latitude
			// and longitude, not just this value.
			double d=Double.valueOf(port.getLat());
			String latitud_convert=convert(Math.abs(d))+" "+ getDirLat(d);
			textViewPortResourceDetailLat.setText(latitud_convert+" "+context.getString(R.string.str_latitude));
			relativeLayoutPortResourcesDetailLatitude.setOnClickListener(listener);
		} else {
			relativeLayoutPortResourcesDetailLatitude.setVisibility(View.GONE);
		}

		//set Port Longitude
		textViewPortResourceDetailLon = (TextView) convertView.findViewById(R.id.textViewPortResourceDetailLon);
		relativeLayoutPortResourcesDetailLon = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPortResourcesDetailLon);
		if (port.getLongitude() != null && !port.getLongitude().equals("") ) {
			double d2=Double.valueOf(port.getLongitude());
			// Same scheme as the latitude. For example, -8.25 gives 8º 15' 0.0" W.
			String long_convert= convert(Math.abs(d2))+" "+ getDirLong(d2);
			textViewPortResourceDetailLon.setText(long_convert+" "+context.getString(R.string.str_longitude));
			relativeLayoutPortResourcesDetailLon.setOnClickListener(listener);
		} else {
			relativeLayoutPortResourcesDetailLon.setVisibility(View.GONE);
		}

		//set Port MoreInfo
		relativeLayoutPortResourcesDetailMoreInfo = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutPortResourcesDetailMoreInfo);
		// The more-info row, mooring and more-services buttons use the adapter's own onClick. All
		// other clickable views use the listener field.
		relativeLayoutPortResourcesDetailMoreInfo.setOnClickListener(this);

		if (port.isPremium()) {
			//Set Port Mooring
			buttonMooring=(Button) convertView.findViewById(R.id.buttonMooring);
			buttonMooring.setVisibility(View.VISIBLE);
			buttonMooring.setOnClickListener(this);

			//buttonMoreService
			buttonMoreService = (Button) convertView.findViewById(R.id.buttonMoreServices);
			buttonMoreService.setVisibility(View.VISIBLE);
			buttonMoreService.setOnClickListener(this);

			linearLayoutNauticalServices = (LinearLayout) convertView.findViewById(R.id.linearLayoutNauticalServices);
			horizontalScrollViewNauticalServices = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollViewNauticalServices);

			// Only the first binding of row 1 starts the request. Every later binding, including
			// the one caused by the task's own notifyDataSetChanged, skips it.
			if (nauticalServicesTask == null) {
				Log.v(TAG, "Llamando a nautical services Task");
				nauticalServicesTask = new NauticalServicessGetTask().execute(port.getId());
			}

			// Until the task delivers, nauticalServices is null and this block is skipped. A
			// button is made visible only for a category that occurs at least once. Categories
			// outside the five keys still make the All button appear, but no category button.
			if (nauticalServices != null && nauticalServices.size() > 0) {
				horizontalScrollViewNauticalServices.setVisibility(View.VISIBLE);

				Button buttonAll = (Button) linearLayoutNauticalServices.findViewById(R.id.buttonPDNauticalServicesAll);
				buttonAll.setVisibility(View.VISIBLE);
				buttonAll.setOnClickListener(listener);

				textViewNauticalServicesTittle = (TextView) convertView.findViewById(R.id.textViewNauticalServicesTittle);
				textViewNauticalServicesTittle.setVisibility(View.VISIBLE);
				lineInitial5 = (ImageView) convertView.findViewById(R.id.lineInitial5);
				lineInitial5.setVisibility(View.VISIBLE);

				for (NauticalService nauticalService : nauticalServices) {
					// getCategory is compared with equals on its result, so a service with a null
					// category throws NullPointerException during binding.
					if (nauticalService.getCategory().equals("actividades")) {
						Button button = (Button) linearLayoutNauticalServices.findViewById(R.id.buttonPDNauticalServicesActivities);
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(listener);
					} else if (nauticalService.getCategory().equals("store")) {
						Button button = (Button) linearLayoutNauticalServices.findViewById(R.id.buttonPDNauticalServicesShop);
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(listener);
					} else if (nauticalService.getCategory().equals("chartersbrokerage")) {
						Button button = (Button) linearLayoutNauticalServices.findViewById(R.id.buttonPDNauticalServicesCharters);
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(listener);
					} else if (nauticalService.getCategory().equals("mantenimiento")) {
						Button button = (Button) linearLayoutNauticalServices.findViewById(R.id.buttonPDNauticalServicesMantainance);
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(listener);
					} else if (nauticalService.getCategory().equals("otros")) {
						Button button = (Button) linearLayoutNauticalServices.findViewById(R.id.buttonPDNauticalServicesOthers);
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(listener);
					}
				}
			}

			//PORT RESOURCES
			linearLayoutPortResources = (LinearLayout) convertView.findViewById(R.id.linearLayoutPortResources);
			horizontalScrollViewPortResources = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollViewPortResources);

			// Same once-only start as the nautical services task, guarded by its own field.
			if (taskPortResources == null) {
				taskPortResources = new PortResourcesGetTask().execute(port.getId());
			}
			// Null means not loaded yet, so nothing changes. An empty result hides the scroll
			// view. A non-empty result shows the layout, title, divider and All button, and sets
			// isSet.
			if (portResources != null) {
				if (portResources.size() <= 0) {
					horizontalScrollViewPortResources.setVisibility(View.GONE);
				} else {
					linearLayoutPortResources.setVisibility(View.VISIBLE);
					textViewPortResourcesTittle = (TextView) convertView.findViewById(R.id.textViewPortResourcesTittle);
					textViewPortResourcesTittle.setVisibility(View.VISIBLE);
					lineInitial4 = (ImageView) convertView.findViewById(R.id.lineInitial4);
					lineInitial4.setVisibility(View.VISIBLE);

					Button button = (Button) linearLayoutPortResources.findViewById(R.id.buttonPDPortResourcesAll);
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(listener);

					isSet = true;

				}
				if (portResources != null) {
					for (PortResource portResource : portResources) {
						// Each category key shows its matching button. Keys other than the six
						// listed show nothing beyond the All button.
						if (portResource.getCategory().equals("store")) {
							Button button = (Button) linearLayoutPortResources.findViewById(R.id.buttonPDPortResourcesShop);
							button.setVisibility(View.VISIBLE);
							button.setOnClickListener(listener);
						} else if (portResource.getCategory().equals("hoteles")) {
							Button button = (Button) linearLayoutPortResources.findViewById(R.id.buttonPDPortResourcesHotels);
							button.setVisibility(View.VISIBLE);
							button.setOnClickListener(listener);
						} else if (portResource.getCategory().equals("restaurant")) {
							Button button = (Button) linearLayoutPortResources.findViewById(R.id.buttonPDPortResourcesRestaurant);
							button.setVisibility(View.VISIBLE);
							button.setOnClickListener(listener);
						} else if (portResource.getCategory().equals("transporte")) {
							Button button = (Button) linearLayoutPortResources.findViewById(R.id.buttonPDPortResourcesTransport);
							button.setVisibility(View.VISIBLE);
							button.setOnClickListener(listener);
						} else if (portResource.getCategory().equals("bars")) {
							Button button = (Button) linearLayoutPortResources.findViewById(R.id.buttonPDPortResourcesBar);
							button.setVisibility(View.VISIBLE);
							button.setOnClickListener(listener);
						} else if (portResource.getCategory().equals("otros")) {
							Button button = (Button) linearLayoutPortResources.findViewById(R.id.buttonPDPortResourcesOther);
							button.setVisibility(View.VISIBLE);
							button.setOnClickListener(listener);
						}
					}
				}
			}

		}

		return convertView;
	}


	/**
	 * Only strictly positive values give E. Zero and negatives give W, and getDirLat below follows
	 * the same rule with N and S.
	 */
	public  String getDirLong(double x) {
		return x>0?"E":"W";
	}
	public String getDirLat(double x) {
		return x>0?"N":"S";
	}
	/**
	 * Callers pass Math.abs of the value, so in practice the input is 0 to 180. Degrees and
	 * minutes are floored, and the remainder becomes seconds with one decimal in the default
	 * locale. Example: 2.1234 gives 2 degrees, floor(0.1234 × 60) = 7 minutes, and 3600 × (0.1234
	 * − 7/60) ≈ 24.24, so the result is 2º 7' 24.2".
	 */
	public static String convert(double coordinate) {
		// Values below −180, above 180, or NaN throw IllegalArgumentException. A NaN comparison is
		// always false, so NaN needs its own test.
		if (coordinate < -180 || coordinate > 180 || Double.isNaN(coordinate)) {
			throw new IllegalArgumentException("coordinate=" + coordinate);
			}
		DecimalFormat df = new DecimalFormat("##");
		int degrees = (int) Math.floor(coordinate);
		int minutes = (int) Math.floor((coordinate - degrees) * 60);
		Double seconds = 3600 * (coordinate - degrees-(minutes / 60.0));

		// %.1f uses the default locale, so on some devices the seconds appear with a comma, for
		// example 24,2.
		String s=String.format("%.1f",seconds);
		return degrees + "º " + minutes + "' "+ s+"\"";

	}


	@Override
	public void onClick(View v) {
		// Only the three views registered with this reach this method. Any other id falls through
		// the switch and does nothing.
		switch (v.getId()){
			case R.id.relativeLayoutPortResourcesDetailMoreInfo:
				Intent i = new Intent(context,PortMoreInfoActivity.class);
				// The whole Port is passed as an extra, which requires Port to be Serializable or
				// Parcelable.
				i.putExtra("EXTRA_PORT", port);
				context.startActivity(i);
				context.overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
				break;
			case R.id.buttonMooring:

				// Booking requires a logged-in user. Without one the login screen opens with
				// request code LOGIN_MOORING, which the hosting activity receives in onActivityResult.
				if (Smartport.getPreferencesManager().getCurrentUser()!=null) {

					Tracker t = ((Smartport) context.getApplication()).getTracker(
							Smartport.TrackerName.APP_TRACKER);

					// An analytics event is sent with the port name as its label before the
					// booking screen opens.
					t.send(new HitBuilders.EventBuilder()
							.setCategory(context.getResources().getString(R.string.category_port))
							.setAction(context.getResources().getString(R.string.ga_action_booking))
							.setLabel(port.getName())
							.build());

					i = new Intent(context, MooringActivityCopy.class);
					i.putExtra("portName", port.getName());
					// The booking screen receives the port name and email. A null email is passed
					// through unchanged.
					i.putExtra(MooringActivityCopy.ARG_PORTEMAIL, port.getEmail());
					context.startActivity(i);
					context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				}else{
					i = new Intent(context, LoginActivity.class);
					context.startActivityForResult(i, PortDetailActivityNew.LOGIN_MOORING);
				}
				break;
			case R.id.buttonMoreServices:
				i = new Intent(context, MoreServicesActivity.class);
				// If the latitude fails to parse, none of the three extras is added. If only the
				// longitude fails, only the latitude is added. The activity is started in every
				// case.
				try {
					i.putExtra("PORT_LATITUDE", Double.valueOf(port.getLat()));
					i.putExtra("PORT_LONGITUDE", Double.valueOf(port.getLongitude()));
					i.putExtra("PORT_NAME", port.getName());
				}catch(Exception e){
					Log.e("ERROR",e.getMessage());
				}
				context.startActivity(i);
				context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				break;


		}
	}



	/**
	 * Tries three levels in order: the explicit Maps activity, then any ACTION_VIEW handler for
	 * the same URI, then a toast if neither exists.
	 */
	private void openLocation(Double lat, Double lon) {
		String uri;
		// Locale.US keeps a dot as the decimal separator, so the lat,lon pair stays two numbers.
		uri = String.format(Locale.US, "http://maps.google.com/maps?&daddr=%f,%f", lat, lon);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		// Pinning the class name sends the intent straight to the Maps app when it is installed.
		// Otherwise ActivityNotFoundException moves to the fallback below.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			try {
				Intent unrestrictedIntent = new Intent(
						android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				context.startActivity(unrestrictedIntent);
			} catch (ActivityNotFoundException innerEx) {
				Toast.makeText(context, context.getString(R.string.message_install_maps_intent), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The category passed on is a localized string resource, not a server key. The Port itself
	 * travels as the "port" extra.
	 */
	private void callNearResources(String category){
		Intent intentPortResources = new Intent(context, ProximityResourcesActivity.class);
		intentPortResources.putExtra(ProximityResourcesActivity.EXTRA_CATEGORY, category);
		intentPortResources.putExtra("port", port);
		context.startActivity(intentPortResources);
		context.overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
	}

	/**
	 * The one listener shared by all category, phone, email and coordinate views. Phone and email
	 * come from the displayed text set in getPortView. Category strings must equal the server keys
	 * used in getPortView; "all" (nautical) and "todas" (resources) are the selectors that skip
	 * filtering.
	 */
	private View.OnClickListener listener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				int id=v.getId();
				switch (id){
					case R.id.textViewPortResourceDetailPhone: callPhoneNumber(textViewPortResourceDetailPhone.getText().toString());
						break;
					case R.id.textViewPortResourceDetailPhone2: callPhoneNumber(textViewPortResourceDetailPhone2.getText().toString());
						break;
					case R.id.textViewPortResourceDetailEmail: sendEmail(textViewPortResourceDetailEmail.getText().toString());
						break;
					// The latitude and longitude rows both open the same map location, and both
					// values are parsed again here on each tap.
					case R.id.relativeLayoutPortResourcesDetailLatitude: openLocation(Double.valueOf(port.getLat()),Double.valueOf(port.getLongitude()));
						break;
					case R.id.relativeLayoutPortResourcesDetailLon: openLocation(Double.valueOf(port.getLat()),Double.valueOf(port.getLongitude()));
						break;
					case R.id.buttonPDNauticalServicesAll: callNauticalServicesActivity("all", nauticalServices);
						break;
					case R.id.buttonPDNauticalServicesShop: callNauticalServicesActivity("store", nauticalServices);
						break;
					case R.id.buttonPDNauticalServicesActivities: callNauticalServicesActivity("actividades", nauticalServices);
						break;
					case R.id.buttonPDNauticalServicesMantainance: callNauticalServicesActivity("mantenimiento",nauticalServices);
						break;
					case R.id.buttonPDNauticalServicesCharters: callNauticalServicesActivity("chartersbrokerage",nauticalServices);
						break;
					case R.id.buttonPDNauticalServicesOthers: callNauticalServicesActivity("otros",nauticalServices);
						break;
					// The All button uses the same label string as the nautical services "all"
					// category.
					case R.id.buttonPDPortResourcesAll: callPortResourceActivity("todas", portResources,context.getString(R.string.nautical_service_all) );
						break;
					case R.id.buttonPDPortResourcesShop: callPortResourceActivity("store", portResources,context.getString(R.string.port_resources_shop) );
						break;
					case R.id.buttonPDPortResourcesHotels: callPortResourceActivity("hoteles",portResources,context.getString(R.string.port_resources_hotels) );
						break;
					case R.id.buttonPDPortResourcesRestaurant: callPortResourceActivity("restaurant",portResources,context.getString(R.string.port_resources_restaurant) );
						break;
					case R.id.buttonPDPortResourcesTransport: callPortResourceActivity("transporte",portResources,context.getString(R.string.port_resources_bus) );
						break;
					case R.id.buttonPDPortResourcesBar: callPortResourceActivity("bars",portResources,context.getString(R.string.port_resources_bar) );
						break;
					case R.id.buttonPDPortResourcesOther: callPortResourceActivity("otros",portResources,context.getString(R.string.port_resources_others) );
						break;
					case R.id.buttonNRall: callNearResources(context.getString(R.string.proximity_services_all));
						break;
					case R.id.buttonNRhotels: callNearResources(context.getString(R.string.proximity_services_hotels));
						break;
					case R.id.buttonNRbars: callNearResources(context.getString(R.string.proximity_services_bar));
						break;
					case R.id.buttonNRrest: callNearResources(context.getString(R.string.proximity_services_rest));
						break;
					case R.id.buttonNRhosp: callNearResources(context.getString(R.string.proximity_services_clinic));
						break;
					case R.id.buttonNRinterest: callNearResources(context.getString(R.string.proximity_services_camera));
						break;
					case R.id.buttonNRbeach: callNearResources(context.getString(R.string.proximity_services_beach));
						break;
					case R.id.buttonNRshop: callNearResources(context.getString(R.string.proximity_services_shop));
						break;
					case R.id.buttonNRsuper: callNearResources(context.getString(R.string.proximity_services_super));
						break;
					case R.id.buttonNRart: callNearResources(context.getString(R.string.proximity_services_art));
						break;
					case R.id.buttonNRtaxi: callNearResources(context.getString(R.string.proximity_services_taxis));
						break;
					case R.id.buttonNRtransport: callNearResources(context.getString(R.string.proximity_services_bus));
						break;
					default: break;
					}
			}
		};



	/**
	 * Opens the dialer with the number, without placing the call, and only when the SIM is ready.
	 * Otherwise the tap does nothing, with no message.
	 */
	private void callPhoneNumber(String text) {
		if (isTelephonyEnabled()) {

			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
			context.startActivity(intent);
		}
	}

	/**
	 * Any SIM state other than SIM_STATE_READY, including absent or locked, counts as disabled. So
	 * does a missing telephony service.
	 */
	private boolean isTelephonyEnabled() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
			return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		return false;
	}



	/**
	 * The message/rfc822 type narrows the handlers to mail apps. The recipient is a single address
	 * in the EXTRA_EMAIL array, with an empty subject.
	 */
	private void sendEmail(String email){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		context.startActivity(intent);

	}

	private void callNauticalServicesActivity(String category,ArrayList<NauticalService> nauticalServices){
		Intent intentPortResources = new Intent(context, NauticalServicesActivity.class);
		intentPortResources.putExtra("port", port);
		// The filtered list is passed as an ArrayList extra, which requires NauticalService to be
		// Serializable or Parcelable.
		intentPortResources.putExtra("nauticalservice", filterByCategoryNauticalServices(category,nauticalServices));
		context.startActivity(intentPortResources);
		context.overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
	}

	/**
	 * "all" returns the very list passed in, not a copy. Any other category returns a new list of
	 * exact, case-sensitive matches. Example: categories [store, otros, store] with "store" gives
	 * 2 items. A null list with "all" returns null; with any other category it throws
	 * NullPointerException.
	 */
	public ArrayList<NauticalService> filterByCategoryNauticalServices(String category, ArrayList<NauticalService> nauticalServicesAll){
		ArrayList<NauticalService> nauticalServices= new ArrayList<>();
		if (!category.equals("all")){
			for (NauticalService service: nauticalServicesAll){
				if (service.getCategory().equals(category)){
					nauticalServices.add(service);
				}
			}
			nauticalServicesAll=nauticalServices;
		}
		return nauticalServicesAll;
	}


	private void callPortResourceActivity(String category,ArrayList<PortResource> portResources,String nameCategory){
		Intent intentPortResources = new Intent(context, PortResourcesActivity.class);
		intentPortResources.putExtra("port",port);
		intentPortResources.putExtra("Category",nameCategory);
		intentPortResources.putExtra("portresources", filterByCategoryPortResource(category, portResources));
		context.startActivity(intentPortResources);
		context.overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
	}

	/**
	 * Same rule as the nautical services filter, with "todas" as the no-filter key. Example:
	 * [hoteles, bars, hoteles] with "bars" gives one item.
	 */
	public ArrayList<PortResource> filterByCategoryPortResource (String category, ArrayList<PortResource> portResourcesAll){
		ArrayList<PortResource> portResources= new ArrayList<>();
		if (!category.equals("todas")){
			for (PortResource portResource: portResourcesAll){
				if (portResource.getCategory().equals(category)){
					portResources.add(portResource);
				}
			}
			portResourcesAll=portResources;
		}
		return portResourcesAll;
	}



	/**
	 * doInBackground runs off the UI thread and onPostExecute on it. The fields are set in
	 * doInBackground and read after it, so one instance serves exactly one request.
	 */
	private class PortResourcesGetTask extends AsyncTask<String, Void, PortResource[]> {
		public String idPort;
		public String error;
		public PortResource[] portResourcesResult;

		@Override
		protected PortResource[] doInBackground(String... strings) {
			this.idPort = strings[0];
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, no request is made. Both the result and error stay null, so
			// onPostExecute shows nothing.
			if (cm.getActiveNetworkInfo()!=null) {
				//Service URL
				String url = context.getString(R.string.url_web_service_home)
						+ context.getString(R.string.url_web_service_port_resources) + "?id=" + idPort;
				// Initiate the rest TemplateForm
				RestTemplate restTemplate = new RestTemplate();
				try {
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					// Adds Jackson's JSON converter to the template so the response body maps
					// straight onto a PortResource array.
					restTemplate.getMessageConverters().add(jacksonConverter);
					// Make the HTTP GET request, marshaling the response from JSON to an array of portResources object
					portResourcesResult = restTemplate.getForObject(url, PortResource[].class);
				} catch (Exception e) {
					// Any failure leaves the result null and records its message. An exception
					// with a null message leaves error null, and then no toast is shown.
					error = e.getMessage();
					e.printStackTrace();
				}
			}

			return portResourcesResult;
		}

		@Override
		protected void onPostExecute(PortResource[] servicesResult) {
			if(error!=null){
				Toast.makeText(context, context.getString(R.string.message_get_port_resource_failed), Toast.LENGTH_LONG).show();
			}
			if(servicesResult!=null) {
				// The HashSet removes duplicates according to PortResource's equals and hashCode.
				// It does not keep the server's order, so the list order may differ from the
				// response.
				List<PortResource> p = Arrays.asList(servicesResult);
				// The list is assigned before it is filled, which replaces any previous list
				// rather than changing it in place.
				portResources = new ArrayList<>();
				HashSet hs = new HashSet();

				hs.addAll(p);

				portResources.clear();
				portResources.addAll(hs);
				// Makes the ListView call getView again. Row 1 then sees the loaded list and shows
				// the matching category buttons.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same request, deduplication and refresh as PortResourcesGetTask, but on the nautical
	 * services endpoint with NauticalService objects.
	 */
	private class NauticalServicessGetTask extends AsyncTask<String, Void, NauticalService[]> {
		public String idPort;
		public String error;
		public NauticalService[] nauticalServiceResult;

		@Override
		protected NauticalService[] doInBackground(String... strings) {
			this.idPort = strings[0];
			ConnectivityManager cm = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No network means no request and a null result, which leads onPostExecute to the
			// alert dialog.
			if (cm.getActiveNetworkInfo()!=null) {
				//Service URL
				String url = context.getString(R.string.url_web_service_home)
						+ context.getString(R.string.url_web_service_nautical_services) + "?id=" + idPort;
				// Initiate the rest TemplateForm
				RestTemplate restTemplate = new RestTemplate();

				try {
					MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
					restTemplate.getMessageConverters().add(jacksonConverter);

					nauticalServiceResult = restTemplate.getForObject(url, NauticalService[].class);
				} catch (Exception e) {
					error = e.getMessage();
					Log.e(TAG, "Ocurrio un error los servicios nauticos. Error:" + error);
					e.printStackTrace();
				}
			}
			return nauticalServiceResult;
		}

		@Override
		protected void onPostExecute(NauticalService[] servicesResult) {
			if(error!=null){

			}
			// Duplicates are removed through a HashSet, as for port resources, so order is not
			// kept.
			if(servicesResult!=null) {
				List<NauticalService> n =Arrays.asList(servicesResult);
				nauticalServices =new ArrayList<>();
				HashSet hs = new HashSet();
				hs.addAll(n);
				nauticalServices.clear();
				nauticalServices.addAll(hs);
				notifyDataSetChanged();
			}else{
				CustomAlertDialog alertDialog = new
						CustomAlertDialog(context, context.getString(R.string.service_not_available_alert),
						context.getString(R.string.message_mobile_conect));
				alertDialog.setCancelable(true);
				alertDialog.show();

			}
		}
	}

}
