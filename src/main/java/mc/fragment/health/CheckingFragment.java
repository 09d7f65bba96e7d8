/*
 * Runs a timed "checking" display that steps through 22 fixed labels and then returns the health
 * page to index 0. Each resume from the second one on refills the label list and starts a worker
 * thread. After each random delay below one second, the thread posts DOING to the main-thread
 * Handler. The Handler shows the first label, removes it and rebuilds the list adapter. When the
 * list runs out or the fragment pauses, FINISH calls healthPage.setIndex(0, null), so callBack
 * must be set first.
 */
package mc.fragment.health;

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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.activity.s4.HealthFragment;
import mc.obd.bangtu.R;
import mc.obd.tools.LogSwitch;

public class CheckingFragment extends Fragment implements View.OnClickListener{
	
	protected final String TAG = "CheckingFragment" ;
	private HealthFragment.HealthPage healthPage ;
	
	private Context context ;
	
	private TextView  textViewChecking ;
	private ListView  listViewItem ;
	
	private void initWidget(View view) {
		textViewChecking = (TextView) view.findViewById(R.id.fragment_checking_textview) ;
		listViewItem = (ListView) view.findViewById(R.id.fragment_checking_list) ;
		listViewItem.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// getData assigns the list field and also returns it, so this assignment stores the same
		// list again.
		list = getData();
	}
	
	private void initWidgetData() {
		// A new adapter is built on every call, so the ListView always shows the current list
		// without its removed head.
		adapter = new SimpleAdapter(context, list,  
				R.layout.layout_simple, new String[] { "TITLE"},  
				new int[] { R.id.layout_simple_textview_content});  
		listViewItem.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public void callBack(HealthFragment.HealthPage healthPage) {
		this.healthPage = healthPage ;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogSwitch.w(TAG, "onAttach", "...");
	}

	/**
	 * 回调一次
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogSwitch.w(TAG, "onCreate", "...");
		
		context = this.getActivity().getApplicationContext() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogSwitch.w(TAG, "onCreateView", "...");
		View rootView = inflater.inflate(R.layout.fragment_checking, container, false) ;
		
		initWidget(rootView);
		initWidgetData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogSwitch.w(TAG, "onActivityCreated","..." );
	}

	@Override
	public void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}
	
	/**
	 * onPause clears stateActivity, which ends the worker loop. counterActivity counts resumes; a
	 * later resume also ends the loop of an earlier one.
	 */
	private volatile boolean stateActivity = true ;
	private volatile int  counterActivity = 0 ;
	private SimpleAdapter adapter ;
	private List<Map<String, String>> list ;

	@Override
	public void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
		counterActivity++ ;
		// The first resume (count 1) only shows the full list and starts no run. For example, the
		// run begins at the second resume, with resume = 2.
		if(counterActivity>=2) {
			stateActivity = true ;
			// Each run starts again from the full 22 labels, made here on the thread that removes
			// them.
			list = getData();
			final int resume = counterActivity;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					while (stateActivity && counterActivity == resume && list.size()!=0) {
						try {
							// The cast gives a delay from 0 to 999 ms. An interrupt is swallowed,
							// and the loop keeps checking its conditions.
							Thread.sleep((int)(Math.random()*1000));
							Message message = new Message() ;
							message.what = HANDLERDOING ;
							handler.sendMessage(message);
						} catch (InterruptedException e) {
						}
					}
					// FINISH is posted whether the list emptied or the fragment paused, but not by a
					// run that a later resume replaced. Pausing mid-run also returns the page to
					// index 0.
					if (counterActivity == resume) {
						Message message = new Message() ;
						message.what = HANDLERFINISH ;
						handler.sendMessage(message);
					}
				}
			}).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
		stateActivity = false ;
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
		default:
			break;
		}
	}
	
	/**
	 * FINISH and DOING are the codes the worker sends. They are told apart only inside
	 * handleMessage.
	 */
	private final int  HANDLERFINISH = 0 ;
	private final int  HANDLERDOING = 1 ;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLERFINISH: {
				healthPage.setIndex(0,null);
				break;
			}
			case HANDLERDOING: {
				// The worker checks the size before it sleeps, so DOING messages can still be
				// queued after the last label has gone. This guard makes those messages do
				// nothing.
				if(list.size()>0) {
					textViewChecking.setText(list.get(0).get("TITLE")) ;
					list.remove(0) ;
					initWidgetData() ;
				}
				break;
			}
			default:
				break;
			}
		};
	} ;
	
	/**
	 * The list is synchronized because the worker thread reads its size while the main thread
	 * removes entries. Each call replaces the field with a fresh list, and each entry is a map
	 * with the single key "TITLE".
	 */
	private List<Map<String, String>> getData(){  
		list = Collections.synchronizedList(new ArrayList<Map<String,String>>());  
		String[] obdContent = {
				"正在检测发动机系统",
				"正在检测自动变速箱系统",
				"正在检测刹车系统",
				"正在检测安全气囊系统",
				"正在检测车门信号",
				"正在检测ACC信号",
				"正在发动机负荷值",
				"正在检测进气温度",
				"正在检测节气门绝对位置",
				"正在检测遥控信号",
				"正在检测TPMS状态",
				"正在检测仪表灯信号",
				"正在检测车辆电瓶电压",
				"正在检测空气流量",
				"正在检测冷却液温度",
				"正在检测发动机转速",
				"正在检测车辆装配的OBD类型",
				"正在检测瞬时油耗",
				"正在检测气缸点火提前角",
				"正在检测歧关的绝对压力",
				"距离下一次保养时间",
				"驾照过期时间"};		
		for(int i=0;i<obdContent.length;i++) {  
			Map<String, String> map=new HashMap<String, String>();  
			map.put("TITLE", obdContent[i]); 
			list.add(map);  
		}
		return list;
	}
}
