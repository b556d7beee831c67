/*
 * Carries one address record as string fields that are set and read through plain accessors.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Address {
	private String id;
	private String address;
	private String tel;
	private String zipcode;
	private String manname;
	/**
	 * isdefault is held as text rather than a boolean, so whatever the server sends is stored
	 * unchanged and nothing here checks its values.
	 */
	private String isdefault;
	private String province;
	private String city;
	/**
	 * The district is kept both as districtid and as districtname. The setters are independent, so
	 * a caller that changes one should set the other too.
	 */
	private String districtid;
	private String districtname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getManname() {
		return manname;
	}

	public void setManname(String manname) {
		this.manname = manname;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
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
}
