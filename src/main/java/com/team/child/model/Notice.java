/*
 * Holds one notice with its id, a state, a title, detail text and an xxtype.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Notice {
	private int id;
	/**
	 * state is an int that reads 0 until set. The class defines no meaning for its values and
	 * checks none.
	 */
	private int state;
	private String title;
	private String detail;
	private String xxtype;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getXxtype() {
		return xxtype;
	}

	public void setXxtype(String xxtype) {
		this.xxtype = xxtype;
	}
}
