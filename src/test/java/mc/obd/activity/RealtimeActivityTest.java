package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mc.activity.realtime.MapFragment;
import mc.activity.realtime.MeterFragment;
import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.pointer.EnginPointer;
import mc.obd.pointer.SpeedPointer;
import mc.obd.pointer.TempPointer;
import mc.obd.pointer.VoltagePointer;

public class RealtimeActivityTest extends AppTest {

	@After
	public void noPhoneFix() {
		System.clearProperty("obd.location");
	}

	private static <T extends Fragment> T page(RealtimeActivity realtime, int index) {
		return (T) realtime.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_realtime_fragment + ":" + index);
	}

	/** The meter shows the car; the saved interval is in seconds; back from the map it is polled again. */
	@Test
	public void meterShowsTheCarAtTheSavedInterval() throws InterruptedException {
		MenuActivity menu = login("demo", "123456");
		SettingActivity setting = start(SettingActivity.class);
		type(setting, R.id.activity_setting_edittext_time, "10");
		click(setting, R.id.activity_setting_textview_timeset);
		RealtimeActivity realtime = tile(menu, 0, RealtimeActivity.class);
		waitFor("the meter", () -> text(realtime, R.id.fragment_meter_textview_detail).contains("总里程:12345公里"));
		assertEquals("鲁F12345", text(realtime, R.id.fragment_meter_textview_vehiclenumber));
		assertEquals("百公里油耗\n8.5升/百公里", text(realtime, R.id.fragment_meter_textview_left));
		assertTrue(text(realtime, R.id.fragment_meter_textview_detail).contains("水温:90度\n电压:13.8伏"));
		RelativeLayout speed = realtime.findViewById(R.id.fragment_meter_speed);
		waitFor("the speed pointer", () -> speed.getChildCount() == 1 && speed.getChildAt(0) instanceof SpeedPointer);

		// the first interval is 3 s, then 10 s: in 6 s the meter changes once at the most
		Set<String> shown = new HashSet<>();
		for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			shown.add(text(realtime, R.id.fragment_meter_textview_detail));
		}
		assertTrue(shown.toString(), shown.size() <= 2);

		click(realtime, R.id.activity_realtime_textview_menu_map);
		MapFragment map = page(realtime, 1);
		waitFor("the car on the map", () -> map.geoPointCurrent != null);
		click(realtime, R.id.activity_realtime_textview_back);
		assertEquals(realtime.getString(R.string.menu_realtimemeter), text(realtime, R.id.activity_realtime_textview_title));
		String before = text(realtime, R.id.fragment_meter_textview_detail);
		waitFor("the meter again", () -> !text(realtime, R.id.fragment_meter_textview_detail).equals(before));

		pause(realtime); // the screen goes off and on: one poller goes on
		resume(realtime);
		waitFor("one poller", () -> threads(RealtimeActivity.class) == 1);
	}

	/** The dial angles and the A1 parsing the meter rests on. */
	@Test
	public void dialAnglesFollowTheReadings() throws Exception {
		RealtimeActivity realtime = tile(login("demo", "123456"), 0, RealtimeActivity.class);
		MeterFragment meter = page(realtime, 0);
		waitFor("the dials", () -> ((RelativeLayout) realtime.findViewById(R.id.fragment_meter_voltage)).getChildCount() == 1);
		meter.resultRequest("***A1@8=车速:60km/h|9=转速:3000|10=水温:35|11=电压:12.5V###");
		assertAngles(realtime, 418, 420, 45, 105);
		meter.resultRequest("***A1@8=车速:200|9=转速:9000|10=水温:100|11=电压:25###");
		assertAngles(realtime, 226, 210, 105, 150);
		// a missing or unreadable value rests its pointer
		meter.resultRequest("***A1@10=水温:160|9=转速:x###");
		assertAngles(realtime, 334, 330, 150, 30);
		// the water bands meet at their edges; a reading below zero keeps its sign
		meter.resultRequest("***A1@10=水温:89###");
		assertAngles(realtime, 334, 330, 88, 30);
		meter.resultRequest("***A1@10=水温:90###");
		assertAngles(realtime, 334, 330, 90, 30);
		meter.resultRequest("***A1@10=水温:-10度###");
		assertAngles(realtime, 334, 330, -19, 30);
		// of two frames in one reply the last is shown; an entry that is not id=title:value is skipped
		meter.resultRequest("***A1@8=车速:60###***A1@8=车速:30|x|9=转速|11=电压:12.5V###");
		assertAngles(realtime, 376, 330, 30, 105);
	}

	private static void assertAngles(RealtimeActivity realtime, int speed, int engin, int temp, int voltage) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(speed, angle(realtime, R.id.fragment_meter_speed, SpeedPointer.class));
		assertEquals(engin, angle(realtime, R.id.fragment_meter_engin, EnginPointer.class));
		assertEquals(temp, angle(realtime, R.id.fragment_meter_temp, TempPointer.class));
		assertEquals(voltage, angle(realtime, R.id.fragment_meter_voltage, VoltagePointer.class));
	}

	private static int angle(RealtimeActivity realtime, int dial, Class<?> pointer) throws Exception {
		View view = ((RelativeLayout) realtime.findViewById(dial)).getChildAt(0);
		Field angle = pointer.getDeclaredField("angle");
		angle.setAccessible(true);
		return (int) angle.getFloat(view);
	}

	/** The car on the map at the converted position, its address, the saved position; the toggles. */
	@Test
	public void mapShowsTheCarAndThePhone() {
		System.setProperty("obd.location", "37.50,121.40");
		RealtimeActivity realtime = tile(login("demo", "123456"), 0, RealtimeActivity.class);
		click(realtime, R.id.activity_realtime_textview_menu_map);
		MapFragment map = page(realtime, 1);
		waitFor("the car's address", () -> "烟台市".equals(map.placeStart));
		GeoPoint car = map.geoPointCurrent; // converted, as shown and saved
		assertEquals(car.getLatitudeE6() + "," + car.getLongitudeE6(), new Query(realtime).select("location", "car"));
		assertTrue(text(realtime, R.id.fragment_map_textview_address).startsWith("烟台市"));

		click(realtime, R.id.fragment_map_imageview_traffic);
		assertEquals(R.drawable.icon_traffic_1, resource(realtime, R.id.fragment_map_imageview_traffic));
		click(realtime, R.id.fragment_map_imageview_lock);
		assertEquals(R.drawable.location_free, resource(realtime, R.id.fragment_map_imageview_lock));
		MapView mapView = realtime.findViewById(R.id.fragment_map_mapview);
		GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
		map.resultRequest("***A2U13800000001@1=经度:121.46|2=纬度:37.49|3=方向角:90###"); // the car drives on, not followed
		assertEquals(centre.getLatitudeE6(), mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2).getLatitudeE6());
		click(realtime, R.id.fragment_map_imageview_location);
		assertEquals(R.drawable.location_people, resource(realtime, R.id.fragment_map_imageview_location));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GeoPoint phone = new GeoPoint((int) (CoordinateConvert.wgs84ToBaidu(37.50, 121.40)[0] * 1e6), (int) (CoordinateConvert.wgs84ToBaidu(37.50, 121.40)[1] * 1e6));
		assertEquals(phone.getLatitudeE6(), map.geoPointCurrent.getLatitudeE6());
		assertEquals(phone.getLongitudeE6(), map.geoPointCurrent.getLongitudeE6());
	}

	private static int resource(RealtimeActivity realtime, int id) {
		return shadowOf(realtime.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The data page lists the OBD values, without the fault state, also when selected again; the screen's replies reach it only. */
	@Test
	public void dataListsTheObdValues() throws InterruptedException {
		MenuActivity menu = login("demo", "123456");
		RealtimeActivity left = tile(menu, 0, RealtimeActivity.class);
		tab(left, R.id.activity_realtime_textview_menu_data);
		click(left, R.id.activity_realtime_textview_back); // 返回, and again at once: the screen left still resends 2 s after its start
		destroy(left);
		run(800);
		RealtimeActivity realtime = tile(menu, 0, RealtimeActivity.class);
		run(2500);
		assertTrue(text(realtime, R.id.fragment_meter_textview_detail).contains("总里程"));

		tab(realtime, R.id.activity_realtime_textview_menu_data);
		tab(realtime, R.id.activity_realtime_textview_menu_meter); // the data page is left and made again
		tab(realtime, R.id.activity_realtime_textview_menu_data);
		waitFor("the OBD values", () -> realtime.findViewById(R.id.realtimedata_listview_obd) != null
				&& ((ListView) realtime.findViewById(R.id.realtimedata_listview_obd)).getAdapter().getCount() == 9);
		ListView list = realtime.findViewById(R.id.realtimedata_listview_obd);
		assertEquals("发动机转速", ((Map<?, ?>) list.getAdapter().getItem(0)).get("TITLE"));
		assertEquals("LSVNV4189C2000001", ((Map<?, ?>) list.getAdapter().getItem(8)).get("CONTENT"));
	}
}
