/*
 * Runs the main menu screen: a draggable grid of nine entries, five rotating ad images and four
 * text shortcuts. initWidgetData reads the menu order from the database as comma-separated ids. It
 * picks each grid slot's drawable and registers the Activity that slot opens in
 * StringResource.menuActivity. Drags reorder both the row list that backs the adapter and
 * StringResource.menuInt, and onPause writes that order back. A background thread advances the ad
 * every 5 seconds through handler, and swipes on the ad move it by hand. The shared threadTime
 * counter and the stateActivity string link the thread to touch events and to the lifecycle.
 * onStart starts ChatService and HeartService, and onDestroy stops them.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mc.cd01.service.ChatService;
import mc.cd01.service.HeartService;
import mc.obd.adapter.DragGrid;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.resource.StringResource;
import mc.obd.tools.FileManager;
import mc.obd.tools.FormaterDate;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

/**
 * 功能：显示菜单界面
 *
 */
public class MenuActivity extends Activity implements View.OnClickListener,ViewSwitcher.ViewFactory{
	/**
	 * 定义变量
	 */
	//菜单控件
	private DragGrid gridSelect;
	//菜单图片
	private ImageView imageViewPointer;
	//显示控件
	private TextView textViewSearch,textViewCommunication,textViewSetting,textViewGuide;
	//标签
	protected final String TAG = "MenuActivity";
	//菜单适配器
	private SimpleAdapter menuAdapter;
	//页面状态
	protected String stateActivity = "";
	/**
	 * The lifecycle labels are compared with equals inside the ad thread.
	 */
	protected final String CREATE = "onCreate";
	protected final String START = "onStart";
	protected final String PAUSE = "onPause";
	protected final String DESTROY = "onDestroy";
	//上下文
	public static Context context;
	//图形切换控件
	private ImageSwitcher imageSwitcher;
	/**
	 * This what code tells handler to show the next ad image.
	 */
	protected final int HANDLERAD = 0;
	// 广告图片指示
	private int [] imagePointer;
	// 广告图片
	private Drawable [] bitmapAd;
	//记录第几个图片
	private int currentImage;
	// 广告图片X坐标
	private int[] imageAdX = new int[2];
	//广告图片切换时间,切换线程与滑动共用
	private AtomicInteger threadTime = new AtomicInteger();
	/**
	 * Each row holds IMAGE, a drawable id, and TITLE, the slot index from setup as a string. TITLE
	 * moves with the row when it is dragged.
	 */
	private List<Map<String, Object>> menuImage = new ArrayList<Map<String, Object>>(); // 菜单项table
	
