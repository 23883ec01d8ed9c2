/*
 * Shows a full-screen offline notice that hosts an OfflineFragment and closes itself as soon as a
 * connectivity broadcast reports a working connection. The ConnectionDetector receiver is
 * registered in onResume and unregistered in onPause, so it reacts only while the screen is in the
 * foreground. Back presses are swallowed, so connectivity returning is the only path out shown
 * here. A screen view is sent to the application's tracker once per creation, and BlurImage offers
 * a RenderScript blur that falls back to the unblurred bitmap on any failure.
 */
package com.landeto.smartport.ui.offline;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.Window;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.PortsAdapterOffline;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class OfflineActivity extends ActionBarActivity implements
		OfflineFragment.OnFragmentInteractionListener {

	// The filter for changes in the internet connection
	protected final IntentFilter mIntentFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);
	protected final ConnectionDetector mConnectionDetector = new ConnectionDetector();
	private PortsAdapterOffline mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView add content;
		// the action bar is requested on API 11+ and then hidden below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}

		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();

		setContentView(R.layout.activity_offline);

		FragmentManager fragmentManager = getSupportFragmentManager();
		OfflineFragment fragment = OfflineFragment.newInstance();
		fragmentManager.beginTransaction()
				.replace(R.id.container_offline, fragment).commit();

		generateAnalytics();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Smartport.activityResumed();

		try {
			// Paired with the unregister in onPause so the receiver is never left registered after
			// the activity stops being visible.
			registerReceiver(mConnectionDetector, mIntentFilter);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Smartport.activityPaused();

		try {
			unregisterReceiver(mConnectionDetector);
		} catch (Exception e) {

		}
	}

	protected class ConnectionDetector extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast lacking the extra defaults to false, which is treated as connected and
			// also closes the screen.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (!noConnectivity) {
				finish();
			}
		}

	}

	/**
	 * Copies the input into a RenderScript allocation, blurs it with radius 21 into a new
	 * ARGB_8888 bitmap of the same size, and returns that; any exception returns the original
	 * input, so callers always receive a bitmap.
	 */
	@SuppressLint("NewApi")
	Bitmap BlurImage(Bitmap input) {

		Bitmap result;
		RenderScript rsScript = null;
		try {
			rsScript = RenderScript.create(getApplicationContext());
			Allocation alloc = Allocation.createFromBitmap(rsScript, input);

			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rsScript,
					Element.U8_4(rsScript));
			blur.setRadius(21);
			blur.setInput(alloc);

			result = Bitmap.createBitmap(input.getWidth(), input.getHeight(),
					Bitmap.Config.ARGB_8888);
			Allocation outAlloc = Allocation.createFromBitmap(rsScript, result);

			blur.forEach(outAlloc);
			outAlloc.copyTo(result);

			rsScript.destroy();
		} catch (Exception e) {
			if (rsScript != null)
				rsScript.destroy();
			return input;
		}
		return result;
	}

	private void generateAnalytics() {
		Tracker t = ((Smartport) getApplication())
				.getTracker(Smartport.TrackerName.APP_TRACKER);
		// The screen name stays set on the shared tracker, so later hits from it carry this name
		// until another screen changes it.
		t.setScreenName("OFFLINE MODE");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photos, menu);
		return true;
	}

	public void onFragmentInteraction(String id) {

	}

	/**
	 * super is not called, so the back key does nothing and the activity stays open.
	 */
	@Override
	public void onBackPressed() {
		// Nothing
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
