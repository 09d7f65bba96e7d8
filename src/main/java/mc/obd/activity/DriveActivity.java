/*
 * Shows the trips recorded on one chosen day. Picking a date and pressing search sends a whole-day
 * time range over a socket. Each trip in the reply becomes one list row with its start and end
 * times, mileage, fuel and duration. The start and end coordinates of every trip are then
 * reverse-geocoded one at a time through the Baidu map search, and when the last answer arrives
 * the rows are rebuilt with the addresses and redrawn through the handler. Tapping a row opens
 * HistoryActivity with the row's position.
 */
package mc.obd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.interfas.DaterResult;
import mc.obd.interfas.SearchResult;
import mc.obd.interfas.SocketResult;
import mc.obd.map.SearchAddress;
import mc.obd.pop.PopManager;
import mc.obd.pop.SelectDater;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.socket.FormaterByte;
import mc.obd.socket.MakePackage;
import mc.obd.socket.ParseJson;
import mc.obd.socket.SocketServer;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程记录
 */
public class DriveActivity extends Activity implements View.OnClickListener {
	
	protected final String TAG = "DriveActivity";
	
	private SocketServer socketServer;
	
	private Context context;
	private MKSearch mkSearch;
	private SearchAddress searchAddress;
	private BMapManager mapManager;

	private TextView textViewBack;
	private TextView textViewSearch;
	private TextView textViewVehicleNumber;
	private TextView textViewDate;
	private TextView textViewDriveTimes;
	private ListView listViewNotes;
	
	private WaitDialog waitDialog;
	private SelectDater selectDater;
	
	/**
	 * Parsed trips from the last reply: one inner list per trip, holding that trip's point maps in
	 * order. It is public and static so it outlives this instance, and onDestroy sets it back to
	 * null.
	 */
	public static List<List<Map<String, String>>> listTempAll;
	private List<Map<String, String>> listDriveNotes;
	
	/**
	 * Two slots per trip: slot 2i holds trip i's start address and slot 2i+1 its end address.
	 */
	private String addressArrayResult[];
	
	/**
	 * Slot in addressArrayResult that the pending reverse-geocode answer will fill; it also picks
	 * the trip and end to look up next.
	 */
	private int indexListAddress;
	
