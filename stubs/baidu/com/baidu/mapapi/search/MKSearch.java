/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the places of places.txt (city|name|address|latitude|longitude, Baidu coordinates).
 * Results reach the listener later on the main thread; a search that finds nothing reports error 100.
 */
public class MKSearch {
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final int PAGE = 10;
	private static List<MKPoiInfo> places;
	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destory() {
		listener = null;
	}

	/** The address of the nearest place. */
	public int reverseGeocode(GeoPoint point) {
		// Unlike the SDK, which asks Baidu's geocoding service, this stub answers with the address
		// of the nearest line of places.txt, however far away that place lies.
		final MKAddrInfo info = new MKAddrInfo();
		MKPoiInfo nearest = nearby("", point, Integer.MAX_VALUE).get(0);
		info.strAddr = nearest.address;
		info.city = nearest.city;
		deliver(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	/** Places whose name holds the key, within radius metres, nearest first; -1 without a centre. */
	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		return center == null ? -1 : deliverPoi(nearby(key, center, radius));
	}

	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		// Results come only from places.txt, where each city name is matched when one contains the
		// other, not from Baidu's online place search.
		for (MKPoiInfo place : places()) {
			if ((city.contains(place.city) || place.city.contains(city)) && place.name.contains(key)) {
				found.add(place);
			}
		}
		return deliverPoi(found);
	}

	/** Drives along the latitude of the start, then along the longitude of the end. */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, MKPlanNode end) {
		// Unlike the SDK's online route planning, this stub always returns three steps forming an
		// L, first along the start's latitude and then along the end's longitude, with straight
		// haversine metres as distances.
		GeoPoint corner = new GeoPoint(start.pt.getLatitudeE6(), end.pt.getLongitudeE6());
		List<MKStep> steps = new ArrayList<MKStep>();
		boolean east = end.pt.getLongitudeE6() >= start.pt.getLongitudeE6();
		boolean north = end.pt.getLatitudeE6() >= start.pt.getLatitudeE6();
		steps.add(new MKStep(start.pt, "从起点向" + (east ? "东" : "西") + "行驶" + (int) distance(start.pt, corner) + "米"));
		steps.add(new MKStep(corner, "转弯向" + (north ? "北" : "南") + "行驶" + (int) distance(corner, end.pt) + "米"));
		steps.add(new MKStep(end.pt, "到达终点"));
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start, new MKRoutePlan(new MKRoute(steps)));
		deliver(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}

	private ArrayList<MKPoiInfo> nearby(String key, final GeoPoint center, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo place : places()) {
			if (place.name.contains(key) && distance(place.pt, center) <= radius) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<MKPoiInfo>() {
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(distance(a.pt, center), distance(b.pt, center));
			}
		});
		return found;
	}

	private int deliverPoi(ArrayList<MKPoiInfo> found) {
		final MKPoiResult result = found.isEmpty() ? null
				: new MKPoiResult(new ArrayList<MKPoiInfo>(found.subList(0, Math.min(PAGE, found.size()))));
		deliver(new Runnable() {
			public void run() {
				listener.onGetPoiResult(result, 0, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	private void deliver(final Runnable callback) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					callback.run();
				}
			}
		});
	}

	/** Metres between two points (haversine). */
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6), lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized List<MKPoiInfo> places() {
		if (places == null) {
			List<MKPoiInfo> read = new ArrayList<MKPoiInfo>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(MKSearch.class.getResourceAsStream("/places.txt"), "UTF-8"));
				for (String line; (line = reader.readLine()) != null; ) {
					String[] field = line.split("\\|");
					if (field.length == 5 && !line.startsWith("#")) {
						MKPoiInfo place = new MKPoiInfo();
						place.city = field[0];
						place.name = field[1];
						place.address = field[2];
						place.pt = new GeoPoint((int) (Double.parseDouble(field[3]) * 1e6), (int) (Double.parseDouble(field[4]) * 1e6));
						read.add(place);
					}
				}
				reader.close();
				places = read;
			} catch (Exception e) {
				throw new IllegalStateException("places.txt", e);
			}
		}
		return places;
	}
}
