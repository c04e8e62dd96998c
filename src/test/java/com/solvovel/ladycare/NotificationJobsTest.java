/*
 * Checks the notification table in the app's local database and the paths that fill it: the login
 * fetch, pushes handled by PushNotiRecv, and the rating dialog's payment checkout. The static
 * helpers logIn, query, rateDialog and pay are also used by HistoryJobsTest. pay sets
 * ServiceStandIn.payment to a lambda that records the amount and returns a chosen code, then hands
 * the checkout activity's result back to the caller. Rows are kept once per user, type and
 * booking, and a push carrying a rate updates the stored rate.
 */
package com.solvovel.ladycare;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zentero.mobile.connect.checkout.dialog.CheckoutActivity;
import com.zentero.mobile.connect.service.ConnectService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import standin.ServiceStandIn;

import static com.solvovel.ladycare.AppointmentJobsTest.drain;
import static com.solvovel.ladycare.AppointmentJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stored notifications, pushes, the device token, and how notifications are stored. */
public class NotificationJobsTest extends AppTest {

    @After
    public void quiet() {
        drain();
    }
    /**
     * A push payload for booking 3 with booking_state "2".
     */
    static final String ENDED = "[{\"booking_state\":\"2\",\"business_name\":\"Pearl Spa\","
            + "\"business_profileimage_fullpath\":\"http://127.0.0.1:18765/img/pearl.png\",\"booking_master_id\":3}]";

    /** Logs the seeded client in on LogIn, which also stores the user's notifications. */
    static void logIn() {
        LogIn login = start(LogIn.class);
        ((EditText) login.findViewById(R.id.mob)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.pass)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // Exactly one unseen stored notification marks the end of the login's fetch.
        waitFor(() -> query("select count(*) from notification where seen=0") == 1);
    }

    static long query(String sql) {
        // Each query opens the database and closes it again. longForQuery reads the first column
        // of the first row.
        DataUse db = new DataUse(RuntimeEnvironment.getApplication());
        db.createAndOpen();
        long n = DatabaseUtils.longForQuery(db.myDbHelper.getReadableDatabase(), sql, null);
        db.closedb();
        return n;
    }

    /** Taps what opens the rating dialog, with the payment service bound. */
    static RateDialog rateDialog(Activity a, View opener) {
        // Registers ConnectService's binder with Robolectric, so the dialog's bindService call
        // gets it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ConnectService.class), new ConnectService().onBind(null));
        opener.performClick();
        // The dialog is shown under the fragment tag "tag".
        waitFor(() -> a.getFragmentManager().findFragmentByTag("tag") != null);
        return (RateDialog) a.getFragmentManager().findFragmentByTag("tag");
    }

    /** Gives stars, sends the dialog, runs the checkout; the payment service answers code. Returns the amount asked. */
    static String pay(Activity a, RateDialog rd, int stars, String code) {
        String[] amount = new String[1];
        // Each call replaces the payment hook, and amount[0] captures the sum the app sends.
        ServiceStandIn.payment = (id, sum) -> {
            amount[0] = sum;
            return code;
        };
        ((LinearLayout) rd.dialog.findViewById(R.id.starts)).getChildAt(stars - 1).performClick();
        rd.dialog.findViewById(R.id.clear).performClick();
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        // Waits for a start-for-result with request code 242, then builds that checkout and passes
        // its result code and intent back to the caller.
        waitFor(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null && r[0].requestCode == 242);
        Activity checkout = Robolectric.buildActivity(CheckoutActivity.class, r[0].intent).setup().get();
        shadowOf(a).receiveResult(r[0].intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        waitFor(() -> amount[0] != null);
        return amount[0];
    }

    private static void push(String data) {
        // The payload goes under the key json_data.
        Robolectric.setupService(PushNotiRecv.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("json_data", data)));
    }

    private static ShadowNotificationManager shown() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void storedNotificationsAreListedSeenAndOpenTheOfferOrTheRating() {
        logIn();
        Notifications n = start(Notifications.class);
        ListView lv = (ListView) n.findViewById(R.id.lv);
        assertEquals("Rose Salon has a new offer: Summer hair", text(row(lv, 0), R.id.time));
        assertEquals("Pearl Spa has ended your booking, please rate it", text(row(lv, 1), R.id.time));
        assertEquals("Rose Salon has started your booking", text(row(lv, 2), R.id.time));
        // Opening the list marks every stored notification as seen.
        assertEquals(0, query("select count(*) from notification where seen=0"));
        lv.getChildAt(0).performClick();
        // The offer row opens CertainOffer with offerid "1".
        assertEquals("1", next(n, CertainOffer.class).getIntent().getStringExtra("offerid"));
        assertEquals("3", rateDialog(n, lv.getChildAt(1)).bm_id);
    }

    @Test
    public void ratingABookingConfirmedElsewhereKeepsTheServiceRate() throws Exception {
        logIn();
        // Booking 3 is already at state 5 with rate 3 on the service before the rating.
        service.find("bookings", 3).put("state", 5).put("rate", 3);
        Notifications n = start(Notifications.class);
        RateDialog rd = rateDialog(n, row((ListView) n.findViewById(R.id.lv), 1));
        pay(n, rd, 5, "000.100.110");
        waitFor(n::isFinishing);
        // The app toasts that the booking is already confirmed and keeps rate 3 both locally and
        // on the service, even though five stars were given.
        assertEquals("This booking is already confirmed", toast());
        assertEquals(3, query("select rate from notification where bm_id=3 and type='2'"));
        assertEquals(3, service.find("bookings", 3).getInt("rate"));
    }

    @Test
    public void pushIsStoredAndShownAndANewTokenIsSent() throws Exception {
        storeClient();
        start(HomeMenu.class);
        push(ENDED);
        // With a client stored, the push is saved unseen for user 1 and also shown.
        assertEquals(1, query("select count(*) from notification where seen=0 and bm_id=3 and user_id=1"));
        Notification shown = shown().getAllNotifications().get(0);
        assertEquals("Pearl Spa has ended your booking, please rate it", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Robolectric.setupService(PushNotiInstanceIDService.class).onTokenRefresh();
        waitFor(() -> service.data.optJSONArray("devices").length() == 1);
        JSONObject device = service.data.getJSONArray("devices").getJSONObject(0);
        assertEquals("1", device.getString("user_id"));
        // The refreshed token is sent with user id 1.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.getString("ud_token_id"));
    }

    @Test
    public void notificationsAreStoredOncePerUserTypeAndBookingAndARateReplaces() {
        push(ENDED);
        // With no user logged in, a push is neither stored nor shown.
        assertEquals(0, query("select count(*) from notification"));
        assertEquals(0, shown().size());
        storeClient();
        push(ENDED);
        // Repeats of the same type and booking keep one row. The push with rate 4 sets the rate,
        // the later push without a rate leaves it at 4, and the type "1" push adds a second row.
        push(ENDED.replace("}]", ",\"rate\":4}]"));
        push(ENDED);
        push(ENDED.replace("\"2\"", "\"1\""));
        assertEquals(2, query("select count(*) from notification"));
        assertEquals(4, query("select rate from notification where type='2'"));
        // After switching to user 2, the same push is stored again as that user's own row.
        Functions.login(RuntimeEnvironment.getApplication(), "2", 3);
        push(ENDED);
        assertEquals(1, query("select count(*) from notification where user_id=2"));
    }
}
