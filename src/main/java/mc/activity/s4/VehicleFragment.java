/*
 * Shows vehicle and terminal details as a title/content list. initWidget finds the list and turns
 * off its edge glow, then initWidgetData binds the TITLE and CONTENT of each row from
 * getDefaultVehicle to the two text views of list_item. The rows come from
 * StringResource.listVehicle when it has entries; otherwise 13 placeholder rows are shown.
 */
package mc.activity.s4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

public class VehicleFragment extends Fragment {

    protected final String TAG = "VehicleFragment";

    /**
     * Application context from onCreate; onCreateView runs later in the lifecycle, so it is set
     * when the adapter is built.
     */
    private Context context;
    private ListView listView;
    private SimpleAdapter adapter;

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
        View view = inflater.inflate(R.layout.fragment_vehicle, container, false);
        initWidget(view);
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

    private void initWidget(View view) {
        listView = (ListView) view.findViewById(R.id.fragment_vehicle_listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止滑动到边界后出现光环效果
        initWidgetData();
    }

    // 初始化界面组件数据
    private void initWidgetData() {
        // A new adapter is made for each view creation; the rows are read once here, and nothing
        // in this class refreshes them afterwards.
        adapter = new SimpleAdapter(context,
                getDefaultVehicle(), R.layout.list_item,
                new String[]{"TITLE", "CONTENT"},
                new int[]{R.id.list_item_textview_title, R.id.list_item_textview_content});
        listView.setAdapter(adapter);
    }

    private List<Map<String, String>> getDefaultVehicle() {
        List<Map<String, String>> list = new ArrayList<>();
        // 获取预设数据
        if (StringResource.listVehicle.size() > 0) {
            // The shared list itself, not a copy, becomes the adapter's data.
            list = StringResource.listVehicle;
        } else {
            // Placeholder rows, one per title in this order, all showing --- as content.
            String[] strings = new String[]{"车主姓名", "车主电话", "购车日期", "车牌号码", "车辆颜色", "车辆品牌",
                    "车架号", "发动机号", "排量", "购车日期", "终端号码", "终端类型", "终端安装日期"};
            for (int i = 0; i < strings.length; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("TITLE", strings[i]);
                map.put("CONTENT", "---");
                list.add(map);
            }
        }
        return list;
    }
}
