/*
 * Shows a list of nautical services handed over in the launching Intent and opens the detail
 * screen for the tapped row. onCreate reads the "port" extra for the action bar title and the
 * "nauticalservice" parcelable list, which it binds to a cached adapter. onItemClick passes the
 * chosen item to NauticalServicesDetailActivity under that same "nauticalservice" key. Lifecycle
 * callbacks start and end a Flurry session when MainActivity.flurry is set, send a Google
 * Analytics screen view on every start and tell Smartport about resume and pause. They also trim
 * the shared Smartport.mCache on stop, destroy and low memory.
 */
package com.landeto.smartport.ui.services;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.NauticalServiceAdapterCache;
import com.landeto.smartport.entities.Port.NauticalService;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortService;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.MemoryHandler;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NauticalServicesActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private String TAG = "NauticalServicesActivity";

    private ListView listView;

    private NauticalServiceAdapterCache adapter;

    private List<NauticalService> nauticalServices;
    private List<NauticalService> nauticalServicesAll;

    private HashMap<String, PortService> hash;
    private Port port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nautical_services);

        // Read before configureActionBar so the title can use the port name; if the extra is
        // missing, port stays null and the title keeps its default.
        port = getIntent().getParcelableExtra("port");
        configureActionBar();

        // Null when the extra is absent; then no adapter is created and the list shows its empty
        // view.
        nauticalServices = getIntent().getParcelableArrayListExtra("nauticalservice");
        nauticalServicesAll = new ArrayList<NauticalService>();

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // The empty view appears whenever the list has no adapter or the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.empty));

        if (nauticalServices != null) {
            adapter = new NauticalServiceAdapterCache(getApplicationContext(), R.layout.nautical_service_row, this.nauticalServices);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (MainActivity.flurry) {
            FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        }
        generateAnalytics();
    }


    /**
     * Sends one app-view hit under this screen name through the application's shared APP_TRACKER.
     * Because it runs from onStart, each return to the foreground counts again.
     */
    private void generateAnalytics() {
        Tracker t = ((Smartport) getApplication()).getTracker(
                Smartport.TrackerName.APP_TRACKER);
        t.setScreenName("NAUTICAL SERVICES");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (MainActivity.flurry) {
            FlurryAgent.onEndSession(this);
        }

        // Frees cached memory as soon as the screen stops being visible, not only when it is
        // destroyed.
        Smartport.mCache.trimMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        Smartport.activityResumed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button just finishes this screen. The right-side slide animation
        // reverses the left-side slide used when the detail screen opens.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void configureActionBar() {
        if (port != null) {
            getSupportActionBar().setTitle(port.getName());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows exist only when onCreate created the adapter, so position indexes the same list
        // that came in the Intent.
        NauticalService serviceSelected = adapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), NauticalServicesDetailActivity.class);
        // Uses the key that NauticalServicesDetailActivity reads with getParcelableExtra.
        intent.putExtra("nauticalservice", serviceSelected);
        startActivity(intent);
        overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds drawables under the layout root and trims the shared cache once the views are no
        // longer needed.
        MemoryHandler.unbindDrawables(findViewById(R.id.nauticalServices));
        Smartport.mCache.trimMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Smartport.mCache.trimMemory();
    }
}
