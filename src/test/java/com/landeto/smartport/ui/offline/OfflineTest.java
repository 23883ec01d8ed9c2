/*
 * Checks OfflineActivity, which lists the ports stored in Realm as PortOffline rows while there is
 * no network. One test stores a port the real way, by showing PortServicesFragment online. It then
 * goes offline and follows a row to PortDetailOfflineActivity and on to PortMoreInfoActivity.
 * Another test writes Realm rows directly to check a recycled row when fields are missing, and a
 * third covers the empty list and leaving once a connectivity broadcast reports the network back.
 */
package com.landeto.smartport.ui.offline;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.model.PortOffline;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.ports.PortDetailOfflineActivity;
import com.landeto.smartport.ui.ports.PortMoreInfoActivity;
import com.landeto.smartport.ui.services.PortServicesFragment;
import com.landeto.smartport.ui.services.PortServicesTest;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ports while offline (kept by the port services map), their offline card, and a port's full description. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void goOffline() {
        // Clearing the shadow's active network makes getActiveNetworkInfo return null for any code
        // that checks connectivity.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // As the screens start it when there is no network
    private static OfflineActivity openOffline() {
        Intent i = new Intent(app(), OfflineActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(OfflineActivity.class, i).setup().get();
    }


    @Test
    public void portsSeenOnlineAreListedOfflineWithTheirCardAndDescription() throws Exception {
        // Port 1's services map is shown while online: the port is kept
        PortServicesTest.Host host = Robolectric.buildActivity(PortServicesTest.Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PortServicesFragment.newInstance(PortServicesTest.port("1"))).commitNow();
        // The water button becomes visible only after the services have loaded, and that is when
        // port 1 has been stored for offline use.
        waitUntil(() -> host.findViewById(R.id.relativeButtonWater).getVisibility() == View.VISIBLE);

        goOffline();
        OfflineActivity a = openOffline();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Exactly one row shows that only the port whose services map was shown got stored.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Port Esportiu de Roses", text(row, R.id.textViewPortName));
        assertEquals("Roses", text(row, R.id.textViewPortCity));
        assertEquals("480", text(row, R.id.textViewMoorin));

        // A row click starts the offline card. The captured intent is then used to build
        // PortDetailOfflineActivity directly.
        list.performItemClick(row, 0, 0);
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(PortDetailOfflineActivity.class.getName(), card.getComponent().getClassName());
        PortDetailOfflineActivity d = Robolectric.buildActivity(PortDetailOfflineActivity.class, card).setup().get();
        View root = d.getWindow().getDecorView();
        assertEquals("+34 900 000 001", text(root, R.id.textViewPortResourceDetailPhone));
        assertEquals("port1@ports.example", text(root, R.id.textViewPortResourceDetailEmail));
        // The latitude is shown as degrees and minutes. For example, 42.2566 gives 42º and 0.2566
        // × 60 ≈ 15.4, hence the prefix "42º 15' ", with the seconds left unchecked.
        assertTrue(text(root, R.id.textViewPortResourceDetailLat).startsWith("42º 15' "));
        // Port 1's services include water but not parking, so only the water button is visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.relativeButtonWater).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.relativeButtonParking).getVisibility());

        d.findViewById(R.id.relativeLayoutPortResourcesDetailMoreInfo).performClick();
        Intent more = shadowOf(d).getNextStartedActivity();
        assertEquals("1", ((Port) more.getParcelableExtra(PortMoreInfoActivity.EXTRA_PORT)).getId());
        PortMoreInfoActivity m = Robolectric.buildActivity(PortMoreInfoActivity.class, more).setup().get();
        // The full description is built from the name, the city and the mooring count. The text is
        // trimmed before comparing.
        assertEquals("Port Esportiu de Roses, en Roses. 480 amarres.",
                text(m.getWindow().getDecorView(), R.id.textViewMofreInfo).trim());
    }

    @Test
    public void aRecycledRowOfAPortKeptWithoutCountOrCoordinatesShowsNeither() {
        // kept as the services map keeps a port: its JSON by id
        Realm realm = Realm.getInstance(app());
        realm.beginTransaction();
        // Port 1's JSON carries the mooring count and both coordinates, while port 20 below has
        // only an id and a name.
        realm.copyToRealmOrUpdate(kept("1", "{id:'1',name:'Port Esportiu de Roses',numamarres:'480',lat:'42.2566',longitude:'3.1778'}"));
        realm.copyToRealmOrUpdate(kept("20", "{id:'20',name:'Port Nou'}"));
        realm.commitTransaction();
        // A last location is set, so a distance is computed for any port that has coordinates.
        MainActivity.mLastLocation = new Location("gps");
        goOffline();
        ListView list = (ListView) openOffline().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("480", text(row, R.id.textViewMoorin));
        // Passes the row built for port 1 back in as the recycled view. The count and distance
        // from port 1 must be cleared, not left behind.
        list.getAdapter().getView(1, row, list);
        assertEquals("Port Nou", text(row, R.id.textViewPortName));
        assertEquals("", text(row, R.id.textViewMoorin));
        assertEquals("", text(row, R.id.textViewDistance));
        // Resets the static location so later tests do not start with a location already set.
        MainActivity.mLastLocation = null;
    }

    /**
     * Builds an unmanaged PortOffline row. copyToRealmOrUpdate replaces any stored row with the
     * same id.
     */
    private static PortOffline kept(String id, String json) {
        PortOffline p = new PortOffline();
        p.setId(id);
        p.setValue(json);
        return p;
    }

    @Test
    public void withNothingKeptTheListIsEmptyAndTheScreenStaysUntilTheNetworkReturns() {
        goOffline();
        OfflineActivity a = openOffline();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        // With no stored ports, the list's empty view is the one shown.
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());

        // Back does not close the screen while offline.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A connectivity broadcast reporting that the network is back, delivered on the idle that
        // follows, is what finishes the activity.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
