/*
 * Root wrapper for a reply whose required attendees element lists Attendee entries.
 */
package com.sytania.scanner.httpmodel;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EventAttendeeResponse {

    @ElementList(name="attendees")
    public ArrayList<Attendee> malAttendeeList;
}
