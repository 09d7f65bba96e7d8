/*
 * Shows a help screen with a shop name, address, introduction and two phone entries, filled from
 * the first entry of StringResource.listCompany or from fixed text when that list is empty.
 * onCreate sets the layout, then initWidget looks up the views and wires their clicks, and
 * initWidgetData fills them in. Tapping either phone entry dials the number stored for it, or
 * shows a toast when no number was loaded.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

public class HelpActivity extends Activity implements View.OnClickListener {

	protected final String TAG = "HelpActivity";
	private Context context;
	private TextView textViewBack,textViewShopName,textViewAddress,textViewInstruction,textViewOrder1,textViewOrder2;
	/**
	 * These stay null until initWidgetData reads the HELP and SERVER values. They remain null when
	 * the company list is empty or the key is absent, and onClick treats null as no number set.
	 */
	private String phoneNumber1,phoneNumber2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help);
		context = this;
		MyApplication.getInstance().addActivity(this);
		// Must follow setContentView, because findViewById inside initWidget needs the inflated
		// layout.
		initWidget();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");		
		switch (keyCode) {
		// Finishes the activity, then still passes the key on to the default handler.
		case KeyEvent.KEYCODE_BACK: // 如果点击的是返回键
				finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_help_textview_back:
			finish();
			break;
		case R.id.activity_help_textview_order1:
			if(phoneNumber1==null){
				Toast.makeText(context, "未设置号码", Toast.LENGTH_SHORT).show();
			}else{
				// ACTION_CALL places the call directly rather than opening the dialer, which the
				// platform only allows with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber1));
				startActivity(intent);
			}
			break;
		case R.id.activity_help_textview_order2:
			if(phoneNumber2==null){
				Toast.makeText(context, "未设置号码", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber2));
				startActivity(intent);
			}
			break;
		}
	}



	private void initWidget(){
		textViewBack = (TextView)this.findViewById(R.id.activity_help_textview_back);
		textViewBack.setOnClickListener(this);
		
		textViewShopName = (TextView)this.findViewById(R.id.activity_help_textview_shopname);
		textViewAddress = (TextView)this.findViewById(R.id.activity_help_textview_address);
		textViewInstruction = (TextView)this.findViewById(R.id.activity_help_textview_instruction);
		textViewOrder1 = (TextView)this.findViewById(R.id.activity_help_textview_order1);
		textViewOrder1.setOnClickListener(this);
		textViewOrder2 = (TextView)this.findViewById(R.id.activity_help_textview_order2);
		textViewOrder2.setOnClickListener(this);
		
		// Runs only after every view has been found, because it writes into them.
		initWidgetData();
		
	}
	
	private void initWidgetData(){
		List<Map<String, String>> listCompany = StringResource.listCompany;
		// Only the first company map is used, so a list of two maps shows only the first.
		if(listCompany.size()>0){
			textViewShopName.setText(listCompany.get(0).get("NAME"));
			textViewAddress.setText(listCompany.get(0).get("ADDRESS"));
			textViewInstruction.setText("简介:"+listCompany.get(0).get("INTRODUCE"));
			
			phoneNumber1 = listCompany.get(0).get("HELP");
			phoneNumber2 = listCompany.get(0).get("SERVER");
		}else{
			textViewShopName.setText("示例科技");
			String address ="地址:示例市示例区示例路1号";
			textViewAddress.setText(address); 
			String instruction ="示例科技有限公司是一家专注于车载应用的科技企业。";
			textViewInstruction.setText("简介:"+instruction); 
		}
		
	}
}
