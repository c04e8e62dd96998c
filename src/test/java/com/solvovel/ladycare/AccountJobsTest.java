/*
 * Robolectric tests for the screens reached from UpdateAccount, each run with the seeded client
 * stored as logged in. The password and phone tests open the child form, fill it, wait for it to
 * finish and then check the new value both on the service and in the app's stored login. The
 * update test waits for the stored country and area to load into the spinners, then changes the
 * area and the last name and checks both places.
 */
package com.solvovel.ladycare;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import static com.solvovel.ladycare.AccountForms.*;
import static org.junit.Assert.assertEquals;

/** From UpdateAccount: change password, change phone, update the account. */
public class AccountJobsTest extends AppTest {

    @Test
    public void changePasswordStoresItOnServiceAndInApp() throws Exception {
        // storeClient has to run before start so that UpdateAccount reads a logged-in user.
        storeClient();
        UpdateAccount account = start(UpdateAccount.class);
        click(account, R.id.changepass);
        NewPass form = next(account, NewPass.class);
        type(form, R.id.oldpass, PASSWORD);
        type(form, R.id.pass, "lina456");
        type(form, R.id.conpass, "lina456");
        click(form, R.id.reset);
        waitFor(form::isFinishing);
        assertEquals("lina456", service.find("users", 1).getString("u_password"));
        assertEquals("lina456", Functions.getPass(form));
    }

    @Test
    public void changePhoneStoresNumberOnServiceAndInApp() throws Exception {
        storeClient();
        UpdateAccount account = start(UpdateAccount.class);
        click(account, R.id.changephone);
        NewMob form = next(account, NewMob.class);
        assertEquals(MOBILE, text(form, R.id.mob));
        type(form, R.id.mob, "0790000009");
        type(form, R.id.oldpass, PASSWORD);
        // The phone form also asks for the password three times; typing the same one keeps the
        // password unchanged, so only the number changes.
        type(form, R.id.pass, PASSWORD);
        type(form, R.id.conpass, PASSWORD);
        click(form, R.id.reset);
        waitFor(form::isFinishing);
        assertEquals("0790000009", service.find("users", 1).getString("u_mobilenumber"));
        assertEquals("0790000009", Functions.getPhone(form));
        assertEquals("1", Functions.getUserId(form));
    }

    @Test
    public void updateAccountShowsStoredUserAndSavesChanges() throws Exception {
        storeClient();
        UpdateAccount account = start(UpdateAccount.class);
        assertEquals("Lina", text(account, R.id.firstname));
        assertEquals(MOBILE, text(account, R.id.mob));
        assertEquals("lina@example.com", text(account, R.id.email));
        Spinner country = account.findViewById(R.id.country), area = account.findViewById(R.id.area);
        // Areas load only after the country reply, so the test waits for three area rows and the
        // stored area at row 1 before reading names.
        waitFor(() -> area.getAdapter().getCount() == 3 && area.getSelectedItemPosition() == 1);
        assertEquals("Jordan", account.countries.getname(country.getSelectedItemPosition()));
        assertEquals("Amman", account.areas.getname(1));
        View root = account.getWindow().getDecorView();
        pick(root, R.id.area, 2);
        type(account, R.id.lastname, "Haddadin");
        click(account, R.id.update);
        // After saving, UpdateAccount starts a new UpdateAccount, so that is the next screen
        // awaited.
        next(account, UpdateAccount.class);
        toasted(R.string.accountupdated);
        assertEquals("Haddadin", service.find("users", 1).getString("u_lastname"));
        assertEquals(2, service.find("users", 1).getInt("u_area_id"));
        assertEquals(2, Functions.getArea(account));
        assertEquals("Haddadin", Functions.getsecondname(account));
    }
}
