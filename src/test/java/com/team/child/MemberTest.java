/*
 * Tests the member screens: the address book, the membership states, buying a membership through
 * WeChat pay, binding a paid order to an address, and feedback. Tests act through the screens, but
 * they also call the appuser JSON-RPC service directly through createOrder, addAddress and
 * memberState. backend.accounts() marks orders paid or memberships expired, either to set up a
 * state or to read the outcome. The fixed uid 1001 is the account that login("test") produces, as
 * the userid in KnowledgeTest's page URLs shows. nextTo skips started intents until it reaches the
 * wanted screen.
 */
package com.team.child;

import static com.team.child.AccountTest.type;
import static com.team.child.KnowledgeTest.assertStarted;
import static com.team.child.KnowledgeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.team.child.ui.AddressEdit;
import com.team.child.ui.AddressManagementActivity;
import com.team.child.ui.HyManagerActivity;
import com.team.child.ui.SuggestcomplainActivity;
import com.team.nj.child.R;
import com.team.nj.child.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MemberTest extends AppTestBase {

	@Test
	public void addressesAreListedCreatedChangedAndDeleted() {
		login("test");
		AccountTest pick = new AccountTest();
		pick.app = app;
		org.robolectric.android.controller.ActivityController<AddressManagementActivity> lc = start(
				AddressManagementActivity.class, null);
		AddressManagementActivity list = lc.get();
		ListView lv = (ListView) list.findViewById(R.id.Addresslistview);
		// The adapter is set once loading ends, even when the list is empty, so an empty address
		// book counts 0.
		waitFor("the empty list", () -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());

		list.findViewById(R.id.createAddress).performClick();
		AddressEdit edit = start(AddressEdit.class, next(list)).get();
		// A new address hides the delete button; it is only used when editing an existing one.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.ac_deladdress_button).getVisibility());
		pick.select(edit, R.id.adduserspprovince, "江苏省");
		pick.select(edit, R.id.adduserspcity, "南京市");
		edit.findViewById(R.id.district11).performClick();
		// district11 opens a picker, and pick(0) takes its first entry.
		pick.pick(0);
		// The zip code is checked before the phone number: a five-digit zip gets the zip error and
		// a six-digit one passes; then a seven-digit phone gets the phone error.
		type(edit, R.id.zipcode, "01234");
		type(edit, R.id.mantels, "13900000002");
		type(edit, R.id.manname, "王妈妈");
		type(edit, R.id.manaddress, "中山路1号");
		edit.findViewById(R.id.ac_addaddress_button).performClick();
		assertEquals("请输入正确邮编", toast());
		type(edit, R.id.zipcode, "210000");
		type(edit, R.id.mantels, "1390000");
		edit.findViewById(R.id.ac_addaddress_button).performClick();
		assertEquals("请输入正确手机号码", toast());
		type(edit, R.id.mantels, "13900000002");
		((CheckBox) edit.findViewById(R.id.checkBox1)).setChecked(true);
		edit.findViewById(R.id.ac_addaddress_button).performClick();
		waitFor("the new address", () -> "增加地址成功".equals(toast()) && edit.isFinishing());

		// Pausing and resuming the list's controller reloads it with the address just saved.
		lc.pause().resume();
		waitFor("the address", () -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王妈妈", ((TextView) row.findViewById(R.id.nameview)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.addressfoview)).getText().toString().startsWith("[默认]"));
		assertTrue(((TextView) row.findViewById(R.id.addressfoview)).getText().toString().contains("中山路1号"));

		// hview on a row opens the edit screen filled with that row's saved values.
		row.findViewById(R.id.hview).performClick();
		Intent change = next(list);
		assertStarted(change, AddressEdit.class);
		AddressEdit modify = start(AddressEdit.class, change).get();
		assertEquals("王妈妈", text(modify, R.id.manname));
		type(modify, R.id.manaddress, "中山路2号");
		modify.findViewById(R.id.ac_addaddress_button).performClick();
		waitFor("the change", () -> "修改地址成功".equals(toast()));
		lc.pause().resume();
		waitFor("the changed address", () -> ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.addressfoview)).getText().toString().contains("中山路2号"));

		// a second default address takes the mark from the first
		addAddress();
		lc.pause().resume();
		waitFor("two addresses", () -> lv.getAdapter().getCount() == 2);
		assertFalse(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.addressfoview)).getText()
				.toString().startsWith("[默认]"));

		// The same change intent reopens the first address, this time to delete it.
		AddressEdit delete = start(AddressEdit.class, change).get();
		delete.findViewById(R.id.ac_deladdress_button).performClick();
		waitFor("the deletion", () -> "删除地址成功".equals(toast()));
		lc.pause().resume();
		waitFor("one address", () -> lv.getAdapter().getCount() == 1);
	}

	@Test
	public void membershipShowsNonMemberMemberAndExpiredStates() {
		login("test");
		HyManagerActivity hy = start(HyManagerActivity.class, null).get();
		TextView state = (TextView) hy.findViewById(R.id.hy_manager_textview);
		// Before any payment the user is not a member: the text shows the offer, the pay button is
		// visible and three packages load.
		waitFor("the state", () -> state.getText().toString().startsWith("会员尊享服务"));
		assertEquals(View.VISIBLE, hy.findViewById(R.id.wxpaybutton).getVisibility());
		Spinner packages = (Spinner) hy.findViewById(R.id.packagetask);
		waitFor("the packages", () -> packages.getAdapter().getCount() == 3);

		// Paying an order for package 1 makes the user a member from today, so the state text
		// includes today's date.
		backend.accounts().markPaid(createOrder("1"));
		HyManagerActivity member = start(HyManagerActivity.class, null).get();
		TextView state2 = (TextView) member.findViewById(R.id.hy_manager_textview);
		waitFor("the member state", () -> state2.getText().toString().startsWith("尊敬的test会员"));
		assertTrue(state2.getText().toString().contains(Backend_today()));
		assertEquals(View.INVISIBLE, member.findViewById(R.id.wxpaybutton).getVisibility());

		// After expiry the text turns red and a renewal dialog opens; declining it finishes the
		// screen.
		backend.accounts().expireMembership("1001");
		HyManagerActivity expired = start(HyManagerActivity.class, null).get();
		TextView state3 = (TextView) expired.findViewById(R.id.hy_manager_textview);
		waitFor("the expired state", () -> state3.getText().toString().contains("会员协议期已过"));
		assertEquals(Color.RED, state3.getCurrentTextColor());
		Dialog renew = ShadowDialog.getLatestDialog();
		assertNotNull(renew.findViewById(R.id.ac_no_button));
		renew.findViewById(R.id.ac_no_button).performClick();
		assertTrue(expired.isFinishing());
	}

	@Test
	public void purchaseStaysUnpaidUnlessTheOrderIsPaid() {
		login("test");
		HyManagerActivity hy = start(HyManagerActivity.class, null).get();
		Spinner packages = (Spinner) hy.findViewById(R.id.packagetask);
		// The spinner must be enabled as well as filled before a package is selected.
		waitFor("the packages", () -> packages.getAdapter().getCount() == 3 && packages.isEnabled());
		packages.setSelection(1);
		// Idling the main looper delivers the selection to the spinner's listener before pay is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		hy.findViewById(R.id.wxpaybutton).performClick();
		// app.out_trade_no is set once the pay request has gone out; WXPayEntryActivity may start
		// among other screens, so nextTo looks for it.
		waitFor("WeChat's answer", () -> app.out_trade_no != null);
		Intent answer = nextTo(hy, WXPayEntryActivity.class);
		String order = app.out_trade_no;

		// WeChat answers that nothing was paid: the result screen says so and asks nobody
		WXPayEntryActivity result = start(WXPayEntryActivity.class, answer).get();
		// WeChat's default answer is code -1, which the result screen shows in a dialog, and the
		// user is still not a member.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("未付款;code=-1"));
		assertEquals("0", memberState());

		// WeChat answers 0, but the backend's order is not paid
		WXAPIFactory.answerPaidOnce();
		// answerPaidOnce makes only the next answer a success; a new order number shows that a new
		// request was made.
		hy.findViewById(R.id.wxpaybutton).performClick();
		waitFor("WeChat's answer", () -> !order.equals(app.out_trade_no));
		WXPayEntryActivity notPaid = start(WXPayEntryActivity.class, nextTo(hy, WXPayEntryActivity.class)).get();
		waitFor("the unpaid state", () -> "未支付".equals(toast()));
		// When WeChat reports success but the backend order is unpaid, the result screen shows a
		// toast and returns to HyManagerActivity.
		assertStarted(next(notPaid), HyManagerActivity.class);
		assertEquals("0", memberState());
		String unpaid = app.out_trade_no;

		// paid, with an address chosen before paying: the order is bound to it
		String addr = addAddress();
		HyManagerActivity again = start(HyManagerActivity.class, null).get();
		Spinner packages2 = (Spinner) again.findViewById(R.id.packagetask);
		waitFor("the packages", () -> packages2.getAdapter().getCount() == 3 && packages2.isEnabled());
		WXAPIFactory.answerPaidOnce();
		// Now that an address exists, pay opens the address chooser first; the positive button
		// picks the address before the pay request goes out.
		again.findViewById(R.id.wxpaybutton).performClick();
		waitFor("the address chooser", () -> dialog() != null);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("WeChat's answer", () -> !unpaid.equals(app.out_trade_no));
		Intent answer2 = nextTo(again, WXPayEntryActivity.class);
		// The order is marked paid before the result screen starts, so its check with the backend
		// finds it paid and binds the chosen address to it.
		backend.accounts().markPaid(app.out_trade_no);
		WXPayEntryActivity paid = start(WXPayEntryActivity.class, answer2).get();
		waitFor("the bound address", () -> addr.equals(backend.accounts().orderAddress(app.out_trade_no)));
		assertEquals("1", memberState());
		paid.finish();
	}

	@Test
	public void aPaidOrderWithoutAddressIsOfferedTheAddressesOnEntry() {
		login("test");
		String order = createOrder("3");
		backend.accounts().markPaid(order);
		String addr = addAddress();
		HyManagerActivity hy = start(HyManagerActivity.class, null).get();
		// Starting the screen with a paid order that has no address opens the address offer by
		// itself; accepting it binds the address to that order.
		waitFor("the offer", () -> dialog() != null);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the binding", () -> addr.equals(backend.accounts().orderAddress(order)));
		hy.finish();
	}

	@Test
	public void feedbackIsRefusedEmptyAndOtherwiseSent() {
		login("test");
		SuggestcomplainActivity s = start(SuggestcomplainActivity.class, null).get();
		s.findViewById(R.id.ac_addsuggest_button).performClick();
		// An empty text is refused at once, so the toast is checked without waiting.
		assertEquals("投诉建议不能为空", toast());
		type(s, R.id.editSms, "希望增加更多儿童故事");
		s.findViewById(R.id.ac_addsuggest_button).performClick();
		waitFor("the feedback", () -> "提交成功".equals(toast()));
		// The first stored feedback entry must hold both the typed content and the sender's uid.
		JsonObject stored = backend.content().feedback().get(0);
		assertEquals("希望增加更多儿童故事", stored.get("content").getAsString());
		assertEquals("1001", stored.get("uid").getAsString());
	}

	/**
	 * Calls the service's list method for uid 1001 and returns body.ismember, which the tests
	 * expect as "0" for a non-member and "1" for a member; any failure is rethrown unchecked so
	 * the test fails at this call.
	 */
	private String memberState() {
		try {
			org.json.JSONObject p = new org.json.JSONObject().put("uid", "1001");
			return new org.json.JSONObject(org.alexd.jsonrpc.JSONRPCClient
					.create("http://www.childserver.example/children/rpc/appuser.json").callString("list", p))
					.getJSONObject("body").getString("ismember");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates an order for package pack for uid 1001 straight through the service and returns its
	 * body.out_trade_no.
	 */
	private static String createOrder(String pack) {
		try {
			org.json.JSONObject p = new org.json.JSONObject().put("uid", "1001").put("packageid", pack);
			return new org.json.JSONObject(org.alexd.jsonrpc.JSONRPCClient
					.create("http://www.childserver.example/children/rpc/appuser.json").callString("createorder", p))
					.getJSONObject("body").getString("out_trade_no");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds a default address for uid 1001 with an empty district and returns body, which the tests
	 * compare with the address the backend binds to an order.
	 */
	private static String addAddress() {
		try {
			org.json.JSONObject p = new org.json.JSONObject().put("uid", "1001").put("addr", "中山路1号")
					.put("mobile", "13900000002").put("zipcode", "210000").put("name", "王妈妈").put("isDefault", "1")
					.put("province", "江苏省").put("city", "南京市").put("district", "");
			return new org.json.JSONObject(org.alexd.jsonrpc.JSONRPCClient
					.create("http://www.childserver.example/children/rpc/appuser.json").callString("addaddr", p))
					.getString("body");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String Backend_today() {
		// Today in the same yyyy-MM-dd form that the member state text shows.
		return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
	}

	/** The next started activity that is the given screen, skipping others. */
	private static Intent nextTo(android.app.Activity a, Class<?> cls) {
		// Keeps calling next until it returns null; intents passed over are not returned again by
		// this loop, and running out fails with the screen's class name.
		for (Intent i = next(a); i != null; i = next(a)) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + cls.getName());
	}
}
