/*
 * Robolectric tests for the Bluetooth thermometer feature: scanning for and choosing a device, the
 * live screen, the history tab, the settings tab and the ActionService keep-alive. The live screen
 * links to a simulated Thermometer and stores, uploads, charts and alarms on its readings, and the
 * history tab pages readings held on the server. Devices are devices.Thermometer objects at fixed
 * addresses, and the live screen reaches them through a real BluetoothLEService whose binder the
 * shadow application hands out. Settings reach the live screen as values on app plus a broadcast,
 * which hasBroadcast looks for. Server data is seeded over JSON-RPC through rpc.
 */
package com.team.child;

import static com.team.child.KnowledgeTest.assertStarted;
import static com.team.child.KnowledgeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.team.child.ble.BluetoothLEService;
import com.team.child.ble.DeviceControlActivity;
import com.team.child.ble.MainActivity;
import com.team.child.button.SwitchButton2;
import com.team.child.dao.BleTempatureDao;
import com.team.child.model.BleTempature;
import com.team.child.ui.TempatureListActivity;
import com.team.child.ui.TempatureMainTabActivity;
import com.team.child.ui.TempatureSettingActivity;
import com.team.nj.child.ActionService;
import com.team.nj.child.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import devices.Thermometer;

public class ThermometerTest extends AppTestBase {

	/**
	 * Turns the shadow adapter on, so that scanning and linking find Bluetooth enabled.
	 */
	private BluetoothAdapter adapter() {
		BluetoothAdapter a = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		a.enable();
		return a;
	}

