/*
 * Shows live data on three pager pages (meter, map, data) and polls a terminal for the current
 * page over a shared GPS socket. Each page has a command frame built from the terminal number.
 * `send` holds the frame for the current page, and the handler transmits it through
 * HeartService.socketGPS. A thread started on each onResume drives the resends, and stops when the
 * lifecycle state leaves RESUME or a newer resume raises counterResume. Replies come back through
 * socketResult, set isArrived, switch the poll interval to the stored setting, and are routed by
 * their command digit to the matching fragment.
 */
package mc.obd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mc.activity.realtime.DataFragment;
import mc.activity.realtime.MapFragment;
import mc.activity.realtime.MeterFragment;
import mc.cd01.service.HeartService;
import mc.obd.adapter.FragmentAdapter;
import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.rewrite.FixedPager;
import mc.obd.socket.SocketGPS;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

public class RealtimeActivity extends FragmentActivity implements View.OnClickListener {
	
	protected final String TAG = "RealtimeActivity";
	
	/**
	 * Poll interval in ms, read by the polling thread. initWidgetData replaces the 30000 with 3000
	 * before any poll, and each reply replaces it with sleepTimeSaved.
	 */
	private int SLEEPTIME = 30000;
	
	private BMapManager mapManager;
	
	private Context context;
	//子菜单标记
	private boolean switchMap = false;
	/**
	 * True while the bottom bar shows the map sub-menu, so the back key leaves the sub-menu
	 * instead of finishing.
	 */
	private boolean childMenu = false;
	
	//返回按钮
	private TextView textViewBack;
	//标题
	private TextView textViewTitle;
    //刷新按钮
	private TextView textViewRefresh;
	//进度条
	private ProgressBar progressBar;
	 //fragment
	private FixedPager viewPager;
    private int viewPagerIndex = 0;
    private FragmentAdapter adapter;
    //底部按钮
    private TextView textViewMeter;
    private TextView textViewMap;
    private TextView textViewData;
    //Fragment
 	private MeterFragment meterFragment;
 	private MapFragment mapFragment;
 	private DataFragment dataFragment;
 	private List<Fragment> fragmentsList;
 	//消息
 	private String resultRequest; 

 	//A1 A2 A3 指令
 	private String cmMeter;
 	private String cmMap;
 	private String cmReal;
 	//是否在前台运行
	private final String RESUME = "OnResume";
	private final String PAUSE = "OnPause";
	private final String DESTROY = "OnDestroy";
	//消息机制
	private final int HANDLERSEND = 0;
	private final int HANDLERREFRESH = 1;
	//发送内容
	private byte[] send = null;
	
