/*
 * Holds one photo record linking a photopath and phototime to its cid, uid and serverphotoid.
 */
package com.team.child.model;

/**
 * Plain data holder; field names follow the server's JSON keys.
 */
public class Checkphoto {
	private int id;
	private int checknum;
	/**
	 * photopath is stored as given, and nothing here checks that a file exists at it.
	 */
	private String photopath;
	private String phototime;
	private String cid;
	/**
	 * serverphotoid is text, while id and checknum are ints that read 0 until set, so an unset id
	 * can't be told apart from a real 0.
	 */
	private String serverphotoid;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChecknum() {
		return checknum;
	}

	public void setChecknum(int checknum) {
		this.checknum = checknum;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public String getPhototime() {
		return phototime;
	}

	public void setPhototime(String phototime) {
		this.phototime = phototime;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getServerphotoid() {
		return serverphotoid;
	}

	public void setServerphotoid(String serverphotoid) {
		this.serverphotoid = serverphotoid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
