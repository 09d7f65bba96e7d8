/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.location;

public class LocationClientOption {
	String coorType = "gcj02";
	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