	/**
	 * Volatile so the polling thread sees the lifecycle changes made on the UI thread.
	 */
	private volatile String stateActivity;
	//onResume的次数,旧的轮询线程见到新的次数即结束
	private volatile int counterResume = 0;
	/**
	 * The polling thread resets this to 0 each round, and the inner retry loop runs only while it
	 * is below 100. onPageSelected sets it to 100, which ends the retry loop at its next check so
	 * a new round starts with the new command.
	 */
	private int counterSleep;
	/**
	 * Set by the reply callback and cleared only on a page change. While it is true, each round
	 * waits a full SLEEPTIME instead of resending after 2000 ms.
	 */
	private boolean isArrived = false;
	/**
	 * Interval applied from the first reply onward.
	 */
	private int sleepTimeSaved;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_realtime);
		
		//初始化百度地图
		mapManager = new BMapManager(getApplicationContext());  
        // The map manager is initialised before the layout's fragments use the map.
        mapManager.init(StringResource.keyDebug_baiduMap,new MapKeyListener(getApplicationContext()));  
        
		this.context = this;
		
		MyApplication.getInstance().addActivity(this);
		//初始化控件
		initWidget();
		//初始化fragmanet
		fragmentsList = new ArrayList<Fragment>();

		meterFragment = new MeterFragment();
		mapFragment = new MapFragment();
		dataFragment = new DataFragment();

		// The list order (meter, map, data) must match viewPagerIndex 0/1/2, the command chosen in
		// onPageSelected, and the digit used in classifyData.
		fragmentsList.add(meterFragment);
		fragmentsList.add(mapFragment);
		fragmentsList.add(dataFragment);
		
		adapter = new FragmentAdapter(getSupportFragmentManager(), viewPager,
				fragmentsList);
		adapter.notifyDataSetChanged();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				try {
					System.out.println("byte send  viewPagerIndex="+viewPagerIndex);
					// Setting 100 makes the polling thread drop its current retry loop. Clearing
					// isArrived makes the next round retry every 2000 ms until the new page gets a
					// reply.
					counterSleep = 100;
					isArrived = false;
					// The command is picked from viewPagerIndex, which onClick sets before calling
					// setCurrentItem, not from the index argument.
					switch (viewPagerIndex) {
						case 0:
							send = cmMeter.getBytes("GBK");
							break;
						case 1:
							send = cmMap.getBytes("GBK");
							break;
						case 2:
							send = cmReal.getBytes("GBK");
							break;
						default:
							break;
					}
				} catch (UnsupportedEncodingException e) {
				} 
				
				// Sends the new page's command at once instead of waiting for the polling thread.
				Message msg = new Message();
				msg.what = HANDLERSEND;
				handler.sendMessage(msg);
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int index) {
			}
		});
		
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
		// Set before the thread starts, because the thread's loop calls equals on it.
		stateActivity = RESUME;
		try {
			//默认第一个界面
			send = cmMeter.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
		}
		//两个变量，一个是状态，一个是计数
		final int resume = ++counterResume;
		// The thread only posts messages. The socket send itself runs on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// The thread stops once onPause or onDestroy changes stateActivity, or a
						// later resume starts another. An interrupt is swallowed and the outer loop
						// re-enters the polling.
						while (stateActivity.equals(RESUME) && resume == counterResume) {
							Message msg = new Message();
							msg.what = HANDLERSEND;
							handler.sendMessage(msg);
							counterSleep = 0;
							// Each pass waits SLEEPTIME/100, then either waits a full SLEEPTIME
							// after a reply or waits 2000 ms and resends. With the starting 3000
							// ms that is 30 ms plus 2000 ms per retry. With a saved 10000 ms it is
							// 100 ms plus 10000 ms between polls once replies arrive. Resending
							// stops with the thread.
							while (counterSleep < 100 && stateActivity.equals(RESUME) && resume == counterResume) {
								//做轮询
								Thread.sleep(SLEEPTIME / 100);
								if (isArrived) {
									Thread.sleep(SLEEPTIME);
									break;
								} else {
									Thread.sleep(2000);
									Message msg1 = new Message();
									msg1.what = HANDLERSEND;
									handler.sendMessage(msg1);
									LogSwitch.w(TAG, "sendPkg", "-------------------------");
								}
							}
						}
						// Reached once the polling condition fails. The outer loop repeats only
						// after an InterruptedException.
						break;
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
		stateActivity = PAUSE;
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
		//销毁标记
		stateActivity = DESTROY;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
		// The back key returns false after its own handling. Other keys return what the superclass
		// returns.
		boolean consumed = false;
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch (keyCode) {      
			case KeyEvent.KEYCODE_BACK:      
				//切换回
				if(childMenu) {
					//两种状态的切换
					changeBottomMenu(false);
					switchMap = false;
					viewPagerIndex = 0;
				} else {
					finish();
				}
				break;      
			default:      
				consumed = super.onKeyDown(keyCode, event);  
		}
		return consumed;
	} 
	
