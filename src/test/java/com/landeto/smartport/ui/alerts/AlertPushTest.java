/*
 * Checks how the app turns Parse push broadcasts into notifications and where tapping each one
 * leads. The push helper broadcasts the Parse receive intent with a JSON payload, drains the main
 * looper so the receiver runs, then reads back the notification posted under the given id. The
 * opens helper reads the intent saved in that notification's content PendingIntent. Each test sets
 * the static PushReceiver.numMessages counter itself before pushing, so neither test depends on
 * the other's leftover count.
 */
package com.landeto.smartport.ui.alerts;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.stub.ParseBackend;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.PushReceiver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push alerts (first port alert, later ones, a plain one). */
@RunWith(RobolectricTestRunner.class)
public class AlertPushTest {

    /**
     * Locale.US keeps the digits and separators fixed whatever the device locale, so this matches
     * the date the detail screen is expected to print.
     */
    private static final String TODAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    /** Delivers a push as Parse does (its JSON under com.parse.Data); the notification it left. */
    private static Notification push(int notificationId, String data) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit to this app, so only its own receiver gets it,
        // and the payload sits under the com.parse.Data extra as Parse delivers it.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data));
        // Running the queued main-looper work lets the receiver post its notification before it is
        // read; without this the lookup below could find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(notificationId);
    }

    /** The screen a notification opens when tapped. */
    private static Intent opens(Notification n) {
        // getSavedIntent returns the Intent wrapped in the PendingIntent, which is what a tap
        // would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String portAlert(String text, String alertId) {
        // The text and id are spliced into the JSON unescaped, so they must contain no double
        // quote or backslash. The port id is always "1".
        return "{\"action\":\"com.landeto.smartport.UPDATE\",\"message\":{\"alert_msg\":\"" + text
                + "\",\"port_id\":\"1\",\"author\":\"Port de Roses\",\"alert_id\":\"" + alertId + "\"}}";
    }


    @Test
    public void firstPortAlertOpensItsAlertLaterOnesTheAlertsList() throws Exception {
        // Starting from zero makes the next push count as the first port alert.
        PushReceiver.numMessages = 0;
        // The where clause is JSON inside a query string, so it is URL-encoded before the stub
        // backend looks up the seeded alert's objectId.
        String where = URLEncoder.encode("{\"title\":\"Fuel dock closed\"}", "UTF-8");
        String id = ParseBackend.get("/classes/Alert?where=" + where).getAsJsonObject().getAsJsonArray("results")
                .get(0).getAsJsonObject().get("objectId").getAsString();

        // Both pushes use notification id 1, so the later one replaces the first in the
        // notification manager.
        Notification first = push(1, portAlert("Fuel dock closed", id));
        assertEquals("Port de Roses", shadowOf(first).getContentTitle());
        assertEquals("Fuel dock closed", shadowOf(first).getContentText());
        Intent open = opens(first);
        assertEquals(AlertDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra(AlertDetailActivity.ALERT_ID));
        assertEquals("1", open.getStringExtra(AlertDetailActivity.PORT_ID));

        // With the count no longer zero, the same kind of payload is expected to show the generic
        // alert_msg title and open the main screen instead of one alert.
        Notification later = push(1, portAlert("Fuel dock open again", id));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_msg), shadowOf(later).getContentTitle());
        Intent list = opens(later);
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        // Starting MainActivity with that intent is expected to check the alerts drawer row and
        // put AlertsFragment in the content frame.
        Robolectric.buildActivity(MainActivity.class, list).setup();
        assertEquals(MainActivity.POS_ALERTS, MainActivity.mDrawerList.getCheckedItemPosition());
        assertTrue(MainActivity.fragmentManager.findFragmentById(R.id.content_frame_main) instanceof AlertsFragment);

        // the first alert's screen loads it from Parse and starts the count again
        AlertDetailActivity a = Robolectric.buildActivity(AlertDetailActivity.class, open).setup().get();
        // The detail screen fills its fields asynchronously, so the test waits for a non-empty
        // title before checking any field.
        waitUntil(() -> text(a, R.id.textViewAlertTitleDetail).length() > 0);
        assertEquals("Fuel dock closed", text(a, R.id.textViewAlertTitleDetail));
        assertEquals("The fuel dock is closed for maintenance until Friday at 18:00.", text(a, R.id.textViewAlertDetailText));
        assertEquals("Port de Roses", text(a, R.id.textViewAlertDetailAuthor));
        assertEquals(TODAY, text(a, R.id.textViewAlertDetailDate));
        // Opening the detail screen is expected to reset the counter to zero.
        assertEquals(0, PushReceiver.numMessages);
    }

    @Test
    public void plainPushOpensTheApp() {
        // A payload with neither action nor message is a plain Parse alert, expected to carry the
        // app name as title and to be posted under id 2.
        Notification n = push(2, "{\"alert\":\"Regatta tomorrow\"}");
        assertEquals("SmartPort", shadowOf(n).getContentTitle());
        assertEquals("Regatta tomorrow", shadowOf(n).getContentText());
        assertEquals(MainActivity.class.getName(), opens(n).getComponent().getClassName());
        // a later port alert shown beside it leaves its tap working
        PushReceiver.numMessages = 1;
        push(1, portAlert("Fuel dock open again", "x"));
        // Posting the port alert under id 1 must leave the id-2 notification's PendingIntent live.
        assertFalse(shadowOf(n.contentIntent).isCanceled());
    }
}
