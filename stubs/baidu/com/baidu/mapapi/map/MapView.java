/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain placeholder area: it draws no tiles, but keeps its overlays and its camera, places points
 * on its area (Mercator, a tile of 256 pixels spanning 360 degrees at zoom 0) and passes taps on.
 */
public class MapView extends View {
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private MKMapTouchListener touchListener;
	private Point down;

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

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint point, Point out) {
				double[] pixel = world(point), center = world(controller.getCenter());
				out.set((int) Math.round(pixel[0] - center[0] + getWidth() / 2.0), (int) Math.round(pixel[1] - center[1] + getHeight() / 2.0));
				return out;
			}

			@Override
			public GeoPoint fromPixels(int x, int y) {
				double[] center = world(controller.getCenter());
				double size = worldSize(), worldX = center[0] + x - getWidth() / 2.0, worldY = center[1] + y - getHeight() / 2.0;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
				return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round((worldX / size * 360 - 180) * 1e6));
			}
		};
	}

	private double worldSize() {
		return 256 * Math.pow(2, controller.getZoom());
	}

	/** The point's pixel on the whole world's map at the camera's zoom, from its top left corner. */
	private double[] world(GeoPoint point) {
		double lat = Math.toRadians(point.getLatitudeE6() / 1e6);
		return new double[]{(point.getLongitudeE6() / 1e6 + 180) / 360 * worldSize(),
				(1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize()};
	}

	/** A finger put down and lifted in one place taps the map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			down = new Point((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP && down != null
				&& Math.hypot(event.getX() - down.x, event.getY() - down.y) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			tap(down.x, down.y);
		}
		return true;
	}

	/** The nearest marker within a finger's reach (24 dp) gets the tap, else the touch listener. */
	private void tap(int x, int y) {
		double reach = 24 * getResources().getDisplayMetrics().density;
		ItemizedOverlay<?> tapped = null;
		int index = -1;
		Point pixel = new Point();
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				List<? extends OverlayItem> items = ((ItemizedOverlay<?>) overlay).getAllItem();
				for (int i = 0; i < items.size(); i++) {
					getProjection().toPixels(items.get(i).getPoint(), pixel);
					double distance = Math.hypot(pixel.x - x, pixel.y - y);
					if (distance <= reach) {
						reach = distance;
						tapped = (ItemizedOverlay<?>) overlay;
						index = i;
					}
				}
			}
		}
		if (tapped != null) {
			tapped.onTap(index);
		} else if (touchListener != null) {
			touchListener.onMapClick(getProjection().fromPixels(x, y));
		}
	}

	public void destroy() {
		overlays.clear();
	}
}
