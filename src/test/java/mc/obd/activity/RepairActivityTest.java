package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class RepairActivityTest extends AppTest {

	/** The state from A6; minutes set by a drag go out as A5 "@2|seconds"; "设置成功"; then repair mode. */
	@Test
	public void repairModeIsSetByADrag() {
		MenuActivity menu = login("demo", "123456");
		RepairActivity repair = tile(menu, 7, RepairActivity.class);
		waitFor("the first state", () -> text(repair, R.id.activity_repair_textview_state).equals("未设置")
				&& text(repair, R.id.activity_repair_textview_time).equals("时间:--分钟"));

		click(repair, R.id.activity_repair_textview_set);
		assertEquals("左右滑动设置时间", text(repair, R.id.activity_repair_textview_time));
		drag(repair.findViewById(R.id.activity_repair_textview_time), 0, 1000);
		assertEquals("10分钟", text(repair, R.id.activity_repair_textview_time));
		click(repair, R.id.activity_repair_textview_set);
		assertEquals("设置中", text(repair, R.id.activity_repair_textview_state));
		waitForToast("设置成功"); // sent at the next poll

		destroy(repair);
		RepairActivity again = start(RepairActivity.class);
		waitFor("repair mode", () -> text(again, R.id.activity_repair_textview_state).equals("维修中"));
		String minutes = text(again, R.id.activity_repair_textview_time);
		assertTrue(minutes, minutes.equals("时间:10分钟") || minutes.equals("时间:9分钟"));
	}

	/**
	 * The rules of setting: a drag over several moves counts its way once; 0 confirmed over a set
	 * state cancels; a set command confirmed while a query is answered still goes out.
	 */
	@Test
	public void settingRules() throws InterruptedException {
		RepairActivity repair = tile(login("demo", "123456"), 7, RepairActivity.class);
		click(repair, R.id.activity_repair_textview_set);
		View time = repair.findViewById(R.id.activity_repair_textview_time);
		long down = SystemClock.uptimeMillis();
		time.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 10, 0));
		for (int x = 250; x <= 1000; x += 250) {
			time.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		time.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 1000, 10, 0));
		assertEquals("10分钟", text(repair, R.id.activity_repair_textview_time));

		Thread.sleep(1500); // the first query goes out 1 s after opening; its answer is on its way
		shadowOf(Looper.getMainLooper()).idle();
		click(repair, R.id.activity_repair_textview_set);
		assertEquals("设置中", text(repair, R.id.activity_repair_textview_state));
		click(repair, R.id.activity_repair_textview_set);
		drag(time, 1200, 0);
		assertEquals("关闭", text(repair, R.id.activity_repair_textview_time));
		click(repair, R.id.activity_repair_textview_set);
		assertEquals("取消中", text(repair, R.id.activity_repair_textview_state));
		waitForToast("设置成功"); // sent at the next poll
	}
}
