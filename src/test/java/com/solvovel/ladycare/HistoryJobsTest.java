/*
 * Drives History against the service's seeded past bookings. The list is filtered by start and end
 * dates picked on CustomeCalendar, and tapping a row opens CertainHistory, where an ended booking
 * is rated and the remainder paid. pick() steps the calendar month by month to the target date and
 * taps that day's cell. The tall screen qualifier keeps the list rows laid out while the calendar
 * is open.
 */
package com.solvovel.ladycare;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static com.solvovel.ladycare.AppointmentJobsTest.drain;
import static com.solvovel.ladycare.AppointmentJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** History lists past bookings between the dates picked on its calendar; an ended one is rated and paid. */
/* a phone tall enough to keep rows in the list while the calendar is open */
@Config(qualifiers = "w360dp-h760dp")
public class HistoryJobsTest extends AppTest {

    @After
    public void quiet() {
        drain();
    }

    private static String names(ListView lv) {
        StringBuilder s = new StringBuilder();
        // Only rows laid out as children are read, which is why the screen must be tall.
        for (int i = 0; i < lv.getChildCount(); i++)
            s.append(text(lv.getChildAt(i), R.id.name)).append(';');
        return s.toString();
    }

    /** Taps a date filter row, then the day d on the calendar it opened. */
    private static void pick(History h, int filter, LocalDate d) {
        h.findViewById(filter).performClick();
        CustomeCalendar cal = (CustomeCalendar) h.findViewById(R.id.date);
        // Months are compared as year * 12 + month, so that the first month of a year comes right
        // after the last month of the previous year, one step apart.
        int month = d.getYear() * 12 + d.getMonthValue();
        while (cal.year * 12 + cal.month > month) cal.findViewById(R.id.prev).performClick();
        while (cal.year * 12 + cal.month < month) cal.findViewById(R.id.nxt).performClick();
        GridView grid = (GridView) cal.findViewById(R.id.whole);
        View[] cell = new View[1];
        waitFor(() -> {
            // The search starts past the first seven cells. A match must be activated and show the
            // day number.
            for (int i = 7; i < grid.getChildCount(); i++)
                if (grid.getChildAt(i).isActivated()
                        && ((TextView) grid.getChildAt(i)).getText().toString().equals("" + d.getDayOfMonth()))
                    return (cell[0] = grid.getChildAt(i)) != null;
            return false;
        });
        cell[0].performClick();
        // Tapping a day closes the calendar.
        waitFor(() -> cal.getVisibility() == View.GONE);
    }

    @Test
    public void pastBookingsAreFilteredByThePickedDates() {
        storeClient();
        History h = start(History.class);
        ListView lv = (ListView) h.findViewById(R.id.lv);
        // All three past bookings are listed before any filter is set.
        waitFor(() -> names(lv).equals("Rose Salon;Home Glow;Pearl Spa;"));
        assertEquals("Confirmed Cancelled Ended", text(lv.getChildAt(0), R.id.approved) + " "
                + text(lv.getChildAt(1), R.id.approved) + " " + text(lv.getChildAt(2), R.id.approved));
        // The range runs from 15 days ago to 5 days ago.
        LocalDate from = LocalDate.now().minusDays(15), to = LocalDate.now().minusDays(5);
        pick(h, R.id.start, from);
        // The start date drops the first booking, so that booking is older than the start.
        waitFor(() -> names(lv).equals("Home Glow;Pearl Spa;"));
        // The start label begins with the picked day number followed by a space.
        assertTrue(((CheckBox) h.findViewById(R.id.startdate)).getText().toString().startsWith(from.getDayOfMonth() + " "));
        pick(h, R.id.end, to);
        waitFor(() -> names(lv).equals("Home Glow;"));
        // Tapping the start filter again brings the first booking back, while the end date still
        // drops the last one.
        h.findViewById(R.id.start).performClick();
        waitFor(() -> names(lv).equals("Rose Salon;Home Glow;"));
        lv.getChildAt(0).performClick();
        CertainHistory rated = next(h, CertainHistory.class);
        LinearLayout stars = (LinearLayout) rated.findViewById(R.id.btmbtns);
        // The page is done when btmbtns holds five children and the first of them is not a Button.
        waitFor(() -> stars.getChildCount() == 5 && !(stars.getChildAt(0) instanceof android.widget.Button));
    }

    @Test
    public void ratingAnEndedBookingPaysTheRemainderThenConfirms() throws Exception {
        // Logging in also stores the user's notifications.
        NotificationJobsTest.logIn();
        History h = start(History.class);
        ListView lv = (ListView) h.findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() == 3);
        lv.getChildAt(2).performClick();
        CertainHistory page = next(h, CertainHistory.class);
        waitFor(() -> ((LinearLayout) page.findViewById(R.id.lv)).getChildCount() == 1);
        RateDialog rd = NotificationJobsTest.rateDialog(page, page.findViewById(R.id.back));
        ((EditText) rd.dialog.findViewById(R.id.notes)).setText("Lovely");
        // With the first answer code the amount asked is 36.00, the booking stays at state 2 and
        // the page stays open.
        assertEquals("36.00", NotificationJobsTest.pay(page, rd, 4, "100.396.101"));
        drain();
        assertFalse(page.isFinishing());
        assertEquals(2, service.find("bookings", 3).getInt("state"));
        // With the second code the booking moves to state 5 and gets rate 4 and the review, and
        // its local notification is marked seen with rate 4.
        assertEquals("36.00", NotificationJobsTest.pay(page, rd, 4, "000.100.110"));
        waitFor(page::isFinishing);
        assertEquals(5, service.find("bookings", 3).getInt("state"));
        assertEquals(4, service.find("bookings", 3).getInt("rate"));
        assertEquals("Lovely", service.find("bookings", 3).getString("review"));
        assertEquals(4, NotificationJobsTest.query("select rate from notification where bm_id=3 and type='2' and seen=1"));
    }
}
