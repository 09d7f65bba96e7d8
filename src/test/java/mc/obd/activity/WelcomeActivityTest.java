/*
 * Starts the launcher activity of package mc.obd.bangtu from its launch intent under Robolectric
 * and checks the release notes, the version and release-date texts, the accept button and the
 * device details. It does not extend AppTest, so it runs without a login.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import mc.obd.bangtu.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** The launcher lists the notes, and the expiry check holds the app at "退出" after 8 days. */
	@Test
	public void launchShowsNotesAndTheExpiredRelease() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("mc.obd.bangtu");
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		ListView notes = activity.findViewById(R.id.activity_welcome_listview_notes);
		assertEquals("2026年08月01日 版本1.0", ((Map<?, ?>) notes.getAdapter().getItem(0)).get("TITLE"));
		assertEquals("当前的版本信息:1.0", text(activity, R.id.activity_welcome_textview_currentversion));
		// The release date is marked as expired, and the accept button then reads "退出".
		assertEquals("发布日期:2026年08月01日(已过期)", text(activity, R.id.activity_welcome_textview_expirationdate));
		assertEquals("退出", text(activity, R.id.activity_welcome_button_accept));

		activity.findViewById(R.id.activity_welcome_button_accept).performClick();
		// A null next activity shows the expired release's button starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.activity_welcome_button_mobiledetail).performClick();
		String detail = text(activity, R.id.activity_welcome_textview_mobiledetail);
		// The version part depends on the Android release that the Robolectric runner emulates.
		assertTrue(detail, detail.startsWith("屏幕分辨率:") && detail.contains("Android版本:15") && detail.contains("手机型号:"));
	}

	/**
	 * Casts the view to TextView, so the id must name a text view.
	 */
	private static String text(WelcomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
