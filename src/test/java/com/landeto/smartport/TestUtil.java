package com.landeto.smartport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landeto.smartport.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Small helpers shared by the screen tests. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Runs the main looper until the condition holds (background tasks finish), at most ~10 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the screen", done.getAsBoolean());
    }

    /** Gives the device a last known GPS fix (and the permission to read it). */
    public static void deviceAt(double lat, double lon) {
        Smartport app = (Smartport) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** MainActivity as a returning user sees it (the first-run tour already seen), at a drawer row. */
    public static MainActivity openDrawerRow(int position) {
        Smartport.getPreferencesManager().setPrefHelperStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.mDrawerList.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Scrolls an endless list to its end: shows its pending row (a null item) until no page comes. */
    public static void scrollToEnd(ListView list) throws InterruptedException {
        ListAdapter a = list.getAdapter();
        while (a.getCount() > 0 && a.getItem(a.getCount() - 1) == null) {
            int n = a.getCount();
            a.getView(n - 1, null, list);
            waitUntil(() -> a.getCount() != n);
        }
    }
}
