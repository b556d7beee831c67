/*
 * Holds one item with its mid, uid, name, unit, type id, type name and retail price.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Merchandise {
	private int mid;
	private int uid;
	private String name;
	private String unit;
	private String mtypename;
	/**
	 * The type is kept twice, as mtypeid and mtypename, with independent setters, and nothing here
	 * keeps the two in step.
	 */
	private String mtypeid;
	/**
	 * retailPrice is a binary double, so a price such as 0.1 is not held exactly, and sums of
	 * prices can drift in their last digits.
	 */
	private double retailPrice;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getMtypename() {
		return mtypename;
	}

	public void setMtypename(String mtypename) {
		this.mtypename = mtypename;
	}

	public String getMtypeid() {
		return mtypeid;
	}

	public void setMtypeid(String mtypeid) {
		this.mtypeid = mtypeid;
	}

	public double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}
}
