/*
 * Hosts the services screen: it reads port coordinates and name from the launching intent and puts
 * MoreServiceListFragment into container_services. It implements both fragments' interaction
 * listeners, which the list fragment's onAttach requires, with an empty callback. Home closes the
 * screen with a slide animation, and lifecycle hooks report resume and pause to Smartport and
 * release drawables on low memory and on destroy.
 */
package com.landeto.smartport.ui.ports;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.utils.MemoryHandler;

public class MoreServicesActivity extends ActionBarActivity implements MoreServiceListFragment.OnFragmentInteractionListener, MoreServicesMapFragment.OnFragmentInteractionListener {
    public static final String PORT_NAME = "PORT_NAME";
    public static final String PORT_LATITUDE = "PORT_LATITUDE";
    public static final String PORT_LONGITUDE = "PORT_LONGITUDE";

    private Double latitude;
    private Double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_services);

        // getExtras() must be non-null; a missing coordinate key yields 0.0 from getDouble.
        latitude = getIntent().getExtras().getDouble(PORT_LATITUDE);
        longitude = getIntent().getExtras().getDouble(PORT_LONGITUDE);
        String portName = getIntent().getExtras().getString(PORT_NAME);
        MoreServiceListFragment fragment = MoreServiceListFragment.newInstance(latitude, longitude, portName);
        // Replace keeps a single list fragment in the container when onCreate runs again after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_services, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_more_services, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if(item.getItemId() == android.R.id.home) {
            finish();
            // Called right after finish so the exit uses these animations instead of the default
            // ones.
            overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Trims the shared cache and unbinds drawables under the fragment_more_services view to
        // free memory.
        Smartport.mCache.trimMemory();
        MemoryHandler.unbindDrawables(findViewById(R.id.fragment_more_services));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityResumed and activityPaused are called in pairs from onResume and onPause.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MemoryHandler.unbindDrawables(findViewById(R.id.fragment_more_services));
    }
}
