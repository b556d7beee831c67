/*
 * Shared setup for the app's Robolectric tests. Before each test it starts and empties the
 * backend, mounts external storage, sends logs to stdout and clears static state left from the
 * previous test. Screens do network work on background threads, so tests advance the main looper
 * through waitFor() until a condition holds, then read results with next(), dialog() and toast().
 * The other helpers play the user or outside apps: taking a photo, cycling a screen's lifecycle,
 * hosting a fragment, and logging in without a request.
 */
package com.team.child;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.android.pushservice.PushManager;
import com.team.child.dao.DBHelper;

import standin.Backend;

/**
 * Starts the backend stand-in, empties it, mounts the external storage and offers the waits the
 * app's background tasks need.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;
	protected LBSApplication app;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		// reset() runs before any screen starts, so each test sees only the backend's initial
		// data.
		backend.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowLog.stream = System.out;
		app = LBSApplication.getApplication();
		// Each test has a new application; what the classes keep in statics is left from the last test.
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
		// Push is stopped up front, so a test that expects it on sees only its own enable.
		PushManager.stopWork(app);
	}

	/** Runs the main looper until the condition holds, letting background threads work meanwhile. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 30 seconds. Each round idles the main looper, checks the condition, then
		// sleeps 20 ms so background threads can progress. On timeout the test fails naming what.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		// With no intent, an explicit one is built; otherwise the given intent is retargeted with
		// setClass, which keeps its extras.
		if (intent == null) {
			intent = new Intent(app, cls);
		} else {
			intent.setClass(app, cls);
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The next activity the given one started, or null. */
	/**
	 * The user leaves the screen and comes back: the picture in imageId (if any) still draws, and
	 * when the screen holds a wake lock, it is one lock, let go once the screen is closed.
	 */
	protected static void leaveAndComeBack(ActivityController<?> screen, int imageId, boolean wakeLock) {
		// The latest wake lock is taken before the cycle, so the lock checked after destroy is the
		// one the screen held.
		android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		screen.pause().stop().restart().start().resume();
		// Passing 0 as imageId skips the picture check.
		if (imageId != 0) {
			android.widget.ImageView image = (android.widget.ImageView) screen.get().findViewById(imageId);
			org.junit.Assert.assertFalse(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
		}
		if (wakeLock) {
			org.junit.Assert.assertTrue(lock.isHeld());
			// Destroying the screen must release that same lock, and no newer lock may be left
			// held.
			screen.pause().stop().destroy();
			org.junit.Assert.assertFalse(lock.isHeld());
			org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether a start of the given service was asked for since the last look. */
	protected boolean serviceStarted(Class<?> service) {
		// Drains the queue of service starts until one matches. Starts before the match are
		// consumed, and all of them are when none match.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The newest dialog the user can answer (a showing alert, not a progress dialog), or null. */
	protected static android.app.AlertDialog dialog() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded here explicitly. A dialog
		// that is no longer showing counts as none.
		return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
	}

	/** The newest toast's text, or null. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text shown in the view tree, joined by " | ". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is GONE or INVISIBLE is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. Each text gets a trailing separator, so a non-empty result ends
		// with " | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Plays the camera app: answers the capture the screen asked for with a photo written where it said. */
	protected static void takePhoto(Activity screen) throws Exception {
		// The capture intent must be the screen's next started activity, and the file is written
		// to the path of its EXTRA_OUTPUT uri.
		Intent camera = next(screen);
		org.junit.Assert.assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writeJpeg(new java.io.File(out.getPath()));
		// The result carries no data, because the photo is already at the output path.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void writeJpeg(java.io.File f) throws Exception {
		f.getParentFile().mkdirs();
		// Every photo is a 64x48 bitmap of one colour, saved as JPEG at quality 90. Tests rely on
		// that width.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff2a9d8f);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** A plain screen that holds one fragment. */
	public static class FragmentHost extends android.support.v4.app.FragmentActivity {
		/**
		 * Must be set before the host starts, since onCreate adds whatever it holds.
		 */
		static android.support.v4.app.Fragment fragment;

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			android.widget.FrameLayout root = new android.widget.FrameLayout(this);
			// The container takes the app's commonViewPager id so the transaction has a view to
			// add the fragment to.
			root.setId(com.team.nj.child.R.id.commonViewPager);
			setContentView(root);
			getSupportFragmentManager().beginTransaction().add(com.team.nj.child.R.id.commonViewPager, fragment).commit();
		}
	}

	protected void login(String username) {
		app.setLogined(true);
		// The uid is looked up on the backend, so the session matches the account the server
		// holds.
		app.setUid(backend.accounts().uidOf(username));
		app.setUserName(username);
	}
}
