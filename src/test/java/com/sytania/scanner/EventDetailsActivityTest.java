/*
 * Robolectric tests for opening an event and for the event details screen. Tapping an unsynced
 * event on the home screen downloads its attendees, registrations, sessions and session lists
 * before the details screen starts; a synced event opens at once, and a refused download shows an
 * error and opens nothing. Other tests cover the four tabs kept in step with the pager and the
 * title, the counts and links on the details tab, and the refresh that uploads stored check-ins
 * and downloads the event again. The last test covers the camera permission request that comes
 * before the scanner.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.sytania.scanner.view.CaptureActivity;
import com.sytania.scanner.view.EventDetailsActivity;
import com.sytania.scanner.view.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import events.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {

    /**
     * Reads what the download and the check-ins store.
     */
    private DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** The root view of the details tab. */
    private static View detailsPage(EventDetailsActivity details) {
        // The event title's parent is taken as the details tab's root, so lookups stay inside that
        // tab.
        return (View) details.findViewById(R.id.eventdetails_txt_event).getParent();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void unsyncedEventIsDownloadedThenOpensAndLaterOpensAtOnce() throws Exception {
        HomeActivity home = AppTestSupport.loginAndOpenHome();
        AppTestSupport.tapEvent(home, "Spring Expo");
        EventDetailsActivity details = AppTestSupport.waitForActivity(EventDetailsActivity.class);

        assertEquals("Spring Expo", details.getSupportActionBar().getTitle());
        assertTrue(database.isEventSynced(101));
        // The counts are those of the Spring Expo data: 4 attendees, 2 registrations, 2 sessions,
        // 2 attendees in session 301 and 1 in 302.
        assertEquals(4, database.countAttendees(101));
        assertEquals(2, database.countRegistrations(101));
        assertEquals(2, database.countSessions(101));
        assertEquals(2, database.countSessionAttendees(301));
        assertEquals(1, database.countSessionAttendees(302));

        int requests = EventsServer.requests().size();
        // Once synced, the event opens without any new request.
        AppTestSupport.tapEvent(home, "Spring Expo");
        Intent again = AppTestSupport.nextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(requests, EventsServer.requests().size());
    }

    @Test
    public void refusedDownloadShowsTheErrorAndOpensNothing() throws Exception {
        HomeActivity home = AppTestSupport.loginAndOpenHome();
        // A revoked key makes the server refuse the download.
        IVvyScannerApplication.getSharedPrefs().edit().putString("key", "revoked").commit();

        AppTestSupport.tapEvent(home, "Spring Expo");

        AppTestSupport.waitFor("error", () -> home.getString(R.string.error_event_details).equals(AppTestSupport.alertMessage()));
        // No screen is started and no attendees are stored after a refused download.
        assertNull(AppTestSupport.nextStartedActivity());
        assertEquals(0, database.countAttendees(101));
    }

    @Test
    public void tabsAndPagerStayInStepAndTheTitleFollows() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        ActionBar bar = details.getSupportActionBar();
        ViewPager pager = details.findViewById(R.id.event_details_view_pager);
        // Four tabs, in the order the pager shows its pages.
        assertEquals(4, bar.getTabCount());

        // Moving the pager selects the matching tab and sets the title; selecting a tab moves the
        // pager back.
        pager.setCurrentItem(3);
        assertEquals(3, bar.getSelectedNavigationIndex());
        assertEquals("Sessions", bar.getTitle());
        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Registrations", bar.getTitle());
    }

    @Test
    public void detailsShowTheEventAndItsCountsOpenTheirTabs() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        View page = detailsPage(details);
        assertEquals("Spring Expo", text(page, R.id.eventdetails_txt_event));
        assertEquals("https://expo.example.com", text(page, R.id.eventdetails_txt_website));
        assertEquals("4", text(page, R.id.eventdetails_txt_attendeecount));
        assertEquals("2", text(page, R.id.eventdetails_txt_registrationcount));
        assertEquals("2", text(page, R.id.eventdetails_txt_sessioncount));
        // The details tab shows the same checked-in count as the attendee tab.
        assertEquals("0 checked in", text(page, R.id.eventdetail_txt_checkedcount));

        ViewPager pager = details.findViewById(R.id.event_details_view_pager);
        // The registrations row opens page 2 and the sessions row page 3.
        page.findViewById(R.id.event_details_rel_registration).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Registrations", details.getSupportActionBar().getTitle());
        page.findViewById(R.id.event_details_rel_sessions).performClick();
        assertEquals(3, pager.getCurrentItem());

        // The website opens in a browser through ACTION_VIEW with the address as its data.
        page.findViewById(R.id.eventdetails_txt_website).performClick();
        Intent web = AppTestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://expo.example.com", web.getDataString());
    }

    @Test
    public void refreshUploadsThisEventsCheckInsAndDownloadsItAgain() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        // A stored check-in for attendee 1001, waiting to be uploaded.
        AppTestSupport.storeCheckIn(1001, "E", "0", "1700000000");

        shadowOf(details).clickMenuItem(R.id.home_action_refresh);

        AppTestSupport.waitFor("event updated", () -> details.getString(R.string.err_eventupdated).equals(AppTestSupport.alertMessage()));
        // The server receives the check-in keyed by event and attendee, with its stored timestamp.
        assertEquals("{101/1001=1700000000}", EventsServer.checkIns().toString());
        // Uploaded check-ins are removed from the local table, while the attendee stays marked as
        // attended and the event as synced.
        assertTrue(database.getAllCheckIns().isEmpty());
        assertEquals("true", database.getAttendee(1001).sHasAttended);
        assertTrue(database.isEventSynced(101));

        EventsServer.reset(); // the server forgets the session, so the download is refused
        shadowOf(details).clickMenuItem(R.id.home_action_refresh);
        AppTestSupport.waitFor("download error", () -> details.getString(R.string.error_event_details).equals(AppTestSupport.alertMessage()));
    }

    @Test
    public void scanAsksForTheCameraFirstThenOpensTheScanner() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        View scan = detailsPage(details).findViewById(R.id.eventdetail_btn_scan);

        // Without the camera permission, a tap only asks for it and starts nothing else.
        scan.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppTestSupport.nextStartedActivity().getAction());
        assertNull(AppTestSupport.nextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        // Once the permission is granted, the scanner starts for event 101.
        Intent capture = AppTestSupport.nextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(101, capture.getIntExtra("eventCode", 0));
    }
}
