/*
 * Drives the nearby-venues flow of a port card under Robolectric. nearby opens card "6", waits for
 * its second row, clicks a category button and captures the intent that click fires; open builds
 * ProximityResourcesActivity from that intent. Venue requests run off the main thread, so each
 * test polls with waitUntil before asserting. The tests then check the rows, the detail screen
 * built from a clicked row's intent with its tips and directions, a recycled row for a venue
 * without a distance, the all-categories query, and a request sent again after the screen was
 * stopped.
 */
package com.landeto.smartport.ui.services.foursquare;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.PortProximityResource;
import com.landeto.smartport.entities.foursquare.Item;
import com.landeto.smartport.ui.ports.PortDetailActivityNew;
import com.landeto.smartport.ui.ports.PortDetailActivityNewTest;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** From a port's card, venues near it by category, and one venue with its tips. */
@RunWith(RobolectricTestRunner.class)
public class ProximityResourcesTest {

    /** From Marina Port Vell's card: a tap on its nearby-places button of that category. */
    private static Intent nearby(int button) throws InterruptedException {
        // The card fills its rows asynchronously, so row2 can return null at first; clicking
        // before waitUntil sees the row would fail on a null view.
        PortDetailActivityNew card = PortDetailActivityNewTest.open("6");
        waitUntil(() -> PortDetailActivityNewTest.row2(card) != null);
        PortDetailActivityNewTest.row2(card).findViewById(button).performClick();
        // The intent is only recorded, not launched, so each caller decides how to build the next
        // activity from it.
        return shadowOf(card).getNextStartedActivity();
    }

    private static ProximityResourcesActivity open(int button) throws InterruptedException {
        // setup runs create, start and resume, so the venue request is already under way when the
        // activity is returned.
        return Robolectric.buildActivity(ProximityResourcesActivity.class, nearby(button)).setup().get();
    }

    @Test
    public void restaurantsNearThePortThenOneVenueAndItsTips() throws Exception {
        ProximityResourcesActivity a = open(R.id.buttonNRrest);
        ListView list = (ListView) a.findViewById(R.id.listView);
        // The adapter starts empty and fills only when the request answers, hence the wait before
        // any count or row check.
        waitUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals("Marina Port Vell", a.getSupportActionBar().getTitle());
        assertEquals(a.getString(R.string.proximity_services_rest), text(a.getWindow().getDecorView(), R.id.textViewCategory));
        // For this port the restaurant category yields exactly one venue.
        assertEquals(1, list.getAdapter().getCount());
        // Passing a null convertView inflates a fresh row, so the assertions read only what the
        // adapter binds for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Restaurant El Moll", text(row, R.id.textNRName));
        // Only the prefix is checked: the label, one space, then a distance beginning with 0.3, so
        // later digits or units may vary.
        assertTrue(text(row, R.id.textNRAddress).startsWith(a.getString(R.string.label_distance_from_port) + " 0.3"));

        // The click must start the detail screen and hand it the venue as a PortProximityResource
        // under the "Venue" extra.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProximityResourcesDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Restaurant El Moll", ((PortProximityResource) next.getParcelableExtra("Venue")).getName());

        // The detail screen is built from the captured intent, so it reads the same parcelled
        // venue the list sent.
        ProximityResourcesDetailActivity d = Robolectric.buildActivity(ProximityResourcesDetailActivity.class, next).setup().get();
        View root = d.getWindow().getDecorView();
        assertEquals("Restaurant El Moll", d.getSupportActionBar().getTitle());
        assertEquals("+34 930 000 101", text(root, R.id.textViewPortNRDetailPhone));
        assertEquals("Moderate", text(root, R.id.textViewPortNRDetailPrice));
        // The location fields are joined with commas and no spaces.
        assertEquals("Moll de la Fusta 4,08039,Barcelona,Catalonia", text(root, R.id.textViewPortNRDetailLocation));
        // Tips arrive through a separate request after the screen opens, so their count label is
        // polled; the expected text has two spaces between the number and the word.
        waitUntil(() -> text(root, R.id.textViewTips).equals("2  tips"));

        // Newest tip first; a tap opens its link
        ListView tips = (ListView) d.findViewById(R.id.listViewTips);
        assertEquals("Terrace tables face the marina, book ahead at weekends.",
                text(tips.getAdapter().getView(0, null, tips), R.id.textViewTipUser));
        // A null view is enough for performItemClick to reach the list's item-click listener for
        // position 0.
        tips.performItemClick(null, 0, 0);
        assertEquals("http://localhost:8089/web/elmoll/terrace", shadowOf(d).getNextStartedActivity().getData().toString());
        tips.performItemClick(null, 1, 1); // the older tip has no link: nothing opens
        assertNull(shadowOf(d).getNextStartedActivity());

        // The address opens directions to the venue
        d.findViewById(R.id.textViewPortNRDetailLocation).performClick();
        // The directions URI must begin with the venue's destination coordinates at six decimals;
        // anything after that prefix is not checked.
        assertTrue(shadowOf(d).getNextStartedActivity().getData().toString()
                .startsWith("http://maps.google.com/maps?&daddr=41.372900,2.183200"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowOfAVenueWithoutDistanceShowsNoneAndOpensNothing() throws Exception {
        ProximityResourcesActivity a = open(R.id.buttonNRrest);
        ListView list = (ListView) a.findViewById(R.id.listView);
        // The list must hold the real venue before a second one is appended behind it.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // a venue as the service may send it, without its distance
        ((ArrayAdapter<Item>) list.getAdapter()).add(new ObjectMapper().readValue(
                "{\"venue\":{\"name\":\"Bar Nou\",\"location\":{\"lat\":\"41.37\",\"lng\":\"2.18\"},\"photos\":{\"groups\":[]}}}", Item.class));
        // Position 0 is inflated first and its view is handed back as convertView for position 1,
        // so the adapter has to rebind a recycled row and clear the distance left over from the
        // first venue.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        assertEquals("Bar Nou", text(row, R.id.textNRName));
        // An empty address shows the first venue's distance was cleared rather than kept.
        assertEquals("", text(row, R.id.textNRAddress));
        row.findViewById(R.id.textNRAddress).performClick();
        // A null next activity shows that tapping the empty address started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void allCategoriesGatherEveryVenueNearThePort() throws Exception {
        // The all-categories button issues one request per category and merges the answers into
        // one list.
        ProximityResourcesActivity a = open(R.id.buttonNRall);
        ListView list = (ListView) a.findViewById(R.id.listView);
        // One request per category: the 11 Barcelona venues, one of each
        waitUntil(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void aRequestCancelledWhenTheUserLeavesIsSentAgainOnReturn() throws Exception {
        Intent restaurants = nearby(R.id.buttonNRrest);
        // An executor that drops its runnables keeps the request from ever running, so it is still
        // pending when the screen pauses and stops.
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the request is still out when the user leaves
        ActivityController<ProximityResourcesActivity> c = Robolectric.buildActivity(ProximityResourcesActivity.class, restaurants).setup();
        c.pause().stop();
        // Restoring the default executor before the restart lets the request that is sent again
        // actually run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The first request never ran, so only a resend on restart or resume can bring the list to
        // one venue.
        c.restart().resume();
        ListView list = (ListView) c.get().findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }
}
