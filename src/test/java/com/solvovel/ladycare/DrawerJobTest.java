/*
 * Checks the navigation drawer of HomeMenu. Positions 0 to 5 open their screens, position 4 shows
 * the count of unseen notifications, position 6 logs a client out or sends a guest to sign up, and
 * position 7 exits. Rows are read by position straight from the drawer fragment's view, so every
 * test depends on this row order. Users are set up either through storeClient or through
 * Functions.login with the guest id.
 */
package com.solvovel.ladycare;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of the menu screens. */
public class DrawerJobTest extends AppTest {

    /**
     * The fragment's root view is a ViewGroup whose children are the rows in drawer order.
     */
    private static View row(HomeMenu home, int position) {
        return ((ViewGroup) home.mNavigationDrawerFragment.getView()).getChildAt(position);
    }

    private static String text(HomeMenu home, int position, int id) {
        return ((TextView) row(home, position).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOpenTheirScreensAndShowTheUnseenCount() {
        storeClient();
        Splash splash = start(Splash.class);
        // Advances the main looper four seconds so that Splash moves on to HomeMenu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        HomeMenu home = next(splash, HomeMenu.class);
        // The home button opens the drawer, which the next assertion confirms.
        home.findViewById(R.id.home).performClick();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout))
                .isDrawerOpen(home.findViewById(R.id.navigation_drawer)));
        assertEquals("Lina Haddad", text(home, 0, R.id.name));
        // the login fetched three notifications; the ended booking's is not seen yet
        waitFor(() -> "1".equals(text(home, 4, R.id.count)));
        assertEquals(View.VISIBLE, row(home, 4).findViewById(R.id.count).getVisibility());
        // Rows 0 to 5 map in order to these screens, so row 0, which shows the user's name, opens
        // the account update screen.
        Class<?>[] screens = {UpdateAccount.class, HomeMenu.class, SpecialOffers.class, Appointments.class,
                Notifications.class, History.class};
        for (int i = 0; i < screens.length; i++) {
            row(home, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Once a row has started its screen, the menu activity is finishing.
        assertTrue(home.isFinishing());
    }

    @Test
    public void countFollowsNotificationsFetchedOnTheDrawerScreen() {
        storeClient();
        HomeMenu home = start(HomeMenu.class);
        // Before any fetch on this screen, the count view stays hidden.
        assertEquals(View.GONE, row(home, 4).findViewById(R.id.count).getVisibility());
        // a new push token makes the shown screen fetch the user's notifications
        Robolectric.setupService(PushNotiInstanceIDService.class).onTokenRefresh();
        waitFor(() -> "1".equals(text(home, 4, R.id.count)));
    }

    @Test
    public void logOutLeadsToAccessType() throws Exception {
        storeClient();
        HomeMenu home = start(HomeMenu.class);
        assertEquals(home.getString(R.string.navilogout), text(home, 6, R.id.name));
        row(home, 6).performClick();
        assertEquals(AccessType.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the stored user id.
        assertNull(Functions.getUserId(home));
        // the device is reported logged out for the client
        JSONArray devices = service.data.getJSONArray("devices");
        // The logged-out device report arrives asynchronously, so the test waits for its row.
        waitFor(() -> devices.length() > 0);
        assertEquals("1", devices.getJSONObject(0).getString("user_id"));
        // An ud_loginstate of 0 marks the device as logged out for user 1.
        assertEquals(0, devices.getJSONObject(0).getInt("ud_loginstate"));
    }

    @Test
    public void guestSignsUpAndExitFinishes() {
        // The user id "-1" makes the drawer show the guest name and a sign-up row.
        Functions.login(RuntimeEnvironment.getApplication(), "-1", 1);
        HomeMenu home = start(HomeMenu.class);
        assertEquals("Guest User", text(home, 0, R.id.name));
        assertEquals(home.getString(R.string.navisignup), text(home, 6, R.id.name));
        row(home, 6).performClick();
        Intent signUp = shadowOf(home).getNextStartedActivity();
        assertEquals(NewAccount.class.getName(), signUp.getComponent().getClassName());
        // Unlike the screen rows, sign-up leaves the menu running.
        assertFalse(home.isFinishing());
        row(home, 7).performClick();
        assertTrue(home.isFinishing());
        // Exit finishes the menu without starting another activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
