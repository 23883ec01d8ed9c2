package com.landeto.smartport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.landeto.smartport.entities.User;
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
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            ok = done.getAsBoolean();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for the screen", ok);
    }

    /** Gives the device a last known GPS fix. */
    public static void deviceAt(double lat, double lon) {
        Smartport app = (Smartport) RuntimeEnvironment.getApplication();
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

    /** Stores a logged-in user as LoginActivity does (user_info, e-mail name@example.com, device id) and its token. */
    public static void logIn(String id, String name, String lastName, String token) {
        Smartport.getPreferencesManager().setCurrentUser(new Gson().fromJson("{id:'" + id + "',first_name:'" + name + "',last_name:'"
                + lastName + "',email:'" + name.toLowerCase() + "@example.com',android_id:'9774d56d682e549c'}", User.class));
        Smartport.getPreferencesManager().setUserTokenId(token);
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

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
