/*
 * Shows two fragment pages, guardFragment and penFragment, in a pager switched by two menu
 * buttons, and keeps them fed with GPS replies. While the screen is resumed, a background thread
 * posts a send message about every 10 s. The main-thread handler then sends the prebuilt request
 * over the shared socket on HeartService, keeps a successful reply in resultRequest and passes it
 * to both pages. stateActivity and counterResume are written by the lifecycle callbacks and read
 * by the polling thread, and they decide when sending pauses and when a thread exits. onCreate
 * builds sendPkg and both fragments before onResume starts polling.
 */
package mc.obd.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mc.activity.guard.GuardFragment;
import mc.activity.guard.PenFragment;
import mc.cd01.service.HeartService;
import mc.obd.adapter.FragmentAdapter;
import mc.obd.baidumap.MapKeyListener;
import mc.obd.bangtu.R;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.rewrite.FixedPager;
import mc.obd.socket.SocketGPS;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

/**
 * <p>文件描述：围栏报警显示<p/>
 */
public class GuradActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * 打印标志
     **/
    protected final String TAG = "GuradActivity";
    /**
     * 上下文
     **/
    private Context context;
    /**
     * 返回、标题、刷新
     **/
    private TextView textViewBack, textViewTitle, textViewRefresh;
    /**
     * 百度地图授权key申请
     **/
    private BMapManager mapManager;
    /**
     * 请求GPS发送包
     **/
    private byte[] sendPkg;
    /**
     * 线程睡眠时间
     **/
    private final int SLEEPTIME = 10000;
    /**
     * 围栏页面
     **/
    private GuardFragment guardFragment;
    /**
     * 围栏设置页面
     **/
    private PenFragment penFragment;
    /**
     * 页面集合
     **/
    private List<Fragment> listFragments = new ArrayList<Fragment>();
    /**
     * 页面切换控件
     **/
    private FixedPager viewPager;
    /**
     * 适配器
     **/
    private FragmentAdapter adapter;
    /**
     * 活动状态标志
     **/
    private volatile String stateActivity;
    /**
     * onResume的次数,旧的轮询线程见到新的次数即结束
     **/
    private volatile int counterResume = 0;
    /**
     * 状态：销毁、恢复与暂停
     **/
    private final String ONDESTROY = "onDestroy", ONRESUME = "onResume", ONPAUSE = "onPause";
    /**
     * 菜单、状态、设置
     **/
    private TextView textViewState, textViewPen;
    /**
     * 请求结果返回
     **/
    private String resultRequest;
    /**
     * 处理机-发包、刷新
     **/
    private final int HANDLERSEND = 0, HANDLERREFRESH = 1;
    /**
     * 处理机
     **/
    private Handler handler = new Handler() {
        // The Handler is created with the activity, so these messages run on the main thread.
        // HANDLERSEND issues the GPS request and HANDLERREFRESH hands the stored reply to
        // guardFragment and penFragment.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLERSEND:
                    // The socket is a static field on HeartService that is reused across sends. It
                    // is created here, with this activity's context and 2000, only when it is
                    // still null.
                    if (HeartService.socketGPS == null) {
                        HeartService.socketGPS = new SocketGPS(context, 2000);
                    }
                    // sendPkg is the byte form of the command built in initWidget. The reply comes
                    // back through the SocketResult callback rather than as a return value.
                    HeartService.socketGPS.sendPackage(sendPkg, new SocketResult() {
                        @Override
                        public void result(int state, String result) {
                            // Only state 1 is acted on, and not once the screen is destroyed; any
                            // other state leaves resultRequest unchanged and posts no refresh.
                            if (state == 1 && !stateActivity.equals(ONDESTROY)) { // 请求成功
                                resultRequest = result; // 结果保留，进而更新界面
                                Message msg = new Message();
                                msg.what = HANDLERREFRESH; // 刷新更新界面
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    break;
                case HANDLERREFRESH:
                    // resultRequest holds the last successful reply; both pages read it.
                    guardFragment.parseGPS(resultRequest);
                    penFragment.parseGPS(resultRequest); // 解析GPS的返回包
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 设置百度地图授权码
        mapManager = new BMapManager(getApplicationContext());
        // The map manager is started with the key from StringResource before the layout is set.
        // MapKeyListener gets the application context rather than the activity.
        mapManager.init(StringResource.keyDebug_baiduMap , new MapKeyListener(getApplicationContext()));
        // 设置该活动显示上面是固定的，下面是可变的
        setContentView(R.layout.activity_guard);
        MyApplication.getInstance().addActivity(this);
        // initWidget runs before the fragments are made, so sendPkg and the menu views exist
        // first. It also leaves the state button highlighted.
        initWidget();
        // 添加Fragment
        guardFragment = new GuardFragment();
        penFragment = new PenFragment();
        // The order of these two adds fixes the page indices that onClick passes to
        // setCurrentItem.
        listFragments.add(guardFragment);
        listFragments.add(penFragment);
        // 适配器
        adapter = new FragmentAdapter(getSupportFragmentManager(), viewPager, listFragments);
        adapter.notifyDataSetChanged();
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
        stateActivity = ONRESUME; // 状态 - 恢复
        // A new polling thread starts on every resume and the one before ends. Each cycle sleeps
        // 1000 ms, sends if the state is ONRESUME, then sleeps SLEEPTIME - 1000: 1000 + 9000 =
        // 10000 ms per request. While paused nothing is sent.
        final int resume = ++counterResume;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // stateActivity is set to ONRESUME before the thread starts, so it is non-null
                    // at the first check. The exit test runs once per cycle, up to about 10 s
                    // after onDestroy or the next resume.
                    while (!stateActivity.equals(ONDESTROY) && resume == counterResume) { // 当活动没有退出时
                        if (stateActivity != null) {
                            Thread.sleep(1000);
                            // The test is repeated after the first sleep, so a pause, a destroy or
                            // a newer resume during that second stops the send.
                            if (stateActivity.equals(ONRESUME) && resume == counterResume) {
                                Message msg = new Message();
                                msg.what = HANDLERSEND; // 发送请求
                                handler.sendMessage(msg);
                            }
                            Thread.sleep(SLEEPTIME - 1000);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogSwitch.w(TAG, "onPause", "...");
        // While paused, the polling thread keeps looping but its send test fails. The next
        // onResume raises counterResume, which ends this thread at its next loop check.
        stateActivity = ONPAUSE; // 状态 - 暂停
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
        // ONDESTROY ends the polling loop at its next check and makes the socket callback drop any
        // later reply.
        stateActivity = ONDESTROY; // 状态 - 销毁
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogSwitch.d(TAG, "onKeyDown", "...");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // After finish() the key still goes on to super.onKeyDown; every other key goes
                // only to super.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The refresh view is registered in initWidget but has no case here, so clicks on it, like
        // clicks on any other id, do nothing.
        switch (view.getId()) {
            case R.id.activity_guard_textview_back:
                finish();

                break;
            case R.id.activity_guard_textview_menu_state: // 围栏状态
                textViewTitle.setText(getResources().getString(R.string.menu_guardstate));
                // Page 0 is guardFragment, page 1 penFragment.
                viewPager.setCurrentItem(0);
                setButtonBackground(textViewState);
                break;
            case R.id.activity_guard_textview_menu_pen: // 围栏设置
                textViewTitle.setText(getResources().getString(R.string.menu_pensetting));
                viewPager.setCurrentItem(1);
                setButtonBackground(textViewPen);
                break;
        }
    }

    /**
     * 初始化界面内容
     */
    private void initWidget() {
        // 头部
        textViewBack = (TextView) findViewById(R.id.activity_guard_textview_back);
        textViewBack.setOnClickListener(this);
        textViewRefresh = (TextView) findViewById(R.id.activity_guard_textview_refresh);
        textViewRefresh.setOnClickListener(this);
        textViewTitle = (TextView) findViewById(R.id.activity_guard_textview_title);
        textViewTitle.setText(getResources().getString(R.string.menu_pensetting));
        // 主体内容
        viewPager = (FixedPager) findViewById(R.id.activity_guard_fragment);
        viewPager.setOnTouchListener(new View.OnTouchListener() { // viewPager与百度地图右滑冲突解决
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: // 手指放开
                    case MotionEvent.ACTION_CANCEL:
                        // UP and CANCEL release the no-intercept request when the gesture ends.
                        viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE: // 手指移动
                        // While the finger moves, the pager's parent is asked not to intercept, so
                        // the move events stay with the pager.
                        viewPager.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                // Returning true marks each event as handled, so the pager's own onTouchEvent is
                // not called for events that reach this listener.
                return true;
            }
        });
        // 菜单
        textViewState = (TextView) findViewById(R.id.activity_guard_textview_menu_state);
        textViewState.setOnClickListener(this);
        textViewPen = (TextView) findViewById(R.id.activity_guard_textview_menu_pen);
        textViewPen.setOnClickListener(this);
        setButtonBackground(textViewState);
        // 初始化请求
        String command = "***A4U" + StringResource.terminalNumber + "xx###"; // 获取GPS
        try {
            // The command is encoded as GBK to get the bytes that are sent. An
            // UnsupportedEncodingException is logged and not rethrown.
            sendPkg = command.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "initWidget", "转化GBK出错", e);
        }
    }

    /**
     * 设置按钮背景
     *
     * @param textView 选中的按钮
     */
    private void setButtonBackground(TextView textView) {
        // Both menu buttons are cleared before the chosen one gets bg_selected, so only one shows
        // as selected when textView is textViewState or textViewPen.
        textViewState.setBackgroundColor(Color.TRANSPARENT);
        textViewPen.setBackgroundColor(Color.TRANSPARENT);
        textView.setBackgroundResource(R.drawable.bg_selected);
    }
}
