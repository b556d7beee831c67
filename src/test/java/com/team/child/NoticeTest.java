/*
 * Follows notices end to end: stored through NoticeDao, listed by NoticeMenuActivity, created from
 * push messages and reflected in the side menu's icon, along with the boot, keep-alive and
 * location code around them. Notices are written by the save helper, where state 1 shows as read
 * and 0 as unread. Results are read back through freshly built adapter rows, drawable resource ids
 * and Robolectric's record of broadcasts and started activities. The main looper is idled after
 * each trigger so posted updates land before the checks.
 */
package com.team.child;

import static com.team.child.KnowledgeTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.android.pushservice.PushManager;
import com.team.child.dao.NoticeDao;
import com.team.child.model.Notice;
import com.team.child.service.LiveService;
import com.team.child.ui.BootUpReceiver;
import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.NoticeMenuActivity;
import com.team.child.ui.SplashActivity;
import com.team.child.ui.fragment.BehindMenuFragment_;
import com.team.nj.child.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class NoticeTest extends AppTestBase {

	@Test
	public void noticesAreListedUnreadFirstAndOpeningOneMarksItRead() {
		// The list shows unread rows first with a "[未读] " prefix, which is why the unread notice
		// saved second sits at position 0.
		save("旧通知", "已经读过", 1);
		save("疫苗提醒", "明天接种麻疹疫苗", 0);
		NoticeMenuActivity notices = start(NoticeMenuActivity.class, null).get();
		ListView list = (ListView) notices.findViewById(R.id.lvNotice);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("[未读] 疫苗提醒", title(list, 0));
		assertEquals("旧通知", title(list, 1));

		// Clicking row 0 shows the detail in a dialog, marks the notice read in the store and
		// broadcasts "com.noticeread.broadcast". The list then reorders, so the same notice moves
		// to position 1 without its prefix.
		list.performItemClick(null, 0, 0);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("明天接种麻疹疫苗"));
		assertTrue(new NoticeDao(app).getUnreadNotice().isEmpty());
		assertTrue(broadcastSent("com.noticeread.broadcast"));
		assertEquals("疫苗提醒", title(list, 1));
	}

	@Test
	public void aPushMessageBecomesANoticeInTheTabWhileTheChannelWorks() {
		// The "A_TAB" value under "retrunJumpIntent" makes the tab screen open on the notice list,
		// which is then read back as the current child activity.
		FirstPageTabActivity tabs = start(FirstPageTabActivity.class, new Intent().putExtra("retrunJumpIntent", "A_TAB")).get();
		NoticeMenuActivity notices = (NoticeMenuActivity) tabs.getCurrentActivity();
		ListView list = (ListView) notices.findViewById(R.id.lvNotice);
		// Before startWork, a delivered message is refused.
		assertFalse(PushManager.deliverMessage(app, "{\"title\":\"无效\"}"));

		PushManager.startWork(app, 0, "key");
		// Once the channel works, a JSON message with title and description becomes one unread
		// notice, and the looper idle lets the list refresh.
		assertTrue(PushManager.deliverMessage(app, "{\"title\":\"问题已答复\",\"description\":\"王芳医生回复了您的问题\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("[未读] 问题已答复", title(list, 0));

		PushManager.stopWork(app);
		// After stopWork, delivery fails and the store still holds only the one earlier notice.
		assertFalse(PushManager.deliverMessage(app, "晚些时候的消息"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new NoticeDao(app).getUnreadNotice().size());
	}

	/** A Sherlock screen that holds the side menu. */
	public static class MenuHost extends SherlockFragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			android.widget.FrameLayout root = new android.widget.FrameLayout(this);
			// The container reuses the commonViewPager id so that BehindMenuFragment_ has a view
			// to attach to, since the host has no layout of its own.
			root.setId(R.id.commonViewPager);
			setContentView(root);
			getSupportFragmentManager().beginTransaction().add(R.id.commonViewPager, BehindMenuFragment_.builder().build())
					.commit();
		}
	}

	@Test
	public void sideMenuLightsTheNoticeIconForUnreadNotices() {
		MenuHost host = Robolectric.buildActivity(MenuHost.class).setup().get();
		ListView menu = (ListView) host.findViewById(android.R.id.list);
		// Row 0's icon is compared by the resource it was created from: icon_notice while nothing
		// is unread, and icon_noticeh once an unread notice exists.
		assertEquals(R.drawable.icon_notice, icon(menu));
		assertEquals(host.getString(R.string.title_activity_notice),
				((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.row_title)).getText());

		save("新通知", "请查看", 0);
		// The menu hears of the new notice through the "com.notice.broadcast" broadcast, which is
		// handled once the looper idles.
		app.sendBroadcast(new Intent("com.notice.broadcast"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon_noticeh, icon(menu));

		// A freshly built menu also shows the lit icon, so the state is read from the store and
		// not only taken from the broadcast.
		MenuHost again = Robolectric.buildActivity(MenuHost.class).setup().get();
		assertEquals(R.drawable.icon_noticeh, icon((ListView) again.findViewById(android.R.id.list)));

		// its only row opens the notices, after the login
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// The row does not start NoticeMenuActivity directly; its class name travels in the
		// "JumpIntent" extra of the started intent.
		assertEquals(NoticeMenuActivity.class.getName(), shadowOf(host).getNextStartedActivity().getStringExtra("JumpIntent"));
	}

	@Test
	public void bootStartOpensTheAppAfterItsWaits() {
		long before = System.currentTimeMillis();
		new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// onReceive has to return at once, with the launch deferred on the main looper.
		assertTrue("onReceive must not wait", System.currentTimeMillis() - before < 5000);
		// After 100 simulated seconds nothing has launched, but by 170 the splash screen has, so
		// the delay falls between those two marks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertStarted(launch, SplashActivity.class);
	}

	@Test
	public void keepAliveRunsOnlyWhileLoggedIn() {
		login("test");
		ServiceController<LiveService> c = Robolectric.buildService(LiveService.class).create();
		c.get().onStartCommand(new Intent(), 0, 1);
		// A start command while logged in sets app.pi and schedules an alarm, and the service
		// keeps running.
		assertTrue(app.pi != null);
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
		assertFalse(shadowOf(c.get()).isStoppedBySelf());

		// With the login flag cleared, the next start command makes the service stop itself.
		app.setLogined(false);
		c.get().onStartCommand(new Intent(), 0, 2);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void locationFixesReachTheListenerAndCrashesAreLogged() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.0603);
		fix.setLongitude(118.7969);
		fix.setTime(System.currentTimeMillis());
		// The simulated GPS fix reaches the location client, and the test then looks for its
		// latitude in the log under the tag "BaiduLocationApiDem".
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		assertTrue(app.mLocationClient.isStarted());
		assertTrue(app.mLocationClient.requestLocation());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaiduLocationApiDem")) {
			logged |= item.msg.contains("latitude : 32.0603");
		}
		assertTrue(logged);

		// Calls the installed default handler directly. It must write the exception into a dump
		// file in LBSApplication.DIR whose name carries the current day in yyyy-MM-dd form.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom in a worker"));
		File log = new File(LBSApplication.DIR, "childc_dump_" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(new Date()) + ".txt");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom in a worker"));
	}

	private boolean broadcastSent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a drawn row, so the icon
	 * reflects the adapter's current state.
	 */
	private static int icon(ListView menu) {
		ImageView icon = (ImageView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.row_icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Row titles are read from text1 of a freshly built adapter view.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText()
				.toString();
	}

	private void save(String title, String detail, int state) {
		Notice n = new Notice();
		n.setTitle(title);
		n.setDetail(detail);
		n.setState(state);
		new NoticeDao(app).save(n);
	}
}
