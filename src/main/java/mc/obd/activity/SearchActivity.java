/*
 * Shows the phone or a car on a map, polls a socket for the car's position every ten seconds,
 * searches nearby points of interest around whichever of the two is current, and plans a driving
 * route to a tapped result. onResume starts a polling thread that posts HANDLERSEARCH to the
 * handler. The handler sends sendPkg and, on a successful reply, posts HANDLERREFRESH, whose
 * handling parses the reply in resultRequest into geoPointCar and carAngle. The location listener
 * keeps geoPointPeople, and in phone mode geoPointCurrent, up to date, while the locate button
 * switches geoPointCurrent between phone and car. Search buttons call setNewMark and start a
 * nearby search; onGetPoiResult fills arraySearchResult and draws markers, a marker tap records
 * searchResultIndex, and the go button asks for a route from geoPointCurrent to that result.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.GroundOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mc.cd01.service.HeartService;
import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.interfas.SocketResult;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.socket.SocketGPS;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

/**
 * 类说明: 查找手机或车辆位置,类似于开启手机的GPS找到手机位置
 * 
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	/** 标记当前类名*/
	protected final String TAG = "SearchActivity";
	/** 上下文*/
	private Context context;
	/** 百度地图总管理类*/
	private BMapManager mapManager;
	/** 百度地图*/
	private MapView mapView;
	/** 百度地图的控制器*/
	private MapController mapController;
	/** 百度地图的定位监听器*/
	private LocationListener locationListener;
	/** 百度地图的定位客户端*/
	private LocationClient locationClient;
	/** 百度地图的定位数据源*/
	private LocationData locationData;
	/** 上方显示的信息栏*/
	private RelativeLayout layoutTop;
	/** 标题栏*/
	private TextView textViewTitle, textViewBack, textViewOther, textViewHotel,textViewSearch;
	private TextView textViewPark, textViewStation;
	/** 车辆或手机的位置*/
	private ImageView imageViewLocation;
	/** 标题栏搜索时布局,主要用作搜索*/
	private View viewShowSearch;
	/** 标题栏展示搜索点位置结果时布局,主要用于查询搜索得到的结果,和算路的起点*/
	private View viewShowAddress;
	/** 算路的终点地址*/
	private TextView textViewTopName,textViewTopAddress,textViewTopGo;
	/** 搜索编辑框主要用于搜索地址*/
	private EditText editTextSearch;
	/** 查询时的等待对话框*/
	private WaitDialog waitDialog;

	/**
	 * Pause in milliseconds between two car position requests sent by the polling thread started
	 * in onResume.
	 */
	private final int SLEEPTIME = 10000;
	/** 车辆位置请求的返回结果*/
	private String resultRequest;
	/** 百度地图的poi搜索*/
	private MKSearch mkSearch;
	/** 百度地图的算路路层覆盖物*/
	private RouteOverlay routeOverlay = null;
	/** 当前是否定位车辆*/
	private boolean isCarLocation = false;

	/**
	 * Message codes for handler: HANDLERSEARCH sends one request, and HANDLERREFRESH parses the
	 * reply stored in resultRequest.
	 */
	private final int HANDLERSEARCH = 0;
	private final int HANDLERREFRESH = 1;
	/** 活动的状态*/
	private volatile String stateActivity;
	//onResume的次数,旧的轮询线程见到新的次数即结束
	private volatile int counterResume = 0;
	/** 活动状态恢复时*/
	private final String RESUME = "OnResume";
	/** 活动状的销毁时*/
	private final String DESTROY = "OnDestroy";
	/** 活动暂停时*/
	private final String PAUSE = "OnPause";
	/** 发送给GPS服务的命令包*/
	private byte[] sendPkg;
	/** 车辆位置相对于北的角度*/
	private int carAngle;
	/** 地理点车辆*/
	private GeoPoint geoPointCar;
	/** 地理点手机*/
	private GeoPoint geoPointPeople;
	/** 地理点当前位置*/
	private GeoPoint geoPointCurrent;
	/** 是否第一次定位*/
	private boolean isFirstLocation = true;
	/** 用于地图定位的车辆或手机层*/
	private LocationOverlay locationOverlay;
	/** 用于地图搜索后POI基础提示*/
	private SearchOverlay searchOverlay;
	/** 用于搜索后的层*/
	private GroundOverlay groundOverlay;
	/** 百度地图POI搜索结果*/
	private List<MKPoiInfo> arraySearchResult = new ArrayList<MKPoiInfo>();
	/** 搜索层中的所有标记项*/
	@SuppressWarnings("rawtypes")
	private ArrayList<OverlayItem> listOverlayItem = null;
	/** 正在查看的POI提供的信息*/
	private int searchResultIndex = -1;
	/** 查看Poi点的退出开关*/
	private boolean isExit = false;

	/**
	 * 定时发送车辆位置请求,并在UI线程处理返回结果
	 * */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message mes) {
			super.handleMessage(mes);
			// HANDLERSEARCH comes from the polling thread. HANDLERREFRESH is posted from the reply
			// callback, so resultRequest and any marker update run on the main thread, which owns
			// this handler because it is built while the activity is constructed.
			switch (mes.what) {
			case HANDLERSEARCH:
				// The socket is a static field shared through HeartService; it is created here
				// only when absent, with this activity as context and 2000 as its second argument.
				if (HeartService.socketGPS == null) {
					HeartService.socketGPS = new SocketGPS(context, 2000);
				}
				HeartService.socketGPS.sendPackage(sendPkg, new SocketResult() {
					@Override
					public void result(int flag, String result) {
						// Only flag 1 counts as a reply. The text is kept in a field because the
						// message carries no payload, so a newer reply overwrites an older one
						// that has not been parsed yet.
						if (flag == 1) {
							resultRequest = result;
							Message message = new Message();
							message.what = HANDLERREFRESH;
							handler.sendMessage(message);
						}
					}
				});
				break;
			case HANDLERREFRESH:
				resultRequest(resultRequest);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The map manager is created and initialized with the key before setContentView inflates
		// the layout holding the MapView; setSearch, reached through initWidget, passes it to
		// MKSearch.init.
		mapManager = new BMapManager(getApplicationContext());
		mapManager.init(StringResource.keyDebug_baiduMap,new MapKeyListener(context));
		setContentView(R.layout.activity_search);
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
		stateActivity = RESUME;
		// Each resume gets its own number. A polling thread from an earlier resume sees a
		// different counterResume and returns, so only the thread of the latest resume keeps
		// sending.
		final int resume = ++counterResume;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// Sends one request, then sleeps SLEEPTIME, for as long as the state is
						// RESUME and no later resume has started another thread. Once onPause or
						// onDestroy changes the state, the loop ends after the current sleep. An
						// interrupt only restarts the check.
						while (stateActivity.equals(RESUME) && resume == counterResume) {
							Message message = new Message();
							message.what = HANDLERSEARCH;
							handler.sendMessage(message);
							Thread.sleep(SLEEPTIME);
						}
						return;
					} catch (InterruptedException e) {
						continue;
					}
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
		// Setting the state ends the polling loop at its next check, while the location client
		// keeps running until onDestroy.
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
		// DESTROY also stops a polling thread; the map view, search and location client set up in
		// initWidget are released here.
		stateActivity = DESTROY;
		mapView.destroy();
		mkSearch.destory();
		locationClient.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch (keyCode) {
		// Back finishes the activity and is still passed on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()){
		case R.id.activity_search_imageview_back: 		//返回
			// isExit starts false, so the first back only redraws the (possibly empty) search
			// markers and arms isExit. A marker tap disarms it again, so after a tap it takes two
			// backs to leave.
			if(!isExit){	//重新显示搜索结果层
				initSearchOverlay();
				isExit = true;
				break;
			}
			if(isExit){  //退出活动
				finish();
			}
			break;
		case R.id.activity_search_imageview_location: //定位车辆
			// Toggles between car and phone mode. Car mode needs a parsed car position; without
			// one it shows a toast and stays in phone mode.
			if (!isCarLocation) { // 定位车辆
				if (geoPointCar == null) {
					Toast.makeText(context, "正在获取车辆位置", Toast.LENGTH_SHORT).show();
					break;
				}
				geoPointCurrent = geoPointCar;
				mapController.animateTo(geoPointCar);
				addMark(geoPointCar, carAngle);
				imageViewLocation.setBackgroundResource(R.drawable.location_car);
				isCarLocation = true;
			} else { // 定位手机
				geoPointCurrent = geoPointPeople;
				mapController.animateTo(geoPointCurrent);
				// Phone mode restores the shared locationData filled by LocationListener together
				// with the person marker.
				locationOverlay.setData(locationData);
				locationOverlay.setMarker(getResources().getDrawable(R.drawable.lt_people));
				imageViewLocation.setBackgroundResource(R.drawable.location_people);
				isCarLocation = false;
			}
			mapView.refresh();
			break;
		case R.id.activity_search_textview_menu_hotel: // 查找酒店
			textViewTitle.setText(this.getResources().getString(R.string.menu_hotel));
			// Searches around geoPointCurrent, the phone or the car depending on the mode, within
			// a radius of 5000. setNewMark clears the old overlays and shows the wait dialog,
			// which onGetPoiResult dismisses on a non-empty result.
			mkSearch.poiSearchNearBy("酒店", geoPointCurrent, 5000);
			setButtonBackground(textViewHotel);
			layoutTop.setVisibility(View.GONE);
			setNewMark();
			break;
		case R.id.activity_search_textview_menu_park: // 查找停车场
			textViewTitle.setText(this.getResources().getString(R.string.menu_park));
			mkSearch.poiSearchNearBy("停车场", geoPointCurrent, 5000);
			setButtonBackground(textViewPark);
			layoutTop.setVisibility(View.GONE);
			setNewMark();
			break;
		case R.id.activity_search_textview_menu_station: // 查找加油站
			textViewTitle.setText(this.getResources().getString(R.string.menu_station));
			mkSearch.poiSearchNearBy("加油站", geoPointCurrent, 5000);
			setButtonBackground(textViewStation);
			layoutTop.setVisibility(View.GONE);
			setNewMark();
			break;
		case R.id.activity_search_textview_menu_other: // 查找地址
			// Other only swaps the search input panel into layoutTop; the search itself runs when
			// that panel's search button is clicked.
			textViewTitle.setText(this.getResources().getString(R.string.menu_other));
			setButtonBackground(textViewOther);
			layoutTop.removeAllViews();
			layoutTop.setVisibility(View.VISIBLE);
			layoutTop.addView(viewShowSearch);
			break;
		case R.id.layout_showaddress_go : //算路
			// Route from the current point to the result picked by the last marker tap. Both ends
			// use the picked result's city, and searchResultIndex must already point into
			// arraySearchResult.
			MKPlanNode startNode = new MKPlanNode();
			startNode.pt = geoPointCurrent;
			MKPlanNode endNode = new MKPlanNode();
			endNode.pt = arraySearchResult.get(searchResultIndex).pt;
			String city = arraySearchResult.get(searchResultIndex).city;
			mkSearch.drivingSearch(city, startNode, city, endNode);
			Toast.makeText(context, "正在规划线路,请稍后", Toast.LENGTH_SHORT).show();
			layoutTop.setVisibility(View.GONE);
			break;
		case R.id.layout_showsearch_search :
			String strSearch = editTextSearch.getText().toString().trim();
			// Input that is empty after trimming is ignored.
			if (strSearch.length() >= 1) {
				layoutTop.setVisibility(View.GONE);
				mkSearch.poiSearchNearBy(strSearch, geoPointCurrent, 5000);
				setNewMark();
			}
			break;
		}
	}
	
	/** 
	 * 初始控件
	*/
	private void initWidget() {
		textViewBack = (TextView) findViewById(R.id.activity_search_imageview_back);
		textViewBack.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.activity_search_mapview);
		textViewTitle = (TextView) findViewById(R.id.activity_search_textview_title);
		textViewHotel = (TextView) findViewById(R.id.activity_search_textview_menu_hotel);
		textViewHotel.setOnClickListener(this);
		textViewPark = (TextView) findViewById(R.id.activity_search_textview_menu_park);
		textViewPark.setOnClickListener(this);
		textViewStation = (TextView) findViewById(R.id.activity_search_textview_menu_station);
		textViewStation.setOnClickListener(this);
		textViewOther = (TextView) findViewById(R.id.activity_search_textview_menu_other);
		textViewOther.setOnClickListener(this);
		imageViewLocation = (ImageView) findViewById(R.id.activity_search_imageview_location);
		imageViewLocation.setOnClickListener(this);
		
		// layoutTop hosts either viewShowSearch or viewShowAddress; the two are swapped with
		// removeAllViews and addView.
		layoutTop = (RelativeLayout) findViewById(R.id.activity_search_diy);
		
		//Layout_showaddress布局  加载搜索的结果
		viewShowAddress = this.getLayoutInflater().inflate(R.layout.layout_showaddress, null);
		textViewTopName = (TextView)viewShowAddress.findViewById(R.id.layout_showaddress_name);
		textViewTopAddress = (TextView)viewShowAddress.findViewById(R.id.layout_showaddress_address);
		textViewTopGo = (TextView)viewShowAddress.findViewById(R.id.layout_showaddress_go);
		textViewTopGo.setOnClickListener(this);
		
		//Layout_showsearch布局  加载搜索
		viewShowSearch = this.getLayoutInflater().inflate(R.layout.layout_showsearch, null);
		editTextSearch = (EditText)viewShowSearch.findViewById(R.id.layout_showsearch_edittext);
		textViewSearch = (TextView) viewShowSearch.findViewById(R.id.layout_showsearch_search);
		textViewSearch.setOnClickListener(this);
		// initWidgetData needs mapView found above, and setSearch needs mapManager from onCreate.
		this.initWidgetData();
		this.setSearch();
	}

	/**
	 * 初始控件数据
	 * */
	private void initWidgetData() {
		waitDialog = new WaitDialog(context, "正在查询",this.getLayoutInflater().inflate(R.layout.activity_search, null));
		mapController = mapView.getController();
		mapController.setZoom(14);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);
		mapView.showScaleControl(true);
		locationClient = new LocationClient(context);
		locationData = new LocationData();
		locationListener = new LocationListener();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A new fix is requested every 1000 ms, and each one is delivered to LocationListener.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();
		// This overlay shows the phone or car marker. setNewMark replaces it with a new instance
		// after clearing the map's overlays, and the listener always writes to the current
		// instance.
		locationOverlay = new LocationOverlay(mapView);
		mapView.getOverlays().add(locationOverlay);
		locationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		// The request packet embeds the terminal number and is encoded as GBK bytes once; if the
		// encoding is unsupported, sendPkg stays null.
		String strSendPackage = "***A2U" + StringResource.terminalNumber + "xx###";
		try {
			sendPkg = strSendPackage.getBytes("GBK");
		} catch (UnsupportedEncodingException ignore) {
		}
	}

	/**
	 * 设置搜索POI
	 * */
	private void setSearch() {
		mkSearch = new MKSearch();
		mkSearch.init(mapManager, new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
				// A result with no error but a null or empty POI list changes nothing on screen.
				if (error != 0||result==null) {
					Toast.makeText(context, "抱歉,未查找到结果.", Toast.LENGTH_SHORT).show();
				} else if(result.getAllPoi()!=null&&result.getAllPoi().size()>0){
					waitDialog.dismiss(null);
					// The new list replaces the old one, and its markers are drawn from index 0,
					// matching the indexes SearchOverlay.onTap receives.
					arraySearchResult = result.getAllPoi();
					layoutTop.removeAllViews();
					layoutTop.addView(viewShowAddress);
					initSearchOverlay();	
					mapView.refresh();
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// 错误码4时不做任何提示
				if (error == 4) {
					return;
				}
				// Any other error, or a null result, ends with a toast and leaves the overlays as
				// they are.
				if (error != 0 || res == null) {
					Toast.makeText(context, "抱歉,未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, "已搜索到结果,请稍后", Toast.LENGTH_SHORT).show();
				routeOverlay = new RouteOverlay(SearchActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				// Clearing removes the location and search overlays too, so only the route stays
				// drawn until setNewMark or initSearchOverlay adds them back.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				mapView.refresh();
				// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),routeOverlay.getLonSpanE6());
				// 移动地图到起点
				mapView.getController().animateTo(res.getStart().pt);
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int type) {

			}
		});
	}

	/**
	 * 设置底部按钮背景当选择了酒店,背景就是比较与众不同的颜色
	 * @param textView 设置按钮
	 * */
	private void setButtonBackground(TextView textView) {
		// All four menu buttons are reset first, so only the given one shows the selected
		// background.
		textViewHotel.setBackgroundColor(Color.TRANSPARENT);
		textViewPark.setBackgroundColor(Color.TRANSPARENT);
		textViewStation.setBackgroundColor(Color.TRANSPARENT);
		textViewOther.setBackgroundColor(Color.TRANSPARENT);
		textView.setBackgroundResource(R.drawable.bg_selected);
	}
	
	/**
	 * 解析返回的车辆位置数据,按分隔符取出纬度、经度和角度
	 * */
	public void resultRequest(String content){
		try{
			// Keeps the text after the first '@', drops the last three characters, then splits on
			// '|'.
			content = content.substring(content.indexOf("@") + 1,content.length() - 3);
			String[] fields = content.split("\\|");
			// A field missing from the reply stays 0.0 in location, so it yields a zero coordinate
			// or angle.
			double[] location = new double[3];
			for (int i = 0; i < fields.length; i++) {
				// Each field is read as an id before '=' and a value after ':', with every
				// character except digits, '.' and '(' removed. For example, 2=a:31.25 stores
				// 31.25 as latitude.
				int id = Integer.parseInt(fields[i].substring(0,fields[i].indexOf("=")));
				String values = fields[i].substring(fields[i].indexOf(":") + 1, fields[i].length())
						.replaceAll("[^(0-9\\.]", "");
				if (id == 2) { // 纬度
					location[0] = Double.parseDouble(values);
				}
				if (id == 1) { // 经度
					location[1] = Double.parseDouble(values);
				}
				if (id == 3) { // 角度
					location[2] = Double.parseDouble(values);
				}
			}
			// Latitude and longitude are scaled by 1E6 and truncated to int, so 31.25 becomes
			// 31250000. The point is then converted from WGS84 into the map's own coordinates.
			geoPointCar = new GeoPoint((int) (location[0] * 1E6), (int) (location[1] * 1E6));
			geoPointCar = CoordinateConvert.fromWgs84ToBaidu(geoPointCar);
			carAngle = (int) location[2];
			// The marker moves only in car mode; in phone mode the new position is used at the
			// next switch.
			if(isCarLocation){
				addMark(geoPointCar, (int) location[2]);
			}
		}catch(Exception e){
			// A failure inside the loop, such as a null reply, a missing '=' or a bad number,
			// returns before geoPointCar and carAngle are changed.
			return ;
		}
	}
	
	/**
	 * 设置车辆的位置标志
	 * 
	 * @param geoPoint 车辆位置的地理点
	 * @param angle 车辆运行的角度
	 */
	private void addMark(GeoPoint geoPoint, int angle) {
		// 得到缩放后的bitmap
		Bitmap bitmapScaled = BitmapFactory.decodeResource(getResources(),R.drawable.car_green);
		// The icon is scaled to 40 by 80 pixels and rotated about its top-left corner.
		// createBitmap sizes the result to the rotated bounds, so an angle of 90 gives an 80 by 40
		// bitmap.
		bitmapScaled = Bitmap.createScaledBitmap(bitmapScaled, 40, 80, true);
		// 设置图片的旋转角度
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, 0, 0);// 设置旋转角度
		// 得到旋转后的图片
		Bitmap bitmapRotated = Bitmap.createBitmap(bitmapScaled, 0, 0,bitmapScaled.getWidth(), bitmapScaled.getHeight(), matrix, true);
		// 生成mark的location对象
		LocationData locationData = new LocationData();
		// A local LocationData is used, so the phone's shared locationData keeps its values for
		// phone mode.
		locationData.latitude = geoPoint.getLatitudeE6() / 1E6;
		locationData.longitude = geoPoint.getLongitudeE6() / 1E6;
		BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmapRotated);
		locationOverlay.setData(locationData);
		locationOverlay.setMarker(drawable);
		mapView.refresh();
	}
	
	/**
	 * 当查询到POI点后设置新的Mark标志
	 * */
	private void setNewMark(){
		// Clearing drops the route, search and location overlays; a fresh location overlay is then
		// added and filled for the current mode.
		mapView.getOverlays().clear();		
		waitDialog.show(5000);
		locationOverlay = new LocationOverlay(mapView);
		mapView.getOverlays().add(locationOverlay);
		if(isCarLocation){
			addMark(geoPointCar, carAngle);
		}else{
			// In phone mode nothing is drawn until the listener has produced a first fix.
			if(locationData!=null&&geoPointPeople!=null){
				locationData.latitude = geoPointPeople.getLatitudeE6() / 1E6;
				locationData.longitude = geoPointPeople.getLongitudeE6() / 1E6;
				locationOverlay.setData(locationData);
				locationOverlay.setMarker(getResources().getDrawable(R.drawable.lt_people));
			}
		}
	}

	/**
	 * 初始化查找完了后的层信息,每个搜索结果对应一个标记点
	 * */
	private void initSearchOverlay() {
		searchOverlay = new SearchOverlay(getResources().getDrawable(R.drawable.icon_marka), mapView);
		// There are ten letter markers and result i gets marker i, so the result list must hold at
		// most ten entries.
		Drawable[] drawMark = new Drawable[] { getResources().getDrawable(R.drawable.icon_marka),
				getResources().getDrawable(R.drawable.icon_markb),
				getResources().getDrawable(R.drawable.icon_markc),
				getResources().getDrawable(R.drawable.icon_markd),
				getResources().getDrawable(R.drawable.icon_marke),
				getResources().getDrawable(R.drawable.icon_markf),
				getResources().getDrawable(R.drawable.icon_markg),
				getResources().getDrawable(R.drawable.icon_markh),
				getResources().getDrawable(R.drawable.icon_marki),
				getResources().getDrawable(R.drawable.icon_markj) };
		for (int i = 0; i < arraySearchResult.size(); i++) {
			GeoPoint geoPointTemp = new GeoPoint(arraySearchResult.get(i).pt.getLatitudeE6(),
					arraySearchResult.get(i).pt.getLongitudeE6());
			OverlayItem overlayItemTemp = new OverlayItem(geoPointTemp,arraySearchResult.get(i).address, "");
			overlayItemTemp.setMarker(drawMark[i]);
			searchOverlay.addItem(overlayItemTemp);
		}
		// listOverlayItem keeps a copy of the drawn items, in the same order as arraySearchResult.
		listOverlayItem = new ArrayList<OverlayItem>();
		listOverlayItem.addAll(searchOverlay.getAllItem());
		groundOverlay = new GroundOverlay(mapView);
		// Each call adds a new search overlay and ground overlay on top of whatever is already on
		// the map.
		mapView.getOverlays().add(searchOverlay);
		mapView.getOverlays().add(groundOverlay);
		mapView.refresh();
	}
	
	/**
	 * 类说明： 百度地图的搜索结果层,点击标记点时显示该点信息
	 */
	@SuppressWarnings("rawtypes")
	private class SearchOverlay extends ItemizedOverlay {
		public SearchOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}
		
		@Override
		public boolean onTap(int index) {
			// Item indexes equal list indexes because initSearchOverlay adds one item per result,
			// in order. A tap shows the name and address panel, remembers the index for the go
			// button, and makes the next back redraw the markers instead of exiting.
			if (arraySearchResult != null&& arraySearchResult.size() != 0) {
				isExit = false;
				layoutTop.setVisibility(View.VISIBLE);
				System.out.println("-------------------------------SearchOverlay"+ index);
				searchResultIndex = index;
				textViewTopAddress.setText(arraySearchResult.get(index).address);
				textViewTopName.setText(arraySearchResult.get(index).name);
			}
			return true;
		}
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Taps on empty map area are not consumed by this overlay.
			return false;
		}
	}
	
	/**
	 * 类说明： LocationOverlay
	 */
	private class LocationOverlay extends MyLocationOverlay {
		/**
		 * 构造函数
		 * 
		 * @param mapview
		 *            定位图层初始化
		 */
		public LocationOverlay(MapView mapview) {
			super(mapview);
		}
		@Override
		protected boolean dispatchTap() {
			// Every tap on this overlay is reported as handled.
			return true;
		}
	}
	
	/**
	 * 类说明： 定位SDK监听函数
	 */
	private class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation locationReceived) {
			// Fixes are ignored in car mode, so they neither replace the car marker nor move
			// geoPointCurrent away from the car.
			if (locationReceived == null || isCarLocation)
				return;
			locationData.latitude = locationReceived.getLatitude();
			locationData.longitude = locationReceived.getLongitude();
			locationData.accuracy = locationReceived.getRadius();// 定位精度
			locationData.direction = locationReceived.getDerect();
			locationOverlay.setData(locationData);
			locationOverlay.setMarker(getResources().getDrawable(R.drawable.lt_people));
			geoPointPeople = new GeoPoint((int) (locationData.latitude * 1E6),(int) (locationData.longitude * 1E6));// 纬度 经度，扩大了1000000倍.
			// Only the first fix centres the map; later fixes move the marker without panning.
			if (isFirstLocation) {
				mapController.animateTo(geoPointPeople);
				isFirstLocation = false;
				mapView.refresh();
			}
			// In phone mode, searches and routes start from the latest fix.
			geoPointCurrent = geoPointPeople;
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
