/*
 * Keeps a UDP heartbeat with the vehicle server and turns its replies into alarm reminders. A
 * background thread waits for the shared static socketGPS, then every 20 seconds posts a heartbeat
 * request to the handler, which sends a GBK-encoded packet through sendPkg. The thread raises a
 * missed-heartbeat counter after each wait, and each well-framed reply resets it. Missed and
 * restored connections show toasts, and a normal reply goes to showRemind, which parses alarm
 * flags and shows either a system alert dialog or a notification, depending on whether the app is
 * in the foreground. socketGPS and alarmState are static, so other code can send packages and set
 * alarms.
 */
package mc.cd01.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.List;

import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.socket.SocketGPS;
import mc.obd.tools.LogSwitch;

/**
 * 车辆心跳服务
 */
public class HeartService extends Service {
	protected final String TAG = "HeartService";
	private final int SLEEPTIME = 20 * 1000;
	/**
	 * The heartbeat thread reads this flag, while onCreate and onDestroy write it on the main
	 * thread.
	 */
	private volatile boolean serviceState = false;
	private final int HANDLERHEART = 0;
	private final int HANDLEDISCONNECT = 1;
	private final int HANDLECONNECTED = 2;
	private final int HANDLEREMIND = 3;
	/**
	 * Static so that the static sendPkg can build a SocketGPS with the service context; it is set
	 * in onCreate.
	 */
	private static Context context;
	private byte[] heartPkg;
	public static SocketGPS socketGPS;
	/**
	 * Shared between the heartbeat thread, which increments it after each 20 s wait, and the reply
	 * callback, which resets it to 0.
	 */
	private int counterHeartPkgNotReceived = 0;
	private final String appName = "OBD车管家";
	/**
	 * Carries a reply from the callback to the HANDLEREMIND message that shows it, and is cleared
	 * once it has been shown.
	 */
	private String receiveResult = null;
	/**
	 * Must be true for any alarm dialog or notification to appear; the dialog's cancel button sets
	 * it back to false.
	 */
	public static boolean alarmState = false;
	private boolean alarmTemp = false;
	private String alarmContent = "";
	private AlertDialog ad;
	
	private Vibrator vibrator;
	private AlertDialog.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		LogSwitch.w(TAG, "onBind", null);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogSwitch.w(TAG, "onCreate", null);
		context = this;

		serviceState = true;
		vibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notification id 0, the id under which showRemind posts alarms, left over from an
		// earlier run.
		manager.cancel(0);

