/*
 * Root wrapper for a reply holding one required event element.
 */
package com.sytania.scanner.httpmodel;

import org.simpleframework.xml.Root;

@Root
public class EventDetailResponse {

    @org.simpleframework.xml.Element(name = "event")
    public Event mEvent;

}
