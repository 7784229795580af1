/*
 * Root wrapper for a reply whose required sessions element lists Session entries.
 */
package com.sytania.scanner.httpmodel;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EventSessionResponse {
    @ElementList(name="sessions")
    public ArrayList<Session> malSessionList;
}
