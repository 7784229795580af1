/*
 * Groups static helpers with no shared state: date parsing and formatting through SimpleDateFormat
 * with English names, the single HTTPS call sendRequest that every request ends in, and logout,
 * which clears stored credentials before reopening the login screen. sendRequest reads the key and
 * secret from the app's shared preferences on each call, so a login that stores them changes the
 * signing of every later request.
 */
package com.sytania.scanner.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.common.android.baseapi.BaseApiPostRequest;
import com.common.android.util.LibUtils;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.communicator.Communicator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

/**
 * Date helpers, the signed HTTPS requests to the events server, and logout.
 */
public abstract class Utils {

	private static final String TAG = "Utils";

	/**
	 * A random version-4 UUID as 36 characters of hex digits and hyphens.
	 */
	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/** dates: month and day names are English, times are the device's */

	/**
	 * Re-patterns a date text, e.g. "2026-12-5 9:30" from "yyyy-MM-d H:mm" to "dd-MMM-yyyy hh:mm aa"
	 * gives "05-Dec-2026 09:30 AM". A text that does not parse is returned unchanged.
	 */
	public static String formatDate(String date, String inPattern, String outPattern) {
		try {
			// A new SimpleDateFormat is made on each call, because instances of that class are not
			// thread-safe to share.
			Date parsed = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(date);
			return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed);
		} catch (ParseException e) {
			AppLog.logError(TAG, "formatDate " + e);
			return date;
		}
	}

	public static String reformatDateUtc(String date, String inPattern, String outPattern) {
		return formatDate(date, inPattern, outPattern);
	}

	public static String reformatDateLocal(String date, String inPattern, String outPattern) {
		return formatDate(date, inPattern, outPattern);
	}

	/**
	 * Seconds since the epoch of a date text in pattern, or 0 when it does not parse.
	 */
	public static long getTimestamp(String date, String pattern) {
		try {
			// Parsed in the device's default time zone, and the milliseconds are divided down with
			// truncation. With a UTC zone, "00:01" in pattern "HH:mm" gives 60, because missing
			// fields default to the epoch day.
			return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date).getTime() / 1000;
		} catch (ParseException e) {
			AppLog.logError(TAG, "getTimestamp " + e);
			return 0;
		}
	}

	/**
	 * Seconds since the epoch.
	 */
	public static long getCurrentTimestamp() {
		// Integer division drops the milliseconds, e.g. 1700000000999 ms gives 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	public static long getCurrentUnixTime() {
		return getCurrentTimestamp();
	}

	/**
	 * Formats milliseconds since the epoch in pattern.
	 */
	public static String formatTimestamp(long millis, String pattern) {
		// Takes milliseconds, unlike getTimestamp, which returns seconds; multiply seconds by 1000
		// before passing them.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
	}

	public static String formatLocalTimestamp(long millis, String pattern) {
		return formatTimestamp(millis, pattern);
	}

	/**
	 * True when date is earlier than otherDate, both "dd MMM yyyy hh:mm aa". False when either does
	 * not parse.
	 */
	public static boolean isDateBefore(String date, String otherDate) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH);
		try {
			// Equal times give false. parse(String) reads from the start and ignores any text
			// after a complete date.
			return format.parse(date).before(format.parse(otherDate));
		} catch (ParseException e) {
			AppLog.logError(TAG, "isDateBefore " + e);
			return false;
		}
	}

	/** requests */

	public static Hashtable sendGetRequest(String region, String path, Context context) {
		return sendRequest("GET", region, path, "");
	}

	/**
	 * Posts params form-encoded.
	 */
	public static Hashtable sendPostRequest(String region, String path, Context context, Hashtable params) {
		// Hashtable iteration order is unspecified, so the pair order in the body can vary; a
		// Hashtable also holds no null keys or values.
		return sendRequest("POST", region, path, BaseApiPostRequest.toQueryString(params));
	}

	/**
	 * One HTTPS request to region + path. Once a key is stored, it is sent with the HMAC-SHA1, under
	 * the stored secret, of the method, the region's host, the path and the MD5 of the body. The
	 * result holds the HTTP status under HTTP_RESULT_CODE (0 when no connection was made) and the
	 * body under HTTP_RESPONSE_STRING.
	 */
	static Hashtable sendRequest(String method, String region, String path, String body) {
		Hashtable result = new Hashtable();
		// The defaults are put first, so on any IOException the caller still gets code 0 and an
		// empty body.
		result.put(Constants.HTTP_RESULT_CODE, 0);
		result.put(Constants.HTTP_RESPONSE_STRING, "");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(region + path).openConnection();
			connection.setRequestMethod(method);
			// 15 s to connect and 30 s to read; a timeout is an IOException and is handled by the
			// catch below.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			SharedPreferences prefs = IVvyScannerApplication.getSharedPrefs();
			String key = prefs.getString("key", "");
			// Without a stored key, no X-Api headers are sent.
			if (!key.equals("")) {
				connection.setRequestProperty("X-Api-Key", key);
				// The signed text joins the method, getRegionHost, path and the MD5 of body with
				// no separators; the host comes from the app, not from region.
				connection.setRequestProperty("X-Api-Signature", LibUtils.hmacSha1(method
						+ IVvyScannerApplication.getRegionHost() + path + LibUtils.md5(body),
						prefs.getString("secret", "")));
			}
			// Only POST writes a body; for a GET, body is used only in the signature.
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			result.put(Constants.HTTP_RESULT_CODE, code);
			// Codes of 400 and above are read from the error stream, which may be null; the body
			// then stays empty.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				result.put(Constants.HTTP_RESPONSE_STRING, LibUtils.readStreamToString(in));
			}
		} catch (IOException e) {
			// If reading the body fails after getResponseCode, result keeps the real code and an
			// empty body.
			AppLog.logError(TAG, method + " " + path + " failed: " + e);
		}
		return result;
	}

	/** logout */

	/**
	 * Forgets the stored password, key and secret, so the login screen waits for the user, then
	 * opens it and closes activity.
	 */
	public static void logout(Activity activity) {
		// commit writes synchronously, so these keys are gone before the login screen starts;
		// other stored entries stay.
		IVvyScannerApplication.editPrefs(IVvyScannerApplication.getSharedPrefs(), 0)
				.remove("password").remove("key").remove("secret").commit();
		Communicator.openLogin(activity);
		activity.finish();
	}

	/**
	 * Asks first. The dialog is not cancelable, so back press or an outside tap does nothing: the
	 * user must pick Logout or Cancel.
	 */
	public static void confirmLogout(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.alert_header_scanner));
		builder.setMessage(activity.getString(R.string.alert_msg_logout)).setCancelable(false).setPositiveButton("Logout", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
			logout(activity);
		}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
			// cancel closes the dialog; no cancel listener is set, so nothing else happens.
			dialog.cancel();
		}
		});
		builder.create().show();
	}
}