		threadRequest.start();
	}

	/**
	 * This waits in 1 s steps until socketGPS is set, and ends once the service is destroyed.
	 */
	Thread threadRequest = new Thread(new Runnable() {
		public void run() {
			try {
				while (serviceState) {
					if (socketGPS == null) {
						Thread.sleep(1000);
						continue;
					}
					if (serviceState == false) {
						break;
					}
					Message msg = new Message();
					msg.what = HANDLERHEART;
					handler.sendMessage(msg);
					Thread.sleep(SLEEPTIME);
					// With no replies, three cycles (about 60 s) bring this to 3, and from then on
					// a disconnect message is posted every cycle until a reply resets it.
					counterHeartPkgNotReceived++;
					// 断开提醒，连续3次心跳无回应
					if (counterHeartPkgNotReceived >= 3) {
						Message msg1 = new Message();
						msg1.what = HANDLEDISCONNECT;
						handler.sendMessage(msg1);
					}
				}
			} catch (Exception e) {
			}
		}
	});

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLERHEART:
				// 发心跳包,终端号为登录后的
				String s = "***A9U" + StringResource.terminalNumber + "xx###";
				try {
					// If GBK encoding throws, heartPkg keeps its previous value, which is null on
					// the first cycle.
					heartPkg = s.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
				}
				sendPkg(heartPkg, new SocketResult() {
					@Override
					public void result(int state, String result) {
						// Replies without the *** and ### framing are ignored and leave the
						// counter rising.
						if (state == 1 && result.startsWith("***")
								&& result.endsWith("###")) {
							LogSwitch.i(TAG, "handler", "收到UDP心跳包应答");
							receiveResult = result;
							// 断线重连 提醒
							if (counterHeartPkgNotReceived > 5) {
								Message msg = new Message();
								msg.what = HANDLECONNECTED;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = HANDLEREMIND;
								handler.sendMessage(msg);
							}
							counterHeartPkgNotReceived = 0;
						}
					}
				});
				break;
			case HANDLEDISCONNECT:
				// The failure toast appears only while StringResource.state_net is null.
				if (StringResource.state_net == null) {
					Toast.makeText(context, "网络连接失败,请重新登录",
							Toast.LENGTH_LONG).show();
				}
				break;
			case HANDLECONNECTED:
				Toast.makeText(context, "网络连接已恢复", Toast.LENGTH_LONG).show();
				break;
			case HANDLEREMIND:
				if (receiveResult != null) {
					showRemind(receiveResult);
					receiveResult = null;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 供外部发送信息
	 * 
	 * @param pkg
	 * @param socketResult
	 */
	public static void sendPkg(byte[] pkg, SocketResult socketResult) {
		// When no socket exists, one is created, but this package is not sent and the callback is
		// not called; the next call sends through the new socket.
		if (socketGPS != null) {
			socketGPS.sendPackage(pkg, socketResult);
		} else {
			socketGPS = new SocketGPS(context, 2000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", null);

		// Ends the heartbeat loop at its next check, and socketGPS is nulled so that a later
		// sendPkg builds a new one.
		serviceState = false;
		if (socketGPS != null) {
			socketGPS.closeSocket();
			socketGPS = null;
		}
	}

	/**
	 * 轮询提醒报警
	 * 
	 * @param content
	 */
	private void showRemind(String content) {
		// 截取包头之后、"###"之前的内容，按"|"拆分检查报警类型
		String s;
		try {
			// Drops the first 17 characters and the trailing "###"; for a reply shorter than 20
			// characters the end index falls before 17, substring throws, and nothing is shown.
			s = content.substring(17, content.length() - 3);
		} catch (Exception e1) {
			return;
		}
		// Each reply's alarm and text come from that reply alone.
		alarmTemp = false;
		alarmContent = "";
		// Without a "|" the reply carries no alarm, so alarmTemp stays false and nothing is shown.
		if (s.contains("|")) {
			String[] r = s.split("\\|");
			for (int i = 0; i < r.length; i++) {
				if (r[i].contains("位移报警")) {
					// 车辆报警
					alarmTemp = true;
					// This assignment replaces any text built by earlier segments, so a power-cut
					// segment before it is dropped, while the reverse order gives
					// "位移报警(...),断电报警".
					alarmContent = "位移报警(您的爱车驶出围栏,如不是您本人的操作,请及时处理)";
				}
				if (r[i].contains("断电报警")) {
					// 车辆报警
					alarmTemp = true;
					if (alarmContent.length() > 0) {
						alarmContent += ",";
					}
					alarmContent += "断电报警";
				}
			}
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked: if its top activity belongs to this app a dialog is shown,
		// otherwise a notification is posted.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (!list.isEmpty()) {
			ComponentName cn = list.get(0).topActivity;
			if ((cn.getPackageName()).equals(context.getPackageName())) {
				if (alarmTemp && alarmState) {
					vibrator.vibrate(50);
					// Dismisses any earlier alarm dialog so that only the newest one stays on
					// screen.
					if (ad != null && ad.isShowing()) {
						ad.dismiss();
					}

					builder = new AlertDialog.Builder(HeartService.this);
					builder.setTitle("报警提示");

					builder.setMessage(alarmContent).setPositiveButton(
							"取消报警", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 取消报警
									try {
										alarmState = false;
										// Only a displacement alarm sends the A5U package,
										// creating socketGPS if needed, and its reply is ignored.
										if (alarmContent.contains("位移报警")) {
											String s1 = "***A5U"
													+ StringResource.terminalNumber
													+ "@1|0+37.48147+121.44788xx###";
											byte[] sendSetPkg;
											try {
												sendSetPkg = s1.getBytes("GBK");
												if (socketGPS == null) {
													socketGPS = new SocketGPS(
															context, 2000);
												}
												socketGPS
														.sendPackage(
																sendSetPkg,
																new SocketResult() {
																	@Override
																	public void result(
																			int state,
																			String result) {
																	}

																});
											} catch (UnsupportedEncodingException e1) {
											}
										}
									} catch (Exception e) {
										LogSwitch.e(TAG, "onClick", "", e);
									}
								}
							}).setNegativeButton("暂不处理",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					ad = builder.create();
					// Needed because the builder uses the service as its context, which has no
					// activity window for the dialog to attach to.
					ad.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // 系统级别窗口（Window）的类型，在AlertDialog.show之前设置：
					ad.setCanceledOnTouchOutside(false);

					ad.show();
				}
			} else {
				if (alarmTemp&&alarmState) {
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(
							android.R.drawable.ic_dialog_email, alarmContent,
							System.currentTimeMillis());
					// Auto-cancel removes the notification when it is tapped, and id 0 makes each
					// alarm replace the previous notification instead of adding another.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(context, appName,
							alarmContent, null);
					manager.notify(0, notification);
				}
			}
		}
	}
}
