/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
