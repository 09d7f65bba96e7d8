/*
 * Shows a driving route between two points on a map and lets the user step through that route's
 * steps one at a time. The owner sets geoPointStart, geoPointEnd, placeStart and placeEnd.
 * onResume centres the map on whichever point is set and, once all four values are set, starts a
 * driving search. The listener registered in initWidgetData draws the first route of the first
 * plan, stores it in route and resets nodeIndex. After that, the arrow views call nodeViewClick to
 * move through the steps and show each step's text in a popup.
 */
package mc.activity.leader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.map.BMapUtil;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

/**
 * 领队地图功能
 * 搜索并显示驾车路线，可逐个查看路线上的节点
 */
public class LeadMapFragment extends Fragment{
	
	//自定义日志标识
	protected final String TAG = "LeadMapFragment";
	
	/**
	 * geoPointStart,                起始坐标
	 * geoPointEnd                   终点坐标
	 */
	public GeoPoint geoPointStart,geoPointEnd;
	
	/**
	 * placeStart，起始点
	 * placeEnd 终点
	 */
	public String placeStart,placeEnd;
	
	/**
	 * Application context, set in onCreate and used for the map manager, the popup inflater and
	 * toasts, so it must exist before onCreateView runs initWidget.
	 */
	private Context context;

	/**
	 * Made and initialised with the map key in onCreate; mkSearch is initialised against it in
	 * initWidgetData, which is why it is stopped only in onDestroy.
	 */
	private BMapManager mapManager;
	
	/**
	 * 百度地图的相关控件
	 * mapView                       显示地图
	 * mapController                 控制地图
	 * mkSearch                      百度地图搜索引擎
	 * popupClickListener            点击popup上控件事件响应
	 * popupOverlay                  popup
	 * nodeClickListener             前一个或者下一个地点的事件响应
	 */
	private MapView mapView;
	private MapController mapController;
	private MKSearch mkSearch;
	private PopupClickListener popupClickListener;
	private PopupOverlay popupOverlay;
	private View.OnClickListener nodeClickListener;
	
	/**
	 * layoutInflater 控件获取
	 * viewCache Popup显示的view
	 * textViewPopAddress popup上显示的控件
	 */
	private LayoutInflater layoutInflater;
	private View viewCache;
	private TextView textViewPopAddress;
	
	/**
	 * textViewLast 上一个节点
	 * textViewNext 下一个节点
	 */
	private TextView textViewLast,textViewNext;
	
	/**
	 * 路线指示
	 * route   路线
	 */
	private RouteOverlay routeOverlay = null;
	/**
	 * The route last drawn; it stays null until a driving search succeeds, and nodeViewClick
	 * returns at once while it is null. nodeIndex starts at -1, meaning no step is shown yet, so
	 * the first tap on the right arrow goes to step 0.
	 */
	private MKRoute route = null;
	
	/**
	 * nodeIndex 当前位置索引
	 */
	private int nodeIndex = -1;

