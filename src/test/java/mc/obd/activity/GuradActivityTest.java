/*
 * Robolectric tests of the guard screen reached from menu tile 6. Its state tab fills a list from
 * A4 frames read by GuardFragment.parseGPS, and a poller keeps it current; the second test feeds
 * frames straight to parseGPS to check which fields become rows. The fence tab sets a radius by
 * dragging; with HeartService running and the app in front, the car leaving the fence raises an
 * alarm dialog whose positive button cancels alarm and fence.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

import mc.activity.guard.GuardFragment;
import mc.cd01.service.HeartService;
import mc.obd.AppTest;
import mc.obd.bangtu.R;

public class GuradActivityTest extends AppTest {

	/** The state tab lists the car's doors, locks and signals from A4. */
	@Test
	public void stateTabListsTheCar() {
		GuradActivity guard = tile(login("demo", "123456"), 6, GuradActivity.class);
		// The list first shows --- in every row; waiting for a real CONTENT waits for the first A4
		// answer.
		waitFor("the state", () -> guard.findViewById(R.id.fragment_guard_listview) != null && !"---".equals(
				((Map<?, ?>) ((ListView) guard.findViewById(R.id.fragment_guard_listview)).getAdapter().getItem(0)).get("CONTENT")));
		ListView state = guard.findViewById(R.id.fragment_guard_listview);
		// Ten rows, from 左前门 down to the fence state, which is shown as 围栏关闭.
		assertEquals(10, state.getAdapter().getCount());
		assertEquals("左前门", ((Map<?, ?>) state.getAdapter().getItem(0)).get("TITLE"));
		assertEquals("关", ((Map<?, ?>) state.getAdapter().getItem(0)).get("CONTENT"));
		assertEquals("围栏关闭", ((Map<?, ?>) state.getAdapter().getItem(9)).get("CONTENT"));

		pause(guard); // the screen goes off and on: one poller goes on, none while paused
		resume(guard);
		// After a pause and resume, one polling thread must remain, not one per resume.
		waitFor("one poller", () -> threads(GuradActivity.class) == 1);
	}

	/** The rules of A4 in the state list: a 9-character head, no position, radius or TPMS rows, "--" read as off. */
	@Test
	public void stateRulesOfA4() {
		GuradActivity guard = tile(login("demo", "123456"), 6, GuradActivity.class);
		waitFor("the state page", () -> guard.findViewById(R.id.fragment_guard_listview) != null);
		// android:switcher:<container id>:<position> is the tag FragmentPagerAdapter gives its
		// pages, so position 0 is the state fragment.
		GuardFragment state = (GuardFragment) guard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_guard_fragment + ":0");
		ListView list = guard.findViewById(R.id.fragment_guard_listview);
		// Of the seven numbered fields, position, heading, TPMS and fence radius are dropped;
		// 尾箱门:开 and 围栏状态:-- remain, and -- is shown as 围栏关闭.
		state.parseGPS("***A4U1380@1=经度:121.4|2=纬度:37.4|3=方向角:90|4=尾箱门:开|5=TPMS:0|6=围栏状态:--|7=围栏半径:50###");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("开", ((Map<?, ?>) list.getAdapter().getItem(0)).get("CONTENT"));
		assertEquals("围栏关闭", ((Map<?, ?>) list.getAdapter().getItem(1)).get("CONTENT"));
		// Neither a frame with no fields nor a string without the *** and ### markers changes the
		// list, which still shows 开.
		state.parseGPS("***A4###");
		state.parseGPS("A4U1380@4=尾箱门:关");
		assertEquals("开", ((Map<?, ?>) list.getAdapter().getItem(0)).get("CONTENT"));
		// an empty field and ones that are not x=TITLE:CONTENT are skipped
		state.parseGPS("***A4U1380@||4=尾箱门:关|ACC|x:y=z###");
		// Only 4=尾箱门:关 has the number, title and content form, so it is the single row left.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("关", ((Map<?, ?>) list.getAdapter().getItem(0)).get("CONTENT"));
	}

	/** A dragged radius sets the fence; the car leaving it raises the alarm, whose "取消报警" cancels it. */
	@Test
	public void fenceAlarmAndItsCancelling() {
		// HeartService is what watches the fence and raises the alarm, so it is created before the
		// screen and destroyed at the end.
		HeartService heart = Robolectric.buildService(HeartService.class).create().get();
		GuradActivity guard = tile(login("demo", "123456"), 6, GuradActivity.class);
		click(guard, R.id.activity_guard_textview_menu_pen);
		assertEquals("围栏设置", text(guard, R.id.activity_guard_textview_title));
		// Before a fence is set the radius reads --米; the wait covers the car's position arriving.
		waitFor("the car", () -> text(guard, R.id.fragment_pen_textview_radius).equals("围栏半径:--米"));
		click(guard, R.id.fragment_pen_textview_set);
		// The first tap of 设置 turns the radius label into a drag control.
		assertEquals("左右滑动设置半径", text(guard, R.id.fragment_pen_textview_radius));
		View radius = guard.findViewById(R.id.fragment_pen_textview_radius);
		// Dragging from 10 to 140 across the label sets 50米.
		drag(radius, 10, 140);
		assertEquals("50米", text(guard, R.id.fragment_pen_textview_radius));
		long down = SystemClock.uptimeMillis(); // a tap leaves the radius
		radius.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 10, 0));
		// Down and up at the same spot 80 ms apart form a tap, not a drag, so the radius stays
		// 50米.
		radius.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 300, 10, 0));
		assertEquals("50米", text(guard, R.id.fragment_pen_textview_radius));
		// The second tap of 设置 sends the fence; its state becomes 已设置 once the answer comes.
		click(guard, R.id.fragment_pen_textview_set);
		assertEquals("围栏半径:50米", text(guard, R.id.fragment_pen_textview_radius));
		waitFor("the fence", () -> text(guard, R.id.fragment_pen_textview_state).equals("已设置"));
		assertEquals("围栏半径:50米", text(guard, R.id.fragment_pen_textview_radius));

		// the app is in front, so the alarm is a dialog
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(guard, GuradActivity.class);
		// The fake running-task list makes GuradActivity the top activity, which is what puts the
		// app in front.
		shadowOf((ActivityManager) guard.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		waitFor("the alarm", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		// The car's position lies outside the 50-metre fence, so a 位移报警 is raised.
		assertTrue(shadowOf(alarm).getMessage().toString().startsWith("位移报警"));
		// The positive button is 取消报警: it clears HeartService.alarmState and the fence goes back
		// to 未设置.
		alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the alarm off", () -> !HeartService.alarmState);
		waitFor("the fence cancelled", () -> text(guard, R.id.fragment_pen_textview_state).equals("未设置"));

		click(guard, R.id.fragment_pen_textview_set); // a fence set again alarms again
		drag(guard.findViewById(R.id.fragment_pen_textview_radius), 10, 140);
		click(guard, R.id.fragment_pen_textview_set);
		// Right after the second 设置 the state is 设置中, and alarmState is set again by the new
		// fence.
		assertEquals("设置中", text(guard, R.id.fragment_pen_textview_state));
		assertTrue(HeartService.alarmState);
		heart.onDestroy();
	}
}
