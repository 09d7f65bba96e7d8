/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A plain placeholder area: it draws no tiles, but keeps its overlays and its camera. */
public class MapView extends View {
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void refresh() {
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void showScaleControl(boolean show) {
	}

	public void setTraffic(boolean on) {
	}

	public float getZoomLevel() {
		return controller.getZoom();
	}

	/** Taps on the placeholder reach no listener: it shows no map to tap. */
	public void regMapTouchListner(MKMapTouchListener listener) {
	}

	public void destroy() {
		overlays.clear();
	}
}
