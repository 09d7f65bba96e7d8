/*
 * Wraps a dialog with no title and a message. show and dismiss check isShowing, so repeated calls
 * are harmless, and dismiss can also show a toast.
 */
package mc.obd.pop;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import mc.obd.bangtu.R;

/**
 * 等待提示框.调用者传入的可能是应用上下文和未显示的View,所以使用系统级窗口显示
 */
public class WaitDialog {

	private Context context;
	private Dialog dialog;
	/**
	 * Created with the constructing thread's looper, so the delayed dismiss runs on that thread.
	 */
	private Handler handler = new Handler();

	public WaitDialog(Context context, String remind, View view) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_wait);
		((TextView) dialog.findViewById(R.id.pop_wait_textview)).setText(remind);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 显示,time毫秒后自动关闭
	 */
	public void show(int time) {
		show();
		// The posted dismiss is never cancelled. If the dialog was closed and shown again before
		// it fires, it closes the new showing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss(null);
			}
		}, time);
	}

	/**
	 * 关闭,remind不为空时提示
	 */
	public void dismiss(String remind) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (remind != null) {
			Toast.makeText(context, remind, Toast.LENGTH_SHORT).show();
		}
	}
}
