/*
 * Drives MooringActivityCopy through its three steps under Robolectric: picking arrival and
 * departure dates, choosing a boat from a spinner that fills asynchronously, and entering a phone
 * number before the booking is sent. The helpers click a view and then either idle the main looper
 * or poll with waitUntil, so that background work has landed before anything is asserted. Each
 * booking check reads what the stub UserApi recorded. It counts from the list size read before the
 * send, so entries already in the list do not matter. Other tests hold AsyncTask work to release
 * answers late, follow the add-boat path, and open the older MooringActivity.
 */
package com.landeto.smartport.ui.mooring;

import static com.landeto.smartport.TestUtil.logIn;
import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.entities.Boat;
import com.landeto.smartport.stub.UserApi;
import com.landeto.smartport.ui.boats.BoatInfoActivity;
import com.landeto.smartport.ui.user.ModifyPersonalInfoActivity;
import com.landeto.smartport.utils.CustomAlertDialogOK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Booking a mooring in steps (dates, boat, phone), adding a boat from the boat step, the older flow. */
@RunWith(RobolectricTestRunner.class)
public class MooringTest {

    /**
     * Runs before every test, so each test acts as user "1", Ana. The booking test later expects
     * exactly these values in user_id and first_name.
     */
    @Before
    public void loginAna() {
        logIn("1", "Ana", "Marin", "token-ana-1");
    }

    /**
     * Returns the current moment shifted by the given number of days, keeping the time of day.
     * With 0 it is simply now, so the arrival and departure built from it differ by whole days.
     */
    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /**
     * Formats the date as two-digit day, two-digit month and four-digit year, which is the shape
     * expected in the recorded date_from and date_to. Locale.US keeps the digits ASCII whatever
     * the device locale is.
     */
    private static String format(Calendar c) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /** Taps a date label and picks the date in its DatePickerDialog. */
    private static void pick(Activity a, int label, Calendar c) {
        // Tapping the label opens its picker, which getLatestDialog then finds as the most
        // recently shown dialog.
        a.findViewById(label).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed on
        // unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Calls the positive-button handler directly, as if OK had been tapped, so the activity's
        // listener writes the date into the label.
        d.onClick(d, DialogInterface.BUTTON_POSITIVE);
        // Closes the picker, so no dialog is left open when the next label is tapped.
        d.dismiss();
    }

    /** Picks arrival and departure and goes to the boat step, which lists the user's boats. */
    private static Spinner toBoatStep(Activity a, Calendar in, Calendar out) throws InterruptedException {
        pick(a, R.id.textViewInfoDateIn, in);
        pick(a, R.id.textViewInfoDateOut, out);
        // Confirms the dates. The idle that follows runs the posted UI work that swaps in the boat
        // step.
        a.findViewById(R.id.buttonMooringDate).performClick();
        shadowOf(a.getMainLooper()).idle();
        Spinner spinner = (Spinner) a.findViewById(R.id.spinnerBoats);
        // The spinner gets its adapter only when the user's boats arrive from a background
        // request, so this polls for it instead of asserting at once.
        waitUntil(() -> spinner.getAdapter() != null);
        return spinner;
    }

    /**
     * Searches the adapter linearly and assumes every item is a Boat. It returns -1 when no boat
     * has that name, and setSelection(-1) would then select nothing.
     */
    private static int position(Spinner s, String name) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (name.equals(((Boat) s.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the step heading. The tests compare it with the title strings to tell which step is
     * currently shown.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.textViewLabelData)).getText().toString();
    }

    @Test
    public void bookingGoesThroughDatesBoatAndPhoneAndIsSent() throws Exception {
        // The port email passed here is what the sent booking must carry as mailto.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MooringActivityCopy.class)
                .putExtra("portName", "Port Olimpic").putExtra(MooringActivityCopy.ARG_PORTEMAIL, "marina@example.com");
        MooringActivityCopy a = Robolectric.buildActivity(MooringActivityCopy.class, i).setup().get();
        // Read before sending, so the new booking is the entry at index before.
        int before = UserApi.bookings().size();

        // arrival after departure: told so, still on the date step
        pick(a, R.id.textViewInfoDateIn, inDays(5));
        // Departure on day 2 is earlier than arrival on day 5, so the date step rejects it.
        pick(a, R.id.textViewInfoDateOut, inDays(2));
        a.findViewById(R.id.buttonMooringDate).performClick();
        assertEquals(a.getString(R.string.message_date_booking_1), ShadowToast.getTextOfLatestToast());
        // A null spinner shows that the boat step's layout was never inflated.
        assertTrue(a.findViewById(R.id.spinnerBoats) == null);
        assertEquals(a.getString(R.string.label_date_mooring_title), title(a));

        // A valid five-to-nine-day stay is used for the rest of the test and for the date
        // assertions.
        Calendar in = inDays(5), out = inDays(9);
        Spinner spinner = toBoatStep(a, in, out);
        assertEquals(a.getString(R.string.label_boat_mooring_title), title(a));
        // Gaviota must be listed too, so the spinner holds more than just the boat that gets
        // chosen.
        assertTrue(position(spinner, "Gaviota") >= 0);
        spinner.setSelection(position(spinner, "Tramontana"));
        a.findViewById(R.id.buttonBoatMooring).performClick();
        shadowOf(a.getMainLooper()).idle();

        assertEquals(a.getString(R.string.label_phone_mooring_title), title(a));
        // Confirming with an empty phone field only raises the message_phone_booking toast.
        a.findViewById(R.id.buttonPhoneMooring).performClick();
        assertEquals(a.getString(R.string.message_phone_booking), ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.editTextPhoneMooring)).setText("600111222");

