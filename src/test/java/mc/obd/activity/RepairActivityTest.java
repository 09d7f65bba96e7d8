package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class RepairActivityTest extends AppTest {

	/** J21: the state from A6; minutes set by a drag go out as A5 "@2|seconds"; "设置成功"; then repair mode. */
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
}
