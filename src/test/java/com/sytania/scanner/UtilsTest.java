/*
 * Checks the Utils date and HTTP helpers and the form encoding of two request models, run under
 * Robolectric so that an Android application context is available for the request call.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.LoginUserRequest;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void datesAreRePatternedInEnglishAndTimestampsAreSeconds() {
        // Day 5 is parsed by the single "d" and printed zero-padded by "dd", and hour 21 becomes
        // 09 PM through "hh" and "aa".
        assertEquals("05-Dec-2026 09:30 PM", Utils.formatDate("2026-12-5 21:30", "yyyy-MM-d H:mm", "dd-MMM-yyyy hh:mm aa"));
        // Text that fails to parse is expected back unchanged, not an exception.
        assertEquals("not a date", Utils.formatDate("not a date", "yyyy-MM-d H:mm", "dd-MMM-yyyy hh:mm aa"));

        long seconds = Utils.getTimestamp("05 Dec 2026 09:30 AM", "dd MMM yyyy hh:mm aa");
        // getTimestamp is expected to give seconds, so it is multiplied by 1000 for
        // formatTimestamp, and the round trip must give the input back.
        assertEquals("05 Dec 2026 09:30 AM", Utils.formatTimestamp(seconds * 1000, "dd MMM yyyy hh:mm aa"));
        // One second of slack, because the two clock reads can fall on either side of a second
        // boundary.
        assertTrue(Math.abs(Utils.getCurrentUnixTime() - System.currentTimeMillis() / 1000) <= 1);

        // Same day and same clock digits, so only the AM/PM marker decides the order.
        assertTrue(Utils.isDateBefore("05 Dec 2026 09:30 AM", "05 Dec 2026 09:30 PM"));
        assertFalse(Utils.isDateBefore("06 Dec 2026 09:30 AM", "05 Dec 2026 09:30 PM"));
    }

    @Test
    public void postsCarryOnlyTheNamedFieldsThatHoldAValueUrlEncoded() {
        LoginUserRequest login = new LoginUserRequest();
        login.setmAccount("A&B");
        login.setmUsername("a b@example.com");
        // Form encoding turns "&" into %26, "@" into %40 and the space into "+".
        assertEquals("account=A%26B&username=a+b%40example.com", login.getPostAsQueryString());

        AttendeeCheckIn checkIn = new AttendeeCheckIn();
        checkIn.iId = 5;
        checkIn.eventId = "101";
        checkIn.uts = "1700000000";
        // iId and eventId are set but absent, so they are not posted fields.
        assertEquals("attendedTimestamp=1700000000", checkIn.getPostAsQueryString());
    }

    @Test
    public void aRequestThatCannotConnectAnswersACodeOtherThan200() {
        Hashtable result = Utils.sendGetRequest("https://localhost:1", "/api/event", RuntimeEnvironment.getApplication());
        assertEquals(0, result.get(Constants.HTTP_RESULT_CODE));
        assertEquals("", result.get(Constants.HTTP_RESPONSE_STRING));
    }
}
