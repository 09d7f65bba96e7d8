/*
 * Checks under Robolectric that the collector's single instance is already the default
 * uncaught-exception handler when the test starts. It then checks that, once init has run, the
 * collector logs a worker thread's crash under its tag and passes the throwable on to the handler
 * that was the default before init.
 */
package mc.obd.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExceptionCollectorTest {

	/** The application installs the collector, which records a crash and hands it to the handler before it. */
	@Test
	public void crashIsRecordedAndHandedOn() throws Exception {
		assertSame(ExceptionCollector.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		List<Throwable> handedOn = new ArrayList<>();
		// Set before init so that init takes this lambda as the earlier handler that crashes are
		// handed on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		ExceptionCollector.getInstance().init(RuntimeEnvironment.getApplication());

		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "worker");
		crash.start();
		crash.join();
		Thread.setDefaultUncaughtExceptionHandler(null);
		ExceptionCollector.getInstance().init(RuntimeEnvironment.getApplication());
		assertEquals("boom", handedOn.get(0).getMessage());
		assertTrue(ShadowLog.getLogsForTag("ExceptionCollector").get(0).msg.contains("线程worker崩溃"));
	}
}
