/*
 * Downloads one event's data from the server on a background thread and stores it locally once
 * every part has arrived. doInBackground runs four GET steps in fixed order: event details,
 * registrations, attendees, then sessions, which also fetches each session's attendee list. Each
 * step parses its response through the application's shared serializer into a field of this task.
 * The first failing step ends the chain, clears success and sets a generic error text, and nothing
 * is written to DatabaseHelper in that case. A non-cancelable progress dialog shown in
 * onPreExecute is updated by the steps and dismissed in onPostExecute, which reports the outcome
 * and event to the activity.
 */
package com.sytania.scanner.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.httpmodel.EventAttendeeResponse;
import com.sytania.scanner.httpmodel.EventDetailResponse;
import com.sytania.scanner.httpmodel.EventResgistrationResponse;
import com.sytania.scanner.httpmodel.EventSessionAttendeeResponse;
import com.sytania.scanner.httpmodel.EventSessionResponse;
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

public class DownloadEventTask extends AsyncTask<Void, String, Void> {
	String tag = DownloadEventTask.class.getSimpleName();
	String eventId = "";

	public DownloadEventTask(Event event, Activity activity) {
		// The id text comes from the event passed in and stays fixed even after
		// downloadEventDetails replaces the event object.
		eventId = "" + event.iId;
		this.event = event;
		this.activity = activity;
		dbHelper = new DatabaseHelper(activity.getApplicationContext());
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Each step runs only if the previous one returned true, so a failure skips every later
		// request.
		if (downloadEventDetails(eventId)) {

			if (downloadAllRegistrations(eventId)) {
				if (downloadAllAttendees(eventId)) {
					if (downloadAllSessions(eventId)) {
						if (success) {
							// By now the event is the one parsed from the details response, with
							// lastSync set, not the one passed to the constructor.
							dbHelper.saveEvent(event);
							// Lists start empty and are replaced only by non-empty server lists,
							// so an empty result skips its save.
							if (registrations.size() > 0) {
								dbHelper.saveRegistrations(registrations, ""
										+ event.iId);
							}
							if (attendees.size() > 0) {
								dbHelper.saveAttendees(attendees, "" + event.iId);
							}
							if (sessions.size() > 0) {
								dbHelper.saveSessions(sessions, "" + event.iId);
								for (Session session : (ArrayList<Session>) sessions) {
									// Keyed by session id text; a session with no attendees, or
									// whose attendee fetch failed, has no entry and yields null
									// here.
									ArrayList tmpList = (ArrayList) sessionAttendees
											.get("" + session.iId);
									if (tmpList != null && tmpList.size() > 0) {
										dbHelper.saveSessionAttendees(
												tmpList, "" + session.iId);
									}
								}
							}
							AppLog.logDebug(tag, "return status true");

						}
					} else {
						success = false;
						AppLog.logDebug(tag, "session list error");
						// Every failing step sets the same message, so the listener cannot tell
						// which request failed.
						errorMessage = activity.getString(R.string.error_event_details);
					}
				} else {
					success = false;
					AppLog.logDebug(tag, "attende list error");
					errorMessage = activity.getString(R.string.error_event_details);
				}
			} else {
				success = false;
				AppLog.logDebug(tag, "registration list error");
				errorMessage = activity.getString(R.string.error_event_details);
			}
		} else {
			AppLog.logDebug(tag, "event details error");
			success = false;
			errorMessage = activity.getString(R.string.error_event_details);
		}
		return null;
	}

	/**
	 * Written on the background thread and read in onPostExecute; success starts true and only the
	 * failure branches clear it.
	 */
	private boolean success = true;
	private String errorMessage = "";

	/**
	 * Requests /api/event/{id}/attendee and keeps the parsed list in attendees if it is non-empty.
	 * Returns true on a 200 that parses, and false on any other code, a missing code or a parse
	 * error; a null list throws inside the try and also yields false.
	 */
	public boolean downloadAllAttendees(String eventId) {

		AppLog.logDebug(tag, "downloadAllAttendee");

		// Posted before the request so the dialog names the step while it waits.
		publishProgress(activity.getResources().getString(
				R.string.dialogMsgAttendees));
		Hashtable httpresultHashtable = Utils.sendGetRequest(
				IVvyScannerApplication.getRegion(), "/api/event/" + eventId
						+ "/attendee", activity);
		Integer httpResultCode = (Integer) httpresultHashtable.get(Constants.HTTP_RESULT_CODE);
		AppLog.logDebug(tag, "httpresultCode=" + httpResultCode);
		if (httpResultCode != null && httpResultCode == 200) {
			String responseString;
			if (httpResultCode == 200) {
				responseString = (String) httpresultHashtable.get(Constants.HTTP_RESPONSE_STRING);
				try {
					EventAttendeeResponse eventattendeeResponse = IVvyScannerApplication
							.getInstance()
							.getSerializer()
							.read(EventAttendeeResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseString), false);
					IVvyScannerApplication.getInstance().resetReader();

					if (eventattendeeResponse.malAttendeeList.size() > 0) {
						attendees = eventattendeeResponse.malAttendeeList;
					}
					AppLog.logDebug(tag, "attendee saved");

				} catch (Exception e) {
					e.printStackTrace();
					IVvyScannerApplication.getInstance().resetReader();
					return false;
				}
			}
			return true;
		}

