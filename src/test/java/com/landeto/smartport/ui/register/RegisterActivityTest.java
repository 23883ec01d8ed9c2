/*
 * Exercises the three-step registration in RegisterActivity: e-mail, then a password and its
 * repeat, then first and last name. The field a holds the activity built by toPasswordStep, and
 * the type and click helpers act on it, so each test calls toPasswordStep first. Each click idles
 * the main looper so the step change it triggers is done before the next field is looked up. The
 * tests cover a full sign-up ending in RESULT_OK with user and token stored, passwords that
 * differ, an empty e-mail, and an e-mail that is already registered.
 */
package com.landeto.smartport.ui.register;

import static com.landeto.smartport.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.landeto.smartport.R;
import com.landeto.smartport.Smartport;
import com.landeto.smartport.entities.User;
import com.landeto.smartport.stub.UserApi;
import com.landeto.smartport.utils.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register in three steps: e-mail, password twice, name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Set by toPasswordStep; null until then, so type and click cannot be used before it.
     */
    private RegisterActivity a;

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs posted work such as the swap to the next step's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toPasswordStep(String email) {
        // Builds a fresh activity on each call, fills the e-mail and presses next; a valid address
        // moves on to the password step.
        a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(R.id.editTextRegisterEmail, email);
        click(R.id.buttonNextEmail);
    }

    @Test
    public void threeStepsCreateTheAccountAndLogIn() throws Exception {
        toPasswordStep("nuria@example.com");
        assertEquals(a.getString(R.string.register_label_password),
                ((TextView) a.findViewById(R.id.textViewLabelRegister)).getText().toString());
        type(R.id.editTextRegisterPassword, "ancla22");
        type(R.id.editTextRegisterVerifyPassword, "ancla22");
        click(R.id.buttonNextPassword);
        type(R.id.editTextRegisterUserName, "Łucja");
        type(R.id.editTextRegisterUserLastName, "Vidal");
        click(R.id.buttonRegister);
        // Registration finishes the activity only after the account is created, which happens
        // after this click returns, so the test polls for it.
        waitUntil(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        User u = Smartport.getPreferencesManager().getCurrentUser();
        assertEquals("Łucja", u.getFirstName());
        // The stored token must resolve to the stored user's id, tying both preferences to the
        // account just created.
        assertEquals(u.getId(), UserApi.userIdForToken(Smartport.getPreferencesManager().getUserTokenId()));
    }

    @Test
    public void passwordsThatDifferStayOnThePasswordStep() {
        toPasswordStep("pere@example.com");
        type(R.id.editTextRegisterPassword, "ancla22");
        type(R.id.editTextRegisterVerifyPassword, "ancla23");
        click(R.id.buttonNextPassword);
        // Differing passwords give this toast, and the password field stays in the layout instead
        // of moving on to the name step.
        assertEquals(a.getString(R.string.message_error_matching_psw), ShadowToast.getTextOfLatestToast());
        assertNotNull(a.findViewById(R.id.editTextRegisterPassword));

        click(R.id.imageViewBackRegister);   // the back arrow walks back to the e-mail step
        // The e-mail typed at the start is still in its field after walking back.
        assertEquals("pere@example.com",
                ((EditText) a.findViewById(R.id.editTextRegisterEmail)).getText().toString());
    }

    @Test
    public void emptyEmailStaysOnTheFirstStep() {
        toPasswordStep("");
        // An empty address is refused on the first step with a toast, and the e-mail field and
        // label are still shown.
        assertEquals(a.getString(R.string.message_forbidden_forgot), ShadowToast.getTextOfLatestToast());
        assertNotNull(a.findViewById(R.id.editTextRegisterEmail));
        assertEquals(a.getString(R.string.register_label_email),
                ((TextView) a.findViewById(R.id.textViewLabelRegister)).getText().toString());
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        // This address is already registered, so the final step is refused even though the earlier
        // steps pass.
        toPasswordStep("ana@example.com");
        type(R.id.editTextRegisterPassword, "ancla22");
        type(R.id.editTextRegisterVerifyPassword, "ancla22");
        click(R.id.buttonNextPassword);
        type(R.id.editTextRegisterUserName, "Ana");
        click(R.id.buttonRegister);
        // The refusal arrives later as a CustomAlertDialog, and the activity must stay open.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof CustomAlertDialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(a.getString(R.string.message_register_email_already_registered),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());
    }
}
