package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytania.scanner.view.LoginActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import events.EventsServer;

/**
 * What the tests share: the events server stand-in, waiting on the app's background work, and
 * driving the login screen as a user does.
 */
final class AppTestSupport {

    static final String EVENT_CODE = "EXPO";
    static final String EMAIL = "staff@example.com";
    static final String PASSWORD = "letmein";
    static final String REGION = "https://api.ap-southeast-2.scanner.example";

    private AppTestSupport() {
    }

    /** Starts the stand-in (fresh data) and makes the app's sounds known to the host's player. */
    static void setUp() throws Exception {
        EventsServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Runs the main looper until condition holds, failing after 10 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen the app opens, checks its class and starts it. */
    static <T extends Activity> T waitForActivity(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(org.robolectric.RuntimeEnvironment
                .getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Types into the login screen, picks the region and clicks login. */
    static void typeAndLogin(LoginActivity login, String eventCode, String email, String password) {
        ((EditText) login.findViewById(R.id.loginEdtEventCode)).setText(eventCode);
        ((EditText) login.findViewById(R.id.loginEdtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginEdtPassword)).setText(password);
        ((Spinner) login.findViewById(R.id.loginEdtRegion)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.loginBtnLogin).performClick();
    }

    /** Stores the credentials a previous login leaves behind. */
    static void storeCredentials(String eventCode, String email, String password) {
        IVvyScannerApplication.getSharedPrefs().edit().putString("region", REGION)
                .putString("event_code", eventCode).putString("email", email)
                .putString("password", password).commit();
    }

    /** The subtitle of the one-button dialog showing now. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(R.id.tv_dlg_subtitle)).getText().toString();
    }
}
