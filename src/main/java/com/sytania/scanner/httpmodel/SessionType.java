/*
 * Value pair of a name and its sessions, with getters only.
 */
package com.sytania.scanner.httpmodel;

import java.util.ArrayList;

/**
 * Pairs a name with a list of sessions, as EventType does for events.
 */
public class SessionType {
    private String name;
    private ArrayList<Session> sessionList;

    /**
     * Keeps the caller's list itself, so later changes to it show here.
     */
    public SessionType(String name, ArrayList<Session> sessionList) {
        this.name = name;
        this.sessionList = sessionList;
    }

    /**
     * Returns the held list itself, so changes made through it also alter this object's list.
     */
    public ArrayList<Session> getSessionList() {
        return sessionList;
    }

    public String getName() {
        return name;
    }
}
