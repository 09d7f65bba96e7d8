/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;

/**
 * The phone's position is the system property obd.location ("lat,lon", WGS84 degrees); without it
 * there is no fix. Fixes reach the listener on the main thread, every scan span while started.
 */
public class LocationClient {
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable fix = new Runnable() {
		public void run() {
			String location = System.getProperty("obd.location");
			if (location != null && listener != null) {
				String[] part = location.split(",");
				double[] point = {Double.parseDouble(part[0].trim()), Double.parseDouble(part[1].trim())};
				if ("bd09ll".equals(option.coorType)) {
					point = CoordinateConvert.wgs84ToBaidu(point[0], point[1]);
				}
				listener.onReceiveLocation(new BDLocation(point[0], point[1]));
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
