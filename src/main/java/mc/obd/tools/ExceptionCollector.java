/*
 * Singleton that installs itself as the default handler for uncaught exceptions. It logs each
 * crash with the thread name, then passes it to the handler that was installed before.
 */
package mc.obd.tools;

import android.content.Context;

/**
 * 崩溃捕捉器:记录未捕获的异常,再交给原来的处理器
 */
public class ExceptionCollector implements Thread.UncaughtExceptionHandler {

	private final String TAG = "ExceptionCollector";

	private static ExceptionCollector instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized ExceptionCollector getInstance() {
		if (instance == null) {
			instance = new ExceptionCollector();
		}
		return instance;
	}

	public void init(Context context) {
		// The check keeps a second init from saving this object as its own predecessor, which
		// would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogSwitch.e(TAG, "uncaughtException", "线程" + thread.getName() + "崩溃", ex);
		// With no earlier handler, the crash is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
