package com.solvovel.ladycare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the web service stand-in runs in-process with its seed data, and the app
 * starts as a new install (no stored user, empty cart).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded client of the stand-in. */
    static final String MOBILE = "0790000001", PASSWORD = "lina123";

    ServiceStandIn service;

    /** A plain screen that keeps what the app hands it, as "id:data". */
    public static class Host extends ReceiverActivity {
        final List<String> got = new ArrayList<>();

        @Override
        void receiveResponse(String data, int id) {
            got.add(id + ":" + data);
        }
    }

    @Before
    public void newInstall() throws Exception {
        service = ServiceStandIn.start();
        service.reset();
        Functions.ClearCart();
        NavigationDrawerFragment.mCurrentSelectedPosition = 0;
    }

    /** Stores the seeded client as a login does. */
    void storeClient() {
        Functions.login(RuntimeEnvironment.getApplication(), "1", 1, 1, MOBILE, PASSWORD, "Lina", "Haddad",
                "lina@example.com");
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds: the
     * stand-in answers on other threads.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (idleStep(condition))
                return;
        }
        fail("condition not reached");
    }

    /** Runs 20 ms of the main looper; unless the condition then holds, waits 20 ms of real time. */
    private static boolean idleStep(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        if (condition.getAsBoolean())
            return true;
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    /** Lets pending replies arrive and be handled. */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end)
            idleStep(() -> false);
    }

    /** Waits for the screen that from starts next and starts it. */
    static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Hands the finished child's result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String toast() {
        assertNotNull("no toast", ShadowToast.getLatestToast());
        return ShadowToast.getTextOfLatestToast();
    }
}
