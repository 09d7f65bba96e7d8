/*
 * Shows a vehicle health screen: a two-page pager holding a check page and a checking page, a
 * fault list, the check status and date, and two tap-to-call contacts. onCreateView inflates the
 * layout, wires the widgets through initWidget, then builds both pages and gives each a callback.
 * The check page reports its fault rows into listResult. The checking page's page switch then
 * fills the status, date and fault list from that shared field. Contact numbers come from the
 * first entry of StringResource.listCompany, and parseGPS splits a framed command into title rows.
 */
package mc.activity.s4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.fragment.health.CheckFragment;
import mc.fragment.health.CheckingFragment;
import mc.obd.adapter.FragmentAdapter;
import mc.obd.bangtu.R;
import mc.obd.interfas.CheckResult;
import mc.obd.resource.StringResource;
import mc.obd.rewrite.FixedPager;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;

// 健康界面
public class HealthFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = "HealthFragment";

    /**
     * Application context taken in onCreate, so it outlives the host activity; used for toasts and
     * for the fault list adapter.
     */
    private Context context;
    private TextView textViewOrder, textViewHelp, textViewCheckResult, textViewCheckDate;
    private FixedPager viewPager;
    private List<Fragment> listFragments = new ArrayList<>();
    private FragmentAdapter adapter;
    /**
     * Numbers set by initWidgetData; they are null when there is no company entry or the key is
     * absent, and then onClick shows a toast instead of dialing.
     */
    private String phoneNumber1, phoneNumber2;
    private ListView listViewFault;
    /**
     * Fault rows last reported by the check page; the checking page's callback reads them and
     * replaces them when they are null or empty.
     */
    private List<Map<String, String>> listResult;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogSwitch.w(TAG, "onAttach", "...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogSwitch.w(TAG, "onCreate", "...");
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogSwitch.w(TAG, "onCreateView", "...");
        View view = inflater.inflate(R.layout.fragment_health, container, false);
        initWidget(view);

        listFragments = new ArrayList<>(); // a view made again gets pages of its own
        // Page order fixes the indices: the check page is position 0 and the checking page
        // position 1.
        CheckFragment checkFragment = new CheckFragment();
        listFragments.add(checkFragment);
        checkFragment.callBack(new HealthPage() {
            @Override
            public void setIndex(int index, String message) {
                // Pages change only through these callbacks, because the pager's touch listener
                // consumes every touch.
                viewPager.setCurrentItem(index);
            }
        });
        checkFragment.callBackCheckResult(new CheckResult() {
            @Override
            public void result(List<Map<String, String>> listData) {
                // The rows are only stored here and are displayed later, when the checking page
                // calls setIndex, so they must arrive before that call to be shown.
                listResult = listData;
            }
        });

        CheckingFragment checkingFragment = new CheckingFragment();
        listFragments.add(checkingFragment);
        checkingFragment.callBack(new HealthPage() {
            @Override
            public void setIndex(int index, String message) {
                viewPager.setCurrentItem(index);
                textViewCheckDate.setText("\t\t检测时间:" + new DateManager().getNormalDateAndTime());// 显示时间

                // No fault rows means a normal status, shown as one row titled 无故障 so the list is
                // never blank; for example, a null result gives a one-row list.
                if(listResult == null || listResult.size() == 0){
                    listResult = new ArrayList<>();
                    textViewCheckResult.setText("\t\t车辆状态:正常");
                    Map<String, String> map = new HashMap<>();
                    map.put("TITLE", "无故障");
                    listResult.add(map);
                }else{
                    textViewCheckResult.setText("\t\t车辆状态:故障列表");
                }
                // Each row's TITLE value goes into the single text view of list_singlelinecenter;
                // a new adapter is built on every call.
                SimpleAdapter adapter = new SimpleAdapter(context, listResult,
                        R.layout.list_singlelinecenter, new String[]{"TITLE"},
                        new int[]{R.id.list_singlelinecenter_textview_title});
                listViewFault.setAdapter(adapter);
            }
        });
        // The fragment manager, the pager and both pages go to FragmentAdapter; the pages are
        // created again each time the view is.
        adapter = new FragmentAdapter(getFragmentManager(), viewPager, listFragments);
        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogSwitch.w(TAG, "onActivityCreated", "...");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogSwitch.w(TAG, "onStart", "...");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogSwitch.w(TAG, "onResume", "...");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogSwitch.w(TAG, "onPause", "...");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogSwitch.w(TAG, "onStop", "...");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogSwitch.w(TAG, "onDestroyView", "...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogSwitch.w(TAG, "onDestroy", "...");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogSwitch.w(TAG, "onDetach", "...");
    }

    @Override
    public void onClick(View v) {
        Uri uri;
        Intent intent;
        // Both cases dial straight away with ACTION_CALL rather than opening the dialer first.
        switch (v.getId()) {
            case R.id.fragment_health_textview_order:// 联系人1
                if (phoneNumber1 == null) {
                    Toast.makeText(context, "未设置号码", Toast.LENGTH_SHORT).show();
                } else {
                    uri = Uri.parse("tel:" + phoneNumber1);
                    intent = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_health_textview_help:// 联系人2
                if (phoneNumber2 == null) {
                    Toast.makeText(context, "未设置号码", Toast.LENGTH_SHORT).show();
                } else {
                    uri = Uri.parse("tel:" + phoneNumber2);
                    intent = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(intent);
                }
                break;
        }
    }

    private void initWidget(View view) {
        viewPager = (FixedPager) view.findViewById(R.id.fragment_health_fragment);
        // Returning true consumes every event, so the pager's own touch handling never runs. While
        // a finger moves, parents are told not to take the gesture; lifting or cancelling lets
        // them intercept again.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:        // 滑动事件
                        viewPager.requestDisallowInterceptTouchEvent(true);//通知parent不要拦截
                        break;
                    case MotionEvent.ACTION_UP:          // 触摸抬起事件
                    case MotionEvent.ACTION_CANCEL:      // 触摸取消事件
                        viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return true;
            }
        });

        textViewOrder = (TextView) view.findViewById(R.id.fragment_health_textview_order);
        textViewOrder.setOnClickListener(HealthFragment.this);
        textViewHelp = (TextView) view.findViewById(R.id.fragment_health_textview_help);
        textViewHelp.setOnClickListener(HealthFragment.this);
        textViewCheckResult = (TextView) view.findViewById(R.id.fragment_health_textview_checkresult);
        // These placeholders stay until the checking page's callback replaces them.
        textViewCheckResult.setText("\t\t车辆状态:--");
        textViewCheckDate = (TextView) view.findViewById(R.id.fragment_health_textview_checkdate);
        textViewCheckDate.setText("\t\t检测日期:--");
        listViewFault = (ListView) view.findViewById(R.id.fragment_health_listview);
        listViewFault.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止滑动到边界后出现光环效果

        initWidgetData();
    }

    // 初始化界面组件数据
    private void initWidgetData() {
        List<Map<String, String>> list = StringResource.listCompany;
        // Only the first company entry is read; an empty list leaves both numbers null.
        if (list.size() > 0) {
            phoneNumber1 = list.get(0).get("ORDER");
            phoneNumber2 = list.get(0).get("ORDER2");
        }
    }

    // 解析GPS命令 "***OK@A33333333-B33333333###"
    public void parseGPS(String command) {
        // Accepts only text framed by *** and ### that is at least 13 characters long. Example:
        // ***OK@A33333333-B33333333### gives contents A33333333-B33333333 and the rows A33333333
        // and B33333333. Without an @, indexOf returns -1, the start index becomes 0, and contents
        // then begin at the leading ***.
        if (command.startsWith("***") && command.endsWith("###") && (command.length() >= 13)) {
            String contents = command.substring(command.indexOf("@") + 1, command.indexOf("###"));
            List<Map<String, String>> listData = new ArrayList<>();
            String[] arrayContent = contents.split("-");
            for (int i = 0; i < arrayContent.length; i++) {
                // Empty pieces, such as those from two dashes in a row, add no row.
                if (arrayContent[i].length() != 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("TITLE", arrayContent[i]);
                    listData.add(map);
                }
            }
        }
    }

    /**
     * Lets a page ask this fragment to move the pager to index; neither callback here reads
     * message.
     */
    public interface HealthPage {
        void setIndex(int index, String message);
    }
}
