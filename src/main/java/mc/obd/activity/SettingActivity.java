/*
 * Settings screen where a logged-in user changes the password, sets the request interval, sees the
 * app version, opens account management or logs out. onCreate publishes the instance in the static
 * context field and registers it with MyApplication, then initWidget binds the views, loads the
 * stored interval and routes every tappable text view to onClick. A password change is checked
 * locally against StringResource.pwd and then sent through SocketServer, whose asynchronous reply
 * decides what happens next.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mc.activity.login.ManageAccount;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.socket.MakePackage;
import mc.obd.socket.SocketServer;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener{
	protected final String TAG = "SettingActivity";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists;
	 * toasts and the password callback read it.
	 */
	public static Context context ;
	private EditText editTextCurrentPwd,editTextNewPwd,editTextConfirmPwd,editTextTime;
	private TextView textViewBack,textViewChangePwd,textViewAboutSoftware,
					 textViewExitLogin,textViewManageAccount,textViewSetTime;
	private SocketServer socketServer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		MyApplication.getInstance().addActivity(this);
		initWidget();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * The back key finishes the screen before the default handling runs; other keys go straight to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.activity_setting_textview_manageaccount:
				startActivity(new Intent(context,ManageAccount.class));
				break;
			case R.id.activity_setting_textview_back:
				finish();
				break;
			case R.id.activity_setting_textview_changepwd:
				String oldPwd = editTextCurrentPwd.getText().toString();
				String newPwd = editTextNewPwd.getText().toString();
				String confirmPwd = editTextConfirmPwd.getText().toString();
				// Checks run in order and stop at the first failure: the current password must
				// equal StringResource.pwd, new and confirm must match, the new one needs at least
				// three characters, and it must differ from the old. For example "ab" typed twice
				// fails on length, so no request is sent.
				if (!StringResource.pwd.equals(oldPwd)) {
					Toast.makeText(SettingActivity.context, "输入的当前密码不匹配", Toast.LENGTH_SHORT).show();
				}else if (!newPwd.equals(confirmPwd)) {
					Toast.makeText(SettingActivity.context, "输入的新密码不一致", Toast.LENGTH_SHORT).show();
				}else if (newPwd.length()<3) {
					Toast.makeText(SettingActivity.context, "输入的新密码太短", Toast.LENGTH_SHORT).show();
				}else if (StringResource.pwd.equals(newPwd)) {
					Toast.makeText(SettingActivity.context, "新旧密码一致", Toast.LENGTH_SHORT).show();
				}else {
					changePassword(confirmPwd);
				}
				break;
			// Logging out closes MenuActivity through its static context, opens LoginActivity and
			// then closes this screen.
			case R.id.activity_setting_textview_exitlogin:
				((Activity)MenuActivity.context).finish();
				startActivity(new Intent(context,LoginActivity.class));
				finish();
				break;
			case R.id.activity_setting_textview_aboutsoftware:
				// If the package lookup fails the exception is swallowed and no version toast
				// appears.
				try {
					String versionName = SettingActivity.context.getPackageManager().getPackageInfo(SettingActivity.context.getPackageName(), 0).versionName;
					versionName  = "当前版本:"+getResources().getString(R.string.client)+"-"+versionName;
					Toast.makeText(context, versionName, Toast.LENGTH_SHORT).show();
				} catch (PackageManager.NameNotFoundException e) {
				}
				break;
			case R.id.activity_setting_textview_timeset:
				// Text shorter than two characters becomes "10" before parsing, then the field is
				// clamped into 10..300, e.g. "500" becomes "300" and "09" becomes "10". The field
				// text, not updateTime, is what gets saved.
				String temp = editTextTime.getText().toString();
				if (temp.length()<2) {
					editTextTime.setText("10");
					temp = "10";
				}
				int updateTime = Integer.parseInt(temp);
				if (updateTime<10) {
					editTextTime.setText("10");
				}else if (updateTime>300) {
					editTextTime.setText("300");
				}
				new Query(context).update("time", "request", editTextTime.getText().toString());
				break;
		}
	}
	
    private void initWidget(){
		editTextCurrentPwd = (EditText) findViewById(R.id.activity_setting_edittext_currentpwd);
		editTextNewPwd = (EditText) findViewById(R.id.activity_setting_edittext_newpwd);
		editTextConfirmPwd = (EditText) findViewById(R.id.activity_setting_edittext_confirmpwd);
		editTextTime = (EditText) findViewById(R.id.activity_setting_edittext_time);
		// Parsing the saved value normalises it, so "030" shows as "30"; with nothing saved the
		// field starts at 10.
		String time = new Query(context).select("time", "request");
		if (time!=null) {
			editTextTime.setText(""+Integer.parseInt(time));
		}else {
			editTextTime.setText("10");
		}
		textViewSetTime = (TextView) findViewById(R.id.activity_setting_textview_timeset);
		textViewSetTime.setOnClickListener(this);
		textViewBack = (TextView) findViewById(R.id.activity_setting_textview_back);
		textViewBack.setOnClickListener(this);
		textViewChangePwd = (TextView) findViewById(R.id.activity_setting_textview_changepwd);
		textViewChangePwd.setOnClickListener(this);
		textViewAboutSoftware = (TextView) findViewById(R.id.activity_setting_textview_aboutsoftware);
		textViewAboutSoftware.setOnClickListener(this);
		textViewExitLogin = (TextView) findViewById(R.id.activity_setting_textview_exitlogin);
		textViewExitLogin.setOnClickListener(this);
		textViewManageAccount = (TextView) findViewById(R.id.activity_setting_textview_manageaccount);
		textViewManageAccount.setOnClickListener(this);
		initWidgetData();
	}
    
    private void initWidgetData(){
		
	}
   
    
    /**
     * A reply state of 1 rewrites the stored login entry from account/oldPwd to account/newPwd,
     * opens LoginActivity and closes MenuActivity and this screen. A state of -1 shows a failure
     * toast, and any other state is ignored.
     */
    private void changePassword(String newPwd){
    	socketServer = new SocketServer(StringResource.addressServer, context, 2000,new SocketResult() {
			@Override
			public void result(int state,String result) {
				if (state==1) {
					new Query(context).updateAccountChangedPwd("login", StringResource.account+"/"+StringResource.pwd, StringResource.account+"/"+newPwd);
					Toast.makeText(context, "修改密码成功,您需要重新登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(SettingActivity.context,LoginActivity.class));
					((Activity)MenuActivity.context).finish();
					finish();
				}else if (state==-1) {
					Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	// The body is JSON with a single Password field. The in-progress toast follows the send,
    	// so it appears before any reply.
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Password", newPwd);
			socketServer.sendPackage(new MakePackage().makeChangePwd(jsonObject.toString()));
			Toast.makeText(context, "正在修改", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			LogSwitch.e(TAG, "changePassword", "添加JSON数据", e);
			Toast.makeText(context, "查询参数错误", Toast.LENGTH_SHORT).show();
		}
    }

}
