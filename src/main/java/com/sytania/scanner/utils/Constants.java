/*
 * Static values used across the app: keys of the Hashtable that Utils returns, event status words,
 * tab positions, Intent and Bundle keys, and dialog identifiers.
 */
package com.sytania.scanner.utils;

/**
 * Keys, codes and fixed values shared by the screens.
 */
public abstract class Constants {

	/**
	 * Analytics key. A placeholder: no real key is shipped.
	 */
	public static final String FLURRY_API_KEY = "FLURRY_API_KEY";

	/** keys of the Hashtable that Utils' requests return */
	public static final String HTTP_RESULT_CODE = "httpResultCode";
	/**
	 * Utils.sendRequest puts both keys before it connects, so looking either one up never returns
	 * null.
	 */
	public static final String HTTP_RESPONSE_STRING = "httpResponseString";

	/** event status words the server sends */
	public static final String STATUS_LAUNCHED = "Launched";
	public static final String STATUS_DRAFT = "Draft";

	/** tab positions of EventDetailsActivity */
	public static final int LIST_ATTENDEES = 1;
	public static final int LIST_REGISTRATIONS = 2;
	public static final int LIST_SESSIONS = 3;

	/** bundle and saved state keys */
	public static final String KEY_EVENT = "key_event";
	public static final String KEY_EVENT_CODE = "key_event_code";
	public static final String KEY_EVENT_NAME = "key_event_name";
	public static final String KEY_EVENT_LIST = "key_event_list";
	public static final String KEY_REGISTRATION_ID = "key_registration_id";
	/**
	 * A Bundle finds a value only under the exact key used to put it, so EVENT_CODE,
	 * KEY_EVENT_CODE and EXTRA_EVENT_CODE cannot stand in for one another.
	 */
	public static final String EVENT_CODE = "event_code";
	public static final String SESSION_ID = "session_id";
	public static final String IS_SESSION_ATTENDEES = "is_session_attendees";
	public static final String EXTRA_EVENT_CODE = "extra_event_code";
	public static final String EXTRA_ATTENDEE_ID = "extra_attendee_id";
	public static final String EXTRA_SESSION_ID = "extra_session_id";

	/**
	 * Codes that tell the one-button dialogs apart.
	 */
	public static abstract class DialogIdentifier {
		/**
		 * Each value must stay distinct, since the dialogs are told apart by comparing these
		 * codes.
		 */
		public static final int INPUT_ERROR = 1;
		public static final int LOGIN_FAILED = 2;
		public static final int ALERT = 3;
		public static final int ERROR_DIALOG = 4;
		public static final int MESSAGE_DIALOG = 5;
	}
}
