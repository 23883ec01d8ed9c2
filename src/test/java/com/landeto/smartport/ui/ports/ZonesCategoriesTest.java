/*
 * Drives the ports area under Robolectric: the zones list opened from the drawer, its switch to
 * categories and back, the offline redirect when categories load without a network, and the ports
 * screen of one zone with its search and map toggle. Each test places the device with
 * TestUtil.deviceAt, reaches the screen through the drawer or a hand-built Intent, then polls
 * adapter counts with waitUntil because the lists fill after the screen opens. Each menu click is
 * followed by idling the main looper, so the fragment swap posted there has run before the content
 * frame is checked.
 */
package com.landeto.smartport.ui.ports;

import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.TestUtil;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Zones, categories (drawer row Zones and categories) and the ports of one zone. */
@RunWith(RobolectricTestRunner.class)
public class ZonesCategoriesTest {

    @Test
    public void zonesAndCategoriesOpenTheirPorts() throws InterruptedException {
        // The longitude given here is the one the check on the zone Intent's lon extra expects
        // back, 2.18.
        TestUtil.deviceAt(41.38, 2.18);
        MainActivity main = TestUtil.openDrawerRow(MainActivity.POS_ZONES);
        ListView zones = PortsFragmentTest.list(main);
        // Waits for exactly three zone rows before reading any of them, since the rows arrive
        // after the fragment is shown.
        waitUntil(() -> zones.getAdapter().getCount() == 3);
        // The action bar title is the menu string with a leading space, so the expected value is
        // built the same way.
        assertEquals(" " + main.getString(R.string.ns_menu_snippet4), main.getSupportActionBar().getTitle());
        assertEquals("Barcelona and Maresme", HomeFragmentTest.text(zones, 1, R.id.textViewZone));
        // Row 1 is the second zone; its Intent must target PortActivity and carry that zone as a
        // Parcelable whose id is 2, so row position and zone id differ by one here.
        Intent zone = HomeFragmentTest.tap(main, zones, 1);
        assertEquals(PortActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("2", ((Zone) zone.getParcelableExtra("zone")).getId());
        assertEquals(2.18, zone.getDoubleExtra("lon", 0), 1e-9);

        shadowOf(main).clickMenuItem(R.id.action_cat);
        // Idling the main looper lets the fragment replacement triggered by the menu item run
        // before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main) instanceof CategoriesFragment);
        ListView categories = PortsFragmentTest.list(main);
        // Four categories are expected; the fourth, at index 3, must carry the category with id 4.
        waitUntil(() -> categories.getAdapter().getCount() == 4);
        assertEquals("Transit berths", HomeFragmentTest.text(categories, 3, R.id.textViewZone));
        assertEquals("4", ((Category) HomeFragmentTest.tap(main, categories, 3).getParcelableExtra("category")).getId());

        // Toggling back must put a ZonesFragment into the same content frame the categories used.
        shadowOf(main).clickMenuItem(R.id.action_zone);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main) instanceof ZonesFragment);
    }

    @Test
    public void categoriesOpenedOfflineSendToTheOfflineScreen() throws InterruptedException {
        TestUtil.deviceAt(41.38, 2.18);
        MainActivity main = TestUtil.openDrawerRow(MainActivity.POS_ZONES);
        waitUntil(() -> PortsFragmentTest.list(main).getAdapter().getCount() == 3);
        // The network is removed only after the zones have loaded, so the failure hits the
        // categories load and not the first screen.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.action_cat);
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = PortsFragmentTest.list(main);
        waitUntil(() -> categories.getAdapter().getCount() == 0); // no page, no loader left
        // With no connection the categories screen starts OfflineActivity, read here as the next
        // Intent the shadow recorded.
        assertEquals(OfflineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void portsOfAZoneWithSearchAndMap() throws Exception {
        // what the zones list sends for "Barcelona y Maresme" (zone 2, ports 5 to 9)
        Zone zone = new ObjectMapper().readValue("{\"id\":\"2\",\"name\":\"Barcelona y Maresme\"}", Zone.class);
        // PortActivity is built straight from the Intent the zones list would send; the zone is
        // parsed by Jackson, so it carries only an id and a name.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PortActivity.class)
                .putExtra("zone", zone).putExtra("lat", 41.38).putExtra("lon", 2.18);
        PortActivity a = Robolectric.buildActivity(PortActivity.class, i).setup().get();
        ListFragment zonePorts = (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.container_port_activity);
        ListView list = zonePorts.getListView();
        // Zone 2 holds five ports, so five rows are awaited.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        zonePorts.setEmptyText("No ports"); // the empty view here is a layout, not a text: nothing to set
        assertEquals("Barcelona y Maresme", a.getSupportActionBar().getTitle());
        assertEquals("Port Olímpic de Barcelona", HomeFragmentTest.text(list, 0, R.id.textViewPortName));
        // With the zone's ports in row order, row 0 is port 5 and row 1 is port 6, which the
        // detail Intent must carry.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PortDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", ((Port) detail.getParcelableExtra("port")).getId());

        // its search and map: typing searches every port by name
        PortsFragmentTest.search(a, R.id.action_search).setQuery("vell", false);
        // The search reaches beyond the zone: the count falls to one match, and both conditions
        // are polled together so the name is read only once a real item sits in row 0.
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != null);
        assertEquals("Marina Port Vell", HomeFragmentTest.text(list, 0, R.id.textViewPortName));
        // The map and list items swap fragments in the same container; each click is followed by
        // an idle so the swap is visible before the instanceof check.
        shadowOf(a).clickMenuItem(R.id.action_map);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_port_activity) instanceof MapPortsFragment);
        shadowOf(a).clickMenuItem(R.id.action_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_port_activity) instanceof PortsFragment);
    }
}
