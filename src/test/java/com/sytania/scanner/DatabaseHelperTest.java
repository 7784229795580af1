/*
 * Checks DatabaseHelper's sync stamp on one event, id 7. Saving a new event leaves it unsynced,
 * markEventSynced sets the stamp, and saving the event again through saveEvents updates its title
 * while keeping the stamp.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytania.scanner.httpmodel.Event;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Builds event 7 with a given title, so saving it a second time updates the same row.
     */
    private static Event event(String title) {
        Event event = new Event();
        event.iId = 7;
        event.sCode = "E7";
        event.sTitle = title;
        event.sStart = "2026-1-5 9:00";
        event.sEnd = "2026-1-5 17:00";
        event.sStatus = "Launched";
        return event;
    }

    @Test
    public void markEventSyncedStampsAndSaveEventsUpdatesKeepingTheStamp() {
        database.saveEvent(event("Old title"));
        assertFalse(database.isEventSynced(7));

        database.markEventSynced(7);
        assertTrue(database.isEventSynced(7));

        // Saving the event again must update its title without clearing the stamp; otherwise every
        // refresh would force a new download.
        database.saveEvents(new ArrayList<>(Collections.singletonList(event("New title"))));
        assertEquals("New title", database.getEvent("7").sTitle);
        assertTrue(database.isEventSynced(7));
    }
}
