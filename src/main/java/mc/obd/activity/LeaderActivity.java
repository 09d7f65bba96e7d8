/*
 * Hosts a two-page pager, with a destination-picking page at index 0 and a map page at index 1.
 * onCreate starts the map engine, then builds both pages and copies the start point and start
 * place from the launching intent into the map page. It then registers a callback through which
 * the first page hands over the end point and end place and switches pages. The map engine started
 * in onCreate is stopped in onDestroy, and the only exits are the back key and the back text view.
 */
package mc.obd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import mc.activity.leader.LeadMapFragment;
import mc.activity.leader.LeaderFragment;
import mc.obd.adapter.FragmentAdapter;
import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.interfas.PagerContent;
import mc.obd.resource.StringResource;
import mc.obd.rewrite.FixedPager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

public class LeaderActivity extends FragmentActivity implements View.OnClickListener{
	protected final String TAG = "LeaderActivity";

	private Context context;
	private TextView textViewBack;
	private FixedPager viewPager;
	
	private List<Fragment> fragmentsList;
	private FragmentAdapter adapter;
	
	private BMapManager mapManager;
	
	private GeoPoint
		geoPointStart;	
	
	//-----------------------Activity life cycle------------------------------
	//main entry
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Keeps the screen from dimming for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//初始化地图引擎  
		mapManager = new BMapManager(getApplicationContext());
		// The engine is created and initialised before the layout and fragments exist; onDestroy
		// stops this same instance.
		mapManager.init(StringResource.keyDebug_baiduMap, new MapKeyListener(getApplicationContext()));	
        
		setContentView(R.layout.activity_leader);
		context = this;
		MyApplication.getInstance().addActivity(this);
		
		//initiate widgets 
		initWidget();
		// initWidget above must already have assigned viewPager, because the adapter below is
		// constructed with it.
		fragmentsList = new ArrayList<Fragment>();
		LeaderFragment leaderFragment = new LeaderFragment();
		LeadMapFragment leadMapFragment = new LeadMapFragment();
		// List order fixes the page indexes: 0 is the leader page and 1 the map page, and the
		// callback's index chooses between them.
		fragmentsList.add(leaderFragment);
		fragmentsList.add(leadMapFragment);

        adapter = new FragmentAdapter(this.getSupportFragmentManager(), viewPager, fragmentsList); 
        adapter.notifyDataSetChanged(); 
        
        try{
	        Intent intent = getIntent();
			// Both extras must be integer text; a missing extra or text such as "39.9" makes
			// parseInt throw, so the catch runs. In that case geoPointStart and the map page's
			// start fields stay unset. For example, LAT "39915000" becomes the int 39915000.
			int lat = Integer.parseInt(intent.getStringExtra("LAT"));
			int lon = Integer.parseInt(intent.getStringExtra("LON"));
			geoPointStart = new GeoPoint(lat, lon);
			leadMapFragment.geoPointStart = geoPointStart;
					 
			// Assigned only after both coordinates parse, so a bad coordinate also leaves the
			// start place unset.
			leadMapFragment.placeStart = intent.getStringExtra("STARTPLACE");
        }catch(Exception e){
        	LogSwitch.e(TAG, "onCreate", "获取intent数据");
        }
		
        leaderFragment.callBack(new PagerContent(){
			@Override
			public void index(int index, GeoPoint geoPointEnd, String placeEnd) {
				// The end point and place are stored on the map page before the page switch, so
				// they are present when that page is shown; index 1 shows the map page.
				leadMapFragment.geoPointEnd = geoPointEnd;
				leadMapFragment.placeEnd = placeEnd;
				viewPager.setCurrentItem(index);
			}
        	
        });
        
	}        
			
    @Override
	protected void onDestroy() {
       	super.onDestroy();
       	LogSwitch.w(TAG, "onDestroy", "...");
       	// Stops the engine created in onCreate.
       	mapManager.stop();
    
    }
	
	//-----------------------Activity life cycle------------------------------
	
	//-----------------------key and button event------------------------------

	//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated, so the menu stays empty.
		return true;
	}
	
	
	//response the back key only
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		
		switch (keyCode) {
		// Back closes this screen and returns false without calling super; every other key gets
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:            //other key
			return super.onKeyDown(keyCode, event);
			
		}
		return false;
	}
	
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.activity_history_textview_back: {	// exit

				finish();
					
			}
			break;
		}
		
	}
	
	//-----------------------key and button event------------------------------
	
	//-----------------------user defined function------------------------------
	private void initWidget(){
		/*
		 * 
		 * 初始化控件
		 */
		textViewBack = (TextView) findViewById(R.id.activity_history_textview_back);
		textViewBack.setOnClickListener(this);
		
		viewPager = (FixedPager)findViewById(R.id.activity_leader_fragment);
		// While a finger moves, the parent views are asked not to intercept, so the pager keeps
		// the gesture; the request is lifted on up or cancel. Returning true marks every event as
		// consumed by this listener.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_MOVE:
					viewPager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					viewPager.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
					
				}
								
				return true;
			}
			
		});
		
		initWidgetData();          
	}
	 	
	
	/**
	 * Left empty; initWidget calls it last.
	 */
	private void initWidgetData(){
	}
	
	//-----------------------user defined function------------------------------
}
