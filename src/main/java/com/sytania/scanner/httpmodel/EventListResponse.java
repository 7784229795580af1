/*
 * Root wrapper for a reply whose required events element lists Event entries.
 */
package com.sytania.scanner.httpmodel;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class EventListResponse {
    @ElementList(name="events")
    public ArrayList<Event> malEvent;
}
