/*
 * Holds a hospital's id and name along with a districtId, all as text.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Hospital {
	private String id;
	private String hospatalname;
	/**
	 * districtId is text like District's id, so linking a hospital to its district is a string
	 * comparison.
	 */
	private String districtId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHospatalname() {
		return hospatalname;
	}

	public void setHospatalname(String hospatalname) {
		this.hospatalname = hospatalname;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
}
