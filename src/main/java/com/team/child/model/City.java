/*
 * Holds one city with its id, its cityname and the provinceid of its province.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class City {
	private String id;
	private String cityname;
	/**
	 * provinceid is text like id, so matching a city to its province is a string comparison.
	 */
	private String provinceid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
}
