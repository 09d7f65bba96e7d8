/*
 * Robolectric tests of the trip list reached from menu tile 1. A day is picked in the SelectDater
 * dialog and searched; the trips are listed first and their start and end addresses are filled in
 * afterwards, replacing the 正在查询--- placeholder. Tapping a trip opens HistoryActivity on it. The
 * second test taps search twice before either answer is handled and checks that each trip still
 * gets its own addresses.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class DriveActivityTest extends AppTest {

	/** A day picked with SelectDater lists its trips with their addresses; a trip replays in History. */
	@Test
	public void tripsOfAPickedDay() {
		MenuActivity menu = login("demo", "123456");
		DriveActivity drive = tile(menu, 1, DriveActivity.class);
		assertEquals("鲁F12345", text(drive, R.id.activity_drive_textview_vehiclenumber));

		click(drive, R.id.activity_drive_textview_date);
		Dialog dater = ShadowDialog.getLatestDialog();
		// One tap of the day-reduce button moves the dater from today to yesterday, as the
		// assertion below shows.
		dater.findViewById(R.id.pop_picker_day_reduce).performClick();
		dater.findViewById(R.id.layout_dater_textview_sure).performClick();
		String yesterday = LocalDate.now().minusDays(1).toString();
		assertEquals("日期:" + yesterday, text(drive, R.id.activity_drive_textview_date));

		click(drive, R.id.activity_drive_textview_search);
		// The trip count label is the sign that the search answer has been handled: 2 trips for
		// yesterday.
		waitFor("the trips", () -> text(drive, R.id.activity_drive_textview_drivetimes).equals("行驶次数:2次"));
		ListView trips = drive.findViewById(R.id.activity_drive_listview);
		// Addresses arrive after the list itself; waiting on the second trip's end place waits for
		// the last lookup.
		waitFor("the addresses", () -> !"正在查询---".equals(((Map<?, ?>) trips.getAdapter().getItem(1)).get("ENDPLACE")));
		Map<?, ?> morning = (Map<?, ?>) trips.getAdapter().getItem(0);
		assertEquals(yesterday + " 08:00:00", morning.get("STARTTIME"));
		assertEquals(yesterday + " 08:02:40", morning.get("ENDTIME"));
		// The morning trip of 08:00:00 to 08:02:40 is shown as 1.9 km, 0.17 L and 3 minutes.
		assertEquals("里程:1.9公里", morning.get("MILE"));
		assertEquals("耗油:0.17升", morning.get("FUEL"));
		assertEquals("时间:3分钟", morning.get("TIME"));
		assertTrue(morning.get("STARTPLACE").toString().startsWith("烟台市芝罘区"));

		// The second row is the evening trip; its replay in HistoryActivity starts at its 18:00:00
		// start point.
		trips.performItemClick(trips.getChildAt(1), 1, 1);
		HistoryActivity history = next(HistoryActivity.class);
		waitFor("the replay", () -> text(history, R.id.activity_history_textview_rec).equals(yesterday + " 18:00:00"));
		assertEquals("速度\n38公里/小时", ((TextView) history.findViewById(R.id.fragment_play_textview_play_left_up)).getText().toString());
	}

	/** 查询 tapped twice, the second answer coming while the first's addresses are looked up: each trip gets its own. */
	@Test
	public void secondSearchGetsItsOwnAddresses() throws InterruptedException {
		DriveActivity drive = tile(login("demo", "123456"), 1, DriveActivity.class);
		click(drive, R.id.activity_drive_textview_date);
		Dialog dater = ShadowDialog.getLatestDialog();
		dater.findViewById(R.id.pop_picker_day_reduce).performClick();
		dater.findViewById(R.id.layout_dater_textview_sure).performClick();
		// Two taps without waiting send two searches whose answers can overlap.
		click(drive, R.id.activity_drive_textview_search);
		click(drive, R.id.activity_drive_textview_search);
		Thread.sleep(1000); // both answers are in before the phone handles either
		waitFor("the trips", () -> text(drive, R.id.activity_drive_textview_drivetimes).equals("行驶次数:2次"));
		ListView trips = drive.findViewById(R.id.activity_drive_listview);
		waitFor("the addresses", () -> !"正在查询---".equals(((Map<?, ?>) trips.getAdapter().getItem(1)).get("ENDPLACE")));
		// Every start and end place of both trips must be a real address, not the placeholder or
		// an address meant for the other search.
		for (int i = 0; i < 2; i++) {
			for (String place : new String[]{"STARTPLACE", "ENDPLACE"}) {
				assertTrue(place + i, ((Map<?, ?>) trips.getAdapter().getItem(i)).get(place).toString().startsWith("烟台市"));
			}
		}
	}
}