	/** The system binds the app's BluetoothLEService as it does on a device. */
	private void bindableService() {
		// The service is built through Robolectric so its onCreate has run. Any bindService call
		// for this component then receives this instance's binder.
		BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class),
				service.onBind(new Intent()));
	}

	@Test
	public void scanListsTheThermometersAndOpensTheChosenOne() {
		adapter();
		Thermometer techtion = new Thermometer(app, Thermometer.TECHTION, "00:11:22:33:44:01", 36.5);
		Thermometer mamiya = new Thermometer(app, Thermometer.MMMAMIYA, "00:11:22:33:44:03", 36.5);
		// A device with a non-thermometer name and a zero temperature, used to check that the scan
		// lists only thermometers.
		Thermometer speaker = new Thermometer(app, "Speaker", "00:11:22:33:44:09", 0);
		MainActivity scan = start(MainActivity.class, null).get();
		assertEquals("正在搜索体温计……", text(scan, R.id.tvScanState));
		techtion.advertise();
		speaker.advertise();
		mamiya.advertise();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) scan.findViewById(R.id.lvDevices);
		// Three devices were advertised but only two are listed, because the speaker is left out.
		assertEquals(2, list.getAdapter().getCount());

		// The list follows the advertising order with the speaker removed, so position 1 is the
		// MMMAMIYA device, which was advertised third.
		list.performItemClick(null, 1, 1);
		Intent tabs = next(scan);
		assertStarted(tabs, TempatureMainTabActivity.class);
		assertEquals("MMMAMIYA", tabs.getStringExtra("BLEDevName"));
		assertEquals("00:11:22:33:44:03", tabs.getStringExtra("BLEDevAddress"));
	}

	@Test
	public void liveTemperatureIsShownStoredUploadedChartedAlarmedAndTheThermometerTurnedOff() {
		login("test");
		ChildTest.addChild("1001", "小雨");
		adapter();
		bindableService();
		Thermometer mamiya = new Thermometer(app, Thermometer.MMMAMIYA, "00:11:22:33:44:03", 36.5);
		Intent intent = new Intent().putExtra("BLEDevName", "MMMAMIYA").putExtra("BLEDevAddress", "00:11:22:33:44:03");
		ActivityController<DeviceControlActivity> c = start(DeviceControlActivity.class, intent);
		DeviceControlActivity live = c.get();
		// Advancing two seconds of main-looper time lets the delayed start-up work run before the
		// link is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The button shows its disconnect label once the link is up, and the foreground service,
		// child name and first reading follow.
		waitFor("the link", () -> "断开温度计".equals(text(live, R.id.closebluetooth)));
		assertTrue(serviceStarted(ActionService.class));
		waitFor("the child", () -> "小雨".equals(text(live, R.id.childname)));
		waitFor("the reading", () -> text(live, R.id.tempature_value).equals("当前体温:36.5℃"));
		// Commands the live screen wrote to the device are compared exactly as they were sent.
		assertTrue(mamiya.commands().contains("0a030100313233343536"));
		assertTrue(mamiya.commands().toString(), mamiya.commands().contains("061201002700"));

		// a reading stored two minutes ago is uploaded with the next one
		String taskid = ReflectionHelpers.getField(live, "taskid");
		BleTempature old = new BleTempature();
		// bletime has 17 digits: the minute two minutes ago as yyyyMMddHHmm, then 00000 for
		// seconds and milliseconds. This is the same shape the history test sends.
		old.setBletime(new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date(System.currentTimeMillis() - 120000)) + "00000");
		old.setTempature(36.8);
		old.setStatus(1);
		old.setCid("1");
		old.setTaskid(taskid);
		old.setIndex(0);
		old.setBleid("-1");
		new BleTempatureDao(app).save(old);
		waitFor("the upload", () -> backend.health().readings(taskid).size() > 0);
		assertEquals(36.8, backend.health().readings(taskid).get(0).getAsJsonObject().get("temperature").getAsDouble(), 0.01);
		// After the upload, the stored row must be marked so that no row is left waiting.
		waitFor("the stored state", () -> new BleTempatureDao(app).getallNoupload().isEmpty());

		// a new alarm temperature from the settings tab is passed on to the thermometer
		app.setAlarmTempature(38);
		app.sendBroadcast(new Intent("ALARMTempature"));
		waitFor("the new alarm temperature", () -> mamiya.commands().contains("061201002600"));

		// Refresh loads the chart through a javascript: url carrying a JSON array that includes
		// the stored 36.8 reading.
		live.findViewById(R.id.refresh).performClick();
		String chart = shadowOf((WebView) live.findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(chart, chart.startsWith("javascript:setContentInfo('[{") && chart.contains("36.8"));

		// three minutes at fever: the alarm rings until it is muted
		mamiya.measure(39.5);
		// Besides the shown value, istemphigh must be set once the high reading arrives.
		waitFor("the fever", () -> text(live, R.id.tempature_value).equals("当前体温:39.5℃")
				&& (Boolean) ReflectionHelpers.getField(live, "istemphigh"));
		// Backdating the first high reading by four minutes puts it past the three-minute alarm
		// threshold without real waiting.
		ReflectionHelpers.setField(live, "firsthightemptme", System.currentTimeMillis() - 4 * 60 * 1000);
		waitFor("the alarm", () -> (Boolean) ReflectionHelpers.getField(live, "isalarming"));
		// Muting the ringing alarm must set setclosenowalarm.
		live.findViewById(R.id.closetemplaarm).performClick();
		waitFor("the mute", () -> (Boolean) ReflectionHelpers.getField(live, "setclosenowalarm"));

		// Disconnecting shows a toast, drops the link, stops ActionService and disables the
		// button.
		live.findViewById(R.id.closebluetooth).performClick();
		assertEquals("蓝牙已经断开", toast());
		waitFor("the thermometer off", () -> !mamiya.isLinked());
		assertEquals(ActionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(live.findViewById(R.id.closebluetooth).isEnabled());
		leaveAndComeBack(c, 0, true);
	}

	@Test
	public void leavingBeforeTheThermometerAnswersLetsTheLinkGo() {
		login("test");
		adapter();
		bindableService();
		// No Thermometer exists at this address, so nothing ever answers the link attempt.
		ActivityController<DeviceControlActivity> c = start(DeviceControlActivity.class, new Intent()
				.putExtra("BLEDevName", "MMMAMIYA").putExtra("BLEDevAddress", "00:11:22:33:44:07"));
		// The receiver is captured before destroy so it can be compared with whatever is still
		// registered afterwards.
		Object receiver = ReflectionHelpers.getField(c.get(), "mGattUpdateReceiver");
		c.pause().stop().destroy();
		// After destroy, stopblooth is set, the receiver is unregistered and the service
		// connection is unbound.
		assertTrue((Boolean) ReflectionHelpers.getField(c.get(), "stopblooth"));
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertTrue(w.getBroadcastReceiver() != receiver);
		}
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(ReflectionHelpers.getField(c.get(), "conn")));
	}

	@Test
	public void techtionAndIfeverPushTheirReadings() {
		login("test");
		ChildTest.addChild("1001", "小雨");
		adapter();
		bindableService();
		Thermometer techtion = new Thermometer(app, Thermometer.TECHTION, "00:11:22:33:44:01", 36.5);
		ActivityController<DeviceControlActivity> c1 = start(DeviceControlActivity.class, new Intent()
				.putExtra("BLEDevName", "Techtion").putExtra("BLEDevAddress", "00:11:22:33:44:01"));
		DeviceControlActivity live = c1.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// measure runs inside the condition, so the reading is sent again each time the condition
		// is checked, until the app has subscribed and shows it.
		waitFor("the subscription", () -> {
			techtion.measure(37.2);
			return text(live, R.id.tempature_value).equals("当前体温:37.2℃");
		});
		// it is asked for the temperature, and each reading is acknowledged
		waitFor("the query", () -> techtion.commands().contains("5a0001035f") && techtion.commands().contains("5a00010358"));
		// The first screen and its link are torn down before the iFever device is opened on a
		// screen of its own.
		c1.pause().stop().destroy();

		Thermometer ifever = new Thermometer(app, Thermometer.IFEVER, "00:11:22:33:44:02", 36.5);
		ActivityController<DeviceControlActivity> c2 = start(DeviceControlActivity.class, new Intent()
				.putExtra("BLEDevName", "iFever").putExtra("BLEDevAddress", "00:11:22:33:44:02"));
		DeviceControlActivity live2 = c2.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// iFever readings are shown with two decimals, so 36.94 appears as sent.
		waitFor("the indication", () -> {
			ifever.measure(36.94);
			return text(live2, R.id.tempature_value).equals("当前体温:36.94℃");
		});
		c2.pause().stop().destroy();
	}

	@Test
	public void historyTabQueriesTheTasksAndPagesTheirReadings() throws Exception {
		login("test");
		String cid = ChildTest.addChild("1001", "小雨");
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		// The task covers 08:00:00.000 to 09:00:00.999 today in yyyyMMddHHmmssSSS form, and the
		// tid in the reply ties the readings to it.
		String task = rpc("addTask", "{\"uid\":\"1001\",\"cid\":\"" + cid + "\",\"startTime\":\"" + day
				+ "080000000\",\"endTime\":\"" + day + "090000999\",\"period\":1}").getJSONObject("body").getString("tid");
		// Twenty readings, one per minute from 08:00: reading i has minute i and temperature 36 +
		// i/10, so i = 15 gives time 081500000 and 37.5.
		for (int i = 0; i < 20; i++) {
			rpc("addTemperature", "{\"uid\":\"1001\",\"cid\":\"" + cid + "\",\"taskid\":\"" + task + "\",\"index\":" + i
					+ ",\"time\":\"" + day + String.format("08%02d00000", i) + "\",\"temperature\":" + (36 + i / 10.0) + "}");
		}
		TempatureListActivity history = start(TempatureListActivity.class, null).get();
		// Querying tasks before any dates are entered must give the toast saying that begin and
		// end are required.
		history.findViewById(R.id.temptask_query).performClick();
		waitFor("the missing dates", () -> history.getString(R.string.beginendnotnull).equals(toast()));
		((TextView) history.findViewById(R.id.temp_begindate)).setText(day);
		((TextView) history.findViewById(R.id.temp_enddate)).setText(day);
		// Listing readings with dates set but no task chosen is refused with a toast.
		history.findViewById(R.id.templist_query).performClick();
		assertEquals("请选择任务", toast());
		history.findViewById(R.id.temptask_query).performClick();
		Spinner tasks = (Spinner) history.findViewById(R.id.temptask);
		// The one task loads into the spinner, which is enabled once it is filled. Idling then
		// runs the posted main-thread work before the list is queried.
		waitFor("the task", () -> tasks.getAdapter().getCount() == 1 && tasks.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();

		history.findViewById(R.id.templist_query).performClick();
		ListView list = (ListView) history.findViewById(R.id.templistview);
		// Pages hold 15 readings, so the 20 readings split into pages of 15 and 5.
		waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		String chart = shadowOf((WebView) history.findViewById(R.id.wvhistory)).getLastLoadedUrl();
		assertTrue(chart, chart.startsWith("javascript:setContentInfotitle("));
		history.findViewById(R.id.nextdata).performClick();
		waitFor("page 2", () -> list.getAdapter().getCount() == 5);
		// page 2 starts with the 16th reading
		assertEquals(day + "081500000", ((com.team.child.model.BleTempature) list.getAdapter().getItem(0)).getBletime());
		// There is no third page, so next only shows the last-page toast.
		history.findViewById(R.id.nextdata).performClick();
		waitFor("the last page", () -> "已是最后一页".equals(toast()));
	}

	@Test
	public void settingsAreStoredAndSentToTheLiveScreen() {
		login("test");
		TempatureSettingActivity settings = start(TempatureSettingActivity.class, null).get();
		SeekBar alarm = (SeekBar) settings.findViewById(R.id.seekBar1);
		SeekBar rggy = (SeekBar) settings.findViewById(R.id.seekBarrggy);
		SeekBar.OnSeekBarChangeListener al = ReflectionHelpers.getField(alarm, "mOnSeekBarChangeListener");
		// Setting the progress alone saves nothing. The stored value and the broadcast follow
		// onStopTrackingTouch, called here as a finished drag would.
		alarm.setProgress(38);
		al.onStopTrackingTouch(alarm);
		assertEquals(38, app.getAlarmTempature());
		assertTrue(hasBroadcast("ALARMTempature"));

		SeekBar.OnSeekBarChangeListener rl = ReflectionHelpers.getField(rggy, "mOnSeekBarChangeListener");
		rggy.setProgress(2);
		rl.onStopTrackingTouch(rggy);
		assertEquals(rggy.getProgress(), app.getRggy());
		// Every non-digit is stripped before parsing, so the label must hold the progress as its
		// only digits.
		assertEquals(rggy.getProgress(), Integer.parseInt(text(settings, R.id.rggy).replaceAll("\\D", "")));
		assertTrue(hasBroadcast("RggYTime"));

		((SwitchButton2) settings.findViewById(R.id.alarmSwitch1)).performClick();
		// One click leaves the disconnect alarm off and announces the change with ALARMRADIO.
		assertFalse(app.isDisConnectAlarm());
		assertTrue(hasBroadcast("ALARMRADIO"));
	}

	@Test
	public void keepAliveReopensTheScanWhenTheTabsAreGone() {
		ActionService service = Robolectric.buildService(ActionService.class).create().get();
		// A fake running task whose top and base are the tab screen stands for the app still being
		// open.
		ActivityManager.RunningTaskInfo running = new ActivityManager.RunningTaskInfo();
		running.topActivity = new ComponentName(app, TempatureMainTabActivity.class);
		running.baseActivity = running.topActivity;
		ArrayList<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(running);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		// While the tab screen is in the task list, the service starts no activity.
		service.onStartCommand(new Intent(), 0, 1);
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		// With no tasks listed, the service reopens the scan screen and schedules an alarm.
		service.onStartCommand(new Intent(), 0, 2);
		assertStarted(shadowOf(app).getNextStartedActivity(), MainActivity.class);
		assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm() != null);
	}

	/**
	 * Scans every broadcast sent through app during the test without consuming any, so an earlier
	 * match keeps counting. It returns false only when no intent has that action.
	 */
	private boolean hasBroadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new client for each call and sends one JSON-RPC request with params parsed from the
	 * given text, returning the reply object. A failure is thrown and fails the calling test.
	 */
	private static org.json.JSONObject rpc(String method, String params) throws Exception {
		return org.alexd.jsonrpc.JSONRPCClient.create("http://www.childserver.example/children/rpc/temperaturerpc.json")
				.callJSONObject(method, new org.json.JSONObject(params));
	}
}
