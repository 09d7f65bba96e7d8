/*
 * Shows a map with a car or the phone's holder marked on one shared overlay. Car positions arrive
 * as text through resultRequest, and addMark converts each from WGS84 to the map's coordinates,
 * draws a rotated car icon, saves the point through Query and asks for a reverse geocode. In
 * person mode the LocationListener draws fixes from the location client instead. Geocode answers
 * reach the SearchResult callback, which sets placeStart and the address text, while the flags
 * toggled in onClick pick which source draws and whether the map follows. resultRequest needs
 * onCreateView to have run first, since the controller, search and overlay are made there.
 */
package mc.activity.realtime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.interfas.SearchResult;
import mc.obd.map.SearchAddress;
import mc.obd.tools.LogSwitch;

public class MapFragment extends Fragment implements View.OnClickListener {

	protected final String TAG = "MapFragment";
	private MapController mapController;
	private Context context;
	private boolean switchTraffic = false;
	private boolean isPeopleLocation = false; // 是否使用人体定位
	private boolean isFreeMove = true; // 是否可移动
	private ImageView imageViewTraffic, imageViewLocation, imageViewLock;
	private TextView textViewAddress;
	
	private MapView mapView;
	private BMapManager mapManager; // 地图引擎管理类
	private MKSearch mkSearch ; // 地图服务搜索类
	private SearchAddress searchAddress; // 检索定位地址,并回调
	public String placeStart; // 起点
	/**
	 * Written by both sources: by the listener's fix in person mode, and in car mode first by the
	 * raw parsed point and then by its converted form in addMark.
	 */
	public GeoPoint geoPointCurrent; // 人体或车的当前位置
	/**
	 * Holds the unconverted parsed point, so redrawing it later goes through the same conversion
	 * in addMark.
	 */
	private GeoPoint geoPointLastCar; // 上时刻车的位置
	private int angleLast ; // 上时刻车的位置,角度
	private LocationClient locationClient;
	private LocationClientOption option;
	private LocationListener locationListener;
	private LocationData locationData;
	private LocationOverlay locationOverlay;
	
	/**
	 * Set to "destroy" in onDestroy so the listener drops fixes that arrive after teardown.
	 */
	private String stateActivity = "";
	
	private int counter = 0;

	public MapFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogSwitch.w(TAG, "onAttach", "...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogSwitch.w(TAG, "onCreate", "...");
		// The application context outlives the activity and is used later for the location client,
		// resources and the database helper.
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogSwitch.w(TAG, "onCreateView", "...");
		// 装载fragment布局文件
		View fragmentView = inflater.inflate(R.layout.fragment_map, container, false);
		// 初始化控件
		initWidget(fragmentView);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogSwitch.w(TAG, "onActivityCreated", "...");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
		counter++;
		
	}

	@Override
	public void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogSwitch.w(TAG, "onDestroyView", "...");
		// A view made again starts a location client of its own.
		locationClient.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
		
