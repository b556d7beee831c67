/*
 * Holds one knowledge entry: two int ids, a title, a digest, an imagepath and a hit count, plus an
 * optional decoded Bitmap.
 */
package com.team.child.model;

import android.graphics.Bitmap;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class KnowledgeTitle {
	private int id;
	private int typeid;
	private String title;
	private String digest;
	private String imagepath;
	/**
	 * hits is a long, so counts beyond the int range still fit.
	 */
	private long hits;
	/**
	 * The Bitmap is kept by reference and stays null until setBitmapImg is called. It sits next to
	 * imagepath but is not derived from it here.
	 */
	private Bitmap bitmapImg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public long getHits() {
		return hits;
	}

	public void setHits(long hits) {
		this.hits = hits;
	}

	public Bitmap getBitmapImg() {
		return bitmapImg;
	}

	public void setBitmapImg(Bitmap bitmapImg) {
		this.bitmapImg = bitmapImg;
	}
}
