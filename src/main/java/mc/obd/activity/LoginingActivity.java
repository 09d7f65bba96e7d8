/*
 * Waits for a login result that other code writes into the static result field, then moves on to
 * the menu or shows an error. From onResume, timeToDestroy starts a background thread that checks
 * result every 100 ms and gives up after about 8 seconds. The thread turns the outcome into a
 * Message for handler on the main thread, and handler calls controlActivity. On success,
 * controlActivity saves the account, opens MenuActivity, finishes the Activity held in
 * contextLogin and asks the server for ad images; on failure it shows a toast. In both cases it
 * finishes this screen. onDestroy clears stateActivity to stop the polling loop and sets result
 * back to -100, meaning no answer yet.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.resource.StringResource;
import mc.obd.socket.FormaterByte;
import mc.obd.socket.MakePackage;
import mc.obd.socket.SocketServer;
import mc.obd.tools.DateManager;
import mc.obd.tools.FileManager;
import mc.obd.tools.LogSwitch;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginingActivity extends Activity implements ViewSwitcher.ViewFactory{
	/**
	 * 定义变量
	 */
	//运行状态提示控件
	private ImageSwitcher imageSwitcherLeft,imageSwitcherRight;
	//上下文
	private Context context;
	//标签
	protected final String TAG = "LoginingActivity";
	//登录账号
	private String loginAccount,loginPwd,loginState;
	//登录活动上下文
	public static Context contextLogin;
	//结果值
	public static int result = -100;
	//活动状态:true:还在 false:已退出
	private boolean stateActivity = true;
	//等待登录结果的线程
	private Thread threadResult;

	//处理消息
	private final int HANDLERFAIL = 241;

	/**
	 * The ACCOUNT, PWD and STATE extras may be missing; onStart checks them for null after the
	 * layout and widgets are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logining);
		context = this;
		Intent intent = getIntent();
		loginAccount = intent.getStringExtra("ACCOUNT");
		loginPwd = intent.getStringExtra("PWD");
		loginState = intent.getStringExtra("STATE");

		initWidget();
	}
	@Override
	protected void onStart() {
		super.onStart();
		LogSwitch.w(TAG,"onStart","...");
		//处理账号密码的错误
		if(loginAccount==null||loginPwd==null||loginState==null){
			// Passing false shows the toast and finishes the screen without writing the account or
			// opening the menu.
			controlActivity("未识别的账号", false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogSwitch.w(TAG,"onResume","...");
		
		// This runs on every resume, and the guard inside keeps it to one polling thread at a
		// time.
		timeToDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogSwitch.w(TAG,"onPause","...");
		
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
		LogSwitch.w(TAG,"onDestroy","...");
		
		// Clearing the flag ends the polling loop at its next check. Setting result back to -100
		// means the next login screen does not read this attempt's answer.
		stateActivity = false;
		result = -100;
	}

	// 点击物理按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG,"onKeyDown", "...");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The screen finishes here, and the key is still passed on to super.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * 滑动背景的实现重写
	 */
	@Override
	public View makeView() {
		// Both image switchers call this factory, which gives a transparent ImageView that fills
		// its parent and stretches its image.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0x00000000);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	/*
	 * 控制活动
	 * ==============================================================================
	 */
	
	/**
	 * 功能：控制活动页面显示与退出
	 * @param remind
	 */
	private void controlActivity(String remind,boolean state){
		// remind may be null, as on success, and then no toast is shown.
		if (remind!=null) {
			Toast.makeText(context, remind, Toast.LENGTH_SHORT).show();
		}
		if (state) {
			// The login state and an "account/password" pair are stored through Query, and the
			// credentials are also copied to StringResource for other screens.
			new Query(context).updateAccount("login", loginState, loginAccount+"/"+loginPwd);
			StringResource.account = loginAccount;
			StringResource.pwd = loginPwd;
			startActivity(new Intent(context, MenuActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			((Activity)contextLogin).finish();
			downloadImage();
		}
		// This screen finishes on both paths, so every result closes it.
		finish();
	}

	/*
	 * 线程销毁
	 * ==============================================================================
	 */

	/**
	 * 功能：时间到自动销毁
	 */
	private void timeToDestroy() {
		// One thread waits for the result, however often the screen resumes.
		if (threadResult != null && threadResult.isAlive()) {
			// A thread that is still alive from an earlier resume keeps waiting, so no second
			// thread is started.
			return;
		}
		threadResult = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int timeCounter = 0;
					while (stateActivity) {
						// The counter goes up once per 100 ms sleep and the check fails until it
						// reaches 81. That means a timeout after about 8.1 seconds, reported with
						// HANDLERFAIL.
						if (timeCounter>80) {
							Message msg = new Message();
							msg.what = HANDLERFAIL;
							handler.sendMessage(msg);
							return;
						}
						
						//已收到登录结果
						if (result!=-100) {
							//登录成功
							if (result == 0) {
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
								return;
							}
							//账号不存在
							else if(result == -1){
								Message msg = new Message();
								msg.what = -1;
								handler.sendMessage(msg);
								return;
							}
							//密码错误
							else if(result==1){
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								return;
							}
							//登录失败,请重试
							else if(result==-2||result==-99){
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
								return;
							}
						}
						Thread.sleep(100);
						timeCounter++;
					}
				} catch (InterruptedException e) {}
			}
		});
		threadResult.start();
	}

	/**
	 * 功能：初始化控件
	 */
	private void initWidget() {
		//图片滑动显示事件
		imageSwitcherLeft = (ImageSwitcher)findViewById(R.id.activity_logining_imageswitcher_left);
		// The factory has to be set before slideImageSwitcher puts a drawable in either switcher.
		imageSwitcherLeft.setFactory(this);
		imageSwitcherRight = (ImageSwitcher)findViewById(R.id.activity_logining_imageswitcher_right);
		imageSwitcherRight.setFactory(this);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					new Message().what = 2;
				} catch (InterruptedException e) {}
			}
		}).start();
		// Passing true shows the login background halves, and false would show the transparent
		// image.
		slideImageSwitcher(true);
	}

	/**
	 * 滑动背景:
	 * open:true为开启,false为关闭
	 */
	private void slideImageSwitcher(boolean open){
		// The animations are set before the drawables so that the image change plays them.
		imageSwitcherLeft.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_come_left));
		imageSwitcherLeft.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_go_left));
		imageSwitcherRight.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_come_right));
		imageSwitcherRight.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_go_right));
		if (!open) {
			imageSwitcherLeft.setImageDrawable(this.getResources().getDrawable(R.drawable.bg_trans));
			imageSwitcherRight.setImageDrawable(this.getResources().getDrawable(R.drawable.bg_trans));
		}else{
			imageSwitcherLeft.setImageDrawable(this.getResources().getDrawable(R.drawable.bg_login_left));
			imageSwitcherRight.setImageDrawable(this.getResources().getDrawable(R.drawable.bg_login_right));
		}
	}
	/*
	 * 处理Handler
	 * ==============================================================================
	 */
	/**
	 * Handler处理消息
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The flag is cleared before the dispatch so the polling loop cannot run past a result
			// that has already been handled.
			stateActivity = false;
			switch (msg.what) {
			case 0:
				controlActivity(null,true);
				break;
			case 1:
				controlActivity("密码错误", false);
				break;
			case 2:
				controlActivity("登录失败,请重试", false);
				break;
			case -1:
				controlActivity("账号不存在", false);
				break;
			// 241 lies outside the result codes mapped above, so a timeout cannot be taken for a
			// server answer.
			case HANDLERFAIL:
				controlActivity("网速不给力", false);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 下载广告照片
	 */
	private void downloadImage(){
		/*
		 * 装置下载数据
		 * =====================================================================
		 */
		SocketServer imgDownload = new SocketServer(StringResource.addressServer, context, 3000, null);
		// The request asks for version "0" when there is no saved image file or no stored version.
		String version = "0";
		FileManager fileManager = new FileManager(context);
		boolean exists = fileManager.fileExists();
		if (exists) {
			String versionDBSaved = new Query(context).select("ad", "image");
			if (versionDBSaved == null) {
				version = "0";
			} else {
				version = versionDBSaved;
			}
			String lastUpdate = new Query(context).select("ad", "imagedate");
			String nowDate = new DateManager().getNormalDate();
			// If the date saved in "imagedate" equals today's date, no request is sent. The check
			// only runs when the image file exists.
			if (lastUpdate != null && lastUpdate.equals(nowDate)) {
				LogSwitch.i(TAG, "downloadImage", "Today has  downloaded");
				return;
			}
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Version", version);
			new FormaterByte().toString("下载图片", new MakePackage().makeImagePkg(jsonObject.toString()));
			// Today's date is saved before the package is sent, so a later login on the same day
			// skips the request.
			new Query(context).update("ad", "imagedate", new DateManager().getNormalDate());
			imgDownload.sendPackage(new MakePackage().makeImagePkg(jsonObject.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