	private SimpleAdapter adapter;
	/**
	 * Row map keys, matched by position to the view ids in arrayTitle, so both arrays must keep
	 * the same order and length.
	 */
	private String[] arrayKey;
	private int[] arrayTitle;
	private final int HANDLERREFRESH = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLERREFRESH:
				// The adapter is only null before howManyNotes has run once, and initWidgetData
				// calls it, so this check normally passes.
				if (adapter != null) {
					adapter = new SimpleAdapter(context, listDriveNotes, R.layout.layout_drivetimes, arrayKey, arrayTitle);
					listViewNotes.setAdapter(adapter);
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The map manager is started before anything else, because refreshAddress initialises each
		// MKSearch with it. onDestroy stops it again.
		mapManager = new BMapManager(getApplicationContext());
		//初始化地图管理
		mapManager.init(StringResource.keyDebug_baiduMap, new MapKeyListener(getApplicationContext()));
		//启动引擎
		mapManager.start();
		
		setContentView(R.layout.activity_drive);
		context = this;
		MyApplication.getInstance().addActivity(this);//添加单例
		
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
		// Drops the shared trip data and releases the socket, the pending search and the map
		// engine started in onCreate.
		listTempAll = null;
		if (socketServer != null) {
			socketServer.closeSocket();
		}
		if (mkSearch != null) {
			mkSearch.destory();
		}
		mapManager.stop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * 在Key Down的时候进行处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 类似windows程序中的关闭按键功能
			// Finishing here and then passing the key on to super both end the activity on back.
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_drive_textview_back:
			finish();
			break;
		case R.id.activity_drive_textview_date:
			// The picker only rewrites the date label. The search reads the date back from that
			// label.
			selectDater = new SelectDater(context, "起始", new DateManager().getNormalDate(), v, new DaterResult() {
				@Override
				public void result(String result) {
					textViewDate.setText("日期:" + result);
				}
			});
			selectDater.show();
			break;
		case R.id.activity_drive_textview_search:
			String date = textViewDate.getText().toString();
			// substring(3) strips the three-character "日期:" prefix that initWidgetData and the
			// picker put in front of the date.
			searchDate(date.substring(3, date.length()));
			// The wait dialog is given 8000. The socket callback hands it to PopManager together
			// with the result state.
			waitDialog.show(8000);
			break;
		}
	}

	private void initWidget() {
		textViewBack = (TextView) findViewById(R.id.activity_drive_textview_back);
		textViewBack.setOnClickListener(this);
		
		textViewSearch = (TextView) findViewById(R.id.activity_drive_textview_search);
		textViewSearch.setOnClickListener(this);
		
		textViewVehicleNumber = (TextView) findViewById(R.id.activity_drive_textview_vehiclenumber);
		textViewDate = (TextView) findViewById(R.id.activity_drive_textview_date);
		textViewDate.setOnClickListener(this);
		
		textViewDriveTimes = (TextView) findViewById(R.id.activity_drive_textview_drivetimes);
		
		listViewNotes = (ListView) findViewById(R.id.activity_drive_listview);
		listViewNotes.setDividerHeight(0);
		listViewNotes.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		waitDialog = new WaitDialog(context, "正在查询", getLayoutInflater().inflate(R.layout.activity_drive, null));
		
		initWidgetData();
	}
	private void initWidgetData() {
		textViewBack.setText("返回");
		textViewSearch.setText("查询");
		textViewVehicleNumber.setText(StringResource.vehicleNumber);
		textViewDate.setText("日期:" + new DateManager().getNormalDate());
		textViewDriveTimes.setText("行驶次数:--次");
		arrayKey = new String[] {"STARTTIME", "STARTPLACE", "ENDTIME", "ENDPLACE", "MILE", "FUEL", "TIME"};
		arrayTitle = new int[] {R.id.drivetimes_starttime, R.id.drivetimes_startplace, R.id.drivetimes_endtime, R.id.drivetimes_endplace, R.id.drivetimes_mile, R.id.drivetimes_fuel, R.id.drivetimes_time};
		howManyNotes(null);
	}
	/**
	 * 发送指令搜索日期
	 * @param date
	 */
	private void searchDate(String date) {
		//传入日期，返回一个对应日期的所有驾驶记录
		socketServer = new SocketServer(StringResource.addressServer, context, 2000, new SocketResult() {
			@Override
			public void result(int state, String content) {
				// State -1 is passed to PopManager as -98. Only state 1 carries trip data to
				// parse.
				if (state == -1) {
					state = -98;
				}
				new PopManager(waitDialog, state);
				if (state == 1) {
					howManyNotes(content);
				}
			}
		});//填写IP地址
		JSONObject jsonObject = new JSONObject();
		try {
			// The two times span the whole day, e.g. "2000-01-01 00:00:00" to "2000-01-01
			// 23:59:59" for a date of "2000-01-01".
			jsonObject.put("StartTime", date + " 00:00:00");
			jsonObject.put("EndTime", date + " 23:59:59");
			new FormaterByte().toString("", new MakePackage().makeDriveNotes(jsonObject.toString()));
			socketServer.sendPackage(new MakePackage().makeDriveNotes(jsonObject.toString()));
		} catch (JSONException e) {
			LogSwitch.e(TAG, "searchDate", "添加JSON数据", e);
		}
	}
	/**
	 * 解析数据，生成对应信息
	 * @param content
	 */
	private void howManyNotes(String content) {
		if (content != null) {
			// Called with null it only shows a single placeholder row. Otherwise the reply is
			// parsed into trips and the trip count label is updated.
			listTempAll = new ParseJson().driveNotes(content);
			List<List<String>> addressArray = new ArrayList<List<String>>();
			textViewDriveTimes.setText("行驶次数:" + listTempAll.size() + "次");
			listDriveNotes = new ArrayList<Map<String, String>>();
			for (int index = 0; index < listTempAll.size(); index++) {
				List<Map<String, String>> listItem = listTempAll.get(index);
				Map<String, String> item = new HashMap<String, String>();
				// The first point of a trip gives its start time and place, and the point at
				// size-1 gives its end. A three-point trip uses points 0 and 2.
				int listIndex = listItem.size() - 1;
				String startDate = listItem.get(0).get("GpsTime");
				String endDate = listItem.get(listIndex).get("GpsTime");
				item.put("START", listItem.get(0).get("Lat") + "," + listItem.get(0).get("Lng"));
				item.put("STARTTIME", startDate);
				item.put("STARTPLACE", "正在查询---");
				item.put("END", listItem.get(listIndex).get("Lat") + "," + listItem.get(listIndex).get("Lng"));
				item.put("ENDTIME", endDate);
				item.put("ENDPLACE", "正在查询---");
				// Mileage and fuel are read from the trip's first point only.
				item.put("MILE", listItem.get(0).get("Mile"));
				item.put("FUEL", listItem.get(0).get("Fuel"));
				// The duration is compareMinutes(end, start) minutes between the first and last
				// GpsTime.
				item.put("TIME", "时间:" + (new DateManager().compareMinutes(endDate, startDate)) + "分钟");
				listDriveNotes.add(item);
			}
			adapter = new SimpleAdapter(context, listDriveNotes, R.layout.layout_drivetimes, arrayKey, arrayTitle);
			listViewNotes.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			//添加点击事件监听
			listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the row index travels, as a string; e.g. the third row sends "2".
					Intent intent = new Intent(context, HistoryActivity.class);
					intent.putExtra("GPS", position + "");
					startActivity(intent);
				}
			});
			// The rows show "正在查询---" as the place until forSearch has filled every address.
			refreshAddress(listDriveNotes);
		} else {
			// Placeholder row with no START or END keys, shown before the first search.
			List<Map<String, String>> listTemp = new ArrayList<Map<String,String>>();
			Map<String, String> item = new HashMap<String, String>();
			item.put("STARTTIME", "起始:--:--:--");
			item.put("STARTPLACE", "起始地点:--");
			item.put("ENDTIME", "终止:--:--:--");
			item.put("ENDPLACE", "终止地点:--");
			item.put("MILE", "里程:--公里");
			item.put("FUEL", "耗油:--升");
			item.put("TIME", "耗时:--分钟");
			listTemp.add(item);
			adapter = new SimpleAdapter(context, listTemp, R.layout.layout_drivetimes, arrayKey, arrayTitle);
			listViewNotes.setAdapter(adapter);
		}
		
	}
	/**
	 * 实现查询功能
	 * @param listDriveNotes
	 */
	private void refreshAddress(List<Map<String, String>> listDriveNotes) {
		// Sized for a start and an end per trip, e.g. 3 trips give 6 slots. The index restarts at
		// 0 for the new result.
		addressArrayResult = new String[listDriveNotes.size() * 2];
		indexListAddress = 0;
		// The search of an earlier result still under way is ended, so its answers no longer come.
		if (mkSearch != null) {
			mkSearch.destory();
		}
		searchAddress = new SearchAddress();
		mkSearch = new MKSearch();
		mkSearch.init(mapManager, searchAddress);
		forSearch(searchAddress, mkSearch);
	}
	/**
	 * 循环查询解析结果
	 * @param searchAddress
	 * @param mkSearch
	 */
	private void forSearch(final SearchAddress searchAddress, final MKSearch mkSearch) {
		// The threshold is 2·size − 1, so the loop stops once every slot is filled. With 3 trips
		// it stops at index 6. With 0 trips it is -1, so it stops at once and yields an empty
		// list.
		if (indexListAddress > 0 + (listDriveNotes.size() - 1) * 2 + 1) {
			mkSearch.destory();
			List<Map<String, String>> temp = new ArrayList<Map<String,String>>();
			for (int i = 0; i < listDriveNotes.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("START", listDriveNotes.get(i).get("START"));
				item.put("STARTTIME", listDriveNotes.get(i).get("STARTTIME"));
				item.put("STARTPLACE", addressArrayResult[i * 2]);
				item.put("END", listDriveNotes.get(i).get("END"));
				item.put("ENDTIME", listDriveNotes.get(i).get("ENDTIME"));
				item.put("ENDPLACE", addressArrayResult[i * 2 + 1]);
				item.put("MILE", listDriveNotes.get(i).get("MILE"));
				item.put("FUEL", listDriveNotes.get(i).get("FUEL"));
				item.put("TIME", listDriveNotes.get(i).get("TIME"));
				temp.add(item);
			}
			// The rows are rebuilt with the addresses and swapped in whole. The handler builds a
			// new adapter from this list.
			listDriveNotes = temp;
			Message msg = new Message();
			msg.what = HANDLERREFRESH;
			handler.sendMessage(msg);
			return;
		}
		String[] geo;
		// Even slots look up a trip's START and odd slots its END; e.g. index 3 resolves trip 1's
		// end.
		if (indexListAddress%2 == 0) {
			geo = (listDriveNotes.get(indexListAddress/2).get("START")).split(",");
		} else {
			geo = (listDriveNotes.get(indexListAddress/2).get("END")).split(",");
		}
		// The "Lat,Lng" degrees are scaled to integer micro-degrees for GeoPoint, e.g. 31.5
		// becomes 31500000.
		int[] geoInteger = new int[] {(int) (Double.parseDouble(geo[0]) * 1E6), (int) (Double.parseDouble(geo[1]) * 1E6)};
		GeoPoint geoPoint = new GeoPoint(geoInteger[0], geoInteger[1]);
		// The stored points are treated as WGS84 and converted to Baidu coordinates before the
		// lookup.
		geoPoint = CoordinateConvert.fromWgs84ToBaidu(geoPoint);
		mkSearch.reverseGeocode(geoPoint);
		searchAddress.callBack(new SearchResult() {
			@Override
			public void result(int state, String content) {
				// Only the text after the first "|" is kept as the address, or the whole answer
				// when there is no "|".
				if (content.contains("|")) {
					addressArrayResult[indexListAddress] = content.substring(content.indexOf("|") + 1, content.length());
				} else {
					addressArrayResult[indexListAddress] = content;
				}
				indexListAddress += 1;
				// Each answer starts the next lookup, so only one request is ever open. The chain
				// ends at the threshold check above.
				forSearch(searchAddress, mkSearch);
			}
		});
	}

}
