package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class HistoryActivityTest extends AppTest {

	/** A span over 3 days is refused; a picked span plays its track, with speeds, pause and seek. */
	@Test
	public void trackPlaysWithSpeedsPauseAndSeek() throws Exception {
		MenuActivity menu = login("demo", "123456");
		HistoryActivity history = tile(menu, 4, HistoryActivity.class);

		pickStart(history, R.id.pop_picker_year_reduce, 1);
		click(history, R.id.fragment_search_textview_search);
		assertEquals("日期跨度超过3天", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nor is the wait dialog left

		pickStart(history, R.id.pop_picker_day_reduce, 2);
		String twoDaysAgo = LocalDate.now().minusDays(2).toString();
		assertTrue(text(history, R.id.fragment_search_textview_start).startsWith("起始:" + twoDaysAgo + " "));
		click(history, R.id.fragment_search_textview_search);
		SeekBar seek = history.findViewById(R.id.activity_history_seekbar);
		waitFor("the track", () -> seek.getVisibility() == View.VISIBLE && seek.getMax() > 0);
		String first = text(history, R.id.activity_history_textview_rec);
		waitFor("the next point", () -> !text(history, R.id.activity_history_textview_rec).equals(first));
		assertTrue(text(history, R.id.fragment_play_textview_play_left_up).startsWith("速度\n"));

		for (int i = 0; i < 4; i++) {
			click(history, R.id.fragment_play_textview_playfast);
		}
		assertEquals("x8", text(history, R.id.fragment_play_textview_play));
		click(history, R.id.fragment_play_textview_playslow);
		assertEquals("x4", text(history, R.id.fragment_play_textview_play));
		click(history, R.id.fragment_play_textview_play);
		assertEquals("", text(history, R.id.fragment_play_textview_play));
		seek.setProgress(seek.getMax());
		assertEquals(LocalDate.now().minusDays(1) + " 18:02:40", text(history, R.id.activity_history_textview_rec));
		click(history, R.id.fragment_play_textview_play);
		assertEquals("x4", text(history, R.id.fragment_play_textview_play));

		click(history, R.id.activity_history_textview_back); // back to the search panel
		assertFalse(history.isFinishing());
		assertNotNull(history.findViewById(R.id.fragment_search_textview_search));
		server.close(); // a search when the server cannot be reached says so
		click(history, R.id.fragment_search_textview_search);
		waitForToast("网络异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(history, R.id.activity_history_textview_back);
		assertTrue(history.isFinishing());
	}

	/** Picks the start with SelectPicker: a number of taps on one of its buttons, then sure. */
	private static void pickStart(HistoryActivity history, int button, int taps) {
		click(history, R.id.fragment_search_textview_start);
		Dialog picker = ShadowDialog.getLatestDialog();
		for (int i = 0; i < taps; i++) {
			picker.findViewById(button).performClick();
		}
		picker.findViewById(R.id.layout_picker_textview_sure).performClick();
	}
}
