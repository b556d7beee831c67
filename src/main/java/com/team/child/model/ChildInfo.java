/*
 * Holds one child's profile as text fields plus height and weight. Height and weight are set as
 * doubles, narrowed to float when stored and returned boxed.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class ChildInfo {
	private String id;
	private String uid;
	private String name;
	private String nickname;
	private String sex;
	/**
	 * The birth date and the medical-history fields are free text stored as given, and no format
	 * is checked.
	 */
	private String dateBirth;
	private String bloodType;
	private String geneticDiseases;
	private String allergicHistory;
	private String province;
	private String city;
	/** Held as the form's float; read boxed, so JSONObject.put keeps its digits (75.2, not 75.19999694824219). */
	private float height;
	/**
	 * Like height, weight is a primitive float, so it reads 0.0 until set and its getter never
	 * returns null.
	 */
	private float weight;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDateBirth() {
		return dateBirth;
	}

	public void setDateBirth(String dateBirth) {
		this.dateBirth = dateBirth;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getGeneticDiseases() {
		return geneticDiseases;
	}

	public void setGeneticDiseases(String geneticDiseases) {
		this.geneticDiseases = geneticDiseases;
	}

	public String getAllergicHistory() {
		return allergicHistory;
	}

	public void setAllergicHistory(String allergicHistory) {
		this.allergicHistory = allergicHistory;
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

	public Float getHeight() {
		// Autoboxing wraps the primitive field, so callers always get a non-null Float.
		return height;
	}

	public void setHeight(double height) {
		// The cast keeps only float precision of about seven significant digits, so 75.123456789
		// is stored as about 75.12346, and a double beyond float's range becomes infinity.
		this.height = (float) height;
	}

	public Float getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		// Applies the same narrowing as setHeight, so the same loss of digits applies.
		this.weight = (float) weight;
	}
}
