/*
 * Check-in record stored in the attendeeCheckIn table and sent as a POST through the base request
 * class. CheckinResponse and Sucess describe the server's reply, which may carry an optional
 * success message.
 */
package com.sytania.scanner.httpmodel;

import com.common.android.annotation.FieldName;
import com.common.android.baseapi.BaseApiPostRequest;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "attendeeCheckIn")
public class AttendeeCheckIn extends BaseApiPostRequest {

    @Attribute(name="id") @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    public int iId;

    @DatabaseField(columnName = "eventId")
    public String eventId;

    @DatabaseField(columnName = "sessionid")
    public String sessionid;

    @DatabaseField(columnName = "type")
    public String type;

    @DatabaseField(columnName = "registrationId")
    public String registrationId;

    /**
     * The annotation gives this value the parameter name attendedTimestamp, while the database
     * stores it under the column uts.
     */
    @FieldName(parameter = "attendedTimestamp")
    @DatabaseField(columnName = "uts")
    public String uts;


    /**
     * Hands this instance to the base class to build the POST body.
     */
    public String getPostAsQueryString() {
        return super.getPostAsQueryString(this);
    }

    @Root
    public static class CheckinResponse {

        @org.simpleframework.xml.Element(name = "success", required = false)
        public Sucess sucess;

    }


    public static class Sucess {

        @org.simpleframework.xml.Element(name = "message", required = false)
        public String message;

    }
}
