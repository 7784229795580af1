/*
 * Covers LoginActivity from input checks to what a login leaves behind. A login stores the key and
 * secret in shared preferences, and uploads stored check-ins before fetching the event list. Local
 * tables are wiped when a different event code was stored. Opening the screen schedules a daily
 * alarm that wipes local data, and logout clears credentials without logging in again. Each test
 * starts from AppTestSupport.setUp and reads server traffic through EventsServer.requests and
 * checkIns.
 */
package com.sytania.scanner;

import static com.sytania.scanner.AppTestSupport.EMAIL;
import static com.sytania.scanner.AppTestSupport.EVENT_CODE;
import static com.sytania.scanner.AppTestSupport.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.httpmodel.EventType;
import com.sytania.scanner.receiver.AlarmReceiver;
import com.sytania.scanner.view.HomeActivity;
import com.sytania.scanner.view.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import events.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Application context, read after setUp so that it belongs to the current Robolectric run.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a launched event with a fixed code, title and dates. The tests use it with id 999 as
     * a row that the login or the alarm must remove.
     */
    private static Event event(int id) {
        Event event = new Event();
        event.iId = id;
        event.sCode = "OLD";
        event.sTitle = "Old event";
        event.sStart = "2026-1-5 9:00";
        event.sEnd = "2026-1-5 17:00";
        event.sStatus = "Launched";
        return event;
    }

    @Test
    public void loginStoresKeysAndShowsEventsGroupedByStatusAndEnd() throws Exception {
        HomeActivity home = AppTestSupport.loginAndOpenHome();

        SharedPreferences prefs = IVvyScannerApplication.getSharedPrefs();
        assertFalse(prefs.getString("key", "").isEmpty());
        assertFalse(prefs.getString("secret", "").isEmpty());
        ExpandableListAdapter adapter = ((ExpandableListView) home.findViewById(R.id.home_exp_list_event))
                .getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            EventType type = (EventType) adapter.getGroup(g);
            StringBuilder titles = new StringBuilder(type.getName() + ":");
            for (Event event : type.getEventList()) {
                titles.append(event.sTitle);
            }
            groups.add(titles.toString());
        }
        assertEquals(Arrays.asList("Launched:Spring Expo", "Recent:Winter Workshop", "Draft:Summer Summit",
                "Complete:Charity Gala"), groups);
    }

    @Test
    public void emptyFieldsShowTheInputErrorAndWrongPasswordTheLoginFailure() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row blanks one field in turn: the event code, then the email, then a password made
        // of a single space. Every case must show the login_error dialog.
        for (String[] fields : new String[][]{{"", EMAIL, PASSWORD}, {EVENT_CODE, "", PASSWORD}, {EVENT_CODE, EMAIL, " "}}) {
            AppTestSupport.typeAndLogin(login, fields[0], fields[1], fields[2]);
            assertEquals(context.getString(R.string.login_error), AppTestSupport.dialogMessage());
        }
        // Closing the latest dialog through btn_dlg hides it. The empty request log shows the
        // input checks ran without any server call.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dlg).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(EventsServer.requests().isEmpty());

        // A wrong password does reach the server. The failure dialog appears asynchronously, so
        // the test polls for it and then checks that no activity was started.
        AppTestSupport.typeAndLogin(login, EVENT_CODE, EMAIL, "wrong");
        AppTestSupport.waitFor("failure dialog",
                () -> context.getString(R.string.err_login_fail).equals(AppTestSupport.dialogMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsLogInByThemselves() throws Exception {
        // With all three credentials stored, building the login screen by itself must lead to
        // HomeActivity.
        AppTestSupport.storeCredentials(EVENT_CODE, EMAIL, PASSWORD);
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppTestSupport.waitForActivity(HomeActivity.class);
    }

    @Test
    public void storedCheckInsAreUploadedOneByOneBeforeTheEventList() throws Exception {
        // The stored event code matches the one used to log in, so the two stored check-ins are
        // kept until upload.
        AppTestSupport.storeCredentials(EVENT_CODE, EMAIL, "");
        AppTestSupport.storeCheckIn(1001, "E", "0", "1700000000");
        AppTestSupport.storeCheckIn(1003, "S", "301", "1700000100");
        DatabaseHelper database = new DatabaseHelper(context);

        AppTestSupport.loginAndOpenHome();

        assertEquals(0, database.getAllCheckIns().size());
        assertEquals("{101/1001=1700000000, 101/1003/session/301=1700000100}", EventsServer.checkIns().toString());
        List<String> requests = EventsServer.requests();
        // The request order shows login, then a session POST, then each check-in posted singly,
        // with the event list fetched last.
        assertEquals(Arrays.asList("POST /api/login", "POST /api/login/0/session",
                "POST /api/event/101/attendee/1001", "POST /api/event/101/attendee/1003/session/301",
                "GET /api/event"), requests);
    }

    @Test
    public void anotherUserWipesTheLocalTablesFirst() throws Exception {
        // The stored code "OTHER" differs from EVENT_CODE, so login must clear event 999 while
        // still saving the server's event 101.
        AppTestSupport.storeCredentials("OTHER", EMAIL, "");
        DatabaseHelper database = new DatabaseHelper(context);
        database.saveEvent(event(999));

        AppTestSupport.loginAndOpenHome();

        assertFalse(database.hasEvent(999));
        assertTrue(database.hasEvent(101));
    }

    @Test
    public void dailyAlarmWipesTheLocalData() throws Exception {
        // Opening LoginActivity alone schedules the alarm. The test checks that it repeats daily
        // and targets AlarmReceiver.
        Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        DatabaseHelper database = new DatabaseHelper(context);
        database.saveEvent(event(999));
        // Sending the pending intent runs the receiver directly. The wipe is polled for rather
        // than assumed done when send returns.
        alarm.operation.send();
        AppTestSupport.waitFor("wipe", () -> !database.hasEvent(999));
    }

    @Test
    public void logoutClearsCredentialsAndTheLoginScreenWaits() throws Exception {
        HomeActivity home = AppTestSupport.loginAndOpenHome();
        shadowOf(home).clickMenuItem(R.id.home_action_logout);

        SharedPreferences prefs = IVvyScannerApplication.getSharedPrefs();
        assertFalse(prefs.contains("password") || prefs.contains("key") || prefs.contains("secret"));
        assertTrue(home.isFinishing());
        // Counts requests first, then waits 300 ms and drains the looper, so any automatic login
        // would have had time to add a request.
        int before = EventsServer.requests().size();
        AppTestSupport.waitForActivity(LoginActivity.class);
        Thread.sleep(300);
        AppTestSupport.waitFor("idle", () -> true);
        assertEquals(before, EventsServer.requests().size());
        // No activity may follow the login screen once the credentials are gone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
