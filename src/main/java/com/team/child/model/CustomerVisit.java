/*
 * Groups a visit, identified by cvid and uid and stamped with its visittime, with a list of
 * per-customer details.
 */
package com.team.child.model;

import java.util.List;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class CustomerVisit {
	private String uid;
	private String cvid;
	private String visittime;
	/**
	 * The list is kept by reference, exactly as passed to setDetails, and it is null until that
	 * setter is called.
	 */
	private List<CustomerVisitDetail> details;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCvid() {
		return cvid;
	}

	public void setCvid(String cvid) {
		this.cvid = cvid;
	}

	public String getVisittime() {
		return visittime;
	}

	public void setVisittime(String visittime) {
		this.visittime = visittime;
	}

	public List<CustomerVisitDetail> getDetails() {
		return details;
	}

	public void setDetails(List<CustomerVisitDetail> details) {
		this.details = details;
	}
}
