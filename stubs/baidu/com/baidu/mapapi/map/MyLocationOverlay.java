/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

/** The position layer: one position and its marker. */
public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL
	}

	private LocationData data;
	private Drawable marker;

	public MyLocationOverlay(MapView mapView) {
	}

	protected boolean dispatchTap() {
		return false;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public boolean enableCompass() {
		return true;
	}

	public void setLocationMode(LocationMode mode) {
	}
}
