/*
 * Robolectric tests for the points-of-interest screens around a port. Each test starts a screen
 * with a port's coordinates and name as extras and waits for its asynchronous search to finish. It
 * then reads rows through the adapter, taps them and inspects the started intents, or switches
 * between list and map fragments with menu items. PoiApi.lastSearch exposes the query parameters
 * of the most recent request. The tests use it to prove that the map reuses the list's points and
 * that the category screen sends lat, lon, radius and category. The last test sends every
 * connection to an unreachable proxy and restores the default selector in a finally block, so
 * later tests in the same JVM connect normally.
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.landeto.smartport.R;
import com.landeto.smartport.stub.PoiApi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Points of interest around a port (list and map), and those of one category. */
@RunWith(RobolectricTestRunner.class)
public class MoreServicesTest {

    // Marina Port Vell, Barcelona, as the port card sends it
    private static Intent portIntent(Class<?> screen) {
        // The keys are literal strings rather than the activity's constants, and the coordinates
        // go in as doubles. The screen parameter lets the same extras target any activity class.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("PORT_LATITUDE", 41.3755).putExtra("PORT_LONGITUDE", 2.1840)
                .putExtra("PORT_NAME", "Marina Port Vell");
    }

    private static String row(ListView list, int i, int id) {
        // Builds a fresh row with a null convertView, so it reads what the adapter binds at
        // position i whether or not the ListView has laid that row out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheNearbyPointsNearestFirstAndTheMapShowsThemToo() throws Exception {
        MoreServicesActivity a = Robolectric.buildActivity(MoreServicesActivity.class, portIntent(MoreServicesActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The adapter is set only after the search returns, so the test polls instead of asserting
        // at once.
        waitUntil(() -> list.getAdapter() != null);

        // The 8 seed points within 2 km of the port, nearest first
        assertEquals(8, list.getAdapter().getCount());
        // Row 0 carries the name in one text view and the address in another.
        assertEquals("Aquarium de Barcelona", row(list, 0, R.id.textViewMoreService));
        assertEquals("Moll d'Espanya, Barcelona", row(list, 0, R.id.textViewMoreServiceAd));
        assertEquals("Mirador de Colom", row(list, 1, R.id.textViewMoreService));
        assertEquals("Sala Maritima", row(list, 7, R.id.textViewMoreService));
        // The action bar title comes from a string resource, not from the port name in the intent.
        assertEquals(a.getString(R.string.label_pois_fiware), a.getSupportActionBar().getTitle());

        // A tap asks Maps for directions to the point
        list.performItemClick(null, 0, 0);
        // Takes the oldest intent the activity started, which here is the one the tap produced.
        Intent directions = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The coordinates are written with six decimals, as a %f-style format gives, so 41.3769
        // becomes 41.376900.
        assertEquals("http://maps.google.com/maps?&daddr=41.376900,2.183800", directions.getData().toString());

        // The map shows the port and the same points, without asking again
        Map<String, String> asked = PoiApi.lastSearch();
        shadowOf(a).clickMenuItem(R.id.action_map_services);
        // Runs the menu's fragment replacement now, so the container holds the new fragment when
        // it is looked up.
        a.getSupportFragmentManager().executePendingTransactions();
        Fragment mapScreen = a.getSupportFragmentManager().findFragmentById(R.id.container_services);
        assertTrue(mapScreen instanceof MoreServicesMapFragment);
        // The SupportMapFragment is added as a child of the map screen and can appear later, so
        // the test waits for it.
        waitUntil(() -> mapScreen.getChildFragmentManager().findFragmentById(R.id.map_ports_services) != null);
        GoogleMap map = ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map_ports_services)).getMap();
        // Nine markers means the port's own marker plus the eight points from the list.
        waitUntil(() -> map.getMarkers().size() == 9);
        // Reference equality: a new request would have stored a different map.
        assertTrue(asked == PoiApi.lastSearch());
        List<Marker> markers = map.getMarkers();
        // The port's marker is added first and titled with PORT_NAME.
        assertEquals("Marina Port Vell", markers.get(0).getTitle());
        boolean aquarium = false;
        for (Marker m : markers) {
            // A point's marker title joins its name and address with a hyphen, and it sits at the
            // point's coordinates.
            aquarium |= m.getTitle().equals("Aquarium de Barcelona-Moll d'Espanya, Barcelona")
                    && m.getPosition().equals(new LatLng(41.3769, 2.1838));
        }
        assertTrue(aquarium);

        // and back to the list
        shadowOf(a).clickMenuItem(R.id.action_list_services);
        a.getSupportFragmentManager().executePendingTransactions();
        // The list menu item puts the list fragment back in the same container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_services) instanceof MoreServiceListFragment);
    }

    // The extras MoreServiceListFragment.callDetail sends
    private static Intent beachIntent() {
        // Unlike portIntent, these extras use the detail activity's own key constants, and the
        // marker is a drawable resource id.
        return new Intent(RuntimeEnvironment.getApplication(), MoreServicesDetailActivity.class)
                .putExtra(MoreServicesDetailActivity.LATITUDE, 41.3755)
                .putExtra(MoreServicesDetailActivity.LONGITUDE, 2.1840)
                .putExtra(MoreServicesDetailActivity.MARKER, R.drawable.beach_small)
                .putExtra(MoreServicesDetailActivity.EXTRA_CATEGORY, "beach");
    }

    @Test
    public void categoryScreenAsksForThatCategoryAroundThePort() throws Exception {
        Robolectric.buildActivity(MoreServicesDetailActivity.class, beachIntent()).setup();
        // Matching on the category, not just non-null, makes sure the recorded search is the one
        // this screen sent.
        waitUntil(() -> PoiApi.lastSearch() != null && "beach".equals(PoiApi.lastSearch().get("category")));
        Map<String, String> asked = PoiApi.lastSearch();
        assertEquals("41.3755", asked.get("lat"));
        // The longitude reaches the query as 2.184, the shortest text form of the double, so the
        // trailing zero of 2.1840 is gone.
        assertEquals("2.184", asked.get("lon"));
        // The intent carries no radius, so this value is fixed by the screen itself.
        assertEquals("10000", asked.get("radius"));
    }

    @Test
    public void listAndCategoryScreensSurviveAServerThatCannotBeReached() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each request runs as it is sent, so its failure reaches the test
        // Saved so the finally block can put it back, because the default selector is
        // process-wide.
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) { // every connection goes through a port nobody listens on
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            MoreServicesActivity a = Robolectric.buildActivity(MoreServicesActivity.class, portIntent(MoreServicesActivity.class)).setup().get();
            // Runs the callbacks the failed requests posted to the main thread before the screen
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // After the failure the loader is hidden rather than left spinning.
            assertEquals(View.GONE, a.findViewById(R.id.loader_more_services_all).getVisibility());
            // No adapter is set, because no results arrived.
            assertNull(((ListView) a.findViewById(android.R.id.list)).getAdapter());
            // The category screen only has to be created and set up under the same failure without
            // throwing.
            Robolectric.buildActivity(MoreServicesDetailActivity.class, beachIntent()).setup();
        } finally {
            // Restored even when an assertion fails, so the proxy cannot leak into other tests.
            ProxySelector.setDefault(normal);
        }
    }
}
