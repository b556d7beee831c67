/*
 * onStartCommand does one of two things. It stops the service when nobody is logged in, or on its
 * first start it schedules the repeating alarm that restarts it.
 */
package com.team.child.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.team.child.LBSApplication;

/**
 * Keeps the app alive while a user is logged in: it is started at login and stopped at logout,
 * and while it runs an alarm starts it again every few minutes should the system end it. The
 * alarm is kept in LBSApplication.pi, which logout cancels.
 */
public class LiveService extends Service {
	/**
	 * Five minutes in milliseconds, used both as the alarm's first delay and as its period.
	 */
	private static final long INTERVAL = 5 * 60 * 1000L;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LBSApplication app = LBSApplication.getApplication();
		// A start that arrives after logout, such as a late alarm, ends the service and asks not
		// to be recreated.
		if (!app.isLogined()) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Only the first start schedules the alarm; starts made by the alarm find pi already set
		// and skip this block.
		if (app.pi == null) {
			app.pi = PendingIntent.getService(this, 0, new Intent(this, LiveService.class), 0);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL,
					app.pi);
		}
		return START_STICKY;
	}
}
