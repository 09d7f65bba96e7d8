/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Lines and circles drawn on the map. */
public class GraphicsOverlay extends Overlay {
	private List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}
}
