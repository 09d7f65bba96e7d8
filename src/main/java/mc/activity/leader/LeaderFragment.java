/*
 * Searches for places by city and keyword, lists the results, and hands the chosen place's point
 * and city on through PagerContent. A tap on the search view starts a POI search on MKSearch,
 * whose listener is a SearchAddress. SearchAddress passes the outcome to searchResult through the
 * SearchKey callback. searchResult fills a SimpleAdapter from the results and sets an item click
 * handler that calls pagerContent.index. A background thread waits until the list has a width and
 * then posts a message to the handler.
 */
package mc.activity.leader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.interfas.PagerContent;
import mc.obd.interfas.SearchKey;
import mc.obd.map.SearchAddress;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

/**
 * 搜索地点功能实现
 * 输入“大厦”，根据搜索框内容搜索地点。
 * 
 *
 */
public class LeaderFragment extends Fragment implements View.OnClickListener{
	
	//自定义日志标识
	protected final String TAG = "LeaderFragment";
	
	/**
	 * pagerContent,                向地图页面传值
	 */
	private PagerContent pagerContent;
	
	/**
	 * Application context, set in onCreate; the map manager, the wait dialog and the toasts all
	 * use it.
	 */
	private Context context;

	//百度地图管理
	private BMapManager mapManager;
	
	/**
	 * editTextProvince  城市名
	 * editTextKey       查询名称
	 * textViewSearch    查询控件
	 */
	private EditText editTextProvince,editTextKey;
	/**
	 * This fragment is its click listener, and onClick acts only on its id.
	 */
	private TextView textViewSearch;
	
	/**
	 * searchAddress      地址搜索
	 * mkSearch           百度地图搜索引擎
	 */
	private SearchAddress searchAddress;
	/**
	 * Initialised against mapManager with searchAddress as its listener, so results come back
	 * through that object rather than to this fragment.
	 */
	private MKSearch mkSearch;
	
	//查询结果adapter
	private SimpleAdapter adapter;
	
	//显示结果的listview
	private ListView listViewAddress;
	
	/**
	 * Shown with 5000 when a search starts, and dismissed in searchResult once results arrive.
	 */
	private WaitDialog waitDialog;

