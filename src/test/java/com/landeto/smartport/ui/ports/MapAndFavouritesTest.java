/*
 * Covers MapPortsFragment, opened from the ports list's map action, and the favourite ports row.
 * The map tests read markers from the GoogleMap of the child SupportMapFragment and wait for the
 * port markers plus the device marker. They then search through the menu's SearchView and open a
 * port card with an info-window click. Two tests swap the AsyncTask executor with
 * ShadowPausedAsyncTask.overrideExecutor to leave the screen while requests are out. The
 * favourites tests seed the stub PortsApi list for user "1" and read the list through helpers from
 * PortsFragmentTest and HomeFragmentTest.
 */
package com.landeto.smartport.ui.ports;

import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.TestUtil;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.stub.PortsApi;
import com.landeto.smartport.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The ports map (from the ports list) and the favourite ports (drawer row Favourite ports). */
@RunWith(RobolectricTestRunner.class)
public class MapAndFavouritesTest {

    /**
     * Returns the first marker whose title matches exactly and fails the test when none does, so
     * callers never receive null.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(title)) return m;
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void mapShowsThePortsSearchesAndOpensAPortsCard() throws InterruptedException {
        TestUtil.deviceAt(41.38, 2.18);
        MainActivity main = TestUtil.openDrawerRow(MainActivity.POS_PORTS);
        shadowOf(main).clickMenuItem(R.id.action_map);
        shadowOf(Looper.getMainLooper()).idle();
        MapPortsFragment f = (MapPortsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main);
        GoogleMap map = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_ports)).getMap();
        // Waits for the 12 port markers plus "you are here", since the markers come from a
        // background request.
        waitUntil(() -> map.getMarkers().size() == 12 + 1); // the 12 ports of ES and "you are here"
        marker(map, main.getString(R.string.label_you_are_here));
        // Premium and non-premium ports use different marker drawables.
        assertEquals(R.drawable.marker_premiun, marker(map, "Port Vell").getIcon().getResourceId());
        assertEquals(R.drawable.marker_no_premium, marker(map, "Port de Blanes").getIcon().getResourceId());

        SearchView search = PortsFragmentTest.search(main, R.id.action_searchM);
        // Submitting "vell" leaves two markers on the map.
        search.setQuery("vell", true);
        assertEquals(2, map.getMarkers().size());
        // A search with no results shows a toast and keeps the markers from the previous search
        // instead of clearing them.
        search.setQuery("xyz", true);
        assertEquals("No se obtuvo resultados para la búsqueda:xyz", ShadowToast.getTextOfLatestToast());
        assertEquals(2, map.getMarkers().size());

        // after the search that found nothing, the marker still opens its own port
        map.performInfoWindowClick(marker(map, "Port Vell"));
        // The card opens only after a request for the port, so the test polls until an activity
        // has been started.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(PortDetailActivityNew.class.getName(), card.getComponent().getClassName());
        Port port = card.getParcelableExtra("port");
        assertEquals("6", port.getId());
        assertEquals("Marina Port Vell", port.getName());
        // The card receives the port without its services.
        assertNull(port.getPortServices());

        shadowOf(main).clickMenuItem(R.id.action_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main) instanceof PortsFragment);
    }

    @Test
    public void leavingTheMapWhileItAsksForPortsLosesNothingAndDoesNotCrash() throws InterruptedException {
        TestUtil.deviceAt(41.38, 2.18);
        Smartport.getPreferencesManager().setPrefHelperStart();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Opens the ports row through the drawer directly, since this test builds MainActivity
        // itself rather than using openDrawerRow.
        MainActivity.mDrawerList.performItemClick(null, MainActivity.POS_PORTS, MainActivity.POS_PORTS);
        shadowOf(Looper.getMainLooper()).idle();
        // The map's ports request is dropped while the activity is paused and stopped. With the
        // default executor back, resume has to send it again to reach 13 markers.
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the map's ports request is still out when the user leaves
        shadowOf(main).clickMenuItem(R.id.action_map);
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        c.restart().resume();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main);
        GoogleMap map = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_ports)).getMap();
        waitUntil(() -> map.getMarkers().size() == 12 + 1);

        // a port's card is asked for, and the user closes the wait and goes back to the list before it comes
        List<Runnable> held = new ArrayList<>();
        // The card request is stored in held instead of being run, so the test controls when it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        map.performInfoWindowClick(marker(map, "Port Vell"));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Cancels the wait dialog shown while the card request is out, then goes back to the list.
        ShadowDialog.getLatestDialog().cancel();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the held request only after the user has left the map. The idle delivers its
        // result.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main) instanceof PortsFragment);
        // The late answer started no activity and the list is still shown.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutThereAreNoFavourites() throws InterruptedException {
        TestUtil.deviceAt(41.38, 2.18);
        MainActivity main = TestUtil.openDrawerRow(MainActivity.POS_FAVOURITES);
        View loader = main.findViewById(R.id.loader_ports_all);
        // With no user logged in, the loader hides with no adapter set, and the empty view is
        // shown instead.
        waitUntil(() -> loader.getVisibility() == View.GONE);
        // The action bar title is the favourites label with a leading space.
        assertEquals(" " + main.getString(R.string.ns_menu_ms_snippet3), main.getSupportActionBar().getTitle());
        assertNull(PortsFragmentTest.list(main).getAdapter());
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void theUsersFavouritesAreListedAndOpen() throws InterruptedException {
        // Seeds user "1"'s stub favourites with ports "1" and "10". The list is cleared at the end
        // so later tests start without them.
        PortsApi.favourites("1").clear();
        PortsApi.favourites("1").add("1");
        PortsApi.favourites("1").add("10");
        TestUtil.logIn("1", "Ana", "Marin", "token-ana-1");
        TestUtil.deviceAt(41.38, 2.18);
        MainActivity main = TestUtil.openDrawerRow(MainActivity.POS_FAVOURITES);
        waitUntil(() -> PortsFragmentTest.list(main).getAdapter() != null);
        ListView list = PortsFragmentTest.list(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Port Esportiu de Roses", HomeFragmentTest.text(list, 0, R.id.textViewPortName));
        // The second row's port is flagged as a favourite, and tapping it opens port "10".
        assertTrue(PortsFragmentTest.port(list, 1).isFav());
        assertEquals("10", ((Port) HomeFragmentTest.tap(main, list, 1).getParcelableExtra("port")).getId());
        PortsApi.favourites("1").clear();
    }
}
