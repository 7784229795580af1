/*
 * Robolectric tests for the event's attendee tab: rows grouped under letter headers, the side
 * index, the checked-in count and the search box in the action bar. A second test checks that
 * tapping an attendee whose details aren't stored fetches them once and stores them. Every later
 * tap then opens the details from the database without any request.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.sytania.scanner.view.AttendeesDetailsActivity;
import com.sytania.scanner.view.EventDetailsActivity;
import com.sytania.scanner.view.fragment.AttendeesListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import events.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class AttendeesListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void attendeesShowUnderLettersWithSideIndexCountAndSearch() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        View page = AppTestSupport.showTab(details, 1, AttendeesListFragment.class);
        ListView list = page.findViewById(R.id.eventdetails_list_attendee);

        // Names starting with a digit fall under "#", and each letter header comes before its
        // names; the seven rows are four attendees plus three headers.
        assertEquals("#|007 Bond|A|Alice Archer|Amy Archer|B|Bob Baker", AppTestSupport.rows(list));
        // The side index has one entry per header, in list order.
        assertEquals("#|A|B", AppTestSupport.texts((LinearLayout) page.findViewById(R.id.sideIndex)));
        assertEquals("0 checked in", ((TextView) page.findViewById(R.id.eventdetail_txt_checkedcount)).getText());

        SearchView search = AppTestSupport.searchView(details);
        // The search matches part of a name regardless of case: "arch" finds both Archers and
        // "BOB" finds Bob Baker.
        search.setQuery("arch", false);
        assertEquals("Alice Archer|Amy Archer", AppTestSupport.rows(list));
        search.setQuery("BOB", true);
        assertEquals("Bob Baker", AppTestSupport.rows(list));
        // Clearing the query brings back all seven rows, headers included.
        search.setQuery("", false);
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void tapFetchesDetailsNotStoredThenOpensThemFromTheDatabase() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        ListView list = AppTestSupport.showTab(details, 1, AttendeesListFragment.class)
                .findViewById(R.id.eventdetails_list_attendee);
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

        // Row 3 is Alice Archer, attendee 1001, after "#", "007 Bond" and "A".
        list.performItemClick(null, 3, 3);
        AttendeesDetailsActivity attendee = AppTestSupport.waitForActivity(AttendeesDetailsActivity.class);
        assertEquals("Alice Archer", attendee.getSupportActionBar().getTitle());
        assertTrue(EventsServer.requests().contains("GET /api/event/101/attendee/1001"));
        // The fetched details are stored for the attendee and event, two rows here, so later taps
        // need no request.
        assertEquals(2, database.getAttendeesDetails(1001, 101).size());

        int requests = EventsServer.requests().size();
        // The same tap again must open the details from the database, so the request count stays
        // the same.
        list.performItemClick(null, 3, 3);
        AppTestSupport.waitForActivity(AttendeesDetailsActivity.class);
        assertEquals(requests, EventsServer.requests().size());
    }
}
