/*
 * Shows a port's contact details, coordinates and available services while the device is offline,
 * and closes itself once a connectivity broadcast reports a connection. onCreate reads the Port
 * from the launching intent and hides each contact row whose value is null or empty. It formats
 * latitude and longitude as degrees, minutes and seconds with convert and the hemisphere helpers.
 * It then reveals the service buttons whose keys appear both in the port's service map and in
 * PortService.getHashServicesOn(). ConnectionDetector is registered in onResume and unregistered
 * in onPause, so it only acts while the screen is in the foreground, and tapping the more-info row
 * forwards the same Port to PortMoreInfoActivity.
 */
package com.landeto.smartport.ui.ports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortService;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PortDetailOfflineActivity extends ActionBarActivity implements View.OnClickListener{

	private Port port;
	private TextView textViewPortResourceDetailPhone;
	private TextView textViewPortResourceDetailEmail;
	private TextView textViewPortResourceDetailLat;
	private TextView textViewPortResourceDetailLon;
	private TextView textViewPortResourceDetailPhone2;
	private TextView textViewPortResourceDetailChannel;

	private RelativeLayout relativeLayoutPortResourcesDetailMoreInfo;

	private RelativeLayout relativeLayoutPortResourcesDetailLatitude;
	private RelativeLayout relativeLayoutPortResourcesDetailLon;
	private RelativeLayout relativeLayoutPortResourcesDetailPhone;
	private RelativeLayout relativeLayoutPortResourcesDetailPhone2;
	private RelativeLayout relativeLayoutPortResourcesDetailEmail;
	private RelativeLayout relativeLayoutPortResourcesDetailChannel;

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
	 * Maps a service key to its button. The keys are the literal strings put in onCreate and must
	 * match the keys of hash exactly, or the service loop cannot find the button.
	 */
	private HashMap<String, RelativeLayout> hashPortServicesButton;
	/**
	 * Service lookup built from the port's service list. Its key set drives which buttons are
	 * shown.
	 */
	private HashMap<String, PortService> hash;

	protected final IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	protected final ConnectionDetector mConnectionDetector = new ConnectionDetector();

	/**
	 * Closes this offline screen when a CONNECTIVITY_ACTION broadcast does not report lost
	 * connectivity.
	 */
	protected class ConnectionDetector extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);

			// EXTRA_NO_CONNECTIVITY defaults to false when absent, so any broadcast without that
			// flag set to true counts as connected. CONNECTIVITY_ACTION is a sticky broadcast, so
			// registering in onResume delivers the current state at once, and resuming while
			// online closes the activity right away.
			if(!noConnectivity)
			{
				PortDetailOfflineActivity.this.finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_port_detail_offline);

		// Precondition: the launching intent must carry extras holding a Parcelable Port under the
		// key named by R.string.extra_port.
		port = getIntent().getExtras().getParcelable(getString(R.string.extra_port));
		getSupportActionBar().hide();

		hash = Port.createHashPortServicesStatic(port.getPortServices());
		hashPortServicesButton = new HashMap<String, RelativeLayout>();
		
		textViewPortResourceDetailPhone = (TextView) findViewById(R.id.textViewPortResourceDetailPhone);
		// A null or empty phone hides the whole row, not just the text. The same pattern repeats
		// for phone2, email and channel.
		if (port.getPhone()==null||port.getPhone().equals("")) {
			relativeLayoutPortResourcesDetailPhone= (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailPhone);
			relativeLayoutPortResourcesDetailPhone.setVisibility(RelativeLayout.GONE);
		}else {
			textViewPortResourceDetailPhone.setText(port.getPhone());
		}
		
		textViewPortResourceDetailPhone2 = (TextView) findViewById(R.id.textViewPortResourceDetailPhone2);
		if (port.getPhone2()==null||port.getPhone2().equals("")) {
			relativeLayoutPortResourcesDetailPhone2= (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailPhone2);
			relativeLayoutPortResourcesDetailPhone2.setVisibility(RelativeLayout.GONE);
		}else {
			textViewPortResourceDetailPhone2.setText(port.getPhone2());
		}

		textViewPortResourceDetailEmail = (TextView) findViewById(R.id.textViewPortResourceDetailEmail);
		if (port.getEmail()==null||port.getEmail().equals("")) {
			relativeLayoutPortResourcesDetailEmail= (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailEmail);
			relativeLayoutPortResourcesDetailEmail.setVisibility(RelativeLayout.GONE);
		}else {
			textViewPortResourceDetailEmail.setText(port.getEmail());
		}
		
		textViewPortResourceDetailChannel = (TextView) findViewById(R.id.textViewPortResourceDetailChannel);
		if (port.getChannel()==null||port.getChannel().equals("")) {
			relativeLayoutPortResourcesDetailChannel= (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailChannel);
			relativeLayoutPortResourcesDetailChannel.setVisibility(RelativeLayout.GONE);
		} else {
			// For channel "9" this shows the channel label, then " 9 (", the VHF label and ") ",
			// including the trailing space.
			textViewPortResourceDetailChannel.setText(getString(R.string.str_channel)+" "+port.getChannel()+" ("+getString(R.string.str_VHF)+") ");
		}
		
		// Missing coordinates are hidden below, so they are not parsed here
		double latitude = (port.getLat()==null||port.getLat().equals("")) ? 0 : Double.valueOf(port.getLat());
		// Double.valueOf accepts forms such as "-3.7". A non-numeric string throws
		// NumberFormatException out of onCreate.
		double longitude = (port.getLongitude()==null||port.getLongitude().equals("")) ? 0 : Double.valueOf(port.getLongitude());

		
		textViewPortResourceDetailLat = (TextView) findViewById(R.id.textViewPortResourceDetailLat);
		relativeLayoutPortResourcesDetailLatitude= (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailLatitude);

		if (port.getLat()==null||port.getLat().equals("")) {
			
			relativeLayoutPortResourcesDetailLatitude.setVisibility(RelativeLayout.GONE);
			
		}else {
			// The sign is removed with Math.abs before convert and carried by the hemisphere
			// letter instead. Example: -3.7 becomes convert(3.7), that is 3º 42' and about 0.0
			// seconds, followed by "S".
			String latitud_convert = PortDetailOfflineActivity.convert(Math.abs(latitude))+ " " +getDirLat(latitude);
			textViewPortResourceDetailLat.setText(latitud_convert+ " " +getString(R.string.str_latitude));
		}
		
		textViewPortResourceDetailLon = (TextView) findViewById(R.id.textViewPortResourceDetailLon);
		relativeLayoutPortResourcesDetailLon= (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailLon);
		
		if (port.getLongitude()==null||port.getLongitude().equals("")) {
			
			relativeLayoutPortResourcesDetailLon.setVisibility(RelativeLayout.GONE);
			
		}else {
			// Same scheme as latitude. For example, -0.5 gives "0º 30' 0.0\" W".
			String long_convert =  PortDetailOfflineActivity.convert(Math.abs(longitude)) +" " + getDirLong(longitude);
			textViewPortResourceDetailLon.setText(long_convert+ " " + getString(R.string.str_longitude));
		}
		
		
		//More information
		relativeLayoutPortResourcesDetailMoreInfo = (RelativeLayout) findViewById(R.id.relativeLayoutPortResourcesDetailMoreInfo);
		// Clicks on this row go to onClick, which launches PortMoreInfoActivity.
		relativeLayoutPortResourcesDetailMoreInfo.setOnClickListener(this);


		imageButtonCapitania = (RelativeLayout) findViewById(R.id.relativeButtonCaptaincy);
		hashPortServicesButton.put("Capitania",imageButtonCapitania);

		imageButtonDique = (RelativeLayout) findViewById(R.id.relativeButtonDique);	
		hashPortServicesButton.put("dique de espera",imageButtonDique);

		imageButtonParking = (RelativeLayout) findViewById(R.id.relativeButtonParking);	
		hashPortServicesButton.put("PARKING",imageButtonParking);

		imageButtonBoat = (RelativeLayout) findViewById(R.id.relativeButtonBoat);
		hashPortServicesButton.put("MarinaSeca",imageButtonBoat);

		imageButtonWater = (RelativeLayout) findViewById(R.id.relativeButtonWater);
		hashPortServicesButton.put("AGUA",imageButtonWater);

		imageButtonElectricity = (RelativeLayout) findViewById(R.id.relativeButtonElectricity);	
		hashPortServicesButton.put("ELECTRICIDAD",imageButtonElectricity);

		imageButtonFirstaid = (RelativeLayout) findViewById(R.id.relativeButtonFirstaid);	
		hashPortServicesButton.put("AUXILIOS",imageButtonFirstaid);

		imageButtonTravellift = (RelativeLayout) findViewById(R.id.relativeButtonTravellift);
		hashPortServicesButton.put("TRAVELLIFT",imageButtonTravellift);

		imageButtonStation = (RelativeLayout) findViewById(R.id.relativeButtonStation);
		hashPortServicesButton.put("GASOLINERA",imageButtonStation);

		imageButtonWireless = (RelativeLayout) findViewById(R.id.relativeButtonWireless);
		hashPortServicesButton.put("VHF",imageButtonWireless);

		imageButtonWasher = (RelativeLayout) findViewById(R.id.relativeButtonWasher);
		hashPortServicesButton.put("LAVANDARIA",imageButtonWasher);

		imageButtonRecycling = (RelativeLayout) findViewById(R.id.relativeButtonRecycling);
		hashPortServicesButton.put("RESIDUOS",imageButtonRecycling);

		imageButtonShower = (RelativeLayout) findViewById(R.id.relativeButtonShower);	
		hashPortServicesButton.put("DUCHAS",imageButtonShower);

		imageButtonWifi = (RelativeLayout) findViewById(R.id.relativeButtonWifi);	
		hashPortServicesButton.put("WIFI",imageButtonWifi);
		
		// A button is made visible only when its key is both a service of this port and present in
		// the map of enabled services. Buttons for other keys keep the visibility the layout gives
		// them.
		Map<String, Integer> map = PortService.getHashServicesOn();
		for(String key : hash.keySet()) {
			if(map.containsKey(key)) {
				int id = map.get(key);
				hashPortServicesButton.get(key).setVisibility(RelativeLayout.VISIBLE);
			}			
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Smartport.activityPaused() in onPause.
		Smartport.activityResumed();

		try
		{
			// Any registration failure is swallowed. The screen then simply won't close itself
			// when connectivity returns.
			registerReceiver(mConnectionDetector, mIntentFilter);
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Smartport.activityPaused();
		
		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, for example when registration failed in onResume. The catch keeps
			// onPause from crashing in that case.
			unregisterReceiver(mConnectionDetector);
		}
		catch(Exception e)
		{
		}
	}

	public String getDirLong(double x) {

		// Only strictly positive values are east, so exactly 0 is labelled "W". getDirLat likewise
		// labels 0 as "S".
		return (x > 0)?"E":"W"; 

	}

	public String getDirLat(double x) {

		return (x > 0)?"N":"S"; 

	}
	
	/**
	 * Formats a decimal-degree value as "Dº M' S.s\"". For 2.1234: degrees 2, remainder 0.1234,
	 * 4442 tenths of a second, minutes 4442/600=7, seconds (4442-4200)/10=24.2, giving "2º 7' 24.2\"".
	 */
	public static String convert(double coordinate) {
		
		// Rejects NaN and anything outside ±180. Callers in this class pass Math.abs values, so
		// only the upper bound applies to them.
		if (coordinate < -180.0d || coordinate > 180.0 || Double.isNaN(coordinate)) {
			throw new IllegalArgumentException("coordinate=" + coordinate);
		}
		DecimalFormat df = new DecimalFormat("##");

		int degrees = (int) Math.floor(coordinate);

		double remainder = coordinate - degrees;

		// The remainder is rounded to tenths of a second first, so one just under a whole minute
		// (5.3 gives 17.99999... minutes) counts as that minute and 0.0 seconds, not 60.0.
		int minutes = (int) (Math.round(remainder * 36000D) / 600);

		// Seconds are the rounded tenths left after the whole minutes.
		Double seconds = (Math.round(remainder * 36000D) - minutes * 600) / 10D;

		// %.1f uses the default locale, so the decimal separator may be a comma instead of a
		// point.
		String s = String.format("%.1f", seconds);  
		
		return degrees + "º " + minutes + "' " + s + "\"";
       
    }	 
	    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_port_detail_offline, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed here and nothing else is done for it.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.relativeLayoutPortResourcesDetailMoreInfo:
			Intent i = new Intent(this,PortMoreInfoActivity.class);
			// "EXTRA_PORT" matches PortMoreInfoActivity.EXTRA_PORT, which that screen uses to read
			// the port.
			i.putExtra("EXTRA_PORT", port);
			startActivity(i);
			// Slides in from the left. Leaving a screen uses the matching transition_*_rigth pair.
			overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode){	
		case KeyEvent.KEYCODE_BACK:
			// The activity finishes with the right-slide transition. super.onKeyDown still runs
			// afterwards for the same key.
			finish();
			overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
