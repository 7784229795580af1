/*
 * Root wrapper for a reply holding one required attendee element.
 */
package com.sytania.scanner.httpmodel;

import org.simpleframework.xml.Root;

@Root
public class AttendeeDetailsResponse {

    @org.simpleframework.xml.Element(name = "attendee")
    public Attendee mAttendee;

}
