/*
 * Lists the port resources of one category passed in the launching Intent and opens
 * PortResourcesDetailActivity for the tapped row. onCreate reads the "port" extra for the action
 * bar title, the "portresources" parcelable list for a cached adapter, and the "Category" string
 * shown as the filter label. The tapped item is passed on under that same "portresources" key.
 * Lifecycle callbacks start and end a Flurry session when MainActivity.flurry is set, send a
 * Google Analytics screen view on every start, and tell Smartport about resume and pause.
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
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.PortResourceAdapterCache;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.PortResource;
import com.landeto.smartport.entities.Port.PortService;
import com.landeto.smartport.ui.MainActivity;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PortResourcesActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private String TAG = "PortResourcesActivity";

    private ListView listView;

    private PortResourceAdapterCache adapter;

    private List<PortResource> portResources;
    private List<PortResource> portResourcesAll;

    private HashMap<String, PortService> hash;
    private Port port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_port_resources_new);

        // Read before configureActionBar so the title can show the port name; without it the title
        // keeps its default.
        port = getIntent().getParcelableExtra("port");
        configureActionBar();

        portResources = getIntent().getParcelableArrayListExtra("portresources");
        // The category text from the caller is shown as the filter label above the list.
        String category = getIntent().getStringExtra("Category");
        TextView text = (TextView) findViewById(R.id.textViewPortResourceFilter);
        text.setText(category);
        portResourcesAll = new ArrayList<PortResource>();

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));

        // The adapter wraps the list from the Intent directly; the empty view is shown while the
        // list has no rows.
        adapter = new PortResourceAdapterCache(getApplicationContext(), R.layout.port_resource_row, this.portResources);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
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
     * Sends one app-view hit under this screen name through the shared APP_TRACKER, once per
     * onStart.
     */
    private void generateAnalytics() {
        Tracker t = ((Smartport) getApplication()).getTracker(
                Smartport.TrackerName.APP_TRACKER);
        t.setScreenName("PORT RESOURCE");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (MainActivity.flurry) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen with the right-side slide, reversing the left-side slide used
        // when opening the detail screen.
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

        // The item is cast to PortResource and sent under the key the detail screen reads,
        // together with the left-side slide used for forward navigation.
        PortResource serviceSelected = (PortResource) (adapter.getItem(position));
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PortResourcesDetailActivity.class);
        intent.putExtra("portresources", serviceSelected);
        startActivity(intent);

        overridePendingTransition(R.anim.transition_in_left, R.anim.transition_out_left);

    }
}
