/*
 * Checks the home screen: its carousel shows the slides that getImgs downloads into the image
 * directory, and each tile starts the right screen. Tiles that need an account start the login
 * screen instead. That intent carries the target's class name in JumpIntent, plus any params the
 * target needs. assertOpens clicks one tile, takes the intent it started and compares its
 * component class.
 */
package com.team.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.team.child.adv.MyAdGallery;
import com.team.child.logic.BroadcastServices;
import com.team.child.ui.CommonLoginActivity;
import com.team.child.ui.EmergencyMenuActivity;
import com.team.child.ui.FirstPagMainActivity;
import com.team.child.ui.JbyfMenuActivity;
import com.team.child.ui.KnowledgeListActivity;
import com.team.child.ui.StoryListActivity;
import com.team.child.ui.XljkMenuActivity;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.File;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void carouselShowsTheDownloadedSlides() throws Exception {
		new BroadcastServices().getImgs();
		final File dir = new File(Utils.getsaveImgPath());
		// getImgs saves the slides in the background, so the test waits for all three files before
		// starting the home screen, which then finds them.
		waitFor("the slides", () -> new File(dir, "slide1.jpg").exists() && new File(dir, "slide2.jpg").exists()
				&& new File(dir, "slide3.jpg").exists());

		FirstPagMainActivity home = start(FirstPagMainActivity.class, null).get();
		MyAdGallery gallery = (MyAdGallery) home.findViewById(R.id.adgallery);
		assertEquals(3, gallery.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(gallery.getAdapter().getItem(i) instanceof BitmapDrawable);
		}
		// ovalLayout holds one indicator dot per slide, so it must match the three slides.
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.ovalLayout)).getChildCount());
	}

	@Test
	public void tilesOpenTheirScreensAndTheGatedOnesGoThroughLogin() {
		FirstPagMainActivity home = start(FirstPagMainActivity.class, null).get();
		assertOpens(home, R.id.fp_yjmanagerlayout, EmergencyMenuActivity.class);
		assertOpens(home, R.id.fp_jbyflayout, JbyfMenuActivity.class);
		assertOpens(home, R.id.fp_xljklayout, XljkMenuActivity.class);
		assertOpens(home, R.id.fp_yyzdlayout, StoryListActivity.class);
		// The sport tile opens the knowledge list for type 21, the same type KnowledgeTest pages
		// through.
		Intent sport = assertOpens(home, R.id.sportLayout, KnowledgeListActivity.class);
		assertEquals("21", sport.getStringExtra("params"));
		// This test never logs in, so every gated tile stops at the login screen with its target
		// in JumpIntent.
		assertEquals("com.team.child.ui.HealthMenuActivity",
				assertOpens(home, R.id.fp_healthmanagerlayout, CommonLoginActivity.class).getStringExtra("JumpIntent"));
		assertEquals("com.team.child.ui.OnlineTestActivity",
				assertOpens(home, R.id.onlinetestLayout, CommonLoginActivity.class).getStringExtra("JumpIntent"));
		Intent qa = assertOpens(home, R.id.onlineqaLayout, CommonLoginActivity.class);
		assertEquals("com.team.child.ui.OnlineFaqActivity", qa.getStringExtra("JumpIntent"));
		assertEquals("0", qa.getStringExtra("params"));
	}

	private Intent assertOpens(FirstPagMainActivity home, int tile, Class<?> screen) {
		home.findViewById(tile).performClick();
		Intent intent = next(home);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
