/*
 * Shows a single checkbox that switches push alerts on or off and keeps three things in step with
 * it: the stored preference, the Parse installation's channel subscription, and analytics events.
 * onCreate reads the preference to set the box first, and only then attaches the change listener,
 * so every later toggle writes the preference and updates the Parse installation in the
 * background. Flurry sessions are opened in onStart and closed in onStop only when
 * MainActivity.flurry is set, and the same flag gates the Flurry events logged on each toggle.
 */
package com.landeto.smartport.ui.alerts;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.ui.MainActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity que permite subscribirte o no a las Alerts de la app
 */

public class AlertConfigActivity extends ActionBarActivity {
	
	/**
	 * Bound in onCreate; the listener reads its state rather than the callback argument, which
	 * carries the same value.
	 */
	CheckBox check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Draw the system bar backgrounds
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_config);
		check = (CheckBox) findViewById(R.id.checkBoxPush);
		setActionBarConfig();
		
		//Comprobamos si está habilitado el push o no en el pref
		boolean b = Smartport.getPreferencesManager().getPrefPushE();
		if (b)
			check.setChecked(true);
		else
			check.setChecked(false);
		// Attached after the initial setChecked so that restoring the saved state does not fire a
		// subscribe or unsubscribe, nor their analytics events.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (check.isChecked()){
					// Si está chequeado, subscribe al canal de broadcast
					Smartport.getPreferencesManager().setPrefPushE(true);
					// The subscription runs asynchronously and a failure is only logged, so the
					// preference already saved as true stays true even if Parse rejects the
					// subscription.
					ParsePush.subscribeInBackground("", new SaveCallback() {
						@Override
						public void done(ParseException e) {
						  if (e == null) {
							  //subscribe success
						    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
						  } else {
							  //subscribe failed
						    Log.e("com.parse.push", "failed to subscribe for push", e);
						  }
						}
					});
					ParseInstallation.getCurrentInstallation().saveInBackground();
					
					//Flurry
					if (MainActivity.flurry){
						// User id and full name are added only when a user is signed in, so an
						// anonymous toggle logs just the status value.
						HashMap<String, String> articleParams = new HashMap<String, String>();
						if (Smartport.getPreferencesManager().getCurrentUser()!=null){
							articleParams.put("id", String.valueOf(Smartport.getPreferencesManager().getCurrentUser().getId()));
							articleParams.put("Nombre", Smartport.getPreferencesManager().getCurrentUser().getFirstName()+" "+Smartport.getPreferencesManager().getCurrentUser().getLastName());
						}
						articleParams.put("status", "on");
						FlurryAgent.logEvent("Configuración push", articleParams, true);
						// Get tracker.
				        Tracker t = ((Smartport) AlertConfigActivity.this.getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
				        // Build and send an Event.
				        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_alert)).setAction(getString(R.string.ga_action_alerts)).setLabel("SI").build());
					}					
				} else {
					//Si no está activado, cancelamos la suscripción
					ParseInstallation install = ParseInstallation.getCurrentInstallation();
					// Replaces the installation's whole channel list with an empty one, so every
					// channel subscription is dropped, not just one; saveEventually queues the
					// write until the server can be reached.
					install.put("channels", new ArrayList<String>());
					install.saveEventually();
					
					Smartport.getPreferencesManager().setPrefPushE(false);
					ParseInstallation.getCurrentInstallation().saveInBackground();
					
					//Flurry
					if (MainActivity.flurry){
						HashMap<String, String> articleParams = new HashMap<String, String>();
						if (Smartport.getPreferencesManager().getCurrentUser()!=null){
							articleParams.put("id", String.valueOf(Smartport.getPreferencesManager().getCurrentUser().getId()));
							articleParams.put("Nombre", Smartport.getPreferencesManager().getCurrentUser().getFirstName()+" "+Smartport.getPreferencesManager().getCurrentUser().getLastName());
						}
						articleParams.put("status", "off");
						FlurryAgent.logEvent("Configuración push", articleParams, true);				
					}
					// Get tracker.
			        Tracker t = ((Smartport) AlertConfigActivity.this.getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
			        // Build and send an Event.
			        t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_alert)).setAction(getString(R.string.ga_action_alerts)).setLabel("NO").build());
				}
			}
		});
		
		generateAnalytics();
	}
	
	
	/*
	 *  Registramos la vista en la clase Analytics
	 */
	private void generateAnalytics(){
		// Get tracker.
        Tracker t = ((Smartport) AlertConfigActivity.this.getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("ALERT CONFIG");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the Flurry session under the same flag that started it in onStart, so start and end
		// calls stay paired.
		if (MainActivity.flurry){
			// stop Flurry agent
			FlurryAgent.onEndSession(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (MainActivity.flurry){
			// start Flurry agent
			FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
			PackageInfo pInfo = null;
			try {
				// Flags 0 asks for basic package info only, which is enough to read versionName.
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String version = pInfo.versionName;
			FlurryAgent.setVersionName(String.valueOf(version));
		}
	}
	
	private void setActionBarConfig() {
		getSupportActionBar().setTitle(getString(R.string.action_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Smartport.activityPaused in onPause, so every resume of this screen is
		// matched by a pause call.
		Smartport.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Smartport.activityPaused();
	}
	
	/**
	 * Gestión de las acciones del actionbar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes this screen, and the item is still passed to the superclass, whose return
			// value is used.
			this.finish();
		break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
}
