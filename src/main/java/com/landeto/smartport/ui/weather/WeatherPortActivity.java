/*
 * Hosts a WeatherTreeHoursFragment for one point and passes it the latitude and longitude extras
 * this activity was started with. The action bar shows the port name, or the default title when no
 * port name was sent. The up button finishes the activity with a slide transition, and each resume
 * and pause is reported to Smartport.
 */
package com.landeto.smartport.ui.weather;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;

/**
 * The 3-hour forecast (marine and land) of one point. Its callers send the coordinates as the
 * String extras "param_latitude" and "param_longitude"; ports also send "param_port_name", which
 * becomes the title.
 */
public class WeatherPortActivity extends ActionBarActivity implements
        WeatherTreeHoursFragment.OnFragmentInteractionListener {

    /**
     * Public, so callers build their Intent with these same keys.
     */
    public static final String ARG_PARAM_LATITUDE = "param_latitude";
    public static final String ARG_PARAM_LONGITUDE = "param_longitude";
    public static final String ARG_PARAM_PORT_NAME = "param_port_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_port);

        String portName = getIntent().getStringExtra(ARG_PARAM_PORT_NAME);
        // The port name is null when the caller sent only coordinates, and then the default string
        // is the title.
        getSupportActionBar().setTitle(portName != null ? portName : getString(R.string.title_activity_weather_port));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation. After a restore, the fragment manager
        // re-adds it, and adding it here again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container_weather_port, WeatherTreeHoursFragment.newInstance(
                            getIntent().getStringExtra(ARG_PARAM_LATITUDE),
                            getIntent().getStringExtra(ARG_PARAM_LONGITUDE)))
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(String id) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Called straight after finish() so this exit animation replaces the default one.
            overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }
}
