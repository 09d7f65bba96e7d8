/*
 * Robolectric tests of the report screen reached from menu tile 8, with its mileage-and-fuel,
 * alarm and maintenance tabs. pick opens a SelectDater on a date label, taps one of its buttons a
 * number of times and confirms; searchDays uses it for the mileage range and starts the search.
 * The tests cover paging between days of a result, the reset to the first day on a new result, the
 * span limits, the alarm list and the yearly maintenance records with their details.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class FormActivityTest extends AppTest {

	/** Picks a date with SelectDater: taps on one of its buttons, then sure. */
	private static void pick(FormActivity form, int label, int button, int taps) {
		// The tab's fragment may not be attached yet, so the wait happens before the label is
		// clicked.
		waitFor("the page", () -> form.findViewById(label) != null);
		click(form, label);
		Dialog dater = ShadowDialog.getLatestDialog();
		for (int i = 0; i < taps; i++) {
			dater.findViewById(button).performClick();
		}
		// Only sure writes the chosen date back to the label; closing the dialog any other way
		// would leave it unchanged.
		dater.findViewById(R.id.layout_dater_textview_sure).performClick();
	}

	/** Searches the mileage and fuel from a number of days before today to another. */
	private static void searchDays(FormActivity form, int from, int to) {
		// from and to are counted in day-reduce taps, so searchDays(form, 2, 1) asks for two days
		// ago through yesterday.
		pick(form, R.id.fragment_milefuel_textview_stardate, R.id.pop_picker_day_reduce, from);
		pick(form, R.id.fragment_milefuel_textview_enddate, R.id.pop_picker_day_reduce, to);
		click(form, R.id.fragment_milefuel_textview_search);
	}

	/** Two days of hourly mileage and fuel, their totals and the arrows between the days. */
	@Test
	public void mileageAndFuelOfTwoDays() {
		FormActivity form = tile(login("demo", "123456"), 8, FormActivity.class);
		// The range covers two days ago and yesterday, so the result holds two days.
		searchDays(form, 2, 1);
		String day1 = LocalDate.now().minusDays(2).toString();
		// A finished search shows its first day's date in the chart header.
		waitFor("the chart", () -> text(form, R.id.fragment_milefuel_textview_date).equals("(日期:" + day1 + ")"));
		assertEquals("里程:4公里", text(form, R.id.fragment_milefuel_textview_day_mile));
		assertEquals("油耗:0.3升", text(form, R.id.fragment_milefuel_textview_day_fuel));
		// The hour line shows 1.9 km out of the day's 4 km, one hour's share of the day.
		assertEquals("里程:1.9公里", text(form, R.id.fragment_milefuel_textview_hour_mile));
		ViewGroup chart = form.findViewById(R.id.fragment_milefuel_layout_bottom);
		assertEquals(1, chart.getChildCount());
		Canvas canvas = new Canvas();
		chart.getChildAt(0).draw(canvas);
		assertEquals(48, shadowOf(canvas).getRectPaintHistoryCount()); // a mileage and a fuel bar in each of the 24 hours

		// Right moves to yesterday; a second right stays there because yesterday is the last day
		// of the result.
		click(form, R.id.fragment_milefuel_imageview_right);
		assertEquals("(日期:" + LocalDate.now().minusDays(1) + ")", text(form, R.id.fragment_milefuel_textview_date));
		click(form, R.id.fragment_milefuel_imageview_right);
		assertEquals("(日期:" + LocalDate.now().minusDays(1) + ")", text(form, R.id.fragment_milefuel_textview_date));
		// Left goes back one day, to the first day of the result.
		click(form, R.id.fragment_milefuel_imageview_left);
		assertEquals("(日期:" + day1 + ")", text(form, R.id.fragment_milefuel_textview_date));
	}

	/** A new result starts at its first day: from the third day of three, a one-day result's left arrow stays. */
	@Test
	public void newResultStartsAtItsFirstDay() {
		FormActivity form = tile(login("demo", "123456"), 8, FormActivity.class);
		// Three days, from three days ago to yesterday; two right taps reach the third.
		searchDays(form, 3, 1);
		String third = "(日期:" + LocalDate.now().minusDays(1) + ")";
		waitFor("the chart", () -> text(form, R.id.fragment_milefuel_textview_date).equals("(日期:" + LocalDate.now().minusDays(3) + ")"));
		click(form, R.id.fragment_milefuel_imageview_right);
		click(form, R.id.fragment_milefuel_imageview_right);
		assertEquals(third, text(form, R.id.fragment_milefuel_textview_date));

		// The new search covers two days ago only; the result has a single day.
		searchDays(form, 2, 2);
		String one = "(日期:" + LocalDate.now().minusDays(2) + ")";
		waitFor("the one day", () -> text(form, R.id.fragment_milefuel_textview_date).equals(one));
		// Left does nothing here, which shows the shown day was reset to the new result's first
		// day and not kept at the third.
		click(form, R.id.fragment_milefuel_imageview_left);
		assertEquals(one, text(form, R.id.fragment_milefuel_textview_date));
	}

	/** The span checks: mileage and fuel up to 3 days, alarms up to 30. */
	@Test
	public void spansPastTheLimitAreRefused() {
		FormActivity form = tile(login("demo", "123456"), 8, FormActivity.class);
		// Four taps put the start four days back; with the end left as it was the span exceeds 3
		// days and is refused by a toast.
		pick(form, R.id.fragment_milefuel_textview_stardate, R.id.pop_picker_day_reduce, 4);
		click(form, R.id.fragment_milefuel_textview_search);
		assertEquals("日期跨度超过3天", ShadowToast.getTextOfLatestToast());
		click(form, R.id.activity_form_textview_menu_alarm);
		// On the alarm tab the limit is 30 days, so 31 day-reduce taps are refused.
		pick(form, R.id.fragment_alarm_textview_stardate, R.id.pop_picker_day_reduce, 31);
		click(form, R.id.fragment_alarm_textview_search);
		assertEquals("日期跨度超过30天", ShadowToast.getTextOfLatestToast());
	}

	/** The alarms of a range. */
	@Test
	public void alarmsOfARange() {
		FormActivity form = tile(login("demo", "123456"), 8, FormActivity.class);
		click(form, R.id.activity_form_textview_menu_alarm);
		pick(form, R.id.fragment_alarm_textview_stardate, R.id.pop_picker_day_reduce, 3);
		click(form, R.id.fragment_alarm_textview_search);
		ListView alarms = form.findViewById(R.id.fragment_alarm_listview);
		// The three alarms of the range; the first is a speeding alarm from yesterday at 08:01:20.
		waitFor("the alarms", () -> alarms.getAdapter().getCount() == 3);
		assertEquals(LocalDate.now().minusDays(1) + " 08:01:20 超速报警", ((Map<?, ?>) alarms.getAdapter().getItem(0)).get("TITLE"));
	}

	/** The maintenance records of a year and a record's details. */
	@Test
	public void maintenanceOfAYear() {
		FormActivity form = tile(login("demo", "123456"), 8, FormActivity.class);
		click(form, R.id.activity_form_textview_menu_upkeep);
		// Taps year-reduce once per year since 2026, so the label reaches 2026; for example, in
		// 2027 that is one tap.
		pick(form, R.id.fragment_upkeep_textview_date, R.id.pop_picker_year_reduce, LocalDate.now().getYear() - 2026);
		assertEquals("起始:2026", text(form, R.id.fragment_upkeep_textview_date));
		click(form, R.id.fragment_upkeep_textview_search);
		ListView records = form.findViewById(R.id.fragment_upkeep_listview);
		waitFor("the records", () -> records.getAdapter().getCount() == 2);
		assertEquals("您的爱车在2026-03-15进行了维修保养", ((Map<?, ?>) records.getAdapter().getItem(0)).get("TITLE"));
		View second = records.getChildAt(1);
		// Tapping a record shows its date and the work done in the details panel.
		records.performItemClick(second, 1, 1);
		assertEquals("日期2026-09-10\n更换刹车片,检查轮胎", text(form, R.id.fragment_upkeep_textview_content));

		// The taps count from the current year, as the first pick does, so the label reaches 2024.
		pick(form, R.id.fragment_upkeep_textview_date, R.id.pop_picker_year_reduce, LocalDate.now().getYear() - 2024);
		click(form, R.id.fragment_upkeep_textview_search); // a year without records: its placeholder has no details
		waitFor("no records", () -> "~暂无保养记录~".equals(((Map<?, ?>) records.getAdapter().getItem(0)).get("TITLE")));
		records.performItemClick(records.getChildAt(0), 0, 0);
		assertEquals("~暂无保养详情~", text(form, R.id.fragment_upkeep_textview_content));
	}
}
