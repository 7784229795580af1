package com.sytania.scanner.view.fragment;

/**
 * Lets fragments ask their host activity for the current event's numeric id and its code.
 */
public interface EventHandling {
	public int getEventId();

	public String getEventCode();
}
