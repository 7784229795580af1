/*
 * Attendee entry within one session, parsed from a sessionAttendee element and stored in the
 * sessionAttendee table. It keeps its own generated key, pk, separate from the attendee id. Its
 * fields hide the same-named ones in AttendeeMain, so reads through an AttendeeMain reference see
 * the parent's values instead.
 */
package com.sytania.scanner.httpmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;

@DatabaseTable(tableName = "sessionAttendee")@org.simpleframework.xml.Element(name = "sessionAttendee")
public class SessionAttendee extends AttendeeMain {
    /**
     * A generated row key, so the same attendee id can be stored again in another row, for example
     * for another session.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "pk")
    public int pk;

    /**
     * Plain column holding the attendee id from the XML attribute. getAttendeeId returns this
     * field, not the hidden one in AttendeeMain.
     */
    @Attribute(name = "id") @DatabaseField(columnName = "id")
    public int iId;

    /**
     * Not in the XML, so it stays 0 unless set after parsing.
     */
    @DatabaseField(columnName = "sid")
    public int iSId;

    @DatabaseField(columnName = "firstName", defaultValue = "N/A")@org.simpleframework.xml.Element(name = "firstName", required = false)
    public String sFirstname;

    @DatabaseField(columnName = "lastName", defaultValue = "N/A")@org.simpleframework.xml.Element(name = "lastName", required = false)
    public String sLastname;

    @DatabaseField(columnName = "email", defaultValue = "N/A")@org.simpleframework.xml.Element(name = "email", required = false)
    public String sEmail;

    @DatabaseField(columnName = "ticket")@org.simpleframework.xml.Element(name = "ticket", required = false)
    public String sTicket;

    @DatabaseField(columnName = "barcode")@org.simpleframework.xml.Element(name = "barcode", required = false)
    public String sBarcode;

    @DatabaseField(columnName = "registrationStatus")@org.simpleframework.xml.Element(name = "registrationStatus", required = false)
    public String sRegistrationStatus;

    @DatabaseField(columnName = "registration")@org.simpleframework.xml.Element(name = "registration", required = false)
    public String sRegistration;

    @DatabaseField(columnName = "sessionTimestamp")@org.simpleframework.xml.Element(name = "sessionTimestamp", required = false)
    public String sTimestamp;

    @DatabaseField(columnName = "hasAttended")@org.simpleframework.xml.Element(name = "hasAttended", required = false)
    public String sHasAttended;

    @DatabaseField(columnName = "sessionHasAttended")@org.simpleframework.xml.Element(name = "sessionHasAttended", required = false)
    public String sSessionHasAttended;

    public SessionAttendee(){
    }

    public SessionAttendee(String headerChar, boolean isSection) {
        this.headerChar = headerChar;
        this.isSection = isSection;
    }

    public int getAttendeeId(){
       return iId;
    }

    /**
     * Same rule as in Registration: the first letter of the first name followed by its lower-case
     * form, so "Olive" gives "Oo". A null or empty first name makes charAt throw.
     */
    public String getIndicator() {
        return Character.toString(sFirstname.charAt(0)) + Character.toString(Character.toLowerCase(sFirstname.charAt(0)));
    }


}
