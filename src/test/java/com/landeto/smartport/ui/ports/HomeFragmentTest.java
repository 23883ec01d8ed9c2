/*
 * Opens MainActivity on the home drawer row with the device placed at given coordinates, then
 * waits for HomeFragment's list to reach an expected row count before reading and tapping rows.
 * The rows come in order: the weather header, the zones, the categories and the premium ports.
 * Their counts change with position, because zones and nearest ports depend on distance. The text
 * and tap helpers are package-visible, and MapAndFavouritesTest reuses them.
 */
package com.landeto.smartport.ui.ports;

import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.TestUtil;
import com.landeto.smartport.entities.Port.Category;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.entities.Port.Zone;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.weather.MapWeatherPortsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Home: local weather, then the zones, categories and premium ports around the device. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by openHomeAt and used by the test that called it.
     */
    private MainActivity main;
    private ListView list;

    private void openHomeAt(double lat, double lon, int rows) throws InterruptedException {
        TestUtil.deviceAt(lat, lon);
        main = TestUtil.openDrawerRow(MainActivity.POS_HOME);
        list = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main)).getListView();
        // Waits for the exact count, so assertions run only after every section of the list has
        // been filled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    static String text(ListView list, int position, int id) {
        // Passing a null convertView builds a fresh row, so text is read without depending on the
        // rows currently on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent tap(MainActivity main, ListView list, int position) {
        // Passes the position as both the position and the id. The returned intent is whatever the
        // click started, or null if it started nothing.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsWeatherZonesCategoriesAndPremiumPortsAndOpensThem() throws InterruptedException {
        // Barcelona: header, 2 zones with ports within 130 km, 4 categories, premium ports:
        // promoted (Roses, Olímpic, Dénia) then nearest (Port Vell, Olímpic, Masnou, Palamós, Roses)
        openHomeAt(41.38, 2.18, 1 + 2 + 4 + 8);
        // Searches the list's child views, so it finds the header's text view while the header is
        // on screen.
        TextView temperature = (TextView) list.findViewById(R.id.textViewTemperature);
        waitUntil(() -> temperature.getText().length() > 0);
        assertTrue(temperature.getText().toString().endsWith("ºF")); // en-US device
        assertTrue(((TextView) list.findViewById(R.id.textViewWind)).getText().toString().endsWith(" mph"));
        // Position 2 is the second zone and position 3 is the first category. Both use
        // textViewZone.
        assertEquals("Barcelona and Maresme", text(list, 2, R.id.textViewZone));
        assertEquals("Marinas", text(list, 3, R.id.textViewZone));
        assertEquals("Port Esportiu de Roses", text(list, 7, R.id.textViewPortName));
        // Position 10 is the fourth premium port, the first of the nearest ones after the three
        // promoted ports.
        assertEquals("Marina Port Vell", text(list, 10, R.id.textViewPortName));

        Intent zone = tap(main, list, 2);
        assertEquals(PortActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("2", ((Zone) zone.getParcelableExtra("zone")).getId());
        // The zone intent carries the device latitude along with the zone.
        assertEquals(41.38, zone.getDoubleExtra("lat", 0), 1e-9);
        assertEquals("2", ((Category) tap(main, list, 4).getParcelableExtra("category")).getId());
        Intent port = tap(main, list, 10);
        assertEquals(PortDetailActivityNew.class.getName(), port.getComponent().getClassName());
        assertEquals("6", ((Port) port.getParcelableExtra("port")).getId());

        // the weather header opens the weather map (drawer row 6)
        tap(main, list, 0);
        // Runs the fragment transaction the header tap posted before checking which fragment is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main) instanceof MapWeatherPortsFragment);
        assertEquals(MainActivity.POS_WEATHER_MAP, MainActivity.mDrawerList.getCheckedItemPosition());
    }

    @Test
    public void requestsCancelledWhenTheUserLeavesAreSentAgainOnReturn() throws InterruptedException {
        TestUtil.deviceAt(41.38, 2.18);
        Smartport.getPreferencesManager().setPrefHelperStart();
        // The executor drops every runnable, so the home and weather requests never run before the
        // activity is paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the home and weather requests are still out when the user leaves
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Only after the real executor is back do restart and resume have to send the requests
        // again, filling all 15 rows and the temperature.
        c.restart().resume();
        list = ((HomeFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.content_frame_main)).getListView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        TextView temperature = (TextView) list.findViewById(R.id.textViewTemperature);
        waitUntil(() -> temperature.getText().length() > 0);
    }

    @Test
    public void searchActionOpensThePortsList() throws InterruptedException {
        openHomeAt(41.38, 2.18, 15);
        // The search action replaces home with PortsFragment and moves the drawer's checked row to
        // the ports row.
        shadowOf(main).clickMenuItem(R.id.action_searchP);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame_main) instanceof PortsFragment);
        assertEquals(MainActivity.POS_PORTS, MainActivity.mDrawerList.getCheckedItemPosition());
    }

    @Test
    public void withoutZonesCategoryAndPortRowsOpenTheirOwnItem() throws InterruptedException {
        // Madrid: no port within 130 km, so no zones and no nearest ports
        openHomeAt(40.42, -3.70, 1 + 4 + 3);
        assertEquals("Yacht clubs", text(list, 2, R.id.textViewZone));
        assertEquals("2", ((Category) tap(main, list, 2).getParcelableExtra("category")).getId());
        // Position 7 is the last promoted port, with id "10".
        assertEquals("10", ((Port) tap(main, list, 7).getParcelableExtra("port")).getId());
    }
}
