/*
 * Shows the splash layout, starts a background BroadcastServices.getImgs call, records "splashIn"
 * as true and moves straight to MainActivity. Navigation never waits for the task, and its
 * failures are only printed.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.team.child.LBSPreference;
import com.team.child.MainActivity;
import com.team.child.logic.BroadcastServices;
import com.team.nj.child.R;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_splash);
		init();
	}
	
	protected void init() {
		BrocastTask t = new BrocastTask();
		// doInBackground ignores this argument, and goHome runs without waiting for the task.
		t.execute("111");
		goHome();
	}
	
	/**
	 * 转向MainActivity
	 */
	protected void goHome() {
		new LBSPreference(this).putBooleanAndCommit("splashIn", true);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	class BrocastTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				BroadcastServices services = new BroadcastServices();
				services.getImgs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		
	}
}
