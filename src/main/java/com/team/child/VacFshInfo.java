/*
 * Holds a single array field; the getter and setter pass the same array reference through without
 * copying it.
 */
package com.team.child;

/**
 * The vaccination history of a child, read by gson from the listVaccine body.
 */
public class VacFshInfo {
	private String[] vaccineHistory;

	public String[] getVaccineHistory() {
		return vaccineHistory;
	}

	public void setVaccineHistory(String[] vaccineHistory) {
		this.vaccineHistory = vaccineHistory;
	}
}
