/*
 * Stand-in for the Baidu location SDK (Baidu's SDK can't be had here).
 */
package com.baidu.location;

/**
 * The options a LocationClient runs with.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	/**
	 * Mode, coordinate type, address and address type are stored but never read here, whereas the
	 * SDK acts on each of them.
	 */
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private boolean openGps;
	private boolean needAddress;
	private String addrType;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
