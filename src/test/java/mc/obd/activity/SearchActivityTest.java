package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class SearchActivityTest extends AppTest {

	@After
	public void noPhoneFix() {
		System.clearProperty("obd.location");
	}

	/** Places near the car or the phone, a tapped marker's name and address, the route to it, and no result. */
	@Test
	public void placesNearTheCarAndThePhone() throws Exception {
		System.setProperty("obd.location", "37.5300,121.4200");
		click(login("demo", "123456"), R.id.activity_main_textview_search);
		SearchActivity search = next(SearchActivity.class);
		MapView map = search.findViewById(R.id.activity_search_mapview);
		waitFor("the car", () -> { // until the car's position has come, the button only says it is coming
			click(search, R.id.activity_search_imageview_location);
			return shadowOf(search.findViewById(R.id.activity_search_imageview_location).getBackground()).getCreatedFromResId() == R.drawable.location_car;
		});

		click(search, R.id.activity_search_textview_menu_hotel);
		waitFor("the hotels", () -> markers(map) != null);
		assertEquals(2, markers(map).getAllItem().size());
		// the order follows the distance from the car, which drives on: the marker of places.txt's 海滨大酒店
		GeoPoint seaside = markers(map).getAllItem().stream().map(OverlayItem::getPoint).filter(point -> point.getLatitudeE6() == 37497092).findFirst().get();
		Point marker = map.getProjection().toPixels(seaside, new Point());
		long now = SystemClock.uptimeMillis(); // a tap at that marker
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, marker.x, marker.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, marker.x, marker.y, 0));
		assertEquals("海滨大酒店", text(search, R.id.layout_showaddress_name));
		assertEquals("烟台市芝罘区海滨路1号", text(search, R.id.layout_showaddress_address));
		click(search, R.id.layout_showaddress_go);
		waitFor("the route", () -> map.getOverlays().size() == 1 && map.getOverlays().get(0) instanceof RouteOverlay);
		assertEquals("已搜索到结果,请稍后", ShadowToast.getTextOfLatestToast());

		click(search, R.id.activity_search_imageview_location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(search, R.id.activity_search_textview_menu_station);
		waitFor("the stations", () -> markers(map) != null);
		assertEquals(1, markers(map).getAllItem().size()); // only one within 5 km of the phone

		click(search, R.id.activity_search_textview_menu_other);
		type(search, R.id.layout_showsearch_edittext, "机场");
		click(search, R.id.layout_showsearch_search);
		waitForToast("抱歉,未查找到结果.");

		pause(search); // the screen goes off and on: one poller goes on
		resume(search);
		waitFor("one poller", () -> threads(SearchActivity.class) == 1);
	}

	private static ItemizedOverlay<?> markers(MapView map) {
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) overlay;
			}
		}
		return null;
	}
}
