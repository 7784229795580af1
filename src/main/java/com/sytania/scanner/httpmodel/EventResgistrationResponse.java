/*
 * Root wrapper for a reply whose required registrations element lists Registration entries.
 */
package com.sytania.scanner.httpmodel;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EventResgistrationResponse {

    @ElementList(name="registrations")
    public ArrayList<Registration> malRegistrationList;

}
