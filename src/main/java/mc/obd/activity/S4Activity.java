/*
 * Hosts four pages in a FixedPager, in the order health, vehicle info, service reminders and usage
 * advice, with a row of menu labels above them. Clicking a label moves the pager to that page's
 * index, sets the title from a string resource and highlights the clicked label through
 * setButtonBackground. onCreate calls initWidget before building the FragmentAdapter, since the
 * adapter is given viewPager. The indices used in onClick rely on the order in which fragments are
 * added to fragmentsList.
 */
package mc.obd.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mc.activity.s4.HealthFragment;
import mc.activity.s4.PolicyFragment;
import mc.activity.s4.ServerFragment;
import mc.activity.s4.VehicleFragment;
import mc.obd.adapter.FragmentAdapter;
import mc.obd.bangtu.R;
import mc.obd.rewrite.FixedPager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

/**
 * 4S界面
 */
public class S4Activity extends FragmentActivity implements View.OnClickListener{
	protected final String TAG = "S4Activity"; // log tag
	private Context context;
	
	private TextView textViewBack,textViewTitle,textViewHealth,textViewVehicle,textViewServer,textViewPolicy;// 返回, 标题, 车辆健康, 车辆信息, 服务提醒, 用车建议
	
	private FixedPager viewPager;// 滚动界面，每一界面为一列表
	/**
	 * The order matters: positions 0..3 here match the setCurrentItem values in onClick.
	 */
	private List<Fragment> fragmentsList = new ArrayList<Fragment>();// 界面存放容器
	private FragmentAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s4);
		context = this;
		MyApplication.getInstance().addActivity(this);
		initWidget(); // 加载控件
		fragmentsList.add(new HealthFragment());
		fragmentsList.add(new VehicleFragment());
		fragmentsList.add(new ServerFragment());
		fragmentsList.add(new PolicyFragment());
		// Takes the pager found in initWidget, so initWidget has to run first.
		adapter = new FragmentAdapter(getSupportFragmentManager(), viewPager, fragmentsList);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// finish() is called before super also handles the back key.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public void onClick(View view) {
		// Each menu case keeps three things in step: page index, title string and highlighted
		// label; a new page needs all three.
		switch(view.getId()){
		case R.id.activity_4s_imageview_back:
			finish();
			break;
		case R.id.activity_4s_textview_menu_health:
			viewPager.setCurrentItem(0);
			textViewTitle.setText(getResources().getString(R.string.menu_health));
			setButtonBackground(textViewHealth);
			break;
		case R.id.activity_4s_textview_menu_vehicle:
			viewPager.setCurrentItem(1);
			textViewTitle.setText(getResources().getString(R.string.menu_vehicleinfo));
			setButtonBackground(textViewVehicle);
			break;
		case R.id.activity_4s_textview_menu_server:
			viewPager.setCurrentItem(2);
			textViewTitle.setText(getResources().getString(R.string.menu_serverremind));
			setButtonBackground(textViewServer);
			break;
		case R.id.activity_4s_textview_menu_policy:
			viewPager.setCurrentItem(3);
			textViewTitle.setText(getResources().getString(R.string.menu_policy));
			setButtonBackground(textViewPolicy);
			break;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		viewPager = (FixedPager) findViewById(R.id.activity_4s_fragment);
		// Asks parent views not to intercept touches during a move and releases that on up or
		// cancel.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: 
	                break;
	            case MotionEvent.ACTION_MOVE:
	                viewPager.requestDisallowInterceptTouchEvent(true);
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	viewPager.requestDisallowInterceptTouchEvent(false);
	                break;
	            }
	            // Returning true consumes every event, so the pager's own onTouchEvent is not
	            // reached for touches delivered to it; page changes come from the menu clicks.
	            return true;
			}
		});
		textViewBack = (TextView) findViewById(R.id.activity_4s_imageview_back);	
		textViewBack.setOnClickListener(this);
		textViewTitle = (TextView) findViewById(R.id.activity_4s_textview_title);	
		// Starts with the health title and highlight, matching the health page that onCreate adds
		// first.
		textViewTitle.setText(getResources().getString(R.string.menu_health));
		textViewHealth = (TextView) findViewById(R.id.activity_4s_textview_menu_health);
		textViewHealth.setOnClickListener(this);
		textViewHealth.setBackgroundResource(R.drawable.bg_selected);
		textViewVehicle = (TextView) findViewById(R.id.activity_4s_textview_menu_vehicle);
		textViewVehicle.setOnClickListener(this);
		textViewServer = (TextView) findViewById(R.id.activity_4s_textview_menu_server);
		textViewServer.setOnClickListener(this);
		textViewPolicy = (TextView) findViewById(R.id.activity_4s_textview_menu_policy);
		textViewPolicy.setOnClickListener(this);
	}
	
	/**
	 * 设置控件背景
	 * @param textView
	 */
	private void setButtonBackground(TextView textView) {
		// All four are cleared to transparent first so that only the passed label shows
		// bg_selected; clearing with a color also replaces the drawable initWidget put on
		// textViewHealth.
		textViewHealth.setBackgroundColor(Color.TRANSPARENT);
		textViewVehicle.setBackgroundColor(Color.TRANSPARENT);
		textViewServer.setBackgroundColor(Color.TRANSPARENT);
		textViewPolicy.setBackgroundColor(Color.TRANSPARENT);
		textView.setBackgroundResource(R.drawable.bg_selected);
	}
	
}
