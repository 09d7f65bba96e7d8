package mc.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mc.cd01.service.HeartService;
import mc.obd.activity.CompanyActivity;
import mc.obd.activity.DriveActivity;
import mc.obd.activity.FormActivity;
import mc.obd.activity.GuradActivity;
import mc.obd.activity.HelpActivity;
import mc.obd.activity.HistoryActivity;
import mc.obd.activity.LoginActivity;
import mc.obd.activity.LoginingActivity;
import mc.obd.activity.MenuActivity;
import mc.obd.activity.RealtimeActivity;
import mc.obd.activity.RepairActivity;
import mc.obd.activity.S4Activity;
import mc.obd.activity.SettingActivity;
import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;
import server.ObdServer;

/**
 * Runs the app under Robolectric against a fresh in-process stand-in server (stubs/server), with
 * the server address setting pointing at it. The app keeps its state in statics, which outlive a
 * test in Robolectric's shared sandbox, so each test starts them over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ObdServer server;
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	private static boolean pollersStopping;

	@Before
	public void startServer() throws Exception {
		server = ObdServer.start(0, 0, new File("stubs/server"));
		System.setProperty("obd.server", "127.0.0.1:" + server.getMainPort());
		StringResource.addressServer = System.getProperty("obd.server");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's clock starts in 1970; DateManager reads the hour from it
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		StringResource.terminalNumber = StringResource.account = StringResource.pwd = StringResource.vehicleNumber = null;
		StringResource.addressGPS = null;
		StringResource.listCompany = new ArrayList<>();
		StringResource.listVehicle = new ArrayList<>();
		StringResource.listServer = new ArrayList<>();
		StringResource.listInsurance = new ArrayList<>();
		StringResource.menuInt = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
		StringResource.menuActivity = new Activity[]{new RealtimeActivity(), new DriveActivity(), new S4Activity(), new CompanyActivity(),
				new HistoryActivity(), new HelpActivity(), new GuradActivity(), new RepairActivity(), new FormActivity()};
		LoginingActivity.result = -100;
		LoginActivity.accountNextActivity = null;
		MenuActivity.context = null;
		SettingActivity.context = null;
		HeartService.socketGPS = null;
		HeartService.alarmState = false;
	}

	@After
	public void stopServer() throws Exception {
		// replies still on their way would reach the next test's main looper
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		for (Activity activity : new ArrayList<>(controllers.keySet())) {
			destroy(activity);
		}
		for (long end = System.currentTimeMillis() + 2100; pollersStopping && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		pollersStopping = false;
		if (HeartService.socketGPS != null) {
			HeartService.socketGPS.closeSocket();
		}
		server.close();
	}

	/** Runs the main looper, as the phone would, until the condition holds (15 s at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> activity) {
		return setup(Robolectric.buildActivity(activity));
	}

	private static <T extends Activity> T setup(ActivityController<T> controller) {
		T activity = controller.setup().get();
		controllers.put(activity, controller);
		return activity;
	}

	/** The system's part when an activity leaves the screen, comes back or is destroyed. */
	protected static void pause(Activity activity) {
		controllers.get(activity).pause();
	}

	protected static void resume(Activity activity) {
		controllers.get(activity).resume();
	}

	protected static void destroy(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<?> controller = controllers.remove(activity);
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		if (activity instanceof RealtimeActivity) {
			// its poller may still resend once within 2 s of onDestroy; as if a reply came
			try {
				for (String name : new String[]{"counterSleep", "isArrived"}) {
					Field field = RealtimeActivity.class.getDeclaredField(name);
					field.setAccessible(true);
					field.set(activity, name.equals("isArrived") ? (Object) true : (Object) 100);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			pollersStopping = true;
		}
	}

	/** The live threads that run code of the given screen, such as its pollers. */
	protected static int threads(Class<?> screen) {
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(screen.getName() + "$") && frame.getMethodName().equals("run")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	/** The phone's main looper for a while. */
	protected static void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity the app asked for last, which must be of the given class. */
	protected static <T extends Activity> T next(Class<T> activity) {
		waitFor(activity.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return setup(Robolectric.buildActivity(activity, intent));
	}

	/** Logs in from the login screen, as the user does, and returns the menu. */
	protected static MenuActivity login(String account, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.activity_login_edittext_account, account);
		type(login, R.id.activity_login_edittext_password, password);
		login.findViewById(R.id.activity_login_imageview_login).performClick();
		return loggedIn();
	}

	/** Follows a login under way through LoginingActivity to the menu. */
	protected static MenuActivity loggedIn() {
		LoginingActivity logining = next(LoginingActivity.class);
		MenuActivity menu = next(MenuActivity.class);
		destroy(logining);
		return menu;
	}

	/** Taps a tile of the menu and returns the screen it opens. */
	protected static <T extends Activity> T tile(MenuActivity menu, int index, Class<T> screen) {
		GridView grid = menu.findViewById(R.id.activity_main_gridview);
		grid.performItemClick(grid.getChildAt(index), index, index);
		return next(screen);
	}

	/** Taps a tab of a paged screen and lets the pager turn to its page, as a second of drawn frames would. */
	protected static void tab(Activity activity, int id) {
		click(activity, id);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		decor.draw(frame); // the pager's scroll reaches the page
		decor.draw(frame); // and the pager lets the pages past its neighbours go
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number the app dialled last (ACTION_CALL). */
	protected static String nextCall() {
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	/** A finger put down at fromX, moved to toX and lifted there. */
	protected static void drag(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		View view = root.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void waitForToast(String toast) {
		waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
