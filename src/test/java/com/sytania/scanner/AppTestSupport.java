/*
 * Static helpers for Robolectric tests of the scanner app. setUp must run before each test: it
 * starts EventsServer and resets the shared sound and player lists and the click debounce. Tests
 * then log in through the real screens. Every wait goes through waitFor, which runs the main
 * looper while the app's background requests finish on their own threads. Other helpers find
 * views, read list rows and dialogs, and seed the database and preferences directly.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.EventType;
import com.sytania.scanner.view.EventDetailsActivity;
import com.sytania.scanner.view.HomeActivity;
import com.sytania.scanner.view.LoginActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import events.EventsServer;

/**
 * What the tests share: the events server stand-in, waiting on the app's background work, and
 * driving the login screen as a user does.
 */
final class AppTestSupport {

    /**
     * EVENT_CODE, EMAIL and PASSWORD are what loginAndOpenHome types; REGION is only stored, by
     * storeCredentials.
     */
    static final String EVENT_CODE = "EXPO";
    static final String EMAIL = "staff@example.com";
    static final String PASSWORD = "letmein";
    static final String REGION = "https://api.ap-southeast-2.scanner.example";

    /** The sounds the app has played, in order. */
    static final java.util.List<org.robolectric.shadows.util.DataSource> played = new java.util.ArrayList<>();

    /** The players the app has made, in order. */
    static final java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();

    /**
     * No instances; every member is static.
     */
    private AppTestSupport() {
    }

    /**
     * Starts the stand-in (fresh data) and makes the app's sounds known to the host's player. A
     * click's debounce is lifted by a message on the main looper, which a test can end before.
     */
    static void setUp() throws Exception {
        EventsServer.start();
        // The lists are static and outlive a test, so they are cleared before the listeners below
        // add to them.
        played.clear();
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Asked for each data source the app sets; it records the source and reports 100 ms of
        // audio with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // The debounce flag is static. One click turns it off until a posted message turns it back
        // on, so if a test ended first, the next test's clicks would be ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Runs the main looper until condition holds, failing after 10 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A deadline of 10 000 ms on the wall clock, because background requests run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything posted to the main looper, such as onPostExecute of a
            // finished task, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is tested after the condition, so a condition met on the last pass still
            // succeeds; fail throws AssertionError.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Gives background threads 20 ms before the next pass.
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen the app opens, checks its class and starts it. */
    static <T extends Activity> T waitForActivity(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next one;
        // the one-element array lets the lambda store it.
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(org.robolectric.RuntimeEnvironment
                .getApplication()).getNextStartedActivity()) != null);
        // Compares against the first screen started since the last call, so an extra screen opened
        // before the expected one fails here.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup runs create, start, post-create and resume and makes the screen visible, with the
        // app's own intent.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Types into the login screen, picks the region and clicks login. */
    static void typeAndLogin(LoginActivity login, String eventCode, String email, String password) {
        ((EditText) login.findViewById(R.id.loginEdtEventCode)).setText(eventCode);
        ((EditText) login.findViewById(R.id.loginEdtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginEdtPassword)).setText(password);
        ((Spinner) login.findViewById(R.id.loginEdtRegion)).setSelection(0);
        // Lets the spinner's selection be delivered before the click reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        // Only clicks; the caller waits for the outcome.
        login.findViewById(R.id.loginBtnLogin).performClick();
    }

