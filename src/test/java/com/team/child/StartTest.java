/*
 * Robolectric tests for the app's start-up path. The splash screen hands over to MainActivity,
 * which shows a downloaded slide and, after three seconds of main-looper time, opens the tab
 * screen. The tests also check that a tab is picked by an extra or a click and that its label
 * turns blue while the others stay black. Each test gets its activities through AppTestBase's
 * start and reads the intent each one launched through next, and the private tabText helper
 * reaches into one tab's indicator view.
 */
package com.team.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.team.child.ui.FirstPagMainActivity;
import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.NoticeMenuActivity;
import com.team.child.ui.SettingActivity;
import com.team.child.ui.SplashActivity;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchDownloadsSlidesAndNextLaunchShowsSplashThenTabs() {
		SplashActivity splash = start(SplashActivity.class, null).get();
		// Whatever SplashActivity launched first must be MainActivity, and the image checks
		// further down depend on the files that this first run fetches.
		Intent main = next(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		final File dir = new File(Utils.getsaveImgPath());
		// The four files arrive asynchronously, so they are awaited through waitFor rather than
		// checked at once, and the second launch needs all of them on disk.
		waitFor("the slides", () -> new File(dir, "splash.jpg").exists() && new File(dir, "slide1.jpg").exists()
				&& new File(dir, "slide2.jpg").exists() && new File(dir, "slide3.jpg").exists());
		// The preference names which downloaded file the next launch shows, and splash.jpg is the
		// one expected here.
		waitFor("the prefs", () -> "splash.jpg".equals(new LBSPreference(app).getString("loadImg")));

		org.robolectric.android.controller.ActivityController<MainActivity> splashScreen = start(MainActivity.class, null);
		MainActivity second = splashScreen.get();
		ImageView image = (ImageView) second.findViewById(R.id.mainimage);
		// The slide must be shown as a BitmapDrawable that actually holds a bitmap, not as an
		// empty drawable.
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// left and back within the three seconds: the image still draws, and the tabs open once
		splashScreen.pause().stop().restart().start().resume();
		assertTrue(!((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
		// Advancing the paused main looper by three seconds runs the delayed jump, and the
		// lifecycle round trip just before it must neither recycle the bitmap nor queue a second
		// jump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(FirstPageTabActivity.class.getName(), next(second).getComponent().getClassName());
		// The one tab start has already been taken by next, so a null here means the restart did
		// not schedule another jump.
		assertEquals(null, shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void returnExtraPicksTheTabAndBackGoesHome() {
		// The retrunJumpIntent extra set to C_TAB selects the third tab, index 2, which hosts
		// SettingActivity.
		Intent intent = new Intent().putExtra("retrunJumpIntent", "C_TAB");
		FirstPageTabActivity tabs = start(FirstPageTabActivity.class, intent).get();
		assertTrue(tabs.getCurrentActivity() instanceof SettingActivity);
		assertEquals(Color.BLUE, tabText(tabs, 2).getCurrentTextColor());
		assertEquals(Color.BLACK, tabText(tabs, 1).getCurrentTextColor());

		// Back on the tab screen sends the user to the launcher with a HOME intent and leaves the
		// activity running instead of finishing it.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = next(tabs);
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(!tabs.isFinishing());
	}

	@Test
	public void tabsShowNoticesHomeAndSettingsAndMarkTheSelectedOne() {
		// With no extra, the middle tab, index 1, is selected and shows FirstPagMainActivity.
		FirstPageTabActivity tabs = start(FirstPageTabActivity.class, null).get();
		assertTrue(tabs.getCurrentActivity() instanceof FirstPagMainActivity);
		assertEquals(Color.BLUE, tabText(tabs, 1).getCurrentTextColor());

		tabs.getTabWidget().getChildAt(0).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof NoticeMenuActivity);
		assertEquals(Color.BLUE, tabText(tabs, 0).getCurrentTextColor());
		assertEquals(Color.BLACK, tabText(tabs, 1).getCurrentTextColor());
		// The selected notices tab swaps its icon to the selected drawable, and the shadow records
		// which resource id that drawable was built from.
		assertEquals(R.drawable.notices_selected,
				shadowOf(((ImageView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.tab_iv_icon)).getDrawable())
						.getCreatedFromResId());

		tabs.getTabWidget().getChildAt(2).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof SettingActivity);
		assertEquals(Color.BLUE, tabText(tabs, 2).getCurrentTextColor());
		assertEquals(Color.BLACK, tabText(tabs, 0).getCurrentTextColor());
	}

	/**
	 * Finds the text view inside the indicator at the given index; a missing child or view id
	 * fails the test with an exception rather than an assertion.
	 */
	private static TextView tabText(FirstPageTabActivity tabs, int index) {
		TabWidget w = tabs.getTabWidget();
		return (TextView) w.getChildAt(index).findViewById(R.id.tab_tv_text);
	}
}
