/*
 * Shows live vehicle status as a two-column list of titles and values. The list starts with fixed
 * placeholder rows. The public parseGPS replaces them with the fields of a message framed by ***
 * and ###. A background thread waits until the list has a width, then posts to a handler that
 * shows the wait dialog, once, with 6000 passed to show. parseGPS dismisses the dialog when data
 * arrives.
 */
package mc.activity.guard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import mc.obd.pop.WaitDialog;
import mc.obd.tools.LogSwitch;

/**
 * 车辆实时状态
 */
public class GuardFragment extends Fragment
{
	private Context context;
	private SimpleAdapter adapter;
	private WaitDialog waitDialog;
	private ListView listViewState;
	
	/**
	 * The handler sets this, so the wait dialog is shown at most once per fragment instance.
	 */
	private boolean isShowed = false;
	/**
	 * 日志显示TAG
	 */
	protected final String TAG = "GuardFragment";
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		LogSwitch.w(TAG, "onAttach", "...");
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogSwitch.w(TAG, "onCreate", "...");
		context = this.getActivity().getApplicationContext();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		LogSwitch.w(TAG, "onCreateView", "...");
		View view = inflater.inflate(R.layout.fragment_guard, container,false); 
		initWidget(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		LogSwitch.w(TAG, "onActivityCreated", "...");
	}
	@Override
	public void onStart()
	{
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}
	@Override
	public void onResume()
	{
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
	}
	@Override
	public void onPause()
	{
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}
	@Override
	public void onStop()
	{
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LogSwitch.w(TAG, "onDestroyView", "...");
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}
	private void initWidget(View view)
	{
		listViewState = (ListView) view.findViewById(R.id.fragment_guard_listview);
		// Starts with the placeholder rows from getData, so the list has its shape before any
		// status arrives.
		adapter = new SimpleAdapter(context, getData(5),//需要绑定的数据
				R.layout.list_item,//每一行的布局
				new String[]{"TITLE", "CONTENT"},
				new int[]{R.id.list_item_textview_title, R.id.list_item_textview_content});//id 属性相对应
		listViewState.setAdapter(adapter);
		listViewState.setOverScrollMode(View.OVER_SCROLL_NEVER);
		waitDialog = new WaitDialog(context, "正在查询", view);
		// Polls every 300 ms until the list is laid out with a nonzero width, then posts one
		// message and leaves through the break. An interrupt is swallowed and polling resumes. The
		// dialog itself is shown on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(true)
				{
					try {
						while(listViewState.getWidth()==0)
							Thread.sleep(300);
						Message msg = new Message();
						msg.what = HANDLERSHOWPOP;
						handler.sendMessage(msg);
						break;
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
		initWidgetData();
	}
	
	
	private void initWidgetData() {
	}
	/**
	 * 解析GPS信息
	 * @param gpsContent
	 */
	public void parseGPS(String gpsContent)
	{
		// A length of at least 13 leaves at least one character between the nine skipped leading
		// characters and the trailing ###. For example, a 13-character message yields substring(9,
		// 10).
		if(gpsContent.startsWith("***") && gpsContent.endsWith("###") && gpsContent.length() >= 13)//判断是否为GPS数据
		{
			if(waitDialog != null)
				waitDialog.dismiss(null);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			String[] states = gpsContent.substring(9,gpsContent.length()-3).split("\\|");	//按照|截取获得数组
			for(int i=0;i<states.length;i++)
			{
				Map<String, String> map = new HashMap<String, String>();
				// The title lies between the first "=" and the first ":". A field without a ":"
				// after its "=", an empty one among them, is not a "x=TITLE:CONTENT" field and is
				// skipped.
				if (states[i].indexOf(":") <= states[i].indexOf("="))
					continue;
				String title = states[i].substring(states[i].indexOf("=")+1,states[i].indexOf(":"));	//TITLE在每一个区间的截取
				// Longitude, latitude, heading angle and radius fields are dropped, and a TPMS
				// field is dropped below, so only the remaining fields become rows.
				if(!(title.contains("经度") || title.contains("纬度") || title.contains("方向角") || title.contains("半径")))
				{
					map.put("TITLE", title);
					String content = states[i].substring(states[i].indexOf(":")+1,states[i].length());
					// Example: the field x=围栏状态:-- gives title 围栏状态 and content --, which is shown
					// as 围栏关闭.
					if(title.equals("围栏状态") && content.equals("--"))
						content = "围栏关闭";
					if(!title.equals("TPMS"))								//TPMS不在列表上显示
					{
						map.put("CONTENT", content);
						list.add(map);
					}
				}
			}
			// A fresh adapter replaces the old rows outright, so a field missing from this message
			// disappears rather than keeping its old value.
			adapter = new SimpleAdapter(context, list,//需要绑定的数据
					R.layout.list_item,//每一行的布局
					new String[]{"TITLE", "CONTENT"},
					new int[]{R.id.list_item_textview_title, R.id.list_item_textview_content});//id 属性相对应
			listViewState.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Builds one row per entry of titles, ten in all, each with content ---.
	 */
	private List<Map<String, String>> getData(int amount){
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String[] titles={"左前门","右前门","左后门","右后门","尾箱门","围栏状态","ACC","遥控信号","TPMS状态","仪表灯信号"};//上面的内容展示
        for(int i=0;i<titles.length;i++)//把以上内容装入Map
        {
        	Map<String, String> map = new HashMap<String, String>();//用以映射
        	map.put("TITLE", titles[i]);
        	map.put("CONTENT", "---");
            list.add(map);
        }
		return list;
    }
	/**
	 * A compile-time constant, which lets it serve as the case label in handleMessage.
	 */
	private final int HANDLERSHOWPOP = 0;
	/**
	 * Created without a looper argument, so it handles messages on the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	super.handleMessage(msg);
    		switch(msg.what)
    		{
    		case HANDLERSHOWPOP:
    			if(!isShowed)
    			{
	    			waitDialog.show(6000);
	    			isShowed = true;
    			}
    			break;
    		}
        }
    };
}
