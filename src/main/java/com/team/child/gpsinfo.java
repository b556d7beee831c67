/*
 * Watches the device location and shows the latest fix in toasts. initLocation picks the best
 * enabled provider under coarse, low-power criteria and registers a location listener and a GPS
 * status listener. The first location or status callback starts AutoThread, which posts a message
 * every timespace milliseconds. The handler then reads the last known location and shows it.
 * Destroy removes both listeners and ends the thread's loop.
 */
package com.team.child;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.Iterator;

/**
 * GPS信息显示类
 * */
public class gpsinfo {

	private final Context m_context;
	//记时时间间隔
	private int timespace = 1000;
	// 定位管理器
	private LocationManager lm;
	// 准则管理器
	private Criteria ct;
	// 判断GPS，Network的Provide信息
	private String provider;
	// 自动更新线程
	private AutoThread athread = new AutoThread();
	// 卫星状态
	private GpsStatus gpsstatus;
	// 最近位置
	private Location loc;

	/**
	 * 构造函数。
	 */
	public gpsinfo(Context context) {
		m_context = context;
		initLocation();
	}

	public void Destroy() {
		// The listeners registered in initLocation go, and the update thread ends.
		lm.removeUpdates(locationListener);
		lm.removeGpsStatusListener(statuslistener);
		athread.running = false;
	}

	/**
	 * 位置提供者改变的侦听
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (!athread.isAlive()) {
				// The thread is started on the first callback, and later callbacks find it alive
				// and leave it be.
				athread.start();
			}
		}

		public void onProviderDisabled(String provider) {
			showInfo(null, -1);
		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

			if (!athread.isAlive()) {
				athread.start();

			}
		}

	};
	/**
	 * 卫星状态改变侦听
	 * */
	private GpsStatus.Listener statuslistener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Refreshes the shared gpsstatus snapshot on every event before the switch reads it.
			gpsstatus = lm.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i("AlimysoYang",
						String.valueOf(gpsstatus.getTimeToFirstFix()));
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Iterable<GpsSatellite> allgps = gpsstatus.getSatellites();
				Iterator<GpsSatellite> i = allgps.iterator();
				int gpscount = 0;
				int startedfixcount = 0;
				GpsSatellite tmp;
				while (i.hasNext()) {
					tmp = i.next();
					if (tmp.usedInFix()) {
						startedfixcount++;
					}
					gpscount++;
				}

				break;
			}
		}

	};

	/**
	 * With null data, infotype -1 shows a fixed toast and any other type shows nothing. Otherwise
	 * the stored latitude and longitude are shown and the info type is recorded on the data.
	 */
	private void showInfo(gpsdata cdata, int infotype) {
		if (cdata == null) {
			if (infotype == -1) {
				Toast.makeText(m_context, "GPS\ufffd\ufffd\ufffd\ufffd\ufffd\u0479\u0631\ufffd", Toast.LENGTH_LONG)
						.show();
			}
			return;
		}
		String strlati = Double.toString(cdata.getLatitude());
		String strlong = Double.toString(cdata.getLongitude());

		Toast.makeText(m_context, "\u03b3\ufffd\ufffd:" + strlati + ",\ufffd\ufffd\ufffd\ufffd:" + strlong,
				Toast.LENGTH_LONG).show();
		cdata.setInfoType(infotype);
		switch (infotype) {
		case 1:
			break;
		case 2:

			break;
		}

	}

	public void showmyinfo() {
		showInfo(getLastPosition(), 1);
	}

	/**
	 * 初始化定位系统的查询条件,并注册侦听LISTENER。
	 */
	private void initLocation() {
		lm = (LocationManager) m_context
				.getSystemService(Context.LOCATION_SERVICE);
		// If neither GPS nor network location is on, no listener is registered and provider stays
		// null, so no callback ever starts the thread.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			showInfo(null, -1);
		} else {
			ct = new Criteria();
			ct.setAccuracy(Criteria.ACCURACY_COARSE);
			ct.setAltitudeRequired(true);
			ct.setBearingRequired(true);
			ct.setSpeedRequired(true);
			ct.setCostAllowed(true);
			ct.setPowerRequirement(Criteria.POWER_LOW);
			// Passing true limits the choice to enabled providers. Updates are requested at most
			// every 1000 ms, with no minimum distance.
			provider = lm.getBestProvider(ct, true);
			lm.requestLocationUpdates(provider, 1000, 0, locationListener);
			lm.addGpsStatusListener(statuslistener);
		}

	}

	public gpsdata getLastPosition() {
		gpsdata result = new gpsdata();
		// With neither provider enabled, provider is null and there is no last location.
		loc = provider == null ? null : lm.getLastKnownLocation(provider);

		if (loc != null) {
			// Coordinates are scaled to millionths of a degree and truncated to int. For example,
			// a latitude of 12.3456789 becomes 12345678.
			result.setLatitude((int) (loc.getLatitude()*1e6));
			result.setLongitude((int) (loc.getLongitude()*1e6));
			result.setHigh(loc.getAltitude());
			result.setDirect(loc.getBearing());
			result.setSpeed(loc.getSpeed());
			Date d = new Date();
			d.setTime(loc.getTime());
			String gpstime = DateFormat.format("yyyy-MM-dd kk:mm:ss", d)
					.toString();
			result.setGpsTime(gpstime);
		}
		return result;

	}

	/**
	 * 自动更新线程。
	 * 
	 */
	private class AutoThread extends Thread {
		/**
		 * The field is volatile so that the loop sees the false written by Destroy on another
		 * thread.
		 */
		private volatile boolean running = true;

		public AutoThread() {

		}

		public void run() {
			while (running) {
				try {

					h.sendEmptyMessage(0);
					sleep(timespace);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * This Handler is created without a looper argument while gpsinfo itself is being
		 * constructed. handleMessage therefore runs on the constructing thread's looper, not on
		 * AutoThread.
		 */
		private Handler h = new Handler() {
			public void handleMessage(Message m) {
				gpsdata data = getLastPosition();
				showInfo(data, 2);
			}
		};
	}
}
