/*
 * One audio item: a numeric id with aim, title, content and voiceurl as strings.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Voice {
	/**
	 * The only primitive field, so it reads 0 rather than null until setId runs.
	 */
	private long id;
	private String aim;
	private String title;
	private String content;
	/**
	 * Only the address as text; no download or playback happens here.
	 */
	private String voiceurl;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAim() {
		return aim;
	}

	public void setAim(String aim) {
		this.aim = aim;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}
}
