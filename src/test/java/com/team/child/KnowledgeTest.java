/*
 * Tests the paged knowledge list, both as an activity and inside a tab fragment, and the web pages
 * shown for pre-diagnosis and the online test. A list first shows 20 titles of type 21, and
 * scrolling to the end adds the remaining 5. Each title's picture arrives separately, after its
 * row. scrollToTheEnd and assertStays drive that paging and then check it. text and assertStarted
 * are shared with the other test classes.
 */
package com.team.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.model.KnowledgeTitle;
import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.JbyzActivity;
import com.team.child.ui.KnowledgeListActivity;
import com.team.child.ui.KnowledgeShowActivity;
import com.team.child.ui.OnlineTestActivity;
import com.team.child.ui.fragment.CommonTabFragment;
import com.team.nj.child.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class KnowledgeTest extends AppTestBase {

	@Test
	public void knowledgeListShowsTheTypePagesAndPicturesAndOpensAnArticle() throws Exception {
		Intent intent = new Intent().putExtra("params", "21").putExtra("pre", 0);
		KnowledgeListActivity screen = start(KnowledgeListActivity.class, intent).get();
		ListView list = (ListView) screen.findViewById(R.id.lvKlg);
		// Page 1 holds 20 titles; the second page adds 5, so the list ends at 25.
		waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		assertEquals("运动健身", ((TextView) screen.findViewById(R.id.tvKlglisttype)).getText());
		// Both the first and the last row of page 1 must get pictures, which shows that images
		// load for the whole page and not only for the rows drawn.
		waitFor("the pictures", () -> ((KnowledgeTitle) list.getAdapter().getItem(0)).getBitmapImg() != null
				&& ((KnowledgeTitle) list.getAdapter().getItem(19)).getBitmapImg() != null);
		LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, list);
		// Titles are numbered from 1, so row 0 shows (1) and row 1 shows (2), as the article
		// screen confirms below.
		assertEquals("运动健身（1）", ((TextView) row.findViewById(R.id.lvCustTitle)).getText());

		scrollToTheEnd(list);
		waitFor("page 2", () -> list.getAdapter().getCount() == 25);
		waitFor("page 2's pictures", () -> ((KnowledgeTitle) list.getAdapter().getItem(24)).getBitmapImg() != null);
		assertStays(list, 25);

		// The item id passed here must come back as titleid in the JSON extra that the article
		// screen receives.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent show = next(screen);
		assertEquals(KnowledgeShowActivity.class.getName(), show.getComponent().getClassName());
		JSONObject json = new JSONObject(show.getExtras().getString("json"));
		assertEquals(list.getAdapter().getItemId(1), json.getLong("titleid"));

		KnowledgeShowActivity article = start(KnowledgeShowActivity.class, show).get();
		waitFor("the article", () -> "运动健身（2）".equals(text(article, R.id.tvKlgShowTitle)));
		assertTrue(text(article, R.id.tvKlgShowContent).contains("运动健身是家长常遇到的问题"));
		// The article's back arrow only finishes the article; the list stays.
		article.findViewById(R.id.klgshowpre).performClick();
		assertTrue(article.isFinishing());

		// The list was started with pre 0; pressing back on it starts FirstPageTabActivity and
		// finishes the list.
		screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, 4));
		assertEquals(FirstPageTabActivity.class.getName(), next(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void knowledgeListInATabShowsItsTypesPages() {
		login("test");
		// FragmentHost shows the static fragment that is set before it is built, so the fragment
		// must be assigned first.
		FragmentHost.fragment = CommonTabFragment.getInstance("com.team.child.ui.fragment.KlgListFragment", "21");
		FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.lvKlg);
		waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		waitFor("the pictures", () -> ((KnowledgeTitle) list.getAdapter().getItem(1)).getBitmapImg() != null);
		assertEquals("运动健身（1）", ((KnowledgeTitle) list.getAdapter().getItem(0)).getTitle());
		scrollToTheEnd(list);
		waitFor("page 2", () -> list.getAdapter().getCount() == 25);
		list.getAdapter().getView(24, null, list);
		waitFor("page 2's pictures", () -> ((KnowledgeTitle) list.getAdapter().getItem(24)).getBitmapImg() != null);
		assertStays(list, 25);
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals(KnowledgeShowActivity.class.getName(), next(host).getComponent().getClassName());
	}

	@Test
	public void preDiagnosisAndOnlineTestPagesAreServedForTheUser() throws Exception {
		login("test");
		JbyzActivity jbyz = start(JbyzActivity.class, null).get();
		String url = shadowOf((android.webkit.WebView) jbyz.findViewById(R.id.jbyzwv)).getLastLoadedUrl();
		// After login("test") the page URL carries the user id 1001 as userid.
		assertEquals("http://www.kidcare.example/children/mobile/diagnosis/mainTab.html?userid=1001", url);
		assertTrue(HttpGet.text(url).contains("疾病预诊"));

		OnlineTestActivity test = start(OnlineTestActivity.class, null).get();
		String testUrl = shadowOf((android.webkit.WebView) test.findViewById(R.id.onlinetestwv)).getLastLoadedUrl();
		assertTrue(testUrl.endsWith("userid=1001"));
		assertTrue(HttpGet.text(testUrl).contains("在线测评"));
		test.findViewById(R.id.onlinetestpre).performClick();
		assertTrue(test.isFinishing());
	}

	/** Stops at the last row twice, before the next page can have come. */
	static void scrollToTheEnd(ListView list) {
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		for (int i = 0; i < 2; i++) {
			l.onScroll(list, n - 5, 5, n);
			l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** The list holds count rows, and still does after any late page has had time to come. */
	static void assertStays(ListView list, int count) {
		try {
			// The half-second sleep gives background page loads time to finish; idling the main
			// looper then runs any results they posted, so a duplicate page would change the
			// count.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(count, list.getAdapter().getCount());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void assertStarted(Intent i, Class<?> cls) {
		// A null intent fails with "nothing started" instead of a NullPointerException on
		// getComponent.
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}
}
