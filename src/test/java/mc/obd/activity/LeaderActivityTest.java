/*
 * Walks one route search end to end: it logs in, opens the realtime screen's map page, waits until
 * that page knows the car's address, then taps the map menu again, which finishes the realtime
 * screen and opens LeaderActivity. There a city and a keyword are searched and the first of the
 * two places is picked. The route's start must equal the car point saved in the location table,
 * and the right and left arrows step through the route's directions. A reflective helper reads the
 * popup text that each step shows.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import mc.activity.leader.LeadMapFragment;
import mc.activity.realtime.MapFragment;
import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.database.Query;

public class LeaderActivityTest extends AppTest {

	/** From the map's sub-menu, a place found in a city gets a driving route whose steps the arrows walk. */
	@Test
	public void routeToAFoundPlace() throws Exception {
		MenuActivity menu = login("demo", "123456");
		RealtimeActivity realtime = tile(menu, 0, RealtimeActivity.class);
		click(realtime, R.id.activity_realtime_textview_menu_map);
		// The pager tags its fragments "android:switcher:<container id>:<index>", so index 1 is
		// the map page.
		MapFragment map = (MapFragment) realtime.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_realtime_fragment + ":1");
		waitFor("the car's address", () -> map.placeStart != null);
		// Read while the realtime screen is still alive; it is the "latE6,lonE6" string compared
		// with the route's start below.
		String car = new Query(realtime).select("location", "car"); // the car's point shown on the map
		click(realtime, R.id.activity_realtime_textview_menu_map);
		assertTrue(realtime.isFinishing());

		LeaderActivity leader = next(LeaderActivity.class);
		waitForToast("地图授权无效"); // the key check refused, and the screen goes on
		type(leader, R.id.fragment_leader_edittext_province, "烟台");
		type(leader, R.id.fragment_leader_edittext_key, "酒店");
		click(leader, R.id.fragment_leader_textview_search);
		ListView places = leader.findViewById(R.id.fragment_leader_listview);
		waitFor("the places", () -> places.getAdapter() != null && places.getAdapter().getCount() == 2);
		assertEquals("海滨大酒店", ((Map<?, ?>) places.getAdapter().getItem(0)).get("NAME"));

		places.performItemClick(places.getChildAt(0), 0, 0);
		View next = leader.findViewById(R.id.fragment_leadermap_textview_right);
		waitFor("the route", () -> next.getVisibility() == View.VISIBLE);
		assertEquals("已搜索到结果,请稍后", ShadowToast.getTextOfLatestToast());
		LeadMapFragment route = (LeadMapFragment) leader.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_leader_fragment + ":1");
		// The start point is rebuilt in the same "latE6,lonE6" form as the saved car value.
		assertEquals(car, route.geoPointStart.getLatitudeE6() + "," + route.geoPointStart.getLongitudeE6());
		next.performClick();
		// The step text is passed as the assertion message, so a failure shows what was actually
		// shown.
		assertTrue(step(route), step(route).startsWith("从起点向"));
		next.performClick();
		assertTrue(step(route), step(route).startsWith("转弯向北"));
		next.performClick();
		assertEquals("到达终点", step(route));
		// From the last step, the left arrow goes back one step, to the northward turn.
		click(leader, R.id.fragment_leadermap_textview_left);
		assertTrue(step(route).startsWith("转弯向北"));

		pause(leader); // back on the screen, the route is searched again and walked from its start
		resume(leader);
		// Idling the main looper runs the work posted on resume, so the route is searched again
		// before the arrow is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		next.performClick();
		assertTrue(step(route), step(route).startsWith("从起点向"));
	}

	/** The text of the popup over the current step. */
	private static String step(LeadMapFragment route) throws ReflectiveOperationException {
		// The popup is a private field, so it is read through reflection.
		Field popup = LeadMapFragment.class.getDeclaredField("textViewPopAddress");
		popup.setAccessible(true);
		return ((TextView) popup.get(route)).getText().toString();
	}
}
