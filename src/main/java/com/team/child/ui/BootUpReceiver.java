package com.team.child.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BootUpReceiver extends BroadcastReceiver {
	/**
	 * 当收到系统或者应用发送的广播, 则回调此方法。
	 * @param context 上下文
	 * @param intent 携带有此广播的意图对象
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// 此广播事件为接收开机动作
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { 

			// The first package is launched after an 80 s wait. The second is launched 90 s after
			// that. The waits are posted to the main looper, so onReceive returns at once.
			Log.i("BootUpReceiver", "BootUpReceiver>>>>>");
			final Context app = context.getApplicationContext();
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				public void run() {
					launch(app, "com.team.lbs");
				}
			}, 80000);
			handler.postDelayed(new Runnable() {
				public void run() {
					launch(app, "com.team.nj.child");
				}
			}, 170000);
		}
	}

	private void launch(Context context, String packageName) {
		// 获取App的Main Activity的意图
		Intent in = context.getPackageManager().getLaunchIntentForPackage(packageName);

		// 判断应用是否已卸载
		if ( in  == null) {
			// A null launch intent means the package is not installed; it is skipped and the
			// second launch still happens.
			Log.i("BootUpReceiver", "App not found"); 
		} else {
			Log.i("BootUpReceiver", in.toString()); 
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
	}
}
