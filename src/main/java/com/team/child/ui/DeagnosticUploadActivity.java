/*
 * Hosts the CameraFragment declared in the layout for a diagnostic upload, and keeps the device
 * awake while the screen is open. onCreate hands the fragment the address and date extras from the
 * launching intent, with the tag "Deagnostic", through setDeag. The back arrow and the back key
 * both return to DeagnosticActivity and finish this screen.
 */
package com.team.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.team.child.ui.fragment.CameraFragment;
import com.team.nj.child.R;

public class DeagnosticUploadActivity extends SherlockFragmentActivity {
	/** One partial wake lock for the screen's life: taken on resume, released in onDestroy. */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Replaced in onCreate by the fragment declared in the layout, so onDestroy works on that
	 * instance.
	 */
	private CameraFragment cf = new CameraFragment();

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.setContentView(R.layout.activity_deagnosticupload);
		ImageView pre = (ImageView) this.findViewById(R.id.camarapre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeagnosticUploadActivity.this,
						DeagnosticActivity.class);
				startActivity(intent);
				finish();
			}
		});
		cf = (CameraFragment) getSupportFragmentManager().findFragmentById(
				R.id.camafram);
		// getStringExtra yields null for a missing extra, and that null is passed on to setDeag
		// unchanged.
		String address = this.getIntent().getStringExtra("address");
		String date = this.getIntent().getStringExtra("date");
		cf.setDeag(address, date, "Deagnostic");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// The lock is created once per activity instance and tagged with this class's canonical
		// name.
		if (wakeLock == null) wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, getClass()
						.getCanonicalName());
		// Wake locks are reference counted by default, so the isHeld check keeps repeated resumes
		// from stacking acquires that the single release in onDestroy would not undo.
		if (!wakeLock.isHeld()) wakeLock.acquire();
		// Keeps the screen itself on while this window is visible; the partial wake lock alone
		// only keeps the CPU running.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	protected void init() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(DeagnosticUploadActivity.this,
					DeagnosticActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setClass(DeagnosticUploadActivity.this,
					DeagnosticActivity.class);
			startActivity(intent);
			finish();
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
		if (cf.getBitMap() != null && !cf.getBitMap().isRecycled())
			cf.getBitMap().recycle();
	}
}
