/*
 * A lazily created singleton that forwards each message to the Android log at info level, under
 * one fixed tag.
 */
package com.team.child;

import android.util.Log;

/**
 * The app's trace log. Every line goes to the Android log under the tag "ScLog"; a null message is
 * written as "null". It needs no Context, so it can be used from static initializers.
 */
public class ScLog {
	private static final String TAG = "ScLog";
	private static ScLog instance;

	private ScLog() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ScLog getInstances() {
		if (instance == null) {
			instance = new ScLog();
		}
		return instance;
	}

	public void write(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
