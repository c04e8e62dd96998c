/*
 * Checks each account form's input checks. Each form starts with valid values, and each refused
 * call sets one field to a bad value, taps the send button and expects one toast, so the calls
 * follow the forms' check order. nothingSent then lets pending work settle and requires the last
 * toast to still be the current one, since a reply would have replaced it. Each test finally reads
 * the service data to show it is unchanged.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.solvovel.ladycare.AccountForms.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The input checks of the account forms, each refusing one bad field while the others are valid;
 * a refused form sends nothing.
 */
public class FormChecksTest extends AppTest {

    /** After the checks nothing reaches the service: no reply replaces the last check's toast. */
    private void nothingSent(int lastToast) {
        // Settling first gives any reply that had been sent the chance to show its own toast.
        settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(lastToast), toast());
    }

    @Test
    public void logInRefusesBadMobileAndPasswordBeforeSending() throws Exception {
        LogIn a = start(LogIn.class);
        // Valid mobile and password values go in first, so each refusal below depends on one
        // field.
        type(a, R.id.mob, MOBILE);
        type(a, R.id.pass, PASSWORD);
        refused(a, R.id.login, R.id.mob, "", R.string.Please_enter_mobile_number);
        refused(a, R.id.login, R.id.mob, "079-000", R.string.Please_enter_valid_mobile_number);
        refused(a, R.id.login, R.id.pass, "", R.string.Please_enter_password);
        refused(a, R.id.login, R.id.pass, "lina 123", R.string.entervalidpass);
        nothingSent(R.string.entervalidpass);
        // The empty logins array shows that no login reached the service.
        assertEquals(0, service.data.getJSONArray("logins").length());
    }

    @Test
    public void newAccountRefusesEachBadField() throws Exception {
        NewAccount a = start(NewAccount.class);
        // fillSignUp fills every field validly with a mobile number no stored user has.
        AccessJobsTest.fillSignUp(a, "0790000009");
        int s = R.id.signup;
        refused(a, s, R.id.firstname, "", R.string.Please_enter_first_name);
        refused(a, s, R.id.firstname, "Ma", R.string.First_name_must_be_more_than_3_characters);
        refused(a, s, R.id.firstname, "Ma@ya", R.string.First_name_contains_special_characters);
        refused(a, s, R.id.lastname, "", R.string.Please_enter_last_name);
        refused(a, s, R.id.lastname, "Sa", R.string.Last_name_must_be_more_than_3_characters);
        refused(a, s, R.id.lastname, "Sa-leh", R.string.Last_name_contains_special_characters);
        refused(a, s, R.id.mob, "", R.string.Please_enter_mobile_number);
        refused(a, s, R.id.mob, "0790 09", R.string.Please_enter_valid_mobile_number);
        refused(a, s, R.id.pass, "", R.string.Please_enter_password);
        refused(a, s, R.id.pass, "maya.123", R.string.entervalidpass);
        refused(a, s, R.id.pass, "maya1", R.string.passwordmustbemorethan6number);
        refused(a, s, R.id.email, "", R.string.Please_enter_email);
        refused(a, s, R.id.email, "maya@example", R.string.Please_enter_valid_email);
        View root = a.getWindow().getDecorView();
        // Position 0 is the spinner's prompt, which the form takes as no area. The email is given
        // a valid value, so the area check is reached.
        pick(root, R.id.area, 0);
        refused(a, s, R.id.email, "maya@example.com", R.string.Please_enter_area);
        // With the country also on its prompt, the country toast is expected instead.
        pick(root, R.id.country, 0);
        refused(a, s, R.id.email, "maya@example.com", R.string.choosec);
        nothingSent(R.string.choosec);
        // No user with id 4 was created.
        assertNull(service.find("users", 4));
    }

    @Test
    public void forgetPassRefusesBadMobileAndEmail() throws Exception {
        ForgetPass a = start(ForgetPass.class);
        type(a, R.id.mob, MOBILE);
        type(a, R.id.email, "lina@example.com");
        refused(a, R.id.reset, R.id.mob, "", R.string.Please_enter_mobile_number);
        refused(a, R.id.reset, R.id.mob, "+962 79", R.string.Please_enter_valid_mobile_number);
        refused(a, R.id.reset, R.id.email, "", R.string.Please_enter_email);
        refused(a, R.id.reset, R.id.email, "lina.example.com", R.string.Please_enter_valid_email);
        nothingSent(R.string.Please_enter_valid_email);
        // The reset flag stays 0 for user 1.
        assertEquals(0, service.find("users", 1).getInt("u_reset_password"));
    }

    /** NewPass and NewMob share their checks but not their code: both are run. */
    @Test
    public void newPassAndNewMobRefuseWrongOldPasswordAndBadNewOne() throws Exception {
        storeClient();
        // The same checks run on both classes in turn, with one stored client serving both.
        for (Class<? extends ReceiverActivity> type : new Class[]{NewPass.class, NewMob.class}) {
            // Each screen gets the client's mobile number as its "phone" extra.
            ReceiverActivity a = Robolectric.buildActivity(type,
                    new Intent(RuntimeEnvironment.getApplication(), type).putExtra("phone", MOBILE)).setup().get();
            type(a, R.id.oldpass, PASSWORD);
            type(a, R.id.pass, "lina456");
            type(a, R.id.conpass, "lina456");
            // An old password that differs from the stored one is refused with the oldpass toast.
            refused(a, R.id.reset, R.id.oldpass, "lina999", R.string.oldpass);
            refused(a, R.id.reset, R.id.pass, "", R.string.Please_new_enter_password);
            refused(a, R.id.reset, R.id.pass, "lina 456", R.string.newentervalidpass);
            refused(a, R.id.reset, R.id.pass, "lina4", R.string.passwordmustbemorethan6number);
            // A confirmation that differs from the new password is refused.
            refused(a, R.id.reset, R.id.conpass, "lina457", R.string.matches);
            nothingSent(R.string.matches);
        }
        // The stored password is unchanged after both screens.
        assertEquals(PASSWORD, service.find("users", 1).getString("u_password"));
    }

    @Test
    public void updateAccountRefusesBadNamesAndMissingPlace() throws Exception {
        storeClient();
        UpdateAccount a = start(UpdateAccount.class);
        View root = a.getWindow().getDecorView();
        int u = R.id.update;
        // Area position 1 is picked first, so a missing area cannot stop the name checks.
        pick(root, R.id.area, 1);
        refused(a, u, R.id.firstname, "", R.string.Please_enter_first_name);
        refused(a, u, R.id.firstname, "Li", R.string.First_name_must_be_more_than_3_characters);
        refused(a, u, R.id.firstname, "Li+na", R.string.First_name_contains_special_characters);
        refused(a, u, R.id.lastname, "", R.string.Please_enter_last_name);
        refused(a, u, R.id.lastname, "Ha", R.string.Last_name_must_be_more_than_3_characters);
        refused(a, u, R.id.lastname, "Had.dad", R.string.Last_name_contains_special_characters);
        pick(root, R.id.area, 0);
        refused(a, u, R.id.lastname, "Haddadin", R.string.Please_enter_area);
        pick(root, R.id.country, 0);
        refused(a, u, R.id.lastname, "Haddadin", R.string.choosec);
        nothingSent(R.string.choosec);
        // The stored last name is unchanged.
        assertEquals("Haddad", service.find("users", 1).getString("u_lastname"));
    }
}
