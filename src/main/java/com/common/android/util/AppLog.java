/*
 * Static wrappers around Android's Log that write error and info messages only while their flags
 * are set; both flags start as true.
 */
package com.common.android.util;

import android.util.Log;

public abstract class AppLog {
	
	private static boolean errorEnabled = true;
	private static boolean infoEnabled = true;

	public static void logError(String logTag, String value) {
		if (errorEnabled) {
			Log.e(logTag, value);
		}
	}

	public static void logInfo(String logTag, String value) {
		if (infoEnabled) {
			Log.i(logTag, value);
		}
	}

}
