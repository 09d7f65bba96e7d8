/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.search;

/** A reverse geocode: the address and the city of the nearest place. */
public class MKAddrInfo {
	public String strAddr, city;
}
