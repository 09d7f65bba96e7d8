/*
 * Shows alarm records for a chosen date range. The start and end text views open date pickers
 * whose callbacks write "起始:" or "终止:" plus the picked date into those views. The search view
 * strips that label, adds day-start and day-end times, and refuses spans over 30 days; otherwise
 * it sends a JSON request over a socket. The one list view is always filled through howManyNotes:
 * a no-records placeholder for null, a querying placeholder for an empty string, or rows parsed
 * from the reply. initWidget must run before any click, since it registers the listeners and
 * creates the wait dialog used by search.
 */
package mc.activity.form;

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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.interfas.DaterResult;
import mc.obd.interfas.SocketResult;
import mc.obd.pop.PopManager;
import mc.obd.pop.SelectDater;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.socket.MakePackage;
import mc.obd.socket.SocketServer;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFragment extends Fragment implements View.OnClickListener {
    protected final String TAG = "AlarmFragment";
    /**
     * Application context set in onCreate; it is shared by the pickers, toasts, wait dialog and
     * every adapter.
     */
    private Context context;
    private WaitDialog waitDialog;
    private TextView textViewStartDate, textViewEndDate, textViewSearch;
    private SelectDater selectDaterStart, selectDaterEnd;
    private ListView listViewNotes;
    /**
     * Replaced by a fresh adapter on every howManyNotes call; it is never updated in place.
     */
    private SimpleAdapter adapter;
    /**
     * A new connection object is created for each search and stored here.
     */
    private SocketServer socketServer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogSwitch.w(TAG, "onAttach", "...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogSwitch.w(TAG, "onCreate", "...");
        // onCreate runs after onAttach, so getActivity() already returns the host here.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogSwitch.w(TAG, "onCreateView", "...");
		/* 开始载入布局信息 */
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
		/* 初始化控件 */
        initWidget(view);
		/* 布局加载完毕 */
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
        // All three clickable views registered in initWidget share this listener, told apart by
        // view id.
        switch (v.getId()) {
            case R.id.fragment_alarm_textview_stardate:
                // Each click builds a new picker seeded with today's date. The callback keeps the
                // three-character "起始:" prefix, which the search branch depends on.
                selectDaterStart = new SelectDater(context, "起始", new DateManager().getNormalDate(), v, new DaterResult() {
                    @Override
                    public void result(String daterResult) {
                        textViewStartDate.setText("起始:" + daterResult);
                    }
                });
                selectDaterStart.show();
                break;
            case R.id.fragment_alarm_textview_enddate:
                // Same as the start picker, but it writes the "终止:" label into the end view.
                selectDaterEnd = new SelectDater(context, "终止", new DateManager().getNormalDate(), v, new DaterResult() {
                    @Override
                    public void result(String daterResult) {
                        textViewEndDate.setText("终止:" + daterResult);
                    }
                });
                selectDaterEnd.show();
                break;
            case R.id.fragment_alarm_textview_search:
                // "起始:" is three characters, so substring(3) leaves only the date plus time; for
                // example "起始:D" becomes "D 00:00:00".
                String startDate = textViewStartDate.getText().toString() + " 00:00:00";
                startDate = startDate.substring(3, startDate.length());
                // The end is padded to the last second of its day, so a range whose start and end
                // are the same day covers that whole day.
                String endDate = textViewEndDate.getText().toString() + " 23:59:59";
                endDate = endDate.substring(3, endDate.length());
                // The result is read as the day span from start to end. Exactly 30 passes; 31 or
                // more only shows a toast and sends nothing.
                int distanceOfDays = new DateManager().compareDate(endDate, startDate);
                if (distanceOfDays > 30) {
                    Toast.makeText(context, "日期跨度超过30天", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is shown before the request and handed to PopManager in the
                    // socket callback.
                    waitDialog.show();
                    searchDate(startDate, endDate);
                }
                break;
        }
    }

    /* 功能:初始化控件
       参数:
            *view:界面指针
       返回:
            *无
       备注:
            *无
    */
    private void initWidget(View view) {
        textViewStartDate = (TextView) view.findViewById(R.id.fragment_alarm_textview_stardate);
        textViewStartDate.setOnClickListener(this);
        textViewEndDate = (TextView) view.findViewById(R.id.fragment_alarm_textview_enddate);
        textViewEndDate.setOnClickListener(this);
        textViewSearch = (TextView) view.findViewById(R.id.fragment_alarm_textview_search);
        textViewSearch.setOnClickListener(this);
        listViewNotes = (ListView) view.findViewById(R.id.fragment_alarm_listview);
        // Disables the overscroll glow and stretch at the list edges.
        listViewNotes.setOverScrollMode(View.OVER_SCROLL_NEVER);
		/* 初始化滚动信息框 */
        waitDialog = new WaitDialog(context, "正在查询", view);
        // Runs only after every view above is found, because it writes their initial text and sets
        // the list adapter.
        initWidgetData();
    }

    /* 功能:为实例控件装载数据
       参数：
            *无
       返回：
            *无
       备注：
            *无
    */
    private void initWidgetData() {
        textViewStartDate.setText("起始:" + new DateManager().getNormalDate());
        textViewEndDate.setText("终止:" + new DateManager().getNormalDate());
        // Null selects the no-records placeholder until a search returns.
        howManyNotes(null);
    }

    /* 功能:查询日期内报警记录
       参数:
            *startDate:起始时间
            *endDate:结束时间
       返回:
            *无
       备注:
            *无
    */
    private void searchDate(final String startDate, final String endDate) {
        // An empty string selects the querying placeholder while the reply is pending.
        howManyNotes("");
        socketServer = new SocketServer(StringResource.addressServer, context, 3000, new SocketResult() {
            @Override
            public void result(int state, String content) {
                // A state of -1 is passed to PopManager as -98. Only state 1 fills the list from
                // the reply; any other state resets it to the no-records placeholder.
                if (state == -1) state = -98;
                new PopManager(waitDialog, state);
                if (state == 1) howManyNotes(content);
                else howManyNotes(null);
            }
        });
        // Builds the request body with StartTime and EndTime keys, then wraps it with
        // makeAlarmNotes. If a put throws, the error is only logged and no package is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StartTime", startDate);
            jsonObject.put("EndTime", endDate);
            socketServer.sendPackage(new MakePackage().makeAlarmNotes(jsonObject.toString()));
        } catch (JSONException e) {
            LogSwitch.e(TAG, "searchDate", "添加JSON数据", e);
        }
    }

    /* 功能:报警记录条数填充到列表中
       参数:
            *content:报警条目
       返回:
            *无
       备注:
            *无
    */
    private void howManyNotes(String content) {
        // Chooses between three modes by content: null, empty, or reply text.
        if (content == null) {
            List<Map<String, String>> listTemp = new ArrayList<>();
            Map<String, String> itemTemp = new HashMap<>();
            itemTemp.put("TITLE", "~暂无报警记录~");
            listTemp.add(itemTemp);
            adapter = new SimpleAdapter(context, listTemp, R.layout.layout_simple, new String[]{"TITLE"}, new int[]{R.id.layout_simple_textview_content});
            listViewNotes.setAdapter(adapter);
        } else if (content.length() == 0) {
            List<Map<String, String>> listTemp = new ArrayList<>();
            Map<String, String> itemTemp = new HashMap<>();
            itemTemp.put("TITLE", "~正在查询~");
            listTemp.add(itemTemp);
            adapter = new SimpleAdapter(context, listTemp, R.layout.layout_simple, new String[]{"TITLE"}, new int[]{R.id.layout_simple_textview_content});
            listViewNotes.setAdapter(adapter);
        } else {
            // Takes the text between the first "[" and the first "]", splits it on commas and
            // removes double quotes. For example, a reply holding ["a","b"] gives the rows a and
            // b, and a comma inside an item splits it into two rows.
            String temp = content.substring(content.indexOf("[") + 1, content.indexOf("]"));
            String[] itemList = temp.split(",");
            List<Map<String, String>> listTemp = new ArrayList<>();
            for (int i = 0; i < itemList.length; i++) {
                Map<String, String> itemTemp = new HashMap<>();
                itemList[i] = itemList[i].replace("\"", "");
                itemTemp.put("TITLE", itemList[i]);
                listTemp.add(itemTemp);
            }
            // Each parsed item becomes one row, mapped by the TITLE key into the single text view
            // of layout_simple.
            adapter = new SimpleAdapter(context, listTemp, R.layout.layout_simple, new String[]{"TITLE"}, new int[]{R.id.layout_simple_textview_content});
            listViewNotes.setAdapter(adapter);
        }
    }
}
