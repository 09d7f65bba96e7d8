/*
 * Shows a year's maintenance records as a list of titles, with a detail text that shows the date
 * and content of the tapped record. Picking a date rewrites the year label. Searching turns that
 * label into a full-year time range, sends it as JSON through a new SocketServer and renders the
 * reply. howManyNotes alone rebuilds the list, adapter and click listener, for three states: no
 * data (null), querying (empty string) and a JSON reply. initWidget must bind the views before any
 * of these paths runs.
 */
package mc.activity.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpkeepFragment extends Fragment implements View.OnClickListener
{
	private Context context;//上下文
	private SocketServer socketServer;//服务器连接对象
	private SimpleAdapter adapter;//列表适配器
	
	private SelectDater selectDaterStart;//日期控件
	
	private TextView textViewStartDate,textViewSearch;//保养日期，查看历史保养记录
	private ListView listViewNotes;//保养信息列表控件
	/**
	 * Rows keyed TITLE and CONTENT, plus DATE for server records. Each rebuild replaces the list,
	 * and the item click listener reads it at tap time.
	 */
	private List<Map<String, String>> listUpkeep;
	private TextView textViewDetail;
	
	private WaitDialog waitDialog;
	/**
	 * 日志显示TAG
	 */
	protected final String TAG = "UpkeepFragment";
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
		View layout = inflater.inflate(R.layout.fragment_upkeep, container,false); 
		initWidget(layout);
		return layout;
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
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.fragment_upkeep_textview_date:
				// The callback keeps only the first four characters of the picked date, behind a
				// three-character prefix. The search branch strips exactly three characters, so
				// the prefix must stay that long.
				selectDaterStart = new SelectDater(context, "起始", new DateManager().getNormalDate(), v, new DaterResult()
				{
					@Override
					public void result(String dater)
					{
						textViewStartDate.setText("起始:"+dater.substring(0, 4));
					}
				});
				selectDaterStart.show();
				break;
			case R.id.fragment_upkeep_textview_search:
				// For the label 年份:2016 this gives 2016-01-01 00:00:00 once the prefix is cut. The
				// end bound reuses the same four characters, giving 2016-12-31 23:59:59.
				String startDate = textViewStartDate.getText().toString()+"-01-01 00:00:00";
				startDate = startDate.substring(3, startDate.length());
				String endDate = startDate.substring(0, 4)+"-12-31 23:59:59";
				waitDialog.show();
				searchDate(startDate, endDate);
				break;
		}
	}
	
	private void initWidget(View view)
	{
		textViewStartDate = (TextView) view.findViewById(R.id.fragment_upkeep_textview_date);
		textViewStartDate.setOnClickListener(this);											//重置保养日期控件点击监听
		
		textViewSearch = (TextView) view.findViewById(R.id.fragment_upkeep_textview_search);//保养记录显示
		textViewSearch.setOnClickListener(this);
		
		listViewNotes = (ListView) view.findViewById(R.id.fragment_upkeep_listview);		//保养记录列表控件
		listViewNotes.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		textViewDetail = (TextView) view.findViewById(R.id.fragment_upkeep_textview_content);
		textViewDetail.setText("~暂无保养详情~");
		
		waitDialog = new WaitDialog(context, "正在查询", view);
		initWidgetData();
	}
	private void initWidgetData()
	{
		// Starts on the current year from DateManager with the no-records row, so a search before
		// any picking covers this year.
		textViewStartDate.setText("年份:"+new DateManager().getNormalYear());
		howManyNotes(null);
	}
	
	
	
	/**
	 * 查询保养记录
	 * @param startDate 起始时间
	 * @param endDate 结束时间
	 */
	private void searchDate(String startDate,String endDate)
	{
		// Shows the querying row before the request is built; this also clears the item click
		// listener.
		howManyNotes("");
		// Each search builds a new SocketServer and stores it in the field. In the callback, state
		// -1 is remapped to -98 before PopManager gets it. Only state 1 parses content; every
		// other state falls back to the no-records row.
		socketServer = new SocketServer(StringResource.addressServer, context, 3000, new SocketResult()
		{
			@Override
			public void result(int state, String content)
			{
				if(state == -1)
					state = -98;
				new PopManager(waitDialog, state);
				if(state == 1)
					howManyNotes(content);
				else
					howManyNotes(null);
			}
		});
		// If building the JSON fails, nothing is sent and the list stays on the querying row.
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("StartTime", startDate);
			jsonObject.put("EndTime", endDate);
			socketServer.sendPackage(new MakePackage().makeUpkeepNotes(jsonObject.toString()));
		} catch (JSONException e) {
			LogSwitch.e(TAG, "searchDate", "添加JSON数据", e);
		}
	}
	
	/**
	 * Each call rebuilds the list from scratch. Text that is neither null nor empty is parsed as
	 * an object whose MaintenanceList array holds Name and Value entries. Only TITLE is bound to
	 * the row layout, so CONTENT and DATE appear only through the detail text.
	 */
	private void howManyNotes(String result)
	{
		if(result == null)
		{
			listUpkeep = new ArrayList<Map<String,String>>();
			Map<String, String> temp = new HashMap<String, String>();
			temp.put("TITLE", "~暂无保养记录~");
			temp.put("CONTENT", "~ 暂无保养详情~");
			listUpkeep.add(temp);
			adapter = new SimpleAdapter(context, listUpkeep, 
					R.layout.layout_simple, new String[]{"TITLE"}, new int[]{R.id.layout_simple_textview_content});
			listViewNotes.setAdapter(adapter);
			// The placeholder row has no details to show.
			listViewNotes.setOnItemClickListener(null);
			textViewDetail.setText("~暂无保养详情~");
		}else if(result.length() == 0)
		{
			listUpkeep = new ArrayList<Map<String,String>>();
			Map<String, String> temp = new HashMap<String, String>();
			temp.put("TITLE", "~正在查询~");
			temp.put("CONTENT", "~ 正在查询~");
			listUpkeep.add(temp);
			adapter = new SimpleAdapter(context, listUpkeep, 
					R.layout.layout_simple, new String[]{"TITLE"}, new int[]{R.id.layout_simple_textview_content});
			listViewNotes.setAdapter(adapter);
			listViewNotes.setOnItemClickListener(null);
			textViewDetail.setText("~正在查询~");
		}
		else
		{
			
			try
			{
				// The list field is replaced before parsing. Malformed JSON shows the "no records"
				// placeholder.
				listUpkeep = new ArrayList<Map<String,String>>();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("MaintenanceList");
				for(int i=0;i<jsonArray.length();i++)
				{
					Map<String, String> mapTemp = new HashMap<String, String>();
					JSONObject jsonVehicle = jsonArray.getJSONObject(i);
					// Name fills both the title sentence and DATE. A missing Name or Value throws
					// JSONException, which ends in the no-records row.
					mapTemp.put("TITLE", "您的爱车在"+jsonVehicle.getString("Name")+"进行了维修保养");
					mapTemp.put("CONTENT", jsonVehicle.getString("Value"));
					mapTemp.put("DATE", jsonVehicle.getString("Name"));
					listUpkeep.add(mapTemp);
				}
				adapter = new SimpleAdapter(context, listUpkeep, 
						R.layout.layout_simple, new String[]{"TITLE"}, new int[]{R.id.layout_simple_textview_content});
				listViewNotes.setAdapter(adapter);
				listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
					{
						// position indexes listUpkeep directly. This holds because this listener
						// is installed together with the adapter built from that same list.
						String detail = "日期"+listUpkeep.get(position).get("DATE")+"\n"+listUpkeep.get(position).get("CONTENT");
						textViewDetail.setText(detail);
					}
				});
			} catch (JSONException e)
			{
				e.printStackTrace();
				// The null branch does no parsing, so this recursion goes only one level deep.
				howManyNotes(null);
			}
		}
	}
}
