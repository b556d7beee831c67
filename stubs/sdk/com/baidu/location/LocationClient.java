/*
 * Stand-in for the Baidu location SDK (Baidu's SDK can't be had here). Instead of Baidu's location
 * service it delivers the device's last known position from Android's LocationManager.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the listeners and, once started, hands them the newest fix the device has.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				requestLocation();
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** Delivers the newest last known fix of the enabled providers; returns false when there is none. */
	public boolean requestLocation() {
		if (!started) {
			return false;
		}
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			String[] providers = option.isOpenGps()
					? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
					: new String[] { LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return false;
		}
		if (best == null) {
			return false;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(best.getTime()));
		int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		// Coordinates are passed on as Android reports them, whatever type setCoorType named,
		// whereas the SDK returns them in that type, such as gcj02 or bd09ll.
		BDLocation location = new BDLocation(time, type, best.getLatitude(), best.getLongitude(), null);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
		return true;
	}
}
