/*
 * Callback receiving a Baidu map POI search result with an error code.
 */
package mc.obd.interfas;

import com.baidu.mapapi.search.MKPoiResult;

public interface SearchKey {
	void result(int error,MKPoiResult result);
}
