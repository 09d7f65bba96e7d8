/*
 * Starts the app in Robolectric the way the system launcher would and prints the text its first
 * screen shows. The manifest's launcher activity is found through the package manager and built
 * with that launch intent. The window's view tree is then walked depth first, printing each
 * non-empty visible text.
 */
package mc.obd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity as the system would and prints what its
 * screen shows. Run by: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Takes the first activity that answers MAIN with LAUNCHER in this package; if none does,
		// get(0) throws and the run stops here.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(context, launcher.activityInfo.name);
		// setup() moves the activity through create, start and resume, so the screen is laid out
		// before it is printed.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		System.out.println("== " + launcher.activityInfo.name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so the walk returns without looking at its
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// Children are visited in index order, so the texts print in layout order, parents before
		// their children.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
