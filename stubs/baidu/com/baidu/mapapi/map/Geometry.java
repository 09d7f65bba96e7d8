/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A circle (centre and radius in metres) or a polyline. */
public class Geometry {
	private GeoPoint[] points;
	private int radius;

	public void setCircle(GeoPoint center, int radius) {
		points = new GeoPoint[]{center};
		this.radius = radius;
	}

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
		radius = 0;
	}
}