		// mapView is destroyed only in this branch, that is only when a client was created in
		// initWidgetData.
		if (null != locationClient){
			locationClient.stop();
			mapView.destroy();
		}
		mkSearch.destory();	
		stateActivity = "destroy";
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_map_imageview_traffic: // 切换路况
			if (switchTraffic) {
				switchTraffic = false;
				imageViewTraffic.setBackgroundResource(R.drawable.icon_traffic_0);
				mapView.setTraffic(false);// 关闭交通图
			} else {
				switchTraffic = true;
				imageViewTraffic.setBackgroundResource(R.drawable.icon_traffic_1);
				mapView.setTraffic(true);// 打开交通图
			}
			mapView.refresh();
			break;
		case R.id.fragment_map_imageview_location:// 切换定位图标
			// Any address shown belonged to the previous mode, so it is reset and hidden until a
			// new reverse geocode answers.
			textViewAddress.setText("正在查询...");
			textViewAddress.setVisibility(View.GONE);
			if (isPeopleLocation) {
				isPeopleLocation = false;
				imageViewLocation.setBackgroundResource(R.drawable.location_car);
				// Back in car mode the last car point is redrawn with the heading kept in
				// angleLast; person mode waits for the listener's next fix, about a second with
				// the scan span set in initWidgetData.
				if(null != geoPointLastCar)
					addMark(geoPointLastCar, angleLast); //改变标记的方向
			} else {
				isPeopleLocation = true;
				imageViewLocation.setBackgroundResource(R.drawable.location_people);
			}
			break;
		case R.id.fragment_map_imageview_lock:// 切换屏幕锁定
			// isFreeMove gates every animateTo call, so clearing it leaves the map where the user
			// put it while markers keep updating.
			if (isFreeMove) {
				isFreeMove = false;
				imageViewLock.setBackgroundResource(R.drawable.location_free);
			} else {
				isFreeMove = true;
				imageViewLock.setBackgroundResource(R.drawable.location_follow);
			}
			break;
		}
	}

	private void initWidget(View fragmentView) {
		textViewAddress = (TextView) fragmentView.findViewById(R.id.fragment_map_textview_address);
		mapView = (MapView) fragmentView.findViewById(R.id.fragment_map_mapview);
		mapView.showScaleControl(true);// 设置比例尺控件是否显示，true:显示比例尺

		imageViewTraffic = (ImageView) fragmentView.findViewById(R.id.fragment_map_imageview_traffic);
		imageViewTraffic.setOnClickListener(this);
		imageViewLocation = (ImageView) fragmentView.findViewById(R.id.fragment_map_imageview_location);
		imageViewLocation.setOnClickListener(this);
		imageViewLock = (ImageView) fragmentView.findViewById(R.id.fragment_map_imageview_lock);
		imageViewLock.setOnClickListener(this);
		
		// The overlay is made here, before initWidgetData starts the client, because both the
		// listener and addMark write their marker into it.
		locationOverlay = new LocationOverlay(mapView);
		mapView.getOverlays().add(locationOverlay);
		locationOverlay.enableCompass();
		initWidgetData();
	}

	private void initWidgetData() {
		// -----------定位图层初始化-------------
		locationClient = new LocationClient(context);
		locationData = new LocationData();// 定位数据
		locationListener = new LocationListener();
		locationClient.registerLocationListener(locationListener);// 注册监听函数

		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span in milliseconds, so the client delivers about one fix a second.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();// 调用此方法开始定位
		// ----------获取MapController、overlayItem-------------
		mapController = mapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mapController.setZoom(16); // 设置地图zoom级别
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件

		 //------------------------- 地理位置搜寻--------------------------
		searchAddress = new SearchAddress();// 对地图服务进程的监听类，处理地图搜索结果回调
		mkSearch = new MKSearch();
		mkSearch.init(mapManager, searchAddress);
		// 地址检索结果回调
		searchAddress.callBack(new SearchResult() {

			@Override
			public void result(int state, String result) {
				textViewAddress.setVisibility(View.VISIBLE);
				textViewAddress.setVisibility(View.GONE);
				// A state of 0 with a '|' is read as "start|address": for "A|B road", placeStart
				// becomes "A" and the label gets "B road"; only the first '|' splits.
				if (state == 0 && result.contains("|")) {
					// Prints placeStart before it is replaced, so the log shows the previous
					// value.
					System.out.println("------MapFragment----placeStart=" + placeStart);
					placeStart = result.substring(0, result.indexOf("|"));
					textViewAddress.setText(result.substring(result.indexOf("|") + 1, result.length()));
				} else
					textViewAddress.setText("查询失败");
			}
		});
	}

	public void resultRequest(String content) {
		// Keeps what lies after the first '@' and drops the last three characters; with no '@',
		// indexOf gives -1 and the cut starts at index 0.
		String payload = content.substring(content.indexOf("@") + 1, content.length() - 3);
		String[] fields = payload.split("\\|"); // 消息分离
		double[] location = new double[3];// 保存经纬度和方向值
		for (int i = 0; i < fields.length; i++) {
			// Every field needs an '=' after its number, otherwise substring(0, -1) throws; text
			// before it that is not a number makes parseInt throw.
			int commandNo = Integer.parseInt(fields[i].substring(0,fields[i].indexOf("=")));
			// Without a ':' indexOf gives -1, so the whole field, number included, becomes the
			// value.
			String commandValue = fields[i].substring(fields[i].indexOf(":") + 1,fields[i].length());
			// Keeps only digits, dots and '(' characters, so "39.915N" becomes "39.915".
			commandValue = commandValue.replaceAll("[^(0-9\\.]", "");
			// Field 2 fills latitude, 1 longitude and 3 heading, matching the GeoPoint argument
			// order below; "2=a:39.915" gives location[0] = 39.915.
			if (commandNo == 2 && commandValue.length() > 0) {
				location[0] = Double.parseDouble(commandValue);
			} else if (commandNo == 1 && commandValue.length() > 0) {
				location[1] = Double.parseDouble(commandValue);
			} else if (commandNo == 3 && commandValue.length() > 0) {
				location[2] = Double.parseDouble(commandValue);
			}
		}
		// GeoPoint takes micro-degrees, so 39.915 becomes 39915000; a field that was absent leaves
		// 0 here.
		geoPointCurrent = new GeoPoint((int) (location[0] * 1e6),(int) (location[1] * 1e6));
		geoPointLastCar = geoPointCurrent;
		// A zero latitude means no field 2 was parsed, so nothing is animated or drawn, though
		// both points above are still replaced.
		if (!isPeopleLocation && isFreeMove && location[0] != 0) {
			mapController.animateTo(geoPointCurrent);
			mapView.refresh();
		}
		if (!isPeopleLocation && location[0] != 0) { // 显示车体图标
			addMark(geoPointCurrent, (int) location[2]);
		}
	}

	private void addMark( GeoPoint geopoint,int angle){
		//在地图上添加位置图标
		Bitmap bitmapMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_green);  
		// Scaled to 40 by 80 pixels before rotating, so every heading turns an icon of this fixed
		// size.
		bitmapMark = Bitmap.createScaledBitmap(bitmapMark, 40, 80, true);  //设置图片大小
		// 根据这个bmp生成对应方向的Bitmap
		Matrix matrix = new Matrix();
		// Rotation is in degrees about the top-left corner; createBitmap below fits the turned
		// image into a new bitmap, so its width and height change with the angle.
		matrix.setRotate(angle, 0, 0);
		// Kept so onClick can redraw the last car point with the same heading.
		angleLast = angle;
		// Parsed points are WGS84; the map and overlay take the converted point, which also
		// replaces geoPointCurrent and is what gets geocoded and stored.
		GeoPoint  geoPointBaidu = CoordinateConvert.fromWgs84ToBaidu(geopoint);
		geoPointCurrent = geoPointBaidu;
		mkSearch.reverseGeocode(geoPointCurrent); // 根据经纬度查询地址
		if (isFreeMove) {
			mapController.animateTo(geoPointBaidu);
		}
		mapView.refresh();
		
		bitmapMark = Bitmap.createBitmap(bitmapMark,0,0,bitmapMark.getWidth(),bitmapMark.getHeight(),matrix,true);
		LocationData locationData = new LocationData();// 定位数据
		locationData.latitude =  geoPointBaidu.getLatitudeE6()/1e6;
		locationData.longitude =  geoPointBaidu.getLongitudeE6()/1e6;
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmapMark); 
		
		Query query = new Query(context);
		// Stores the converted point as "latitudeE6,longitudeE6" text, e.g. "39915000,116404000",
		// with the "location" and "car" keys.
		query.update("location","car" ,geoPointBaidu.getLatitudeE6()+","+geoPointBaidu.getLongitudeE6());
		// The car icon replaces any person marker, since both modes draw into this one overlay.
		locationOverlay.setData(locationData);
		locationOverlay.setMarker(drawable);
		mapView.refresh();
	}
	
	private class LocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			// Car mode ignores the client's fixes, and none are applied after onDestroy.
			if (null != location && isPeopleLocation && !stateActivity.equals("destroy")) {
				
				locationData.latitude = location.getLatitude();
				locationData.longitude = location.getLongitude();
				locationData.accuracy = location.getRadius();
				locationData.direction = location.getDerect();
				locationOverlay.setData(locationData);
				locationOverlay.setMarker(context.getResources().getDrawable(R.drawable.lt_people));
				
				// Fixes already use the bd09ll type set on the client option, so unlike the car
				// path no conversion is made before geocoding.
				GeoPoint geoPointPeople = new GeoPoint((int) (locationData.latitude * 1e6),(int) (locationData.longitude * 1e6));
				geoPointCurrent = geoPointPeople;
				mkSearch.reverseGeocode(geoPointCurrent);
				if (isPeopleLocation && isFreeMove) {
					mapController.animateTo(geoPointCurrent);
				}
				mapView.refresh();
			}
		}

		public void onReceivePoi(BDLocation location) {
		}
	}

	/**
	 * 定位覆盖物,处理点击事件
	 */
	private class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// 处理点击事件
			if (textViewAddress.getVisibility() == View.VISIBLE)
				textViewAddress.setVisibility(View.GONE);
			else {
				textViewAddress.setVisibility(View.VISIBLE);
				textViewAddress.setVisibility(View.GONE);
			}
			// Returning true marks the tap as handled by this overlay.
			return true;
		}
	}


	
}
