/*
 * Pairs an image id with its path. Both are set and read as given, and imgid reads 0 until set.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class BroadCast {
	private int imgid;
	private String imgpath;

	public int getImgid() {
		return imgid;
	}

	public void setImgid(int imgid) {
		this.imgid = imgid;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
