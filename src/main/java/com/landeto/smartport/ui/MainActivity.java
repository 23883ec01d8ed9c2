/*
 * Builds a drawer of twelve screen rows and one header, finds a device location, and routes each
 * row tap through selectItem. selectItem either replaces the fragment in the content frame or
 * starts an activity. The last location, the drawer list and the fragment manager are static so
 * other screens can read them. mPosition remembers the current row, so a late location fix or a
 * successful login can rebuild the same screen. Rows whose screen needs a location show nothing
 * until a fix exists.
 */
package com.landeto.smartport.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.adapters.MenuDrawerAdapterNew;
import com.landeto.smartport.ui.keys.KeysFragment;
import com.landeto.smartport.ui.keys.KeysRegisterFragment;
import com.landeto.smartport.ui.keys.KeysRegisterValidate;
import com.landeto.smartport.ui.weather.MapWeatherPortsFragment;
import com.landeto.smartport.ui.boats.BoatsFragment;
import com.landeto.smartport.ui.helper.InfoHelperActivity;
import com.landeto.smartport.ui.ports.HomeFragment;
import com.landeto.smartport.ui.ports.MapPortsFragment;
import com.landeto.smartport.ui.ports.PortsFavFragment;
import com.landeto.smartport.ui.ports.PortsFragment;
import com.landeto.smartport.ui.ports.ZonesFragment;
import com.landeto.smartport.ui.user.LoginActivity;
import com.landeto.smartport.ui.user.ModifyPasswordActivity;
import com.landeto.smartport.ui.alerts.AlertConfigActivity;
import com.landeto.smartport.ui.alerts.AlertsFragment;
import com.landeto.smartport.ui.post.PostsFragment;
import com.landeto.smartport.ui.promo.PromosFragment;

