/*
 * Holds an int id, a position and a time, each set and read as given.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class AttenceInfo {
	private int id;
	/**
	 * Coordinates are kept as strings, so any numeric parsing is left to the code that reads this
	 * object.
	 */
	private String latitude;
	private String longitude;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
