/*
 * One line of an Order: mid, number and price as plain strings, with no parsing, checks or
 * defaults.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class OrderDetail {
	private String mid;
	/**
	 * Any line total has to be worked out by the caller, by parsing number and price.
	 */
	private String number;
	private String price;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