/**
 * Launcher activity: hosts the navigation drawer and swaps the screen of the selected drawer row
 * into {@code R.id.content_frame_main}.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
        KeysRegisterFragment.OnFragmentInteractionListener, KeysFragment.OnFragmentInteractionListener,
        MapWeatherPortsFragment.OnFragmentInteractionListener, BoatsFragment.OnFragmentInteractionListener,
        HomeFragment.OnFragmentInteractionListener, PortsFragment.OnFragmentInteractionListener,
        PortsFavFragment.OnFragmentInteractionListener, MapPortsFragment.OnFragmentInteractionListener {

    /** Drawer rows, counted as list positions (the header row included). */
    public static final int POS_HOME = 0, POS_NEWS = 1, POS_PROMOS = 2, POS_ALERTS = 3, POS_PORTS = 4,
            POS_ZONES = 5, POS_WEATHER_MAP = 6, POS_KEYS = 8, POS_BOATS = 9, POS_FAVOURITES = 10,
            POS_ALERT_SETTINGS = 11, POS_ACCOUNT = 12;
    /**
     * Request code under which a login started for a favourite star returns here; on RESULT_OK,
     * onActivityResult rebuilds the current screen.
     */
    private static final int REQUEST_LOGIN_FAVOURITE = 4;

    /**
     * Read by other activities, such as BoatInfoActivity, to decide whether to open and close
     * Flurry sessions.
     */
    public static boolean flurry = true;
    /**
     * Set in every onCreate, so static callers reach the manager of the most recently created
     * MainActivity.
     */
    public static FragmentManager fragmentManager;
    public static ListView mDrawerList;
    /**
     * Null until some provider has a fix; every location-based row in selectItem checks it before
     * building its screen.
     */
    public static Location mLastLocation;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The row last passed to selectItem, used again when a location fix or a login result asks for
     * the screen to be rebuilt.
     */
    private int mPosition = POS_HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();

        // The order of the addItem and addHeader calls fixes the list positions the POS_ constants
        // name: seven rows at 0 to 6, the header at 7, then five rows at 8 to 12. Moving a call
        // shifts every position after it.
        MenuDrawerAdapterNew adapter = new MenuDrawerAdapterNew(this);
        adapter.addItem(getString(R.string.ns_menu_snippet1), R.string.ic_menu_1);
        adapter.addItem(getString(R.string.ns_menu_snippet3), R.string.ic_menu_3);
        adapter.addItem(getString(R.string.ns_menu_snippet7), R.string.ic_menu_7);
        adapter.addItem(getString(R.string.ns_menu_snippet6), R.string.ic_menu_6);
        adapter.addItem(getString(R.string.ns_menu_snippet2), R.string.ic_menu_2);
        adapter.addItem(getString(R.string.ns_menu_snippet4), R.string.ic_menu_4);
        adapter.addItem(getString(R.string.ns_menu_snippet5), R.string.ic_menu_5);
        // This header sits at position 7, which selectItem has no case for, so tapping it only
        // checks the row and closes the drawer.
        adapter.addHeader(getString(R.string.ns_menu_ms_header));
        adapter.addItem(getString(R.string.ns_menu_ms_snippet1), R.string.ic_menu_8);
        adapter.addItem(getString(R.string.ns_menu_ms_snippet2), R.string.ic_menu_9);
        adapter.addItem(getString(R.string.ns_menu_ms_snippet3), R.string.ic_menu_10);
        adapter.addItem(getString(R.string.ns_menu_ms_snippet4), R.string.ic_menu_11);
        adapter.addItem(getString(R.string.ns_menu_ms_snippet5), R.string.ic_menu_12);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(this);
        // Both string ids are the accessibility texts for opening and closing the drawer; the
        // toggle also drives the action bar's home icon, which is enabled just below.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Read before the first selectItem, so the location-based rows can build at once when a
        // fix is cached.
        mLastLocation = lastKnownLocation();
        // On recreation the fragment manager restores the previous content fragment, so only a
        // fresh start picks a row: the "POS" extra of the intent, or home by default.
        if (savedInstanceState == null) {
            selectItem(getIntent().getIntExtra("POS", POS_HOME));
        }
        // First run: the intro tour comes first; it opens this screen again when it is left.
        if (Smartport.getPreferencesManager().getPrefHelperStart()) {
            Smartport.getPreferencesManager().setPrefHelperStart();
            startActivity(new Intent(this, InfoHelperActivity.class));
            finish();
        }
    }

    /** The device's newest last known fix of any provider; asks for one when there is none. */
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers. The fix with the largest time wins; for
        // example, a network fix from a minute ago beats a GPS fix from an hour ago.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        // With no cached fix, one network update is requested. The method still returns null now,
        // and the listener fills the location in later.
        if (best == null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // A null looper makes the callback run on the calling thread's looper, which here is
            // the main thread, so the callback may touch views.
            lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mLastLocation = location;
                    // Rebuilds the current row now that a location exists; for example, home
                    // tapped with no fix showed nothing and now gets its HomeFragment.
                    selectItem(mPosition);
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) { }
                @Override
                public void onProviderEnabled(String provider) { }
                @Override
                public void onProviderDisabled(String provider) { }
            }, null);
        }
        return best;
    }

    /** Marks a drawer row as the current one (the screen itself is shown by the caller). */
    public static void setItem(int position) {
        // Static so other screens can move the check mark; it does nothing before the drawer list
        // exists.
        if (mDrawerList != null) mDrawerList.setItemChecked(position, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
        // The drawer closes after every tap, including rows that start an activity or show
        // nothing.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /** Shows the screen of a drawer row: a fragment in the content frame, or an activity. */
    private void selectItem(int position) {
        mPosition = position;
        // The row is checked even when no fragment follows, such as a row that opens an activity
        // or lacks a location.
        setItem(position);
        // Stays null for rows that start an activity or cannot be built without a location; the
        // frame then keeps its current screen.
        Fragment fragment = null;
        switch (position) {
            case POS_HOME:
                if (mLastLocation != null) {
                    fragment = HomeFragment.newInstance(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                }
                break;
            case POS_PORTS:
                if (mLastLocation != null) {
                    fragment = PortsFragment.newInstance(mLastLocation.getLatitude(), mLastLocation.getLongitude(), null, null);
                }
                break;
            case POS_ZONES:
                // Zones first; its menu leads to the categories (and theirs back to the zones).
                if (mLastLocation != null) {
                    fragment = ZonesFragment.newInstance(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                }
                break;
            case POS_FAVOURITES:
                if (mLastLocation != null) {
                    fragment = PortsFavFragment.newInstance(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                }
                break;
            case POS_KEYS:
                // The keys account is the logged-in user's: log in first. No keys user yet: register
                // this phone (needs the device location), else my keys.
                if (Smartport.getPreferencesManager().getUserTokenId() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (Smartport.getPreferencesManager().getPrefIOMandoUser() == null) {
                    if (mLastLocation != null) {
                        fragment = KeysRegisterFragment.newInstance(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    }
                } else {
                    fragment = KeysFragment.newInstance(null, null);
                }
                break;
            case POS_WEATHER_MAP:
                if (mLastLocation != null) {
                    fragment = MapWeatherPortsFragment.newInstance(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                }
                break;
            case POS_BOATS:
                // Needs no location, unlike the port-based screens above.
                fragment = BoatsFragment.newInstance();
                break;
            case POS_ACCOUNT:
                // Logged in (a stored login token): change the password; otherwise log in.
                if (Smartport.getPreferencesManager().getUserTokenId() != null) {
                    startActivity(new Intent(this, ModifyPasswordActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case POS_NEWS:
                fragment = new PostsFragment();
                break;
            case POS_PROMOS:
                fragment = new PromosFragment();
                break;
            case POS_ALERTS:
                fragment = new AlertsFragment();
                break;
            case POS_ALERT_SETTINGS:
                // Opens as an activity, so the content frame is left as it was.
                startActivity(new Intent(this, AlertConfigActivity.class));
                break;
            // Covers position 7, the header, and any number outside the drawer.
            default:
                break;
        }
        if (fragment != null) {
            // replace leaves a single screen in the frame. Nothing is added to the back stack, so
            // Back leaves the activity rather than returning to the previous row.
            fragmentManager.beginTransaction().replace(R.id.content_frame_main, fragment).commit();
        }
    }

    /** KeysRegisterFragment: the SMS code was sent to the phone, go on to enter it. The other
     *  (String, String) listeners of the hosted screens report nothing the drawer acts on. */
    @Override
    public void onFragmentInteraction(String state, String phone) {
        if ("OK".equals(state)) {
            Intent intent = new Intent(this, KeysRegisterValidate.class);
            // Uses the current mLastLocation, the same field KeysRegisterFragment was built from
            // when the keys row was chosen.
            intent.putExtra("latitude", mLastLocation.getLatitude());
            intent.putExtra("longitude", mLastLocation.getLongitude());
            intent.putExtra("phone", phone);
            startActivity(intent);
        }
    }

    /** Listener of BoatsFragment and KeysFragment, which report nothing the drawer acts on. */
    @Override
    public void onFragmentInteraction(String id) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logged in from a port row's favourite star: show the screen again with the user's favourites.
        if (requestCode == REQUEST_LOGIN_FAVOURITE && resultCode == RESULT_OK) {
            // mPosition still names the row shown before the login, so the same screen is built
            // again.
            selectItem(mPosition);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state is restored, so the drawer icon matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its icon to the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items fall
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause; BoatInfoActivity reports the same pair.
        Smartport.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Smartport.activityPaused();
    }
}
