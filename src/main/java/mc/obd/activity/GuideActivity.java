/*
 * Shows a static help screen. onCreate inflates the layout and looks up the back button, title and
 * list, and every onResume fills the title and rebuilds the list from a fixed array of help
 * strings. The back button and the hardware back key both end the screen with finish(). initWidget
 * must run before the first onResume, because onResume writes to the views it stores.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

/**
 * <p>文件描述：软件指引界面<p/>
 */
public class GuideActivity extends Activity implements View.OnClickListener {
    /**
     * 打印标志
     **/
    protected final String TAG = "GuideActivity";
    /**
     * 上下文
     **/
    private Context context;
    /**
     * 返回键
     **/
    private TextView textViewBack;
    /**
     * 标题
     **/
    private TextView textViewTitle;
    /**
     * 内容列表
     **/
    private ListView listViewNotes;
    /**
     * 适配器
     **/
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget, since findViewById searches only the inflated
        // content view.
        setContentView(R.layout.activity_guide);
        // context is assigned here so that the SimpleAdapter built later in onResume gets a
        // non-null Context.
        context = this;
        MyApplication.getInstance().addActivity(this);
        // 初始化控件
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
        // 标题
        String title = "欢迎您使用";
        textViewTitle.setText(title);
        String[] content = {
                "当用户进入到主界面后可以看到实时信息、行驶记录、轨迹回放、报表统计、防盗功能、维修模式、4S服务、一键求助、企业文化九个主界面以及屏幕下方的互动信息、周边搜索、系统设置、以及软件指引",
                "1：实时信息---可以看到车辆当前车速、转速、水温、电压等信息。点击监控地图会有当前位置、一键导航、周边搜索信息，点击实时数据可以看到车辆的详细数据。",
                "2：行驶记录--可以查询到当前任意一天该车辆的行驶位置。",
                "3：轨迹回放--可以查询任意三天内的车辆的行驶轨迹。",
                "4：报表统计---可以查询到任意三天内的车辆行驶的里程与油耗，以及报警记录与保养记录。",
                "5：防盗功能--该界面中能查看到防盗的详细信息，围栏设置可以对车辆进行半径设置，如半径为50米则车辆超过50米后就会报警。",
                "6：维修模式--可以手动设置维修模式的时间，改时间内车载终端进入维修模式将停止总线程访问，在预定时间内自动恢复或手动恢复总线访问。",
                "7:4S服务--进去后界面分为健康诊断、车辆信息、服务提醒以及电子保单。",
                "7.1：健康诊断--可以对车辆的故障进行查询打分并显示其故障，可以在后台设置一键预约与一键求助号码。",
                "7.2：车辆信息--可以查询到车辆的详细信息。",
                "7.3：服务提醒--可以显示距离下次保养里程与周期以及年审时间与保养时间。",
                "7.4：电子保单--可以了解到关于车险的详细信息以及可以快速拨打一键续保的号码。",
                "8：一键求助---可以看到4S点的名称地址内容简介以及预约号码。",
                "9：在线商城---4S店网上商城。",
                "10.1  互动信息----手机与平台能双向通信。",
                "10.2：周边搜索----可以搜索到车辆或者手机周边的停车场、宾馆酒店、加油站、以及其他自定义搜索。",
                "10.3  系统设置-----可以修改密码以及账号管理、以及软件版本、注销登录。",
                "10.4  软件指引---指引用户如何操作本软件。",
        };
        // 创建列表集合
        List<Map<String, String>> listNotes = new ArrayList<Map<String, String>>();
        // Each array entry becomes a one-key map under "TITLE", giving 18 rows in array order. The
        // list and adapter are built anew on every resume and replace the old ones, so rows do not
        // pile up across resumes.
        for (int i = 0; i < content.length; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("TITLE", content[i]);
            listNotes.add(item);
        }
        // SimpleAdapter copies the value under the key "TITLE" into the view with id
        // list_singleline_textview_title in each list_singleline row. The from and to arrays pair
        // up by position.
        adapter = new SimpleAdapter(context,
                listNotes,
                R.layout.list_singleline,
                new String[]{"TITLE"},
                new int[]{R.id.list_singleline_textview_title}
        );
        listViewNotes.setAdapter(adapter);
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the back text view is handled here; a click on any other id is ignored.
        switch (view.getId()) {
            case R.id.activity_guide_textview_back:
                // 返回按钮操作
                finish();
                break;
        }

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

    /**
     * 初始化控件
     */
    private void initWidget() {
        textViewBack = (TextView) findViewById(R.id.activity_guide_textview_back);
        textViewTitle = (TextView) findViewById(R.id.activity_guide_textview_title);
        listViewNotes = (ListView) findViewById(R.id.activity_guide_listview);
        listViewNotes.setOverScrollMode(View.OVER_SCROLL_NEVER); // 去掉滑动到顶部,底部出现的蓝的滑动框
        // This activity is the listener, so clicks on the back view reach onClick.
        textViewBack.setOnClickListener(this);
    }
}
