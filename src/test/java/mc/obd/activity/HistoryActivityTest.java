/*
 * Robolectric tests of track replay reached from menu tile 4. pick sets the start or end time in
 * SelectPicker by tapping its add and reduce buttons; the search then loads a track that plays
 * along the SeekBar. The test covers the span limit, speeds, pause, seeking, a second range
 * replayed after 返回, and a failed search. playing times a number of steps and lines counts the
 * segments drawn on the map.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class HistoryActivityTest extends AppTest {

	/**
	 * A span over 3 days is refused; a picked span plays its track, with speeds, pause and seek; after
	 * 返回 another range plays its own track from its start at the shown speed.
	 */
	@Test
	public void trackPlaysWithSpeedsPauseAndSeek() throws Exception {
		MenuActivity menu = login("demo", "123456");
		HistoryActivity history = tile(menu, 4, HistoryActivity.class);

		// A start one year back gives a span over 3 days, which is refused with a toast.
		pick(history, R.id.fragment_search_textview_start, LocalDateTime.now().minusYears(1));
		click(history, R.id.fragment_search_textview_search);
		assertEquals("日期跨度超过3天", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nor is the wait dialog left

		pick(history, R.id.fragment_search_textview_start, LocalDateTime.now().minusDays(2));
		String twoDaysAgo = LocalDate.now().minusDays(2).toString();
		assertTrue(text(history, R.id.fragment_search_textview_start).startsWith("起始:" + twoDaysAgo + " "));
		click(history, R.id.fragment_search_textview_search);
		SeekBar seek = history.findViewById(R.id.activity_history_seekbar);
		// The seek bar appears with a non-zero max once the track's points are loaded.
		waitFor("the track", () -> seek.getVisibility() == View.VISIBLE && seek.getMax() > 0);
		String first = text(history, R.id.activity_history_textview_rec);
		waitFor("the next point", () -> !text(history, R.id.activity_history_textview_rec).equals(first));
		assertTrue(text(history, R.id.fragment_play_textview_play_left_up).startsWith("速度\n"));

		// Four taps of fast show x8, and one tap of slow then shows x4.
		for (int i = 0; i < 4; i++) {
			click(history, R.id.fragment_play_textview_playfast);
		}
		assertEquals("x8", text(history, R.id.fragment_play_textview_play));
		// Times four points at x8 so that the second range can be compared with it below.
		long firstQuery = playing(seek, 4);
		click(history, R.id.fragment_play_textview_playslow);
		assertEquals("x4", text(history, R.id.fragment_play_textview_play));
		// Tapping the speed label pauses playback and clears its text; tapping again resumes at
		// x4.
		click(history, R.id.fragment_play_textview_play);
		assertEquals("", text(history, R.id.fragment_play_textview_play));
		// Seeking to the end shows the last point of the track, yesterday at 18:02:40.
		seek.setProgress(seek.getMax());
		assertEquals(LocalDate.now().minusDays(1) + " 18:02:40", text(history, R.id.activity_history_textview_rec));
		seek.setProgress(12); // 返回 is tapped mid-track
		click(history, R.id.fragment_play_textview_play);
		assertEquals("x4", text(history, R.id.fragment_play_textview_play));

		// The first 返回 goes back to the search panel without finishing the activity.
		click(history, R.id.activity_history_textview_back); // back to the search panel
		assertFalse(history.isFinishing());
		LocalDate threeDaysAgo = LocalDate.now().minusDays(3); // another range plays from its own start
		// A one-hour range three days ago whose track starts at 12:30:00.
		pick(history, R.id.fragment_search_textview_start, threeDaysAgo.atTime(12, 0));
		pick(history, R.id.fragment_search_textview_end, threeDaysAgo.atTime(13, 0));
		click(history, R.id.fragment_search_textview_search);
		waitFor("the new track", () -> text(history, R.id.activity_history_textview_rec).startsWith(threeDaysAgo.toString()));
		assertEquals(threeDaysAgo + " 12:30:00", text(history, R.id.activity_history_textview_rec));
		// The new track starts at step 0, not at the 12 where the first one was left.
		assertEquals(0, seek.getProgress());
		assertEquals(0, lines(history)); // none of the first track
		click(history, R.id.fragment_play_textview_play);
		click(history, R.id.fragment_play_textview_playfast);
		assertEquals("x8", text(history, R.id.fragment_play_textview_play));
		// At x8 again, four points must take about as long as on the first track, within 20
		// percent, so the speed was not doubled or halved by 返回.
		assertEquals(1.0, (double) playing(seek, 4) / firstQuery, 0.2);
		click(history, R.id.activity_history_textview_back);
		assertNotNull(history.findViewById(R.id.fragment_search_textview_search));
		server.close(); // a search when the server cannot be reached says so
		click(history, R.id.fragment_search_textview_search);
		waitForToast("网络异常");
		// The failed search also closes its wait dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// From the search panel, 返回 finishes the activity.
		click(history, R.id.activity_history_textview_back);
		assertTrue(history.isFinishing());
	}

	/** Milliseconds that playback takes for a number of points, counted from a step. */
	private static long playing(SeekBar seek, int points) {
		int before = seek.getProgress();
		// Waits for a change first so that timing starts right on a step; for example, from 5 it
		// waits for 6 and then times until progress is at least 10.
		waitFor("a step", () -> seek.getProgress() != before);
		int from = seek.getProgress();
		long start = System.currentTimeMillis();
		waitFor(points + " points", () -> seek.getProgress() >= from + points);
		return System.currentTimeMillis() - start;
	}

	/** The line segments drawn on the map. */
	private static int lines(HistoryActivity history) throws ReflectiveOperationException {
		// The segments are read by reflection from the graphics field of each GraphicsOverlay, and
		// the list sizes are summed.
		Field graphics = GraphicsOverlay.class.getDeclaredField("graphics");
		graphics.setAccessible(true);
		int count = 0;
		for (Overlay overlay : ((MapView) history.findViewById(R.id.activity_history_mapview)).getOverlays()) {
			if (overlay instanceof GraphicsOverlay) {
				count += ((List<?>) graphics.get(overlay)).size();
			}
		}
		return count;
	}

	/** Sets the start or end with SelectPicker to a time: taps on its day, hour, minute and second buttons, then sure. */
	private static void pick(HistoryActivity history, int label, LocalDateTime time) {
		click(history, label);
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		int[][] buttons = {{R.id.pop_picker_day_add, R.id.pop_picker_day_reduce}, {R.id.pop_picker_hour_add, R.id.pop_picker_hour_reduce},
				{R.id.pop_picker_minute_add, R.id.pop_picker_minute_reduce}, {R.id.pop_picker_second_add, R.id.pop_picker_second_reduce}};
		// The taps are signed differences from what the picker shows, for example hour 14 shown
		// and 12 wanted gives -2.
		long[] taps = {ChronoUnit.DAYS.between(LocalDate.parse(text(picker, R.id.layout_picker_textview_date)), time.toLocalDate()),
				time.getHour() - Integer.parseInt(text(picker, R.id.pop_picker_hour)),
				time.getMinute() - Integer.parseInt(text(picker, R.id.pop_picker_minute)),
				time.getSecond() - Integer.parseInt(text(picker, R.id.pop_picker_second))};
		for (int i = 0; i < taps.length; i++) {
			for (long tap = 0; tap < Math.abs(taps[i]); tap++) {
				// A positive difference taps the add button and a negative one the reduce button,
				// once per unit.
				click(picker, buttons[i][taps[i] > 0 ? 0 : 1]);
			}
		}
		// Only sure writes the picked time to the label.
		click(picker, R.id.layout_picker_textview_sure);
	}
}
