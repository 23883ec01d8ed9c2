/*
 * Shows the HTML description of the Port passed in the launching intent, with links that can be
 * tapped, under an action bar with a title and an up arrow. Flurry sessions open in onStart and
 * close in onStop. The up arrow finishes the screen with the right-slide transition, and
 * low-memory callbacks trim the shared Smartport cache.
 */
package com.landeto.smartport.ui.ports;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Port;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PortMoreInfoActivity extends ActionBarActivity {

	private Port port;

	private TextView textViewMofreInfo;
	
	public static final String EXTRA_PORT = "EXTRA_PORT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_port_more_info);
		
		configureActionBar();

		// The caller must put the Port under EXTRA_PORT. PortDetailOfflineActivity does this with
		// the same literal key.
		port = getIntent().getParcelableExtra(EXTRA_PORT);

		textViewMofreInfo = (TextView) findViewById(R.id.textViewMofreInfo);
		// The description is parsed as HTML. The movement method on the next line makes its anchor
		// spans respond to taps.
		textViewMofreInfo.setText(Html.fromHtml(port.getDescription()));
		textViewMofreInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Envia los datos de google analytics para Smartport
	 */
	private void generateAnalytics() {
		Tracker t = ((Smartport) getApplication()).getTracker(Smartport.TrackerName.APP_TRACKER);		
		t.setScreenName("PORT MORE INFO");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStart() {
		// Each Flurry session started here is ended in onStop, keyed to this activity.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		System.gc();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Configurar ActionBar
	 */
	private void configureActionBar() {		

		getSupportActionBar().setTitle(getResources().getString(R.string.title_information));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The up arrow enabled in configureActionBar arrives here with the home id.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Releases memory held by the app-wide cache when the system reports low memory.
		Smartport.mCache.trimMemory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Smartport.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Smartport.activityPaused();
	}
}
