/*
 * Welcome screen shown before login: it lists release notes, shows the installed version and the
 * notes' release date, and decides whether the user may go on. initWidgetData fills the list from
 * AnalyFile's notes, wires a button that swaps the list for a device report, and takes the release
 * date from the first note's title. If that date passes the DateManager comparison, the accept
 * button opens LoginActivity and closes this screen. Otherwise the button is relabelled as exit
 * and does nothing. The lifecycle overrides only log.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.tools.AnalyFile;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;
import mc.obd.tools.Tools;

public class WelcomeActivity extends Activity {
	protected final String TAG = "WelcomeActivity";
	private Context context;
	private ListView listViewNotes;
	private List<Map<String, String>> listNotes;
	private SimpleAdapter adapterNotes;
	private Button buttonAccept,buttonMobileDetail;
	private TextView textViewMobileDetail,textViewCurrentVersion,textViewExpirationdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		context = this;
		MyApplication.getInstance().addActivity(this);
		initWidget();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", "...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", "...");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", "...");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogSwitch.w(TAG, "onRestart", "...");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogSwitch.w(TAG, "onStop", "...");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
	}
	
	/**
	 * The back key closes the screen, then the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				((Activity) context).finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

    private void initWidget() {
		listViewNotes = (ListView) findViewById(R.id.activity_welcome_listview_notes);
		listViewNotes.setOverScrollMode(View.OVER_SCROLL_NEVER);
		buttonAccept = (Button) findViewById(R.id.activity_welcome_button_accept);
		buttonMobileDetail = (Button) findViewById(R.id.activity_welcome_button_mobiledetail);
		textViewCurrentVersion = (TextView) findViewById(R.id.activity_welcome_textview_currentversion);
		textViewExpirationdate = (TextView) findViewById(R.id.activity_welcome_textview_expirationdate);
		textViewMobileDetail = (TextView) findViewById(R.id.activity_welcome_textview_mobiledetail);
		initWidgetData();
	}
    
    private void initWidgetData() {
    	buttonMobileDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail text replaces the note list. It shows screen size, total and
				// available memory in MB, Android release, SIM line number, brand and model, one
				// per line.
				textViewMobileDetail.setVisibility(View.VISIBLE);
				listViewNotes.setVisibility(View.GONE);
				int[] screenWH = new Tools(context).screenSize();
				String detailInfo = "屏幕分辨率:"+screenWH[0]+"x"+screenWH[1]+"\n";
				detailInfo+="系统运存大小:"+new Tools(context).getTotalMemory()+"M"+"\n";
				detailInfo+="当前可用运存:"+new Tools(context).getAvailMemory()+"M"+"\n";
				detailInfo+="Android版本:"+android.os.Build.VERSION.RELEASE+"\n";
				TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
				detailInfo+="手机号码:"+phoneMgr.getLine1Number()+"\n";
				detailInfo+="手机品牌:"+android.os.Build.BRAND+"\n";
				detailInfo+="手机型号:"+Build.MODEL;
				textViewMobileDetail.setText(detailInfo);
				new Query(context).deleteContent("login", "mc");
				new Query(context).deleteContent("login", "abc/123");
			}
		});
    	listNotes = new AnalyFile(context).getNotes();
    	if (listNotes==null) {
    		Map<String, String> map = new HashMap<String, String>();
			map.put("TITLE", "当前日期"+":"+new DateManager().getChineseDate());
			map.put("CONTENT", "暂无更新信息");
			listNotes.add(map);
		}
    	// Each note map supplies TITLE and CONTENT, bound to the title and content views of the
    	// list_updatenote row.
    	adapterNotes = new SimpleAdapter(context, listNotes, R.layout.list_updatenote, new String[]{"TITLE","CONTENT"}, new int[]{R.id.list_updatenote_title,R.id.list_updatenote_content});
    	listViewNotes.setAdapter(adapterNotes);
    	// Only the first note's title supplies the release date.
    	String lastUploadDate = listNotes.get(0).get("TITLE");
    	try {
    		//当前的版本号
    		String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    		textViewCurrentVersion.setText("当前的版本信息:"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogSwitch.e(TAG, "initWidgetData", "获取当前的应用版本", e);
		}
    	// Keeps the trimmed text before "版本", e.g. a title "D 版本 V" yields "D". That text is
    	// compared below and shown after 发布日期.
    	lastUploadDate = lastUploadDate.substring(0, lastUploadDate.indexOf("版本")).trim();
    	// A compareDate result above -9 counts as unexpired and shows 接受. Anything else adds 已过期,
    	// and the 退出 button gets an empty listener, so the user cannot continue from it.
    	if (new DateManager().compareDate(lastUploadDate, new DateManager().getChineseDate())>-9) {
			//没过期
    		buttonAccept.setText("接受");
    		textViewExpirationdate.setText("发布日期:"+lastUploadDate);
    		buttonAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, LoginActivity.class));
					((Activity)context).finish();
				}
			});
		}else{
			buttonAccept.setText("退出");
			textViewExpirationdate.setText("发布日期:"+lastUploadDate+"(已过期)");
			buttonAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
    
}
