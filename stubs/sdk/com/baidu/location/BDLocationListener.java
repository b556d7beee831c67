/*
 * Stand-in for the Baidu location SDK (Baidu's SDK can't be had here).
 */
package com.baidu.location;

/**
 * Receives the fixes a LocationClient delivers.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
