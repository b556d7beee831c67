/*
 * Holds one entry of a visit: the customer's cid and cName, a start time, an end time and a
 * free-text record.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class CustomerVisitDetail {
	private String cid;
	private String cName;
	/**
	 * Both times are text stored as given, and nothing checks their format or that endtime comes
	 * after starttime.
	 */
	private String starttime;
	private String endtime;
	private String record;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCName() {
		return cName;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}
}
