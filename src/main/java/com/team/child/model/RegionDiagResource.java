/*
 * Describes one entry by hospitalname, url, province, city and imgpath, all strings, plus an
 * optional decoded Bitmap.
 */
package com.team.child.model;

import android.graphics.Bitmap;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class RegionDiagResource {
	private String id;
	private String hospitalname;
	private String url;
	private String province;
	private String city;
	/**
	 * imgpath is only a string; nothing here loads it into bitmapImg.
	 */
	private String imgpath;
	/**
	 * Null until setBitmapImg is called; holding the Bitmap keeps its pixels in memory for as long
	 * as this object is reachable.
	 */
	private Bitmap bitmapImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public Bitmap getBitmapImg() {
		return bitmapImg;
	}

	public void setBitmapImg(Bitmap bitmapImg) {
		this.bitmapImg = bitmapImg;
	}
}