        // offline: nothing is booked, told so, still on the phone step
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored once the offline case has been checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network, getActiveNetworkInfo returns null, which the activity treats
        // as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.buttonPhoneMooring).performClick();
        waitUntil(() -> a.getString(R.string.service_not_available_alert).equals(ShadowToast.getTextOfLatestToast()));
        // No confirmation dialog appeared and the activity did not finish, so the user can retry
        // from the same step.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomAlertDialogOK);
        assertFalse(a.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.buttonPhoneMooring).performClick();

        // The CustomAlertDialogOK confirmation shows up only after the booking request has
        // returned.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialogOK);
        assertEquals(before + 1, UserApi.bookings().size());
        Map<String, String> b = UserApi.bookings().get(before);
        assertEquals("Tramontana", b.get("name"));
        // The registration comes from the stub's record for the Tramontana boat, not from anything
        // typed on screen.
        assertEquals("7-BA-2-456-09", b.get("vessel_registration"));
        assertEquals(format(in), b.get("date_from"));
        assertEquals(format(out), b.get("date_to"));
        assertEquals("600111222", b.get("phone"));
        assertEquals("marina@example.com", b.get("mailto"));
        assertEquals("1", b.get("user_id"));
        assertEquals("Ana", b.get("first_name"));

        // Dismissing the confirmation closes the booking screen. The idle lets the dismiss handler
        // run before isFinishing is checked.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(a.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void answersThatComeAfterTheStepOrScreenIsLeftAreDropped() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MooringActivityCopy.class)
                .putExtra(MooringActivityCopy.ARG_PORTEMAIL, "marina@example.com");
        ActivityController<MooringActivityCopy> c = Robolectric.buildActivity(MooringActivityCopy.class, i).setup();
        MooringActivityCopy a = c.get();

        // back from the boat step before its boats come
        PausedExecutorService bg = new PausedExecutorService();
        // AsyncTask bodies now wait in the paused executor until runAll, so the boats can only
        // arrive after the user has gone back.
        ShadowPausedAsyncTask.overrideExecutor(bg);
        pick(a, R.id.textViewInfoDateIn, inDays(1));
        pick(a, R.id.textViewInfoDateOut, inDays(3));
        a.findViewById(R.id.buttonMooringDate).performClick();
        shadowOf(a.getMainLooper()).idle();
        a.findViewById(R.id.imageViewBack).performClick();
        // Gives any delayed UI transition from the back tap a second to run before the held
        // request is released.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bg.runAll();
        shadowOf(a.getMainLooper()).idle();
        // The date title is still shown, so the late list of boats did not bring the boat step
        // back.
        assertEquals(a.getString(R.string.label_date_mooring_title), title(a));

        // the screen closed before the booking's answer comes
        ShadowPausedAsyncTask.overrideExecutor(null);
        Spinner spinner = toBoatStep(a, inDays(1), inDays(3));
        spinner.setSelection(position(spinner, "Tramontana"));
        a.findViewById(R.id.buttonBoatMooring).performClick();
        shadowOf(a.getMainLooper()).idle();
        ((TextView) a.findViewById(R.id.editTextPhoneMooring)).setText("600111222");
        int before = UserApi.bookings().size();
        ShadowPausedAsyncTask.overrideExecutor(bg);
        a.findViewById(R.id.buttonPhoneMooring).performClick();
        // The booking's background body runs here, but its result is posted to the main looper and
        // stays queued until the idle after destroy.
        bg.runAll();
        c.pause().stop().destroy();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(before + 1, UserApi.bookings().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomAlertDialogOK);
    }

    @Test
    public void aBoatAddedFromTheBoatStepIsListedThere() throws Exception {
        MooringActivityCopy a = Robolectric.buildActivity(MooringActivityCopy.class).setup().get();
        toBoatStep(a, inDays(1), inDays(3));
        // The add label starts BoatInfoActivity for a result. The intent is captured with its
        // "MOORING" extra set to "1".
        a.findViewById(R.id.textViewLabelBoatAdd).performClick();
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BoatInfoActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("1", add.intent.getStringExtra("MOORING"));

        // Runs BoatInfoActivity on the captured intent, as if the mooring screen had launched it.
        BoatInfoActivity info = Robolectric.buildActivity(BoatInfoActivity.class, add.intent).setup().get();
        ((TextView) info.findViewById(R.id.editTextBoatName)).setText("Poniente");
        ((TextView) info.findViewById(R.id.editTextBoatRegistration)).setText("7-BA-9-900-01");
        // Tapping the boat type starts a picker. Its result is fed straight back with EXTRA_RESULT
        // "5" as the chosen type.
        info.findViewById(R.id.textViewBoatType).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ModifyPersonalInfoActivity.EXTRA_RESULT, "5"));
        info.findViewById(R.id.buttonSaveBoat).performClick();
        // Saving goes through a background request, so the test waits for BoatInfoActivity to
        // finish and then checks RESULT_OK.
        waitUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // Hands RESULT_OK back to the mooring screen with no data. The screen is expected to
        // reload the user's boats on its own.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, null);
        shadowOf(a.getMainLooper()).idle();
        Spinner spinner = (Spinner) a.findViewById(R.id.spinnerBoats);
        // Polls until the reloaded adapter lists the boat that was just saved.
        waitUntil(() -> spinner.getAdapter() != null && position(spinner, "Poniente") >= 0);
    }

    @Test
    public void olderFlowGoesFromDatesToTheBoats() throws Exception {
        MooringActivity a = Robolectric.buildActivity(MooringActivity.class).setup().get();
        // Arrival and departure fall on the same day, and the older activity still goes on to the
        // boat step with them.
        Spinner spinner = toBoatStep(a, inDays(0), inDays(0));
        assertTrue(position(spinner, "Tramontana") >= 0);
    }
}
