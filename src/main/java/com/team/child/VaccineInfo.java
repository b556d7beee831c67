/*
 * A plain bean whose field names are the JSON keys gson maps by default, so renaming a field
 * changes the wire format. Each getter and setter reads or writes one field.
 */
package com.team.child;

/**
 * One entry of the vaccination schedule, read and written by gson.
 */
public class VaccineInfo {
	/**
	 * When the JSON lacks a key, gson leaves the field at its Java default: 0 for the ints and
	 * null for the strings.
	 */
	private int id;
	private String effect;
	private int months;
	private String name;
	private String times;
	private int type;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public int getMonths() {
		return months;
	}

	public void setMonths(int months) {
		this.months = months;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
