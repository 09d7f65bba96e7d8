/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.location;

public class BDLocation {
	private double latitude, longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0;
	}

	public float getDerect() {
		return 0;
	}
}
