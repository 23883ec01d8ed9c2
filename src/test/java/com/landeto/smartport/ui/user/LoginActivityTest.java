/*
 * Covers logging in and recovering a forgotten password. login fills both fields and clicks the
 * button, and shownAlert returns the message of the latest dialog only while it is a showing
 * CustomAlertDialog. Server replies arrive asynchronously, so tests poll with waitUntil before
 * checking the result code, the stored user and token, alerts and toasts. Checks refused locally,
 * such as an empty email, answer with a toast at once. The register and forgot-password screens
 * are reached through captured intents, and the register result is fed back by hand.
 */
package com.landeto.smartport.ui.user;

import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.stub.UserApi;
import com.landeto.smartport.ui.register.RegisterActivity;
import com.landeto.smartport.utils.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, and the forgotten password (reached from the login screen). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity login(String email, String password) {
        // setup drives the activity through resume, so its views exist before the fields are
        // filled.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editTextUser)).setText(email);
        ((EditText) a.findViewById(R.id.editTextPassword)).setText(password);
        a.findViewById(R.id.buttonLogin).performClick();
        // Returns as soon as the click is made; the login request may still be running, so callers
        // poll for its effect.
        return a;
    }

    static String shownAlert() {
        // Returning null for any other dialog type, or for a dismissed one, lets waitUntil keep
        // polling until the app's own alert shows; ModifyPasswordActivityTest reuses this helper.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof CustomAlertDialog && d.isShowing()
                ? shadowOf(d).getMessage().toString() : null;
    }

    @Test
    public void logInStoresTheUserAndItsToken() throws Exception {
        LoginActivity a = login("ana@example.com", "secret1");
        // The screen finishes only after the login reply has been handled, so finishing marks the
        // point at which the stored values can be read.
        waitUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ana@example.com", Smartport.getPreferencesManager().getCurrentUser().getEmail());
        // The stored token must map, on the server side, to user id "1", the id the test data
        // gives this account.
        assertEquals("1", UserApi.userIdForToken(Smartport.getPreferencesManager().getUserTokenId()));
    }

    @Test
    public void wrongPasswordShowsTheForbiddenDialog() throws Exception {
        // The email exists but the password does not match, so the server refuses the login.
        LoginActivity a = login("ana@example.com", "secret2");
        waitUntil(() -> shownAlert() != null);
        assertEquals(a.getString(R.string.message_forbidden_login), shownAlert());
        assertFalse(a.isFinishing());
        // A refused login leaves no token in the preferences.
        assertNull(Smartport.getPreferencesManager().getUserTokenId());
    }

    @Test
    public void emptyEmailIsNotSent() {
        LoginActivity a = login("", "secret1");
        // The empty field is caught before any request is sent, so the toast is already there and
        // no wait is needed; the toast reuses the name-missing message.
        assertEquals(a.getString(R.string.message_register_name_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registeringFromLoginLogsIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.relativeLayoutRegisterLlogin).performClick();
        // Register is started for a result, so the test takes it as an IntentForResult to reply to
        // it.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), r.intent.getComponent().getClassName());
        // Feeding RESULT_OK back stands for a finished registration; login must then finish with
        // RESULT_OK itself.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void forgotPasswordFromLoginSendsTheMail() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editTextUser)).setText("jordi@example.com");
        // The email typed on the login screen should travel to the forgot screen in the started
        // intent.
        a.findViewById(R.id.relativeLayoutForgotPassword).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgotActivity.class.getName(), i.getComponent().getClassName());

        ForgotActivity f = Robolectric.buildActivity(ForgotActivity.class, i).setup().get();
        EditText email = (EditText) f.findViewById(R.id.editTextEmailF);
        // The forgot screen fills its field from that intent.
        assertEquals("jordi@example.com", email.getText().toString());
        f.findViewById(R.id.buttonForgot).performClick();
        waitUntil(() -> shownAlert() != null);
        // The confirmation is made of two strings with a space and the email between them.
        assertEquals(f.getString(R.string.message_confirm_psw_1) + " jordi@example.com"
                + f.getString(R.string.message_confirm_psw_2), shownAlert());

        // Dismissing matters: otherwise shownAlert keeps returning the confirmation still on
        // screen, and the next waitUntil would pass at once.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        email.setText("nobody@example.com");
        f.findViewById(R.id.buttonForgot).performClick();
        waitUntil(() -> shownAlert() != null);
        // An address unknown to the server gets the forbidden message instead.
        assertEquals(f.getString(R.string.message_forbidden_forgot), shownAlert());
    }

    @Test
    public void forgotWithoutEmailIsNotSent() {
        // Built without an intent, so the email field starts empty and the click is refused
        // locally with a toast.
        ForgotActivity f = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        f.findViewById(R.id.buttonForgot).performClick();
        assertEquals(f.getString(R.string.message_error_empty_email), ShadowToast.getTextOfLatestToast());
    }
}
