/*
 * A lazily created singleton that keeps every activity passed to addActivity in call order,
 * duplicates included. Nothing here removes entries.
 */
package mc.obd.tools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的活动
 */
public class MyApplication {

	private static MyApplication instance;

	private List<Activity> listActivity = new LinkedList<Activity>();

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		listActivity.add(activity);
	}
}
