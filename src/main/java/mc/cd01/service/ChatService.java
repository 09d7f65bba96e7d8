/*
 * Polls a chat server every 30 seconds for new messages. A background thread posts a request
 * message to the handler, which opens a new SocketServer and sends a packet holding the highest
 * stored message ID. Any successful reply goes to ParseJson before the socket is closed. The loop
 * runs between onCreate and onDestroy, which share the serviceState flag.
 */
package mc.cd01.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import mc.obd.database.Query;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.socket.MakePackage;
import mc.obd.socket.ParseJson;
import mc.obd.socket.SocketServer;
import mc.obd.tools.LogSwitch;

import org.json.JSONObject;

/**
 * 聊天消息接收服务
 */
public class ChatService extends Service {
	protected final String TAG = "ChatService";
	/**
	 * Delay between polls in milliseconds; the first request is posted at once, before the first
	 * sleep.
	 */
	private final int SLEEPTIME = 30 * 1000;
	private boolean serviceState = false;
	private final int HANDLERREQUEST = 0;
	private SocketServer socketServer;

	private Context context;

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
		threadRequest.start();
	}

	/**
	 * Runs from onCreate until serviceState goes false, but the flag is read only after each
	 * sleep, so stopping takes effect up to 30 s later; an interrupt or any other exception ends
	 * the loop silently.
	 */
	Thread threadRequest = new Thread(new Runnable() {
		public void run() {
			try {
				while (serviceState) {
					Message msg = new Message();
					msg.what = HANDLERREQUEST;
					handler.sendMessage(msg);
					Thread.sleep(SLEEPTIME);
				}
			} catch (Exception e) {
			}
		}
	});

	/**
	 * Built while the service object is constructed, so requests are handled on that thread rather
	 * than on the polling thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLERREQUEST:
				// Each request replaces socketServer with a new connection, and the callback
				// closes whichever socket the field holds when the reply arrives.
				socketServer = new SocketServer(
						StringResource.addressServer, context,
						2000, new SocketResult() {
							@Override
							public void result(int state, String result) {
								// Only state 1 counts as a reply, while the socket is closed
								// whatever the state.
								if (state == 1) {
									new ParseJson().message(context, result);
									Toast.makeText(context, "收到新消息", Toast.LENGTH_SHORT).show();
								}
								if(socketServer!=null){
									socketServer.closeSocket();
								}
								
							}
						});

				JSONObject jsonObject = new JSONObject();
				try {
					Query query = new Query(context);
					// The packet carries the highest stored message ID, or "0" when the query
					// returns null, giving e.g. {"MsgID":"0"}.
					String maxID = query.selectTypeMaxID();
					if (maxID == null) {
						maxID = "0";
					}
					jsonObject.put("MsgID", maxID);
					byte[] send = new MakePackage()
							.makeMessage(jsonObject.toString());
					if (send != null && socketServer != null) {
						socketServer.sendPackage(send);
					}
				} catch (Exception e) {
					LogSwitch.e(TAG, "handleMessage", "添加JSON数据", e);
					System.out
							.println("------------------查询参数错误----------------"
									+ context);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", null);

		// Stops the polling loop at its next check and closes the most recent socket.
		serviceState = false;
		if(socketServer!=null){
			socketServer.closeSocket();
		}
	}

}
