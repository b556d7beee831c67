/*
 * Holds a temperature reading with the bleid, cid and taskid it belongs to, plus a status and an
 * index.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class BleTempature {
	private int id;
	private String bleid;
	private String bletime;
	/**
	 * The value is held twice, as a double and as text. The setters are independent, so the two
	 * can disagree unless the caller sets both.
	 */
	private double tempature;
	private String tempaturestring;
	private int status;
	private String cid;
	private String taskid;
	/**
	 * status and index are plain ints that read 0 until set, so an unset value can't be told apart
	 * from a real 0.
	 */
	private int index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBleid() {
		return bleid;
	}

	public void setBleid(String bleid) {
		this.bleid = bleid;
	}

	public String getBletime() {
		return bletime;
	}

	public void setBletime(String bletime) {
		this.bletime = bletime;
	}

	public double getTempature() {
		return tempature;
	}

	public void setTempature(double tempature) {
		this.tempature = tempature;
	}

	public String getTempaturestring() {
		return tempaturestring;
	}

	public void setTempaturestring(String tempaturestring) {
		this.tempaturestring = tempaturestring;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
