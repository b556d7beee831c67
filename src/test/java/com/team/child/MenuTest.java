/*
 * Drives the app's menu screens under Robolectric by clicking each tile and checking the intent
 * that the click starts, meaning its target activity and its "params", "pre" or "JumpIntent"
 * extras. The click helper performs the click, drains the main looper so posted work runs, and
 * then takes the next started intent from the activity, so each assertion inspects exactly one
 * launch. Menus are started fresh from the shared test base. Each menu is closed by pressing BACK,
 * which must open the parent screen and finish the menu.
 */
package com.team.child;

import static com.team.child.KnowledgeTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.team.child.ui.CheckActivity;
import com.team.child.ui.DeagMenuActivity;
import com.team.child.ui.DeagnosticActivity;
import com.team.child.ui.DiseaseTypesActivity;
import com.team.child.ui.EmergencyMenuActivity;
import com.team.child.ui.EmergencyTypesActivity;
import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.HealthMenuActivity;
import com.team.child.ui.JbyfMenuActivity;
import com.team.child.ui.KnowledgeListActivity;
import com.team.child.ui.KnowledgeShowActivity;
import com.team.child.ui.OnlineFaqActivity;
import com.team.child.ui.RegionDiagResActivity;
import com.team.child.ui.SportsMenuActivity;
import com.team.child.ui.VaccineManageActivity;
import com.team.child.ui.XljkMenuActivity;
import com.team.child.ui.YyzdMenuActivity;
import com.team.nj.child.R;

import org.json.JSONObject;
import org.junit.Test;

public class MenuTest extends AppTestBase {

	@Test
	public void emergencyMenuAndItsTypesGridOpenTheirTargets() {
		EmergencyMenuActivity menu = start(EmergencyMenuActivity.class, null).get();
		assertStarted(click(menu, R.id.emergencylayout), EmergencyTypesActivity.class);
		// This tile does not open its screen directly; the started intent only names the final
		// target in its "JumpIntent" extra.
		assertEquals(JbyzActivityName(), click(menu, R.id.jbyzlayout).getStringExtra("JumpIntent"));
		assertEquals("com.team.child.ble.MainActivity", click(menu, R.id.tempaturemeasurelayout).getStringExtra("JumpIntent"));
		// Knowledge tiles all open the article list, with the list type as a string in "params"
		// and the screen to return to as an int in "pre".
		assertKnowledge(click(menu, R.id.zmfrlayout), "114", 6);
		back(menu, FirstPageTabActivity.class);

		EmergencyTypesActivity grid = start(EmergencyTypesActivity.class, null).get();
		// The 27 type numbers run 84 to 99, 101 to 107 and 109 to 112, skipping 100 and 108. The
		// id array below is filled in the same order, so index i pairs a tile with its type:
		// iv_em_11 with 84, iv_em_44 with 99 and iv_em_51 with 101.
		int[] types = new int[27];
		int k = 0;
		for (int t = 84; t <= 99; t++) types[k++] = t;
		for (int t = 101; t <= 107; t++) types[k++] = t;
		for (int t = 109; t <= 112; t++) types[k++] = t;
		String[] ids = new String[27];
		k = 0;
		// Rows 1 to 4 give 16 ids, and rows 5, 6 and 7 add four, three and four, which makes 27
		// and matches the 16 + 7 + 4 type numbers above.
		for (int r = 1; r <= 4; r++) for (int c = 1; c <= 4; c++) ids[k++] = "iv_em_" + r + c;
		for (int c = 1; c <= 4; c++) ids[k++] = "iv_em_5" + c;
		for (int c = 1; c <= 3; c++) ids[k++] = "iv_em_6" + c;
		for (int c = 1; c <= 4; c++) ids[k++] = "iv_em_7" + c;
		for (int i = 0; i < 27; i++) {
			assertKnowledge(click(grid, id(ids[i])), String.valueOf(types[i]), 6);
		}
		// The grid's own back arrow must start the emergency menu and finish the grid.
		grid.findViewById(R.id.emtypepre).performClick();
		assertStarted(next(grid), EmergencyMenuActivity.class);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void diseasePreventionMenuAndItsTwoPageGridOpenTheirTargets() {
		JbyfMenuActivity menu = start(JbyfMenuActivity.class, null).get();
		assertStarted(click(menu, R.id.yfzsLayout), DiseaseTypesActivity.class);
		assertKnowledge(click(menu, R.id.xgycLayout), "10", 1);
		assertKnowledge(click(menu, R.id.zybjLayout), "13", 1);
		back(menu, FirstPageTabActivity.class);

		DiseaseTypesActivity grid = start(DiseaseTypesActivity.class, null).get();
		// Key-disease tile ids are row-column pairs whose types count up from 56, so iv_keydis_11
		// gives 56 and iv_keydis_32 gives 63, all with pre 7.
		String[] key = { "11", "12", "13", "21", "22", "23", "31", "32" };
		for (int i = 0; i < key.length; i++) {
			assertKnowledge(click(grid, id("iv_keydis_" + key[i])), String.valueOf(56 + i), 7);
		}
		// Selecting the second tab moves the pager, and idling the looper lets that change settle
		// before its tiles are looked up.
		grid.findViewById(R.id.rbNormalDis).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The normal-disease grid is 6 by 3, with types continuing from 65 in row order:
		// iv_normaldis_11 is 65 and iv_normaldis_63 is 82, all with pre 8.
		int t = 65;
		for (int r = 1; r <= 6; r++) {
			for (int c = 1; c <= 3; c++) {
				assertKnowledge(click(grid, id("iv_normaldis_" + r + c)), String.valueOf(t++), 8);
			}
		}
		// swiped back, the tab of the other page still takes the user there
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) grid.findViewById(R.id.disTypePager);
		pager.setCurrentItem(0);
		grid.findViewById(R.id.rbNormalDis).performClick();
		assertEquals(1, pager.getCurrentItem());
		back(grid, JbyfMenuActivity.class);
	}

