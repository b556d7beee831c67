/*
 * Stand-in for the Baidu push SDK (Baidu's push service can't be had here). No server pushes
 * anything: only a test's own call (or a try by hand) delivers a message, through deliverMessage.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the push channel. A delivered message reaches the app the way the SDK hands it
 * on: as a broadcast with ACTION_MESSAGE to the receivers the app declares for it.
 */
public class PushManager {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";

	private static boolean working;

	/**
	 * Only sets the flag, ignoring loginType and apiKey, whereas the SDK registers with Baidu's
	 * push service using the key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		working = true;
	}

	public static void stopWork(Context context) {
		working = false;
	}

	public static boolean isPushEnabled(Context context) {
		return working;
	}

	/** Hands one message to the app; nothing is delivered while the channel is stopped. */
	public static boolean deliverMessage(Context context, String message) {
		if (!working) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_PUSH_MESSAGE_STRING, message);
		context.sendBroadcast(intent);
		return true;
	}
}
