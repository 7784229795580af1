/*
 * Session of an event, parsed from a session element and stored in the session table.
 */
package com.sytania.scanner.httpmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;

@DatabaseTable(tableName = "session")@org.simpleframework.xml.Element(name = "session")
public class Session {
    /**
     * Unlike the other tables here, this id is not generated, so the stored id is the one parsed
     * from the XML attribute.
     */
    @Attribute(name="id") @DatabaseField(columnName = "id")
    public int iId;

    /**
     * Not in the XML, so it stays 0 unless set after parsing.
     */
    @DatabaseField(columnName = "eid")
    public int iEId;

    @DatabaseField(columnName = "name")@org.simpleframework.xml.Element(name = "name")
    public String sName;

    @DatabaseField(columnName = "start")@org.simpleframework.xml.Element(name = "start")
    public String sStart;

    @DatabaseField(columnName = "end")@org.simpleframework.xml.Element(name = "end")
    public String sEnd;

    @DatabaseField(columnName = "cost")@org.simpleframework.xml.Element(name = "cost", required = false)
    public String sCost;
}
