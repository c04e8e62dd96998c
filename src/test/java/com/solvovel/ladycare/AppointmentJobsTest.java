/*
 * Robolectric tests for the appointments list and a single booking's page, run as the seeded
 * client. open picks the today or later tab, checks that it holds one booking and opens it,
 * waiting until the page has loaded its single service row. Replies come back through AsyncTask,
 * so drain waits for the serial executor to get past its queued work and then idles the main
 * looper. It runs both inside tests that must know a reply was handled and after every test.
 */
package com.solvovel.ladycare;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Appointments lists today's and later bookings; a booking's page shows, cancels, opens the business. */
public class AppointmentJobsTest extends AppTest {

    /** Lets the replies still on their way arrive here: a reply left over reaches the next test's screens. */
    @After
    public void quiet() {
        drain();
    }

    static void drain() {
        // A marker task on the serial executor runs only after the tasks queued ahead of it, and
        // idling the looper then runs their posted results; repeating lets work queued by a
        // handled reply drain as well.
        for (int i = 0; i < 3; i++) {
            boolean[] done = new boolean[1];
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
            waitFor(() -> done[0]);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View row(ListView lv, int i) {
        // A row exists only once the reply has filled the adapter and the list has laid it out, so
        // it is awaited.
        waitFor(() -> lv.getChildCount() > i);
        return lv.getChildAt(i);
    }

    /** Opens the only booking of the today (0) or later (1) tab. */
    private CertainAppointment open(int tab) {
        storeClient();
        Appointments list = start(Appointments.class);
        ListView lv = (ListView) list.findViewById(R.id.lv);
        if (tab == 1) {
            assertEquals("Rose Salon", text(row(lv, 0), R.id.name));
            ((RadioGroup) list.findViewById(R.id.rdogrp)).getChildAt(1).performClick();
            waitFor(() -> text(row(lv, 0), R.id.name).equals("Home Glow"));
        }
        assertEquals(1, lv.getAdapter().getCount());
        row(lv, 0).performClick();
        CertainAppointment page = next(list, CertainAppointment.class);
        LinearLayout services = (LinearLayout) page.findViewById(R.id.lv);
        waitFor(() -> services.getChildCount() == 1);
        return page;
    }

    @Test
    public void laterBookingShowsItsDetailsAndOpensTheBusiness() {
        CertainAppointment page = open(1);
        View v = page.getWindow().getDecorView();
        assertEquals("Bridal makeup", text(v, R.id.servicename));
        assertEquals("No therapist yet", text(v, R.id.subb));
        assertEquals("5.0", text(v, R.id.travel));
        assertEquals("85.0", text(v, R.id.total));
        page.findViewById(R.id.abt).performClick();
        assertEquals("2", next(page, Uniquenessname.class).getIntent().getStringExtra("providerid"));
    }

    @Test
    public void cancelIsStoredOnlyWhenTheServiceAccepts() throws Exception {
        CertainAppointment page = open(1);
        // With state 1 the service refuses the cancel and the page stays open; after the reset to
        // 0 it accepts, and the booking's state becomes 3.
        service.find("bookings", 2).put("state", 1);
        page.findViewById(R.id.cancel).performClick();
        // drain makes sure the refused reply has been handled before the test checks that the page
        // is still open.
        drain();
        assertFalse(page.isFinishing());
        service.find("bookings", 2).put("state", 0);
        page.findViewById(R.id.cancel).performClick();
        waitFor(page::isFinishing);
        assertEquals(3, service.find("bookings", 2).getInt("state"));
    }

    @Test
    public void startedSalonBookingHidesCancelAndTravelAndRefusesAnotherArea() throws Exception {
        // Moving business 1 to area 3 puts it outside the stored client's area 1, which the page
        // refuses when asked to open the business.
        service.find("businesses", 1).put("area", 3);
        CertainAppointment page = open(0);
        View v = page.getWindow().getDecorView();
        assertEquals(View.GONE, page.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bigtravel).getVisibility());
        assertEquals("Therapist: Maya", text(v, R.id.subb));
        page.findViewById(R.id.abt).performClick();
        assertEquals("This salon is in another area", toast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
