/*
 * Tests the weather map reached from the drawer. The @Before method places the device, opens the
 * drawer row, waits for the fragment, takes its GoogleMap and waits for eight markers. Helpers
 * list marker titles, find a marker by title, expand the toolbar's search view, and check the
 * WeatherPortActivity intent that a tap on an info window starts. The tests cover port markers, a
 * tap on open map, search filtering and a search with no result, a missing location, and a reload
 * after the activity stops.
 */
package com.landeto.smartport.ui.weather;

import static com.landeto.smartport.TestUtil.waitUntil;

import com.landeto.smartport.TestUtil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.landeto.smartport.R;
import com.landeto.smartport.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The weather map from the drawer (premium ports of the map list, search, taps). */
@RunWith(RobolectricTestRunner.class)
public class MapWeatherPortsFragmentTest {

    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void openWeatherMapFromTheDrawer() throws InterruptedException {
        // The device location is set before the map opens so the fragment can add its "you are
        // here" marker.
        TestUtil.deviceAt(41.38, 2.18);
        activity = TestUtil.openDrawerRow(MainActivity.POS_WEATHER_MAP);
        // The fragment is added asynchronously, so content_frame_main can hold nothing at first.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_main) != null);
        MapWeatherPortsFragment f = (MapWeatherPortsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame_main);
        // The map comes from the fragment's child SupportMapFragment; markers are added later,
        // hence the wait that follows.
        map = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_w)).getMap();
        // 7 premium seed ports of ES and "you are here"
        waitUntil(() -> map.getMarkers().size() == 8);
    }

    private List<String> titles() {
        List<String> t = new ArrayList<>();
        for (Marker m : map.getMarkers()) t.add(m.getTitle());
        return t;
    }

    private Marker marker(String title) {
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(title)) return m;
        // The error lists the titles present, so a missing marker shows what the map actually
        // holds.
        throw new AssertionError("no marker " + title + " in " + titles());
    }

    private void assertOpensWeather(String lat, String lon, String name) {
        // Coordinates and name travel as string extras; a tapped point has no name, so that extra
        // is null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherPortActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lat, next.getStringExtra("param_latitude"));
        assertEquals(lon, next.getStringExtra("param_longitude"));
        assertEquals(name, next.getStringExtra("param_port_name"));
    }

    private SearchView searchView() {
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_searchM);
        // The search view exists only once its action view is expanded, so the helper expands it
        // before reading it.
        MenuItemCompat.expandActionView(item);
        return (SearchView) MenuItemCompat.getActionView(item);
    }

    @Test
    public void showsPremiumPortsAndOpensAPortsWeather() {
        // After opening the weather map, the drawer must show row 6 as checked.
        assertEquals(6, MainActivity.mDrawerList.getCheckedItemPosition());
        assertTrue(titles().contains(activity.getString(R.string.label_you_are_here)));
        assertTrue(titles().contains("Port de Roses"));
        // Only premium ports get markers, so a basic port must be absent.
        assertFalse(titles().contains("Port de Blanes")); // basic port
        // A tap on a port's info window must start the weather screen with that port's stored
        // coordinates and name.
        map.performInfoWindowClick(marker("Port de Roses"));
        assertOpensWeather("42.2566", "3.1778", "Port de Roses");
    }

    @Test
    public void aTapOnTheMapOpensTheWeatherOfThatPoint() {
        // A tap on open map shows an info window titled with the map-weather label at the tapped
        // point.
        map.performMapClick(new LatLng(39.5, 2.6));
        Marker point = map.getShownInfoWindow();
        assertEquals(activity.getString(R.string.label_map_weather), point.getTitle());
        map.performInfoWindowClick(point);
        // The coordinates come back as the plain string forms of the tapped doubles, with no port
        // name.
        assertOpensWeather("39.5", "2.6", null);
    }

    @Test
    public void searchFiltersThePortsAndAnEmptyQueryBringsThemBack() throws InterruptedException {
        SearchView search = searchView();
        search.setQuery("roses", true);
        // The "roses" query leaves two markers, one of which must be Port de Roses.
        waitUntil(() -> map.getMarkers().size() == 2);
        assertTrue(titles().contains("Port de Roses"));
        search.setQuery("ibiza", true); // nothing found: the markers stay, and clearing restores all
        // Setting an empty query without submitting it is enough to bring back all eight markers.
        search.setQuery("", false);
        waitUntil(() -> map.getMarkers().size() == 8);
    }

    @Test
    public void aSearchWithoutResultKeepsTheMapAndItsPortsStillOpen() throws InterruptedException {
        searchView().setQuery("zzz", true);
        // The toast for a search with no result ends with the query text.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("zzz"));
        assertEquals(8, map.getMarkers().size());
        // A failed search starts no screen, and the markers left on the map still respond to taps.
        assertNull(shadowOf(activity).getNextStartedActivity());
        map.performInfoWindowClick(marker("Port Vell"));
        assertOpensWeather("41.3755", "2.1840", "Port Vell");
    }

    @Test
    public void withoutAnyLocationThePortsStillShow() throws InterruptedException {
        // With the static last location cleared, the new fragment has no position to mark, so only
        // the seven port markers are expected.
        MainActivity.mLastLocation = null;
        MapWeatherPortsFragment f = new MapWeatherPortsFragment();
        // commitNow attaches synchronously, so the child map fragment can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_main, f).commitNow();
        GoogleMap m = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_w)).getMap();
        waitUntil(() -> m.getMarkers().size() == 7);
    }

    @Test
    public void leavingWhileThePortsLoadLoadsThemOnReturn() throws InterruptedException {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("POS", MainActivity.POS_WEATHER_MAP)).create().start().resume();
        MapWeatherPortsFragment f = (MapWeatherPortsFragment) c.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_frame_main);
        GoogleMap m = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_w)).getMap();
        // The activity is stopped right after resuming, before the ports can load, and the load
        // must still finish once it resumes.
        c.pause().stop().restart().resume();
        waitUntil(() -> m.getMarkers().size() == 8);
    }
}
