/*
 * Robolectric tests for the nearby-ports list opened from MainActivity's drawer. portsAt places
 * the device, then opens the Ports row, and list reads the ListFragment in the main content frame.
 * The adapter adds a pending row after each page, and binding that row asks for the next page, so
 * the tests scroll or call getView on it. Other tests cover searching through the toolbar
 * SearchView, rows recycled for ports with missing data, and the favourite star. The star needs
 * login first, then updates the server's favourites and the installation's push channels. The
 * static helpers have package access.
 */
package com.landeto.smartport.ui.ports;

import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.TestUtil;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.stub.PortsApi;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.offline.OfflineActivity;
import com.landeto.smartport.ui.user.LoginActivity;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Nearby ports page by page, search by name, the favourite star (drawer row Ports). */
@RunWith(RobolectricTestRunner.class)
public class PortsFragmentTest {

    /** The list of the screen now in MainActivity's content frame. */
    static ListView list(MainActivity main) {
        // The cast fails if the content frame holds a fragment that is not a ListFragment, so
        // callers must be on a list screen.
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main)).getListView();
    }

    static Port port(ListView list, int position) {
        // Cast to Port, so it must not be called on the pending row.
        return (Port) list.getAdapter().getItem(position);
    }

    static MenuItem menuItem(Activity activity, int id) {
        // The toolbar is found by the appcompat action_bar id, and its menu holds the screen's
        // items.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id);
    }

    static SearchView search(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        // The action view is expanded first so the SearchView is set up before the test uses it.
        MenuItemCompat.expandActionView(item);
        return (SearchView) MenuItemCompat.getActionView(item);
    }

    private MainActivity portsAt(double lat, double lon) {
        TestUtil.deviceAt(lat, lon);
        // The location must be set before the drawer row opens, since the list is ordered from it.
        return TestUtil.openDrawerRow(MainActivity.POS_PORTS);
    }

    @Test
    public void nearbyPortsComePageByPageNearestFirst() throws InterruptedException {
        MainActivity main = portsAt(41.38, 2.18);
        ListView list = list(main);
        waitUntil(() -> list.getAdapter().getCount() == 10 + 1); // page 1 and the pending row
        // The title is the string resource with a single leading space.
        assertEquals(" " + main.getString(R.string.ns_menu_snippet2), main.getSupportActionBar().getTitle());
        assertEquals("Marina Port Vell", HomeFragmentTest.text(list, 0, R.id.textViewPortName));
        assertEquals("Barcelona", HomeFragmentTest.text(list, 0, R.id.textViewPortCity));
        // 601 / 1852 ≈ 0.32 nautical miles, shown with one decimal.
        assertEquals("0.3'", HomeFragmentTest.text(list, 0, R.id.textViewDistance)); // 601 m in nautical miles

        // scrolling to the end loads page 2, the last one
        for (int i = 0; i < 5; i++) list.scrollListBy(list.getHeight()); // the user drags to the end
        // 12 rows is 10 from page 1 plus 2 from page 2, with no pending row left after the last
        // page.
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("Marina Deportiva de Alicante", port(list, 11).getName());

        Intent detail = HomeFragmentTest.tap(main, list, 1);
        assertEquals(PortDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        // Row 1 opens the detail card with the port under the "port" key.
        assertEquals("5", ((Port) detail.getParcelableExtra("port")).getId());
    }

    @Test
    public void noPortInReachEndsThePagingWithAnEmptyList() throws InterruptedException {
        // New York: nothing within 2500 km; the empty page ends the paging
        ListView list = list(portsAt(40.71, -74.0));
        waitUntil(() -> list.getAdapter().getCount() == 0); // no rows, and no loader row left
        // An empty list shows the fragment's empty view.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility()); // the empty-results layout
    }

    @Test
    public void noNetworkAtTheNextPageRepeatsNoPortAndThePagingGoesOnOnceBack() throws InterruptedException {
        MainActivity main = portsAt(41.38, 2.18);
        ListView list = list(main);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The real network info is kept so it can be restored after the offline request.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListAdapter a = list.getAdapter();
        a.getView(10, null, list); // the list's end: page 2 is asked for offline
        // A page asked for offline ends in the OfflineActivity, not in an error row.
        waitUntil(() -> { Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && OfflineActivity.class.getName().equals(i.getComponent().getClassName()); });
        shadowOf(cm).setActiveNetworkInfo(network);
        // Binding the last row again once the network is back asks for page 2 a second time.
        waitUntil(() -> a.getView(a.getCount() - 1, null, list) != null && a.getCount() == 12);
        assertEquals("Marina Deportiva de Alicante", port(list, 11).getName());
    }

    @Test
    public void aRecycledRowOfAPortWithoutCountOrCoordinatesShowsNeither() throws InterruptedException {
        ListView list = list(portsAt(41.38, 2.18));
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // These edits change the adapter's own Port objects, so the next bind sees them.
        port(list, 1).setNumamarres(null);
        port(list, 1).setLat(null);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0's view is reused as convertView for row 1. The empty texts show that the old
        // port's values are cleared, not left over.
        list.getAdapter().getView(1, row, list);
        assertEquals("", TestUtil.text(row, R.id.textViewMoorin));
        assertEquals("", TestUtil.text(row, R.id.textViewDistance));
    }

    @Test
    public void searchFindsByNameFindsNothingAndCollapsingRestoresTheList() throws InterruptedException {
        MainActivity main = portsAt(41.38, 2.18);
        ListView list = list(main);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        SearchView search = search(main, R.id.action_search);
        search.setQuery("roses", true);
        // A search replaces the list with its matches, with no pending row.
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != null);
        assertEquals("Port Esportiu de Roses", HomeFragmentTest.text(list, 0, R.id.textViewPortName));
        search.setQuery("xyz", true);
        waitUntil(() -> list.getAdapter().getCount() == 0 && list.getEmptyView().getVisibility() == View.VISIBLE);
        MenuItemCompat.collapseActionView(menuItem(main, R.id.action_search));
        // Collapsing the search view brings back page 1 with its pending row.
        waitUntil(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void theStarAsksForLoginThenMarksAndUnmarksAFavourite() throws InterruptedException {
        // Clears the stub's favourites for user "1" so the first star press marks rather than
        // unmarks.
        PortsApi.favourites("1").clear();
        MainActivity main = portsAt(41.38, 2.18);
        waitUntil(() -> list(main).getAdapter().getCount() == 11);
        list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.imageViewFavPort).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Logged out, the star starts login for a result with request code 4.
        assertEquals(4, login.requestCode);

        // logged in (with alerts on): the list comes again, now with the user's favourites
        TestUtil.logIn("1", "Ana", "Marin", "token-ana-1");
        // Push alerts on, so marking a favourite also subscribes to its channel.
        Smartport.getPreferencesManager().setPrefPushE(true);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        // Runs the reload posted after the login result before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list(main).getAdapter().getCount() == 11);
        ListView list = list(main);
        star(list).performClick();
        waitUntil(() -> PortsApi.favourites("1").contains("6") && port(list, 0).isFav());
        assertEquals(R.drawable.ic_fav_on, shadowOf(star(list).getDrawable()).getCreatedFromResId());
        // The channel is "P" followed by the port id, here 6.
        waitUntil(() -> channels().contains("P6"));

        star(list).performClick();
        waitUntil(() -> !PortsApi.favourites("1").contains("6") && !port(list, 0).isFav());
        assertEquals(R.drawable.ic_fav_off, shadowOf(star(list).getDrawable()).getCreatedFromResId());
        waitUntil(() -> !channels().contains("P6"));
    }

    private static ImageView star(ListView list) {
        // A fresh row is bound each time, so the star reflects the port's current state.
        View row = list.getAdapter().getView(0, null, list);
        return (ImageView) row.findViewById(R.id.imageViewFavPort);
    }

    private static java.util.List<Object> channels() {
        // getList returns null when no channel was ever stored, and an empty list is returned
        // instead.
        java.util.List<Object> c = ParseInstallation.getCurrentInstallation().getList("channels");
        return c == null ? new java.util.ArrayList<Object>() : c;
    }
}
