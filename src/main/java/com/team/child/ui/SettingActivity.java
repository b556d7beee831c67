/*
 * Builds the settings screen, where each row opens another screen or runs an action, and most of
 * them first check `LBSApplication.isLogined()`. When the user is not logged in, those rows open
 * `CommonLoginActivity` with a "JumpIntent" extra naming this activity instead. The update row
 * starts `updatecheckTask` on a background thread. That task sends its result as `Message.what`
 * codes to `mHandler`, which shows a toast or an update dialog on the UI thread. `logOut` clears
 * the cached session and background work, then returns to `FirstPageTabActivity`.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.UpdateManager;
import com.team.child.button.SwitchButton2;
import com.team.child.dao.CacheUserInfoDao;
import com.team.child.model.CacheUserInfo;
import com.team.child.service.LiveService;
import com.team.nj.child.R;

import java.util.HashMap;

public class SettingActivity extends Activity {

	/**
	 * Unused by the code shown here.
	 */
	private static final String TAG = SettingActivity.class.getName();
	private RelativeLayout child_manager;
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_setting);
		// Reset before `init()` so that a new instance always wires its listeners, even though
		// `init()` guards with this flag.
		loadComplete = false;
		this.init();
	}

	private RelativeLayout setting_about_us_activity = null;
	private RelativeLayout setting_account_activity = null;
	private RelativeLayout tssuggest_account_activity = null;
	private RelativeLayout update_aduserinfo_activity = null;
	private RelativeLayout hy_manager = null;
	private RelativeLayout addressmanagement_activity = null;
	private RelativeLayout photo_manager = null;

	/**
	 * Guards `init()` so views are looked up and listeners attached at most once per instance.
	 */
	protected boolean loadComplete;

	/**
	 * Must run after `setContentView`, because every `findViewById` here depends on
	 * `activity_setting` being inflated.
	 */
	protected void init() {
		if (!loadComplete) {
			loadComplete = true;
			hy_manager = (RelativeLayout) findViewById(R.id.hy_manager);
			hy_manager.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LBSApplication.getApplication().isLogined()) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this, HyManagerActivity.class);
						startActivity(intent);
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						// The extra is a fully qualified class name, presumably so the login
						// screen can return here; the same pair is repeated in every gated branch
						// below.
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
				}
			});
			
			// The about-us row is not gated by login, unlike most rows.
			setting_about_us_activity = (RelativeLayout) findViewById(R.id.setting_about_us_activity);
			setting_about_us_activity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, AboutUsActivity.class);
					startActivity(intent);
				}
			});
			
			setting_account_activity = (RelativeLayout) findViewById(R.id.setting_account_activity);
			// Logout runs without a login check: `logOut()` itself skips the teardown when no
			// session is active.
			setting_account_activity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					logOut();
				}
			});
			
			tssuggest_account_activity = (RelativeLayout) findViewById(R.id.tssuggest_account_activity);
			tssuggest_account_activity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LBSApplication.getApplication().isLogined()) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this, SuggestcomplainActivity.class);
						startActivity(intent);
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
				}
			});
			
			addressmanagement_activity = (RelativeLayout) findViewById(R.id.addressmanagement_activity);
			addressmanagement_activity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LBSApplication.getApplication().isLogined()) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this, AddressManagementActivity.class);
						startActivity(intent);
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
				}
			});
			
			RelativeLayout update = (RelativeLayout) findViewById(R.id.setting_update);
			update.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LBSApplication.getApplication().isLogined()) {
						// A new task is created per click, since an `AsyncTask` instance can
						// execute only once; the string argument is never read by
						// `doInBackground`.
						updatecheckTask c = new updatecheckTask();
						c.execute("111");
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
				}
			});
			
			 SwitchButton2 sb = (SwitchButton2) findViewById(R.id.loginSwitch1);
			 // The switch is seeded from the stored auto-login flag, so it reflects the saved
			 // preference when the screen opens.
			 boolean auto=LBSApplication.getApplication().isautoLogin();
			 sb.setFlage(auto);
			 sb.setOnChangeListener(new SwitchButton2.OnChangeListener() {
			 	public void onChange(SwitchButton2 sb, boolean state) {
			 		// The new state is persisted only for a logged-in user; otherwise the login
			 		// screen opens and the change is not saved here.
			 		if(LBSApplication.getApplication().isLogined()) {
			 			LBSApplication.getApplication().setautoLogin(state);
			 		} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
			 	}
			 });
			
			child_manager = (RelativeLayout) findViewById(R.id.child_manager);
			child_manager.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LBSApplication.getApplication().isLogined()) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this, EditChildActivity.class);
						startActivity(intent);
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
				}
			});
			
			update_aduserinfo_activity = (RelativeLayout) findViewById(R.id.update_aduserinfo_activity);
			update_aduserinfo_activity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(LBSApplication.getApplication().isLogined()) {
						Intent intent = new Intent(SettingActivity.this, AddUserActivity.class);
						// Both the profile and photo screens receive the current user id as the
						// "uid" extra.
						intent.putExtra("uid", LBSApplication.getApplication().getUid());
						startActivity(intent);
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
				}
			});
			
			photo_manager = (RelativeLayout) findViewById(R.id.photo_manager);
			photo_manager.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(LBSApplication.getApplication().isLogined()) {
						Intent intent = new Intent(SettingActivity.this, ModifyUserPhoto.class);
						intent.putExtra("uid", LBSApplication.getApplication().getUid());
						startActivity(intent);
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(SettingActivity.this, CommonLoginActivity.class);
						loginIntent.putExtra("JumpIntent", "com.team.child.ui.SettingActivity");
						startActivity(loginIntent);
					}
				}
			});
		}
	}
	/**
	 * Shared with the background task and reused across checks: each newer-version result
	 * overwrites the "url" and "name" keys before being passed to `UpdateManager`.
	 */
	HashMap<String, String> mHashMap=new HashMap<String, String>();
	/**
	 * Written by the background task just before it posts code -1, and read by the handler when
	 * showing the failure toast.
	 */
	String emessage;
	/**
	 * Runs on the thread that created the activity, so the toasts and dialogs here are safe to
	 * show from results posted by `updatecheckTask`.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// `emessage` holds the server's message, or "" after an exception, so the toast
				// may end with just the localized prefix.
				Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.getnewversioninfofailed)+emessage, Toast.LENGTH_LONG).show();
				break;
			case 500:
				// Code 500 carries the map with "url" and "name", which `UpdateManager` uses to
				// build the notice dialog.
				HashMap<String, String> m=(HashMap<String, String>) msg.obj;
				UpdateManager u = new UpdateManager(SettingActivity.this,m);
				u.showNoticeDialog();
				break;
			case 300:// 没有新版本信息
				Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.nonewversion), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Fetches version info off the UI thread and reports back only through `mHandler` codes -1,
	 * 500 or 300; the returned Integer is always 0 and is ignored.
	 */
	class updatecheckTask extends AsyncTask<Object, Integer, Integer>{// 升级检查
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				String[] newversion =UpdateManager.getServerVersioninfo(LBSApplication.getApplication().getUid());
				// A first element of "-1" marks a server-side failure, with the message in element
				// 1; otherwise elements 1 and 2 are the download url and the name.
				if(newversion[0].trim().equals("-1")){
					emessage = newversion[1];
					mHandler.sendEmptyMessage(-1);	
					return 0;
				}					
				if (UpdateManager.isUpdate(newversion)) {
					mHashMap.put("url", newversion[1]);
					mHashMap.put("name", newversion[2]);
					Message m = new Message();
					m.obj = mHashMap;
					m.what=500;
					mHandler.sendMessage(m);
				} else {
					mHandler.sendEmptyMessage(300);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Cleared so a message left over from an earlier failure is not shown with this
				// one.
				emessage = "";
				mHandler.sendEmptyMessage(-1);
			}					
			return 0;
		}		
	}
	

	/**
	 * Session teardown happens only when both a cached user record and the logged-in flag exist;
	 * the tab screen is closed and reopened in every case.
	 */
	protected void logOut() {
		CacheUserInfoDao dao = new CacheUserInfoDao(this);
		CacheUserInfo user = dao.getUserInUsage();
		if(user!=null){
			ScLog.getInstances().write(">>LOGOUT user!=null");
		}else{
			ScLog.getInstances().write(">>LOGOUT user==null");
		}				
		if (user != null && LBSApplication.getApplication().isLogined()) {
			// Marking the cached record as no longer in use and persisting it prevents
			// `getUserInUsage()` from returning this user next time.
			user.setUsed(0);
			dao.update(user);
			LBSApplication.getApplication().setLogined(false);
			
			//清除百度推送绑定
			PushManager.stopWork(this);
			//stopService
			stopService(new Intent(this, LiveService.class));

			// The shared pending intent is cancelled with `AlarmManager` before being nulled,
			// because dropping only the reference would leave the alarm scheduled.
			if(LBSApplication.getApplication().pi!=null){
				AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE); 
			    am.cancel(LBSApplication.getApplication().pi); 
			    LBSApplication.getApplication().pi=null;
			}
			
		}
		// The previous tab activity is finished before a fresh `FirstPageTabActivity` starts, so
		// it does not remain below the new one.
		if (LBSApplication.getApplication().oldfirsttab != null) {
			LBSApplication.getApplication().oldfirsttab.finish();
		}
		
		Intent intent = new Intent(SettingActivity.this, FirstPageTabActivity.class);
		startActivity(intent);
	}

}