/****
 * 	TEXTVIEW 点击事件
 * 
 */
	@Override
	public void onClick(View v) {
		// Main-menu mode. Every click here, including back and refresh, ends by posting a send of
		// the current `send` bytes.
		if (!switchMap) {
			switch (v.getId()) {
				case R.id.activity_realtime_textview_back:
					finish();
					break;
				case R.id.activity_realtime_textview_refresh:
					textViewRefresh.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					break;
				case R.id.activity_realtime_textview_menu_meter:
					viewPagerIndex = 0;
					viewPager.setCurrentItem(viewPagerIndex);
					textViewTitle.setText(getResources().getString(R.string.menu_realtimemeter));
					setButtonBackground(textViewMeter);
					break;
				case R.id.activity_realtime_textview_menu_map:
					viewPagerIndex = 1;
					viewPager.setCurrentItem(viewPagerIndex);
					textViewTitle.setText(getResources().getString(R.string.menu_realtimemap));
					// Choosing the map switches the bottom bar into the sub-menu, so later clicks
					// take the else branch.
					switchMap = true;
					changeBottomMenu(true);
					break;
				case R.id.activity_realtime_textview_menu_data:
					viewPagerIndex = 2;
					viewPager.setCurrentItem(viewPagerIndex);
					textViewTitle.setText(getResources().getString(R.string.menu_realtimedata));
					setButtonBackground(textViewData);
					break;
				default:
					break;
			}
			Message msg = new Message();
			msg.what = HANDLERSEND;
			handler.sendMessage(msg);
		} else {
			switch (v.getId()) {
			case R.id.activity_realtime_textview_back:
				switchMap = false;
				changeBottomMenu(switchMap);
				break;
			case R.id.activity_realtime_textview_menu_meter:
				textViewTitle.setText(getResources().getString(R.string.menu_currentlocation));
				setButtonBackground(textViewMeter);
				break;
			case R.id.activity_realtime_textview_menu_map:
				textViewTitle.setText(getResources().getString(R.string.menu_leader));
				Intent intent = new Intent(context, LeaderActivity.class);
				// Until the map fragment has a location, the click shows a toast and stays on this
				// screen.
				if (mapFragment.geoPointCurrent == null) {
					(Toast.makeText(context, "正在确定位置,请稍后",
							Toast.LENGTH_SHORT)).show();
				} else {
					// Coordinates go as strings of the integer microdegree values, for example
					// 39.9 degrees becomes "39900000".
					intent.putExtra("LAT",mapFragment.geoPointCurrent.getLatitudeE6()+ "");
					intent.putExtra("LON",mapFragment.geoPointCurrent.getLongitudeE6()+ "");
					intent.putExtra("STARTPLACE", mapFragment.placeStart);
					startActivity(intent);
					setButtonBackground(textViewMap);
					finish();
				}
				break;
			case R.id.activity_realtime_textview_menu_data:
				textViewTitle.setText(getResources().getString(R.string.menu_nearbysearch));
				setButtonBackground(textViewData);
				// Reuses the intent variable declared in the map case of this switch.
				intent=new Intent(context, SearchActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/*******
	 * Handle 更新ui
	 *****/
	private Handler handler = new Handler() {
		// Runs on the thread whose looper the handler was created with. The activity creates it
		// during construction.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLERSEND:
					// The socket is shared through HeartService. It is created here only when no
					// instance exists, with 2000 passed to its constructor.
					if (HeartService.socketGPS == null) {
						HeartService.socketGPS = new SocketGPS(context, 2000);
					}
					HeartService.socketGPS.sendPackage(send, socketResult);
					break;
				case HANDLERREFRESH:
					// The first reply moves polling from the 3000 ms start value to the stored
					// interval.
					SLEEPTIME = sleepTimeSaved;
					classifyData(resultRequest);
					break;
				default:
					break;
			}
		}
	};
	
	
	/*******
	 * init Widgets控件
	 *****/
	private void initWidget() {
		//返回按钮
		textViewBack = (TextView) findViewById(R.id.activity_realtime_textview_back);
		textViewBack.setOnClickListener(this);
		//标题
		textViewTitle = (TextView) findViewById(R.id.activity_realtime_textview_title);
		//刷新按钮
		textViewRefresh = (TextView) findViewById(R.id.activity_realtime_textview_refresh);
		textViewRefresh.setOnClickListener(this);
		//进度条
		progressBar = (ProgressBar) findViewById(R.id.activity_realtime_progressbar_refresh);

		//fragment
		viewPager = (FixedPager) findViewById(R.id.activity_realtime_fragment);

		//ViewPager 触摸事件
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_MOVE:
						// 请求父布局不要拦截触摸事件
						viewPager.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// 请求父布局进行拦截,ViewPager可以滚动了.
						viewPager.requestDisallowInterceptTouchEvent(false);
						break;
				}
				// Returning true consumes every touch on the pager itself.
				return true;
			}
		});
		//底部按钮
		textViewMeter = (TextView) findViewById(R.id.activity_realtime_textview_menu_meter);
		textViewMeter.setOnClickListener(this);
		// Highlights the meter button to match the default page 0.
		textViewMeter.setBackgroundResource(R.drawable.bg_selected);
		textViewMap = (TextView) findViewById(R.id.activity_realtime_textview_menu_map);
		textViewMap.setOnClickListener(this);
		textViewData = (TextView) findViewById(R.id.activity_realtime_textview_menu_data);
		textViewData.setOnClickListener(this);
		
		//初始化数据
		initWidgetData();
		
		// Only state 1 counts as a reply. The result is handed to the handler so classifyData runs
		// on the handler's thread.
		socketResult = new SocketResult() {
			@Override
			public void result(int state, String result) {
				if (state == 1) {
						isArrived = true;
						resultRequest = result;
						Message msg = new Message();
						msg.what = HANDLERREFRESH;
						handler.sendMessage(msg);
				}
			}
		};
	}
	
	/*******
	 * init Widgets 数据
	 *****/
	private void initWidgetData() {
		// Frames are "***" + command + "U" + terminal number + "xx###". The digit after "A" (1, 2
		// or 3) names the page and is read back in classifyData.
		cmMeter = "***" + "A1" + "U" + StringResource.terminalNumber + "xx" + "###";
		cmMap = "***" + "A2" + "U" + StringResource.terminalNumber + "xx" + "###";
		cmReal = "***" + "A3" + "U" + StringResource.terminalNumber + "xx" + "###";
		
		// Example: a stored "30" gives 30000 ms. A non-numeric value would make parseInt throw.
		Query query = new Query(context);
		String resultTemp = query.select("time", "request");
		if (resultTemp != null) {
			// The stored value is in seconds (10-300, from SettingActivity). It is applied only
			// after the first reply arrives. Without a stored value it is 10000 ms.
			sleepTimeSaved = Integer.parseInt(resultTemp) * 1000;
		} else {
			sleepTimeSaved = 10000;
		}
		//先默认采取3000
		SLEEPTIME = 3000;
	}
	
	/**
	 * 	控制子菜单如何显示
	 * @param subMenu
	 */
	private void changeBottomMenu(boolean subMenu) {
		//修改两组文字
		if(subMenu) {
			childMenu = true;
			textViewTitle.setText(getResources().getString(R.string.menu_currentlocation));
			// In the sub-menu the same three buttons stand for current location, route guidance
			// and nearby search.
			textViewMeter.setText(getResources().getString(R.string.menu_currentlocation));
			textViewMap.setText(getResources().getString(R.string.menu_leader));
			textViewData.setText(getResources().getString(R.string.menu_nearbysearch));
		} else {
			childMenu = false;
			// Leaving the sub-menu returns the pager to the meter page, which is polled again,
			// and restores the main labels.
			viewPagerIndex = 0;
			viewPager.setCurrentItem(0);
			textViewTitle.setText(getResources().getString(R.string.menu_realtimemeter));
			textViewMeter.setText(getResources().getString(R.string.menu_realtimemeter));
			textViewMap.setText(getResources().getString(R.string.menu_realtimemap));
			textViewData.setText(getResources().getString(R.string.menu_realtimedata));
		}
		// Both modes end with the first button highlighted.
		setButtonBackground(textViewMeter);
	  }
	
	/*************
	 * 设置按钮背景
	 * @param view
	 ***********/
	private void setButtonBackground(TextView view) {
		// Clears all three buttons to colour 0 (transparent) first, so exactly one stays
		// highlighted.
		textViewMeter.setBackgroundColor(0);
		textViewMap.setBackgroundColor(0);
		textViewData.setBackgroundColor(0);
		view.setBackgroundResource(R.drawable.bg_selected);
	}
	/**
	 * This screen's callback: its replies reach this screen only.
	 */
	private SocketResult socketResult;
	/**
	 * 解析数据
	 * @param content
	 */
	private void classifyData(String content) {
		// Example: "***A1U...xx###" has "1" at index 4, giving flag 1 and the meter fragment. A
		// non-digit there makes parseInt throw, and other digits are ignored.
		if (content.startsWith("***") && content.endsWith("###") &&
				(content.contains("A1") || content.contains("A2") || content.contains("A3"))) {
			int flag = Integer.parseInt(content.substring(4, 5));
			switch(flag) {
				case 1:
					meterFragment.resultRequest(content);
					break;
				case 2:
					mapFragment.resultRequest(content);
					break;
				case 3:
					dataFragment.resultRequest(content);
					break;
			default:
				break;
			}
		}
	}
	
}
