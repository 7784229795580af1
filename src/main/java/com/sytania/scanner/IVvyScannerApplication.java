/*
 * Application subclass that publishes itself through a static instance set in onCreate. Through
 * that instance it offers shared preferences, a stored region value, check-in counts, one-shot
 * sound playback, and a lazily created shared XML reader and serializer. The static accessors need
 * onCreate to have run first. getInstance throws IllegalStateException before that, while
 * getRegion and getRegionHost read instance.prefs directly.
 */
package com.sytania.scanner;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.Reader;
import java.io.StringReader;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class IVvyScannerApplication extends Application {
	private SharedPreferences prefs;
	private boolean paused = false;
	private static IVvyScannerApplication instance;
	private static Reader reader = null;
	private static Serializer serializer = null;

	private static void checkCreated() {
		if (instance == null)
			throw new IllegalStateException("Application not created yet!");
	}

	/**
	 * Opens a new DatabaseHelper on every call and returns its check-in count for the event.
	 */
	public static int countCheckIns(int eventId) {
		return (new DatabaseHelper(getInstance())).countCheckIns(eventId);
	}

	public static String getRegionHost() {
		return instance.prefs.getString("region", "").replace("https://", "");
	}

	public static IVvyScannerApplication getInstance() {
		checkCreated();
		return instance;
	}

	public static String getRegion() {
		return instance.prefs.getString("region", "");
	}

	public static SharedPreferences getSharedPrefs() {
		return getInstance().getSharedPreferences("ivvy_shared_pref", Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor editPrefs(SharedPreferences prefs, int num) {
		return prefs.edit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// prefs has to be assigned after instance, because getSharedPrefs goes through getInstance
		// and its check.
		prefs = getSharedPrefs();
	}

	/**
	 * The string is used only on the first call after startup or after resetReader. Later calls
	 * ignore s and return the same StringReader.
	 */
	public Reader getReader(String s) {
		if (reader == null) {
			reader = new StringReader(s);
		}
		return reader;
	}

	/**
	 * One Persister is created on first use and shared by every later caller.
	 */
	public Serializer getSerializer() {
		if (serializer == null) {
			serializer = new Persister();
		}
		return serializer;
	}

	public boolean isPaused() {
		return paused;
	}

	public void playSound(int resourse) {
		MediaPlayer mp = MediaPlayer.create(this, resourse);
		// Each sound gets its own player, released once it has played.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void resetReader() {
		reader = null;
	}

}
