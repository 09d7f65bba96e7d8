/*
 * Lists every row of the content provider at Provider.uri in a table with a header row, and lets
 * the user open a row's fields in a dialog or clear the data. queryAllData rebuilds the shared
 * listItems field on each call and returns it, so the adapter and the item-click handler both
 * index the same list, with position 0 being the header. The clean button calls Query.cleanData,
 * then queries again and installs a fresh adapter. The exit button and the back key finish the
 * activity, and the lifecycle callbacks only log.
 */
package mc.obd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.database.Provider;
import mc.obd.database.Query;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

public class HiddenActivity extends Activity{
	private final String TAG = "HiddenActivity";
	private Context context;
	private Button buttonExit,buttonClean;
	private SimpleAdapter simpleAdapter;
	private ListView listViewData;
	
	/**
	 * Holds one map per list row under the keys "1" to "5". Each queryAllData call replaces this
	 * list rather than clearing it.
	 */
	private List<Map<String, Object>> listItems;//ID--NAME--TYPE--CONTENT--DATE
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.context = this;
		this.setContentView(R.layout.activity_hidden);	
		LogSwitch.w(TAG, "onCreate", null);
		MyApplication.getInstance().addActivity(this);
		buttonExit = (Button)this.findViewById(R.id.activity_hidden_button_exit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buttonClean = (Button)this.findViewById(R.id.activity_hidden_button_clean);
		buttonClean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Query(context).cleanData();
				// The from keys "1" to "5" pair by position with the five text views, so key "3"
				// lands in listview_hidden_textview_3.
				simpleAdapter = new SimpleAdapter(context,queryAllData(), R.layout.listview_hidden,new String[]{"1","2","3","4","5"},new int[]{R.id.listview_hidden_textview_1
						,R.id.listview_hidden_textview_2,R.id.listview_hidden_textview_3,R.id.listview_hidden_textview_4,R.id.listview_hidden_textview_5});
				listViewData.setAdapter(simpleAdapter);
			}
		});
		
		// listViewData is assigned here, after the clean listener is created but before any click
		// can run it, so the listener sees a non-null view.
		listViewData = (ListView)this.findViewById(R.id.activity_hidden_listview_data);

		simpleAdapter = new SimpleAdapter(context,queryAllData(), R.layout.listview_hidden,new String[]{"1","2","3","4","5"},new int[]{R.id.listview_hidden_textview_1
				,R.id.listview_hidden_textview_2,R.id.listview_hidden_textview_3,R.id.listview_hidden_textview_4,R.id.listview_hidden_textview_5});
		listViewData.setAdapter(simpleAdapter);
		listViewData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item;
				// position counts the header row. Tapping position 0 shows the header labels, and
				// position 2 shows the second data row.
				if(listItems!=null){
					item = listItems.get(position);      
					// The dialog title takes the ID column, and the message joins the other four
					// columns one per line.
					showDetail(item.get("1").toString(),item.get("2").toString()+"\n"+item.get("3").toString()+"\n"+item.get("4").toString()+"\n"+item.get("5").toString());
				}
					
				
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogSwitch.w(TAG, "onStart", null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogSwitch.w(TAG, "onResume", null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogSwitch.w(TAG, "onPause", null);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogSwitch.w(TAG, "onRestart", null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogSwitch.w(TAG, "onStop", null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", null);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 如果点击的是返回键
				finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private List<Map<String, Object>> queryAllData(){
		// The projection order fixes the column indexes 0 to 4 read below: id_auto, name, type,
		// content, currentdate.
		Cursor cursor = context.getContentResolver().query(Provider.uri, new String[]{"id_auto","name","type","content","currentdate"}, null, null,null);
		int count = cursor.getCount();		
		LogSwitch.i("QueryData", "select", "count="+count);
		cursor.moveToFirst();
		listItems = new ArrayList<Map<String,Object>>();
		// A header row of column labels always comes first, so an empty table still yields a
		// one-item list.
		HashMap<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("1", "ID");// ID--NAME--TYPE--CONTENT--DATE
		listItem.put("2", "NAME");
		listItem.put("3", "TYPE");
		listItem.put("4", "CONTENT");
		listItem.put("5", "CURRENTDATE");
		listItems.add(listItem);
		if(cursor.getCount()>0){
			// The first row is read after moveToFirst, then moveToNext walks the rest. With three
			// rows, the result holds four maps: the header plus three.
			cursor.moveToFirst();
			HashMap<String, Object> listItem_first = new HashMap<String, Object>();
			listItem_first.put("1", cursor.getString(0));
			listItem_first.put("2", cursor.getString(1));
			listItem_first.put("3", cursor.getString(2));
			listItem_first.put("4", cursor.getString(3));
			listItem_first.put("5", cursor.getString(4));
			listItems.add(listItem_first);
		
			while(cursor.moveToNext()){
				HashMap<String, Object> listItem_common = new HashMap<String, Object>();
				listItem_common.put("1", cursor.getString(0));
				listItem_common.put("2", cursor.getString(1));
				listItem_common.put("3", cursor.getString(2));
				listItem_common.put("4", cursor.getString(3));
				listItem_common.put("5", cursor.getString(4));
				listItems.add(listItem_common);
			}
		}
		// The cursor is closed once all values have been copied into maps.
		cursor.close();
		return listItems;
	}

	private void showDetail(String ID,String content) {		
		// Both buttons have empty handlers, so either one just closes the dialog through the
		// platform's default dismissal.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("ID="+ID+":详细内容").setMessage(content).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
		dialog.show();
	}
}
