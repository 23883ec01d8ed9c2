/*
 * Tests the keys feature: registering the phone and checking its SMS code, the list of rentings, a
 * renting's card, and the keys settings for push, opening PIN, unlink and delete. Before each test
 * the KeysApi stub is reset, a user is logged in and the device is placed at a fixed location.
 * Some tests store a ready keys user in preferences instead of registering. Results arrive
 * asynchronously, so tests poll with waitUntil. Where a screen is left early, a
 * PausedExecutorService holds the AsyncTask work until runAll, the screen is destroyed, and queued
 * results are then delivered to check that nothing shows.
 */
package com.landeto.smartport.ui.keys;

import static com.landeto.smartport.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landeto.smartport.R;
import com.landeto.smartport.TestUtil;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.keys.Renting;
import com.landeto.smartport.entities.keys.UserIOMando;
import com.landeto.smartport.stub.KeysApi;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.ui.user.LoginActivity;
import com.landeto.smartport.ui.user.ModifyPersonalInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Register the phone for keys, its SMS code, my keys, a key's card, key settings, unlink, delete. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * The phone number of the account the tests expect KeysApi to hold. The validation and
     * settings tests look it up by this number.
     */
    private static final String SEED_PHONE = "600000000";

    @Before
    public void setUp() {
        // Resetting clears accounts and sent codes from earlier tests, which is what "no code was
        // sent since the reset" relies on.
        KeysApi.reset();
        TestUtil.logIn("1", "Ana", "Marin", "token-ana-1");
        // The register step is expected to pass this location on, and the test checks latitude
        // 41.37.
        TestUtil.deviceAt(41.37, 2.18);
    }

    /** Stores the seed keys user as a finished registration does. */
    private static void storeSeedKeysUser() {
        // These fields match the stub account under SEED_PHONE. The hash is stored both in the
        // user object and in its own preference, and unlink and delete are expected to clear both.
        UserIOMando u = new UserIOMando();
        u.setId("3858");
        u.setHash("hash-3858-seed");
        u.setIdSmartport("ana@example.com");
        u.setOpenCode("1234");
        u.setPush(1);
        Smartport.getPreferencesManager().setPrefIOMandoUser(u);
        Smartport.getPreferencesManager().setIOMandoHash("hash-3858-seed");
    }

    private static MainActivity openKeysRow() {
        return TestUtil.openDrawerRow(MainActivity.POS_KEYS);
    }

    private static ListView keysList(final Activity a) throws Exception {
        // A one-element array lets the lambda assign the found view, since captured locals must be
        // effectively final.
        final ListView[] list = new ListView[1];
        // A list that exists but is empty, or has no adapter yet, keeps the wait going.
        TestUtil.waitUntil(() -> (list[0] = (ListView) a.findViewById(android.R.id.list)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        return list[0];
    }

    private static String rowName(ListView list, int position) {
        // Adapter items wrap a Renting, and getItem unwraps it to read the name.
        return ((Renting) ((com.landeto.smartport.entities.weather.Item) list.getAdapter().getItem(position))
                .getItem()).getName();
    }


    @Test
    public void keysRowWithoutKeysUserRegistersThePhoneAndGoesOnToTheCode() throws Exception {
        final MainActivity main = openKeysRow();
        ((EditText) main.findViewById(R.id.editTextPhoneIoMando)).setText("611222333");
        // offline: told so, no code screen
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Setting a null active network makes the device read as offline. The earlier network is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.buttonIomandoCode).performClick();
        TestUtil.waitUntil(() -> main.getString(R.string.message_mobile_conect).equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the click is expected to only toast and start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Online, the click is expected to register the phone with the stub, send a code and then
        // start the code screen.
        main.findViewById(R.id.buttonIomandoCode).performClick();

        final Intent[] next = new Intent[1];
        TestUtil.waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(KeysRegisterValidate.class.getName(), next[0].getComponent().getClassName());
        assertEquals("611222333", next[0].getStringExtra("phone"));
        // 41.37 comes from the location set in setUp, compared with a small tolerance.
        assertEquals(41.37, next[0].getDoubleExtra("latitude", 0), 1e-9);
        // Registration is expected to store the account with the prefix 0034.
        assertEquals("0034", KeysApi.account("611222333").get("prefix").getAsString());
        assertNotNull(KeysApi.lastSmsCode("611222333"));
    }

    @Test
    public void keysRowLoggedOutOpensTheLogin() {
        Smartport.getPreferencesManager().setUserTokenId(null);
        MainActivity main = openKeysRow();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resentSmsCodeValidatesAndShowsMyKeys() throws Exception {
        // The screen is started directly with the extras that the phone step sends.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KeysRegisterValidate.class)
                .putExtra("latitude", 41.37).putExtra("longitude", 2.18).putExtra("phone", SEED_PHONE);
        final KeysRegisterValidate a = Robolectric.buildActivity(KeysRegisterValidate.class, start).setup().get();

        // Resend is expected to send a new code and restart this screen for the same phone.
        a.findViewById(R.id.textViewLabelCodeResend).performClick();
        final Intent[] again = new Intent[1];
        TestUtil.waitUntil(() -> (again[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(KeysRegisterValidate.class.getName(), again[0].getComponent().getClassName());
        assertEquals(SEED_PHONE, again[0].getStringExtra("phone"));

        ((EditText) a.findViewById(R.id.editTextCodeIOMando)).setText(KeysApi.lastSmsCode(SEED_PHONE));
        // The code entered is the one the stub last recorded for the phone.
        a.findViewById(R.id.buttonIomandoCodeValidate).performClick();

        // Validation is expected to store the keys user and show the list on this same activity.
        ListView list = keysList(a);
        assertEquals(2, list.getAdapter().getCount());
        // The rentings are expected in this order: Pantalan 5 first, then Pantalan 3.
        assertEquals("Pantalan 5", rowName(list, 0));
        assertEquals("Pantalan 3", rowName(list, 1));
        UserIOMando stored = Smartport.getPreferencesManager().getPrefIOMandoUser();
        assertEquals(KeysApi.account(SEED_PHONE).get("hash").getAsString(), stored.getHash());
        assertEquals("3858", stored.getId());
        assertEquals("1234", stored.getOpenCode());
        assertEquals(1, stored.getPush());
        assertEquals("ana@example.com", stored.getIdSmartport());
    }

    @Test
    public void answersThatComeAfterTheCodeScreenIsLeftAreDropped() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KeysRegisterValidate.class)
                .putExtra("latitude", 41.37).putExtra("longitude", 2.18).putExtra("phone", SEED_PHONE);
        ActivityController<KeysRegisterValidate> c = Robolectric.buildActivity(KeysRegisterValidate.class, start).setup();
        KeysRegisterValidate a = c.get();
        // Replacing the AsyncTask executor holds each task's background work until runAll is
        // called.
        PausedExecutorService bg = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(bg);

        a.findViewById(R.id.textViewLabelCodeResend).performClick();
        bg.runAll();   // the code is sent, its answer not yet shown
        ((EditText) a.findViewById(R.id.editTextCodeIOMando)).setText(KeysApi.lastSmsCode(SEED_PHONE));
        a.findViewById(R.id.buttonIomandoCodeValidate).performClick();
        // Runs the validation request. Its result is now queued on the main looper but not yet
        // handled.
        bg.runAll();
        // The screen is destroyed before the queued results are delivered.
        c.pause().stop().destroy();
        // Idling delivers them, and the next assert shows they started no screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shortOrWrongSmsCodeIsRefusedAndClosingGoesHome() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), KeysRegisterValidate.class)
                .putExtra("latitude", 41.37).putExtra("longitude", 2.18).putExtra("phone", SEED_PHONE);
        final KeysRegisterValidate a = Robolectric.buildActivity(KeysRegisterValidate.class, start).setup().get();
        EditText code = (EditText) a.findViewById(R.id.editTextCodeIOMando);

        // "12" has two digits and a four-digit code is required, so it is refused locally with the
        // exact toast text.
        code.setText("12");
        a.findViewById(R.id.buttonIomandoCodeValidate).performClick();
        assertEquals("Debes introducir el código de 4 digitos", ShadowToast.getTextOfLatestToast());

        code.setText("1234"); // no code was sent to this phone since the reset
        a.findViewById(R.id.buttonIomandoCodeValidate).performClick();
        // Four digits pass the local check, but the stub rejects the code, asynchronously.
        TestUtil.waitUntil(() -> "El código que has introducido es inválido. Intenta de nuevo"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Smartport.getPreferencesManager().getPrefIOMandoUser());

        // Closing is expected to ask for confirmation, and the positive button to go home.
        a.findViewById(R.id.imageViewCloseIOMando).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a bit in the flags mask.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void keysRowWithKeysUserListsTheRentingsAndOpensTheSettings() throws Exception {
        // With a stored keys user, the keys row skips registration and lists the rentings.
        storeSeedKeysUser();
        MainActivity main = openKeysRow();
        ListView list = keysList(main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pantalan 5", rowName(list, 0));
        assertEquals("Marina Sur", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.textViewRentingParking)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_keys_config);
        assertEquals(KeysConfigActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myKeysThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
        storeSeedKeysUser();
        // The start-helper preference is set here, by hand, because the activity is built directly
        // rather than through openKeysRow.
        Smartport.getPreferencesManager().setPrefHelperStart();
        PausedExecutorService bg = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(bg);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("POS", MainActivity.POS_KEYS)).setup();
        // Runs the rentings fetch. Its result stays queued until the looper idles after destroy.
        bg.runAll();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast appears once the destroyed screen's result arrives.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tappingAKeyShowsItsCard() throws Exception {
        storeSeedKeysUser();
        MainActivity main = openKeysRow();
        ListView list = keysList(main);
        // Position 1 is Pantalan 3, whose card is expected.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(KeysDetailActivityCopy.class.getName(), card.getComponent().getClassName());

        KeysDetailActivityCopy a = Robolectric.buildActivity(KeysDetailActivityCopy.class, card).setup().get();
        assertEquals("Pantalan 3", a.getSupportActionBar().getTitle().toString());
        assertEquals("Marina Sur", text(a, R.id.textViewKeysDetailParking));
        assertEquals("Moll de Ponent 4, Barcelona", text(a, R.id.textViewKeysDetailAddress));
        assertEquals("Amarre 3", text(a, R.id.textViewKeysDetailSpace));
        assertEquals("08:00 - 20:00", text(a, R.id.textViewKeysDetailHours));
        LinearLayout doors = (LinearLayout) a.findViewById(R.id.linearLayoutKeysDetailDoors);
        // Exactly one door is expected, labelled Barrera.
        assertEquals(1, doors.getChildCount());
        assertEquals("Barrera", ((TextView) doors.getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsSaveTheOpeningPinAndPushOff() throws Exception {
        storeSeedKeysUser();
        final KeysConfigActivity a = Robolectric.buildActivity(KeysConfigActivity.class).setup().get();
        // On and 1234 come from the stored user's push value 1 and opening code.
        assertEquals("On", text(a, R.id.textViewPush));
        assertEquals("1234", text(a, R.id.EditTextCodeKeys));

        a.findViewById(R.id.RelativeLayoutKeysPush).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ModifyPersonalInfoActivity.CODE_PUSH, pick.getIntExtra("modify", 0));
        ModifyPersonalInfoActivity picker = Robolectric.buildActivity(ModifyPersonalInfoActivity.class, pick)
                .setup().get();
        ListView options = (ListView) picker.findViewById(R.id.listView);
        // Option index 1 is expected to mean Off.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Both the picker's result code and its intent are passed back by hand.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Off", text(a, R.id.textViewPush));

        ((EditText) a.findViewById(R.id.EditTextCodeKeys)).setText("4321");
        shadowOf(a).clickMenuItem(R.id.action_save_keys_set);
        TestUtil.waitUntil(a::isFinishing);
        JsonObject account = KeysApi.account(SEED_PHONE);
        // The account is expected to hold the new PIN, has_push 0, and the logged-in user's first
        // and last names joined by a space.
        assertEquals("4321", account.get("open_code").getAsString());
        assertEquals(0, account.get("has_push").getAsInt());
        assertEquals("Ana Marin", account.get("name").getAsString());
        assertEquals("4321", Smartport.getPreferencesManager().getPrefIOMandoUser().getOpenCode());
        assertEquals(0, Smartport.getPreferencesManager().getPrefIOMandoUser().getPush());
    }

    @Test
    public void detachUnlinksThisPhone() throws Exception {
        storeSeedKeysUser();
        final KeysConfigActivity a = Robolectric.buildActivity(KeysConfigActivity.class).setup().get();
        // Unlink is expected to null the hash on the stub, clear both stored preferences and
        // return to MainActivity.
        a.findViewById(R.id.buttonDetachKeys).performClick();
        final Intent[] next = new Intent[1];
        TestUtil.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(Smartport.getPreferencesManager().getPrefIOMandoUser());
        assertNull(Smartport.getPreferencesManager().getIomandoHash());
        // isJsonNull means the hash field is still present but null, unlike delete, which removes
        // the whole account.
        assertTrue(KeysApi.account(SEED_PHONE).get("hash").isJsonNull());
    }

    @Test
    public void deleteRemovesTheKeysAccount() throws Exception {
        storeSeedKeysUser();
        KeysConfigActivity a = Robolectric.buildActivity(KeysConfigActivity.class).setup().get();
        a.findViewById(R.id.buttonDeleteKeys).performClick();
        // Delete is expected to remove the account from the stub entirely, so the lookup returns
        // null.
        TestUtil.waitUntil(() -> KeysApi.account(SEED_PHONE) == null);
        // and it is gone from the phone, as after an unlink
        final Intent[] next = new Intent[1];
        TestUtil.waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(Smartport.getPreferencesManager().getPrefIOMandoUser());
        assertNull(Smartport.getPreferencesManager().getIomandoHash());
    }
}
