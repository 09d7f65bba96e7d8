/*
 * Replays a stored vehicle track on a Baidu map: the user picks a start and end time, a socket
 * request returns the track, and ParseJson turns it into listHistory, a list of per-point string
 * maps. A track can also arrive ready-made through the "GPS" extra, which indexes
 * DriveActivity.listTempAll. refreshMapView starts one background thread that posts HANDLER_PLAY
 * to handler every playSpeedArray[playSpeedIndex] milliseconds and advances indexArray unless
 * isPause is set. On the UI thread the handler draws the current point: it pans the map, rotates
 * the car marker, adds a line segment from the previous point, and fills the info views, seek bar
 * and timestamp. aboutSearch switches the bottom panel between search and play and, with state 2,
 * clears the path and rewinds playback.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.Map;

import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.interfas.PickerResult;
import mc.obd.interfas.SocketResult;
import mc.obd.pop.PopManager;
import mc.obd.pop.SelectPicker;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.socket.MakePackage;
import mc.obd.socket.ParseJson;
import mc.obd.socket.SocketServer;
import mc.obd.tools.DateManager;
import mc.obd.tools.FormaterString;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity implements View.OnClickListener{
	protected final String TAG = "HistoryActivity";
	
	private Context context;
	private SocketServer socketServer;
	
	private BMapManager mapManager;//baiduMapSDK
	private MapView mapView;//baiduMapSDK
	private LocationOverlay locationOverlay;
	private MapController mapController;
	private GraphicsOverlay graphicsOverlay;
	private LinearLayout layoutREC;
	private TextView textViewREC;
	private TextView textViewBack;
	private TextView textViewPlay;
	private TextView textViewPlaySlow;
	private TextView textViewPlayFast;
	private TextView textViewShow1,textViewShow2,textViewShow3,textViewShow4;
	
	private TextView textViewStartDate;
	private TextView textViewEndDate;
	private TextView textViewSearch;
	
	private ProgressBar progressBar;
	private WaitDialog waitDialog;
	private SeekBar seekBar;
	private SelectPicker selectPicker;
	private RelativeLayout layoutBottom;
	private View viewSearch,viewPlay;
	
	/**
	 * Lifecycle marker read by refreshMapView and the playback thread: "create" from onCreate,
	 * "play" once the thread runs, "destroy" from onDestroy, which ends the thread's loop.
	 */
	private String stateActivity = null;
	/**
	 * True while the search panel is shown, so the on-screen back button closes the activity;
	 * false while the play panel is shown after a successful query.
	 */
	private boolean isCanExit = true;
	/**
	 * While true the playback thread keeps posting ticks but stops advancing indexArray, so the
	 * handler redraws the same point each tick.
	 */
	private boolean isPause = false;
	/**
	 * Index into the two parallel speed arrays below, kept in 0..3 by the slow and fast buttons;
	 * e.g. index 2 labels the button "x4" and sleeps 1350 ms between points.
	 */
	private int playSpeedIndex = 0;
	private int playSpeedArrayScale[] = {1,2,4,8};
	private int playSpeedArray[] = {2000,1700,1350,1000};
	/**
	 * Current position in listHistory; the playback thread increments it, while the handler, the
	 * seek bar and aboutSearch(2) read, set or reset it on the UI thread.
	 */
	private int indexArray = 0;
	
	/**
	 * Track points in playback order; each map holds string fields such as Lat, Lng, GpsTime,
	 * GpsAngle and Show1 to Show4.
	 */
	private List<Map<String, String>> listHistory;
	/**
	 * Integer microdegree WGS84 coordinates of the point being drawn and of the one before it, the
	 * two ends of each path segment.
	 */
	private int[] locationIntegerCurrent = new int[2];
	private int[] locationIntegerLast = new int[2];
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Keeps the display on so a long replay is not cut off by the screen timing out.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The map manager is set up before setContentView so the SDK is ready when the layout's
		// MapView is inflated.
		mapManager = new BMapManager(getApplicationContext());
		mapManager.init(StringResource.keyDebug_baiduMap, new MapKeyListener(getApplicationContext()));
		
		setContentView(R.layout.activity_history);
		// Set before refreshMapView can run, since that method calls equals on this field.
		stateActivity = "create";
		
		MyApplication.getInstance().addActivity(this);
		
		initWidget();
		Intent intent = getIntent();
		// The extra is a decimal index into DriveActivity.listTempAll; with it the track plays at
		// once and the play panel replaces the search panel, while isCanExit stays true so back
		// closes the activity.
		String strTemp = intent.getStringExtra("GPS");
		if (strTemp != null) {
			int indexDrive = Integer.parseInt(strTemp);
			listHistory = DriveActivity.listTempAll.get(indexDrive);
			
			refreshMapView();
			
			layoutBottom.removeAllViews();
			layoutBottom.addView(viewPlay);
		}
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The stored car location is expected as "lat,lng" in integer microdegrees, e.g.
		// "22645640,114044597", and is converted from WGS84 before the map pans there.
		String strTemp = new Query(context).select("location", "car");
		if (strTemp != null) {
			String[] temp = strTemp.split(",");
			int[] location = new int[2];
			location[0] = Integer.parseInt(temp[0]);
			location[1] = Integer.parseInt(temp[1]);
			
			mapController.animateTo(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(location[0], location[1])));//WGS84转百度GPS坐标
		}else {
			// Without a stored location the map pans to this fixed point, passed as is without the
			// WGS84 conversion.
			mapController.animateTo(new GeoPoint(22645640, 114044597));
		}
		
		mapView.refresh();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LogSwitch.w(TAG, "onDestroy", "...");
		
		// Switching to "destroy" makes the playback thread's loop exit after its current sleep.
		stateActivity = "destroy";
		
		if (socketServer != null) {
			socketServer.closeSocket();
		}

		mapView.destroy();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.activity_history_textview_back://返回
			// When isCanExit is false, back swaps the play panel for the search panel instead of
			// closing, and resets the playback for the next query.
			if (isCanExit == false) {
				layoutBottom.removeView(viewPlay);
				//创建移动动画
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_come_left);
				layoutBottom.setAnimation(animation);
				
				layoutBottom.addView(viewSearch);
				isCanExit = true;
				aboutSearch(2);//返回查询
			}else {
				finish();
			}
			break;

		case R.id.fragment_play_textview_playslow://慢放
			// Steps one entry down the speed arrays, stopping at index 0, which is x1 at 2000 ms
			// per point.
			if (playSpeedIndex > 0) {
				playSpeedIndex --;
			}

			textViewPlay.setText("x"+playSpeedArrayScale[playSpeedIndex]);//1/2/4/8
			if (playSpeedIndex == 0) {
				textViewPlay.setText("x1");
			}

			break;

		case R.id.fragment_play_textview_play://暂停/开始
			
			// The button shows the play icon while paused and the pause icon while running,
			// labelled with the speed only above x1.
			textViewREC.setVisibility(View.VISIBLE);

			if (isPause == false) {
				isPause = true;
				
				textViewPlay.setBackgroundResource(R.drawable.button_play);
				textViewPlay.setText("");
			}else {
				isPause = false;
				
				textViewPlay.setBackgroundResource(R.drawable.button_pause);

				if (playSpeedIndex > 0) {
					textViewPlay.setText("x"+playSpeedArrayScale[playSpeedIndex]);
				}else {
					textViewPlay.setText("");
				}
			}
			break;

		case R.id.fragment_play_textview_playfast://快放
			// Steps one entry up, capped at index 3 (x8, 1000 ms per point); e.g. from x2 at 1700
			// ms one press gives x4 at 1350 ms.
			if (playSpeedIndex < 3) {
				playSpeedIndex ++;
			}
			textViewPlay.setText("x"+playSpeedArrayScale[playSpeedIndex]);//1/2/4/8

			break;
			
		case R.id.fragment_search_textview_start://开始日期
			
			// The chosen value is written back behind the three-character "起始:" prefix, which
			// searchData strips with substring(3).
			selectPicker = new SelectPicker(context, "起始", new DateManager().getArrayDateAndTime(), getLayoutInflater().inflate(R.layout.activity_history, null),
					new PickerResult() {

						@Override
						public void result(String temp) {
							
							textViewStartDate.setText("起始:"+new FormaterString().dateAndTime(temp));
						}

					});
			selectPicker.show();
			
			break;
			
		case R.id.fragment_search_textview_end://结束日期
			
			// Same as the start picker, writing the "终止:" label that searchData also strips.
			selectPicker = new SelectPicker(context, "终止", new DateManager().getArrayDateAndTime(), getLayoutInflater().inflate(R.layout.activity_history, null),
					new PickerResult() {

						@Override
						public void result(String temp) {
							
							textViewEndDate.setText("终止:"+new FormaterString().dateAndTime(temp));
						}

					});
			selectPicker.show();
			
			break;
			
		case R.id.fragment_search_textview_search://搜索
			
			// The dialog is handed to PopManager in the request callback, or dismissed directly
			// when the date range is rejected.
			waitDialog.show();
			
			searchData();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		
		switch (keyCode) {
		// The hardware back key finishes the activity even on the play panel, where the on-screen
		// back button returns to search instead.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
			
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/******自定义方法选择*****/
	
	private void initWidget() {
		
		// The wait dialog gets its own inflated copy of the activity layout, separate from the
		// content view.
		waitDialog = new WaitDialog(context, "正在查询",getLayoutInflater().inflate(R.layout.activity_history, null));
		
		mapView = (MapView) findViewById(R.id.activity_history_mapview);
		layoutREC = (LinearLayout) findViewById(R.id.activity_history_layout_rec);
		textViewREC = (TextView) findViewById(R.id.activity_history_textview_rec);
		// The timestamp strip, progress spinner and seek bar stay hidden until a query runs or
		// playback starts.
		layoutREC.setVisibility(View.GONE);
		
		textViewBack = (TextView) findViewById(R.id.activity_history_textview_back);
		textViewBack.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.activity_history_progressbar_refresh);
		progressBar.setVisibility(View.GONE);
		seekBar = (SeekBar) findViewById(R.id.activity_history_seekbar);
		seekBar.setVisibility(View.GONE);
		
		layoutBottom = (RelativeLayout) findViewById(R.id.activity_history_bottom);
		
		//search
		viewSearch = getLayoutInflater().inflate(R.layout.fragment_search, null);
		textViewStartDate = (TextView) viewSearch.findViewById(R.id.fragment_search_textview_start);
		textViewEndDate = (TextView) viewSearch.findViewById(R.id.fragment_search_textview_end);
		textViewSearch = (TextView) viewSearch.findViewById(R.id.fragment_search_textview_search);
		
		// The default range runs from midnight today to now; both labels carry a three-character
		// prefix that searchData removes before sending.
		textViewStartDate.setText("起始:"+new DateManager().getNormalDate()+" 00:00:00");
		textViewEndDate.setText("终止:"+new DateManager().getNormalDateAndTime());
		
		textViewStartDate.setOnClickListener(this);
		textViewEndDate.setOnClickListener(this);
		textViewSearch.setOnClickListener(this);
		
		// Only the search panel is attached at first; viewPlay is inflated here but added after a
		// successful query or a "GPS" extra.
		layoutBottom.addView(viewSearch);
		
		//play
		viewPlay = getLayoutInflater().inflate(R.layout.fragment_play, null);
		textViewShow1 = (TextView) viewPlay.findViewById(R.id.fragment_play_textview_play_left_up);
		textViewShow2 = (TextView) viewPlay.findViewById(R.id.fragment_play_textview_play_left_down);
		textViewShow3 = (TextView) viewPlay.findViewById(R.id.fragment_play_textview_play_right_up);
		textViewShow4 = (TextView) viewPlay.findViewById(R.id.fragment_play_textview_play_right_down);
		textViewPlaySlow = (TextView) viewPlay.findViewById(R.id.fragment_play_textview_playslow);
		textViewPlaySlow.setOnClickListener(this);
		textViewPlay = (TextView) viewPlay.findViewById(R.id.fragment_play_textview_play);
		textViewPlay.setOnClickListener(this);
		textViewPlayFast = (TextView) viewPlay.findViewById(R.id.fragment_play_textview_playfast);
		textViewPlayFast.setOnClickListener(this);
		
		initWidgetData();
		
	}
	
	private void initWidgetData() {
		// The path overlay is added before the location overlay, so the car marker follows the
		// path in the overlay list; aboutSearch(2) rebuilds both in the same order.
		graphicsOverlay = new GraphicsOverlay(mapView);
		mapView.getOverlays().add(graphicsOverlay);//添加绘图组件
		
		mapController = mapView.getController();
		mapController.setZoom(16);//缩放等级
		mapView.getController().enableClick(true);//开启点击事件
		mapView.setBuiltInZoomControls(true);//开启缩放控件
		mapView.showScaleControl(true);//显示比例尺
		
		//baiduMap LocationOverlay
		locationOverlay = new LocationOverlay(mapView);
		mapView.getOverlays().add(locationOverlay);//添加定位层
		locationOverlay.enableCompass();//开启指南针
		
		//SeekBar onChanged 
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// Touching the seek bar pauses playback and releasing it always resumes.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isPause = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isPause = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires both for user drags, which jump playback to that point, and for the
				// handler's own setProgress(indexArray), which writes the same index back.
				indexArray = progress;
				textViewREC.setVisibility(View.VISIBLE);
				textViewREC.setText(listHistory.get(indexArray).get("GpsTime"));
			}
		});
	}
	
	private void refreshMapView() {
		
		//进度条最大值为最后一个点的下标
		seekBar.setMax(listHistory.size() - 1);
		
		// The first call starts the one worker that posts HANDLER_PLAY, sleeps for the current
		// speed's delay, then advances indexArray unless paused. It runs until stateActivity
		// becomes "destroy"; a later query only hands it the new listHistory.
		if (stateActivity.equals("play")) {
			return;
		}
		stateActivity = "play";
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (true) {
					try {
						// The delay is re-read every pass, so a speed change applies from the next
						// tick.
						while (stateActivity.equals("destroy") == false) {
							//子线程通知UI主线程
							Message message = new Message();  
	                        message.what = HANDLER_PLAY; 
	                        handler.sendMessage(message); 
	                        
	                        Thread.sleep(playSpeedArray[playSpeedIndex]);
	                        
	                        if (isPause == false) {
	                        	indexArray ++;
							}
							
						}
						return;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
			
		}).start();
	}
	
	/**
	 * Maps a query state to UI changes: -3 failure and -2 no data hide the spinner with a toast,
	 * -1 shows it, 1 switches to the play panel, 2 resets; 0 and other values, such as the -98
	 * from searchData, change nothing.
	 */
	private void aboutSearch(int state){
		if (state == -3) {//查询失败
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "查询失败", Toast.LENGTH_SHORT).show();
		}else if (state == -2) {//没有查询到数据
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "没有查询到数据", Toast.LENGTH_SHORT).show();
		}else if (state == -1) {//正在查询
			progressBar.setVisibility(View.VISIBLE);
		}else if(state == 0) {
			
		}else if (state == 1) {//查询成功，跳转
			seekBar.setVisibility(View.VISIBLE);
			layoutBottom.removeView(viewSearch);
			//创建移动动画
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_come_right);
			layoutBottom.setAnimation(animation);
			layoutBottom.addView(viewPlay);
			// Back now returns to the search panel.
			isCanExit = false;
			layoutREC.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}else if (state == 2) {//返回查询
			// Every overlay is removed, then the path and location layers are recreated so the
			// previous route and marker disappear.
			mapView.getOverlays().clear();
			graphicsOverlay = new GraphicsOverlay(mapView);//重新创建对象，清空上一条路径
			mapView.getOverlays().add(graphicsOverlay);//添加绘图组件
			
			// 初始化定位层
			locationOverlay = new LocationOverlay(mapView);
			mapView.getOverlays().add(locationOverlay);//添加定位层
			locationOverlay.enableCompass();// 开启指南针
			
			indexArray = 0;
			// Playback is rewound and left paused, so the next track waits for the play button.
			isPause = true;
			seekBar.setVisibility(View.GONE);
			seekBar.setProgress(0);
			textViewPlay.setText("");
			textViewPlay.setBackgroundResource(R.drawable.button_play);
			locationIntegerLast = new int[2];
			
			mapView.refresh();
		}else {
			
		}
	}
	
	/**
	 * Sends a history-path request for the chosen range; the reply arrives in the SocketResult
	 * callback, which replaces listHistory and starts or feeds playback.
	 */
	private void searchData(){
		try {
			textViewSearch.setEnabled(false);
			
			String temp = textViewStartDate.getText().toString();
			// substring(3) drops the label prefix, leaving the date-time text sent as StartTime.
			String startTime = temp.substring(3, temp.length());
			temp = textViewEndDate.getText().toString();
			String endTime = temp.substring(3, temp.length());
			
			// The end time is passed first; a value above 3 is rejected with a toast about
			// exceeding three days and no request is sent.
			int dateSpace = new DateManager().compareDate(endTime, startTime);
			if (dateSpace <= 3) {
				
				// Kept in a field so onDestroy can close its socket.
				socketServer = new SocketServer(StringResource.addressServer, context, 2000, new SocketResult() {

					@Override
					public void result(int state, String content) {
						
						// A state of -1 becomes -98 before PopManager and aboutSearch see it, so
						// aboutSearch's -1 spinner branch is not taken from this callback.
						if (state == -1) {
							state = -98;
						}
						new PopManager(waitDialog, state);
						
						aboutSearch(state);
						
						if (state == 1) {
							// The new list replaces listHistory; refreshMapView resizes the seek
							// bar and starts the playback thread only if none is running yet.
							listHistory = new ParseJson().historyPath(content);
							
							seekBar.setVisibility(View.VISIBLE);
							layoutREC.setVisibility(View.VISIBLE);
							
							refreshMapView();
						}
						textViewSearch.setEnabled(true);
					}
					
				});
				
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("StartTime", startTime);
					jsonObject.put("EndTime", endTime);
					//执行发送数据包
					socketServer.sendPackage(new MakePackage().makeHistoryPathPkg(jsonObject.toString()));
					
				} catch (JSONException e) {
					// A JSON build failure is reported like a failed query.
					aboutSearch(-3);//查询失败
					LogSwitch.e(TAG, "searchData", "添加JSON数据", e);
				}
			}else {
				waitDialog.dismiss(null);
				Toast.makeText(context, "日期跨度超过3天", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			// Any other exception is only logged; finally re-enables the search button either way.
			LogSwitch.e(TAG, "searchData", "查询过程出错", e);
		}finally{
			textViewSearch.setEnabled(true);
		}
		
	}
	
	//定义子线程返回主线程的命令字        
    private final int HANDLER_PLAY = 0x0;
    
    /**
     * Built as a field while the activity is constructed on the main thread, so the no-argument
     * constructor binds it to the main looper and ticks from the playback thread run on the UI
     * thread.
     */
    private Handler handler = new Handler(){        

        @Override        
        public void handleMessage(Message message) {               
           super.handleMessage(message);           
           switch (message.what) {               
                case HANDLER_PLAY:
                	// Reaching the last index, size - 1, resets through aboutSearch(2) instead of
                	// drawing that point; e.g. with 5 points, indices 0 to 3 are drawn and index 4
                	// rewinds to 0 and pauses.
                	if (indexArray >= listHistory.size()-1) {
                		
						aboutSearch(2);
						
					}else{
						// Decimal-degree strings become truncated integer microdegrees, e.g.
						// "22.645640" gives 22645640, the unit GeoPoint takes.
						locationIntegerCurrent[0] = (int) (Double.parseDouble(listHistory.get(indexArray).get("Lat"))*1E6);
						locationIntegerCurrent[1] = (int) (Double.parseDouble(listHistory.get(indexArray).get("Lng"))*1E6);
						
						GeoPoint geoPoint = new GeoPoint(locationIntegerCurrent[0], locationIntegerCurrent[1]);
						geoPoint = CoordinateConvert.fromWgs84ToBaidu(geoPoint);//WGS84转百度GPS坐标
						
						mapController.animateTo(geoPoint);//带动画移动至指定的GPS点
						// addMark reads GpsAngle at indexArray, so it must run while indexArray
						// still names this point.
						addMark(geoPoint);
						// From the second point on, a segment from the previous point is added;
						// drawLine takes the raw WGS84 microdegrees and converts both ends itself.
						if (indexArray > 0) {
							locationIntegerLast[0] = (int) (Double.parseDouble(listHistory.get(indexArray-1).get("Lat"))*1E6);
							locationIntegerLast[1] = (int) (Double.parseDouble(listHistory.get(indexArray-1).get("Lng"))*1E6);
							graphicsOverlay.setData(drawLine(locationIntegerLast[0], locationIntegerLast[1], locationIntegerCurrent[0], locationIntegerCurrent[1]));
						}
						
						if (indexArray < listHistory.size()-1) {
							
							// Colons become line breaks; Show3 goes to the lower-left view and
							// Show2 to the upper-right view.
							String stringShow = listHistory.get(indexArray).get("Show1").replace(":", "\n");
							textViewShow1.setText(stringShow);
							
							stringShow = listHistory.get(indexArray).get("Show3").replace(":", "\n");
	    					String stringShow2 = listHistory.get(indexArray).get("Show2").replace(":", "\n");
	    					textViewShow2.setText(stringShow);
	    					textViewShow3.setText(stringShow2);
	    					
	    					stringShow = listHistory.get(indexArray).get("Show4").replace(":", "\n");
							textViewShow4.setText(stringShow);
							
							seekBar.setVisibility(View.VISIBLE);
							textViewREC.setVisibility(View.VISIBLE);
							textViewREC.setText(listHistory.get(indexArray).get("GpsTime"));
							seekBar.setProgress(indexArray);
							
							mapView.refresh();
						}
						
					}
                	break;
                   
               default://nothing                   
                   break;
           }                
        }                
    };

	
	/******百度地图相关方法*****/
	
	private class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		/**
		 * Returning true reports taps on the location layer as handled and does nothing else.
		 */
		@Override
		protected boolean dispatchTap() {
			
			return true;
		}
	}
	
	/**
	 * 绘制路径
	 */
	public Graphic drawLine(int lat1,int lon1,int lat2,int lon2){
		LogSwitch.v(TAG, "drawLine", "...");
		//首先声明起点和终点坐标
		GeoPoint pt1 = new GeoPoint(lat1, lon1);
		// Both ends arrive as WGS84 microdegrees and are converted here, so callers pass the raw
		// track values.
		pt1 = CoordinateConvert.fromWgs84ToBaidu(pt1);//WGS84转百度GPS坐标
		GeoPoint pt2 = new GeoPoint(lat2, lon2);
		pt2 = CoordinateConvert.fromWgs84ToBaidu(pt2);//WGS84转百度GPS坐标
		//构建通路
		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoints = new GeoPoint[]{pt1,pt2};
		lineGeometry.setPolyLine(linePoints);
		//设置通路样式
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		// Opaque red, drawn 8 wide at zoom level 13 or below and 5 wide when zoomed in further.
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		
		if (mapView.getZoomLevel() <= 13) {
			lineSymbol.setLineSymbol(lineColor, 8);
		}else {
			lineSymbol.setLineSymbol(lineColor, 5);
		}
		
		//添加通路
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		return lineGraphic;
	}

	/**
	 * 添加图标标记
	 */
	private void addMark(GeoPoint geoPoint) {

		// The car icon is decoded and scaled to 40 by 80 pixels on every tick before rotation.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_green);
		bitmap = Bitmap.createScaledBitmap(bitmap, 40, 80, true);
		Matrix matrix = new Matrix();
		// GpsAngle must be an integer string in degrees; e.g. 90 turns the icon a quarter turn
		// clockwise, and createBitmap sizes the result to the rotated bounds.
		int angle = Integer.parseInt(listHistory.get(indexArray).get("GpsAngle"));
		matrix.setRotate(angle,0, 0);//所要旋转的角度，以及中心点
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		LocationData locationData = new LocationData();

		// The converted point goes back to decimal degrees for LocationData, e.g. 22645640 becomes
		// 22.64564.
		locationData.latitude = geoPoint.getLatitudeE6() / 1E6;
		locationData.longitude = geoPoint.getLongitudeE6() / 1E6;
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		
		locationOverlay.setData(locationData);
		locationOverlay.setMarker(drawable);
		mapView.refresh();
	}
	
}