	@Test
	public void psychMedicationSportsHealthAndGuideMenusOpenTheirTargets() throws Exception {
		XljkMenuActivity xljk = start(XljkMenuActivity.class, null).get();
		assertKnowledge(click(xljk, R.id.xlzsLayout), "12", 2);
		assertKnowledge(click(xljk, R.id.qzhdLayout), "14", 2);
		assertKnowledge(click(xljk, R.id.shsyLayout), "16", 2);
		back(xljk, FirstPageTabActivity.class);

		YyzdMenuActivity yyzd = start(YyzdMenuActivity.class, null).get();
		assertKnowledge(click(yyzd, R.id.kxwylayout), "17", 3);
		// The online FAQ screen receives its category in "params", "4" from this menu and "5" from
		// the sports menu.
		Intent faq = click(yyzd, R.id.yyzdqalayout);
		assertStarted(faq, OnlineFaqActivity.class);
		assertEquals("4", faq.getStringExtra("params"));
		back(yyzd, FirstPageTabActivity.class);

		SportsMenuActivity sports = start(SportsMenuActivity.class, null).get();
		assertKnowledge(click(sports, R.id.sportKnowledgelayout), "18", 4);
		assertKnowledge(click(sports, R.id.zysportlayout), "19", 4);
		assertEquals("5", click(sports, R.id.sportqalayout).getStringExtra("params"));
		back(sports, FirstPageTabActivity.class);

		HealthMenuActivity health = start(HealthMenuActivity.class, null).get();
		assertStarted(click(health, R.id.healthLayout), CheckActivity.class);
		assertStarted(click(health, R.id.deagonosticslayout), DeagnosticActivity.class);
		assertStarted(click(health, R.id.ymmanagerlayout), VaccineManageActivity.class);
		assertStarted(click(health, R.id.jyznlayout), DeagMenuActivity.class);
		back(health, FirstPageTabActivity.class);

		// The guidance menu is opened with a logged-in user, and its article tile is followed all
		// the way into the article screen.
		login("test");
		DeagMenuActivity guide = start(DeagMenuActivity.class, null).get();
		assertStarted(click(guide, R.id.sreadeagresourcelayout), RegionDiagResActivity.class);
		// The national-resource tile opens the article screen with its request as a JSON string in
		// the "json" extra, and titleid 59 selects the article.
		Intent article = click(guide, R.id.chinadeagresourcelayout);
		assertStarted(article, KnowledgeShowActivity.class);
		assertEquals(59, new JSONObject(article.getExtras().getString("json")).getInt("titleid"));
		// The launched intent is replayed into a real KnowledgeShowActivity, and the test polls
		// until the loaded title appears, so the article load runs end to end.
		KnowledgeShowActivity show = start(KnowledgeShowActivity.class, article).get();
		waitFor("article 59", () -> "全国儿童医疗资源".equals(KnowledgeTest.text(show, R.id.tvKlgShowTitle)));
		guide.findViewById(R.id.deagpre).performClick();
		assertTrue(guide.isFinishing());
	}

	private static String JbyzActivityName() {
		return "com.team.child.ui.JbyzActivity";
	}

	/**
	 * Looks up a view id by its resource name in package com.team.nj.child, which lets the loops
	 * build names like "iv_em_" + row + column; a name that is not found yields 0.
	 */
	private static int id(String name) {
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				"com.team.nj.child");
	}

	/**
	 * Idles the main looper after the click so handlers posted by it run before the started intent
	 * is read; without the idle, a launch that was posted rather than made directly would not yet
	 * be recorded.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return next(a);
	}

	/**
	 * The default of -1 for "pre" makes a missing extra fail the check instead of matching.
	 */
	private static void assertKnowledge(Intent i, String type, int pre) {
		assertStarted(i, KnowledgeListActivity.class);
		assertEquals(type, i.getStringExtra("params"));
		assertEquals(pre, i.getIntExtra("pre", -1));
	}

	/** BACK on the menu goes to the given screen and closes the menu. */
	private static void back(Activity a, Class<?> to) {
		// Calls onKeyDown directly instead of dispatching the event, so only the activity's own
		// BACK handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(next(a), to);
		assertTrue(a.isFinishing());
	}
}
