/*
 * One key–value pair for an attendee within an event, stored as a row of the attendeeDetails table
 * with a generated id.
 */
package com.sytania.scanner.httpmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "attendeeDetails")
public class AttendeesDetails {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    public int iId;

    @DatabaseField(columnName = "aid")
    public int iAId;

    @DatabaseField(columnName = "eid")
    public int iEId;

    @DatabaseField(columnName = "key")
    public String sKey;

    @DatabaseField(columnName = "value")
    public String sValue;

    public AttendeesDetails(int iAId, int iEId, String sKey, String sValue) {
        this.iAId = iAId;
        this.iEId = iEId;
        this.sKey = sKey;
        this.sValue = sValue;
    }

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads back.
     */
    public AttendeesDetails() {
    }
}
