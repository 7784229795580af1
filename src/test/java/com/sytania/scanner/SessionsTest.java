/*
 * Exercises the sessions tab of Spring Expo. It checks grouping into Upcoming and Complete, a
 * search that filters groups and keeps focus, and that the list survives a fragment detach and
 * attach. It also follows the chain from a session to its details, its attendee list and the
 * scanner intent. The groups helper flattens the expandable list to text for comparison.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.httpmodel.SessionType;
import com.sytania.scanner.view.CaptureActivity;
import com.sytania.scanner.view.EventDetailsActivity;
import com.sytania.scanner.view.SessionAttendeesList;
import com.sytania.scanner.view.SessionDetailsActivity;
import com.sytania.scanner.view.fragment.SessionListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /**
     * Renders each group as "Name:" followed by its session names run together, with groups
     * separated by single spaces. One session in each group gives "Upcoming:Closing Panel
     * Complete:Opening Keynote".
     */
    private static String groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.append(g > 0 ? " " : "").append(((SessionType) adapter.getGroup(g)).getName()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                groups.append(((Session) adapter.getChild(g, c)).sName);
            }
        }
        return groups.toString();
    }

    @Test
    public void sessionsShowAsUpcomingAndCompleteWithSearch() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        ExpandableListView list = AppTestSupport.showTab(details, 3, SessionListFragment.class)
                .findViewById(R.id.sessionlist_list_session);

        assertEquals("Upcoming:Closing Panel Complete:Opening Keynote", groups(list));
        SearchView search = AppTestSupport.searchView(details);
        // Expands the search view as a user's tap would, so the focus check after typing reflects
        // real use.
        search.setIconified(false);
        // Mixed-case "keyNOTE" leaves only Opening Keynote, and the Upcoming group disappears once
        // it has no match.
        search.setQuery("keyNOTE", false);
        assertEquals("Complete:Opening Keynote", groups(list));
        assertTrue("typing keeps the search focused", search.hasFocus());
        search.setQuery("", false);
        assertEquals("Upcoming:Closing Panel Complete:Opening Keynote", groups(list));

        // Detaching and reattaching the fragment rebuilds its view. The list is therefore looked
        // up again and must still show both groups.
        Fragment fragment = details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SessionListFragment).findFirst().get();
        details.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        details.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        list = fragment.getView().findViewById(R.id.sessionlist_list_session);
        assertEquals("Upcoming:Closing Panel Complete:Opening Keynote", groups(list));
    }

    @Test
    public void sessionOpensItsDetailsThenItsAttendeesAndItsScanner() throws Exception {
        ExpandableListView list = AppTestSupport.showTab(AppTestSupport.openSpringExpo(), 3, SessionListFragment.class)
                .findViewById(R.id.sessionlist_list_session);
        // With the groups expanded, flat position 3 is Opening Keynote. The order is the Upcoming
        // header, Closing Panel, the Complete header, then the Keynote.
        list.performItemClick(null, 3, 0);
        SessionDetailsActivity session = AppTestSupport.waitForActivity(SessionDetailsActivity.class);

        assertEquals("Opening Keynote", session.getSupportActionBar().getTitle());
        // The attendee count reads "2", which matches the two attendees listed below.
        assertEquals("2", ((TextView) session.findViewById(R.id.sessiondetails_txt_attendeecount)).getText());
        assertTrue(((TextView) session.findViewById(R.id.sessiondetails_txt_startdate)).getText().toString()
                .matches("\\d\\d-[A-Z][a-z]{2}-\\d{4} 09:00 AM"));
        assertTrue(((TextView) session.findViewById(R.id.sessiondetails_txt_enddate)).getText().toString()
                .endsWith(" 10:00 AM"));

        session.findViewById(R.id.sesiondetails_rel_attendees).performClick();
        SessionAttendeesList attendees = AppTestSupport.waitForActivity(SessionAttendeesList.class);
        assertEquals("Attendees", attendees.getSupportActionBar().getTitle());
        assertEquals("A|Alice Archer|B|Bob Baker",
                AppTestSupport.rows((ListView) attendees.findViewById(R.id.eventdetails_list_attendee)));

        // The scan button starts CaptureActivity with extras for the session name and for event id
        // 101 under "eventCode".
        session.findViewById(R.id.eventdetail_btn_scan).performClick();
        Intent scan = AppTestSupport.nextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("Opening Keynote", scan.getStringExtra("sessionName"));
        assertEquals(101, scan.getIntExtra("eventCode", 0));
    }
}
