/*
 * Shows service reminder rows and, separately, the mileage left until the next maintenance.
 * initWidgetData first puts -- in the mileage view. getDefaultServer then builds the rows from a
 * copy of StringResource.listServer, moving the content of the 距离下次保养里程 row into that view and
 * dropping the row from the list. With no preset data, six placeholder rows appear and the mileage
 * stays --.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

public class ServerFragment extends Fragment {

    protected final String TAG = "ServerFragment";

    private Context context;
    private SimpleAdapter adapter;
    private ListView listView;
    private TextView textViewMile;
    /**
     * Mileage text shown in textViewMile; it is -- until a matching preset row is found.
     */
    private String nextMile;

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
        View view = inflater.inflate(R.layout.fragment_server, container, false);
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
        textViewMile = (TextView) view.findViewById(R.id.fragment_server_textview_mile);
        listView = (ListView) view.findViewById(R.id.fragment_server_listview);
        initWidgetData();
    }

    // 初始化界面组件数据
    private void initWidgetData() {
        // Set before the adapter is built because getDefaultServer, called just below, may
        // overwrite it.
        nextMile = "--";
        textViewMile.setText(nextMile);

        adapter = new SimpleAdapter(context, getDefaultServer(),
                R.layout.list_item, new String[]{"TITLE", "CONTENT"},
                new int[]{R.id.list_item_textview_title, R.id.list_item_textview_content});
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止滑动到边界后出现光环效果
    }

    private List<Map<String, String>> getDefaultServer() {
        List<Map<String, String>> list = new ArrayList<>();
        // 获取预设数据
        if (StringResource.listServer.size() > 0) {
            // Copied so that removing the mileage row leaves the shared StringResource.listServer
            // unchanged; the row maps themselves are still shared.
            list = new ArrayList<>(StringResource.listServer);
            for (int i = 0; i < list.size(); i++) {
                // Each row needs a TITLE value, since equals is called on it.
                if (list.get(i).get("TITLE").equals("距离下次保养里程")) {
                    nextMile = list.get(i).get("CONTENT");
                    textViewMile.setText(nextMile);
                    list.remove(i);
                }
            }
        } else {
            // Six placeholder rows with --- as content; none of them feeds the mileage view.
            String[] strings = {"年审时间", "保险到期时间", "服务结束时间", "驾照到期时间", "行驶证过期时间", "下次保养时间"};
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
