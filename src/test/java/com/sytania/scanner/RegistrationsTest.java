/*
 * Checks the registrations tab of Spring Expo's details. It covers rows grouped under letter
 * headers with a side index, filtering through the activity's SearchView, and the path from a row
 * to RegistrationDetailsActivity and on to AttendeesDetailsActivity. AppTestSupport helpers open
 * the event, switch to tab 2 and read rows as pipe-joined text.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.sytania.scanner.view.AttendeesDetailsActivity;
import com.sytania.scanner.view.EventDetailsActivity;
import com.sytania.scanner.view.RegistrationDetailsActivity;
import com.sytania.scanner.view.fragment.RegistrationListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import events.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /**
     * Reads a TextView on the details screen as a String for direct comparison.
     */
    private static String text(RegistrationDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void registrationsShowUnderLettersWithSideIndexAndSearch() throws Exception {
        EventDetailsActivity details = AppTestSupport.openSpringExpo();
        View page = AppTestSupport.showTab(details, 2, RegistrationListFragment.class);
        ListView list = page.findViewById(R.id.registrationlist_list_attendee);

        // Rows interleave letter headers with names, so "A|Alice Archer|B|Bob Baker" is four
        // adapter items. The side index lists just the letters that are present.
        assertEquals("A|Alice Archer|B|Bob Baker", AppTestSupport.rows(list));
        assertEquals("A|B", AppTestSupport.texts((LinearLayout) page.findViewById(R.id.sideIndex)));
        SearchView search = AppTestSupport.searchView(details);
        // "baker" matches Bob Baker regardless of case, and the A header goes along with Alice's
        // row. Clearing the query restores all four items.
        search.setQuery("baker", false);
        assertEquals("Bob Baker", AppTestSupport.rows(list));
        search.setQuery("", false);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void detailsShowTheRegistrationAndItsAttendeesEachOpeningTheirDetails() throws Exception {
        ListView list = AppTestSupport.showTab(AppTestSupport.openSpringExpo(), 2, RegistrationListFragment.class)
                .findViewById(R.id.registrationlist_list_attendee);

        // Position 1 is Alice because position 0 is the A header. Bob's row is at position 3,
        // after the B header.
        list.performItemClick(null, 1, 1);
        RegistrationDetailsActivity alice = AppTestSupport.waitForActivity(RegistrationDetailsActivity.class);
        assertEquals("Alice", text(alice, R.id.registrationdetails_txt_firstname));
        assertEquals("501", text(alice, R.id.registrationdetails_txt_registrationno));
        assertEquals("0400 000 001", text(alice, R.id.registrationdetails_txt_phone));
        assertEquals("$100.00", text(alice, R.id.registrationdetails_txt_amount));
        assertEquals("$100.00", text(alice, R.id.registrationdetails_txt_paidamount));
        assertEquals("Completed", text(alice, R.id.registrationdetails_txt_status));
        // Only the date's shape and its 10:15 AM time are fixed. The day, month and year are left
        // free.
        assertTrue(text(alice, R.id.registrationdetails_txt_date).matches("\\d\\d-[A-Z][a-z]{2}-\\d{4} 10:15 AM"));
        ViewGroup attendees = alice.findViewById(R.id.registrationdetails_lin_attendeelist);
        // Both attendees of registration 501 appear as child views, in order. Clicking the second
        // one opens Amy's details.
        assertEquals("Alice Archer|Amy Archer", AppTestSupport.texts(attendees));

        attendees.getChildAt(1).performClick();
        AttendeesDetailsActivity amy = AppTestSupport.waitForActivity(AttendeesDetailsActivity.class);
        assertEquals("Amy Archer", amy.getSupportActionBar().getTitle());

        list.performItemClick(null, 3, 3);
        RegistrationDetailsActivity bob = AppTestSupport.waitForActivity(RegistrationDetailsActivity.class);
        // Opening Bob's row fetches registration 502 from the server. Amounts are shown in dollars
        // with two decimals, so an unpaid balance reads $0.00.
        assertTrue(EventsServer.requests().contains("GET /api/event/101/registration/502"));
        assertEquals("$50.00", text(bob, R.id.registrationdetails_txt_amount));
        assertEquals("$0.00", text(bob, R.id.registrationdetails_txt_paidamount));
    }
}
