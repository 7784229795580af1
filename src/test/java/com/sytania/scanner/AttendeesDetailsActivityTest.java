/*
 * Robolectric tests for the attendee details screen, reached either by tapping a row in the
 * event's attendee tab or by an intent carrying the extras the scanner and the session list pass.
 * Every test starts from AppTestSupport.setUp and then opens the Spring Expo event, whose
 * attendees, registrations and sessions the assertions depend on. The tests cover the fields
 * shown, check-in by hand at event and session level, opening the linked registration and the
 * logout confirmation. Results are read back through a DatabaseHelper on the same application, so
 * each check covers both the screen and the stored rows.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytania.scanner.httpmodel.Attendee;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.view.AttendeesDetailsActivity;
import com.sytania.scanner.view.LoginActivity;
import com.sytania.scanner.view.RegistrationDetailsActivity;
import com.sytania.scanner.view.fragment.AttendeesListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import events.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class AttendeesDetailsActivityTest {

    /**
     * Opened on the same application the activities use, so it reads the rows they write.
     */
    private DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        // Must run before the helper is created so each test starts from the state AppTestSupport
        // prepares.
        AppTestSupport.setUp();
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Opens the attendee at row of the event's attendee tab, as a user taps it. */
    private static AttendeesDetailsActivity tapAttendee(int row) throws Exception {
        // Page 1 of the event details pager is the attendee tab.
        android.widget.ListView list = AppTestSupport.showTab(AppTestSupport.openSpringExpo(), 1,
                AttendeesListFragment.class).findViewById(R.id.eventdetails_list_attendee);
        // The list interleaves letter headers with names ("#", "007 Bond", "A", "Alice Archer",
        // ...), so row 3 is Alice Archer, attendee 1001; the row is passed as both position and
        // id.
        list.performItemClick(null, row, row);
        return AppTestSupport.waitForActivity(AttendeesDetailsActivity.class);
    }

    /** Opens attendee's details as the scanner and the session list do, with their extras. */
    private static AttendeesDetailsActivity open(int attendee, Integer session) {
        // Event 101 is Spring Expo; the activity reads the attendee by id within that event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendeesDetailsActivity.class)
                .putExtra("eventCode", 101).putExtra("attendeeId", attendee);
        // Without a sessionId extra the check-in is stored for the event (type "E"); with one it
        // is stored for that session (type "S"), as the two check-in tests show.
        if (session != null) {
            intent.putExtra("sessionId", session.intValue());
        }
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(AttendeesDetailsActivity.class, intent).setup().get();
    }

    private static String text(AttendeesDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAttendeeAndChecksInByHand() throws Exception {
        // Alice's details are fetched on this first tap and then shown from the database.
        AttendeesDetailsActivity activity = tapAttendee(3);
        assertEquals("Alice", text(activity, R.id.attendeedetails_txt_firstname));
        assertEquals("Archer", text(activity, R.id.attendeedetails_txt_lastname));
        assertEquals("501", text(activity, R.id.attendeedetails_txt_registrationid));
        assertEquals("Full pass", text(activity, R.id.attendeedetails_txt_ticket));
        assertEquals("Completed", text(activity, R.id.attendeedetails_txt_status));
        // The custom view holds one text row per custom field, joined here with "|".
        assertEquals("Company|Dietary", AppTestSupport.texts((LinearLayout) activity.findViewById(R.id.attendeedetails_lin_customview)));

        activity.findViewById(R.id.attendeedetails_btn_checkin).performClick();

        // Check-ins are keyed by attendee id, and with no session extra the type is "E" for the
        // whole event.
        AttendeeCheckIn checkIn = database.getCheckInById(1001);
        assertEquals("E", checkIn.type);
        assertEquals("101", checkIn.eventId);
        assertEquals("true", database.getAttendee(1001).sHasAttended);
        // A check-in by hand must leave the event marked as synced, so reopening it does not
        // download it again.
        assertTrue(database.isEventSynced(101));
        // Once checked in, the button is hidden and the check-in time is filled, so the same
        // attendee can't be checked in twice from this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.attendeedetails_btn_checkin).getVisibility());
        assertFalse(text(activity, R.id.attendeedetails_txt_checkintime).isEmpty());
        assertEquals(activity.getString(R.string.alert_checked), AppTestSupport.alertMessage());

        // Amy is marked as attended with an empty timestamp; the screen must still open and show
        // her name.
        Attendee amy = database.getAttendee(1002);
        amy.sHasAttended = "true";
        amy.sTimestamp = "";
        database.updateAttendee(amy);
        assertEquals("Amy", text(open(1002, null), R.id.attendeedetails_txt_firstname));
    }

    @Test
    public void checkInForASessionStoresTypeSAndMarksTheSessionAttendee() throws Exception {
        AppTestSupport.openSpringExpo();
        // The session list opens attendee 1003 for session 301.
        AttendeesDetailsActivity activity = open(1003, 301);
        // Attendee 1003's registration is not completed; a check-in by hand still goes ahead here,
        // although the scanner refuses the same attendee.
        assertEquals("Payment Waiting", text(activity, R.id.attendeedetails_txt_status));

        activity.findViewById(R.id.attendeedetails_btn_checkin).performClick();

        AttendeeCheckIn checkIn = database.getCheckInById(1003);
        assertEquals("S", checkIn.type);
        assertEquals("301", checkIn.sessionid);
        // A session check-in marks both the session attendee row for 301 and the attendee itself
        // as attended.
        assertEquals("true", database.getSessionAttendeeForSession(1003, 301).sSessionHasAttended);
        assertEquals("true", database.getAttendee(1003).sHasAttended);
    }

    @Test
    public void registrationRowOpensItFromTheDatabaseOrAfterFetchingIt() throws Exception {
        AppTestSupport.openSpringExpo();
        // Request count before the tap; an unchanged count afterwards proves nothing was fetched.
        int requests = EventsServer.requests().size();
        // Alice's registration 501 is already stored, so the registration screen starts at once
        // with that id and no request is sent.
        open(1001, null).findViewById(R.id.attendeedetails_rel_registration_link).performClick();
        Intent stored = AppTestSupport.nextStartedActivity();
        assertEquals(501, stored.getIntExtra("registrationId", 0));
        assertEquals(requests, EventsServer.requests().size());

        // Attendee 1003's registration 502 is not stored; it is fetched from the server first and
        // the registration screen opens after that.
        open(1003, null).findViewById(R.id.attendeedetails_rel_registration_link).performClick();
        RegistrationDetailsActivity fetched = AppTestSupport.waitForActivity(RegistrationDetailsActivity.class);
        assertEquals("Bob Baker", fetched.getSupportActionBar().getTitle());
        assertTrue(EventsServer.requests().contains("GET /api/event/101/registration/502"));
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        AppTestSupport.openSpringExpo();
        AttendeesDetailsActivity activity = open(1001, null);

        shadowOf(activity).clickMenuItem(R.id.home_action_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation is shown first, and the stored password is still present until it is
        // accepted.
        assertEquals(activity.getString(R.string.alert_msg_logout), shadowOf(confirm).getMessage());
        assertTrue(IVvyScannerApplication.getSharedPrefs().contains("password"));

        // Accepting removes the password from the shared preferences and starts the login screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        assertFalse(IVvyScannerApplication.getSharedPrefs().contains("password"));
    }
}
