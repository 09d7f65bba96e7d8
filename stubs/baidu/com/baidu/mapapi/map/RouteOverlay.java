/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/** A route drawn through its steps; its span is the box around them. */
public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = 0; i < route.getNumSteps(); i++) {
			min = Math.min(min, route.getStep(i).getPoint().getLatitudeE6());
			max = Math.max(max, route.getStep(i).getPoint().getLatitudeE6());
		}
		return max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = 0; i < route.getNumSteps(); i++) {
			min = Math.min(min, route.getStep(i).getPoint().getLongitudeE6());
			max = Math.max(max, route.getStep(i).getPoint().getLongitudeE6());
		}
		return max - min;
	}
}
