/*
 * Stand-in for the Baidu Frontia SDK's application class (Baidu's SDK can't be had here).
 */
package com.baidu.frontia;

import android.app.Application;

/**
 * The SDK's base application. It only passes onCreate on.
 */
public class FrontiaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
