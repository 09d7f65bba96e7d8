/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

/** What a map keeps in its overlay list. */
public abstract class Overlay {
}
