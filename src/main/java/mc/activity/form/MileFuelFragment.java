/*
 * Shows mileage and fuel figures for a chosen date range as per-hour tables, one day per page. The
 * user picks start and end dates, and the search sends them as StartTime/EndTime JSON through
 * SocketServer. The callback passes the parsed records to howManyDays, which buckets them into
 * 24-slot arrays for up to three days and sums each day. changeForm then scales one day's arrays,
 * fills the summary labels and replaces the view inside layoutForm, while the arrow images move
 * indexForm between 1 and dayCounter. Before any result, a background poll waits for layoutForm to
 * be measured and the handler draws an empty table.
 */
package mc.activity.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.form.DrawForm;
import mc.obd.form.DrawFormRect;
import mc.obd.interfas.DaterResult;
import mc.obd.interfas.SocketResult;
import mc.obd.pop.PopManager;
import mc.obd.pop.SelectDater;
import mc.obd.pop.WaitDialog;
import mc.obd.resource.StringResource;
import mc.obd.socket.MakePackage;
import mc.obd.socket.ParseJson;
import mc.obd.socket.SocketServer;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;

import org.json.JSONObject;

/**
 * 里程油耗的界面显示
 */
public class MileFuelFragment extends Fragment implements View.OnClickListener {
	
	protected final String TAG = "MileFuelFragment";

	private Context context;

	private SelectDater selectDaterStart, selectDaterEnd;

	private SocketServer socketServer;

	private WaitDialog waitDialog;

	private TextView textViewDate;

	private TextView textViewDayMile, textViewDayFuel, textViewHourMile,
			textViewHourFuel;

	private TextView textViewSearch, textViewStartDate, textViewEndDate;
	
	private ImageView imageViewRight, imageViewLeft;

	private View viewParent;

	// 表格的位置
	private RelativeLayout layoutForm;

	/**
	 * Width and height of layoutForm, in that order; rewritten by the polling thread and by
	 * changeForm right before each table is built from them.
	 */
	private int[] layoutSize;
	
	private TextView textViewLine1Content, textViewLine2Content;
	
	// 当前显示表格的位置
	private int indexForm = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		LogSwitch.w(TAG, "onAttach", "...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context stored next is what every picker, dialog, toast and drawn table
		// in this fragment receives.
		LogSwitch.w(TAG, "onCreate", "...");

		// 获取全局Context
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogSwitch.w(TAG, "onCreateView", "...");

		// 获取Parent
		viewParent = inflater.inflate(R.layout.fragment_milefuel, container,
				false);

		// 初始化控件
		initWidget(viewParent);

		return viewParent;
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
	public void onClick(View view) {
		String start, end;
		switch (view.getId()) {
		case R.id.fragment_milefuel_textview_stardate:
			// The picker opens on today's date, and its result only rewrites the label with the
			// "起始:" prefix, which the search branch strips off again.
			selectDaterStart = new SelectDater(context, "起始",
					new DateManager().getNormalDate(), view,
					new DaterResult() {

						@Override
						public void result(String date) {
							textViewStartDate.setText("起始:" + date);
						}
					});
			selectDaterStart.show();
			break;
		case R.id.fragment_milefuel_textview_enddate:
			selectDaterEnd = new SelectDater(context, "终止",
					new DateManager().getNormalDate(), view,
					new DaterResult() {

						@Override
						public void result(String date) {
							textViewEndDate.setText("终止:" + date);
						}
					});
			selectDaterEnd.show();
			break;

		case R.id.fragment_milefuel_textview_search:
			// The three-character label prefix is cut after the time is appended, so "起始:" + date
			// + " 00:00:00" becomes date + " 00:00:00"; the end date gets 23:59:59 so the whole
			// last day is covered.
			start = textViewStartDate.getText().toString() + " " + "00:00:00";
			start = start.substring(3, start.length());
			end = textViewEndDate.getText().toString() + " " + "23:59:59";
			end = end.substring(3, end.length());
			// Ranges for which compareDate reports more than 3 are rejected with a toast before
			// the wait dialog opens or any request is sent.
			if (new DateManager().compareDate(end, start) > 3) {
				Toast.makeText(context, "日期跨度超过3天", Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is opened before the request because both the failure paths in searchDate
			// and the socket callback close it.
			waitDialog.show(5000);
			searchDate(start, end);
			break;
		case R.id.fragment_milefuel_imageview_left:
			// Pages are 1-based, so the left arrow stops at page 1.
			if(indexForm>1){
				indexForm--;
				changeForm(indexForm);
			}
			break;
		case R.id.fragment_milefuel_imageview_right:
			// dayCounter is 0 until a search result arrives, so before then the right arrow does
			// nothing.
			if(indexForm<dayCounter){
				indexForm++;
				changeForm(indexForm);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initWidget(View view) {
		// 设置起始时间的TEXTVIEW
		textViewStartDate = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_stardate);
		textViewStartDate.setOnClickListener(this);

		// 设置终止时间的TEXTVIEW
		textViewEndDate = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_enddate);
		textViewEndDate.setOnClickListener(this);

		textViewSearch = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_search);
		textViewSearch.setOnClickListener(this);

		textViewDate = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_date);
		
		imageViewLeft=(ImageView) view.findViewById(R.id.fragment_milefuel_imageview_left);
		imageViewLeft.setOnClickListener(this);
		
		imageViewRight=(ImageView) view.findViewById(R.id.fragment_milefuel_imageview_right);
		imageViewRight.setOnClickListener(this);

		textViewHourFuel = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_hour_fuel);

		textViewHourMile = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_hour_mile);

		textViewDayFuel = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_day_fuel);

