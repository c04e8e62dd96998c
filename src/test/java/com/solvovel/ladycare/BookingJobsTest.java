/*
 * Drives the booking form, OrderDetails, end to end: it fills a cart with CartJobsTest.tick, cart
 * and order, picks a day and a time, and presses done. It then reads booking record 6 from the
 * test service. Helpers click the form's calendar cells, run the time picker through
 * CalendarAndTimeTest.confirm, pin a spot on BigMap, and answer CheckoutActivity. Activity results
 * never arrive by themselves under Robolectric, so each hand-off from BigMap or checkout is fed
 * back to the form with receiveResult. ServiceStandIn.payment is swapped per step to control what
 * each payment check answers.
 */
package com.solvovel.ladycare;

import android.app.DialogFragment;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zentero.mobile.connect.checkout.dialog.CheckoutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ServiceStandIn;

import static com.solvovel.ladycare.CartJobsTest.cart;
import static com.solvovel.ladycare.CartJobsTest.order;
import static com.solvovel.ladycare.CartJobsTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OrderDetails books the cart; BigMap picks the home location. */
@Config(shadows = BookingJobsTest.KnownPlace.class)
public class BookingJobsTest extends AppTest {

    /** Clicks the day's cell on the form's calendar, moving to the month next to the shown one when needed. */
    static void pickDay(OrderDetails order, LocalDate day) {
        // Counts whole months from the shown month to the target. Only the sign is used, so one
        // click moves one month, and the day must lie in the shown month or next to it. For
        // example, with the shown month one before the day's, months is 1 and nxt is clicked.
        int months = day.getYear() * 12 + day.getMonthValue() - order.calendar.year * 12 - order.calendar.month;
        if (months != 0)
            order.calendar.findViewById(months > 0 ? R.id.nxt : R.id.prev).performClick();
        GridView grid = (GridView) order.calendar.findViewById(R.id.whole);
        // Positions 7 to 48 are the 42 day cells, six rows of seven. CalendarAndTimeTest shows the
        // first day cell at position 7.
        for (int i = 7; i < 49; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Inactive cells hold the neighbouring months' overflow days and take no click.
            // Requiring isActivated keeps a leading "30" of the previous month from matching.
            if (cell.isActivated() && ((TextView) cell).getText().toString().equals("" + day.getDayOfMonth())) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /** Opens the time picker and sets it as CalendarAndTimeTest.confirm does. */
    static void pickTime(OrderDetails order, boolean am, float... touches) {
        order.findViewById(R.id.totaltime).performClick();
        TimePicker[] picker = new TimePicker[1];
        // The one-element array lets the lambda keep the fragment it found. The wait lasts until
        // the picker with tag fhjgj is attached and has built its view, since confirm needs that
        // view.
        waitFor(() -> (picker[0] = (TimePicker) order.getFragmentManager().findFragmentByTag("fhjgj")) != null && picker[0].getView() != null);
        CalendarAndTimeTest.confirm(picker[0], am, touches);
    }

    @Test
    public void bookingAtTheSalonIsStored() throws Exception {
        storeClient();
        // Ticks row 0 of category 0, the service that makes the cart total 20.0 in CartJobsTest.
        Uniquenessname page = tick("1", "Rose Salon", "salon", 0, 0);
        OrderDetails order = order(page, cart(page));
        order.findViewById(R.id.salon).performClick();
        // Rose Salon is opened with place "salon", so choosing salon only toasts salononly.
        assertEquals(order.getString(R.string.salononly), toast());
        LocalDate day = LocalDate.now().plusDays(2);
        pickDay(order, day);
        // Touching the dial's right edge at 0.6 of its height sets hour 3. With AM not ticked this
        // becomes 15:00, the time stored below.
        pickTime(order, false, 1, 0.6f);
        assertEquals("03 : 00\t PM", text(order, R.id.time));
        ((EditText) order.findViewById(R.id.notes)).setText("Short please");
        order.findViewById(R.id.done).performClick();
        waitFor(order::isFinishing);
        // Record 6 is the booking this test expects the form to create. The later tests assert it
        // stays null while a booking is refused.
        JSONObject b = service.find("bookings", 6);
        assertEquals("1 " + day + " 15:00:00 salon Short please 20.0", b.get("business") + " " + b.get("date") + " " + b.get("time")
                + " " + b.get("type") + " " + b.get("request") + " " + b.getDouble("total"));
        // A stored booking empties the shared cart.
        assertEquals(0, Functions.currentCard.size());
    }

    @Test
    public void pastDayOrClosedHourShowsTheServiceMessage() {
        storeClient();
        Uniquenessname page = tick("1", "Rose Salon", "salon", 0, 0);
        OrderDetails order = order(page, cart(page));
        // Yesterday must be refused with Booking_date_is_past before any booking is sent.
        pickDay(order, LocalDate.now().minusDays(1));
        pickTime(order, false, 1, 0.6f);
        order.findViewById(R.id.done).performClick();
        waitFor(() -> order.getString(R.string.Booking_date_is_past).equals(ShadowToast.getTextOfLatestToast()));
        pickDay(order, LocalDate.now().plusDays(1));
        // With no touch and AM ticked, the picker gives midnight (00:00:00 in
        // CalendarAndTimeTest), which lies outside the salon's hours.
        pickTime(order, true);
        order.findViewById(R.id.done).performClick();
        waitFor(() -> order.getString(R.string.Booking_time_outside_work_hours).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(service.find("bookings", 6));
    }

    /** Opens BigMap from the form's home row. */
    static BigMap openMap(OrderDetails order) {
        order.findViewById(R.id.homee).performClick();
        return next(order, BigMap.class);
    }

    /** The geocoder knows one address wherever the pin is. */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        /**
         * Robolectric routes every Geocoder.getFromLocation call here. Coordinates and max are
         * ignored, and one Address is returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "Rainbow Street 5");
            return Collections.singletonList(a);
        }
    }

    static void pin(BigMap map) {
        // A long click on the map fragment's view drops the pin. The test then reads it back as
        // 0.0, 0.0.
        map.getFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
    }

    /** Continues from BigMap and hands its result to the form. */
    static void back(OrderDetails order, BigMap map) {
        map.findViewById(R.id.continuee).performClick();
        assertTrue(map.isFinishing());
        // Hands BigMap's result code and intent to the form, as the system would when BigMap
        // finishes.
        shadowOf(order).receiveResult(new Intent(order, BigMap.class), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    @Test
    public void bigMapPinFillsAndReturnsTheLocation() {
        storeClient();
        Uniquenessname page = tick("2", "Home Glow", "home", 1, 0);
        OrderDetails order = order(page, cart(page));
        BigMap map = openMap(order);
        // Continuing before a pin is set must toast pinurs and keep the map open.
        map.findViewById(R.id.continuee).performClick();
        assertEquals(map.getString(R.string.pinurs), toast());
        pin(map);
        assertEquals("0.0 0.0 Rainbow Street 5", ((TextView) map.findViewById(R.id.latitude)).getText() + " "
                + ((TextView) map.findViewById(R.id.longtiude)).getText() + " " + ((EditText) map.findViewById(R.id.address)).getText());
        back(order, map);
        assertEquals("0.0 0.0 Rainbow Street 5", order.latitude + " " + order.longitude + " " + order.address);
    }

    /** Waits for the checkout screen the form starts and answers it as the SDK does (100: submitted). */
    static void checkout(OrderDetails order) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes intents off the queue one at a time, so any started
        // activity other than CheckoutActivity is skipped until checkout appears.
        waitFor(() -> (started[0] = shadowOf(order).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(CheckoutActivity.class.getName()));
        // The started intent is passed back as its own result data, with code 100.
        shadowOf(order).receiveResult(started[0], 100, started[0]);
    }

    @Test
    public void homeBookingNeedsTimeAndPlaceAndAPaidDeposit() throws Exception {
        storeClient();
        Uniquenessname page = tick("2", "Home Glow", "home", 1, 0);
        OrderDetails order = order(page, cart(page));
        LocalDate day = LocalDate.now().plusDays(1);
        // Moves a Friday to Saturday so the chosen day is never a Friday.
        if (day.getDayOfWeek() == DayOfWeek.FRIDAY)
            day = day.plusDays(1);
        pickDay(order, day);
        // With a day but no time, done asks for the time first. After the time is set, it asks for
        // the home location (nohome).
        order.findViewById(R.id.done).performClick();
        assertEquals(order.getString(R.string.Please_enter_ordertime), toast());
        pickTime(order, false, 1, 0.6f);
        order.findViewById(R.id.done).performClick();
        assertEquals(order.getString(R.string.nohome), toast());
        BigMap map = openMap(order);
        pin(map);
        back(order, map);
        String[] asked = new String[1];
        // Records the amount the form asks to be paid and answers with UNPAID's code. No booking
        // may be stored then.
        ServiceStandIn.payment = (id, amount) -> ServiceStandIn.UNPAID.code(id, asked[0] = amount);
        order.findViewById(R.id.done).performClick();
        checkout(order);
        waitFor(() -> asked[0] != null);
        settle();
        assertNull(service.find("bookings", 6));
        assertEquals("16.00", asked[0]);
        AtomicInteger asks = new AtomicInteger();
        // Counts checks. The first answers 800.120.100 and each later one falls back to UNPAID.
        ServiceStandIn.payment = (id, amount) -> asks.incrementAndGet() == 1 ? "800.120.100" : ServiceStandIn.UNPAID.code(id, amount);
        order.findViewById(R.id.done).performClick();
        checkout(order);
        waitFor(() -> asks.get() == 1);
        settle();
        // After settle the count is still 1, so the repeat check is not made at once. The next
        // line waits for the second.
        assertEquals("a pending payment is asked again after a pause", 1, asks.get());
        waitFor(() -> asks.get() == 2);
        // Once every check answers 000.100.110, the form finishes and stores the booking with its
        // 16.0 deposit and 5.0 travel.
        ServiceStandIn.payment = (id, amount) -> "000.100.110";
        order.findViewById(R.id.done).performClick();
        checkout(order);
        waitFor(order::isFinishing);
        JSONObject b = service.find("bookings", 6);
        assertEquals("home 85.0 16.0 5.0 0.0,0.0 Rainbow Street 5", b.get("type") + " " + b.getDouble("total") + " "
                + b.getDouble("deposit") + " " + b.getDouble("travel") + " " + b.get("location") + " " + b.get("address"));
    }

    @Test
    public void changedPriceIsRefreshedThenBooked() throws Exception {
        storeClient();
        Uniquenessname page = tick("1", "Rose Salon", "salon", 0, 0);
        OrderDetails order = order(page, cart(page));
        pickDay(order, LocalDate.now().plusDays(1));
        pickTime(order, false, 1, 0.6f);
        // Raising service 1's stored price to 25 after the form opened makes done show
        // ChangedPrices, under tag "tag", instead of booking.
        service.find("services", 1).put("price", 25);
        order.findViewById(R.id.done).performClick();
        waitFor(() -> order.getFragmentManager().findFragmentByTag("tag") instanceof ChangedPrices);
        ((DialogFragment) order.getFragmentManager().findFragmentByTag("tag")).getView().findViewById(R.id.done).performClick();
        // Confirming the dialog reloads prices, so the total shows 25.0 before done is pressed
        // again.
        waitFor(() -> text(order, R.id.total).equals("25.0"));
        order.findViewById(R.id.done).performClick();
        waitFor(order::isFinishing);
        assertEquals(25, service.find("bookings", 6).getDouble("total"), 0);
    }
}
