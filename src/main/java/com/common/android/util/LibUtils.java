/*
 * Static helpers for hex HMAC-SHA1 and MD5 digests of strings, for reading a whole stream into a
 * string, for dismissing the progress dialog held by BackgroundAsyncTask, and for checking for a
 * connected network. hmacSha1 prints the stack trace and returns null on any exception. md5 does
 * so only when MD5 is unavailable.
 */
package com.common.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.android.http.BackgroundAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class LibUtils {
	
	
	public static String hmacSha1(String value, String key) {
		try {
			// Get an hmac_sha1 key from the raw key bytes
			byte[] keyBytes = key.getBytes("UTF-8");
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

			// Get an hmac_sha1 Mac instance and initialize with the signing
			// key
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);

			// Compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

			// Convert raw bytes to Hex
			StringBuilder hexBytes = new StringBuilder();
			for (byte hmac : rawHmac) {
				// %02x keeps leading zeros, so each byte becomes two lowercase hex digits and the
				// 20-byte HMAC becomes 40 characters. For example, 0x0a gives "0a" and the byte -1
				// gives "ff".
				hexBytes.append(String.format("%02x", hmac));
			}
			return hexBytes.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	public static String readStreamToString(InputStream is) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			// readLine strips each line ending and the loop adds a single \n back, so \r\n input
			// comes out as \n and non-empty output always ends with \n. An IOException part way
			// through keeps the text read so far.
			while ((line = rd.readLine()) != null) {
				sb.append((line + "\n"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even after a read error, so callers cannot reuse it.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	
	
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			digest.update(s.getBytes());
			BigInteger bi = new BigInteger(1, digest.digest());
			// The digest is read as a positive number, so leading zero nibbles are dropped. A
			// digest that starts with 0x0f gives 31 hex characters instead of 32.
			return bi.toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static void dismissBackgroundDialog() {
		// Does nothing when no progress dialog exists or it is already hidden.
		if (BackgroundAsyncTask.progressDialog != null && BackgroundAsyncTask.progressDialog.isShowing()) {
			BackgroundAsyncTask.progressDialog.dismiss();
		}
	}
	
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network, or when one exists but is not yet
		// available or connected.
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
	}

}
