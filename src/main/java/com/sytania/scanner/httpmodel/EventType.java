/*
 * Groups events under a name. The list is held by reference, so changes to the passed list show up
 * through getEventList, and changes made through getEventList show up in the passed list.
 */
package com.sytania.scanner.httpmodel;

import java.util.ArrayList;

public class EventType {
    private String name;
    private ArrayList<Event> eventList;

    public EventType(String name, ArrayList<Event> eventList) {
        this.name = name;
        this.eventList = eventList;
    }

    public ArrayList<Event> getEventList() {
        return eventList;
    }

    public String getName() {
        return name;
    }

    public void setEventList(ArrayList<Event> eventList) {
        this.eventList = eventList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
