/*
 * Adds logDebug beside the inherited log methods; it writes to Log.d only while debugEnabled is
 * true.
 */
package com.sytania.scanner.utils;

import android.util.Log;

/**
 * The app's log wrapper: the library's levels plus debug, which can be silenced through its own
 * flag in the same way.
 */
public abstract class AppLog extends com.common.android.util.AppLog {

	private static boolean debugEnabled = true;

	public static void logDebug(String logTag, String value) {
		if (debugEnabled) {
			Log.d(logTag, value);
		}
	}

}
