/*
 * Application subclass that installs the ExceptionCollector crash handler when the process starts.
 */
package mc.obd.tools;

import android.app.Application;

/**
 * 自定应用程序类
 */

public class DiyApplication extends Application {


	@Override
	public void onCreate() {
		super.onCreate();
		// 注册崩溃捕捉器
		ExceptionCollector crashHandler = ExceptionCollector.getInstance();
		crashHandler.init(getApplicationContext()); 
	}

}
