/*
 * The login button checks the fields and runs LoginTask off the main thread, and its outcome comes
 * back to the main thread through mHandler. There onLoginSuccess stores the session, starts push
 * and LiveService, loads the current child in the background and opens the screen named by
 * JumpIntent.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.team.child.LBSApplication;
import com.team.child.dao.CacheUserInfoDao;
import com.team.child.exception.LBSException;
import com.team.child.logic.EditChildService;
import com.team.child.logic.LoginService;
import com.team.child.model.CacheUserInfo;
import com.team.child.model.ChildInfo;
import com.team.child.service.LiveService;
import com.team.child.util.Tips;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.util.List;

/**
 * The login form. Started with "JumpIntent" (the screen to open after login) and "params" (handed
 * on to it). A successful login is kept the way registration keeps it (AddUserActivity.onLoginSuccess).
 */
public class LoginActivity extends Activity {
	private EditText etAccount;
	private EditText etPassword;
	private ProgressDialog proDialog;
	/**
	 * Fully qualified class name of the next screen; may be null.
	 */
	private String jumpIntent;
	private String params;
	/**
	 * Written by LoginTask before it posts a failure message, and read by mHandler when that
	 * message arrives.
	 */
	private String emessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		jumpIntent = getIntent().getStringExtra("JumpIntent");
		params = getIntent().getStringExtra("params");

		etAccount = (EditText) findViewById(R.id.loginaccount);
		etPassword = (EditText) findViewById(R.id.loginpassword);
		// The last account is filled in; with auto-login on, its password too.
		CacheUserInfo last = new CacheUserInfoDao(this).getLastUsedUser();
		if (last != null) {
			etAccount.setText(last.getUsername());
			if (LBSApplication.getApplication().isautoLogin()) {
				etPassword.setText(last.getPassword());
			}
		}

		ImageView pre = (ImageView) findViewById(R.id.loginpre);
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button login = (Button) findViewById(R.id.ac_login_button);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		TextView register = (TextView) findViewById(R.id.loginregister);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, AddUserActivity.class));
				finish();
			}
		});
	}

	private void attemptLogin() {
		String account = etAccount.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count; the account is
		// trimmed.
		String password = etPassword.getText().toString();
		if (account.length() == 0) {
			etAccount.setError(getString(R.string.error_field_required));
			return;
		}
		if (password.length() == 0) {
			etPassword.setError(getString(R.string.error_field_required));
			return;
		}
		CacheUserInfo user = new CacheUserInfo();
		user.setUsername(account);
		user.setPassword(password);
		proDialog = ProgressDialog.show(this, getString(R.string.connecting), getString(R.string.waiting), true, true);
		new LoginTask().execute(user);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and views. A what of 1 carries the logged-in user in obj, and any other value means
	 * failure with emessage set.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (msg.what == 1) {
				onLoginSuccess((CacheUserInfo) msg.obj);
			} else {
				Tips.tip(LoginActivity.this, emessage);
			}
		}
	};

	class LoginTask extends AsyncTask<CacheUserInfo, Integer, Integer> {
		@Override
		protected Integer doInBackground(CacheUserInfo... users) {
			// An LBSException keeps its own message for the tip, while any other runtime failure
			// shows the generic login_failed text. The returned Integer is not used.
			try {
				CacheUserInfo user = new LoginService().mod(users[0]);
				mHandler.obtainMessage(1, user).sendToTarget();
			} catch (LBSException e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(0);
			} catch (RuntimeException e) {
				emessage = getString(R.string.login_failed);
				mHandler.sendEmptyMessage(0);
			}
			return 0;
		}
	}

	protected void onLoginSuccess(CacheUserInfo user) {
		LBSApplication app = LBSApplication.getApplication();
		app.setLogined(true);
		app.setUid(user.getUid());
		app.setUserName(user.getUsername());

		CacheUserInfoDao userDao = new CacheUserInfoDao(this);
		// Clearing the table first leaves this account as the only cached user, flagged as used
		// and last used.
		userDao.deleteAll();
		user.setUsed(1);
		user.setLastUsed(1);
		userDao.save(user);

		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		startService(new Intent(this, LiveService.class));
		// startService only queues onStartCommand on the main thread, which runs after this method
		// returns. Cancelling and clearing pi here therefore makes LiveService schedule a fresh
		// alarm.
		if (app.pi != null) {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(app.pi);
			app.pi = null;
		}
		// Runs in the background, so the next screen may open before the current child is set.
		new ChildTask().execute();

		Intent intent = new Intent();
		try {
			// A null or unknown class name throws, and the catch falls back to
			// FirstPageTabActivity; params is handed on either way, even when null.
			intent.setClass(this, Class.forName(jumpIntent));
		} catch (Exception e) {
			intent.setClass(this, FirstPageTabActivity.class);
		}
		intent.putExtra("params", params);
		startActivity(intent);
		finish();
	}

	/** Keeps the first child as the current one, as registration does. */
	static class ChildTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Static, so it holds no reference to this activity, which finishes right after starting
		 * it. An empty or null list leaves the current child unchanged, and a service error is
		 * only printed.
		 */
		@Override
		protected Integer doInBackground(Object... p) {
			LBSApplication app = LBSApplication.getApplication();
			try {
				List<ChildInfo> children = new EditChildService().list(app.getUid());
				if (children != null && children.size() > 0) {
					app.setCid(children.get(0).getId());
					app.setCidName(children.get(0).getName());
				}
			} catch (LBSException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
}
