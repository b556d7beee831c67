/*
 * Stand-in for the Baidu location SDK (Baidu's SDK can't be had here).
 */
package com.baidu.location;

/**
 * One fix, as LocationClient hands it to its listeners.
 */
public class BDLocation {
	/** The SDK's code for a fix taken from GPS. */
	public static final int TypeGpsLocation = 61;
	/** The SDK's code for a fix taken from the network. */
	public static final int TypeNetWorkLocation = 161;

	private final String time;
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(String time, int locType, double latitude, double longitude, String addrStr) {
		this.time = time;
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * LocationClient here always passes null, whereas the SDK fills in the address when the option
	 * asks for one.
	 */
	public String getAddrStr() {
		return addrStr;
	}
}
