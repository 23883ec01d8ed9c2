/*
 * Shows one port's services on a satellite map. The port arrives as a parcelable intent extra, and
 * a background REST request fetches its full service list, whose keys match fourteen layout
 * buttons. onCreate starts the request through setUpMap and registers the buttons. When the
 * request returns, onPostExecute reveals buttons for services that are both offered and listed as
 * switched on, enables the phone, mail and time icons, and preselects the button named by the
 * SELECTED extra. Tapping a service highlights it and places a single marker at its coordinates;
 * the detail icons open a panel whose action label starts an email or a dial.
 */
package com.landeto.smartport.ui.services;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortService;
import com.landeto.smartport.ui.MainActivity;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Acts as the click listener for every service button, the three detail icons and the panel's
 * action label; onClick dispatches on the view id.
 */
public class PortServicesActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Fetches the port by id off the main thread and stores its services map in the activity's
	 * hash field. It is started once from setUpMap, and an AsyncTask instance can be executed only
	 * once, so a second execute on this field would throw.
	 */
	AsyncTask<String, Void, Port> PortsGetTask = new AsyncTask<String, Void, Port>() {
		// Message of the exception caught in doInBackground; a non-null value makes onPostExecute
		// show the error toast.
		public String error;
		public String idPort;

		@Override
		protected Port doInBackground(String... params) {

            // Starts as an empty Port so a failed request still returns a non-null result, and an
            // empty body (a null port) is answered with an empty Port too. onPostExecute then
            // calls getPortServices on it.
            Port portResult =  new Port();
			this.idPort = params[0];
			// The id is appended as a query parameter, so id "7" yields the home URL, then the
			// port-by-id path, then "?id=7".
			String url = getString(R.string.url_web_service_home)
					+ getString(R.string.url_web_service_port_by_id) + "?id="
					+ this.idPort;

			RestTemplate restTemplate = new RestTemplate();
			try {
				MappingJacksonHttpMessageConverter jacksonConverter = new MappingJacksonHttpMessageConverter();
				// Adds Jackson to the template's converters so the JSON body can be mapped onto
				// Port.
				restTemplate.getMessageConverters().add(jacksonConverter);
                portResult = restTemplate.getForObject(url, Port.class);

                // Runs here, on the background thread, so the services map is ready before
                // onPostExecute reads hash; if anything above threw, hash stays null.
                hash = portResult.createHashPortServicesStatic(portResult.getPortServices());
			} catch (Exception e) {
				// The message is kept so onPostExecute, which runs on the main thread, can report
				// the failure there.
				this.error = e.getMessage();
                Log.e(TAG, "Ocurrio un error buscando el puerto. Error:" + error);
				e.printStackTrace();
			}
			return portResult != null ? portResult : new Port();
		}

		// Runs on the main thread after onCreate has returned, because AsyncTask posts its result
		// to the main looper. That is why the button map, filled in onCreate after the execute
		// call, is already populated here.
		@Override
		protected void onPostExecute(Port result) {

			// The toast only reports the failure; the method carries on with the empty Port it was
			// given.
			if (this.error != null) {
				Toast.makeText(getApplicationContext(),
						"Error calling port services", Toast.LENGTH_LONG)
						.show();
			}

            // Taken from the returned Port, which after a failure is an empty one.
            portServices = result.getPortServices();

            // hash is non-null only when both the request and createHashPortServicesStatic
            // succeeded; otherwise the service buttons stay as the layout declares them and the
            // detail icons stay disabled.
            if(hash != null && !hashPortServicesButton.isEmpty()){
                // From here hashPortServices and hash refer to the same map: enableOptionServices
                // iterates the first and showServicePortInfo reads the second.
                hashPortServices = hash;
                enableOptionServices();
            }else{
                if (hashPortServicesButton.isEmpty()){
                    Toast.makeText(getApplicationContext(), "No hay servicios para este puerto", Toast.LENGTH_SHORT);}

            }
		}
	};

	/**
	 * Services of the port keyed by service name, set from hash only after a successful request.
	 */
	private HashMap<String,PortService> hashPortServices;
	/**
	 * Maps each service key to its button, filled in onCreate with the same keys that initButton,
	 * onClick and showServicePortInfo use, such as "AGUA" or "WIFI".
	 */
	private HashMap<String,RelativeLayout> hashPortServicesButton;
	/**
	 * Service list from the task's result, assigned in onPostExecute.
	 */
	private ArrayList<PortService> portServices;
    /**
     * Map built on the background thread by createHashPortServicesStatic; null until the request
     * succeeds.
     */
    private HashMap<String,PortService> hash;
    /**
     * Service last looked up by showServicePortInfo; the phone, mail and time icons read their
     * text from it.
     */
    private PortService portServiceSelected;

    /**
     * Null when the fragment supplies no map, in which case setUpMap starts no request.
     */
    private GoogleMap map;
    private MarkerOptions markerOptions;
    /**
     * The one service marker on the map; showServicePortInfo removes it before adding the next.
     */
    private Marker marker;

	/**
	 * Port passed in the "port" intent extra; its id drives the request and its coordinates set
	 * the first camera position.
	 */
	private Port port;

	private RelativeLayout imageButtonCapitania;
	private RelativeLayout imageButtonDique;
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
	private RelativeLayout imageButtonParking;
    private RelativeLayout imageButtonWifi;

	/**
	 * Detail icons start disabled in onCreate, and a disabled view does not fire its click
	 * listener. Their handlers dereference portServiceSelected, so they can only run after
	 * enableOptionServices.
	 */
	private ImageView imageButtonPortInfoPhone;
	private ImageView imageButtonPortInfoMail;
	private ImageView imageButtonPortInfoTime;

    private RelativeLayout relativeLayoutPortServicesInfo;
    private RelativeLayout relativeLayoutDetailPortInfo;

    private ImageView imageViewPortServicesInfo;
    private TextView textViewPortServiceInfo;
    private TextView textViewPortServiceInfoAction;
    private ImageView sepLine;

	/**
	 * Layout id of the highlighted service button; it starts from the SELECTED extra, and
	 * changeSelection uses it to reset the previous highlight.
	 */
	private int imageButtonSelected;
	/**
	 * Layout id of the open detail icon, or 0 when none is open; 0 matches no case in
	 * changeSelectionDetail.
	 */
	private int imageButtonDetailSelected;

	private static final String TAG = "PortServicesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        }

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_port_services_new);
        // Read before configureActionBar and setUpMap, which both use it; setUpMap dereferences it
        // whenever the map is available, so the extra must be present then.
        port = getIntent().getParcelableExtra("port");

        configureActionBar();
        // Starts the background request before the buttons below are looked up, which works
        // because the result is delivered only after onCreate returns.
        setUpMap();

		// Defaults to the captaincy button when the caller passes no SELECTED extra; initButton
		// highlights it once the services arrive.
		imageButtonSelected = getIntent().getIntExtra("SELECTED", R.id.relativeButtonCaptaincy);
		imageButtonDetailSelected = 0;
        // The put calls below fill it with fourteen entries, keyed by the same service strings
        // used throughout.
        hashPortServicesButton = new HashMap<String,RelativeLayout>();

        relativeLayoutPortServicesInfo = (RelativeLayout) findViewById(R.id.relativeLayoutPortServicesInfo);
        relativeLayoutDetailPortInfo = (RelativeLayout) findViewById(R.id.relativeLayoutDetailInfo);

        imageViewPortServicesInfo = (ImageView) findViewById(R.id.imageViewInfoLabel);
        textViewPortServiceInfo = (TextView) findViewById(R.id.textViewInfoLabel);
        textViewPortServiceInfoAction = (TextView) findViewById(R.id.textViewInfoActionLabel);
        textViewPortServiceInfoAction.setOnClickListener(this);
        sepLine = (ImageView) findViewById(R.id.sepLineDetail);

        imageButtonPortInfoPhone = (ImageView) findViewById(R.id.imageViewPhoneInfo);
        imageButtonPortInfoPhone.setOnClickListener(this);
        imageButtonPortInfoPhone.setEnabled(false);

        imageButtonPortInfoMail = (ImageView) findViewById(R.id.imageViewMailInfo);
        imageButtonPortInfoMail.setOnClickListener(this);
        imageButtonPortInfoMail.setEnabled(false);

        imageButtonPortInfoTime = (ImageView) findViewById(R.id.imageViewTimeInfo);
        imageButtonPortInfoTime.setOnClickListener(this);
        imageButtonPortInfoTime.setEnabled(false);

		imageButtonCapitania = (RelativeLayout) findViewById(R.id.relativeButtonCaptaincy);
		imageButtonCapitania.setOnClickListener(this);
        hashPortServicesButton.put("Capitania", imageButtonCapitania);

		imageButtonDique = (RelativeLayout) findViewById(R.id.relativeButtonDique);
		imageButtonDique.setOnClickListener(this);
        hashPortServicesButton.put("dique de espera", imageButtonDique);

		imageButtonParking = (RelativeLayout) findViewById(R.id.relativeButtonParking);
		imageButtonParking.setOnClickListener(this);
        hashPortServicesButton.put("PARKING", imageButtonParking);

		imageButtonBoat = (RelativeLayout) findViewById(R.id.relativeButtonBoat);
		imageButtonBoat.setOnClickListener(this);
        hashPortServicesButton.put("MarinaSeca", imageButtonBoat);

		imageButtonWater = (RelativeLayout) findViewById(R.id.relativeButtonWater);
		imageButtonWater.setOnClickListener(this);
        hashPortServicesButton.put("AGUA", imageButtonWater);

		imageButtonElectricity = (RelativeLayout) findViewById(R.id.relativeButtonElectricity);
		imageButtonElectricity.setOnClickListener(this);
        hashPortServicesButton.put("ELECTRICIDAD", imageButtonElectricity);

		imageButtonFirstaid = (RelativeLayout) findViewById(R.id.relativeButtonFirstaid);
		imageButtonFirstaid.setOnClickListener(this);
        hashPortServicesButton.put("AUXILIOS", imageButtonFirstaid);

		imageButtonTravellift = (RelativeLayout) findViewById(R.id.relativeButtonTravellift);
		imageButtonTravellift.setOnClickListener(this);
        hashPortServicesButton.put("TRAVELLIFT", imageButtonTravellift);

		imageButtonStation = (RelativeLayout) findViewById(R.id.relativeButtonStation);
		imageButtonStation.setOnClickListener(this);
        hashPortServicesButton.put("GASOLINERA", imageButtonStation);

		imageButtonWireless = (RelativeLayout) findViewById(R.id.relativeButtonWireless);
		imageButtonWireless.setOnClickListener(this);
        hashPortServicesButton.put("VHF", imageButtonWireless);

		imageButtonWasher = (RelativeLayout) findViewById(R.id.relativeButtonWasher);
		imageButtonWasher.setOnClickListener(this);
        hashPortServicesButton.put("LAVANDARIA", imageButtonWasher);

		imageButtonRecycling = (RelativeLayout) findViewById(R.id.relativeButtonRecycling);
		imageButtonRecycling.setOnClickListener(this);
        hashPortServicesButton.put("RESIDUOS", imageButtonRecycling);

		imageButtonShower = (RelativeLayout) findViewById(R.id.relativeButtonShower);
		imageButtonShower.setOnClickListener(this);
        hashPortServicesButton.put("DUCHAS", imageButtonShower);

        imageButtonWifi = (RelativeLayout) findViewById(R.id.relativeButtonWifi);
        imageButtonWifi.setOnClickListener(this);
        hashPortServicesButton.put("WIFI", imageButtonWifi);
	}

	/**
	 * Preselects the button recorded in imageButtonSelected once services are loaded. Each case
	 * closes any open detail panel, highlights the button and centres the map on that service. An
	 * id that matches no case leaves nothing highlighted.
	 */
	private void initButton() {
		switch (imageButtonSelected) {
            case R.id.relativeButtonCaptaincy:
                {
                    changeSelectionDetail();
                    imageButtonCapitania.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonCaptaincy;
                    showServicePortInfo("Capitania");
                }
                break;
            case R.id.relativeButtonDique:
                {
                    changeSelectionDetail();
                    imageButtonDique.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonDique;
                    showServicePortInfo("dique de espera");
                }
                break;
            case R.id.relativeButtonBoat:
                {
                    changeSelectionDetail();
                    imageButtonBoat.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonBoat;
                    showServicePortInfo("MarinaSeca");
                }
                break;
            case R.id.relativeButtonWater:
                {
                    changeSelectionDetail();
                    imageButtonWater.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonWater;
                    showServicePortInfo("AGUA");
                }
                break;
            case R.id.relativeButtonElectricity:
                {
                    changeSelectionDetail();
                    imageButtonElectricity.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonElectricity;
                    showServicePortInfo("ELECTRICIDAD");
                }
                break;
            case R.id.relativeButtonFirstaid:
                {
                    changeSelectionDetail();
                    imageButtonFirstaid.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonFirstaid;
                    showServicePortInfo("AUXILIOS");
                }
                break;
            case R.id.relativeButtonTravellift:
                {
                    changeSelectionDetail();
                    imageButtonTravellift.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonTravellift;
                    showServicePortInfo("TRAVELLIFT");
                }
                break;
            case R.id.relativeButtonStation:
                {
                    changeSelectionDetail();
                    imageButtonStation.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonStation;
                    showServicePortInfo("GASOLINERA");
                }
                break;
            case R.id.relativeButtonWireless:
                {
                    changeSelectionDetail();
                    imageButtonWireless.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonWireless;
                    showServicePortInfo("VHF");
                }
                break;
            case R.id.relativeButtonWasher:
                {
                    changeSelectionDetail();
                    imageButtonWasher.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonWasher;
                    showServicePortInfo("LAVANDARIA");
                }
                break;
            case R.id.relativeButtonShower:
                {
                    changeSelectionDetail();
                    imageButtonShower.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonShower;
                    showServicePortInfo("DUCHAS");
                }
                break;
            case R.id.relativeButtonParking:
                {
                    changeSelectionDetail();
                    imageButtonParking.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonParking;
                    showServicePortInfo("PARKING");
                }
                break;
            case R.id.relativeButtonRecycling:
                {
                    changeSelectionDetail();
                    imageButtonRecycling.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonRecycling;
                    showServicePortInfo("RESIDUOS");
                }
                break;
            case R.id.relativeButtonWifi:
                {
                    changeSelectionDetail();
                    imageButtonWifi.setBackgroundResource(R.color.green_dark_alpha);
                    imageButtonSelected = R.id.relativeButtonWifi;
                    showServicePortInfo("WIFI");
                }
                break;
            default:
                break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reports activation to Facebook's app events, using the app id from resources.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        // Paired with Smartport.activityPaused in onPause.
        Smartport.activityResumed();
    }

    /**
     * The request starts only when the fragment yields a map, so with no map no services are
     * loaded and no button is revealed.
     */
    private void setUpMap() {
        // Try to obtain the map from the SupportMapFragment.
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap();
        // Check if we were successful in obtaining the map.
        if (map != null) {

            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            map.getUiSettings().setZoomControlsEnabled(false);

            // The port id is the only parameter; doInBackground reads it as params[0].
            this.PortsGetTask.execute(port.getId());

            // The port's lat and longitude are strings, and Double.parseDouble throws on null or
            // non-numeric text, so both must hold numbers.
            LatLng portLatLng = new LatLng(Double.parseDouble(port.getLat()), Double.parseDouble(port.getLongitude()));

            // Jumps straight to zoom 15 on the port; the animation below then runs over 2000 ms.
            map.moveCamera( CameraUpdateFactory.newLatLngZoom(portLatLng , 15.0f) );

            // Zoom in, animating the camera.
            map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

        }
    }

    /**
     * Shows the port's name as the title only when the extra was given; up navigation is enabled
     * either way and is handled as android.R.id.home in onOptionsItemSelected.
     */
    private void configureActionBar() {
        if(port != null){
            getSupportActionBar().setTitle(port.getName());
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean wasReturn;

        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                // Called right after finish so the custom slide animations replace the default
                // exit transition.
                this.overridePendingTransition(R.anim.transition_in_rigth,R.anim.transition_out_rigth);
                wasReturn = true;
                break;
            default:
                // Any other item goes to the superclass, whose result is returned unchanged.
                wasReturn = super.onOptionsItemSelected(item);
                break;
        }

        return wasReturn;
    }

	@Override
	public void onClick(View view) {
		// Each service case resets the previous highlight, highlights the tapped button, records
		// it, moves the map to that service and hides the detail panel.
		switch (view.getId()) {
        case R.id.relativeButtonCaptaincy:
			changeSelection();
			imageButtonCapitania.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonCaptaincy;
            showServicePortInfo("Capitania");
			// hideOptions makes the detail panel INVISIBLE but leaves imageButtonDetailSelected
			// and the icon drawables as they were.
			hideOptions();
			break;
		case R.id.relativeButtonDique:
			changeSelection();
			imageButtonDique.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonDique;
            showServicePortInfo("dique de espera");
			hideOptions();
			break;
		case R.id.relativeButtonBoat:
			changeSelection();
			imageButtonBoat.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonBoat;
            showServicePortInfo("MarinaSeca");
			hideOptions();
			break;
		case R.id.relativeButtonWater:
			changeSelection();
			imageButtonWater.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonWater;
            showServicePortInfo("AGUA");
			hideOptions();
			break;
		case R.id.relativeButtonElectricity:
			changeSelection();
			imageButtonElectricity.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonElectricity;
            showServicePortInfo("ELECTRICIDAD");
			hideOptions();
			break;
		case R.id.relativeButtonFirstaid:
			changeSelection();
			imageButtonFirstaid.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonFirstaid;
            showServicePortInfo("AUXILIOS");
			hideOptions();
			break;
		case R.id.relativeButtonTravellift:
			changeSelection();
			imageButtonTravellift.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonTravellift;
            showServicePortInfo("TRAVELLIFT");
			hideOptions();
			break;
		case R.id.relativeButtonStation:
			changeSelection();
			imageButtonStation.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonStation;
            showServicePortInfo("GASOLINERA");
			hideOptions();
			break;
		case R.id.relativeButtonWireless:
			changeSelection();
			imageButtonWireless.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonWireless;
            showServicePortInfo("VHF");
			hideOptions();
			break;
		case R.id.relativeButtonWasher:
			changeSelection();
			imageButtonWasher.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonWasher;
            showServicePortInfo("LAVANDARIA");
			hideOptions();
			break;
		case R.id.relativeButtonShower:
			changeSelection();
			imageButtonShower.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonShower;
            showServicePortInfo("DUCHAS");
			hideOptions();
			break;
		case R.id.relativeButtonParking:
			changeSelection();
			imageButtonParking.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonParking;
            showServicePortInfo("PARKING");
			hideOptions();
			break;
		case R.id.relativeButtonRecycling:
			changeSelection();
			imageButtonRecycling.setBackgroundResource(R.color.green_dark_alpha);
			imageButtonSelected = R.id.relativeButtonRecycling;
            showServicePortInfo("RESIDUOS");
			hideOptions();
			break;
        case R.id.relativeButtonWifi:
            changeSelection();
            imageButtonWifi.setBackgroundResource(R.color.green_dark_alpha);
            imageButtonSelected = R.id.relativeButtonWifi;
            showServicePortInfo("WIFI");
            hideOptions();
            break;

        // The three detail cases first close whatever detail is open. Tapping the icon already
        // recorded as selected hides the panel and clears the record, so the next tap opens it.
        case R.id.imageViewPhoneInfo:

            changeSelectionDetail();

            if(imageButtonDetailSelected == R.id.imageViewPhoneInfo){
                relativeLayoutDetailPortInfo.setVisibility(View.GONE);
                imageButtonDetailSelected = 0;
            }else {
                imageButtonPortInfoPhone.setBackgroundResource(R.drawable.ic_ps_phone_on);
                imageButtonDetailSelected = R.id.imageViewPhoneInfo;
                // Uses the service chosen by the last showServicePortInfo; the action label set
                // here is what the textViewInfoActionLabel case later matches to start a dial.
                showInfo(portServiceSelected.getPhone(), R.drawable.ic_ps_phone_label, getString(R.string.ps_label_action_phone));
            }

            break;
        case R.id.imageViewMailInfo:

            changeSelectionDetail();

            if(imageButtonDetailSelected == R.id.imageViewMailInfo){
                relativeLayoutDetailPortInfo.setVisibility(View.GONE);
                imageButtonDetailSelected = 0;
            }else {
                imageButtonPortInfoMail.setBackgroundResource(R.drawable.ic_ps_mail_on);
                imageButtonDetailSelected = R.id.imageViewMailInfo;
                // The mail label set here is what the label-click case matches to build an email
                // intent.
                showInfo(portServiceSelected.getEmail(), R.drawable.ic_ps_mail_label, getString(R.string.ps_label_action_mail));
            }
            break;
        case R.id.imageViewTimeInfo:

            changeSelectionDetail();

            if(imageButtonDetailSelected == R.id.imageViewTimeInfo){
                relativeLayoutDetailPortInfo.setVisibility(View.GONE);
                imageButtonDetailSelected = 0;
            }else {
                imageButtonPortInfoTime.setBackgroundResource(R.drawable.ic_ps_time_on);
                imageButtonDetailSelected = R.id.imageViewTimeInfo;
                // Passes an empty action, which makes showInfo hide the separator line.
                showInfo(portServiceSelected.getTimeGeneral(), R.drawable.ic_ps_time_label, "");
            }

            break;
        // Chooses the action by comparing the label text with the two string resources, so the
        // label last set by showInfo decides between email and dial.
        case R.id.textViewInfoActionLabel:

            if(textViewPortServiceInfoAction.getText().equals(getString(R.string.ps_label_action_mail))){

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type directs the request to apps that handle email messages.
                i.setType("message/rfc822");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                // EXTRA_EMAIL takes an array of recipients; here it holds the single address
                // currently shown in the panel.
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{textViewPortServiceInfo.getText().toString()});
                startActivity(i);

            }else if(textViewPortServiceInfoAction.getText().equals(getString(R.string.ps_label_action_phone))){

                // Offers to dial only when a SIM is ready; otherwise the tap is silently ignored.
                if(isTelephonyEnabled()) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + textViewPortServiceInfo.getText()));
                    startActivity(i);
                }
            }

            break;

		}
	}

    /**
     * Opens the detail panel with the given text, icon and action label; an empty action also
     * hides the separator line.
     */
    private void showInfo(final String info, final int image, final String action) {

        relativeLayoutDetailPortInfo.setVisibility(View.VISIBLE);
        textViewPortServiceInfo.setText(info);
        imageViewPortServicesInfo.setImageResource(image);
        textViewPortServiceInfoAction.setText(action);

       if(action.equals("")){
            sepLine.setVisibility(View.GONE);
        }else{
            sepLine.setVisibility(View.VISIBLE);
        }
    }

    private boolean isTelephonyEnabled(){
        TelephonyManager tm =  (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // True only when the telephony service exists and the SIM state is READY; any other state,
        // such as absent or locked, counts as unavailable.
        return tm != null && tm.getSimState()==TelephonyManager.SIM_STATE_READY;
    }

	/**
	 * Returns the highlighted service button to its off background, and an unknown id does
	 * nothing. Callers then highlight the new button and update imageButtonSelected.
	 */
	private void changeSelection() {
		switch (imageButtonSelected) {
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

	/**
	 * Turns the open detail icon back to its off drawable and removes the panel with GONE; when
	 * nothing is open (0), it does nothing.
	 */
	private void changeSelectionDetail() {
		switch (imageButtonDetailSelected) {
		case R.id.imageViewPhoneInfo:
			imageButtonPortInfoPhone.setBackgroundResource(R.drawable.ic_ps_phone_off);
			relativeLayoutDetailPortInfo.setVisibility(View.GONE);
			break;
		case R.id.imageViewMailInfo:
			imageButtonPortInfoMail.setBackgroundResource(R.drawable.ic_ps_mail_off);
			relativeLayoutDetailPortInfo.setVisibility(View.GONE);
			break;
		case R.id.imageViewTimeInfo:
			imageButtonPortInfoTime.setBackgroundResource(R.drawable.ic_ps_time_off);
			relativeLayoutDetailPortInfo.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

    private void hideOptions() {
        // INVISIBLE keeps the panel's space in the layout, unlike the GONE used by the detail
        // toggles.
        relativeLayoutDetailPortInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals a service button only when the port offers that service and its key is in
     * PortService.getHashServicesOn. It then enables the detail icons and preselects a button, so
     * it must run after hashPortServices is set.
     */
    private void enableOptionServices() {
        Map<String,Integer> map = PortService.getHashServicesOn();

        for (String key : hashPortServices.keySet()) {

            if(map.containsKey(key)){
                int idString = map.get(key);
                // Every key present in both maps must also be one registered in onCreate;
                // otherwise get returns null here.
                hashPortServicesButton.get(key).setVisibility(View.VISIBLE);
            }
        }

        // The detail icons are enabled only here, so they become clickable only after a successful
        // request.
        imageButtonPortInfoPhone.setEnabled(true);
        imageButtonPortInfoMail.setEnabled(true);
        imageButtonPortInfoTime.setEnabled(true);

        // Runs last, so the preselected service is looked up in the fully loaded map.
        initButton();
    }

	/**
	 * Looks the key up in the map built by the request. When the service has both coordinates, it
	 * moves the single marker and the camera there and shows the services info panel. A missing
	 * service or missing coordinates leaves the map unchanged, but portServiceSelected is still
	 * set, to null for a missing key.
	 */
	public void showServicePortInfo(String keyHash) {

        portServiceSelected = hash.get(keyHash);

        if(portServiceSelected != null){

            Log.v("PORT SERVICE ACTIVITY", portServiceSelected.toString());

            if( portServiceSelected.getLat() != null && portServiceSelected.getLongitude() != null) {

                // The same parsing rule as for the port applies: both coordinates must be numeric
                // text.
                LatLng portLatLng = new LatLng(Double.parseDouble(portServiceSelected.getLat()), Double.parseDouble(portServiceSelected.getLongitude()));

                // Removing the old marker first keeps just one service marker on the map.
                if (marker != null) {
                    marker.remove();
                }

                marker = map.addMarker(new MarkerOptions().position(portLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_localitzation)));
                // Moves instantly, without animation, at the same zoom 15 used for the port.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(portLatLng, 15.0f));
                relativeLayoutPortServicesInfo.setVisibility(View.VISIBLE);
            }
        }
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions start only when MainActivity.flurry is set; onStop ends them under the
        // same check, so starts and ends stay paired.
        if (MainActivity.flurry) {
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

        }
        // Sends a screen view on every start, including returns from the background.
        generateAnalytics();
    }

    /**
     * Records the screen under the name "PORT SERVICE ", trailing space included, on the
     * application's app tracker.
     */
    private void generateAnalytics() {
        // Get tracker.
        Tracker t = ((Smartport) this.getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("PORT SERVICE ");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(MainActivity.flurry){FlurryAgent.onEndSession(this);}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with Smartport.activityResumed in onResume.
        Smartport.activityPaused();
    }
}
