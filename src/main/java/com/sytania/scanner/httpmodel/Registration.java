/*
 * Registration record parsed from a registration element and stored in the registration table.
 * headerChar and isSection carry no annotations, so they are neither parsed nor stored. They serve
 * only to mark section header rows in lists, and the no-argument constructor marks an ordinary
 * row.
 */
package com.sytania.scanner.httpmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;

@DatabaseTable(tableName = "registration")@org.simpleframework.xml.Element(name = "registration")
public class Registration {
    
    public String headerChar;
    
    public boolean isSection;

    public Registration() {
        this.isSection = false;
        this.headerChar = "";
    }

    @Attribute(name = "id") @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    public int iId;

    /**
     * Not in the XML, so it stays 0 unless set after parsing.
     */
    @DatabaseField(columnName = "eid")
    public int iEid;

    @DatabaseField(columnName = "firstName")@org.simpleframework.xml.Element(name = "firstName")
    public String sFirstname;

    @DatabaseField(columnName = "lastName")@org.simpleframework.xml.Element(name = "lastName")
    public String sLastname;

    @DatabaseField(columnName = "status")@org.simpleframework.xml.Element(name = "status")
    public String sStatus;

    @DatabaseField(columnName = "paid")@org.simpleframework.xml.Element(name = "paid", required = false)
    public String sPaid;

    @DatabaseField(columnName = "amount")@org.simpleframework.xml.Element(name = "amount", required = false)
    public String sAmount;

    @DatabaseField(columnName = "registeredDate")@org.simpleframework.xml.Element(name = "registeredDate", required = false)
    public String sRegisteredDate;

    /**
     * Required in the XML, unlike the optional paid, amount, registeredDate and phone elements.
     */
    @DatabaseField(columnName = "isExhibitor")@org.simpleframework.xml.Element(name = "isExhibitor")
    private String sIsExhibitor;

    @DatabaseField(columnName = "phone")@org.simpleframework.xml.Element(name = "phone", required = false)
    public String sPhone;

    public Registration(String headerChar, boolean isSection) {
        this.headerChar = headerChar;
        this.isSection = isSection;
    }

    /**
     * Returns the first letter of the first name followed by its lower-case form, so "Olive" gives
     * "Oo". The first name must be non-null and non-empty, or charAt throws.
     */
    public String getIndicator() {
        return Character.toString(sFirstname.charAt(0)) + Character.toString(Character.toLowerCase(sFirstname.charAt(0)));
    }
}
