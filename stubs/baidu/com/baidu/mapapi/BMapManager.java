/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** No key exists here: the key check always refuses, reporting permission state 300 later on the main thread. */
public class BMapManager {
	public static final int PERMISSION_KEY_ERROR = 300;

	public BMapManager(Context context) {
	}

	public boolean init(String key, final MKGeneralListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPermissionState(PERMISSION_KEY_ERROR);
			}
		});
		return false;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
