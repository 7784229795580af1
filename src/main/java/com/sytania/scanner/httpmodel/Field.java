/*
 * One name–value pair from an attendee's customFields list; both elements are required.
 */
package com.sytania.scanner.httpmodel;

@org.simpleframework.xml.Element(name = "field",required = false)
public class Field {

    @org.simpleframework.xml.Element(name="name")
    public String sName;

    @org.simpleframework.xml.Element(name="value")
    public String sValue;
}
