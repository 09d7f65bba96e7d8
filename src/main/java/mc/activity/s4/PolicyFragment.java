/*
 * Shows insurance policy rows in a title/content list, plus a button that calls a renewal number.
 * initWidget wires the list and the call button, then initWidgetData builds the adapter from
 * getData. getData uses StringResource.listInsurance when it has entries and also picks the phone
 * number out of it. Otherwise six placeholder rows are shown and no number is set, so the button
 * only shows a toast.
 */
package mc.activity.s4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

public class PolicyFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = "PolicyFragment";

    /**
     * Application context from onCreate, used for the toast and the adapter; onCreateView comes
     * later in the lifecycle, so it is set by the time the adapter is built.
     */
    private Context context;
    private ListView listViewPolicy;
    private TextView textViewCall;
    private SimpleAdapter adapter;
    /**
     * Set only by getData, from a row whose TITLE contains 续保预约电话; it stays null when the
     * placeholder rows are used.
     */
    private String phoneNumber;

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
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.policy_textview_call:
                if (phoneNumber == null) {
                    Toast.makeText(context, "未设置号码", Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.parse("tel:" + phoneNumber);
                    // ACTION_CALL dials at once instead of showing the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(intent);
                }
                break;
        }
    }

    private void initWidget(View view) {
        listViewPolicy = (ListView) view.findViewById(R.id.policy_listview_policy);
        listViewPolicy.setOverScrollMode(View.OVER_SCROLL_NEVER);// 禁止滑动到边界后出现光环效果
        // Tapping a row only asks the adapter to redraw; no data changes.
        listViewPolicy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.notifyDataSetChanged();
            }
        });
        textViewCall = (TextView) view.findViewById(R.id.policy_textview_call);
        textViewCall.setOnClickListener(PolicyFragment.this);

        initWidgetData();
    }

    // 初始化界面组件数据
    private void initWidgetData() {
        // Each row's TITLE and CONTENT go to the title and content text views of list_item.
        // getData runs here during view creation, so phoneNumber is settled before any click can
        // reach onClick.
        adapter = new SimpleAdapter(context, getData(5), R.layout.list_item,
                new String[]{"TITLE", "CONTENT"},
                new int[]{R.id.list_item_textview_title, R.id.list_item_textview_content});
        listViewPolicy.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private List<Map<String, String>> getData(int num) {
        List<Map<String, String>> list = new ArrayList<>();
        // 获取预设数据
        if (StringResource.listInsurance.size() > 0) {
            // The shared list itself is used, not a copy, so the adapter shows that same list
            // object.
            list = StringResource.listInsurance;
            // Every row is checked and a later match overwrites an earlier one; each row needs a
            // TITLE value, since contains is called on it.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("TITLE").contains("续保预约电话"))
                    phoneNumber = list.get(i).get("CONTENT");
            }
        } else {
            String[] strings;
            // Six placeholder rows, each with --- as its content.
            strings = new String[]{"车险投保公司", "客户姓名", "保险单号", "险种", "保单生效日期", "保单到期时间"};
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
