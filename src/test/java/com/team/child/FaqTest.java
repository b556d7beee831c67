/*
 * Tests the online question screens: the category menu and my-question list, asking a question
 * with a type and a doctor, the question thread with appended text and photos and its rating, the
 * history topics shown as served web pages, and the switch of a timed-out question to open
 * answering. Screens load over the network, so each check waits on the adapter counts or toasts
 * that the backend's initial data gives. That data holds one question, qid 1, for "test", with a
 * three-row thread. What the screens sent is read back through backend.questions().
 */
package com.team.child;

import static com.team.child.AccountTest.type;
import static com.team.child.KnowledgeTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.team.child.ui.AddOnlineFaqActivity;
import com.team.child.ui.AppendOnlineFaqPicActivity;
import com.team.child.ui.HistoryFaqActivity;
import com.team.child.ui.OnlineFaqActivity;
import com.team.child.ui.OnlineFaqDetailActivity;
import com.team.child.ui.OnlineFaqMenuActivity;
import com.team.child.ui.PreDiagnosisActivity;
import com.team.child.ui.QuestionTimeoutActivity;
import com.team.nj.child.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FaqTest extends AppTestBase {

	@Test
	public void myQuestionsAreListedByCategoryAndTheAddButtonOpensTheForm() {
		login("test");
		OnlineFaqMenuActivity menu = start(OnlineFaqMenuActivity.class, null).get();
		// This tile opens OnlineFaqActivity with params "3", a category that has no questions,
		// hence the no-data toast.
		menu.findViewById(R.id.xljkLayout).performClick();
		Intent byType = next(menu);
		assertStarted(byType, OnlineFaqActivity.class);
		assertEquals("3", byType.getStringExtra("params"));
		OnlineFaqActivity psych = start(OnlineFaqActivity.class, byType).get();
		waitFor("the empty category", () -> "无数据！".equals(toast()));

		// params "0" lists the user's own questions, which start as just the one.
		OnlineFaqActivity mine = start(OnlineFaqActivity.class, new Intent().putExtra("params", "0")).get();
		ListView list = (ListView) mine.findViewById(R.id.lvMyFaq);
		waitFor("my questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.olfaqTitle)).getText().toString().contains("孩子发烧38度"));
		assertEquals("已答复", ((TextView) row.findViewById(R.id.olfaqAnswername)).getText());

		mine.findViewById(R.id.onlinefaqadd).performClick();
		// The add button finishes the list screen and starts the form.
		waitFor("the form", () -> mine.isFinishing());
		assertStarted(next(mine), AddOnlineFaqActivity.class);
		psych.finish();
	}

	@Test
	public void askingSendsTheQuestionWithItsTypeAndDoctor() {
		login("test");
		AddOnlineFaqActivity form = start(AddOnlineFaqActivity.class, null).get();
		Spinner types = (Spinner) form.findViewById(R.id.spTypes);
		// The server offers six question types. The doctors spinner fills only once the doctor box
		// is checked, with three entries.
		waitFor("the question types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 6);
		((CheckBox) form.findViewById(R.id.cbDoctor)).setChecked(true);
		Spinner doctors = (Spinner) form.findViewById(R.id.spDoctors);
		waitFor("the doctors", () -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 3);

		form.findViewById(R.id.llOlfaqSubmit).performClick();
		// An empty question is refused at once, with no request, so the toast is asserted without
		// waiting.
		assertEquals("请输入问题内容！", toast());

		type(form, R.id.etFaqContent, "孩子夜里总是哭闹，怎么办？");
		types.setSelection(2);
		doctors.setSelection(1);
		// The spinner listeners run from the main looper, so it is idled before the submit reads
		// their choices.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.llOlfaqSubmit).performClick();
		waitFor("the question", () -> "提交成功，请等待医生答复！".equals(toast()));
		assertStarted(next(form), OnlineFaqActivity.class);
		// The new question gets qid 2, next after the existing qid 1.
		JsonObject q = backend.questions().question(2);
		assertEquals("孩子夜里总是哭闹，怎么办？", q.get("content").getAsString());
		// The title is the first ten characters of the content plus six dots: "孩子夜里总是哭闹，怎" and
		// then "......".
		assertEquals("孩子夜里总是哭闹，怎......", q.get("title").getAsString());
		assertTrue(q.get("type").getAsInt() > 0);
		// Both type and answerid must be positive, taken from the two spinner choices.
		assertTrue(q.get("answerid").getAsInt() > 0);

		OnlineFaqActivity mine = start(OnlineFaqActivity.class, new Intent().putExtra("params", "0")).get();
		ListView list = (ListView) mine.findViewById(R.id.lvMyFaq);
		waitFor("my questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	@Test
	public void questionDetailAppendsTextAndPhotoRatesAndOpensThePreDiagnosis() throws Exception {
		login("test");
		// The thread is chosen by the JSON extra carrying uid and qid.
		Intent open = new Intent().putExtra("json", "{\"uid\":\"1001\",\"qid\":1}");
		OnlineFaqDetailActivity detail = start(OnlineFaqDetailActivity.class, open).get();
		ListView list = (ListView) detail.findViewById(R.id.olfaqDetailListView);
		waitFor("the thread", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// The second row links to PreDiagnosisActivity and passes a diagnosis URL.
		list.getAdapter().getView(1, null, list).performClick();
		Intent pre = next(detail);
		assertStarted(pre, PreDiagnosisActivity.class);
		assertTrue(pre.getStringExtra("diagnosisUrl").startsWith("http://www.kidcare.example/children/mobile/diagnosis/"));

		detail.findViewById(R.id.ivfaqSubmit).performClick();
		AlertDialog append = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) append.findViewById(R.id.etFaqContent)).setText("吃了退烧药还是38.5度");
		append.findViewById(R.id.btnOlfaqSubmit).performClick();
		// An appended text adds one row, taking the count from 3 to 4. It is stored as the second
		// entry of the question's append array.
		waitFor("the appended text", () -> list.getAdapter().getCount() == 4);
		assertEquals("吃了退烧药还是38.5度", backend.questions().question(1).getAsJsonArray("append").get(1).getAsJsonObject()
				.get("content").getAsString());

		detail.findViewById(R.id.ivfaqSubmit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOlfaqCamera).performClick();
		// the camera given up: nothing to append, and the thread stays open
		shadowOf(detail).receiveResult(next(detail), android.app.Activity.RESULT_CANCELED, null);
		// After a cancelled capture no upload screen is started.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.ivfaqSubmit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOlfaqCamera).performClick();
		takePhoto(detail);
		Intent toUpload = next(detail);
		assertStarted(toUpload, AppendOnlineFaqPicActivity.class);
		// The photo taken leads to AppendOnlineFaqPicActivity with the thread's qid.
		assertEquals(1, toUpload.getIntExtra("qid", 0));

		AppendOnlineFaqPicActivity upload = start(AppendOnlineFaqPicActivity.class, toUpload).get();
		upload.findViewById(R.id.btnOlfaqpicUpload).performClick();
		waitFor("the upload", () -> "上传图片成功，请等待医生答复！".equals(toast()));
		Intent back = next(upload);
		assertStarted(back, OnlineFaqDetailActivity.class);

		OnlineFaqDetailActivity again = start(OnlineFaqDetailActivity.class, back).get();
		ListView list2 = (ListView) again.findViewById(R.id.olfaqDetailListView);
		// The thread now has five rows, the appended text and the photo added to the original
		// three.
		waitFor("the thread", () -> list2.getAdapter() != null && list2.getAdapter().getCount() == 5);
		// a row made once the picture has come shows it
		waitFor("the picture", () -> ((ImageView) list2.getAdapter().getView(4, null, list2)
				.findViewById(R.id.olfaqDetailPic)).getDrawable() instanceof BitmapDrawable);

		again.findViewById(R.id.ivOlfaqStarLevel).performClick();
		AlertDialog stars = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) stars.findViewById(R.id.rbStarLevel)).setRating(4);
		stars.findViewById(R.id.btnStarLevelSubmit).performClick();
		waitFor("the rating", () -> "提交成功，谢谢您的评价！".equals(toast()));
		// The rating sets the question's status to 6 on the server.
		assertEquals(6, backend.questions().question(1).get("status").getAsInt());
		// Once rated, the bottom bar shows a RatingBar in place of the rating button.
		waitFor("the rated thread", () -> ((android.view.ViewGroup) again.findViewById(R.id.llFaqDetailBottom))
				.getChildAt(0) instanceof RatingBar);
	}

	@Test
	public void historyTopicsOpenTheirServedPages() throws Exception {
		login("test");
		OnlineFaqActivity faq = start(OnlineFaqActivity.class, new Intent().putExtra("params", "0")).get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) faq.findViewById(R.id.olfaqPager);
		pager.setCurrentItem(1);
		faq.findViewById(R.id.rbMyFaq).performClick();
		// The radio buttons drive the pager, so checking my questions moves it back to page 0.
		assertEquals(0, pager.getCurrentItem());
		faq.findViewById(R.id.rbHistoryFaq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tiles and knowledge ids pair by index, and each tile must open HistoryFaqActivity with
		// its id.
		int[] tiles = { R.id.jkglLayout, R.id.yjfaLayout, R.id.xljkLayout, R.id.yyzdLayout, R.id.ydzdLayout, R.id.qtLayout };
		int[] ids = { 60, 61, 62, 63, 64, 160 };
		View page = faq.findViewById(R.id.olfaqPager);
		for (int i = 0; i < tiles.length; i++) {
			page.findViewById(tiles[i]).performClick();
			Intent topic = next(faq);
			assertStarted(topic, HistoryFaqActivity.class);
			assertEquals(ids[i], topic.getIntExtra("klgId", 0));
		}
		// Topic 62's page is loaded in the web view, and fetching it over HTTP must return that
		// topic's text.
		HistoryFaqActivity history = start(HistoryFaqActivity.class, new Intent().putExtra("klgId", 62)).get();
		String url = shadowOf((WebView) history.findViewById(R.id.wvHistoryFaq)).getLastLoadedUrl();
		assertEquals("http://www.content-server.example/children/content!viewContent.do?id=62", url);
		assertTrue(HttpGet.text(url).contains("心理健康"));

		// In a category list (params "2") the history tab shows a web view loading knowledge id 61
		// directly.
		OnlineFaqActivity category = start(OnlineFaqActivity.class, new Intent().putExtra("params", "2")).get();
		category.findViewById(R.id.rbHistoryFaq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView wv = (WebView) category.findViewById(R.id.wvHistoryFaq);
		assertNotNull(wv);
		String url2 = shadowOf(wv).getLastLoadedUrl();
		assertEquals("http://www.kidcare.example/children/content!viewContent.do?id=61", url2);
		assertTrue(HttpGet.text(url2).contains("婴幼儿营养"));
	}

	@Test
	public void timedOutQuestionSwitchesToOpenAnswering() {
		login("test");
		// The message carries a "(qid=1)" suffix. The screen shows the text without it and uses
		// the qid for the switch.
		Intent intent = new Intent().putExtra("content", "您的问题已超时，是否改为抢答？(qid=1)");
		QuestionTimeoutActivity screen = start(QuestionTimeoutActivity.class, intent).get();
		assertEquals("您的问题已超时，是否改为抢答？", ((TextView) screen.findViewById(R.id.tvQstTimeoutInfo)).getText());
		screen.findViewById(R.id.btnTimeoutOk).performClick();
		waitFor("the switch", () -> screen.isFinishing());
		assertEquals("问题已改为抢答模式，请等待医生答复！", toast());
		// After the switch the question's answerid is -1 on the server.
		assertEquals(-1, backend.questions().question(1).get("answerid").getAsInt());
	}
}
