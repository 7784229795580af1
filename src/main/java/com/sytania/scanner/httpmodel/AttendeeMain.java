/*
 * Plain base class for attendee rows in lists. headerChar and isSection let a row act as a section
 * header instead of a person.
 */
package com.sytania.scanner.httpmodel;

public class AttendeeMain {

    public int iId;

    public String sFirstname;

    public String sLastname;

    public String sEmail;

    public String sTicket;

    public String sBarcode;

    public String sRegistrationStatus;

    public String sHasAttended;

    public String sRegistrationId;

    public String headerChar;

    public boolean isSection;

    public AttendeeMain(String headerChar, boolean isSection) {
        this.headerChar = headerChar;
        this.isSection = isSection;
    }

    /**
     * These defaults mark an ordinary person row.
     */
    public AttendeeMain() {
        this.isSection = false;
        this.headerChar = "";
    }
}