	/** 当执行该方法时，Fragment与Activity已经完全关联起来了
	 * 
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogSwitch.w(TAG, "onAttach", "...");
	}

	/** 初始化Fragment
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogSwitch.w(TAG, "onCreate", "...");
		context = getActivity().getApplicationContext();
		mapManager = new BMapManager(context);
		mapManager.init(StringResource.keyDebug_baiduMap, new MapKeyListener(context));
	}

	/** 在该方法内加载布局文件
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogSwitch.w(TAG, "onCreateView", "...");
		View view = inflater.inflate(R.layout.fragment_leadermap, container, false);
		initWidget(view);
		return view;
	}

	/** 执行该方法时，与Fragment关联的Activity一定已经创建好了
	 * 
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogSwitch.w(TAG, "onActivityCreated", "...");
	}

	/** 执行该方法后，Fragment处于可见状态（还在屏幕之外，无法进行交互）
	 * 
	 */
	@Override
	public void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}

	/** 该方法后，用户可以与Fragment进行交互，Fragment处于Activity的运行状态中
	 * 
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
		// Centring prefers the start point and falls back to the end point; with neither set, the
		// map only refreshes where it is.
		if(geoPointStart != null){//根据起始点坐标刷新地图
			mapController.animateTo(geoPointStart);
		}else if(geoPointEnd != null){//如果起始点坐标不存在，则根据终点坐标刷新地图
			mapController.animateTo(geoPointEnd);
		}
		mapView.refresh();//刷新地图
		// The search runs on every resume once all four values are set, so coming back to the
		// fragment searches again. The answer arrives later through the listener, which redraws
		// the route and resets the step index.
		if(geoPointStart != null && geoPointEnd != null && placeStart != null && placeEnd != null){//执行搜索
			MKPlanNode nodeStart = new MKPlanNode();//起始点
			nodeStart.pt = geoPointStart;
			MKPlanNode nodeEnd = new MKPlanNode();//终点
			nodeEnd.pt = geoPointEnd;
			mkSearch.drivingSearch(placeStart, nodeStart, placeEnd, nodeEnd);
		}
	}

	/** 该方法中一般提交一些不保存状态的但非常重要的数据
	 * 
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}

	/** 该方法执行后，在返回Fragment时，会执行onStart方法，再执行onResume方法
	 * 
	 */
	@Override
	public void onStop() {
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}

	/** 该方法执行，Fragment与Activity的View层面的联系会被解除
	 * 
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogSwitch.w(TAG, "onDestroyView", "...");
		// The MapView belongs to the view hierarchy; a view made again in onCreateView looks up a
		// new MapView, and initWidgetData wires it up again.
		mapView.destroy();
	}

	/** 该方法执行，表明Fragment不再使用了
	 * 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
		mkSearch.destory();
		// Stopped after the MKSearch made on this manager.
		mapManager.stop();
	}

	/** Fragment与Activity解除关联
	 * 
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}

	
	/**
	 * 获取控件
	 * @param view
	 */
	private void initWidget(View view){
		// The popup content is inflated once with no parent, and its TextView is reused for every
		// step: its text is changed and it is turned into a bitmap each time the popup is shown.
		layoutInflater = LayoutInflater.from(context);
		viewCache = layoutInflater.inflate(R.layout.pop_address,null);
		textViewPopAddress = (TextView) viewCache.findViewById(R.id.pop_address_textview);
		
		mapView = (MapView) view.findViewById(R.id.fragment_leadermap_mapview);
		
		// Both arrows share this listener; nodeViewClick tells them apart by comparing the clicked
		// view with each arrow.
		nodeClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				nodeViewClick(view);
			}
		};
		textViewLast = (TextView) view.findViewById(R.id.fragment_leadermap_textview_left);
		textViewLast.setText("\u2190");
		textViewLast.setOnClickListener(nodeClickListener);
		textViewNext = (TextView) view.findViewById(R.id.fragment_leadermap_textview_right);
		textViewNext.setText("\u2192");
		textViewNext.setOnClickListener(nodeClickListener);
		
		// Taps on the popup itself are ignored.
		popupClickListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		};
		popupOverlay = new PopupOverlay(mapView, popupClickListener);
		
		// A single tap anywhere on the map hides the step popup; double and long taps do nothing.
		mapView.regMapTouchListner(new MKMapTouchListener() {//监听地图事件
			@Override
			public void onMapClick(GeoPoint point) {
				if(popupOverlay != null){
					popupOverlay.hidePop();//隐藏popup对话框
				}
			}
			@Override
			public void onMapDoubleClick(GeoPoint point) {
			}
			@Override
			public void onMapLongClick(GeoPoint point) {
			}
		});
		
		// initWidgetData uses mapView, so it must run after mapView is found above.
		initWidgetData();
	}
	
	/**
	 * 百度地图初始化
	 */
	private void initWidgetData(){
		mapController = mapView.getController();
		mapController.setZoom(16);//地图级别3-19，数字越大，显示内容越详细
		mapView.getController().enableClick(true);//启用地图点击
		mapView.setBuiltInZoomControls(true);//启用内置缩放控件
		mapView.showScaleControl(true);//显示比例尺
		/**百度地图搜索引擎
		 * mkSearch 搜索类（百度地图搜索）
		 * drivingRouteResult 驾车路线结果
		 * 
		 * 可以在这里为地图添加图层
		 */
		// A view made again makes a search of its own, so the one before is destroyed.
		if (mkSearch != null) {
			mkSearch.destory();
		}
		// Of all the result callbacks below, only the driving route result is handled; the others
		// are empty.
		mkSearch = new MKSearch();
		mkSearch.init(mapManager, new MKSearchListener(){

			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {
			}

			@Override
			public void onGetDrivingRouteResult(
					MKDrivingRouteResult drivingRouteResult, int iError) {
				// Error code 4 returns silently, with no toast, and leaves whatever route was
				// drawn before.
				if (iError == 4) {//错误码4时不做处理
					return;
				}
				// Any other non-zero code, or a null result, shows a not-found toast and leaves
				// route and nodeIndex as they were.
				if (iError != 0 || drivingRouteResult == null) {
					Toast.makeText(context, "抱歉,未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(context, "已搜索到结果,请稍后", Toast.LENGTH_SHORT).show();
				System.out.println("-------------------");
				
				// Only the first route of the first plan is drawn. The overlays are cleared before
				// it is added, so an older route and any other overlay on the map are removed.
				routeOverlay = new RouteOverlay(getActivity(), mapView);
				routeOverlay.setData(drivingRouteResult.getPlan(0).getRoute(0));
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				mapView.refresh();

				// 使用zoomToSpan()缩放地图，使路线能完全显示在地图上
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				// After zoomToSpan fits the whole route, the map is centred on the route's start
				// point.
				mapView.getController().animateTo(drivingRouteResult.getStart().pt);
				mapView.refresh();
				route = drivingRouteResult.getPlan(0).getRoute(0);
				// The steps of a new route are walked from its start.
				nodeIndex = -1;
				// The arrows are set visible only here, once a route exists to step through.
				textViewLast.setVisibility(View.VISIBLE);
				textViewNext.setVisibility(View.VISIBLE);
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int iError) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int iError) {
			}
			
		});
	}
	
	/**
	 * 前一个和下一个地点为的事件响应
	 * @param view
	 */
	private void nodeViewClick(View view){
		// Returns when no route has been drawn yet or when nodeIndex lies outside -1 ..
		// numSteps-1. Example with 3 steps: from -1, taps on the right arrow move to 0, 1 and then
		// 2, and a further tap does nothing. Taps on the left arrow move back to 1 and then 0 but
		// never to -1, because that branch needs nodeIndex > 0.
		if(nodeIndex < -1 || route == null || nodeIndex >= route.getNumSteps()){
			return;
		}
		if(textViewLast.equals(view) && nodeIndex > 0){//上一个地点
			//索引减
			nodeIndex--;
			//移动到指定索引的坐标
			mapView.getController().animateTo(route.getStep(nodeIndex).getPoint());
			//弹出泡泡
			textViewPopAddress.setBackgroundResource(R.drawable.bg_listgray);
			textViewPopAddress.setText(route.getStep(nodeIndex).getContent());
			// The popup shows a bitmap of the step text, anchored at the step's point.
			popupOverlay.showPopup(BMapUtil.getBitmapFromView(textViewPopAddress),route.getStep(nodeIndex).getPoint(), 5);
		}
		// Both branches are tested, but the clicked view equals only one arrow, so a click moves
		// the index by at most one.
		if(textViewNext.equals(view) && nodeIndex < route.getNumSteps() - 1){//下一个地点
			nodeIndex++;
			mapView.getController().animateTo(route.getStep(nodeIndex).getPoint());
			textViewPopAddress.setBackgroundResource(R.drawable.bg_listgray);
			textViewPopAddress.setText(route.getStep(nodeIndex).getContent());
			popupOverlay.showPopup(BMapUtil.getBitmapFromView(textViewPopAddress),route.getStep(nodeIndex).getPoint(), 5);
		}
	}
}
