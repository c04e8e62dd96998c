/*
 * Each test lets Splash run four seconds of looper time and checks which screen it opens. With no
 * stored user, or when the stored login is refused, that is AccessType; when the stored client
 * logs in again, it is HomeMenu.
 */
package com.solvovel.ladycare;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Splash picks the first screen from the stored user. */
public class StartTest extends AppTest {

    private Splash splashWaited() {
        Splash splash = start(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    @Test
    public void noStoredUserOpensAccessType() {
        next(splashWaited(), AccessType.class);
    }

    @Test
    public void storedClientLogsInAgainBeforeHomeMenu() {
        storeClient();
        next(splashWaited(), HomeMenu.class);
    }

    @Test
    public void refusedLoginOpensAccessType() throws Exception {
        storeClient();
        // Changing user 1's password in the service makes the stored credentials fail.
        service.find("users", 1).put("u_password", "changed");
        next(splashWaited(), AccessType.class);
    }
}
