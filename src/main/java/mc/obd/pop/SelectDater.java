/*
 * Date-only variant of the picker. It turns the yyyy-MM-dd input into six fields with the time set
 * to zero, uses the date layout with its time row hidden, and reformats the comma-separated result
 * to yyyy-MM-dd.
 */
package mc.obd.pop;

import android.content.Context;
import android.view.View;

import mc.obd.bangtu.R;
import mc.obd.interfas.DaterResult;
import mc.obd.interfas.PickerResult;

/**
 * 日期选择框,日期格式yyyy-MM-dd
 */
public class SelectDater extends SelectPicker {

	public SelectDater(Context context, String title, String date, View view, final DaterResult daterResult) {
		super(context, title, toArray(date), R.layout.layout_dater, new int[]{R.id.layout_dater_textview_sure,
				R.id.layout_dater_textview_cancel, R.id.layout_dater_textview_date}, new PickerResult() {
			@Override
			public void result(String string) {
				String[] date = string.split(",");
				// Month and day are zero-padded, so 3 and 5 become 03 and 05, and the time fields
				// are dropped.
				daterResult.result(String.format("%s-%02d-%02d", date[0], Integer.parseInt(date[1]), Integer.parseInt(date[2])));
			}
		});
		dialog.findViewById(R.id.layout_timer).setVisibility(View.GONE);
	}

	private static int[] toArray(String date) {
		String[] part = date.split("-");
		return new int[]{Integer.parseInt(part[0]), Integer.parseInt(part[1]), Integer.parseInt(part[2]), 0, 0, 0};
	}
}
