/*
 * Shows a dialog with plus and minus buttons for year through second, and edits an int array in
 * place. Each press rebuilds the value through Calendar, so overflow rolls into the next field,
 * and refresh then redraws every label. The confirm button hands the formatted array to the result
 * callback, and both confirm and cancel close the dialog. Subclasses pass their own layout and
 * button ids through the protected constructor.
 */
package mc.obd.pop;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import mc.obd.bangtu.R;
import mc.obd.interfas.PickerResult;
import mc.obd.tools.FormaterDate;

/**
 * 日期时间选择框,结果为"年,月,日,时,分,秒"
 */
public class SelectPicker implements View.OnClickListener {

	/**
	 * FIELDS, VALUES, ADDS and REDUCES are parallel arrays: index i is the same field in each,
	 * matching its position in date.
	 */
	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
	private static final int[] VALUES = {R.id.pop_picker_year, R.id.pop_picker_month, R.id.pop_picker_day,
			R.id.pop_picker_hour, R.id.pop_picker_minute, R.id.pop_picker_second};
	private static final int[] ADDS = {R.id.pop_picker_year_add, R.id.pop_picker_month_add, R.id.pop_picker_day_add,
			R.id.pop_picker_hour_add, R.id.pop_picker_minute_add, R.id.pop_picker_second_add};
	private static final int[] REDUCES = {R.id.pop_picker_year_reduce, R.id.pop_picker_month_reduce, R.id.pop_picker_day_reduce,
			R.id.pop_picker_hour_reduce, R.id.pop_picker_minute_reduce, R.id.pop_picker_second_reduce};

	protected Dialog dialog;
	/**
	 * Holds year, month (1 to 12), day, hour, minute and second. This is the caller's own array,
	 * so each change is written into it.
	 */
	private int[] date;
	//布局中确定、取消、日期控件的id
	private int[] idButton;
	private PickerResult pickerResult;

	public SelectPicker(Context context, String title, int[] date, View view, PickerResult pickerResult) {
		this(context, title, date, R.layout.layout_picker, new int[]{R.id.layout_picker_textview_sure,
				R.id.layout_picker_textview_cancel, R.id.layout_picker_textview_date}, pickerResult);
	}

	protected SelectPicker(Context context, String title, int[] date, int layout, int[] idButton, PickerResult pickerResult) {
		this.date = date;
		this.idButton = idButton;
		this.pickerResult = pickerResult;
		dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(layout);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		for (int i = 0; i < VALUES.length; i++) {
			dialog.findViewById(ADDS[i]).setOnClickListener(this);
			dialog.findViewById(REDUCES[i]).setOnClickListener(this);
		}
		dialog.findViewById(idButton[0]).setOnClickListener(this);
		dialog.findViewById(idButton[1]).setOnClickListener(this);
		refresh();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == idButton[0]) {
			// Confirm matches none of the add or reduce ids, so after delivering the result it
			// falls through to the dismiss below.
			pickerResult.result(new FormaterDate().arrayToString(date));
		}
		for (int i = 0; i < VALUES.length; i++) {
			if (view.getId() == ADDS[i]) {
				change(i, 1);
				return;
			}
			if (view.getId() == REDUCES[i]) {
				change(i, -1);
				return;
			}
		}
		dialog.dismiss();
	}

	/**
	 * 加减一个字段,超出范围时进位到上一级,如1日减一天为上月最后一天
	 */
	private void change(int index, int step) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, hence the -1 here and the +1 when reading the month back.
		calendar.set(date[0], date[1] - 1, date[2], date[3], date[4], date[5]);
		// Example: day 1 of month 3 minus one day gives the last day of month 2, so date becomes
		// month 2, day 28 or 29.
		calendar.add(FIELDS[index], step);
		for (int i = 0; i < FIELDS.length; i++) {
			date[i] = calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0);
		}
		refresh();
	}

	private void refresh() {
		for (int i = 0; i < VALUES.length; i++) {
			((TextView) dialog.findViewById(VALUES[i])).setText(String.valueOf(date[i]));
		}
		((TextView) dialog.findViewById(idButton[2])).setText(String.format("%d-%02d-%02d", date[0], date[1], date[2]));
		TextView time = (TextView) dialog.findViewById(R.id.layout_picker_textview_time);
		// Layouts without this label skip the time text.
		if (time != null) {
			time.setText(String.format("%02d:%02d:%02d", date[3], date[4], date[5]));
		}
	}
}
