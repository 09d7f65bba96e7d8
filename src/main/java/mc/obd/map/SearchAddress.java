/*
 * Receives map search callbacks and passes two kinds on. Address lookups go to the SearchResult
 * set by callBack, and place searches go to the SearchKey set by callBackSearchKey. Each of these
 * two callbacks does nothing while its receiver is unset, and all other search types are accepted
 * and ignored.
 */
package mc.obd.map;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

import mc.obd.interfas.SearchKey;
import mc.obd.interfas.SearchResult;

/**
 * 地图搜索结果的监听:地址检索回调"城市|地址",地点检索回调结果个数及结果
 */
public class SearchAddress implements MKSearchListener {

	private SearchResult searchResult;
	private SearchKey searchKey;

	public void callBack(SearchResult searchResult) {
		this.searchResult = searchResult;
	}

	public void callBackSearchKey(SearchKey searchKey) {
		this.searchKey = searchKey;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		if (searchResult == null) {
			return;
		}
		// A zero error code with no result is reported as -1, so callers see a nonzero code on
		// every failure. Success sends 0 and city|address.
		if (iError != 0 || result == null) {
			searchResult.result(iError == 0 ? -1 : iError, "");
		} else {
			searchResult.result(0, result.city + "|" + result.strAddr);
		}
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		if (searchKey != null) {
			// The count is 0 on an error or a missing result. The raw result object is passed
			// along unchanged either way.
			searchKey.result(iError != 0 || result == null ? 0 : result.getAllPoi().size(), result);
		}
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int iError) {
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult result, int type, int iError) {
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
	}
}