	/*
	 * 页面初始化
	 * ==============================================================================
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateActivity = CREATE;
		setContentView(R.layout.activity_main);
		context = this;
		LogSwitch.w(TAG, "onCreate", "...");

		// Registers this screen with the application object.
		MyApplication.getInstance().addActivity(this); // 应用注销进程
		initWidget();
		new FileManager(context).saveByteToImage(null);
		
		// The heartbeat flag is set here, before onStart starts HeartService.
		HeartService.alarmState = true;//心跳启动

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Both services are started on every onStart. A service that is already running is not
		// created again; it only receives another start request.
		stateActivity = START;
		LogSwitch.w(TAG, "onStart", "...");
		
		//启动聊天Service
		startService(new Intent(context, ChatService.class));
		//启动心跳Service
		startService(new Intent(context, HeartService.class));
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
		// Setting START again releases an ad thread that was held back during pause.
		stateActivity = START;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stateActivity = PAUSE;
		LogSwitch.w(TAG, "onPause", "...");
		// The drag order is saved on every pause. initWidgetData reads it back on the next create
		// by splitting on commas.
		new Query(context).update("menu", "menu", new FormaterDate().arrayToString(StringResource.menuInt));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogSwitch.w(TAG,"onRestart","...");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogSwitch.w(TAG,"onStop","...");		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stateActivity = DESTROY;
		LogSwitch.w(TAG, "onDestroy", "...");
		// The services are stopped and the static context is set to null, so other code must not
		// use MenuActivity.context after this point.
		stopService(new Intent(context, ChatService.class));
		stopService(new Intent(context, HeartService.class));
		context = null;
	}

	// 点击物理按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG,"onKeyDown", "...");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/*
	 * 初始化控件
	 * ==============================================================================
	 */
	/**
	 * 功能：初始化控件
	 */
	private void initWidget() {
		// 菜单
		gridSelect = (DragGrid) findViewById(R.id.activity_main_gridview);
		// 广告
		imageSwitcher = (ImageSwitcher)findViewById(R.id.activity_main_imageswitcher);
		imageSwitcher.setFactory(this);
		// 导航点
		imageViewPointer = (ImageView) findViewById(R.id.activity_main_imageview_pointer);
		// TextView
		textViewSearch = (TextView) findViewById(R.id.activity_main_textview_search);
		textViewSearch.setOnClickListener(this);
		textViewCommunication = (TextView) findViewById(R.id.activity_main_textview_communication);
		textViewCommunication.setOnClickListener(this);
		textViewSetting = (TextView) findViewById(R.id.activity_main_textview_setting);
		textViewSetting.setOnClickListener(this);
		textViewGuide = (TextView) findViewById(R.id.activity_main_textview_guide);
		textViewGuide.setOnClickListener(this);
		
		//等待菜单控件完成布局
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
						int width = gridSelect.getWidth();
						if (width!=0) {
							return;
						}
					} catch (InterruptedException e) {}
				}
			}
		}).start();
		initWidgetData();
	}
	/**
	 * 功能：初始化控件数据
	 */
	private void initWidgetData(){
		//仅在内容可滚动时显示越界滑动效果
		gridSelect.setOverScrollMode(DragGrid.OVER_SCROLL_IF_CONTENT_SCROLLS);
		// 读取广告图片
		bitmapAd = new FileManager(context).readImageAdToDrawable();
		// 设置图片
		imageSwitcher.setImageDrawable(bitmapAd[currentImage]);
		//用于图片滑动
		imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {// 滑动事件
				case MotionEvent.ACTION_DOWN:
					imageAdX[0] = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					imageAdX[1] = (int) event.getX();
					// 向左滑动
					if ((imageAdX[0] - imageAdX[1] )> 100) {
						slideImageSwitcher(1);
						threadTime.set(0);
					} else if ((imageAdX[0] - imageAdX[1]) < -100) { // 向右滑动
						slideImageSwitcher(-1);
						threadTime.set(0);
					}
					// The positions are cleared so the next gesture does not use an old down
					// point.
					imageAdX = new int[2];
					break;
				default:
					break;
				}
				// Returning true takes the whole gesture, which is needed for ACTION_UP to reach
				// this listener.
				return true;
			}
		});
		// There are five pointer images, one for each of the five ad indexes.
		imagePointer = new int[]{R.drawable.pointer_1,R.drawable.pointer_2,R.drawable.pointer_3,R.drawable.pointer_4,R.drawable.pointer_5};
		
		/*
		 * 转换数据
		 * =========================================================================
		 */
		int [] imageInitial = {R.drawable.menu_realtime,R.drawable.menu_drive,R.drawable.menu_4s,R.drawable.menu_company,R.drawable.menu_history,R.drawable.menu_help,R.drawable.menu_guard,R.drawable.menu_repair,R.drawable.menu_form};
		int [] menuInt;
		int [] imageFinal;
		try {
			//读取菜单顺序
			String [] menuString = new Query(context).select("menu","menu").split(",");
			menuInt = new int[menuString.length];
			imageFinal = new int[menuString.length];
			for (int i = 0; i < menuString.length; i++) {
				menuInt[i] = Integer.parseInt(menuString[i]);
				imageFinal[i] = imageInitial[menuInt[i]];
				
				//设置各按钮的点击事件
				switch (menuInt[i]) {
				case 0:
					StringResource.menuActivity[i] = new RealtimeActivity();
					break;
				case 1:
					StringResource.menuActivity[i] = new DriveActivity();
					break;
				case 2:
					StringResource.menuActivity[i] = new S4Activity();
					break;
				case 3:
					StringResource.menuActivity[i] = new CompanyActivity();
					break;
				case 4:
					StringResource.menuActivity[i] = new HistoryActivity();
					break;
				case 5:
					StringResource.menuActivity[i] = new HelpActivity();
					break;
				case 6:
					StringResource.menuActivity[i] = new GuradActivity();
					break;
				case 7:
					StringResource.menuActivity[i] = new RepairActivity();
					break;
				case 8:
					StringResource.menuActivity[i] = new FormActivity();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			LogSwitch.e(TAG, "initWidgetData", "获取菜单顺序错误", e);
			imageFinal = imageInitial;
			menuInt = StringResource.menuInt;
		}
		//更新菜单显示图形
		StringResource.menuInt = menuInt;
		/*
		 * 设置菜单数据
		 * =========================================================================
		 */
		for (int i = 0; i < 9; i++) {
			HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
			itemHashMap.put("IMAGE",imageFinal[i]); // 为HashMap添加元素
			itemHashMap.put("TITLE", i+"");
			menuImage.add(itemHashMap);
		}
		// 新建适配器
		menuAdapter = new SimpleAdapter(this, menuImage,R.layout.grid_item, new String[] { "IMAGE"}, new int[] { R.id.item_image});
		// 配置适配器
		gridSelect.setAdapter(menuAdapter);
		
		/*
		 * 各按钮响应事件
		 * ==========================================================================
		 * 
		 */
		//拖拽改变位置事件
		gridSelect.setOnChangeListener(new DragGrid.OnChangeListener() {
			@Override
			public void onChange(int from, int to) {
				System.out.println("---from="+from+"-----to="+to);
				// The saved id order is updated first, then the same move is made on the rows. For
				// example, from 1 to 3 swaps positions 1 and 2, then 2 and 3, so the dragged row
				// ends at 3 and rows 2 and 3 each move up by one.
				saveTurn(from,to);
				Map<String, Object> temp = menuImage.get(from);
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(menuImage, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(menuImage, i, i - 1);
					}
				}
				menuImage.set(to, temp);
				menuAdapter.notifyDataSetChanged();
			}
		});
		//菜单按钮点击事件
		gridSelect.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {
				// menuActivity is never reordered, so the row's TITLE, not the clicked position,
				// picks the Activity to open.
				int menuTitle = Integer.parseInt((String) menuImage.get(index).get("TITLE"));
				startActivity(new Intent(context, StringResource.menuActivity[menuTitle].getClass()));
			}
		});
		//广告图片切换线程
		threadImageSwitcher.start();
	}
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.activity_main_textview_communication:
			intent = new Intent(context,ChatActivity.class);
			break;
		case R.id.activity_main_textview_search:
			intent = new Intent(context,SearchActivity.class);
			break;
		case R.id.activity_main_textview_setting:
			intent = new Intent(context,SettingActivity.class);
			break;
		case R.id.activity_main_textview_guide:
			intent = new Intent(context,GuideActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0x00000000);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	// 广告图片切换线程
	private Thread threadImageSwitcher = new Thread(new Runnable() {
		@Override
		public void run() {
			while (true) {
				try {
					while (true) {
						Thread.sleep(1000);
						// The counter grows by 1000 each second, and when it reaches 5000 the next
						// ad is posted and the counter is reset. During pause, continue skips the
						// increment, so the counter stays at 5000 and is checked every second
						// until resume. Destroy is only noticed at that same point.
						if (threadTime.get() / 1000 == 5) {
							// 当页面为Pause 不生效
							if (stateActivity.equals(PAUSE)) {
								continue;
							}
							// 当页面为Destroy 退出
							else if (stateActivity.equals(DESTROY)) {
								return;
							}
							threadTime.set(0);
							Message msg = new Message();
							msg.what = HANDLERAD;
							handler.sendMessage(msg);
						}
						threadTime.addAndGet(1000);
					}

				} catch (InterruptedException e) {
				}
			}
		}
	});

	
	/**
	 * 滑动背景:
	 * direction:1为下一张,-1为上一张
	 */
	private void slideImageSwitcher(int direction){
		if (direction==1) {
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_come_right));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_go_left));
		}else{
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_come_left));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_go_right));
		}
		// The index wraps in both directions: 0 with -1 gives -1, which becomes 4, and 4 with +1
		// gives 5, and 5 % 5 is 0.
		currentImage = currentImage + direction;
		currentImage = currentImage < 0 ? 4 : currentImage;
		currentImage = currentImage%5;
		imageSwitcher.setImageDrawable(bitmapAd[currentImage]);
		imageViewPointer.setBackgroundResource(imagePointer[currentImage]);
	}
	/**
	 * 功能：保存菜单顺序
	 */
	private void saveTurn(int from , int to){
		//菜单顺序
		int [] menu = StringResource.menuInt;
		//将拖动的菜单移到目标位置,其间的菜单依次移动一位
		int temp = menu[from];
		if (from < to) {
			System.arraycopy(menu, from + 1, menu, from, to - from);
		} else {
			System.arraycopy(menu, to, menu, to + 1, from - to);
		}
		menu[to] = temp;
		//重新赋值
		StringResource.menuInt = menu;
	}
	/*
	 * Handler处理消息
	 * ==============================================================================
	 */
	/**
	 * Handler处理消息
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created with this Activity on the main thread, so this switch runs on
			// the UI thread even for messages the ad thread sends.
			switch (msg.what) {
			case HANDLERAD:
				slideImageSwitcher(1);
				break;

			default:
				break;
			}
		}
	};
}
