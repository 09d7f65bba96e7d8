/*
 * Report centre with three pages, for mileage and fuel, alarms and upkeep, held in a FixedPager.
 * The three menu labels switch the pager to page 0, 1 or 2, set the matching title and highlight
 * the tapped label. Touch handling on the pager keeps ancestors from intercepting a move gesture
 * until it ends.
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

import mc.activity.form.AlarmFragment;
import mc.activity.form.MileFuelFragment;
import mc.activity.form.UpkeepFragment;
import mc.obd.adapter.FragmentAdapter;
import mc.obd.bangtu.R;
import mc.obd.rewrite.FixedPager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

/**
 * 报表中心
 */
public class FormActivity extends FragmentActivity implements View.OnClickListener {
	
	protected final String TAG = "FormActivity";
	
	private Context context;

	private TextView textViewBack;
	private TextView textViewTitle;
	private TextView textViewMileFuel;
	private TextView textViewAlarm;
	private TextView textViewUpkeep;
	private FixedPager viewPager;
	
	private FragmentAdapter adapter;
	private List<Fragment> listFragments;
	
	/**
	 * The list is made here so it already exists when onCreate fills it.
	 */
	public FormActivity() {
		listFragments = new ArrayList<Fragment>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		context = this;
		MyApplication.getInstance().addActivity(this);//添加单例
		
		initWidget();
		// Fragments are added in the order the menu cases use: 0 mileage and fuel, 1 alarm, 2
		// upkeep.
		MileFuelFragment mileFuelFragment = new MileFuelFragment();
		listFragments.add(mileFuelFragment);
		AlarmFragment alarmFragment = new AlarmFragment();
		listFragments.add(alarmFragment);
		UpkeepFragment upkeepFragment = new UpkeepFragment();
		listFragments.add(upkeepFragment);
		// initWidget must have run first so viewPager is set when it reaches the adapter.
		adapter = new FragmentAdapter(getSupportFragmentManager(), viewPager, listFragments);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_form_textview_back:
			finish();
			break;
		case R.id.activity_form_textview_menu_milefuel:
			// Each case sets the page, then the title, then the highlight for the same index.
			viewPager.setCurrentItem(0);
			textViewTitle.setText(getResources().getString(R.string.menu_milefuel));
			setButtonBackground(textViewMileFuel);
			break;
		case R.id.activity_form_textview_menu_alarm:
			viewPager.setCurrentItem(1);
			textViewTitle.setText(getResources().getString(R.string.menu_alarm));
			setButtonBackground(textViewAlarm);
			break;
		case R.id.activity_form_textview_menu_upkeep:
			viewPager.setCurrentItem(2);
			textViewTitle.setText(getResources().getString(R.string.menu_upkeep));
			setButtonBackground(textViewUpkeep);
			break;
		}
	}
	
	/**
	 * 在Key Down的时候进行处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 类似windows程序中的关闭按键功能
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initWidget() {
		viewPager = (FixedPager) findViewById(R.id.activity_form_fragment);
		// During a move, ancestors are asked not to intercept. Up or cancel lifts that request
		// again.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					viewPager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					viewPager.requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning true marks every touch event as consumed by this listener.
				return true;
			}
		});
		
		textViewBack = (TextView) findViewById(R.id.activity_form_textview_back);
		textViewBack.setOnClickListener(this);
		
		textViewTitle = (TextView) findViewById(R.id.activity_form_textview_title);
		// Starts on the mileage and fuel title, matching page 0 and the highlight set in
		// initWidgetData.
		textViewTitle.setText(getResources().getString(R.string.menu_milefuel));
		
		textViewMileFuel = (TextView) findViewById(R.id.activity_form_textview_menu_milefuel);
		textViewMileFuel.setOnClickListener(this);
		
		textViewAlarm = (TextView) findViewById(R.id.activity_form_textview_menu_alarm);
		textViewAlarm.setOnClickListener(this);
		
		textViewUpkeep = (TextView) findViewById(R.id.activity_form_textview_menu_upkeep);
		textViewUpkeep.setOnClickListener(this);
		
		initWidgetData();
	}
	private void initWidgetData() {
		setButtonBackground(textViewMileFuel);
	}
	
	/**
	 * 处理菜单背景色变化
	 * @param textView
	 */
	private void setButtonBackground(TextView textView) {
		// All three labels are cleared before the chosen one is highlighted. Reversing the order
		// would erase the new highlight, since the argument is always one of these three.
		textViewMileFuel.setBackgroundColor(Color.TRANSPARENT);
		textViewAlarm.setBackgroundColor(Color.TRANSPARENT);
		textViewUpkeep.setBackgroundColor(Color.TRANSPARENT);
		textView.setBackgroundResource(R.drawable.bg_selected);
	}
	
}
