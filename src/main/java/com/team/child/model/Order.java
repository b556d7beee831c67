/*
 * Holds one order as strings (its identifiers, amount and askeddate) plus its lines as OrderDetail
 * objects. It has only getters and setters, so nothing is parsed, checked or defaulted.
 */
package com.team.child.model;

import java.util.List;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Order {
	private String uid;
	private String oid;
	private String customerid;
	/**
	 * Amount stays text, so a caller that needs a number must parse it and handle bad input
	 * itself.
	 */
	private String amount;
	private String askeddate;
	/**
	 * Null until set; setDetails keeps the given list itself rather than a copy of it.
	 */
	private List<OrderDetail> details;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAskeddate() {
		return askeddate;
	}

	public void setAskeddate(String askeddate) {
		this.askeddate = askeddate;
	}

	public List<OrderDetail> getDetails() {
		return details;
	}

	public void setDetails(List<OrderDetail> details) {
		this.details = details;
	}
}
