/*
 * Tests the child profile and vaccination screens against the backend: a child form that checks,
 * saves and reloads with the sex kept across saves; the vaccination checklist with its toggles;
 * the case with no child; and the knowledge page. Children are added either through the form or
 * directly over the backend's JSON-RPC childinfo call with addChild(), and read back with
 * children(). The shared helpers come from AccountTest and AppTestBase.
 */
package com.team.child;

import static com.team.child.AccountTest.text;
import static com.team.child.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.team.child.ui.EditChildActivity;
import com.team.child.ui.VaccineManageActivity;
import com.team.nj.child.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ChildTest extends AppTestBase {

	@Test
	public void childProfileIsCheckedSavedAndLoadedAgainWithItsSex() throws Exception {
		login("test");
		EditChildActivity form = start(EditChildActivity.class, null).get();
		// The form opens behind a loading dialog, and input is entered only once it is dismissed.
		waitFor("the empty form", () -> !ShadowDialog.getLatestDialog().isShowing());
		form.findViewById(R.id.llChildInfoOk).performClick();
		// Validation runs in order, name first and then birthday. Each missing field shows an
		// alert naming it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("姓名"));

		type(form, R.id.cname, "小雨");
		form.findViewById(R.id.llChildInfoOk).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("生日"));
		// OK on the birthday alert opens a date picker.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

		type(form, R.id.birthday, "2022-3-7");
		type(form, R.id.height, "75.2");
		type(form, R.id.weight, "14.2");
		((RadioGroup) form.findViewById(R.id.radioGroup1)).check(R.id.girl);
		form.findViewById(R.id.llChildInfoOk).performClick();
		waitFor("the new child", () -> "提交成功！".equals(toast()));

		EditChildActivity again = start(EditChildActivity.class, null).get();
		waitFor("the stored child", () -> "小雨".equals(text(again, R.id.cname)));
		// The birthday typed as 2022-3-7 comes back zero-padded after the round trip through the
		// server.
		assertEquals("2022-03-07", text(again, R.id.birthday));
		assertEquals("75.2", text(again, R.id.height));
		// The server itself must hold the height as 75.2.
		assertEquals("75.2", children("1001").getJSONObject(0).get("height").toString());
		assertEquals(R.id.girl, ((RadioGroup) again.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

		// saved again without touching the sex: she must stay a girl
		type(again, R.id.weight, "15.0");
		again.findViewById(R.id.llChildInfoOk).performClick();
		// Both the toast and the dismissed loading dialog are waited for, so the next screen reads
		// the stored values.
		waitFor("the change", () -> "提交成功！".equals(toast()) && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		EditChildActivity third = start(EditChildActivity.class, null).get();
		waitFor("the stored child", () -> "15.0".equals(text(third, R.id.weight)));
		// The sex is read back after a save that did not touch it.
		assertEquals(R.id.girl, ((RadioGroup) third.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
	}

	@Test
	public void vaccinationChecklistShowsTogglesAndSubmitsTheDoses() {
		login("test");
		// addChild returns the new child's cid, which becomes the app's current child for the
		// checklist.
		String cid = addChild("1001", "小雨");
		app.setCid(cid);
		VaccineManageActivity screen = start(VaccineManageActivity.class, null).get();
		ListView list = (ListView) screen.findViewById(R.id.lvYmManage);
		waitFor("the schedule", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		// 24 doses and a header for "出生" and each later month
		assertEquals(24 + 1 + 14, adapter.getCount());
		assertEquals("出生", nameOf(adapter.getView(0, null, list)));
		assertEquals("乙肝疫苗", nameOf(adapter.getView(1, null, list)));

		// Row 1 is toggled once, and row 2 twice so it ends as it began. After the submit and a
		// reload, row 1 shows the ok icon and row 2 the no icon.
		adapter.getView(1, null, list).performClick();
		adapter.getView(2, null, list).performClick();
		adapter.getView(2, null, list).performClick();
		screen.findViewById(R.id.llVacSubmit).performClick();
		waitFor("the submit", () -> "提交成功！".equals(toast()));

		VaccineManageActivity again = start(VaccineManageActivity.class, null).get();
		ListView list2 = (ListView) again.findViewById(R.id.lvYmManage);
		waitFor("the schedule", () -> list2.getAdapter() != null && list2.getAdapter().getCount() > 0);
		assertEquals(R.drawable.ym_status_ok, iconOf(list2, 1));
		assertEquals(R.drawable.ym_status_no, iconOf(list2, 2));
	}

	@Test
	public void withoutAChildTheChecklistSaysSoAndCloses() {
		login("test");
		VaccineManageActivity screen = start(VaccineManageActivity.class, null).get();
		// With no current child set, the screen shows the failure toast and finishes.
		waitFor("the message", () -> "获取宝贝信息失败！".equals(toast()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void vaccineKnowledgePageIsServed() throws Exception {
		login("test");
		app.setCid(addChild("1001", "小雨"));
		VaccineManageActivity screen = start(VaccineManageActivity.class, null).get();
		// After the first click the button is already checked, yet the second click must still
		// move the pager from 0 to 1.
		screen.findViewById(R.id.rbVacklg).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.vaccinePager);
		pager.setCurrentItem(0);
		screen.findViewById(R.id.rbVacklg).performClick();
		assertEquals(1, pager.getCurrentItem());
		WebView page = (WebView) screen.findViewById(R.id.wvVacKlg);
		String url = shadowOf(page).getLastLoadedUrl();
		// The web view must load content item 30, and fetching that URL over HTTP must return the
		// page text.
		assertEquals("http://www.kidshealth.example/children/content!viewContent.do?id=30", url);
		assertTrue(HttpGet.text(url).contains("疫苗知识"));
	}

	private static String nameOf(View row) {
		return ((android.widget.TextView) row.findViewById(R.id.lvCustYmName)).getText().toString();
	}

	private static int iconOf(ListView list, int position) {
		// The status icon is the row's last child, and it is identified by the resource id its
		// drawable was made from.
		View row = list.getAdapter().getView(position, null, list);
		android.widget.ImageView icon = (android.widget.ImageView) ((android.view.ViewGroup) row)
				.getChildAt(((android.view.ViewGroup) row).getChildCount() - 1);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Adds a child through the server's own call, as EditChildActivity does. */
	static String addChild(String uid, String name) {
		// Any failure of the call is rethrown unchecked, so a test using this fails at once.
		try {
			org.json.JSONObject p = new org.json.JSONObject();
			p.put("uid", uid);
			p.put("name", name);
			p.put("nickname", name);
			p.put("sex", "female");
			p.put("dateBirth", "20220307000000000");
			org.alexd.jsonrpc.JSONRPCClient.create("http://www.childserver.example/children/rpc/childinfo.json")
					.callJSONObject("add", p);
			org.json.JSONArray body = children(uid);
			// The new child is taken to be the last entry of the list the server returns.
			return body.getJSONObject(body.length() - 1).getString("cid");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The user's children as the server holds them. */
	static org.json.JSONArray children(String uid) throws Exception {
		// The "list" call answers with the children in its body array.
		return org.alexd.jsonrpc.JSONRPCClient.create("http://www.childserver.example/children/rpc/childinfo.json")
				.callJSONObject("list", new org.json.JSONObject().put("uid", uid)).getJSONArray("body");
	}
}
