/*
 * Acts as a pass-through screen. On each resume it reads a target activity class name and a params
 * string from its intent. If nobody is logged in, it starts the login screen and forwards both
 * values so the target can be opened afterwards; otherwise it starts the target directly. In every
 * case it then finishes itself.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.util.Tips;
import com.team.nj.child.R;

public class CommonLoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonlogin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the name does not resolve to a class, the error is only printed; the screen still
		// finishes without starting anything.
		String jumpName = getIntent().getStringExtra("JumpIntent");
		String params = getIntent().getStringExtra("params");
		if (jumpName != null) {
			try {
				Class jumpIntent = Class.forName(jumpName);
				loginForIntent(jumpIntent, params);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private void loginForIntent(Class jumpIntent, String params) {
		// The check needs the text to appear after the first character. On Android versions before
		// 4.3 the activity only shows a tip and starts neither login nor target.
		if(jumpIntent.getName().indexOf("ble.MainActivity") > 0) {
			String osversion = Build.VERSION.RELEASE;
			ScLog.getInstances().write(">>>osversion="+osversion);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				String msg = getResources().getString(R.string.musebe43);
				Tips.tip(this, msg);
				return;
			}
		}
		if (!LBSApplication.getApplication().isLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("JumpIntent", jumpIntent.getName());
			intent.putExtra("params", params);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, jumpIntent);
			intent.putExtra("params", params);
			startActivity(intent);
		}
	}
}
