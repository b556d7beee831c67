/*
 * Holds one report with its drid, uid, whattime and content, all as text.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class DailyReport {
	private String uid;
	private String drid;
	private String whattime;
	/**
	 * content is free text stored unchanged, and nothing limits its length or checks that it is
	 * non-empty.
	 */
	private String content;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDrid() {
		return drid;
	}

	public void setDrid(String drid) {
		this.drid = drid;
	}

	public String getWhattime() {
		return whattime;
	}

	public void setWhattime(String whattime) {
		this.whattime = whattime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
