/*
 * Checks how SplashActivity starts up. It must replace any stored uuid with a new one, open
 * LoginActivity only after its delay, and hold that launch back while the user is away.
 * nextStartedActivity is also used by StartApp to wait for the app's next started activity.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.sytania.scanner.view.LoginActivity;
import com.sytania.scanner.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Waits up to timeoutMillis for the next activity the app starts. */
    static Intent nextStartedActivity(long timeoutMillis) throws InterruptedException {
        // Polls every 50 ms for the next started activity, returning null if none starts before
        // the deadline. Each intent is consumed once read, so a second call waits for a new
        // launch.
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return intent;
    }

    @Test
    public void splashStoresFreshUuidAndOpensLoginAfterItsDelay() throws Exception {
        // Seeding "old" lets the test prove that the splash writes a fresh uuid rather than
        // keeping the stored one.
        IVvyScannerApplication.getSharedPrefs().edit().putString("uuid", "old").commit();

        long start = System.currentTimeMillis();
        Robolectric.buildActivity(SplashActivity.class).setup();
        String uuid = IVvyScannerApplication.getSharedPrefs().getString("uuid", null);
        assertNotNull(uuid);
        assertNotEquals("old", uuid);

        Intent next = nextStartedActivity(6000);
        assertNotNull("login not opened", next);
        // At least 2900 ms of wall time must pass before login starts.
        assertEquals(true, System.currentTimeMillis() - start >= 2900);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Spinner region = login.findViewById(R.id.loginEdtRegion);
        // The login screen's region spinner offers three entries, with "AU Region" first.
        assertEquals(3, region.getCount());
        assertEquals("AU Region", region.getItemAtPosition(0));
    }

    @Test
    public void leavingDuringTheDelayOpensLoginOnlyOnReturn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pauses and stops the splash during its delay. No login may start within 3500 ms, and one
        // must start once the splash resumes.
        splash.pause().stop();
        assertNull("login opened after the user left", nextStartedActivity(3500));
        splash.restart().start().resume();
        assertNotNull("login not opened on return", nextStartedActivity(6000));
    }
}
