/*
 * Uploads check-ins stored on the device to the server on a background thread while a progress
 * dialog is shown. doInBackground loads pending check-ins from DatabaseHelper, for one event or
 * for all, then posts each one and records its event id. onPostExecute dismisses the dialog and
 * passes those ids to the activity, which must implement CheckInUploadTaskListener. A stored
 * check-in is deleted only after a 200 response whose parsed message is "Save successful", so any
 * other outcome leaves it for a later run.
 */
package com.sytania.scanner.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

public class CheckInUploadTask extends AsyncTask<Void, String, Void> {
	String tag = CheckInUploadTask.class.getSimpleName();
	String eventId = "";

	public CheckInUploadTask(Activity activity, String eventId,
			boolean isParticularEvent) {
		this.eventId = "" + eventId;
		this.activity = activity;
		particularEvent = isParticularEvent;
		uploadedEventIds = new ArrayList();
		dbHelper = new DatabaseHelper(activity.getApplicationContext());
	}

	@Override
	protected Void doInBackground(Void... params) {

		AppLog.logDebug(tag, "eventId=" + eventId);
		AppLog.logDebug(tag, "isParticularEvent=" + particularEvent);
		if (particularEvent) {
			pendingCheckIns = dbHelper.getCheckInsForEvent(eventId);
		} else {
			pendingCheckIns = dbHelper.getAllCheckIns();
		}
		if (pendingCheckIns.size() > 0) {
			for (AttendeeCheckIn attendeeCheckIn : (ArrayList<AttendeeCheckIn>) pendingCheckIns) {
				// The id is parsed and recorded before the upload, so the list gets one entry per
				// attempted check-in, repeats included, whether or not it succeeded; a non-numeric
				// event id throws here and ends the loop.
				uploadedEventIds.add(Integer
						.parseInt(attendeeCheckIn.eventId));
				uploadCheckIn(attendeeCheckIn);
			}
		}else{
			AppLog.logDebug(tag, "no data to upload on server");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The listener always receives true and an empty message with the collected ids; the cast
		// throws if the activity does not implement CheckInUploadTaskListener.
		progressDialog.dismiss();
		((CheckInUploadTaskListener) activity).onCheckInUploadFinished(true, "",
				uploadedEventIds, eventId, particularEvent);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		progressDialog.setMessage(values[0]);
	}

	/**
	 * Posts the check-in timestamp and deletes the local row on a parsed success message. Returns
	 * true for any 200 response that parses, even with another message, and false for a different
	 * code, a missing code or a parse failure.
	 */
	public boolean uploadCheckIn(AttendeeCheckIn attendeeCheckIn) {
		AppLog.logDebug(tag, "uploadCheckIn");
		Hashtable httpresultHashtable;
		// Type "E" posts to the event-level path, e.g. event 12 and id 34 give
		// /api/event/12/attendee/34; any other type appends /session/ and the session id.
		if (attendeeCheckIn.type.equals("E")) {
			AppLog.logDebug(tag, "e");
			Hashtable paramsHashtable = new Hashtable();
			paramsHashtable.put("attendedTimestamp", attendeeCheckIn.uts);
			httpresultHashtable = Utils.sendPostRequest(
					IVvyScannerApplication.getRegion(), "/api/event/"
							+ attendeeCheckIn.eventId + "/attendee/"
							+ attendeeCheckIn.iId, activity, paramsHashtable);
		} else {
			AppLog.logDebug(tag, "s");
			Hashtable paramsHashtable = new Hashtable();
			paramsHashtable.put("attendedTimestamp", attendeeCheckIn.uts);

			httpresultHashtable = Utils.sendPostRequest(
					IVvyScannerApplication.getRegion(), "/api/event/"
							+ attendeeCheckIn.eventId + "/attendee/"
							+ attendeeCheckIn.iId + "/session/"
							+ attendeeCheckIn.sessionid, activity,
					paramsHashtable);
		}
		Integer httpResultCode = (Integer) httpresultHashtable.get(Constants.HTTP_RESULT_CODE);
		AppLog.logDebug(tag, "httpresultCode=" + httpResultCode);
		// Testing for null first keeps the unboxing in the comparison from throwing when no result
		// code was stored.
		if (httpResultCode != null && httpResultCode == 200) {
			String responseString;
			if (httpResultCode == 200) {
				responseString = (String) httpresultHashtable.get(Constants.HTTP_RESPONSE_STRING);
				try {

					AttendeeCheckIn.CheckinResponse checkinResponse = IVvyScannerApplication
							.getInstance()
							.getSerializer()
							.read(AttendeeCheckIn.CheckinResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseString), false);
					IVvyScannerApplication.getInstance().resetReader();
					// A missing response or message throws inside the try, and the catch resets
					// the shared reader and returns false.
					if (checkinResponse.sucess.message
							.equalsIgnoreCase("Save successful")) {
						AppLog.logDebug(tag, "response.sucess");
						AppLog.logDebug(tag, "checkInId=" + attendeeCheckIn.iId);
						dbHelper.deleteCheckIn(attendeeCheckIn.iId);
					} else {
						AppLog.logDebug(tag, "somthing wrong");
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

	Activity activity;
	DatabaseHelper dbHelper;
	ArrayList pendingCheckIns;
	ArrayList uploadedEventIds;
	private ProgressDialog progressDialog;
	boolean particularEvent;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.getResources()
				.getString(R.string.app_name));
		progressDialog.setMessage(activity.getResources().getString(
				R.string.dialogMsgpload));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public interface CheckInUploadTaskListener {
		void onCheckInUploadFinished(boolean success, String errorMessage,
				ArrayList uploadedEventsIds, String eventId, boolean isParticularEvent

		);
	}

}