    /** Logs in through the login screen and returns the event list it opens. */
    static HomeActivity loginAndOpenHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, EVENT_CODE, EMAIL, PASSWORD);
        return waitForActivity(HomeActivity.class);
    }

    /** Taps the event titled title in the event list. */
    static void tapEvent(HomeActivity home, String title) {
        ExpandableListView list = home.findViewById(R.id.home_exp_list_event);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Flat positions count every group row and then each of its children, assuming all groups
        // are expanded: with groups of 2 and 1 events, the second group's event is at position 4.
        int flat = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            flat++;
            for (int c = 0; c < adapter.getChildrenCount(g); c++, flat++) {
                if (((EventType) adapter.getGroup(g)).getEventList().get(c).sTitle.equals(title)) {
                    list.performItemClick(null, flat, 0);
                    return;
                }
            }
        }
        // Reached only if no child in any group has that title.
        fail("no event " + title);
    }

    /** Logs in, taps Spring Expo (event 101) and returns its details once downloaded. */
    static EventDetailsActivity openSpringExpo() throws Exception {
        HomeActivity home = loginAndOpenHome();
        tapEvent(home, "Spring Expo");
        return waitForActivity(EventDetailsActivity.class);
    }

    /** Stores a local check-in of attendee in event 101, of type E, or S for sessionId. */
    static void storeCheckIn(int attendee, String type, String sessionId, String timestamp) {
        AttendeeCheckIn checkIn = new AttendeeCheckIn();
        checkIn.iId = attendee;
        checkIn.eventId = "101";
        checkIn.type = type;
        checkIn.sessionid = sessionId;
        checkIn.uts = timestamp;
        // A new DatabaseHelper on the application context writes straight to the local database,
        // without going through the server.
        new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).saveCheckIn(checkIn);
    }

    /** Shows the tab at position and returns the root view of its fragment. */
    static View showTab(EventDetailsActivity details, int position, Class<?> fragment) {
        // The action bar selects tabs by position; idling then lets the fragment transaction run,
        // so the fragment exists.
        details.getSupportActionBar().setSelectedNavigationItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        // Thrown when no attached fragment is of that class, e.g. when the tab did not switch.
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /** The SearchView in the action bar of activity. */
    static androidx.appcompat.widget.SearchView searchView(Activity activity) throws InterruptedException {
        // The search box may appear only after the options menu is built, so the helper waits for
        // it and then finds it again.
        waitFor("search box", () -> find(activity.getWindow().getDecorView(),
                androidx.appcompat.widget.SearchView.class) != null);
        return find(activity.getWindow().getDecorView(), androidx.appcompat.widget.SearchView.class);
    }

    /** The rows of a list whose items are header rows or people, as "A" or "Alice Archer". */
    static String rows(android.widget.ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.sytania.scanner.httpmodel.AttendeeMain) {
                com.sytania.scanner.httpmodel.AttendeeMain a = (com.sytania.scanner.httpmodel.AttendeeMain) item;
                // Header rows give headerChar and people give first and last name, e.g. "A|Alice
                // Archer".
                rows.append(a.isSection ? a.headerChar : a.sFirstname + " " + a.sLastname);
            } else {
                // Any item that is not an AttendeeMain is cast to Registration, which throws
                // ClassCastException if it is neither.
                com.sytania.scanner.httpmodel.Registration r = (com.sytania.scanner.httpmodel.Registration) item;
                rows.append(r.isSection ? r.headerChar : r.sFirstname + " " + r.sLastname);
            }
            // The separator goes only between rows, never after the last one.
            rows.append(i + 1 < list.getAdapter().getCount() ? "|" : "");
        }
        return rows.toString();
    }

    /** The texts of the children of a layout, joined with "|". */
    static String texts(ViewGroup layout) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Takes each child's first TextView, depth first; a child without one gives null, and
            // getText then throws.
            TextView text = find(layout.getChildAt(i), TextView.class);
            texts.append(i > 0 ? "|" : "").append(text.getText());
        }
        return texts.toString();
    }

    /** The next screen the app asked to open, after the main looper has run. */
    static Intent nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the app started no screen; like waitForActivity, this removes the intent it
        // returns.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first view of type below root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order: root itself is checked before its children, and the first match in child
        // order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing at or below root matches.
        return null;
    }

    /** The message of the alert showing now. */
    static String alertMessage() {
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Null when no AlertDialog has been shown.
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    /** Stores the credentials a previous login leaves behind. */
    static void storeCredentials(String eventCode, String email, String password) {
        // commit writes synchronously. No key or secret is stored, so Utils sends unsigned
        // requests until a login stores them.
        IVvyScannerApplication.getSharedPrefs().edit().putString("region", REGION)
                .putString("event_code", eventCode).putString("email", email)
                .putString("password", password).commit();
    }

    /** The subtitle of the one-button dialog showing now. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Assumes the dialog uses the layout with tv_dlg_subtitle; otherwise findViewById gives
        // null and this line throws.
        return ((TextView) dialog.findViewById(R.id.tv_dlg_subtitle)).getText().toString();
    }
}
