/*
 * Holds one doctor's id, name, hospitalname, dept and professionaltitle, all as text.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Doctor {
	/**
	 * id is text here, unlike the int id of DoctorInfo, so converting a record between the two
	 * classes needs parsing.
	 */
	private String id;
	private String name;
	private String hospitalname;
	private String dept;
	private String professionaltitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getProfessionaltitle() {
		return professionaltitle;
	}

	public void setProfessionaltitle(String professionaltitle) {
		this.professionaltitle = professionaltitle;
	}
}
