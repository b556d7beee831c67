/*
 * Wraps one private SharedPreferences file behind typed getters and put-and-commit setters, so a
 * value is stored before its put method returns. Each instance opens the file once in its
 * constructor.
 */
package com.team.child;

import android.content.Context;
import android.content.SharedPreferences;

import com.team.child.util.SysConst;

/**
 * The app's settings, kept in the shared preferences file SysConst.PREFS_NAME_APP_TEMP. Each put
 * is committed at once.
 */
public class LBSPreference {
	/**
	 * Opened once in the constructor; every getter and put goes through this handle.
	 */
	private SharedPreferences prefs;

	public LBSPreference(Context context) {
		prefs = context.getSharedPreferences(SysConst.PREFS_NAME_APP_TEMP, Context.MODE_PRIVATE);
	}

	/** An absent key reads as false. */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/** An absent key reads as null. */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	/**
	 * commit() blocks until the write is done, and its boolean result is not passed on to the
	 * caller.
	 */
	public void putBooleanAndCommit(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putStringAndCommit(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void putIntAndCommit(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
