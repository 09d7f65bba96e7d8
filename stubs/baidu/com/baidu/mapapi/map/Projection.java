/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Between points on the earth and pixels on the map's area, for its camera. */
public interface Projection {
	Point toPixels(GeoPoint point, Point out);

	GeoPoint fromPixels(int x, int y);
}
