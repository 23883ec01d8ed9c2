/*
 * The app's start on this machine (not a test): Robolectric stands in for the device.
 * It brings up the stand-in backend, lets Android start the app as it would (the Smartport
 * application, then the launcher activity from the manifest) at a device location (-Dlat, -Dlon),
 * and prints what the first screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.landeto.smartport.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(System.getProperty("lat", "41.37")));
        here.setLongitude(Double.parseDouble(System.getProperty("lon", "2.18")));
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 50; i++) {   // let background loads finish
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            System.out.println("-- first run: it opens " + next.getComponent().getShortClassName());
        }
        ListView drawer = (ListView) activity.findViewById(com.landeto.smartport.R.id.left_drawer);
        System.out.println("-- drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("  " + i + ": " + texts(row));
        }
        System.out.println("-- screen:");
        View content = activity.findViewById(com.landeto.smartport.R.id.content_frame_main);
        printLists(content);
    }

    private static void printLists(View v) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printLists(g.getChildAt(i));
        } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) v).getText());
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(t).append(' ');
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }
}
