/*
 * Drives the account screens end to end against the shared backend: the login gate, sign-in,
 * registration with its chain of place pickers, profile editing, the settings screen and the
 * avatar upload. Each test opens activities with start(), follows the intents they fire with
 * next(), and polls with waitFor(), because the screens do their network work on background
 * threads. The helpers at the end (type, text, select, pick) and the Gallery provider play the
 * user's or the outside app's part. ChildTest and FaqTest import type and text statically.
 */
package com.team.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.team.child.button.SwitchButton2;
import com.team.child.dao.CacheUserInfoDao;
import com.team.child.model.CacheUserInfo;
import com.team.child.service.LiveService;
import com.team.child.ui.AboutUsActivity;
import com.team.child.ui.AddUserActivity;
import com.team.child.ui.CommonLoginActivity;
import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.FwtkActivity;
import com.team.child.ui.HealthMenuActivity;
import com.team.child.ui.LoginActivity;
import com.team.child.ui.ModifyUserPhoto;
import com.team.child.ui.SettingActivity;
import com.team.nj.child.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {

	@Test
	public void loginThroughTheGateKeepsTheSessionAndOpensTheTarget() {
		// JumpIntent names the screen to reach after login, and params rides along with it. The
		// last assertions check that both survive the gate and LoginActivity.
		Intent gate = new Intent().putExtra("JumpIntent", HealthMenuActivity.class.getName()).putExtra("params", "p1");
		// start() returns a controller that is already set up, so get() gives a created, resumed
		// activity.
		CommonLoginActivity gateActivity = start(CommonLoginActivity.class, gate).get();
		// next() pops the oldest recorded start, so each started intent can be read only once.
		Intent toLogin = next(gateActivity);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue("the gate lets the user leave", gateActivity.isFinishing());

		LoginActivity login = start(LoginActivity.class, toLogin).get();
		// Pressing login with both fields empty must leave an error on the account field.
		login.findViewById(R.id.ac_login_button).performClick();
		assertNotNull(((EditText) login.findViewById(R.id.loginaccount)).getError());

		type(login, R.id.loginaccount, "test");
		type(login, R.id.loginpassword, "wrong1");
		login.findViewById(R.id.ac_login_button).performClick();
		// The refusal arrives as a toast after a background request, so it is polled rather than
		// asserted at once.
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		assertFalse(app.isLogined());

		type(login, R.id.loginpassword, "123456");
		login.findViewById(R.id.ac_login_button).performClick();
		// Success finishes LoginActivity. Only after that are the session fields, the cached user
		// row, push and LiveService checked.
		waitFor("the login", () -> login.isFinishing());
		assertTrue(app.isLogined());
		assertEquals("1001", app.getUid());
		assertEquals("test", app.getUserName());
		CacheUserInfo cached = new CacheUserInfoDao(app).getUserInUsage();
		assertEquals("test", cached.getUsername());
		assertEquals(1, cached.getLastUsed());
		assertTrue(PushManager.isPushEnabled(app));
		// getNextStartedService pops the oldest service start, so LiveService must be the first
		// service this test started.
		assertEquals(LiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The intent LoginActivity starts last must be the gate's target, with its params
		// unchanged.
		Intent target = next(login);
		assertEquals(HealthMenuActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("p1", target.getStringExtra("params"));
	}

	@Test
	public void registrationPicksThePlaceAndLogsTheNewUserIn() {
		LoginActivity login = start(LoginActivity.class, null).get();
		login.findViewById(R.id.loginregister).performClick();
		Intent toRegister = next(login);
		// There is no uid extra, so AddUserActivity opens as a blank registration form; the
		// profile view further down passes a uid instead.
		assertNull(toRegister.getStringExtra("uid"));
		AddUserActivity form = start(AddUserActivity.class, toRegister).get();

		form.findViewById(R.id.smtextView).performClick();
		assertEquals(FwtkActivity.class.getName(), next(form).getComponent().getClassName());

		// Submitting the untouched form stops at an error on the account field.
		form.findViewById(R.id.ac_adduser_button).performClick();
		assertNotNull(((EditText) form.findViewById(R.id.addaccount)).getError());

		// The place fields form a chain. Province and city are spinners whose listeners load the
		// next level. District, hospital and doctor open single-choice dialogs answered with
		// pick(), and each choice feeds the list the next one shows.
		select(form, R.id.adduserspprovince, "江苏省");
		select(form, R.id.adduserspcity, "南京市");
		form.findViewById(R.id.district11).performClick();
		pick(1);
		assertEquals("南京东区", text(form, R.id.district11));
		form.findViewById(R.id.hospital).performClick();
		pick(0);
		assertEquals("南京东区社区卫生服务中心", text(form, R.id.hospital));
		form.findViewById(R.id.doctor).performClick();
		pick(1);
		String doctor = text(form, R.id.doctor);
		// Only the shape of the doctor's name is checked: any one of the three forms passes.
		assertTrue(doctor, doctor.endsWith("医生7") || doctor.startsWith("杨") || doctor.contains("医生"));

		// "test" already exists on the backend (the first test logs in with it), so this submit
		// must end with the taken-name toast.
		type(form, R.id.addaccount, "test");
		type(form, R.id.addpassword, "abcdef");
		type(form, R.id.addverifypassword, "abcdef");
		type(form, R.id.prompt_tel, "13900000001");
		form.findViewById(R.id.ac_adduser_button).performClick();
		waitFor("the taken name", () -> form.getString(R.string.adduser_accountrepeat).equals(toast()));

		// A free name with a password of one repeated letter is refused with the weak-password
		// message.
		type(form, R.id.addaccount, "mama");
		type(form, R.id.addpassword, "aaaaaa");
		type(form, R.id.addverifypassword, "aaaaaa");
		form.findViewById(R.id.ac_adduser_button).performClick();
		waitFor("the weak password", () -> form.getString(R.string.adduser_passeasy).equals(toast()));

		// abc123 is accepted. The new account is logged in at once, under the uid the backend gave
		// "mama", and the form moves on to FirstPageTabActivity.
		type(form, R.id.addpassword, "abc123");
		type(form, R.id.addverifypassword, "abc123");
		form.findViewById(R.id.ac_adduser_button).performClick();
		waitFor("the new account", () -> form.isFinishing());
		assertTrue(app.isLogined());
		assertEquals(backend.accounts().uidOf("mama"), app.getUid());
		assertEquals(FirstPageTabActivity.class.getName(), next(form).getComponent().getClassName());

		// Opening the form with the new uid loads the saved profile, so the district and hospital
		// chosen above must come back from the server.
		AddUserActivity profile = start(AddUserActivity.class, new Intent().putExtra("uid", app.getUid())).get();
		waitFor("the profile", () -> "mama".equals(text(profile, R.id.addaccount)));
		assertEquals("南京东区", text(profile, R.id.district11));
		assertEquals("南京东区社区卫生服务中心", text(profile, R.id.hospital));
	}

	@Test
	public void anEmptyPickerListDoesNotCrashOnOk() {
		AddUserActivity form = start(AddUserActivity.class, null).get();
		select(form, R.id.adduserspprovince, "江苏省");
		select(form, R.id.adduserspcity, "南京市");
		form.findViewById(R.id.district11).performClick();
		pick(0);
		// a district the server knows no hospital of: its list comes back empty
		org.robolectric.util.ReflectionHelpers.setField(form, "selectdistrictid", "d999");
		// The district id is set directly on the form, so the hospital request asks about an id
		// with no hospitals. pick() then presses OK without clicking an item, and the field must
		// stay blank with the screen still open.
		form.findViewById(R.id.hospital).performClick();
		pick(0);
		assertEquals("", text(form, R.id.hospital));
		assertFalse(form.isFinishing());
	}

	@Test
	public void editedProfileIsWhatTheServerListsNextTime() {
		// login() only sets the session fields; no request is made.
		login("test");
		AddUserActivity form = start(AddUserActivity.class, new Intent().putExtra("uid", "1001")).get();
		waitFor("the profile", () -> "test".equals(text(form, R.id.addaccount)));
		assertEquals("test@example.com", text(form, R.id.email));
		// With a uid extra the form is in edit mode, and its submit button shows the modify label.
		assertEquals(form.getString(R.string.modify), ((TextView) form.findViewById(R.id.ac_adduser_button)).getText());
		type(form, R.id.email, "new@example.com");
		// The verify field carries 123456, the password "test" logged in with in the first test.
		type(form, R.id.addverifypassword, "123456");
		form.findViewById(R.id.ac_adduser_button).performClick();
		waitFor("the change", () -> form.getString(R.string.moduser_success).equals(toast()));

		// A fresh activity fetches the profile again, so seeing the new email proves the server
		// stored it.
		AddUserActivity again = start(AddUserActivity.class, new Intent().putExtra("uid", "1001")).get();
		waitFor("the profile", () -> "new@example.com".equals(text(again, R.id.email)));
	}

	@Test
	public void settingsLogOutStoreAutoLoginShowAboutAndCheckTheVersion() throws Exception {
		login("test");
		// The cache is emptied and refilled with one row flagged as used and last used, so it
		// holds only this user.
		new CacheUserInfoDao(app).deleteAll();
		CacheUserInfo u = new CacheUserInfo();
		u.setUid("1001");
		u.setUsername("test");
		u.setUsed(1);
		u.setLastUsed(1);
		new CacheUserInfoDao(app).save(u);
		SettingActivity settings = start(SettingActivity.class, null).get();

		((SwitchButton2) settings.findViewById(R.id.loginSwitch1)).performClick();
		// One click turns auto-login on.
		assertTrue(app.isautoLogin());

		settings.findViewById(R.id.setting_about_us_activity).performClick();
		AboutUsActivity about = start(AboutUsActivity.class, next(settings)).get();
		// texts() gathers every visible text on the about screen, which must include the version
		// string.
		assertTrue(texts(about.getWindow().getDecorView()).contains("3.1.9"));

		settings.findViewById(R.id.setting_update).performClick();
		// The update check runs in the background and ends in a dialog, which is polled for.
		waitFor("the update notice", () -> dialog() != null);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting starts a download. The wait ends when the screen fires ACTION_VIEW on a file
		// whose length matches the package the backend serves.
		waitFor("the downloaded package", () -> {
			Intent i = next(settings);
			return i != null && Intent.ACTION_VIEW.equals(i.getAction())
					&& new File(i.getData().getPath()).length() == new File("stubs/files/apk/child-3.2.0.apk").length();
		});
		// After the backend is given another version entry, the same button must end with the
		// no-new-version toast.
		backend.content().offerVersion("21", "http://www.app-server.example/children/apk/child-3.2.0.apk", "x.apk");
		settings.findViewById(R.id.setting_update).performClick();
		waitFor("no new version", () -> settings.getString(R.string.nonewversion).equals(toast()));

		// The account button logs out at once: the session is cleared, push is off and LiveService
		// is stopped.
		settings.findViewById(R.id.setting_account_activity).performClick();
		assertFalse(app.isLogined());
		assertFalse(PushManager.isPushEnabled(app));
		assertEquals(LiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// This drops the intent the logout fired, so the next next() reads the one child_manager
		// starts.
		next(settings);
		settings.findViewById(R.id.child_manager).performClick();
		// Once logged out, the child manager must route through the CommonLoginActivity gate.
		assertEquals(CommonLoginActivity.class.getName(), next(settings).getComponent().getClassName());
	}

	@Test
	public void avatarIsTakenUploadedAndThenServed() throws Exception {
		login("test");
		// The controller is kept so that leaveAndComeBack can drive the screen's lifecycle.
		org.robolectric.android.controller.ActivityController<ModifyUserPhoto> pc = start(ModifyUserPhoto.class, null);
		ModifyUserPhoto photo = pc.get();
		waitFor("no avatar yet", () -> "未设置头像，请设置".equals(toast()));

		photo.findViewById(R.id.newphoto).performClick();
		// takePhoto answers the capture intent that newphoto fired, writing a 64x48 JPEG where the
		// screen asked.
		takePhoto(photo);
		assertTrue(((android.widget.ImageView) photo.findViewById(R.id.showphoto)).getDrawable() instanceof BitmapDrawable);
		// Leaving and coming back must not recycle the shown bitmap. No wake lock is checked here.
		leaveAndComeBack(pc, R.id.showphoto, false);

		photo.findViewById(R.id.photook).performClick();
		waitFor("the upload", () -> "上传成功".equals(toast()));
		// After the upload, the avatar must be served over HTTP under the user's uid.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.childphoto.example/children/images/apphead/1001.jpg")
				.openConnection();
		assertEquals(200, c.getResponseCode());
		// The extra name is used as spelled; C_TAB is the value the screen hands back.
		assertEquals("C_TAB", next(photo).getStringExtra("retrunJumpIntent"));

		// A new screen must load the avatar the server now serves.
		ModifyUserPhoto again = start(ModifyUserPhoto.class, null).get();
		waitFor("the served avatar", () -> ((android.widget.ImageView) again.findViewById(R.id.showphoto))
				.getDrawable() instanceof BitmapDrawable);

		// a picture picked from the gallery is shown and can be uploaded too
		again.findViewById(R.id.selectphoto).performClick();
		// selectphoto fires ACTION_PICK, and this intent is later answered with a content URI.
		Intent gallery = next(again);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(app.getExternalFilesDir(null), "picked.jpg");
		writeJpeg(picked);
		Uri item = Uri.parse("content://media/external/images/media/7");
		// path is static because Robolectric builds the provider itself. It must be set before the
		// result is delivered, since query reads it then.
		Gallery.path = picked.getAbsolutePath();
		org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
		android.graphics.drawable.Drawable before = ((android.widget.ImageView) again.findViewById(R.id.showphoto))
				.getDrawable();
		// Delivering the result makes the screen query the provider for the DATA column and decode
		// that file.
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));
		android.graphics.drawable.Drawable after = ((android.widget.ImageView) again.findViewById(R.id.showphoto))
				.getDrawable();
		assertTrue(after instanceof BitmapDrawable && after != before);
		// 64 is the width writeJpeg draws. The camera photo has it too, so the after != before
		// check is what shows a new bitmap was decoded.
		assertEquals(64, ((BitmapDrawable) after).getBitmap().getWidth());
	}

	/** The gallery's media store, holding the one picture the user picks. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Returned for every query. AvatarIsTakenUploadedAndThenServed sets it before delivering
		 * the gallery result.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, projection and selection are ignored: every query yields one row whose DATA
			// column holds path.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			// Inserts, deletes and updates change nothing, so the provider is read-only.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Sets the whole text in one step. Text watchers fire, but no key events are sent.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		// Works for any TextView, EditText included, and returns the shown text as a String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Chooses the item in the spinner as a user does, and lets its listener run. */
	void select(Activity a, int id, String item) {
		// Items are matched with equals against the adapter's entries, so the spinner must hold
		// strings equal to item.
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (item.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
				// The selection listener runs from the main looper, so it is idled before
				// returning and the next level is loaded by then.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no entry matched, so a missing name fails the test instead of being
		// silently skipped.
		throw new AssertionError("no " + item + " in the spinner");
	}

	/** Waits for the newest single-choice dialog, picks its item and presses OK. */
	void pick(int item) {
		waitFor("the picker", () -> dialog() != null);
		AlertDialog d = dialog();
		// On an empty list no item is clicked, and OK is pressed with nothing chosen.
		if (d.getListView() != null && d.getListView().getCount() > 0) {
			shadowOf(d.getListView()).performItemClick(item);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Clearing the latest dialog makes the next pick() wait for a new picker instead of
		// answering this one again.
		ShadowAlertDialog.reset();
	}
}
