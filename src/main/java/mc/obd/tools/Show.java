/*
 * Shows a short message in a floating system window for a set number of seconds. createWindow
 * inflates the layout and builds the window parameters once, in the constructor. Each display call
 * sets the text and re-adds the view, then starts a timer thread that removes the view when time
 * runs out. A newer display call interrupts the previous timer. The counter field is shared
 * between the caller and the timer thread.
 */
package mc.obd.tools;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import mc.obd.bangtu.R;

/**
 * 弹窗显示Toast
 */
public class Show {

	private final String TAG = "Show";
	// 窗口管理全局变量
	private WindowManager windowManager; // 窗口管理对象
	private WindowManager.LayoutParams layoutParams;
	// 当前界面的布局文件
	private View view;
	// 显示内容标签
	private TextView textViewContent;
	// 当前计数器
	private volatile int counter = 0;
	// 当前消息的计时线程
	private Thread threadTimer;

	private Context context;

	public Show(Context context) {
		this.context = context;
		LogSwitch.d(TAG, "Show", null);
		createWindow();
	}

	/**
	 * 创建悬浮窗口
	 */

	private void createWindow() {

		LogSwitch.d(TAG, "createWindow", null);
		view = LayoutInflater.from(context).inflate(R.layout.widow_toast, null);
		textViewContent = (TextView) view.findViewById(R.id.window_toast_textview_content);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
		
		// The window is placed at a fixed offset of 1 pixel across and 200 pixels down.
		layoutParams.x = 1;
		layoutParams.y = 200;
	}

	/**
	 * 显示Toast信息
	 * 
	 * @param content
	 * @param time 显示秒数
	 */
	public void display(String content, final int time) {

		LogSwitch.d(TAG, "display", null);
		
		textViewContent.setText(content);
		// The timer of an earlier message still showing is stopped, so only this one counts.
		counter = 0;
		if (threadTimer != null) {
			threadTimer.interrupt();
		}
		
		threadTimer = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The loop runs while counter is at most time * 10, one 100 ms tick each pass.
					// For example, time 3 gives 31 ticks, about 3.1 seconds.
					while (counter <= time * 10) {
						Thread.sleep(100);
						counter++;
					}
					if (view.getParent() != null) {
						windowManager.removeView(view);
					}
				} catch (InterruptedException e) {
					// When a newer display call interrupts this thread, it ends here and does not
					// remove the view. The newer call's timer takes over removing it.
					e.printStackTrace();
				}
			}
		});
		threadTimer.start();
		
		// The view is removed before it is added again, so calling display while it is still
		// showing does not add it twice.
		if (view.getParent() != null) {
			windowManager.removeView(view);
		}
		
		windowManager.addView(view, layoutParams);

	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {

		if (view.getParent() != null) {
			windowManager.removeView(view);
		}

	}

}
