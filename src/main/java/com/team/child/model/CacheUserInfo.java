/*
 * Holds one user record as mutable fields copied from the server's profile and membership data,
 * with no checks on any value. Every other string starts as null and every number as 0, so readers
 * must handle unset fields. Only the two member dates are non-null on a fresh object.
 */
package com.team.child.model;

/**
 * A cached account and the profile and membership fields the server returns. The member dates start as "" so that
 * screens can read them for users who are not members.
 */
public class CacheUserInfo {
	/**
	 * id is a long kept separately from the text uid, and nothing here ties the two together.
	 */
	private long id;
	private String uid;
	private String username;
	private String password;
	private String mobilephone;
	private String email;
	private String province;
	private String city;
	private String districtid;
	private String districtname;
	private String hospital;
	private String hospitalid;
	private String doctorname;
	private String doctornid;
	/**
	 * app_level is text, and no values for it are defined or checked here.
	 */
	private String app_level;
	/**
	 * The empty default only covers objects whose setter was never called, because
	 * setMemberbegindat(null) puts null back.
	 */
	private String memberbegindat = "";
	/**
	 * Follows the same rule as the begin date: "" until set. Nothing checks that it falls after
	 * memberbegindat.
	 */
	private String memberexpiredate = "";
	/**
	 * used, lastUsed and interval start at 0. This class only stores them and defines neither
	 * their units nor their meaning.
	 */
	private int used;
	private int lastUsed;
	private int interval;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrictid() {
		return districtid;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public String getDistrictname() {
		return districtname;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(String hospitalid) {
		this.hospitalid = hospitalid;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}

	public String getDoctornid() {
		return doctornid;
	}

	public void setDoctornid(String doctornid) {
		this.doctornid = doctornid;
	}

	public String getApp_level() {
		return app_level;
	}

	public void setApp_level(String app_level) {
		this.app_level = app_level;
	}

	public String getMemberbegindat() {
		return memberbegindat;
	}

	public void setMemberbegindat(String memberbegindat) {
		this.memberbegindat = memberbegindat;
	}

	public String getMemberexpiredate() {
		return memberexpiredate;
	}

	public void setMemberexpiredate(String memberexpiredate) {
		this.memberexpiredate = memberexpiredate;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public int getLastUsed() {
		return lastUsed;
	}

	public void setLastUsed(int lastUsed) {
		this.lastUsed = lastUsed;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
