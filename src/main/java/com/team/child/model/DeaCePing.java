/*
 * Holds one scored entry with a date, a title, a title detail and suggestion text.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class DeaCePing {
	private String date;
	/**
	 * score is text rather than a number, so sorting or arithmetic on it needs parsing first, and
	 * a non-numeric value is stored without complaint.
	 */
	private String score;
	private String suggestion;
	private String title;
	private String titleDetail;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleDetail() {
		return titleDetail;
	}

	public void setTitleDetail(String titleDetail) {
		this.titleDetail = titleDetail;
	}
}
