/*
 * Event record that Simple XML fills from an event element, ORMLite stores in the event table, and
 * Android can pass between components as a Parcelable. writeToParcel and readFromParcel handle the
 * same nine fields in the same order. lastSync is not carried, so a copy rebuilt from a parcel has
 * lastSync 0.
 */
package com.sytania.scanner.httpmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;

@DatabaseTable(tableName = "event")@org.simpleframework.xml.Element(name = "event")
public class Event implements Parcelable {
    @Attribute(name="id") @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    public int iId;

    @DatabaseField(columnName = "code")@org.simpleframework.xml.Element(name = "code")
    public String sCode;

    @DatabaseField(columnName = "title")@org.simpleframework.xml.Element(name = "title")
    public String sTitle;

    @DatabaseField(columnName = "domainName")@org.simpleframework.xml.Element(name = "domainName",required = false)
    public String sDomainName;

    @DatabaseField(columnName = "start")@org.simpleframework.xml.Element(name = "start")
    public String sStart;

    @DatabaseField(columnName = "end")@org.simpleframework.xml.Element(name = "end")
    public String sEnd;

    @DatabaseField(columnName = "numRegistered")@org.simpleframework.xml.Element(name = "numRegistered")
    public String iNumRegistered;

    @DatabaseField(columnName = "status")@org.simpleframework.xml.Element(name = "status")
    public String sStatus;

    @DatabaseField(columnName = "websiteUrl")@org.simpleframework.xml.Element(name = "websiteUrl")
    public String sWebsiteUrl;

    /**
     * Only a database column, not read from XML, so it keeps whatever value the app sets.
     */
    @DatabaseField(columnName = "lastSync")
    public long lastSync;

    public Event() {
    }

    /**
     * The parcel holds no special contents such as file descriptors, hence 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must follow exactly the order and types used in writeToParcel, because a Parcel is a
     * flat sequence with no field names.
     */
    private void readFromParcel(Parcel in) {

        iId = in.readInt();
        sCode = in.readString();
        sTitle = in.readString();
        sDomainName = in.readString();
        sStart = in.readString();
        sEnd = in.readString();
        iNumRegistered = in.readString();
        sStatus = in.readString();
        sWebsiteUrl = in.readString();

    }

    /** save object in parcel */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iId);
        dest.writeString(sCode);
        dest.writeString(sTitle);
        dest.writeString(sDomainName);
        dest.writeString(sStart);
        dest.writeString(sEnd);
        dest.writeString(iNumRegistered);
        dest.writeString(sStatus);
        dest.writeString(sWebsiteUrl);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild events from parcels and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    // constructor
    public Event(Parcel in) { readFromParcel(in); }
}
