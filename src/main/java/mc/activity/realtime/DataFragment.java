/*
 * Shows a two-column list of vehicle OBD readings inside a fragment. onCreateView inflates the
 * layout and fills the list with fixed labels whose values are "---". resultRequest later replaces
 * the whole list with title/value pairs parsed from a response string. A background thread polls
 * until the fragment's view has a nonzero width, then posts a message to the handler, which runs
 * on the thread that created the fragment. The lifecycle callbacks log each step, and counterShow
 * counts resumes until onDestroy resets it.
 */
package mc.activity.realtime;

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

public class DataFragment extends Fragment
{
	/** Debug **/
	protected final String TAG = "DataFragment";
	
	/**
	 * Holds the application context rather than the activity; both adapters are built with it.
	 */
	private Context context;
	
	//////////////////////////本地视图
	private ListView listViewOBD;
	
	//////////////////////////本次视图数据
	private SimpleAdapter adapter;
	
	//////////////////////////窗口变量
	private WaitDialog waitDialog;
	private final int HANDLERSHOWPOP = 0;
	/**
	 * Incremented in onResume and set back to 0 in onDestroy.
	 */
	private int counterShow = 0;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogSwitch.w(TAG, "onCreateView", "...");
		View view = inflater.inflate(R.layout.fragment_data, container, false);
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
		
		counterShow++;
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
		counterShow = 0;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		LogSwitch.w(TAG, "onDetach", "...");
	}

	/** 初始化控件 **/
	private void initWidget(final View view)
	{
		/*
		 * 等待页面布局完成后通知主线程
		 */ 
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Polls every 200 ms, because the width stays 0 until the view has been laid out.
				// An interrupt is caught and ignored, so polling continues until the width is
				// nonzero.
				while(true)
				{
					try
					{
						if(view.getWidth()==0)
						{
							Thread.sleep(200);
						} else
						{
							Message msg = new Message();
							msg.what = HANDLERSHOWPOP;
							// handler is a field initialized when the fragment is constructed, so
							// it is already set by the time this thread runs.
							handler.sendMessage(msg);
							break;
						}
					} catch (InterruptedException e)
					{
						
					}
				}
			}
		}).start();
		
		
		listViewOBD = (ListView) view.findViewById(R.id.realtimedata_listview_obd);
		// Starts with placeholder rows from obdData, so the labels appear before any data arrives.
		adapter = new SimpleAdapter(context, obdData(5), R.layout.list_item, new String[] { "TITLE", "CONTENT" }, new int[] {R.id.list_item_textview_title, R.id.list_item_textview_content });
		listViewOBD.setAdapter(adapter);
		listViewOBD.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		initWidgetData();
	}

	private void initWidgetData()
	{
		
	}
	
	/**
	 * 数据请求返回
	 * @param result
	 */
	public void resultRequest(String result)
	{
		//截取"@"与"###"之间的数据
		String resultCMDTemp = result.substring(0, result.indexOf("###")+0x03);
		// Keeps the text between the first "@" and the first "###". For example,
		// "x@a=Speed:60|b=RPM:800###y" becomes "a=Speed:60|b=RPM:800". The previous line cut
		// everything after "###", at its index plus 3. This line drops the prefix up to "@" and
		// the three "#" characters. With no "@", the start is -1+1 = 0.
		String resultCMD = resultCMDTemp.substring(resultCMDTemp.indexOf("@")+0x01, resultCMDTemp.length()-0x03);
		// The pipe is escaped because split takes a regular expression.
		String[] resultRequest = resultCMD.split("\\|");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < resultRequest.length; i++)
        {
        	Map<String, String> singleMap = new HashMap<String, String>();
        	// The title is the text between "=" and ":", and the content is everything after ":".
        	// So "a=Speed:60" gives Speed and 60. Each segment needs an "=" before its ":".
        	String title = resultRequest[i].substring(resultRequest[i].indexOf("=")+0x01, resultRequest[i].indexOf(":"));
        	String contents = resultRequest[i].substring(resultRequest[i].indexOf(":")+0x01, resultRequest[i].length());
        	// Segments titled "故障状态" are left out of the table.
        	if(!title.equals("故障状态"))
        	{
        		singleMap.put("TITLE", title);
        		singleMap.put("CONTENT", contents);
            	list.add(singleMap);
        	}
        }
        // A new adapter replaces the old one. This call must come after onCreateView has set
        // listViewOBD, and must run on the UI thread, since it changes a view.
        adapter = new SimpleAdapter(context, list, R.layout.list_item, new String[] { "TITLE", "CONTENT" }, new int[] {R.id.list_item_textview_title, R.id.list_item_textview_content });
		listViewOBD.setAdapter(adapter);
		listViewOBD.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}
	
	/** obd实时数据 **/
	private List<Map<String, String>> obdData(int counter)
	{
		List<Map<String, String>> listResult = new ArrayList<Map<String, String>>();
		String[] str = new String[] { "发动机负荷计算值", " 发动机冷却液温度", "发动机转速", "发动机里程", "车速", "进气温度", "空气流量", "节气门绝对位置",
				"车辆电瓶电压", "长期燃油修正值", "气缸1点火提前角", "进气歧管绝对压力", "车辆装配的OBD类型", "瞬时油耗", "百公里油耗", "OBD里程", "剩余油量", "车辆VIN号" };
        // Produces one row per label, 18 in all, each with content "---".
        for (int i = 0; i < str.length; i++)
        {
        	Map<String, String> singleMap = new HashMap<String, String>();
        	singleMap.put("TITLE", str[i]);
        	singleMap.put("CONTENT", "---");
        	listResult.add(singleMap);
        }
        return listResult;
	}
	
	/**
	 * 主页面接受数据
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Arrives once, after the polling thread sees a laid-out view; this case only
				// breaks.
				case HANDLERSHOWPOP:
				{
					
					break;
				}
			}
		};
	};
}
