/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** The camera: centre and zoom level (3 to 19). */
public class MapController {
	private MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public float setZoom(float level) {
		zoom = Math.max(3, Math.min(19, level));
		return zoom;
	}

	float getZoom() {
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void enableClick(boolean enable) {
	}

	/** The largest zoom at which the span fits the view, a tile of 256 pixels spanning 360 degrees at zoom 0. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double span = Math.max(Math.max(latSpanE6, lonSpanE6) / 1e6, 1e-6);
		int pixels = Math.max(Math.min(mapView.getWidth(), mapView.getHeight()), 256);
		setZoom((float) Math.floor(Math.log(360 * pixels / (256 * span)) / Math.log(2)));
	}
}
