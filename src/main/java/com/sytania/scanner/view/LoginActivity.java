/*
 * Signs a scanner user in and prepares local data before opening the home screen. A login, typed
 * in or replayed from stored preferences, goes through login(), and the replies arrive in
 * onResponse one after another. The first reply's key and secret are stored and a session request
 * follows with the same credentials. The session reply stores a new key pair and starts syncData,
 * which uploads each stored check-in, then deletes the events it touched, wipes every table if a
 * different user signed in, and requests the event list; saving that list opens home. The fields
 * eventCode, email, password, checkInId, eventIds and differentUser carry state between these
 * asynchronous steps, and any parse failure ends the chain with an alert.
 */
package com.sytania.scanner.view;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.android.baseapi.IBaseApiResponse;
import com.common.android.util.DialogHelper;
import com.common.android.util.LibUtils;
import com.flurry.android.FlurryAgent;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Attendee;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.AttendeesDetails;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.httpmodel.EventListResponse;
import com.sytania.scanner.httpmodel.LoginUserResponse;
import com.sytania.scanner.httpmodel.Registration;
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.httpmodel.SessionAttendee;
import com.sytania.scanner.receiver.AlarmReceiver;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.CommonWebApiCall;
import com.sytania.scanner.utils.Constants;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Implements IBaseApiResponse so CommonWebApiCall replies return to onResponse or onFailure, and
 * DialogOneButton so the one-button dialogs created here report their button to onButtonClick.
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements IBaseApiResponse,
		DialogHelper.DialogOneButton {
	/**
	 * These views are assigned by LoginActivity_ViewBinding when onCreate calls ButterKnife.bind,
	 * and are null before that call.
	 */
	@BindView(R.id.loginBtnLogin)
	Button loginBtnLogin;
	@BindView(R.id.loginEdtEventCode)
	EditText loginEdtEventCode;
	@BindView(R.id.loginEdtEmail)
	EditText loginEdtEmail;
	@BindView(R.id.loginEdtPassword)
	EditText loginEdtPassword;
	/**
	 * A Spinner whose positions 0, 1 and 2 map to the three region base addresses in doOnClick,
	 * and back again in onCreate.
	 */
	@BindView(R.id.loginEdtRegion)
	Spinner loginEdtRegion;

	/**
	 * Starts null and is set only in doOnClick. It keeps its last value when the spinner position
	 * matches none of the three cases, so the region error dialog shows only while no region has
	 * been chosen in this activity.
	 */
	private String region;
	private String eventCode;
	private String email;
	private String password;

	DatabaseHelper database;
	private SharedPreferences prefs;
	private Dialog dialog;
	private String pendingToken = null;
	/**
	 * Set by doOnClick when the typed event code or email differs from the stored ones, and read
	 * by syncData to decide whether to drop and recreate every table. The automatic login from
	 * onCreate never sets it, so that path keeps local data.
	 */
	private boolean differentUser = false;

	/**
	 * Id of the check-in whose upload is in flight. The success branch of the check-in reply
	 * deletes the row by this id, so only one upload may be outstanding at a time.
	 */
	private int checkInId = 0;

	/**
	 * Holds one event id per uploaded check-in, so the same id can appear several times; syncData
	 * deletes each listed event once both queues are empty. The list is not cleared in this class,
	 * so ids from earlier syncs stay in it.
	 */
	ArrayList eventIds = new ArrayList();

	/**
	 * Removes only the stored key and secret; event code, email, password and region are kept for
	 * the next automatic login.
	 */
	private void clearCredentials() {
		IVvyScannerApplication.editPrefs(this.prefs, 0).remove("key")
				.remove("secret").commit();
	}

	/**
	 * Replays the login only when a non-empty password is stored; a missing key and an empty value
	 * both just log. If the event code or email is absent, the login is sent with an empty string
	 * for it.
	 */
	public void loginWithStoredCredentials() {
		if (!this.prefs.contains("password")) {
			AppLog.logDebug("LoginActivity", "password not found");
		} else if (!this.prefs.getString("password", "").equals("")) {
			AppLog.logDebug("LoginActivity", "password present so login");
			login(this.prefs.getString("event_code", ""),
					this.prefs.getString("email", ""),
					this.prefs.getString("password", ""));
		} else {
			AppLog.logDebug("LoginActivity", "password not found");
		}

	}

	/**
	 * Clears the old key pair first, so no key or secret is stored until a reply supplies a new
	 * one.
	 */
	public void login(String event_code, String user_name, String user_password) {
		clearCredentials();
		// The session step sends the same credentials, so they are kept for it.
		this.eventCode = event_code;
		this.email = user_name;
		this.password = user_password;
		// The region comes from the application, not from the region field; doOnClick writes the
		// chosen region to preferences before it calls here.
		CommonWebApiCall.loginUser(this,
				IVvyScannerApplication.getRegion(), "/api/login",
				event_code, user_name, user_password, false);
	}

	/**
	 * Finishing before opening home removes this screen from the back stack, so pressing back on
	 * home does not return to the login form.
	 */
	public void navigateToHome() {
		finish();
		Communicator.openHome(this, new Bundle());

	}

	// Uploads stored check-ins one by one; once none are left, cleans up and loads the event list.
	public void syncData() {
		AppLog.logDebug("LoginActivity", "onRefreshTap");

		// Event check-ins are drained before session check-ins. Each call uploads at most one row;
		// the next call comes from the check-in reply handler after that row has been deleted.
		int countEvent = this.database.countEventCheckIns();
		int countSession = this.database.countSessionCheckIns();

		AppLog.logDebug("LoginActivity", "countEvent=" + countEvent);
		AppLog.logDebug("LoginActivity", "countSession=" + countSession);

		if (countEvent != 0) {
			AppLog.logDebug("LoginActivity", "there is some data in entrie event");
			AttendeeCheckIn checkin = this.database.getFirstEventCheckIn();
			// A non-numeric eventId makes parseInt throw. syncData runs inside the try blocks of
			// onResponse, so the exception ends the chain with the login-failed alert.
			this.eventIds.add(Integer.parseInt(checkin.eventId));
			this.checkInId = checkin.iId;
			CommonWebApiCall.checkInAttendee(this,
					IVvyScannerApplication.getRegion(),
					"/api/event", checkin.eventId, "" + checkin.iId, ""
							+ checkin.uts, true);
		} else if (countSession != 0) {
			AppLog.logDebug("LoginActivity", "there is some data in sesion event");
			AttendeeCheckIn checkin = this.database.getFirstSessionCheckIn();
			this.eventIds.add(Integer.parseInt(checkin.eventId));
			this.checkInId = checkin.iId;
			// Follows the event branch but also sends the check-in's session id.
			CommonWebApiCall.checkInAttendeeSession(this,
					IVvyScannerApplication.getRegion(),
					"/api/event", checkin.eventId, "" + checkin.iId, ""
							+ checkin.uts, "" + checkin.sessionid,
					true);
		} else {
			// Reached only when both check-in queues are empty; the events touched by the uploads
			// are removed locally before the fresh event list is requested.
			if (this.eventIds.size() > 0) {
				Iterator<Integer> iterator = this.eventIds.iterator();
				while (iterator.hasNext()) {
					Integer obj = iterator.next();
					AppLog.logDebug("LoginActivity", "event id=" + obj);
					this.database.deleteEvent(obj);
				}
			}
			if (this.differentUser) {
				AppLog.logDebug("LoginActivity",
						"login with different user, delete all data");
				// Each table is dropped, with errors on a missing table ignored, and then
				// recreated empty, so the new user starts without old events, registrations,
				// attendees, sessions or check-ins. An exception skips the remaining steps, but
				// the event list is still requested below.
				try {
					TableUtils.dropTable(this.database.getConnectionSource(),
							Event.class, true);
					TableUtils.dropTable(this.database.getConnectionSource(),
							Registration.class, true);
					TableUtils.dropTable(this.database.getConnectionSource(),
							Attendee.class, true);
					TableUtils.dropTable(this.database.getConnectionSource(),
							Session.class, true);
					TableUtils.dropTable(this.database.getConnectionSource(),
							AttendeesDetails.class, true);
					TableUtils.dropTable(this.database.getConnectionSource(),
							SessionAttendee.class, true);
					TableUtils.dropTable(this.database.getConnectionSource(),
							AttendeeCheckIn.class, true);
					TableUtils.createTable(this.database.getConnectionSource(),
							Event.class);
					TableUtils.createTable(this.database.getConnectionSource(),
							Registration.class);
					TableUtils.createTable(this.database.getConnectionSource(),
							Attendee.class);
					TableUtils.createTable(this.database.getConnectionSource(),
							Session.class);
					TableUtils.createTable(this.database.getConnectionSource(),
							AttendeesDetails.class);
					TableUtils.createTable(this.database.getConnectionSource(),
							SessionAttendee.class);
					TableUtils.createTable(this.database.getConnectionSource(),
							AttendeeCheckIn.class);
				}catch (SQLException exception) {
					exception.printStackTrace();
				}
			}
			// The reply to this request is parsed in onResponse, and if it contains a list of
			// events they are saved and the home screen opens.
			CommonWebApiCall.getEventList(this,
					IVvyScannerApplication.getRegion(), "/api/event", true);
		}
	}

	@OnClick(R.id.loginBtnLogin)
	public void doOnClick(View view) {
		// Validates the form, sets differentUser by comparing the input with the stored values,
		// and saves all four values, the password included, before logging in.
		switch (view.getId()) {
			case R.id.loginBtnLogin:
				// Values are trimmed, so input made only of spaces counts as empty in the checks
				// below.
				eventCode = loginEdtEventCode.getText().toString().trim();
				email = loginEdtEmail.getText().toString().trim();
				password = loginEdtPassword.getText().toString().trim();
				// The position follows the display list built in onCreate: 0 for AU, 1 for US and
				// 2 for UK.
				int pos = loginEdtRegion.getSelectedItemPosition();
				switch (pos) {
					case 0:
						region = "https://api.ap-southeast-2.scanner.example";
						break;
					case 1:
						region = "https://api.us-west-2.scanner.example";
						break;
					case 2:
						region = "https://api.eu-west-2.scanner.example";
						break;
				}

				// The region is checked before the text fields, so at most one error dialog is
				// shown per tap.
				if (TextUtils.isEmpty(region)) {
					this.dialog = DialogHelper
							.createOneButtonDialog(this,
									null,
									getString(R.string.error),
									getString(R.string.login_region_error),
									getString(R.string.ok),
									Constants.DialogIdentifier.INPUT_ERROR, Boolean.TRUE);
					this.dialog.show();
				} else if (TextUtils.isEmpty(eventCode)
						|| TextUtils.isEmpty(email)
						|| TextUtils.isEmpty(password)) {
					this.dialog = DialogHelper
							.createOneButtonDialog(this,
									null,
									getString(R.string.error),
									getString(R.string.login_error),
									getString(R.string.ok),
									Constants.DialogIdentifier.INPUT_ERROR, Boolean.TRUE);
					this.dialog.show();
				} else {
					String storedEventCode = this.prefs.getString("event_code",
							"");
					String storedUsername = this.prefs.getString("email", "");
					AppLog.logDebug("LoginActivity", "storedEventCode=" + storedEventCode);
					AppLog.logDebug("LoginActivity", "storedEmail=" + storedUsername);
					AppLog.logDebug("LoginActivity", "msEvent=" + eventCode);
					AppLog.logDebug("LoginActivity", "msUserName=" + email);

					// Only event code and email are compared; a changed password alone counts as
					// the same user and keeps local data.
					if (storedEventCode.equals(eventCode)
							&& storedUsername.equals(email)) {
						AppLog.logDebug("LoginActivity", "stored username password");
						this.differentUser = false;
					} else {
						AppLog.logDebug("LoginActivity", "login with other user");
						this.differentUser = true;
					}
					// Written before the request is sent, so the typed values are stored even if
					// the login then fails, and the next launch with network replays them.
					IVvyScannerApplication.editPrefs(this.prefs, 0)
							.putString("region", region)
							.putString("event_code", eventCode)
							.putString("email", email)
							.putString("password", password)
							.commit();
					login(eventCode, email, password);
				}
		}
	}


	// Schedules a daily broadcast to AlarmReceiver at 13:21.
	public void scheduleDailyWipe(){
		// Keeps today's date and sets only the hour and minute; seconds and milliseconds come from
		// the current time. Because request code 101 and the same receiver intent always produce a
		// matching PendingIntent, scheduling again replaces the earlier alarm rather than adding a
		// second one.
		AppLog.logError("LoginActivity", "setAlaram");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, 13);
		cal.set(Calendar.MINUTE, 21);
		AlarmManager alarmManager = (AlarmManager) LoginActivity.this.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(LoginActivity.this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(LoginActivity.this, 101, intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		// ButterKnife.bind has to follow setContentView, because it looks up the views in that
		// layout.
		this.database = new DatabaseHelper(getApplicationContext());
		ButterKnife.bind(this);
		getSupportActionBar().hide();
		this.prefs = IVvyScannerApplication.getSharedPrefs();
		String storedEventCode = this.prefs.getString("event_code", "");
		String storedUserName = this.prefs.getString("email", "");
		String storedPassword = this.prefs.getString("password", "");
		String storedRegion = this.prefs.getString("region", "");

		// Event code and email are always pre-filled; the password box is filled only when the
		// network is available, just before the automatic login.
		loginEdtEventCode.setText(storedEventCode);
		loginEdtEmail.setText(storedUserName);
		String[] displayValues = new String[]{"AU Region", "US Region", "UK Region"};
		ArrayAdapter loginEdtRegionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, displayValues);
		loginEdtRegion.setAdapter(loginEdtRegionAdapter);

		// Maps a stored region back to its spinner position. An empty or unknown value leaves the
		// spinner on its default first item.
		switch (storedRegion) {
			case "https://api.ap-southeast-2.scanner.example":
				loginEdtRegion.setSelection(0);
				break;
			case "https://api.us-west-2.scanner.example":
				loginEdtRegion.setSelection(1);
				break;
			case "https://api.eu-west-2.scanner.example":
				loginEdtRegion.setSelection(2);
				break;
		}
		// Without network, no automatic login is attempted and the password box stays empty.
		if (LibUtils.isNetworkAvailable(this)) {
			AppLog.logDebug("LoginActivity", "internet available");
			loginEdtPassword.setText(storedPassword);
			loginWithStoredCredentials();
		}

		// While the flag is false, the alarm is scheduled each time this screen is created; the
		// matching PendingIntent keeps this to a single alarm.
		boolean isDailyWipeOutSet = IVvyScannerApplication.getSharedPrefs().getBoolean("isDailyWipeOutSet",false);
		if(!isDailyWipeOutSet) {
			scheduleDailyWipe();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This session is paired with onEndSession in onStop, so every visible period of the
		// screen is reported as its own session.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onFailure(int statusCode) {
		this.dialog = DialogHelper.createOneButtonDialog(this,
				null, getString(R.string.error_header),
				getString(R.string.err_login_fail),
				getString(R.string.ok), Constants.DialogIdentifier.LOGIN_FAILED, Boolean.TRUE);
		this.dialog.show();
	}

	@Override
	public void onButtonClick(Object... args) {
		// args[0] must be an Integer identifier. The three identifiers listed close the current
		// dialog and clear the field; any other identifier is ignored.
		int dialogIdentifier = (Integer) args[0];
		if (dialogIdentifier == Constants.DialogIdentifier.INPUT_ERROR
				|| dialogIdentifier == Constants.DialogIdentifier.LOGIN_FAILED
				|| dialogIdentifier == Constants.DialogIdentifier.ALERT) {
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
				this.dialog = null;
			}
		}

	}

	@Override
	public void onResponse(String responseData, int requestCode) {
		// Each case parses the reply with the application's serializer and resets the shared
		// reader on both the success path and the exception path. A parse failure or a missing
		// part such as mKey dismisses the background dialog and shows the login-failed alert,
		// ending the chain.
		switch (requestCode) {
			case 800:
				try {
					LoginUserResponse response = IVvyScannerApplication
							.getInstance().getSerializer()
							.read(LoginUserResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseData), false);
					IVvyScannerApplication.getInstance().resetReader();

					// Stores the first key pair with apply and then requests the session. This
					// relies on eventCode, email and password still holding the values that
					// login() stored.
					SharedPreferences.Editor editor = IVvyScannerApplication.editPrefs(this.prefs, 0);
					editor.putString("key", response.mKey.sKey);
					editor.putString("secret", response.mKey.sSecret);
					editor.apply();
					CommonWebApiCall.authenticateSession(this,
							IVvyScannerApplication.getRegion(), "/api/login/0/session",
							this.eventCode, this.email, this.password, false);
				} catch (Exception e) {
					IVvyScannerApplication.getInstance().resetReader();
					AppLog.logError("LoginActivity", "Login Exception=>" + e);
					LibUtils.dismissBackgroundDialog();
					showAlertDialog(getString(R.string.alert_header_scanner),
							getString(R.string.alert_msg_login_fail));
				}
				break;
			case 801:
				try {
					LoginUserResponse response = IVvyScannerApplication
							.getInstance().getSerializer()
							.read(LoginUserResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseData), false);
					IVvyScannerApplication.getInstance().resetReader();
					AppLog.logError("LoginActivity", "Session Key received");
					AppLog.logError("LoginActivity", "Session Secret received");

					// commit completes the write before syncData sends its first request.
					IVvyScannerApplication.editPrefs(this.prefs, 0)
							.putString("key", response.mKey.sKey)
							.putString("secret", response.mKey.sSecret)
							.commit();
					syncData();
				} catch (Exception exe) {
					IVvyScannerApplication.getInstance().resetReader();
					AppLog.logError("LoginActivity", "Session Exception=>" + exe);
					LibUtils.dismissBackgroundDialog();
					showAlertDialog(getString(R.string.alert_header_scanner),
							getString(R.string.alert_msg_login_fail));
				}
				break;
			case 802:
				try {
					EventListResponse response = IVvyScannerApplication
							.getInstance().getSerializer()
							.read(EventListResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseData), false);
					IVvyScannerApplication.getInstance().resetReader();
					// A reply without an event list saves nothing and does not navigate or alert,
					// so the user stays on this screen.
					ArrayList<Event> objArray = response.malEvent;
					if (objArray != null) {
						this.database.saveEvents(objArray);
						navigateToHome();
					}
				} catch (Exception e) {
					IVvyScannerApplication.getInstance().resetReader();
					AppLog.logError("LoginActivity", "Event List Exception=>" + e);
					LibUtils.dismissBackgroundDialog();
					showAlertDialog(getString(R.string.alert_header_scanner),
							getString(R.string.alert_msg_login_fail));
				}
				break;
			case 811:
				try {

					AttendeeCheckIn.CheckinResponse response = IVvyScannerApplication
							.getInstance().getSerializer()
							.read(AttendeeCheckIn.CheckinResponse.class,
									IVvyScannerApplication.getInstance()
											.getReader(responseData), false);
					IVvyScannerApplication.getInstance().resetReader();
					// Only the message "Save successful", compared ignoring case, counts as
					// success. In that case the uploaded row is deleted by checkInId and syncData
					// sends the next one. Any other message stops the sync with the alert and
					// leaves that row queued.
					if (response.sucess.message
							.equalsIgnoreCase("Save successful")) {
						AppLog.logDebug("LoginActivity", "response.sucess");
						AppLog.logDebug("LoginActivity", "checkInId=" + this.checkInId);
						this.database.deleteCheckIn(this.checkInId);
						syncData();
					} else {
						AppLog.logDebug("LoginActivity", "something wrong");
						LibUtils.dismissBackgroundDialog();
						showAlertDialog(getString(R.string.alert_header_scanner),
								getString(R.string.alert_msg_login_fail));
					}
				} catch (Exception e) {
					IVvyScannerApplication.getInstance().resetReader();
					LibUtils.dismissBackgroundDialog();
					AppLog.logError("LoginActivity", "Event Session Exception=>" + e);
					showAlertDialog(getString(R.string.alert_header_scanner),
							getString(R.string.alert_msg_login_fail));
				}
				break;
		}
	}
}
