/*
 * Checks the drawer's Account entry and the password-change screen. A @Before method runs
 * setPrefHelperStart before every test. openAccount clicks the Account drawer item and returns the
 * class of the activity that click starts. change fills the old, new and repeated passwords and
 * triggers the save menu action. A successful change is checked against the server's user record
 * for id "2", read through StubServer, and the old hash is put back in a finally block because
 * later tests read the same data.
 */
package com.landeto.smartport.ui.user;

import static com.landeto.smartport.TestUtil.logIn;
import static com.landeto.smartport.TestUtil.waitUntil;
import static com.landeto.smartport.ui.user.LoginActivityTest.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.stub.StubServer;
import com.landeto.smartport.ui.MainActivity;
import com.landeto.smartport.utils.MD5Converter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Change password, reached from the drawer's Account item (the login when logged out). */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    @Before
    public void tourAlreadySeen() {
        Smartport.getPreferencesManager().setPrefHelperStart();
    }

    private static String openAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // mDrawerList is read through the class, not through main; a null view is enough to fire
        // the listener for POS_ACCOUNT.
        MainActivity.mDrawerList.performItemClick(null, MainActivity.POS_ACCOUNT, 0);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static ModifyPasswordActivity change(String old, String pswNew, String repeat) {
        ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editTextInfoOldPassword)).setText(old);
        ((EditText) a.findViewById(R.id.editTextNewPassword)).setText(pswNew);
        ((EditText) a.findViewById(R.id.editTextRepeatPassword)).setText(repeat);
        // Save is a menu action, so clickMenuItem is used rather than a button click.
        shadowOf(a).clickMenuItem(R.id.action_save_psw);
        return a;
    }

    private static JsonObject storedJordi() {
        // The user list is read from the server's live data, so the object returned is the one the
        // server changes; the loop matches on the id as a string.
        for (JsonElement u : StubServer.data("users.json").getAsJsonObject().getAsJsonArray("users")) {
            if ("2".equals(u.getAsJsonObject().get("id").getAsString())) return u.getAsJsonObject();
        }
        // With no user of id "2", callers calling get on the result fail with a
        // NullPointerException.
        return null;
    }

    @Test
    public void accountItemOpensLoginWhenLoggedOut() {
        assertEquals(LoginActivity.class.getName(), openAccount());
    }

    @Test
    public void accountItemChangesThePasswordWhenLoggedIn() throws Exception {
        // logIn stores user "2" and its token, so the Account entry leads to the change screen
        // instead of the login.
        logIn("2", "Jordi", "Puig", "token-jordi-2");
        assertEquals(ModifyPasswordActivity.class.getName(), openAccount());

        // The old hash is kept so the finally block can restore it even when an assertion fails.
        String before = storedJordi().get("password").getAsString();
        try {
            ModifyPasswordActivity a = change("marinero", "velero9", "velero9");
            waitUntil(a::isFinishing);
            assertTrue(a.isFinishing());
            // The server must now hold MD5Converter.md5 of the new password, not the plain text.
            assertEquals(MD5Converter.md5("velero9"), storedJordi().get("password").getAsString());
        } finally {
            // addProperty replaces the field in the same shared object, so later reads of the user
            // see the old password again.
            storedJordi().addProperty("password", before);
        }
    }

    @Test
    public void newPasswordsThatDifferAreNotSent() {
        logIn("2", "Jordi", "Puig", "token-jordi-2");
        // The mismatch is caught before any request is sent, so the alert already shows and no
        // wait is needed.
        ModifyPasswordActivity a = change("marinero", "velero9", "velero8");
        assertEquals(a.getString(R.string.message_error_matching_psw), shownAlert());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        logIn("2", "Jordi", "Puig", "token-jordi-2");
        // The old password differs by one letter, so only the server can refuse it, hence the wait
        // for the alert.
        ModifyPasswordActivity a = change("marinera", "velero9", "velero9");
        waitUntil(() -> shownAlert() != null);
        assertEquals(a.getString(R.string.message_error_invalid_password), shownAlert());
        assertFalse(a.isFinishing());
    }
}
