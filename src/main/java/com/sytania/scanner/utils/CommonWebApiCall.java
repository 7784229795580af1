/*
 * Every public method builds a path and, for POSTs, a form body, then calls send. send runs
 * Utils.sendRequest inside an anonymous BackgroundAsyncTask and hands the status and body to the
 * listener. The request code tells the listener which answer it is getting: 800 login, 801
 * authenticate, 802 event list, 808 attendee, 809 registration, 811 check-in. Methods without a
 * listener argument cast context, so that context must implement IBaseApiResponse or the call
 * throws ClassCastException.
 */
package com.sytania.scanner.utils;

import android.content.Context;

import com.common.android.baseapi.IBaseApiResponse;
import com.common.android.http.BackgroundAsyncTask;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.LoginUserRequest;

import java.util.Hashtable;

/**
 * The events server calls made from the screens. Each runs one BackgroundAsyncTask whose answer
 * reaches the listener under the call's request code; showProgress shows the progress dialog
 * meanwhile. Where only a context is passed, it is the listener too.
 */
public abstract class CommonWebApiCall {

	public static void loginUser(Context context, String region, String path, String eventCode,
			String userName, String password, boolean showProgress) {
		// Login and authenticate post the same query from loginQuery; only the request code
		// differs.
		send(context, (IBaseApiResponse) context, 800, "POST", region, path,
				loginQuery(eventCode, userName, password), showProgress);
	}

	/**
	 * Signed with the key and secret that loginUser received.
	 */
	public static void authenticateSession(Context context, String region, String path,
			String eventCode, String userName, String password, boolean showProgress) {
		send(context, (IBaseApiResponse) context, 801, "POST", region, path,
				loginQuery(eventCode, userName, password), showProgress);
	}

	public static void getEventList(Context context, String region, String path, boolean showProgress) {
		send(context, (IBaseApiResponse) context, 802, "GET", region, path, "", showProgress);
	}

	public static void getAttendeeDetails(Context context, IBaseApiResponse listener, String region,
			String path, String eventId, String attendeeId, boolean showProgress) {
		// No separator is added after path, so path must end with one: path "/events/", event 101
		// and attendee 7 give "/events/101/attendee/7".
		send(context, listener, 808, "GET", region, path + eventId + "/attendee/" + attendeeId, "",
				showProgress);
	}

	public static void getRegistrationDetails(Context context, IBaseApiResponse listener,
			String region, String path, String eventId, String registrationId, boolean showProgress) {
		send(context, listener, 809, "GET", region, path + eventId + "/registration/" + registrationId,
				"", showProgress);
	}

	public static void checkInAttendee(Context context, String region, String path, String eventId,
			String attendeeId, String timestamp, boolean showProgress) {
		// Here a slash is inserted after path: path "/checkin" gives "/checkin/101/attendee/7".
		send(context, (IBaseApiResponse) context, 811, "POST", region,
				path + "/" + eventId + "/attendee/" + attendeeId, checkInQuery(timestamp), showProgress);
	}

	public static void checkInAttendeeSession(Context context, String region, String path,
			String eventId, String attendeeId, String timestamp, String sessionId, boolean showProgress) {
		// Shares code 811 with checkInAttendee, so the listener gets both answers under one code.
		send(context, (IBaseApiResponse) context, 811, "POST", region,
				path + "/" + eventId + "/attendee/" + attendeeId + "/session/" + sessionId,
				checkInQuery(timestamp), showProgress);
	}

	private static String loginQuery(String eventCode, String userName, String password) {
		LoginUserRequest request = new LoginUserRequest();
		request.setmAccount(eventCode);
		request.setmUsername(userName);
		request.setmPassword(password);
		return request.getPostAsQueryString();
	}

	private static String checkInQuery(String timestamp) {
		AttendeeCheckIn checkIn = new AttendeeCheckIn();
		checkIn.uts = timestamp;
		return checkIn.getPostAsQueryString();
	}

	private static void send(Context context, IBaseApiResponse listener, int requestCode,
			final String method, final String region, final String path, final String body,
			boolean showProgress) {
		// AsyncTask requires execute() to be called on the main thread.
		new BackgroundAsyncTask(context, listener, requestCode, showProgress) {
			@Override
			protected void request() {
				Hashtable result = Utils.sendRequest(method, region, path, body);
				// sendRequest always puts both keys, so neither cast meets null; this runs on the
				// background thread before onPostExecute reads the fields.
				resultCode = (Integer) result.get(Constants.HTTP_RESULT_CODE);
				response = (String) result.get(Constants.HTTP_RESPONSE_STRING);
			}
		}.execute();
	}
}
