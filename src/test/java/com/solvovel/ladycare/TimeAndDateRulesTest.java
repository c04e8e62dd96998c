/*
 * Checks Functions' formatting helpers against fixed inputs, with the application as the context
 * for those that take one.
 */
package com.solvovel.ladycare;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** Functions' time and date helpers that the booking lists and notifications show. */
@RunWith(RobolectricTestRunner.class)
public class TimeAndDateRulesTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void clockTimesReadOnTwelveHours() {
        // Hour 00 reads as 12 AM and hour 12 as 12 PM; 09 keeps its zero, while 13 becomes 1
        // without one.
        assertEquals("12:05 AM", Functions.formatTime("00:05:00", c));
        assertEquals("09:30 AM", Functions.formatTime("09:30:00", c));
        assertEquals("12:00 PM", Functions.formatTime("12:00:00", c));
        assertEquals("1:45 PM", Functions.formatTime("13:45:00", c));
        assertEquals("11:59", Functions.timestring("23:59:00"));
        // amorpm gives false for an afternoon time such as 23:59.
        assertEquals(false, Functions.amorpm("23:59:00"));
    }

    @Test
    public void datesReadAsMonthDayYear() {
        assertEquals("Mar 07 2026", Functions.datestring("2026-03-07"));
        // Text that is not a date comes back unchanged.
        assertEquals("soon", Functions.datestring("soon"));
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        for (int i = 1; i <= 12; i++)
            assertEquals(months[i - 1], Functions.monthName(i, c));
        // The current time as Date.toString text reads as Just now.
        assertEquals("Just now", Functions.formattime(new Date().toString(), c));
    }
}
