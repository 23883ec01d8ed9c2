/*
 * Shows one port's services on a hybrid Google map, with a grid of service buttons that move a
 * single marker. The port comes in as a Parcelable argument. onCreateView wires each button and
 * maps it under a service-name key. onActivityCreated then calls setUpMap, which configures the
 * map, centres it on the port and starts the background task on its first run. The task fetches
 * the port by id over REST and caches it as JSON in Realm, then builds a key-to-service map. That
 * map decides which buttons become visible and where the marker goes when a button is tapped.
 */
package com.landeto.smartport.ui.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortService;
import com.landeto.smartport.model.PortOffline;
import com.landeto.smartport.utils.CustomAlertDialog;
import com.landeto.smartport.utils.MemoryHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PortServicesFragment extends Fragment implements View.OnClickListener
{
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private View view;
	private Port mParamPuerto;
	private ArrayList<PortService> portServices;
	private OnFragmentInteractionListener mListener;
	private GoogleMap map;
	private Marker marker;

	// Port services buttons

	private RelativeLayout imageButtonCapitania;
	private RelativeLayout imageButtonDique;
	private RelativeLayout imageButtonParking;
	private RelativeLayout imageButtonBoat;
	private RelativeLayout imageButtonWater;
	private RelativeLayout imageButtonElectricity;
	private RelativeLayout imageButtonFirstaid;
	private RelativeLayout imageButtonTravellift;
	private RelativeLayout imageButtonStation;
	private RelativeLayout imageButtonWireless;
	private RelativeLayout imageButtonWasher;
	private RelativeLayout imageButtonRecycling;
	private RelativeLayout imageButtonShower;
	private RelativeLayout imageButtonWifi;
	/**
	 * View id of the currently highlighted button. changeSelection reads it to know which button
	 * to reset, so it must always name one of the ids handled there. It is reset to the captaincy
	 * button each time the view is inflated.
	 */
	private int imageButtonSelected;
	private PortService portServiceSelected;

	// Image Expand
	private ImageView imageExpand;

	private int imageButtonDetailSelected;

	// UI Items

	private TextView textViewPortServicesTittle;
	private ImageView sepLine;
	private ImageView imageViewPortServicesInfo;
	private TextView textViewPortServiceInfo;
	private TextView textViewPortServiceInfoAction;
	private RelativeLayout relativeLayoutPortServicesInfo;
	private RelativeLayout relativeLayoutDetailPortInfo;
	private ImageView imageButtonPortInfoPhone;
	private ImageView imageButtonPortInfoTime;
	private ImageView imageButtonPortInfoMail;
	private ImageView lineInitial2;
	/**
	 * Service lookup built on the background thread from the fetched port. showServicePortInfo
	 * reads it directly, so it is used even when it turned out empty.
	 */
	private HashMap<String, PortService> hash;
	/**
	 * Copy of hash that is set only after a non-empty load. setUpMap checks it to decide whether a
	 * recreated view can restore its buttons without fetching again.
	 */
	private HashMap<String, PortService> hashPortServices;
	/**
	 * Maps the same string keys the services hash uses to their button layouts. Keys are matched
	 * exactly, case included, so a service whose key differs from these never gets a button.
	 */
	private HashMap<String,RelativeLayout> hashPortServicesButton;

	/**
	 * The task is a single field instance, and an AsyncTask runs only once, so setUpMap executes it
	 * only while it is pending; a view made again on the same instance shows what it loaded.
	 */
	AsyncTask<String, Void, Port> PortsGetTask = new AsyncTask<String, Void, Port>()
	{

		// Set only when the fetch or the parsing throws. onPostExecute then shows a toast,
		// independently of whether a port came back.
		public String error;
        public String idPort;
        // JSON form of the fetched port, handed from the background thread to onPostExecute so it
        // can be stored offline.
        String portString;

		@Override
		protected Port doInBackground(String... strings) {
			Port portResult = null;
            idPort = strings[0];
			// With no active network, the request is skipped and null is returned, which makes
			// onPostExecute show the unavailable alert instead of a toast.
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {

				// The request URL is built from two string resources plus the port id as a query
				// parameter. getString needs the fragment attached to an activity.
				String url = getString(R.string.url_web_service_home) + getString(R.string.url_web_service_port_by_id) + "?id=" + idPort;
				RestTemplate restTemplate = new RestTemplate();
				try {
					// The string and Jackson converters are appended so that the JSON response can
					// be mapped onto Port.
					restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
					restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
					portResult = restTemplate.getForObject(url, Port.class);
                    // The requested id is written onto the result, so the JSON cached below
                    // carries the same id as the Realm record that stores it. If getForObject
                    // returned null, this call throws and the catch leaves portResult null.
                    portResult.setId(idPort);
					 portString = new Gson().toJson(portResult);
                    hash = Port.createHashPortServicesStatic(portResult.getPortServices());
				} catch (Exception e) {
					error=  e.getMessage();
					e.printStackTrace();
				}
			}
			return portResult;
		}

		@Override
		protected void onPostExecute(Port portResult) {
			if (error!=null) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.message_failed_loading_ports), Toast.LENGTH_LONG)
						.show();
			}
			if (portResult != null)
			{
                // onPostExecute runs on the main thread, so these fields and the views are touched
                // only from there.
                portServices=portResult.getPortServices();
                // A named Realm file is opened here for the write and closed right after the
                // commit.
                Realm realm = Realm.getInstance(getActivity(), "default.realm");
				// All writes must be wrapped in a transaction to facilitate safe multi threading
				realm.beginTransaction();
				PortOffline portOffline = new PortOffline();
				portOffline.setId(idPort);
				portOffline.setValue(portString);
				// copyToRealmOrUpdate writes a record keyed by the port id, so loading the same
				// port again replaces its cached JSON instead of adding a second record.
				realm.copyToRealmOrUpdate(portOffline);
				realm.commitTransaction();

                realm.close();
                // Copies the default Realm to the external cache after the write.
                exportDatabase();
				// Buttons are enabled only when both the services lookup and the button map have
				// entries.
				if (hash != null && !hashPortServicesButton.isEmpty()) {
					if (hash.size() != 0) {
						hashPortServices = hash;
						enableOptionServices();
						// Selects the captaincy entry to match the highlight that onCreateView
						// sets as the initial selection.
						showServicePortInfo("Capitania");
					}
				}
				else
				{
					if(hashPortServicesButton.isEmpty())
					{

					}
				}
			} else {
				// Reached when the fetch produced no port at all, either because there was no
				// network or because the request failed before a result existed.
				CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(),
																	  getString(R.string.service_not_available_alert),
																	  getString(R.string.message_mobile_conect));
				alertDialog.setCancelable(true);
				alertDialog.show();
			}
		}
	};

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment PortServicesFragment.
	 */
	public static PortServicesFragment newInstance(Port port)
	{
		// The port travels as a Parcelable argument, so onCreate can restore it when the system
		// recreates the fragment.
		PortServicesFragment fragment = new PortServicesFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PARAM1, port);
		fragment.setArguments(args);
		return fragment;
	}

	public PortServicesFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			// mParamPuerto stays null if no arguments were given. setUpMap and showServicePortInfo
			// both read its coordinates.
			mParamPuerto = getArguments().getParcelable(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_port_services, container, false);
		// Each new view starts with the captaincy button as the selection, matching what
		// onPostExecute and setUpMap show first.
		imageButtonSelected = R.id.relativeButtonCaptaincy;
		imageButtonDetailSelected = 0;

		hashPortServicesButton = new HashMap<String, RelativeLayout>();
		relativeLayoutPortServicesInfo = (RelativeLayout) view.findViewById(R.id.relativeLayoutPortServicesInfo);
		relativeLayoutDetailPortInfo = (RelativeLayout) view.findViewById(R.id.relativeLayoutDetailInfo);
		// Relative Button Capitania
		imageButtonCapitania = (RelativeLayout) view.findViewById(R.id.relativeButtonCaptaincy);
		imageButtonCapitania.setOnClickListener(this);
		// Each button gets this fragment as its click listener and is registered under its service
		// key. The same key strings are passed to showServicePortInfo in onClick.
		hashPortServicesButton.put("Capitania",imageButtonCapitania);

		// Relative Button Dique
		imageButtonDique = (RelativeLayout) view.findViewById(R.id.relativeButtonDique);
		imageButtonDique.setOnClickListener(this);
		hashPortServicesButton.put("dique de espera",imageButtonDique);

		// Relative Button Parking
		imageButtonParking = (RelativeLayout) view.findViewById(R.id.relativeButtonParking);
		imageButtonParking.setOnClickListener(this);
		hashPortServicesButton.put("PARKING",imageButtonParking);

		// Relative Button Boat
		imageButtonBoat = (RelativeLayout) view.findViewById(R.id.relativeButtonBoat);
		imageButtonBoat.setOnClickListener(this);
		hashPortServicesButton.put("MarinaSeca",imageButtonBoat);

		// Relative Button Water
		imageButtonWater = (RelativeLayout) view.findViewById(R.id.relativeButtonWater);
		imageButtonWater.setOnClickListener(this);
		hashPortServicesButton.put("AGUA",imageButtonWater);

		// Relative Button Electricity
		imageButtonElectricity = (RelativeLayout) view.findViewById(R.id.relativeButtonElectricity);
		imageButtonElectricity.setOnClickListener(this);
		hashPortServicesButton.put("ELECTRICIDAD",imageButtonElectricity);

		// Relative Button FirstAid
		imageButtonFirstaid = (RelativeLayout) view.findViewById(R.id.relativeButtonFirstaid);
		imageButtonFirstaid.setOnClickListener(this);
		hashPortServicesButton.put("AUXILIOS",imageButtonFirstaid);

		// Relative Button Travellift
		imageButtonTravellift = (RelativeLayout) view.findViewById(R.id.relativeButtonTravellift);
		imageButtonTravellift.setOnClickListener(this);
		hashPortServicesButton.put("TRAVELLIFT",imageButtonTravellift);

		// Relative Button Station
		imageButtonStation = (RelativeLayout) view.findViewById(R.id.relativeButtonStation);
		imageButtonStation.setOnClickListener(this);
		hashPortServicesButton.put("GASOLINERA",imageButtonStation);

		// Relative Button Wireless
		imageButtonWireless = (RelativeLayout) view.findViewById(R.id.relativeButtonWireless);
		imageButtonWireless.setOnClickListener(this);
		hashPortServicesButton.put("VHF",imageButtonWireless);

		// Relative Button  Washer
		imageButtonWasher = (RelativeLayout) view.findViewById(R.id.relativeButtonWasher);
		imageButtonWasher.setOnClickListener(this);
		hashPortServicesButton.put("LAVANDARIA",imageButtonWasher);

		// Relative Button Recycling
		imageButtonRecycling = (RelativeLayout) view.findViewById(R.id.relativeButtonRecycling);
		imageButtonRecycling.setOnClickListener(this);
		hashPortServicesButton.put("RESIDUOS",imageButtonRecycling);

		// Relative Button Shower
		imageButtonShower = (RelativeLayout) view.findViewById(R.id.relativeButtonShower);
		imageButtonShower.setOnClickListener(this);
		hashPortServicesButton.put("DUCHAS",imageButtonShower);

		// Relative Button Wifi
		imageButtonWifi = (RelativeLayout) view.findViewById(R.id.relativeButtonWifi);
		imageButtonWifi.setOnClickListener(this);
		hashPortServicesButton.put("WIFI",imageButtonWifi);

		//  Image Expand
		imageExpand = (ImageView) view.findViewById(R.id.imageViewExpand);
		// The expand image shares the same listener, but onClick has no case for it, so it falls
		// to the default branch.
		imageExpand.setOnClickListener(this);

		// Map Button

		Button buttonMap=(Button)view.findViewById(R.id.buttonMap);
		buttonMap.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The map is set up only after the activity exists, because the map comes from a child
		// fragment inside the inflated layout.
		setUpMap();
	}

	private void setUpMap()
	{
		// Gets to GoogleMap from the MapFragment

		map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

		// getMap can return null, for example when Play services is unavailable. In that case no
		// fetch is started and the camera is not moved.
		if(map != null)
		{
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			map.getUiSettings().setZoomControlsEnabled(false);

			// On first use the task starts with the port id. On a later view the task is no longer
			// pending, so enableOptionServices is run again because the freshly inflated buttons
			// do not carry the earlier visibility.
			if (PortsGetTask.getStatus() == AsyncTask.Status.PENDING) {
				PortsGetTask.execute(mParamPuerto.getId());
			} else if (hashPortServices != null) {
				enableOptionServices();
				showServicePortInfo("Capitania");
			}


			// Port coordinates are kept as strings and parsed here. The camera jumps to zoom 15
			// and then animates to the same zoom over 2000 ms.
			LatLng portLatLng = new LatLng(Double.parseDouble(mParamPuerto.getLat()), Double.parseDouble(mParamPuerto.getLongitude()));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(portLatLng, 15f));
			map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

		}
	}

	public void onButtonPressed(Uri uri)
	{
		// Forwards the uri to the host activity only while the fragment is attached.
		if(mListener != null)
		{
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement the listener. Otherwise, attaching fails with a
			// ClassCastException that names the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;

		if(PortsGetTask != null && !PortsGetTask.isCancelled())
		{
			// Cancelling with interruption means onPostExecute is not called for this task, so no
			// views are touched after detaching.
			PortsGetTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.relativeButtonCaptaincy:
				// In every branch, changeSelection has to run before imageButtonSelected is
				// overwritten, since it resets whichever button that field still names. Example:
				// captaincy is highlighted and water is tapped, so captaincy gets the off
				// background, water turns green and imageButtonSelected becomes the water id.
				changeSelection();
				imageButtonCapitania.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonCaptaincy;
				showServicePortInfo("Capitania");
				break;
			case R.id.relativeButtonDique:
				changeSelection();
				imageButtonDique.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonDique;
				showServicePortInfo("dique de espera");

				break;
			case R.id.relativeButtonBoat:
				changeSelection();
				imageButtonBoat.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonBoat;
				showServicePortInfo("MarinaSeca");
				break;
			case R.id.relativeButtonWater:
				changeSelection();
				imageButtonWater.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonWater;
				showServicePortInfo("AGUA");
				break;
			case R.id.relativeButtonElectricity:
				changeSelection();
				imageButtonElectricity.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonElectricity;
				showServicePortInfo("ELECTRICIDAD");
				break;
			case R.id.relativeButtonFirstaid:
				changeSelection();
				imageButtonFirstaid.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonFirstaid;
				showServicePortInfo("AUXILIOS");

				break;
			case R.id.relativeButtonTravellift:
				changeSelection();
				imageButtonTravellift.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonTravellift;
				showServicePortInfo("TRAVELLIFT");
				break;
			case R.id.relativeButtonStation:
				changeSelection();
				imageButtonStation.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonStation;
				showServicePortInfo("GASOLINERA");
				break;
			case R.id.relativeButtonWireless:
				changeSelection();
				imageButtonWireless.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonWireless;
				showServicePortInfo("VHF");
				break;
			case R.id.relativeButtonWasher:
				changeSelection();
				imageButtonWasher.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonWasher;
				showServicePortInfo("LAVANDARIA");
				break;

			case R.id.relativeButtonShower:
				changeSelection();
				imageButtonShower.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonShower;
				showServicePortInfo("DUCHAS");
				break;
			case R.id.relativeButtonParking:
				changeSelection();
				imageButtonParking.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonParking;
				showServicePortInfo("PARKING");
				break;
			case R.id.relativeButtonRecycling:
				changeSelection();
				imageButtonRecycling.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonRecycling;
				showServicePortInfo("RESIDUOS");
				break;
			case R.id.relativeButtonWifi:
				changeSelection();
				imageButtonWifi.setBackgroundResource(R.color.green_dark_alpha);
				imageButtonSelected = R.id.relativeButtonWifi;
				showServicePortInfo("WIFI");
				break;
			case R.id.buttonMap:
				// Opens the full map screen with the port and the view id of the highlighted
				// button, so it can show the same service.
				Intent intent=new Intent(getActivity().getApplicationContext(),PortServicesActivity.class);
				intent.putExtra("port", mParamPuerto);
				intent.putExtra("SELECTED", imageButtonSelected);

				startActivity(intent);

				break;
			default:
				break;
		}
	}


	private void changeSelection()
	{
		// Puts the off background back on the previously highlighted button. An id that is not
		// listed here changes nothing.
		switch(imageButtonSelected)
		{
			case R.id.relativeButtonCaptaincy:
				imageButtonCapitania.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonDique:
				imageButtonDique.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonBoat:
				imageButtonBoat.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonWater:
				imageButtonWater.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonElectricity:
				imageButtonElectricity.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonFirstaid:
				imageButtonFirstaid.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonTravellift:
				imageButtonTravellift.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonStation:
				imageButtonStation.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonWireless:
				imageButtonWireless.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonWasher:
				imageButtonWasher.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonShower:
				imageButtonShower.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonParking:
				imageButtonParking.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonRecycling:
				imageButtonRecycling.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			case R.id.relativeButtonWifi:
				imageButtonWifi.setBackgroundResource(R.drawable.ic_background_ps_off);
				break;
			default:
				break;
		}
	}

	private void enableOptionServices()
	{
		// A button is shown only when its key appears both in the loaded services and in the map
		// returned by getHashServicesOn.
		Map<String, Integer> map=PortService.getHashServicesOn();
		for(String key : hashPortServices.keySet())
		{
			if(map.containsKey(key))
			{
				int value=map.get(key);
				hashPortServicesButton.get(key).setVisibility(View.VISIBLE);
			}

		}
	}

	public void showServicePortInfo(String keyHash)
	{
		// Services may not be loaded yet; fall back to the port position
		portServiceSelected = hash != null ? hash.get(keyHash) : null;
		// Only one marker exists at a time: the old one is removed before the new one is added.
		// Example: tapping the water button when the lookup has no water entry puts the marker
		// back on the port's own coordinates at zoom 15.
		if(portServiceSelected != null){
			Log.v("Servicios del puerto",portServiceSelected.toString());
			// Service coordinates, like the port's, are strings parsed into a LatLng.
			LatLng portLatLng = new LatLng(Double.parseDouble(portServiceSelected.getLat()), Double.parseDouble(portServiceSelected.getLongitude()));

			if(marker !=null)
			{
				marker.remove();
			}
			marker = map.addMarker(new MarkerOptions().position(portLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_localitzation)));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(portLatLng, 15f));

		}
		else
		{
			// Updating marker
			if(marker !=null)
			{
				marker.remove();
			}
			LatLng portLL = new LatLng(Double.parseDouble(mParamPuerto.getLat()), Double.parseDouble(mParamPuerto.getLongitude()));

			marker = map.addMarker(new MarkerOptions().position(portLL).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_localitzation)));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(portLL, 15f));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Passes it the root view inflated in onCreateView.
		MemoryHandler.unbindDrawables(view);
	}

	public interface OnFragmentInteractionListener
	{
		public void onFragmentInteraction(Uri uri);
	}

	public void exportDatabase() {
		// Opens the default Realm, not the named file that onPostExecute writes to.
		Realm realm = Realm.getInstance(getActivity());
		try {
			File exportRealmFile = new File(getActivity().getExternalCacheDir(), "export.realm");
			// Any earlier export is deleted first. File.delete simply returns false when there is
			// none.
			exportRealmFile.delete();
			realm.writeCopyTo(exportRealmFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The instance is closed after the export, whether or not writeCopyTo threw the
		// IOException.
		realm.close();
	}
}