	//结果列表布局完成的消息
	private final int HANDLERSHOWPOP = 0;

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
	 * The message from the background thread in initWidget is therefore handled on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLERSHOWPOP:
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * This must be called before a result item is tapped, because onItemClick uses pagerContent
	 * directly.
	 */
	public void callBack(PagerContent pagerContent){
		this.pagerContent = pagerContent;
	}
	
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
		// Each instance makes and initialises its own map manager, and mkSearch is initialised
		// against it later in initWidgetData.
		mapManager.init(StringResource.keyDebug_baiduMap, new MapKeyListener(context));
	}

	/** 在该方法内加载布局文件
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogSwitch.w(TAG, "onCreateView", "...");
		View view = inflater.inflate(R.layout.fragment_leader, container, false);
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
	}

	/** 该方法执行，表明Fragment不再使用了
	 * 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
	}

	/** Fragment与Activity解除关联
	 * 
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_leader_textview_search:
			String province = editTextProvince.getText().toString().trim();
			String key = editTextKey.getText().toString().trim();
			// Both inputs are trimmed first. A one-character city or an empty key is ignored with
			// no message, while a two-character city with any one-character key starts a search.
			if(province.length() >= 2 && key.length() >= 1){//搜索条件满足时执行搜索
				// The dialog is shown before the call because the search answers later through
				// searchAddress.
				waitDialog.show(5000);
				mkSearch.poiSearchInCity(province, key);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取控件
	 * @param view
	 */
	private void initWidget(View view){
		editTextProvince = (EditText) view.findViewById(R.id.fragment_leader_edittext_province);
		editTextKey = (EditText) view.findViewById(R.id.fragment_leader_edittext_key);
		
		textViewSearch = (TextView) view.findViewById(R.id.fragment_leader_textview_search);
		textViewSearch.setOnClickListener(this);
		
		listViewAddress = (ListView) view.findViewById(R.id.fragment_leader_listview);
		
		/*-----------------页面loading设置------------------------*/
		waitDialog = new WaitDialog(context, "正在搜索", view);
		/*-----------------等待列表布局完成后发送消息------------------*/
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Polls every 200 ms until the list view has a non-zero width, that is, until it
				// has been laid out. An InterruptedException is swallowed, so the loop just goes
				// on.
				boolean flag = false;
				do{
					try{
						if(listViewAddress.getWidth() != 0){
							flag = true;
						}else{
							Thread.sleep(200);
						}
					}catch (InterruptedException e){
					}
				}while(!flag);
				// The message goes through the handler so that it is handled on the handler's
				// thread, not on this worker thread.
				Message msg = new Message();
				msg.what = HANDLERSHOWPOP;
				handler.sendMessage(msg);
			}
		}).start();
		
		initWidgetData();
	}
	
	private void initWidgetData(){
		// searchAddress is both the MKSearch listener and the source of SearchKey callbacks.
		// Setting the callback after init still comes before any result, since searches start only
		// from onClick.
		searchAddress = new SearchAddress();
		mkSearch = new MKSearch();
		mkSearch.init(mapManager, searchAddress);
		searchAddress.callBackSearchKey(new SearchKey() {//接受搜索的结果
			@Override
			public void result(int amountIndex, MKPoiResult searchResult) {
				searchResult(amountIndex,searchResult);
			}
		});
	}
	
	/**
	 * 搜索结果回调
	 * @param amountIndex 搜索结果状态
	 * @param searchResult 结果
	 */
	private void searchResult(int amountIndex,MKPoiResult searchResult){
		// No results means amountIndex 0, a null result, a null POI list or an empty one; each
		// shows a toast and returns before the list is touched.
		if(amountIndex == 0 || searchResult == null || searchResult.getAllPoi() == null || searchResult.getAllPoi().size() == 0){//无结果
			Toast.makeText(context, "无搜索结果", Toast.LENGTH_SHORT).show();
			return;
		}
		waitDialog.dismiss(null);
		//创建List保存查询的字符
		List<Map<String, String>> list = new ArrayList<Map<String,String>>(); 
		//显示查询的结果
		for(MKPoiInfo poiInfo:searchResult.getAllPoi()){
			// Every POI becomes one map. Only NAME and ADDRESS are bound to the item layout; LAT,
			// LON and CITY are kept for the click handler.
			Map<String, String> item = new HashMap<String, String>();
			GeoPoint geoPoint = poiInfo.pt;
			// Coordinates are kept as strings of the E6 integers so onItemClick can parse them
			// back unchanged; a latitude of 39.915 degrees is stored as "39915000".
			item.put("LAT", String.valueOf(geoPoint.getLatitudeE6()));
			item.put("LON", String.valueOf(geoPoint.getLongitudeE6()));
			item.put("NAME", poiInfo.name);
			item.put("ADDRESS", poiInfo.address);
			item.put("CITY", poiInfo.city);
			list.add(item);
		}
		//显示保存在List中的信息
		String from[] = {"NAME","ADDRESS"};
		listViewAddress.setVisibility(View.VISIBLE);
		adapter = new SimpleAdapter(context, list, R.layout.list_itemvertical, from ,new int[] { R.id.list_itemvertical_textview_title, R.id.list_itemvertical_textview_content });
		listViewAddress.setAdapter(adapter);
		/**改变主页面地图实现的方法
		 * 采用了事件传回地图页面显示
		 */
		listViewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int lat = Integer.parseInt(list.get(position).get("LAT"));
				int lng = Integer.parseInt(list.get(position).get("LON"));
				String city = list.get(position).get("CITY");
				// Rebuilds the GeoPoint from the stored E6 values and passes it, with the city, to
				// pagerContent.index along with 1.
				pagerContent.index(1, new GeoPoint(lat,lng), city);
			}});
		
	}
}
