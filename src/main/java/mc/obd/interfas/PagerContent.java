/*
 * Callback passing an index with a Baidu map GeoPoint and address text.
 */
package mc.obd.interfas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface PagerContent {
	void index(int index, GeoPoint geoPoint, String address);
}
