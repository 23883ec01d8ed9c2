/*
 * Hosts the port browsing screen. It reads zone, category and coordinates from the launching
 * Intent, titles the action bar and, on first creation, adds a ZoneCategoryFragment built from
 * those values. The back key finishes the activity with a custom transition. Lifecycle hooks pair
 * the Flurry session start and end, trim the shared cache on stop, unbind drawables on destroy and
 * report resume and pause to Smartport.
 */
package com.landeto.smartport.ui.ports;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.utils.MemoryHandler;
import com.flurry.android.FlurryAgent;

public class PortActivity extends ActionBarActivity implements ZoneCategoryFragment.OnFragmentInteractionListener,
        MapPortsFragment.OnFragmentInteractionListener, PortsFragment.OnFragmentInteractionListener {

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_ZONE = "zone";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LON = "lon";

    private Zone zone;
    private Category category;
    private Double latitude;
    private Double longitude;

    public PortActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_port);

        zone = getIntent().getParcelableExtra(EXTRA_ZONE);
        category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        // With default 0, missing coordinates arrive as 0.0 rather than null.
        latitude = getIntent().getDoubleExtra(EXTRA_LAT, 0);
        longitude = getIntent().getDoubleExtra(EXTRA_LON, 0);

        if (category != null) {

            getSupportActionBar().setTitle(category.getName());
        }
        // Checked after category, so when both are present the zone's name is the title.
        if (zone != null) {

            getSupportActionBar().setTitle(zone.getName());
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the FragmentManager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container_port_activity, ZoneCategoryFragment.newInstance(latitude,
                            longitude, zone, category))
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(String id, String title) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            // Called right after finish so this animation replaces the default exit transition.
            overridePendingTransition(R.anim.transition_in_rigth, R.anim.transition_out_rigth);
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started in onStart and ended in onStop, so each visible period is one analytics session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        Smartport.mCache.trimMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy to release drawables held under the fragment container.
        MemoryHandler.unbindDrawables(findViewById(R.id.container_port_activity));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Static call telling Smartport this activity is in the foreground; onPause reports the
        // opposite.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Smartport.activityPaused();
    }
}