		textViewDayMile = (TextView) view
				.findViewById(R.id.fragment_milefuel_textview_day_mile);

		layoutForm = (RelativeLayout) view
				.findViewById(R.id.fragment_milefuel_layout_bottom);
		
		textViewLine1Content=(TextView) view
				.findViewById(R.id.fragment_milefuel_textview_remind1content);
		
		textViewLine2Content=(TextView) view
				.findViewById(R.id.fragment_milefuel_textview_remind2content);

		// One wait dialog is built here and reused by every later search.
		waitDialog = new WaitDialog(context, "正在查询", view);

		// 初始化数据
		initWidgetData();
	}

	/**
	 * 初始化控件数据
	 */
	private void initWidgetData() {
		// The summary labels show "---" placeholders until a result is parsed.
		textViewStartDate.setText("起始:" + new DateManager().getNormalDate());
		textViewEndDate.setText("终止:" + new DateManager().getNormalDate());
		textViewDate.setText("(日期" + new DateManager().getNormalDate() + ")");
		textViewHourFuel.setText("油耗:---升");
		textViewHourMile.setText("里程:---公里");
		textViewDayFuel.setText("油耗:---升");
		textViewDayMile.setText("里程:---公里");

		// 等待表格布局完成后再绘制空表格
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Polls every 200 ms until layoutForm has a nonzero width and height, then asks
				// the handler to draw the empty table once and exits; an interrupt is swallowed
				// and polling simply continues.
				while (true) {
					try {
						layoutSize = new int[2];
						layoutSize[0] = layoutForm.getWidth();// 获取界面宽度
						layoutSize[1] = layoutForm.getHeight();// 获取界面高度

						if (layoutSize[0] != 0 && layoutSize[1] != 0) {
							Message msg = new Message();
							msg.what = 0;
							// The drawing happens in handleMessage, on the handler's thread, not
							// on this polling thread.
							handler.sendMessage(msg);
							break;
						} else {
							Thread.sleep(200);
						}
					} catch (InterruptedException e) {
					}
				}
			}

		}).start();

	}

	/**
	 * 查询选择日期间的里程油耗
	 * 
	 * @param startDate
	 * @param endDate
	 */
	private void searchDate(String startDate, String endDate) {
		// A fresh SocketServer is built per search, so each callback belongs to the request that
		// created it.
		socketServer = new SocketServer(StringResource.addressServer, context, 3000,
				new SocketResult() {

					@Override
					public void result(int state, String result) {
						// State -1 is remapped to -98 before PopManager receives it along with the
						// wait dialog.
						if (state == -1) {
							state = -98;
						}
						new PopManager(waitDialog, state);
						// 请求的结果
						if (state == 1) {
							// Only state 1 carries a result that is parsed into records; every
							// other state stops at PopManager.
							howManyDays(new ParseJson().formMileFuel(result));
						}
					}
				});

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("StartTime", startDate);
			jsonObject.put("EndTime", endDate);

			// If no package can be built, or building the JSON throws, the dialog is closed with a
			// failure message and nothing is sent.
			byte[] sendPkg = new MakePackage().makeMileFuel(jsonObject
					.toString());
			if (sendPkg != null) {
				socketServer.sendPackage(sendPkg);
			} else {
				waitDialog.dismiss("查询失败");
			}
		} catch (Exception e) {
			LogSwitch.e(TAG, "searchDate", "添加JSON数据", e);
			waitDialog.dismiss("查询失败");
		}
	}
	/**
	 * Date strings for pages 1 to 3; howManyDays sets them and uses them as bucket keys, and
	 * changeForm shows them in the date label.
	 */
	private String day1 = null;
	private String day2 = null;
	private String day3 = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment, and
     * only message 0, the empty table, is handled.
     */
    private Handler handler = new Handler() {        
    	@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what){
            case 0:// 打印表格
            	// Null arrays make DrawForm draw the table without data.
            	View viewForm = new DrawForm(context, layoutSize[0], layoutSize[1],null, null);
        		layoutForm.removeAllViews();
        		layoutForm.setAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));
        		layoutForm.addView(viewForm);
                break;
            }
        }
    };

	/**
	 * One slot per hour, indexed by the hour after the space in GpsTime; an array stays null when
	 * its day does not occur in the result.
	 */
	private double[] dayOneMile, dayTwoMile, dayThreeMile;

	private double[] dayOneFuel, dayTwoFuel, dayThreeFuel;

	// 生成三天的总里程和总油耗的数据
	private double[] allMileAdd, allFuelAdd;

	// 计算有几天的数据
	private int dayCounter;

	// 里程和油耗的倍数
	private int mileMultiple, fuelMultiple;
	
	/**
	 * 计算天数以及每天的里程和油耗
	 * 
	 * @param list
	 */
	private void howManyDays(List<Map<String, String>> list) {
		
		// All per-result state is cleared first so a shorter new result cannot show arrays or
		// totals from the previous one.
		dayOneMile = null;
		dayTwoMile = null;
		dayThreeMile = null;
		dayOneFuel = null;
		dayTwoFuel = null;
		dayThreeFuel = null;
		allMileAdd = new double[3];
		allFuelAdd = new double[3];
		
		mileMultiple = 0;
		fuelMultiple = 0;

		// 先调查这天是第一天还是第二天还是第三天
		dayCounter = 0;
		// A new result is shown from its first day on.
		indexForm = 1;
		String date = "";
		String currentIndexDate = "";
		// A new day is counted whenever a record's date differs from the previous record's, so
		// records are expected grouped by date; only the first three dates get arrays.
		for (int i = 0; i < list.size(); i++) {
			currentIndexDate = list.get(i).get("GpsTime");
			// GpsTime holds a date, a space and an hour; the part before the first space is the
			// day key.
			currentIndexDate = currentIndexDate.substring(0,currentIndexDate.indexOf(" "));
			if (!currentIndexDate.equals(date)) {
				date = currentIndexDate;
				dayCounter++;
				switch (dayCounter) {
				case 1:
					day1=currentIndexDate;
					
					dayOneMile = new double[24];
					dayOneFuel = new double[24];
					break;
				// Each case allocates fresh arrays for every day seen so far, so all arrays are
				// zero-filled before the filling pass below writes into them.
				case 2:
					day2=currentIndexDate;
					
					dayOneMile = new double[24];
					dayTwoMile = new double[24];
					dayOneFuel = new double[24];
					dayTwoFuel = new double[24];
					break;
				case 3:
					day3=currentIndexDate;
					
					dayOneMile = new double[24];
					dayTwoMile = new double[24];
					dayThreeMile = new double[24];
					
					dayOneFuel = new double[24];
					dayTwoFuel = new double[24];
					dayThreeFuel = new double[24];
					break;
				}
			}
		}
		
		// No records: only the empty table is drawn.
		if (dayCounter == 0) {
			// With no records the handler draws the empty table, and the arrows stay inactive
			// because dayCounter is 0.
			handler.sendEmptyMessage(0);
			return;
		}

		// 再填充数据
		String dateTemp="";
		int index;
		double mileValue;
		double fuelValue;
		for(int i=0;i<list.size();i++){
			dateTemp=list.get(i).get("GpsTime");
			// The text after the space must be an integer hour from 0 to 23, for example "D 7"
			// fills slot 7 of day "D"; a later record for the same day and hour overwrites the
			// earlier one.
			index=Integer.parseInt(dateTemp.substring(dateTemp.indexOf(" ")+1, dateTemp.length()));
			dateTemp=dateTemp.substring(0, dateTemp.indexOf(" "));
			
			mileValue=Double.parseDouble(list.get(i).get("Mile"));
			fuelValue=Double.parseDouble(list.get(i).get("Fuel"));
			// Records whose date matches none of day1, day2 or day3 are not stored.
			if(dateTemp.equals(day1)){
				dayOneMile[index]=mileValue;
				dayOneFuel[index]=fuelValue;
			}else if(dateTemp.equals(day2)){
				dayTwoMile[index]=mileValue;
				dayTwoFuel[index]=fuelValue;
			}else if(dateTemp.equals(day3)){
				dayThreeMile[index]=mileValue;
				dayThreeFuel[index]=fuelValue;
			}
		}
		
		// 计算每天的总里程以及总油耗
		for(int i=0;i<24;i++){
			// Each day's total is the sum of its 24 slots; days without arrays keep a total of 0.
			if(dayOneMile!=null){
				allMileAdd[0]+=dayOneMile[i];
			}
			if(dayOneFuel!=null){
				allFuelAdd[0]+=dayOneFuel[i];
			}
			if(dayTwoMile!=null){
				allMileAdd[1]+=dayTwoMile[i];
			}
			if(dayTwoFuel!=null){
				allFuelAdd[1]+=dayTwoFuel[i];
			}
			if(dayThreeMile!=null){
				allMileAdd[2]+=dayThreeMile[i];
			}
			if(dayThreeFuel!=null){
				allFuelAdd[2]+=dayThreeFuel[i];
			}
		}

		// 默认打印第一张表
		changeForm(1);
	}
	
	/**
	 * 替换表格
	 * @param index
	 */
	private void changeForm(int index){
		// The layout size is read again here because changeForm also runs from the arrow clicks,
		// long after the initial poll.
		layoutSize = new int[2];
		layoutSize[0] = layoutForm.getWidth();// 获取界面宽度
		layoutSize[1] = layoutForm.getHeight();// 获取界面高度
		double[] drawMile,drawFuel;
		drawMile=new double[24];
		drawFuel=new double[24];
		
		int counter=0;
		
		int valuesMaxMile=0,valuesMaxFuel=0;// 油耗和里程的最大值(用于做刻度)
		switch(index){
		case 1:
			// 计算里程和油耗最大值
			textViewDate.setText("(日期:" + day1 + ")");
			for(int i=0;i<24;i++){
				// The maximum is kept already rounded up by toInteger, so a slot of 23.4 makes it
				// 24.
				if (valuesMaxMile < dayOneMile[i])
					valuesMaxMile = toInteger(dayOneMile[i]);
				if (valuesMaxFuel < dayOneFuel[i])
					valuesMaxFuel = toInteger(dayOneFuel[i]);
			}
			// The mile unit is the rounded maximum divided by 10 and rounded up, the fuel unit the
			// same with 5; for example a maximum of 24 gives 2 remainder 4, so the unit becomes 3,
			// while a fuel maximum of 5 gives exactly 1.
			mileMultiple=valuesMaxMile/10;
			if(valuesMaxMile%10>0)
				mileMultiple++;
			fuelMultiple=valuesMaxFuel/5;
			if(valuesMaxFuel%5>0)
				fuelMultiple++;
			
			// 生成表格
			if (mileMultiple == 0 && fuelMultiple == 0) {
				// When both units are 0 every slot is 0, so the raw arrays are drawn and counter
				// stays 0.
				drawMile = dayOneMile;
				drawFuel = dayOneFuel;
			} else {
				// 填充动画的数组
				for (int i = 0; i < 24; i++) {
					// Math.max keeps the divisor at least 1 when only one of the two units is 0.
					drawMile[i] = dayOneMile[i] / Math.max(mileMultiple, 1);
					drawFuel[i] = dayOneFuel[i] / Math.max(fuelMultiple, 1);
					// counter counts hours with a positive mileage and is the divisor for both
					// hourly averages below.
					if(dayOneMile[i]>0)
						counter++;
				}
			}
			break;
		case 2:
			// 计算里程和油耗最大值
			textViewDate.setText("(日期:" + day2 + ")");
			for(int i=0;i<24;i++){
				if (valuesMaxMile < dayTwoMile[i])
					valuesMaxMile = toInteger(dayTwoMile[i]);
				if (valuesMaxFuel < dayTwoFuel[i])
					valuesMaxFuel = toInteger(dayTwoFuel[i]);
			}
			mileMultiple=valuesMaxMile/10;
			if(valuesMaxMile%10>0)
				mileMultiple++;
			fuelMultiple=valuesMaxFuel/5;
			if(valuesMaxFuel%5>0)
				fuelMultiple++;
			
			// 生成表格
			if (mileMultiple == 0 && fuelMultiple == 0) {
				drawMile = dayTwoMile;
				drawFuel = dayTwoFuel;
			} else {
				// 填充动画的数组
				for (int i = 0; i < 24; i++) {
					drawMile[i] = dayTwoMile[i] / Math.max(mileMultiple, 1);
					drawFuel[i] = dayTwoFuel[i] / Math.max(fuelMultiple, 1);
					if(dayTwoMile[i]>0)
						counter++;
				}
			}
			break;
		case 3:
			// 计算里程和油耗最大值
			textViewDate.setText("(日期:" + day3 + ")");
			for(int i=0;i<24;i++){
				if (valuesMaxMile < dayThreeMile[i])
					valuesMaxMile = toInteger(dayThreeMile[i]);
				if (valuesMaxFuel < dayThreeFuel[i])
					valuesMaxFuel = toInteger(dayThreeFuel[i]);
			}
			mileMultiple=valuesMaxMile/10;
			if(valuesMaxMile%10>0)
				mileMultiple++;
			fuelMultiple=valuesMaxFuel/5;
			if(valuesMaxFuel%5>0)
				fuelMultiple++;
			
			// 生成表格
			if (mileMultiple == 0 && fuelMultiple == 0) {
				drawMile = dayThreeMile;
				drawFuel = dayThreeFuel;
			} else {
				// 填充动画的数组
				for (int i = 0; i < 24; i++) {
					drawMile[i] = dayThreeMile[i] / Math.max(mileMultiple, 1);
					drawFuel[i] = dayThreeFuel[i] / Math.max(fuelMultiple, 1);
					if(dayThreeMile[i]>0)
						counter++;
				}
			}
			break;
		}
		
		// 动画单位
		textViewLine1Content.setText("里程(单位:"+mileMultiple+"公里)");
		textViewLine2Content.setText("油耗(单位:"+fuelMultiple+"升)");
		
		// A unit of 1 is labelled as approximate.
		if(mileMultiple==1){
			textViewLine1Content.setText("里程(单位:约"+mileMultiple+"公里)");
		}
		
		if(fuelMultiple==1){
			textViewLine2Content.setText("油耗(单位:约"+fuelMultiple+"升)");
		}

		// 生成分析数据(全天总量及每小时平均值)
		textViewDayMile.setText("里程:" + toInteger(allMileAdd[index-1]) + "公里");
		
		DecimalFormat df=new DecimalFormat("#.0");
		String allFuelTemp;
		// The "#.0" pattern writes no integer digit for values below one, for example 0.5 formats
		// as ".5", so a "0" is prepended below the 0.95 threshold.
		if(allFuelAdd[index-1]>=0.95){
			allFuelTemp=df.format(allFuelAdd[index-1]);
		}else{
			allFuelTemp="0"+df.format(allFuelAdd[index-1]);
		}
		
		textViewDayFuel.setText("油耗:" + allFuelTemp + "升");
		
		String averageFuelTemp;
		// Hourly averages divide the day's totals by counter, the number of hours with positive
		// mileage.
		if(allFuelAdd[index-1]/counter>=0.95){
			averageFuelTemp=df.format(allFuelAdd[index-1]/counter);
		}else{
			averageFuelTemp="0"+df.format(allFuelAdd[index-1]/counter);
		}
		
		String averageMileTemp;
		if(allMileAdd[index-1]/counter>=0.95){
			averageMileTemp=df.format(allMileAdd[index-1]/counter);
		}else{
			averageMileTemp="0"+df.format(allMileAdd[index-1]/counter);
		}
		
		// A zero counter gives an infinite or NaN quotient whose formatted text does not parse, so
		// the catch shows 0.0; parsed averages above 10000 are also replaced by 0.0.
		try{
			if(Double.parseDouble(averageMileTemp)>10000){
				averageMileTemp = "0.0";
			}
		}catch(Exception e){
			averageMileTemp = "0.0";
		}
		
		try{
			if(Double.parseDouble(averageFuelTemp)>10000){
				averageFuelTemp = "0.0";
			}
		}catch(Exception e){
			averageFuelTemp = "0.0";
		}

		textViewHourMile.setText("里程:" + averageMileTemp + "公里");
		textViewHourFuel.setText("油耗:" + averageFuelTemp + "升");

		// 先清除之前的
		layoutForm.removeAllViews();
		layoutForm.setAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));
		// The new table is built from the scaled arrays, or from the raw ones when both units are
		// 0, and replaces whatever layoutForm held, including the empty table.
		View viewForm = new DrawFormRect(context, layoutSize[0], layoutSize[1],drawMile, drawFuel);
		layoutForm.addView(viewForm);
	}

	// 有小数部分时向上取整
	private int toInteger(double content) {
		// Rounds up any positive fraction: 2.3 becomes 3.3 and truncates to 3, while 2.0 stays 2;
		// a negative value has a non-positive remainder and simply truncates toward zero.
		if (content % 1 > 0)
			content++;
		return (int) content;
	}
}