		return false;

	}

	private ArrayList registrations = new ArrayList();
	private ArrayList attendees = new ArrayList();
	private ArrayList sessions = new ArrayList();
	/**
	 * Maps session id text to that session's attendee list; only non-empty lists are put, and a
	 * repeated id overwrites the earlier list.
	 */
	private Hashtable sessionAttendees = new Hashtable();

	/**
	 * Same pattern as downloadAllAttendees, against /api/event/{id}/registration, filling
	 * registrations.
	 */
	public boolean downloadAllRegistrations(String eventId) {

		publishProgress(activity.getResources().getString(
				R.string.dialogMsgRegistration));
		AppLog.logDebug(tag, "downloadAllRegistration");
		Hashtable httpresultHashtable = Utils.sendGetRequest(
				IVvyScannerApplication.getRegion(), "/api/event/" + eventId
						+ "/registration", activity);
		Integer httpResultCode = (Integer) httpresultHashtable.get(Constants.HTTP_RESULT_CODE);
		AppLog.logDebug(tag, "httpresultCode=" + httpResultCode);
		if (httpResultCode != null && httpResultCode == 200) {
			String responseString;
			if (httpResultCode == 200) {
				responseString = (String) httpresultHashtable.get(Constants.HTTP_RESPONSE_STRING);
				try {
					EventResgistrationResponse eventResgistrationResponse = IVvyScannerApplication
							.getInstance()
							.getSerializer()
							.read(EventResgistrationResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseString), false);
					IVvyScannerApplication.getInstance().resetReader();

					AppLog.logDebug(tag,
							""
									+ eventResgistrationResponse.malRegistrationList
											.size());
					if (eventResgistrationResponse.malRegistrationList.size() > 0) {
						registrations = eventResgistrationResponse.malRegistrationList;
					}
					AppLog.logDebug(tag, "registration saved");

				} catch (Exception e) {
					e.printStackTrace();
					IVvyScannerApplication.getInstance().resetReader();
					return false;
				}
			}
			return true;
		}

		return false;

	}

	/**
	 * Fetches the session list and, when it is non-empty, the attendees of each session one after
	 * another. Their results are ignored, so this returns true after a 200 that parses even if
	 * some session fetches failed.
	 */
	public boolean downloadAllSessions(String eventId) {
		AppLog.logDebug(tag, "downloadAllSession");
		publishProgress(activity.getResources().getString(
				R.string.dialogMsgSessions));
		Hashtable httpresultHashtable = Utils.sendGetRequest(
				IVvyScannerApplication.getRegion(), "/api/event/" + eventId
						+ "/session", activity);
		Integer httpResultCode = (Integer) httpresultHashtable.get(Constants.HTTP_RESULT_CODE);
		AppLog.logDebug(tag, "httpresultCode=" + httpResultCode);
		if (httpResultCode != null && httpResultCode == 200) {
			String responseString;
			if (httpResultCode == 200) {
				responseString = (String) httpresultHashtable.get(Constants.HTTP_RESPONSE_STRING);

				try {
					EventSessionResponse eventSessionResponse = IVvyScannerApplication
							.getInstance()
							.getSerializer()
							.read(EventSessionResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseString), false);
					IVvyScannerApplication.getInstance().resetReader();
					if (eventSessionResponse.malSessionList.size() > 0) {
						AppLog.logDebug(tag, "session saved");
						sessions = eventSessionResponse.malSessionList;
						// One message covers all the per-session requests that follow.
						publishProgress(activity.getResources().getString(
								R.string.dialogMsgSessionsAttendee));
						for (Session session : (ArrayList<Session>) eventSessionResponse.malSessionList) {
							downloadSessionAttendees(eventId, "" + session.iId);

						}

					} else {
						AppLog.logDebug(tag, "no session found");
					}
				} catch (Exception e) {
					e.printStackTrace();
					IVvyScannerApplication.getInstance().resetReader();
					return false;
				}
			}
			return true;
		}

		return false;

	}

	/**
	 * Fetches /api/event/{id}, stamps the parsed event's lastSync with the current time in epoch
	 * milliseconds and makes it this task's event. Returns false on a non-200 or missing code, or
	 * when parsing or the stamping throws, for instance on a null mEvent.
	 */
	public boolean downloadEventDetails(String eventId) {

		AppLog.logDebug(tag, "downloadEventDetails");
		Hashtable httpresultHashtable = Utils.sendGetRequest(
				IVvyScannerApplication.getRegion(), "/api/event/" + eventId,
				activity);
		Integer httpResultCode = (Integer) httpresultHashtable.get(Constants.HTTP_RESULT_CODE);
		AppLog.logDebug(tag, "httpresultCode=" + httpResultCode);
		if (httpResultCode != null && httpResultCode == 200) {
			String responseString;
			if (httpResultCode == 200) {
				responseString = (String) httpresultHashtable.get(Constants.HTTP_RESPONSE_STRING);
				try {
					EventDetailResponse eventDetailsResponse = IVvyScannerApplication
							.getInstance()
							.getSerializer()
							.read(EventDetailResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseString), false);
					// The shared reader is reset in both the success path and the catch of every
					// step.
					IVvyScannerApplication.getInstance().resetReader();
					eventDetailsResponse.mEvent.lastSync = System
							.currentTimeMillis();
					this.event=eventDetailsResponse.mEvent;
					AppLog.logDebug(tag,
							"eventdetails saved=");
				} catch (Exception e) {
					e.printStackTrace();
					IVvyScannerApplication.getInstance().resetReader();
					return false;
				}
				return true;
			}
		}

		return false;

	}

	/**
	 * Requests the attendees of one session; event 7 and session 3 give
	 * /api/event/7/session/3/attendee. A non-empty list is stored in sessionAttendees under the
	 * session id, and the boolean result follows the other steps.
	 */
	public boolean downloadSessionAttendees(String eventId, String sessionId) {

		AppLog.logDebug(tag, "downloadSessionAttendee");
		Hashtable httpresultHashtable = Utils.sendGetRequest(
				IVvyScannerApplication.getRegion(), "/api/event/" + eventId
						+ "/session/" + sessionId + "/attendee", activity
						);
		Integer httpResultCode = (Integer) httpresultHashtable.get(Constants.HTTP_RESULT_CODE);
		AppLog.logDebug(tag, "httpresultCode=" + httpResultCode);
		if (httpResultCode != null && httpResultCode == 200) {
			String responseString;
			if (httpResultCode == 200) {
				responseString = (String) httpresultHashtable.get(Constants.HTTP_RESPONSE_STRING);
				try {
					EventSessionAttendeeResponse eventSessionAttendeeResponse = IVvyScannerApplication
							.getInstance()
							.getSerializer()
							.read(EventSessionAttendeeResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseString), false);
					IVvyScannerApplication.getInstance().resetReader();

					if (eventSessionAttendeeResponse.malAttendeeList.size() > 0) {
						sessionAttendees.put(sessionId,
								eventSessionAttendeeResponse.malAttendeeList);
					}
					AppLog.logDebug(tag, "session attendee saved");

				} catch (Exception e) {
					e.printStackTrace();
					IVvyScannerApplication.getInstance().resetReader();
					return false;
				}
			}
			return true;
		}

		return false;

	}

	Activity activity;
	DatabaseHelper dbHelper;
	/**
	 * Starts as the event passed in and is replaced in downloadEventDetails; onPostExecute hands
	 * over whichever it holds, so a failed details step returns the original.
	 */
	private Event event;
	private ProgressDialog progressDialog;

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// progressDialog is created in onPreExecute, which runs before this; the cast throws if
		// the activity does not implement DownloadEventTaskListener.
		progressDialog.dismiss();
		((DownloadEventTaskListener) activity).onDownloadFinished(success,
				errorMessage, event);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Only the first published string is shown; each step passes exactly one.
		progressDialog.setMessage(values[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.getResources()
				.getString(R.string.app_name));
		progressDialog.setMessage(activity.getResources().getString(
				R.string.dialogMsgEventDetail));
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the dialog stays until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public interface DownloadEventTaskListener {
		void onDownloadFinished(boolean success, String errorMessage,
				Event event);
	}

}
