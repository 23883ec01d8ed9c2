/*
 * Drives the alerts list, the alert detail screen and the push on/off switch against stub Parse
 * data. Screens are reached through openDrawerRow and read through the list adapter. Each started
 * activity is taken from a Robolectric shadow and then built with the same intent to test the next
 * screen. The channels helper reads this installation's channels from the stub backend, so the
 * switch test waits for what the server holds rather than local state.
 */
package com.landeto.smartport.ui.alerts;

import static com.landeto.smartport.TestUtil.text;
import static com.landeto.smartport.TestUtil.openDrawerRow;
import static com.landeto.smartport.TestUtil.scrollToEnd;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.Alert;
import com.landeto.smartport.entities.Port.Port;
import com.landeto.smartport.stub.ParseBackend;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.ports.PortDetailActivityNew;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The alerts list (all pages of the Parse alerts), an alert, its port's card, share, alerts on or off. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {


    @Test
    public void alertsListThenARowsAlertItsPortsCardAndShare() throws Exception {
        MainActivity main = openDrawerRow(MainActivity.POS_ALERTS);
        // The title is expected to carry one leading space before the menu string.
        assertEquals(" " + main.getString(R.string.ns_menu_snippet6), main.getSupportActionBar().getTitle());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Scrolling to the end is expected to load the next page, taking the count to 12. Without
        // scrolling the first page holds 11 rows, which the recycled-row test waits for.
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("App update", text(list.getAdapter().getView(0, null, list), R.id.postTitle));
        assertEquals("Electricity works", text(list.getAdapter().getView(11, null, list), R.id.postTitle));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Fuel dock closed", text(row, R.id.postTitle));
        assertEquals("Port de Roses", text(row, R.id.textViewAuthor));
        assertEquals("The fuel dock is closed for maintenance until Friday at 18:00.", text(row, R.id.textPost));
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        assertEquals(day.format(new Date()), text(row, R.id.textViewDatePost));

        // The click is expected to start AlertDetailActivity with the alert's fields as extras.
        // The push lookup defaults to true, so assertFalse proves the extra was set to false.
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.landeto.smartport.ui.alerts.AlertDetailActivity", open.getComponent().getClassName());
        assertFalse(open.getBooleanExtra("push", true));
        assertEquals("Fuel dock closed", open.getStringExtra("AlertTitle"));
        assertEquals("The fuel dock is closed for maintenance until Friday at 18:00.", open.getStringExtra("AlerText"));
        assertEquals("Port de Roses", open.getStringExtra("AlertAuthor"));
        // Only the end of the icon URL is checked.
        assertTrue(open.getStringExtra("AlertIcon").endsWith("_alert-1e88e5.png"));
        // Only the day is compared, because the exact millisecond timestamp is not fixed.
        assertEquals(day.format(new Date()), day.format(new Date(open.getLongExtra("AlertDate", 0))));
        assertEquals(((Alert) list.getAdapter().getItem(1)).getID(), open.getStringExtra("AlertID"));
        // The -1 default tells a missing extra apart from port 1.
        assertEquals(1, open.getIntExtra("PortId", -1));

        // Built from the list's intent, the detail shows the extras straight away, so no wait is
        // needed here. The push-started detail, by contrast, waits for its load.
        AlertDetailActivity a = Robolectric.buildActivity(AlertDetailActivity.class, open).setup().get();
        assertEquals("Fuel dock closed", text(a, R.id.textViewAlertTitleDetail));
        assertEquals("Port de Roses", text(a, R.id.textViewAlertDetailAuthor));
        assertEquals(day.format(new Date()), text(a, R.id.textViewAlertDetailDate));

        // Tapping the author is expected to look up the port and then start its card, which
        // arrives asynchronously, hence the wait.
        a.findViewById(R.id.textViewAlertDetailAuthor).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(PortDetailActivityNew.class.getName(), card.getComponent().getClassName());
        assertEquals("Port de Roses", ((Port) card.getParcelableExtra(a.getString(R.string.extra_port))).getGeneralname());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        // The started activity is a chooser. The real share intent is nested in its EXTRA_INTENT,
        // and its text is the production share URL followed by alert/<id>/read.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.smartport_url_share_prod) + "alert/" + a.getIntent().getStringExtra("AlertID") + "/read",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRecycledRowOfAnAlertWithoutTitleAuthorOrTextShowsNone() throws Exception {
        ListView list = (ListView) openDrawerRow(MainActivity.POS_ALERTS).findViewById(android.R.id.list);
        // Without scrolling only the first page loads, so the count is waited on at 11.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // Removes three fields from the adapter's item at position 2 so that binding it shows how
        // a row handles absent values.
        Alert bare = (Alert) list.getAdapter().getItem(2);
        bare.remove("title");
        bare.remove("author");
        bare.remove("text");
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 first fills the view with full data. Rebinding that same view as convertView for
        // position 2 must clear each field to empty rather than leave row 1's text behind.
        list.getAdapter().getView(2, row, list);
        assertEquals("", text(row, R.id.postTitle));
        assertEquals("", text(row, R.id.textViewAuthor));
        assertEquals("", text(row, R.id.textPost));
    }

    /** This app's installation channels as the Parse server holds them (null: not saved yet). */
    private static Set<String> channels() {
        // URLEncoder declares UnsupportedEncodingException even for UTF-8. It is rethrown
        // unchecked so the helper can be called from a waitUntil lambda.
        try {
            String where = "{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
            JsonArray found = ParseBackend.get("/installations?where=" + URLEncoder.encode(where, "UTF-8"))
                    .getAsJsonObject().getAsJsonArray("results");
            // Null means the installation is not saved yet. It never equals an expected set, so
            // waitUntil keeps polling.
            if (found.size() == 0) {
                return null;
            }
            Set<String> set = new HashSet<String>();
            JsonElement channels = found.get(0).getAsJsonObject().get("channels");
            // A saved installation with no channels field counts as an empty set.
            if (channels != null) {
                for (JsonElement c : channels.getAsJsonArray()) {
                    set.add(c.getAsString());
                }
            }
            return set;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> set(String... channels) {
        return new HashSet<String>(Arrays.asList(channels));
    }

    @Test
    public void alertsOnSubscribesToEveryoneOffClearsEveryChannel() throws Exception {
        // The alert settings row is expected to start AlertConfigActivity rather than swap a
        // fragment.
        MainActivity main = openDrawerRow(MainActivity.POS_ALERT_SETTINGS);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertConfigActivity.class.getName(), open.getComponent().getClassName());
        AlertConfigActivity a = Robolectric.buildActivity(AlertConfigActivity.class, open).setup().get();
        CheckBox check = (CheckBox) a.findViewById(R.id.checkBoxPush);
        assertFalse(check.isChecked());
        // a favourite port's channel, as the favourite star subscribes it
        ParsePush.subscribeInBackground("P1");

        check.performClick();
        assertTrue(Smartport.getPreferencesManager().getPrefPushE());
        // Switching on is expected to add the empty channel name alongside P1.
        waitUntil(() -> set("", "P1").equals(channels()));

        check.performClick();
        assertFalse(Smartport.getPreferencesManager().getPrefPushE());
        // Switching off is expected to clear every channel, P1 included, leaving an empty set.
        waitUntil(() -> set().equals(channels()));
    }
}
