/*
 * Holds a dated entry with a url and an address, all as text.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Deagnostics {
	private String date;
	/**
	 * url is stored exactly as given, and nothing checks that it is well formed.
	 */
	private String url;
	private String address;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
