/*
 * Drives the health-record screens end to end: the check tabs, the check report page, diagnosis
 * records with their photos, the detail view of assessment and pre-diagnosis records, the photo
 * viewer and the hospital search. Most tests log in, start a screen, click its views and wait for
 * asynchronous loads to reach a view or a toast before asserting. The intent one screen starts,
 * read with next(...), is passed to start(...) for the following screen. Each step therefore
 * checks both the extras a screen sends and what the receiving screen does with them. The photo
 * flows share takeAndUploadPhoto, and row reads the text of one list row.
 */
package com.team.child;

import static com.team.child.AccountTest.type;
import static com.team.child.KnowledgeTest.assertStarted;
import static com.team.child.KnowledgeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.ui.AddDeagnosticActivity;
import com.team.child.ui.CheckActivity;
import com.team.child.ui.CheckContentMainActivity;
import com.team.child.ui.CheckPhotoActivity;
import com.team.child.ui.CheckPhotoUploadActivity;
import com.team.child.ui.CheckSuggestActivity;
import com.team.child.ui.CkeckReportActivity;
import com.team.child.ui.DeagPhotoShowActivity;
import com.team.child.ui.DeagnosticActivity;
import com.team.child.ui.DeagnosticUploadActivity;
import com.team.child.ui.RegionDiagResActivity;
import com.team.child.ui.RegionDiagResShowActivity;
import com.team.child.ui.ShowDeaDetailActivity;
import com.team.child.ui.ShowPhotoActivity;
import com.team.nj.child.R;


import org.json.JSONObject;
import org.junit.Test;

public class HealthRecordTest extends AppTestBase {

	@Test
	public void healthCheckShowsSuggestionAndTheUploadedPhoto() throws Exception {
		login("test");
		String cid = ChildTest.addChild("1001", "小雨");
		CheckActivity grid = start(CheckActivity.class, null).get();
		// The grid fills its private field cid with the selected child only after it starts, so
		// the test reads it by reflection and waits for the new child before clicking; the intent
		// below must carry that id.
		waitFor("the child", () -> cid.equals(org.robolectric.util.ReflectionHelpers.getField(grid, "cid")));
		// check3view opens the third check, which is why checkcnt must be "3".
		grid.findViewById(R.id.check3view).performClick();
		Intent check = next(grid);
		assertStarted(check, CheckContentMainActivity.class);
		assertEquals("3", check.getStringExtra("checkcnt"));
		assertEquals(cid, check.getStringExtra("cid"));

		CheckContentMainActivity tabs = start(CheckContentMainActivity.class, check).get();
		// The tab host opens on the photo tab; this new child has no photo yet, so the tab answers
		// with a toast.
		assertTrue(tabs.getCurrentActivity() instanceof CheckPhotoActivity);
		waitFor("no photo yet", () -> "未设置".equals(toast()));
		// Tab 1 is the suggestion tab, whose activity is read back from the host instead of being
		// started on its own.
		tabs.getTabHost().setCurrentTab(1);
		CheckSuggestActivity suggest = (CheckSuggestActivity) tabs.getCurrentActivity();
		waitFor("the suggestion", () -> "第3次体检：生长发育正常。".equals(text(suggest, R.id.doctorconsoluview)));
		// A second child, who has no suggestion for check 3, gets a fallback in doctorsuggestview,
		// a different view from the one holding the first child's suggestion.
		CheckSuggestActivity none = start(CheckSuggestActivity.class,
				new Intent().putExtra("checkcnt", "3").putExtra("cid", ChildTest.addChild("1001", "小雪"))).get();
		waitFor("no suggestion", () -> "无".equals(text(none, R.id.doctorsuggestview)));

		// The upload screen is started from the intent the tab host sent, so it gets the same cid
		// and check number as the tabs.
		tabs.findViewById(R.id.createCheckPhoto).performClick();
		Intent toUpload = next(tabs);
		assertStarted(toUpload, CheckPhotoUploadActivity.class);
		org.robolectric.android.controller.ActivityController<CheckPhotoUploadActivity> uc = start(CheckPhotoUploadActivity.class, toUpload);
		takeAndUploadPhoto(uc.get());
		leaveAndComeBack(uc, 0, true);

		// A new photo tab, started with the original check intent, must now decode the photo just
		// uploaded into a bitmap.
		org.robolectric.android.controller.ActivityController<CheckPhotoActivity> pc = start(CheckPhotoActivity.class, check);
		waitFor("the photo", () -> ((ImageView) pc.get().findViewById(R.id.showcheckphotoimg))
				.getDrawable() instanceof BitmapDrawable);
		leaveAndComeBack(pc, 0, true);
	}

