/*
 * A Robolectric test of HiddenActivity, started by an explicit intent since nothing in the menu
 * opens it. It lists the local table, opens a row's details, empties the data with clean and
 * finishes with exit.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.database.Query;

public class HiddenActivityTest extends AppTest {

	/** Started by an intent, it lists the local table, shows a row and cleans the data. */
	@Test
	public void listsShowsAndCleansTheLocalTable() {
		// Writes a time row with the value 45, which becomes the second of the two listed rows.
		new Query(RuntimeEnvironment.getApplication()).update("time", "request", "45");
		Intent intent = new Intent().setClassName("mc.obd.bangtu", HiddenActivity.class.getName());
		HiddenActivity hidden = Robolectric.buildActivity(HiddenActivity.class, intent).setup().get();
		ListView list = hidden.findViewById(R.id.activity_hidden_listview_data);
		assertEquals(2, list.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
		// Rows are maps keyed by column number as text: 1 is the ID, 2 the name and 4 the value.
		assertEquals("time", row.get("2"));
		assertEquals("45", row.get("4"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ID=" + row.get("1") + ":详细内容", shadowOf(detail).getTitle());

		click(hidden, R.id.activity_hidden_button_clean);
		// Clean removes the written row and leaves one.
		assertEquals(1, list.getAdapter().getCount());
		click(hidden, R.id.activity_hidden_button_exit);
		assertTrue(hidden.isFinishing());
	}
}
