/*
 * Robolectric tests that drive the access screens against the in-process service: the guest
 * dialog, sign-up, log-in with its forced-reset branch, and the forgotten-password form. Each test
 * starts a screen, types and clicks through the AccountForms helpers, waits with next for the
 * screen that gets started, and uses back to hand a finished child's result to its parent.
 * Assertions check both the records the service keeps and what Functions stored in the app.
 */
package com.solvovel.ladycare;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import static com.solvovel.ladycare.AccountForms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guest, sign up, log in (with a forced password reset), forgotten password. */
public class AccessJobsTest extends AppTest {

    /**
     * Opens the guest dialog and waits until its fragment is attached, then picks country row 1,
     * which the area picks in the tests depend on.
     */
    private View guestDialog(AccessType access) {
        click(access, R.id.guest);
        waitFor(() -> access.getFragmentManager().findFragmentByTag("tag") != null);
        View dialog = ((GuestDialog) access.getFragmentManager().findFragmentByTag("tag")).dialog;
        pick(dialog, R.id.country, 1);
        return dialog;
    }

    @Test
    public void guestChoosesCountryAndAreaAndOpensHomeMenu() {
        AccessType access = start(AccessType.class);
        View dialog = guestDialog(access);
        // With these seeds, row 2 of the area spinner and row 1 of the country spinner store ids 2
        // and 1, as the asserts below show.
        pick(dialog, R.id.area, 2);
        dialog.findViewById(R.id.clear).performClick();
        next(access, HomeMenu.class);
        // A guest is stored with user id "-1".
        assertEquals("-1", Functions.getUserId(access));
        assertEquals(2, Functions.getArea(access));
        assertEquals(1, Functions.getCountry(access));
    }

    @Test
    public void guestWithoutAreaGetsToastAndDialogStays() {
        AccessType access = start(AccessType.class);
        guestDialog(access).findViewById(R.id.clear).performClick();
        toasted(R.string.Please_enter_area);
        // The dialog is still showing and no screen was started, so a missing area stops the guest
        // path.
        assertTrue(((GuestDialog) access.getFragmentManager().findFragmentByTag("tag")).getDialog().isShowing());
        assertNull(shadowOf(access).getNextStartedActivity());
    }

    /**
     * Fills every sign-up field with input that passes NewAccount's checks; the country is picked
     * before the area because area rows load only after a country is chosen.
     */
    static void fillSignUp(NewAccount form, String mobile) {
        type(form, R.id.firstname, "Maya");
        type(form, R.id.lastname, "Saleh");
        View root = form.getWindow().getDecorView();
        pick(root, R.id.country, 1);
        pick(root, R.id.area, 1);
        type(form, R.id.mob, mobile);
        type(form, R.id.pass, "maya123");
        type(form, R.id.email, "maya@example.com");
    }

    @Test
    public void signUpCreatesClientAndOpensHomeMenu() throws Exception {
        AccessType access = start(AccessType.class);
        // The form finishes with code 4, and back hands that result to the access screen, which
        // then starts the home menu.
        click(access, R.id.signup);
        NewAccount form = next(access, NewAccount.class);
        fillSignUp(form, "0790000009");
        click(form, R.id.signup);
        back(access, form);
        next(access, HomeMenu.class);
        // The new client is found under id 4 on the service, and the same id is stored in the app.
        assertEquals("0790000009", service.find("users", 4).getString("u_mobilenumber"));
        assertEquals("4", Functions.getUserId(access));
        assertEquals(1, Functions.getArea(access));
    }

    @Test
    public void signUpWithTakenMobileShowsServiceMessage() throws Exception {
        NewAccount form = start(NewAccount.class);
        fillSignUp(form, MOBILE);
        click(form, R.id.signup);
        toasted(R.string.Mobile_number_already_exists);
        assertNull(service.find("users", 4));
        // Nothing was stored in the app, so the user id is still null as on a new install.
        assertNull(Functions.getUserId(form));
    }

    @Test
    public void logInStoresClientAndOpensHomeMenu() {
        AccessType access = start(AccessType.class);
        click(access, R.id.login);
        LogIn login = next(access, LogIn.class);
        type(login, R.id.mob, MOBILE);
        type(login, R.id.pass, PASSWORD);
        click(login, R.id.login);
        back(access, login);
        next(access, HomeMenu.class);
        assertEquals("1", Functions.getUserId(access));
        assertEquals(PASSWORD, Functions.getPass(access));
        // The login record is written by a separate request, so the test waits for it; it must
        // hold the mobile number and state but no password.
        waitFor(() -> service.data.optJSONArray("logins").length() == 1);
        JSONObject log = service.data.optJSONArray("logins").optJSONObject(0);
        assertEquals(MOBILE + " successfull", log.optString("ll_mobilenumber") + " " + log.optString("ll_login_state"));
        assertFalse(log.has("ll_password"));
    }

    @Test
    public void logInWithWrongPasswordShowsServiceMessage() {
        LogIn login = start(LogIn.class);
        type(login, R.id.mob, MOBILE);
        type(login, R.id.pass, "lina999");
        click(login, R.id.login);
        toasted(R.string.Wrong_mobile_number_or_password);
        assertNull(Functions.getUserId(login));
    }

    /** Log-in's reset branch and a password change after a forced reset. */
    @Test
    public void accountMarkedForResetChangesPasswordThenOpensHomeMenu() throws Exception {
        AccessType access = start(AccessType.class);
        click(access, R.id.login);
        LogIn login = next(access, LogIn.class);
        type(login, R.id.mob, "0790000003");
        type(login, R.id.pass, "rana123");
        click(login, R.id.login);
        // This seeded account is flagged for a password reset, so log-in opens NewPass instead of
        // finishing.
        NewPass pass = next(login, NewPass.class);
        type(pass, R.id.oldpass, "rana123");
        type(pass, R.id.pass, "rana456");
        type(pass, R.id.conpass, "rana456");
        click(pass, R.id.reset);
        // Results unwind in order: first the password form back to log-in, then log-in back to the
        // access screen.
        back(login, pass);
        back(access, login);
        next(access, HomeMenu.class);
        assertEquals("rana456", service.find("users", 3).getString("u_password"));
        // Saving the new password clears the account's reset flag on the service.
        assertEquals(0, service.find("users", 3).getInt("u_reset_password"));
        assertEquals("rana456", Functions.getPass(access));
    }

    @Test
    public void forgotPasswordHandsNumberBackToLogIn() throws Exception {
        LogIn login = start(LogIn.class);
        click(login, R.id.reset);
        ForgetPass forget = next(login, ForgetPass.class);
        type(forget, R.id.mob, MOBILE);
        type(forget, R.id.email, "lina@example.com");
        click(forget, R.id.reset);
        // The forgotten-password screen hands back the mobile number, which log-in puts into its
        // field, and the service flags the account for a reset.
        back(login, forget);
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.mob)).getText().toString());
        assertEquals(1, service.find("users", 1).getInt("u_reset_password"));
    }

    @Test
    public void forgotPasswordWithUnknownPairShowsServiceMessage() throws Exception {
        ForgetPass forget = start(ForgetPass.class);
        type(forget, R.id.mob, MOBILE);
        type(forget, R.id.email, "rana@example.com");
        click(forget, R.id.reset);
        toasted(R.string.Mobile_number_and_email_do_not_match);
        // When the mobile number and email don't match, the stored password stays unchanged.
        assertEquals(PASSWORD, service.find("users", 1).getString("u_password"));
    }
}
