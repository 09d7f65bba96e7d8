/*
 * Checks the main menu after a login. Ad images are fetched: a version is stored in the ad table
 * and the files are stored on external storage, then shown by the login screen and the banner.
 * Each of the nine grid tiles and the four bottom bar items starts its own screen, and the chat
 * and heartbeat services start. The banner turns by a timer and follows swipes, and a dragged tile
 * order is saved to the menu table and read back on the next start.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mc.cd01.service.ChatService;
import mc.cd01.service.HeartService;
import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.database.Query;

public class MenuActivityTest extends AppTest {

	/**
	 * Screens in the grid's default order: index i is the tile at position i.
	 */
	private static final Class<?>[] TILES = {RealtimeActivity.class, DriveActivity.class, S4Activity.class, CompanyActivity.class,
			HistoryActivity.class, HelpActivity.class, GuradActivity.class, RepairActivity.class, FormActivity.class};

	/** After a login the logo and five ads are fetched; the login screen and the banner show them. */
	@Test
	public void adImagesAreFetchedAndShown() {
		MenuActivity first = login("demo", "123456");
		// The ad table's image value reads "2" once the images have been stored.
		waitFor("the images' version", () -> "2".equals(new Query(first).select("ad", "image")));
		// The fetched image is a real file of more than 1 KB, not an empty placeholder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "obdload/FILEMC5.JPG").length() > 1024);

		click(first, R.id.activity_main_textview_setting);
		SettingActivity setting = next(SettingActivity.class);
		// Exiting the login from settings opens the login screen again.
		click(setting, R.id.activity_setting_textview_exitlogin);
		destroy(first);
		LoginActivity login = next(LoginActivity.class);
		ImageView logo = login.findViewById(R.id.activity_login_imageview_logo);
		// A width of 40 shows the fetched logo is drawn, not a packaged drawable.
		assertEquals(40, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		assertEquals("冬季用车请注意检查胎压", text(login, R.id.activity_login_textview_ad));

		destroy(login);
		MenuActivity menu = login("demo", "123456");
		ImageSwitcher banner = menu.findViewById(R.id.activity_main_imageswitcher);
		assertEquals(40, ((BitmapDrawable) ((ImageView) banner.getCurrentView()).getDrawable()).getBitmap().getWidth());
	}

	/** On a first run the nine tiles and the bottom bar open their screens; the services start. */
	@Test
	public void tilesAndBottomBarOpenTheirScreens() {
		MenuActivity menu = login("demo", "123456");
		List<String> services = new ArrayList<>();
		// Drains the queue of started services, since several may have started.
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			services.add(service.getComponent().getClassName());
		}
		assertTrue(services.contains(ChatService.class.getName()));
		assertTrue(services.contains(HeartService.class.getName()));

		GridView grid = menu.findViewById(R.id.activity_main_gridview);
		for (int i = 0; i < TILES.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(TILES[i].getName(), nextStarted());
		}
		int[] bar = {R.id.activity_main_textview_search, R.id.activity_main_textview_communication, R.id.activity_main_textview_setting,
				R.id.activity_main_textview_guide};
		Class<?>[] screens = {SearchActivity.class, ChatActivity.class, SettingActivity.class, GuideActivity.class};
		for (int i = 0; i < bar.length; i++) {
			click(menu, bar[i]);
			assertEquals(screens[i].getName(), nextStarted());
		}
	}

	/** The banner turns by itself every 5 s, also after the menu was paused and resumed, and follows a swipe either way. */
	@Test
	public void bannerTurnsAndFollowsSwipes() {
		MenuActivity menu = login("demo", "123456");
		pause(menu); // partly covered, then in front again
		resume(menu);
		ImageView pointer = menu.findViewById(R.id.activity_main_imageview_pointer);
		// The pointer's background resource shows which banner image is current; pointer_2 means
		// one turn has happened.
		waitFor("the banner to turn", () -> shadowOf(pointer.getBackground()).getCreatedFromResId() == R.drawable.pointer_2);
		ImageSwitcher banner = menu.findViewById(R.id.activity_main_imageswitcher);
		// A drag from 300 to 50 moves forward to the third image; two drags from 50 to 300 step
		// back to the first.
		drag(banner, 300, 50);
		assertEquals(R.drawable.pointer_3, shadowOf(pointer.getBackground()).getCreatedFromResId());
		drag(banner, 50, 300);
		drag(banner, 50, 300);
		assertEquals(R.drawable.pointer_1, shadowOf(pointer.getBackground()).getCreatedFromResId());
	}

	/** A dragged tile moves; the order shown is saved and comes back on the next start. */
	@Test
	public void draggedTileOrderIsSavedAndRestored() {
		MenuActivity menu = login("demo", "123456");
		GridView grid = menu.findViewById(R.id.activity_main_gridview);
		View from = grid.getChildAt(0), to = grid.getChildAt(2);
		long down = SystemClock.uptimeMillis();
		// The press lands 5 px inside the first tile.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		// One second of posted work runs while the tile is held, before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float x = to.getLeft() + 5, y = to.getTop() + 5;
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Tile 0 dropped on slot 2 gives the order 1, 2, 0, 3: drive, 4S, realtime, company.
		int[] shown = {R.drawable.menu_drive, R.drawable.menu_4s, R.drawable.menu_realtime, R.drawable.menu_company};
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], ((Map<?, ?>) grid.getAdapter().getItem(i)).get("IMAGE"));
		}

		destroy(menu);
		// The order is saved when the menu is destroyed, as the tiles' default indices joined by
		// commas.
		assertEquals("1,2,0,3,4,5,6,7,8", new Query(menu).select("menu", "menu"));
		menu = start(MenuActivity.class);
		grid = menu.findViewById(R.id.activity_main_gridview);
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], ((Map<?, ?>) grid.getAdapter().getItem(i)).get("IMAGE"));
		}
		// Slot 2 now holds the realtime tile, so the click follows the moved tile, not the
		// position.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(RealtimeActivity.class.getName(), nextStarted());
	}

	/**
	 * Class name of the next activity in Robolectric's queue of started activities.
	 */
	private static String nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}
}
