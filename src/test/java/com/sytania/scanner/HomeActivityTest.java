/*
 * Drives HomeActivity under Robolectric against the events server, starting every test from the
 * shared AppTestSupport setup. One test types into the toolbar SearchView and reads the expandable
 * event list back through the shown helper. The other test stores two check-ins, taps refresh, and
 * waits until the server has received them and the local tables have been reset.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;

import com.sytania.scanner.httpmodel.EventType;
import com.sytania.scanner.view.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import events.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /**
     * Flattens the home list to each group's name followed by its child count, separated by
     * spaces. For example, "Launched1 Recent1" means one event under each of those two status
     * groups. The trailing space is trimmed, so an empty list gives "".
     */
    private static String shown(HomeActivity home) {
        ExpandableListAdapter adapter = ((ExpandableListView) home.findViewById(R.id.home_exp_list_event))
                .getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            shown.append(((EventType) adapter.getGroup(g)).getName()).append(adapter.getChildrenCount(g)).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void searchFiltersEventsByTitleAndEmptyQueryShowsAll() throws Exception {
        HomeActivity home = AppTestSupport.loginAndOpenHome();
        // Polls until the SearchView is in the decor view before looking it up, because the
        // activity can be returned before the view is present.
        AppTestSupport.waitFor("search box", () -> AppTestSupport.find(home.getWindow().getDecorView(), SearchView.class) != null);
        SearchView search = AppTestSupport.find(home.getWindow().getDecorView(), SearchView.class);

        // "EXPO" matches only Spring Expo, so matching ignores case. Submitting "er" keeps Winter
        // Workshop and Summer Summit, in their Recent and Draft groups.
        search.setQuery("EXPO", false);
        assertEquals("Launched1", shown(home));
        search.setQuery("er", true);
        assertEquals("Recent1 Draft1", shown(home));
        // An empty query brings back all four groups in their original order.
        search.setQuery("", false);
        assertEquals("Launched1 Recent1 Draft1 Complete1", shown(home));
    }

    @Test
    public void refreshUploadsEveryStoredCheckInAndResetsTheirEvents() throws Exception {
        HomeActivity home = AppTestSupport.loginAndOpenHome();
        // Opening Spring Expo's details marks event 101 as synced locally, and the refresh must
        // later undo that.
        AppTestSupport.tapEvent(home, "Spring Expo");
        AppTestSupport.waitForActivity(com.sytania.scanner.view.EventDetailsActivity.class);
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertTrue(database.isEventSynced(101));
        // Check-in 1001 is posted at the event level and 1003 under session 301, as the paths in
        // the expected server map show.
        AppTestSupport.storeCheckIn(1001, "E", "0", "1700000000");
        AppTestSupport.storeCheckIn(1003, "S", "301", "1700000100");

        shadowOf(home).clickMenuItem(R.id.home_action_refresh);

        // Refresh completes asynchronously, so the test polls until the check-in table is empty
        // and event 101 is no longer marked synced.
        AppTestSupport.waitFor("upload", () -> database.getAllCheckIns().isEmpty() && !database.isEventSynced(101));
        assertEquals("{101/1001=1700000000, 101/1003/session/301=1700000100}", EventsServer.checkIns().toString());
        // Resetting the event also drops its stored session 301.
        assertFalse(database.hasSession(301));
    }
}
