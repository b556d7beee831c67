package com.team.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.team.child.ui.FirstPageTabActivity;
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
		Intent main = next(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		final File dir = new File(Utils.getsaveImgPath());
		waitFor("the slides", () -> new File(dir, "splash.jpg").exists() && new File(dir, "slide1.jpg").exists()
				&& new File(dir, "slide2.jpg").exists() && new File(dir, "slide3.jpg").exists());
		waitFor("the prefs", () -> "splash.jpg".equals(new LBSPreference(app).getString("loadImg")));

		MainActivity second = start(MainActivity.class, null).get();
		ImageView image = (ImageView) second.findViewById(R.id.mainimage);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(FirstPageTabActivity.class.getName(), next(second).getComponent().getClassName());
	}
}
