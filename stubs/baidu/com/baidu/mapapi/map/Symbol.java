/* Stand-in for Baidu's map and location SDK (v2 API): no tiles, no key, places from places.txt. */
package com.baidu.mapapi.map;

/** How a geometry is drawn: a filled surface or a line. */
public class Symbol {
	public class Color {
		public int red, green, blue, alpha;
	}

	private Color color;
	private int width;

	public void setSurface(Color color, int status, int lineWidth) {
		this.color = color;
		width = lineWidth;
	}

	public void setLineSymbol(Color color, int width) {
		this.color = color;
		this.width = width;
	}
}
