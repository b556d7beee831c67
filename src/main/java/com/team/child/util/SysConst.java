/*
 * Shared constants: result codes, a debug switch, a preference file name and keys, the server base
 * URL, and request codes for activity results.
 */
package com.team.child.util;

public class SysConst{

	public static final int RESULT_FAIL =0;
	public static final int RESULT_OK = 1;
	
	public static final boolean DEBUG = false;
	

	public static final String PREFS_NAME_APP_TEMP = "LBS_APP_TEMP";
	
	public static final String PREFS_KEY_VERSION_CHECK_ON_STARTUP = "VERSION_CHECK_ON_STARTUP";

	public static final String BaseServerURL = "http://www.childserver.example/children";
	
	public static final String PREFS_KEY_ACCOUNT_ADDED ="NEW_ACCOUNT_ID";
	
	public static final int REQUEST_CODE_PASSPORT_LOGIN  = 3001; 
	public static final int REQUEST_CODE_DEVICE_ADD  = 3002; 
}