	@Test
	public void checkReportLoadsTheServersReportPage() throws Exception {
		login("test");
		// The report screen needs only cid and checkcnt; no child is created for cid 5.
		CkeckReportActivity report = start(CkeckReportActivity.class,
				new Intent().putExtra("cid", "5").putExtra("checkcnt", "2")).get();
		WebView wv = (WebView) report.findViewById(R.id.checkreportwv);
		// The shadow WebView only records the URL it was asked to load, so the page is fetched
		// again over HTTP to check that it is the report for check 2.
		waitFor("the report", () -> shadowOf(wv).getLastLoadedUrl() != null);
		assertTrue(HttpGet.text(shadowOf(wv).getLastLoadedUrl()).contains("第2次体检报告"));
	}

	@Test
	public void diagnosisRecordIsAddedWithItsPhotoAndListed() throws Exception {
		login("test");
		org.robolectric.android.controller.ActivityController<DeagnosticActivity> rc = start(DeagnosticActivity.class, null);
		DeagnosticActivity records = rc.get();
		ListView list = (ListView) records.findViewById(R.id.Deagnosticlistview);
		// The logged-in user starts with three records; row 0 is an assessment, whose text begins
		// with its category tag.
		waitFor("the records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(row(list, 0).getText().toString().startsWith("[测评分类]生长发育测评"));

		records.findViewById(R.id.createDeagnostic).performClick();
		AddDeagnosticActivity add = start(AddDeagnosticActivity.class, next(records)).get();
		// With no address, the add button only sets an error on the address field and starts
		// nothing.
		add.findViewById(R.id.ac_adddeag_button).performClick();
		assertTrue(((TextView) add.findViewById(R.id.deagaddress)).getError() != null);
		type(add, R.id.deagaddress, "南京市儿童医院");
		// The date is typed as eight digits, and the listed row later shows it exactly as typed.
		type(add, R.id.deagdate, "20261210");
		add.findViewById(R.id.ac_adddeag_button).performClick();
		// The filled form passes the address to the upload screen in the extra "address".
		Intent toUpload = next(add);
		assertStarted(toUpload, DeagnosticUploadActivity.class);
		assertEquals("南京市儿童医院", toUpload.getStringExtra("address"));
		org.robolectric.android.controller.ActivityController<DeagnosticUploadActivity> uc = start(DeagnosticUploadActivity.class, toUpload);
		takeAndUploadPhoto(uc.get());
		leaveAndComeBack(uc, 0, true);

		// Pausing and resuming the list's controller makes it reload, so the record just uploaded
		// becomes the fourth row.
		rc.pause().resume();
		waitFor("the new record", () -> list.getAdapter().getCount() == 4);
		TextView row = row(list, 3);
		// A diagnosis row shows its category tag, then the address and the date, separated by two
		// spaces.
		assertEquals("[诊疗记录]地点：南京市儿童医院  20261210", row.getText().toString());
		// A diagnosis row opens the photo screen, not the text detail screen that the other record
		// types open.
		row.performClick();
		Intent show = next(records);
		assertStarted(show, DeagPhotoShowActivity.class);
		org.robolectric.android.controller.ActivityController<DeagPhotoShowActivity> pc = start(DeagPhotoShowActivity.class, show);
		waitFor("the photo", () -> ((ImageView) pc.get().findViewById(R.id.showcheckphotoimg))
				.getDrawable() instanceof BitmapDrawable);
		// This viewer passes its image's id to leaveAndComeBack, where the upload screens pass 0.
		leaveAndComeBack(pc, R.id.showcheckphotoimg, true);
	}

	@Test
	public void assessmentAndPreDiagnosisRecordsShowTheirText() {
		login("test");
		DeagnosticActivity records = start(DeagnosticActivity.class, null).get();
		ListView list = (ListView) records.findViewById(R.id.Deagnosticlistview);
		waitFor("the records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Row 0, the assessment, opens the detail screen, which prefixes the score and the
		// suggestion with labels and shows the time in full.
		row(list, 0).performClick();
		ShowDeaDetailActivity assess = start(ShowDeaDetailActivity.class, next(records)).get();
		waitFor("the assessment", () -> "分数:92".equals(text(assess, R.id.detailscore)));
		assertEquals("生长发育测评", text(assess, R.id.detailtitle));
		assertEquals("建议:发育良好，继续保持。", text(assess, R.id.detailsuggest));
		assertEquals("2026-11-01 09:30:00", text(assess, R.id.detaildate));

		// Row 2 is a pre-diagnosis: its intent already carries the title, and its detail screen
		// hides the score view.
		row(list, 2).performClick();
		Intent yz = next(records);
		assertEquals("发热预诊", yz.getStringExtra("title"));
		ShowDeaDetailActivity pre = start(ShowDeaDetailActivity.class, yz).get();
		waitFor("the pre-diagnosis", () -> text(pre, R.id.detaildetail).startsWith("普通感冒可能性大"));
		assertEquals(View.INVISIBLE, pre.findViewById(R.id.detailscore).getVisibility());

		// another user neither lists nor opens them
		app.setUid("1002");
		ListView none = (ListView) start(DeagnosticActivity.class, null).get().findViewById(R.id.Deagnosticlistview);
		waitFor("no records", () -> none.getAdapter() != null && none.getAdapter().getCount() == 0);
		// Record id 1 of type 1 under the new uid gives a failure toast instead of a detail page.
		start(ShowDeaDetailActivity.class, new Intent().putExtra("id", "1").putExtra("type", "1")).get();
		waitFor("the failure message", () -> toast() != null && toast().contains("没有这条记录"));
	}

	@Test
	public void photoViewerShowsTheServersPhoto() {
		// The viewer takes a server-relative path in the extra photopath and needs no login.
		org.robolectric.android.controller.ActivityController<ShowPhotoActivity> viewer = start(ShowPhotoActivity.class,
				new Intent().putExtra("photopath", "/upload/slide/slide2.jpg"));
		waitFor("the photo", () -> ((ImageView) viewer.get().findViewById(R.id.showcheckphotoimg))
				.getDrawable() instanceof BitmapDrawable);
		leaveAndComeBack(viewer, R.id.showcheckphotoimg, true);
	}

	@Test
	public void hospitalSearchListsTheCitysHospitalsAndShowsOne() throws Exception {
		RegionDiagResActivity search = start(RegionDiagResActivity.class, null).get();
		// select on a fresh AccountTest only works once its app field is set to this test's app.
		AccountTest t = new AccountTest();
		t.app = app;
		t.select(search, R.id.spprovince, "江苏省");
		t.select(search, R.id.spcity, "无锡市");
		search.findViewById(R.id.tvRegdiagresSearch).performClick();
		// A city without hospitals gives only a toast, so the list is checked after picking a city
		// that has two.
		waitFor("no hospitals", () -> "无数据！".equals(toast()));
		t.select(search, R.id.spcity, "南京市");
		search.findViewById(R.id.tvRegdiagresSearch).performClick();
		ListView list = (ListView) search.findViewById(R.id.lvRegDiagRes);
		waitFor("the hospitals", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// An item click passes the whole hospital record to the detail screen as a JSON string in
		// the extra "json".
		list.performItemClick(null, 0, 0);
		Intent show = next(search);
		assertStarted(show, RegionDiagResShowActivity.class);
		JSONObject json = new JSONObject(show.getExtras().getString("json"));
		assertEquals("南京市儿童医院", json.getString("hospitalname"));

		RegionDiagResShowActivity hospital = start(RegionDiagResShowActivity.class, show).get();
		assertEquals("南京市儿童医院", text(hospital, R.id.tvHospitalName));
		// The hospital screen loads its content URL as it starts, so the URL is read without
		// waiting.
		String url = shadowOf((WebView) hospital.findViewById(R.id.wvRegDiagResContent)).getLastLoadedUrl();
		assertTrue(HttpGet.text(url).contains("南京市儿童医院"));
	}

	/**
	 * Builds the view for the given position straight from the adapter, not from the list's
	 * laid-out children, so rows the list has not drawn can be read as well; deaginfoview holds
	 * the record's text.
	 */
	private static TextView row(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.deaginfoview);
	}

	/** Takes a photo with the screen's CameraFragment and uploads it. */
	private void takeAndUploadPhoto(Activity screen) throws Exception {
		screen.findViewById(R.id.camera).performClick();
		takePhoto(screen);
		// takePhoto must leave the upload button enabled; the upload then completes
		// asynchronously, and success shows only as the toast.
		assertTrue(screen.findViewById(R.id.upload).isEnabled());
		screen.findViewById(R.id.upload).performClick();
		waitFor("the upload", () -> "图片上传成功".equals(toast()));
	}
}
