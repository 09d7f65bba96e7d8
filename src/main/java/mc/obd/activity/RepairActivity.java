/*
 * Lets the user put the vehicle terminal into a timed repair mode and shows its current repair
 * state. A background thread started in onResume posts HANDLERSEND about one second after it
 * starts and then about every 31 seconds. For each HANDLERSEND the handler sends either a pending
 * set command or the status query through the shared HeartService.socketGPS. A successful answer
 * comes back as HANDLERREFRESH, which either confirms a set or is parsed by parseGPS into the
 * state and remaining-time labels. The set button and a horizontal swipe on the time label fill
 * repairTime, and onClick turns it into sendSetPkg, which waits for the next poll instead of being
 * sent at once.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import mc.cd01.service.HeartService;
import mc.obd.bangtu.R;
import mc.obd.interfas.SocketResult;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.socket.SocketGPS;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

/**
 * 终端维修模式进入设置
 */
public class RepairActivity extends Activity implements View.OnClickListener{
	protected final String TAG = "RepairActivity"; // log tag
	
	/**
	 * Pause between polls in ms; with the one-second wait before each send, a request goes out
	 * roughly every 31 seconds.
	 */
	private final int SLEEPTIME = 30000;
	private Context context;
	
	private WaitDialog waitDialog;
	private TextView textViewBack, textViewRefresh, textViewRemind; // 返回
	/**
	 * repairTime is in minutes and is held within 0..repairTimeMax by the swipe handler; onClick
	 * multiplies it by 60 for the command.
	 */
	private int repairTimeMax = 60, repairTime = 0; // 最大维修时间 ， 维修时间
	/**
	 * touchX[0] is the x where the current swipe step began, touchX[1] the latest x seen during a
	 * move.
	 */
	private int[] touchX = new int[2]; // 滑动时的坐标
	private boolean editingTime = false; // 是否可滑动设置
	
	private TextView textViewState, textViewTime, textViewSet; // 状态, 时间, 按钮设置
	
	/**
	 * sendSetPkg is non-null from a confirm in onClick until the answer to that send arrives;
	 * sendSearchPkg is built once in initWidgetData and reused for every query.
	 */
	private byte[] sendSetPkg, sendSearchPkg;
	
	/**
	 * Only ever set to ONRESUME or ONDESTROY here, so the poll thread keeps sending while the
	 * activity is paused or stopped.
	 */
	private String stateActivity; // 后台活动标志 onResume onDestroy
	
	private final String ONDESTROY = "onDestroy",ONRESUME = "onResume"; // 生命周期
	private final int HANDLERSEND = 0, HANDLERREFRESH = 1, HANDLERSHOWPOP = 2, HANDLERHIDEPOP = 3; 
	// 广播结果信息 用于Handler发送消息: 请求发送   ,定位刷新 ,显示dialog ,隐藏    
	private boolean stateThread = false; // 是否启动线程
	/**
	 * Last answer with result 1, written in the socket callback and read when HANDLERREFRESH is
	 * handled.
	 */
	private String resultRequest;// 查询结果
	
