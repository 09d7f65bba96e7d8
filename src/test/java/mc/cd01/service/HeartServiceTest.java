package mc.cd01.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import mc.obd.AppTest;
import mc.obd.activity.MenuActivity;
import mc.obd.activity.RealtimeActivity;

public class HeartServiceTest extends AppTest {

	/** The heartbeat, started before the login, carries the logged-in terminal; a cut power is notified in the background, at each beat alone. */
	@Test
	public void powerCutIsNotifiedInTheBackground() {
		HeartService heart = Robolectric.buildService(HeartService.class).create().get();
		MenuActivity menu = login("test2", "654321");
		tile(menu, 0, RealtimeActivity.class); // it opens the shared GPS socket the heartbeat uses

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "Launcher");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(notifications).getNotification(0) != null);
		assertEquals("断电报警", shadowOf(notifications).getNotification(0).tickerText.toString());
		Notification first = shadowOf(notifications).getNotification(0);
		waitFor("the next beat's", () -> shadowOf(notifications).getNotification(0) != first);
		assertEquals("断电报警", shadowOf(notifications).getNotification(0).tickerText.toString());
		heart.onDestroy();
	}

	/** A destroyed heartbeat service ends its thread, also before any GPS socket was there. */
	@Test
	public void destroyedServiceEndsItsThread() throws InterruptedException {
		HeartService heart = Robolectric.buildService(HeartService.class).create().get();
		heart.onDestroy();
		heart.threadRequest.join(3000);
		assertFalse(heart.threadRequest.isAlive());
	}
}
