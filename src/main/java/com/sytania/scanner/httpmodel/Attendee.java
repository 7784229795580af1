/*
 * Record for one event attendee, filled from an attendee XML element and stored in the attendee
 * table through ORMLite. Fields that share a name with AttendeeMain hide the parent's copies. Code
 * that reads an Attendee through an AttendeeMain reference therefore sees the parent's fields, not
 * these.
 */
package com.sytania.scanner.httpmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@org.simpleframework.xml.Element(name = "attendee")@DatabaseTable(tableName = "attendee")
public class Attendee extends AttendeeMain {
    /**
     * allowGeneratedIdInsert lets the id parsed from the XML attribute be inserted as given rather
     * than replaced by a generated one.
     */
    @Attribute(name = "id") @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    public int iId;

    /**
     * Not mapped from XML, so it stays 0 unless set after parsing.
     */
    @DatabaseField(columnName = "eid")
    public int iEId;

    @DatabaseField(columnName = "firstName", defaultValue = "N/A")@Element(name = "firstName", required = false)
    public String sFirstname;

    @DatabaseField(columnName = "lastName", defaultValue = "N/A")@Element(name = "lastName", required = false)
    public String sLastname;

    @DatabaseField(columnName = "email", defaultValue = "N/A")@Element(name = "email", required = false)
    public String sEmail;

    @DatabaseField(columnName = "ticket")@Element(name = "ticket", required = false)
    public String sTicket;

    @DatabaseField(columnName = "barcode")@Element(name = "barcode", required = false)
    public String sBarcode;

    @DatabaseField(columnName = "registrationStatus")@Element(name = "registrationStatus", required = false)
    public String sRegistrationStatus;

    @DatabaseField(columnName = "cost")@Element(name = "cost", required = false)
    public String sCost;

    /**
     * Unlike its neighbours, this element lacks required = false, so parsing fails when it is
     * absent.
     */
    @DatabaseField(columnName = "registration")@Element(name = "registration")
    public String sRegistration;

    @DatabaseField(columnName = "attendedTimestamp")@Element(name = "attendedTimestamp", required = false)
    public String sTimestamp;

    @DatabaseField(columnName = "hasAttended")@Element(name = "hasAttended", required = false)
    public String sHasAttended;

    /**
     * Parsed from XML only; with no database annotation, custom fields are not stored in this
     * table.
     */
    @ElementList(name="customFields", required = false)
    public ArrayList<Field> malField;

    public Attendee(){
    }

    /**
     * The implicit super call first applies AttendeeMain's defaults, then these values mark the
     * object as a section header row.
     */
    public Attendee(String headerChar, boolean isSection) {
        this.headerChar = headerChar;
        this.isSection = isSection;
    }
}