	/**
	 * 线程发送消息
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is built with the activity, so these cases run on the main thread; the
			// background threads post messages here instead of touching views themselves.
			switch(msg.what){
			case HANDLERSEND: // 发送请求
				byte[] send;
				if(sendSetPkg!=null){ // 有请求指令
					send = sendSetPkg;
					// parseGPS falls back to this startDate when the terminal reports no start
					// time.
					startDate = new DateManager().getNormalDateAndTime(); // 发送设置指令时记录时间
				}else{ // 发送查询指令
					send = sendSearchPkg;
				}
				// Created here only if none exists yet; the instance is then shared through the
				// static field.
				if(HeartService.socketGPS == null)
					HeartService.socketGPS = new SocketGPS(context, 2000);
				HeartService.socketGPS.sendPackage(send, new SocketResult() {
					@Override
					public void result(int result, String content) {
						// The set command is cleared by its own answer, before the result is
						// checked, so a failed one is not resent; the answer to a query leaves a
						// set command confirmed meanwhile for the next poll.
						if (sendSetPkg == send)
							sendSetPkg = null;
						if(result == 1){
							resultRequest = content;
							Message msg = new Message();
							msg.what = HANDLERREFRESH;
							handler.sendMessage(msg);	
						}
					}
				});
				break;
			case HANDLERREFRESH: // 请求刷新定位接口数据
				// An answer carrying the set acknowledgement for this terminal closes the dialog
				// with a success text; any other answer is read as a status report.
				if(resultRequest.contains("***D2D"+StringResource.terminalNumber)){
					waitDialog.dismiss("设置成功");
				}else{
					parseGPS(resultRequest);
				}
				break;
			case HANDLERHIDEPOP:
				waitDialog.dismiss(null);
				break;
			case HANDLERSHOWPOP:
				waitDialog.show(6000);
				break;
			}
		}
	};

	/** 其他UI功能 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		context = this;
		MyApplication.getInstance().addActivity(this);
		initWidget();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
		stateActivity = ONRESUME;
		// stateThread is set by the thread itself and stays true until the thread sees ONDESTROY,
		// so a later onResume starts no second thread.
		if(!stateThread){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while(true){
							stateThread = true; // 开启线程
							if(stateActivity.equals(ONDESTROY)){ // 生命周期销毁 即结束线程
								stateThread = false;
								break;
							}
							if(stateActivity != null){
								Thread.sleep(1000);
								if(stateActivity.equals(ONRESUME)){
									Message msg = new Message();
									msg.what = HANDLERSEND;
									handler.sendMessage(msg);
								}
								// onDestroy is only noticed after this sleep ends, so the thread
								// can run on for up to about 31 seconds after the activity is
								// destroyed.
								Thread.sleep(SLEEPTIME); // 间隔
							}
						}
					} catch (InterruptedException e) {}
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogSwitch.w(TAG, "onRestart", "...");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
		stateActivity = ONDESTROY; // 结束后台查询线程
	}
	
	/** 系统方法 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// finish() runs before super also handles the key, so back always closes this screen.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.activity_repair_textview_back:
			finish();
			break;
		case R.id.activity_repair_textview_set:
			// The button text acts as the mode: 设置 enters swipe editing, and any other text (确定)
			// confirms and builds the command.
			if(textViewSet.getText().toString().equals("设置")){ // 进入设置维修时间界面
				textViewTime.setText("左右滑动设置时间");
				textViewSet.setText("确定");
				editingTime = true;
			}else{ // 发送维修时间
				if(repairTime == 0)
					textViewTime.setText("时间:--分钟");
				else
					textViewTime.setText("时间:"+repairTime+"分钟");
				textViewSet.setText("设置");
				editingTime = false;
				// 维修时间设置指令
				String command = 
						"***A5U"+StringResource.terminalNumber
								+ "@2|"
								+ repairTime*60
								+"xx###"; // 设置时间 单位秒
				try {
					// Only stored here; the poll thread picks it up on its next HANDLERSEND, so
					// the command can wait up to about 31 seconds.
					sendSetPkg = command.getBytes("GBK"); // 以字节流传输
				} catch (UnsupportedEncodingException e) {
					LogSwitch.e(TAG, "onClick", "转化GBK出错", e);
				}
				// Label after sending. From 未设置 it becomes 设置中. From 已设置 or 设置中 it becomes
				// 取消中 with a time of 0 and 修改中 otherwise.
				if(textViewState.getText().toString().equals("未设置"))
					textViewState.setText("设置中"); // 刷新状态
				else if(textViewState.getText().toString().equals("已设置")){
					if(repairTime==0)
						textViewState.setText("取消中");
					else
						textViewState.setText("修改中");
				}else if(textViewState.getText().toString().equals("设置中")){
					if(repairTime==0)
						textViewState.setText("取消中");
					else
						textViewState.setText("修改中");
				}
				Toast.makeText(context, "指令已下发", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		textViewBack = (TextView) findViewById(R.id.activity_repair_textview_back);	
		textViewBack.setOnClickListener(this);
		textViewRefresh = (TextView) findViewById(R.id.activity_repair_textview_refresh);	
		textViewRemind = (TextView) findViewById(R.id.activity_repair_textview_instruction);	
		textViewState = (TextView) findViewById(R.id.activity_repair_textview_state);
		textViewTime = (TextView) findViewById(R.id.activity_repair_textview_time);
		textViewSet = (TextView) findViewById(R.id.activity_repair_textview_set);
		// 查询弹出框
		waitDialog = new WaitDialog(
				context,
				"正在查询",
				getLayoutInflater().inflate(R.layout.activity_repair, null));
		// 等待界面布局完成后显示弹出框
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(true){
					try {
						if(textViewBack.getWidth()!=0){
							Message msg = new Message();
							msg.what = HANDLERSHOWPOP;
							handler.sendMessage(msg);
							break;
						}
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
		initWidgetData();
	}

	// 初始化控件数据
	private static String startDate;
	private void initWidgetData() {
		startDate = new DateManager().getNormalDateAndTime(); // 记录初始时间
		textViewBack.setText("返回");
		textViewRefresh.setText("刷新");
		textViewRemind.setText("车载终端进入维修模式将停止总线访问,在您预定时间内自动恢复或者手动恢复总线访问,请谨慎操作。");
		textViewState.setText("未设置");
		textViewSet.setText("设置");
		textViewSet.setOnClickListener(this);
		textViewTime.setText("时间:--分钟");
		textViewTime.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touches are consumed only while editingTime is true; otherwise returning false
				// leaves the label to normal handling.
				if(editingTime){
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN: // 按下
						touchX[0] = (int)event.getX();
						break;
					case MotionEvent.ACTION_UP: // 抬起
						// A new array clears both positions, so the next press starts a fresh step
						// from its own x.
						touchX = new int[2];
						return false;
					case MotionEvent.ACTION_MOVE: // 滑动
						touchX[1] = (int)event.getX();
						// Each 100 px from touchX[0] adds a minute, and touchX[0] moves on by the
						// distance used, so pressing at x=100 and moving to x=350 adds 2 minutes
						// in all. The result is held to 0..repairTimeMax (60), and 0 shows 关闭.
						repairTime = repairTime +  (int)((touchX[1] - touchX[0])*0.01);
						// Java keeps the sign in %, so a leftward move of 250 px subtracts 2
						// minutes and leaves 50 px pending in the same direction.
						touchX[0] = touchX[1] - (touchX[1] - touchX[0]) % 100;
						if(repairTime > repairTimeMax){
							repairTime = repairTimeMax;
							textViewTime.setText(repairTime+"分钟");
						}
						else if(repairTime < 0){
							repairTime = 0;
							textViewTime.setText("关闭");
						}
						else
							textViewTime.setText(repairTime+"分钟");
						break;
					}
					return true; // 禁用其他事件传递 
				}else{
					return false;
				}
			}
		});
		// 查询指令初始化
		String searchCommand = 
				"***A6U"+StringResource.terminalNumber
						+ "xx###";
		try {
			sendSearchPkg = searchCommand.getBytes("GBK"); // 以字节流传输
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "initWidgetData", "转化GBK出错", e);
		}
	}
	
	/**
	 * 维修状态分析结果
	 */
	private void parseGPS(String content) {
		// The dialog is closed for any answer, even one that fails the frame check below.
		waitDialog.dismiss(null);
		LogSwitch.d(TAG, "parseGPS", "content="+content);
		if(content.startsWith("***")
				&& content.endsWith("###")
				&& content.length() >= 13){ // *** ###也占6位
			// Drops the first 9 characters and the trailing ###; what remains is fields separated
			// by |.
			content = content.substring(9, content.length()-3); // 2|0=未设置
			String[] result = content.split("\\|"); // 以|符号分割
			String time = null;
			int repairMinutes = 0;
			for(int i=0; i<result.length; i++){
				try{
					// A field such as 1=维修状态:维修中 gives title 维修状态 and name 维修中; without = the
					// title starts at index 0, and without : substring throws and the catch below
					// skips that field.
					String title = result[i].substring(result[i].indexOf("=")+1, result[i].indexOf(":"));
					String name = result[i].substring(result[i].indexOf(":")+1, result[i].length()).trim();
					if(title.equals("维修状态")){
						textViewState.setText(name);
						// Any state other than these three resets both labels and returns, so
						// later fields and the time calculation are not processed.
						if((!name.equals("维修中") && !name.equals("设置中") && !name.equals("已设置"))
								|| name.equals("--")){
							textViewState.setText("未设置");
							textViewTime.setText("时间:--分钟");
							return;
						}
					}else if(title.equals("维修时间")){
						try{
							// Seconds to whole minutes, rounded down: 900 and 959 both give 15;
							// text that is not a number gives 0.
							repairMinutes = Integer.parseInt(name)/60; // api返回的是秒，需要转化为分钟
						}catch(Exception e){
							repairMinutes = 0;
						}
					}else if(title.equals("维修开始时间")){
						if(name.contains("--")){
							// When the terminal reports -- as the start, the local startDate is
							// used instead.
							time = startDate;
						}else{
							time = name;
						}
					}
				}catch(Exception e){}
			}
			// The time label changes only when a start-time field was present; without one it
			// keeps its previous text.
			if(time != null){
				int minutesPassed = new DateManager().compareMinutes(new DateManager().getNormalDateAndTime(), time);
				// Remaining minutes. If repairMinutes is 15 and compareMinutes gives 4, the label
				// shows 11. Below zero, the state goes back to 未设置.
				int minutesLeft = repairMinutes - minutesPassed;
				if(minutesLeft < 0){
					textViewTime.setText("时间:--分钟");
					textViewState.setText("未设置");
				}else{
					textViewTime.setText("时间:"+minutesLeft+"分钟");
				}
			}
		}
	} 
	
}
