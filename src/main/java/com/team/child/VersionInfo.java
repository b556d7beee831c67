/*
 * A mutable holder passed to VersionService.mod. UpdateManager sets uid, then reads versioncode,
 * url and filename back after the call; all four are strings, so the version code is parsed only
 * in isUpdate.
 */
package com.team.child;

/**
 * The newest version the server offers.
 */
public class VersionInfo {
	private String uid;
	private String versioncode;
	private String url;
	private String filename;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
