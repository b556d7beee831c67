/*
 * A sticky background service that holds a partial wake lock from creation until destruction. On
 * each start it checks whether the tab activity is the top or base activity of any running task,
 * and if not, launches MainActivity in a new task. It then sets an RTC_WAKEUP alarm one minute
 * ahead that starts this same service again. The check therefore repeats about every minute until
 * onDestroy cancels the alarm and releases the lock.
 */
package com.team.nj.child;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.ble.MainActivity;

import java.util.List;

public class ActionService extends Service {
	PowerManager.WakeLock wakeLock;//锁屏唤醒
	/**
	 * Holds the alarm intent from the latest checkonce; onDestroy cancels it so that no restart is
	 * scheduled after the service stops.
	 */
	PendingIntent pi ;
	AlarmManager am;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		if(am != null && pi !=null){
			am.cancel(pi);
		}
		ScLog.getInstances().write(">>>>ActionService onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 如果Service被终止
		// 当资源允许情况下，重启service
		ScLog.getInstances().write(">>>>ActionService startId="+startId);
		onStart(intent,startId);
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		acquireWakeLock();
		// Obtained in onCreate, which runs before any onStartCommand, so checkonce can rely on am
		// being set.
		am = (AlarmManager) LBSApplication.getContext().getSystemService(
				Context.ALARM_SERVICE);
	}

	//onstart在onstartcommand调用
	@Override
	public void onStart(Intent intent, int startId) {
		
		checkonce();
		super.onStart(intent, startId);
	}

	private void checkonce(){
		boolean foreGround = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
		String activityname = "com.team.child.ui.TempatureMainTabActivity";
		// The app counts as running if the tab activity is the top or base activity of any listed
		// task. Otherwise MainActivity is started, and it needs FLAG_ACTIVITY_NEW_TASK because it
		// is launched from a Service context.
		for (ActivityManager.RunningTaskInfo listinfo : runningTaskInfos) {
			if (listinfo.topActivity.getClassName().equals(activityname) || listinfo.baseActivity.getClassName().equals(activityname)) {
				foreGround = true;
				break;
			}
		}
		if(!foreGround){
			ScLog.getInstances().write(">>>>ActionService not exists DeviceControlActivity,begin to start a new MainActivity");
			Intent intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		long now = System.currentTimeMillis();
		// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so one
		// alarm stays scheduled. For example, now = 1,000,000 ms sets it for 1,060,000 ms, which
		// wakes the device to start this service again.
		pi = PendingIntent.getService(
				LBSApplication.getContext(), 0,
				new Intent(LBSApplication.getContext(), ActionService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, now + 60*1000,pi);
		
	}
	// 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
	private void acquireWakeLock() {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// CPU保持运行 | 获取时唤醒
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass()
					.getCanonicalName());

		}
		// Acquired once per service instance, in onCreate, and held until onDestroy.
		wakeLock.acquire();
	}

	// 释放设备电源锁
	private void releaseWakeLock() {
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			// Clearing the field lets a later acquireWakeLock build a new lock.
			wakeLock = null;
		}
	}

	
	
}
