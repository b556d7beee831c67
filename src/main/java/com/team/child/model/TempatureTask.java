/*
 * Holds one task's times, ids and peroid as strings, with no parsing or validation.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class TempatureTask {
	/**
	 * begintime and endtime are kept in whatever text form they were set, and nothing here checks
	 * that one comes before the other.
	 */
	private String begintime;
	private String endtime;
	private String taskid;
	private String cid;
	/**
	 * The field name is used as it stands by getPeroid and setPeroid.
	 */
	private String peroid;
	private String uid;

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPeroid() {
		return peroid;
	}

	public void setPeroid(String peroid) {
		this.peroid = peroid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
