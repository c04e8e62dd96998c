/*
 * Walks the app one screen at a time, for at most ten screens. Each round runs pending work, saves
 * a picture, and asks the current activity's shadow for the intent it started. If none came yet,
 * it lets six seconds of looper time pass and asks again. The walk stops at the first screen that
 * starts none.
 */
package com.solvovel.ladycare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.ServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does: the web service stand-in, then Splash under Robolectric,
 * following each screen the app opens and leaving a picture of it under target/screens/.
 * Run: mvn -B -ntp test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        ServiceStandIn.start();
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        for (int n = 1; screen != null && n <= 10; n++) {
            settle();
            picture(screen, n);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                // Runs messages posted with delays of up to six seconds, which a screen that moves
                // on by timer needs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                settle();
                next = shadowOf(screen).getNextStartedActivity();
            }
            // Loads the class by name from the intent and passes the intent on, so its extras
            // reach the new screen.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 50 ms sleep give other threads about one second of real
        // time to post results, which the next idle runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void picture(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, which a view that was never laid
        // out has, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                n + "-" + screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + n + ": " + screen.getClass().getSimpleName());
    }
}
