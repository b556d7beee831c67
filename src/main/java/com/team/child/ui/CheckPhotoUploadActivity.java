/*
 * Hosts the camera fragment used to upload a check photo. onCreate takes the fragment from the
 * layout, replacing the instance made when the field was initialised, and passes it the checkcnt
 * and cid extras with the type "check". While resumed, it holds a partial wake lock and keeps the
 * screen on. On destroy, it releases the lock and recycles the fragment's bitmap. Back key presses
 * finish the screen directly.
 */
package com.team.child.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.team.child.ui.fragment.CameraFragment;
import com.team.nj.child.R;

public class CheckPhotoUploadActivity extends SherlockFragmentActivity {
	/** One partial wake lock for the screen's life: taken on resume, released in onDestroy. */
	private WakeLock wakeLock;

	private CameraFragment cf = new CameraFragment();

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_checkupload);
		
		ImageView pre = (ImageView)findViewById(R.id.camarapre);
		pre.setOnClickListener(new ImageView.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Replaces the field's initial fragment with the one declared in the layout; if the layout
		// has no camafram fragment, this is null and the next call throws.
		cf = (CameraFragment) getSupportFragmentManager().findFragmentById(
				R.id.camafram);

		String checkcnt = getIntent().getStringExtra("checkcnt");
		String cid = getIntent().getStringExtra("cid");

		// The type "check" and both extras go to the fragment, which handles the capture and
		// upload.
		cf.setCheckCnt(checkcnt, cid, "check");

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 保持app唤醒
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is created once and reused; the isHeld guard stops repeated resumes from
		// acquiring it twice, so the single release in onDestroy balances it.
		if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				this.getClass().getCanonicalName());

		if (!wakeLock.isHeld()) wakeLock.acquire();
		// 保持屏幕唤醒
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void init() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean back;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back on ACTION_DOWN is consumed here before onKeyDown sees it, so the screen closes on
		// the press rather than on the release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			this.finish();

			return true;

		} else {

			return super.dispatchKeyEvent(event);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Frees the fragment's bitmap once the screen is destroyed, not while it is shown.
		if (cf.getBitMap() != null && !cf.getBitMap().isRecycled()) {
			cf.getBitMap().recycle();
		}
	}

}
