/*
 * Holds a single fix as mutable fields that are read and written only through the paired getters
 * and setters, with no checks or conversion on any value.
 */
package com.team.child;

/**
 * One position fix.
 */
public class gpsdata {
	private int id;
	private double latitude;
	private double longitude;
	/**
	 * The fix time is kept as text exactly as set, and nothing here parses or validates its
	 * format.
	 */
	private String gpsTime;
	/**
	 * Primitive fields start at zero, so an unset id, localtype or infoType reads as 0 rather than
	 * as missing.
	 */
	private int localtype;
	private double high;
	private float direct;
	private float speed;
	private int infoType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public int getLocaltype() {
		return localtype;
	}

	public void setLocaltype(int localtype) {
		this.localtype = localtype;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public float getDirect() {
		return direct;
	}

	public void setDirect(float direct) {
		this.direct = direct;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
}
