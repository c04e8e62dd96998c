/*
 * Checks the booking form's calendar day cells and the time picker's conversion to 24-hour times.
 * Cell text and clickability are read through the calendar grid's adapter. Picks are made by
 * calling setView, clicking nxt and clicking cells. The picker is driven by ACTION_UP touches at
 * fractions of the dial's size, an optional AM tick and a final confirm. Host.got collects what
 * the picker reports, and confirm is shared with BookingJobsTest.
 */
package com.solvovel.ladycare;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;


import static org.junit.Assert.assertEquals;

/** The booking form's calendar day cells and the time picker's 12/24-hour conversion. */
public class CalendarAndTimeTest extends AppTest {

    /** The text of a day cell; "-" marks a cell that takes no click. */
    private static String cell(CustomeCalendar c, int position) {
        TextView v = cellView(c, position);
        // The "-" suffix marks inactive cells, the neighbouring months' days.
        return v.getText() + (v.isActivated() ? "" : "-");
    }

    private static TextView cellView(CustomeCalendar c, int position) {
        GridView grid = (GridView) c.view.findViewById(R.id.whole);
        return (TextView) grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void dayCellsFollowTheMonth() {
        Host host = start(Host.class);
        CustomeCalendar c = new CustomeCalendar(host);
        // setView takes the year minus 1900, a zero-based month and a day. This month starts on
        // the third day cell (position 9), so positions 7 and 8 show the previous month's 30 and
        // 31 and take no click.
        c.setView(2026 - 1900, 8, 1);
        assertEquals("30- 31- 1 30 1-", cell(c, 7) + " " + cell(c, 8) + " " + cell(c, 9) + " " + cell(c, 38) + " " + cell(c, 39));
        // Month 1 ends at 28 in one year and at 29 in the other, so the month's length follows its
        // year.
        c.setView(2027 - 1900, 1, 1);
        assertEquals("1 28 1-", cell(c, 8) + " " + cell(c, 35) + " " + cell(c, 36));
        c.setView(2028 - 1900, 1, 1);
        assertEquals("29 1-", cell(c, 37) + " " + cell(c, 38));
        c.setView(2026 - 1900, 11, 5);
        assertEquals("29- 30- 1 31 1-", cell(c, 7) + " " + cell(c, 8) + " " + cell(c, 9) + " " + cell(c, 39) + " " + cell(c, 40));
        int mark = host.getResources().getColor(R.color.colorPrimaryDark);
        // Cell 9 is day 1, so cell 13 is day 5, the day passed to setView, drawn in
        // colorPrimaryDark.
        assertEquals(mark, cellView(c, 13).getCurrentTextColor());
        // Moving on from month 11 wraps to January of the next year.
        c.view.findViewById(R.id.nxt).performClick();
        assertEquals("Jan 2027", ((TextView) c.view.findViewById(R.id.monthname)).getText().toString());
        assertEquals("27- 31- 1", cell(c, 7) + " " + cell(c, 11) + " " + cell(c, 12));
        // Cell 12 is day 1, so cell 35 is day 24 and gets selected. The click on inactive cell 7
        // must change nothing.
        cellView(c, 35).performClick();
        cellView(c, 7).performClick();
        // getSelectedDate joins year, one-based month and day with dashes, without zero padding.
        assertEquals("2027-1-24", c.getSelectedDate());
        assertEquals(mark, cellView(c, 35).getCurrentTextColor());
    }

    /** Touches the picker's dial at points given as parts of its size, ticks AM or not, confirms. */
    static void confirm(TimePicker picker, boolean am, float... touches) {
        View dial = picker.getView().findViewById(R.id.analog);
        // Touches come as x,y pairs of fractions of the dial's width and height. Only ACTION_UP is
        // sent per point.
        for (int i = 0; i < touches.length; i += 2) {
            long t = SystemClock.uptimeMillis();
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, touches[i] * dial.getWidth(),
                    touches[i + 1] * dial.getHeight(), 0));
        }
        if (am)
            picker.getView().findViewById(R.id.am).performClick();
        // The clear button confirms the pick, as the results in timePickerGivesTwentyFourHourTimes
        // show.
        picker.getView().findViewById(R.id.clear).performClick();
    }

    private static String pick(Host host, boolean am, float... touches) {
        // got is cleared so each call returns only this pick's reports, joined by " / ".
        host.got.clear();
        TimePicker picker = new TimePicker();
        picker.show(host.getFragmentManager(), "t");
        waitFor(() -> picker.getView() != null);
        confirm(picker, am, touches);
        return String.join(" / ", host.got);
    }

    @Test
    public void timePickerGivesTwentyFourHourTimes() {
        Host host = start(Host.class);
        // Without touches the picker gives 12:00. PM keeps it as 12:00:00, while AM turns it into
        // 00:00:00.
        assertEquals("5:12 : 00\t PM / 4:12:00:00", pick(host, false));
        assertEquals("5:12 : 00\t AM / 4:00:00:00", pick(host, true));
        // The left-middle touch sets hour 9 and the bottom-centre touch sets minute 30, so PM
        // gives 21:30:00.
        assertEquals("5:09 : 30\t PM / 4:21:30:00", pick(host, false, 0, 0.5f, 0.5f, 1));
        assertEquals("5:03 : 00\t AM / 4:03:00:00", pick(host, true, 1, 0.6f));
    }
}
