/*
 * Login screen: it collects an account and password, keeps the remember and auto-login choices,
 * and sends a login package over a TCP socket. onCreate takes an account from the launching
 * intent, opens the socket if a network exists (otherwise it opens Wi-Fi settings), wires the
 * views and fills them from up to five stored accounts. The states "account", "rem" and "auto" map
 * onto the two check boxes, and writeAccount applies them and logs in at once when auto-login is
 * checked. login validates the input, sends the package and starts LoginingActivity, passing the
 * context and socket result through that class's static fields; a result of 0 finishes this
 * screen.
 */
package mc.obd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.activity.login.ForgetPwd;
import mc.activity.login.ManageAccount;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.socket.FormaterByte;
import mc.obd.socket.MakePackage;
import mc.obd.socket.SocketLogin;
import mc.obd.tools.FileManager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.Tools;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: 登陆界面
 * 					包括用户输入账号和密码
 * 					选择记录账号密码或自动登陆
 *					选择管理账号或忘记密码界面
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener{

	protected final String TAG = "LoginActivity";
	private Context context;
	private TextView textViewBottom;
	private ImageView imageViewLogo;
	private ImageView imageViewDelAcc;
	private ImageView imageViewDelPwd;
	private RelativeLayout layoutAd;	//广告布局
	private EditText editTextAccount;
	private EditText editTextPwd;
	private TextView textViewManageAcc;
	private TextView textViewForgetPwd;
	private LinearLayout layoutRemPwd;
	private LinearLayout layoutAutoLogin;
	private CheckBox checkBoxRemPwd;
	private CheckBox checkBoxAutoLogin;
	private TextView textViewLogin;
	private TextView textViewAD;
	
	/**
	 * Account, password and state from the launching intent, or null when the intent has no
	 * ACCOUNT extra; writeAccount prefers it over the stored first account.
	 */
	private String[] accountInfo;
	/**
	 * Static hand-off of account, password and state in that order, read in onResume and cleared
	 * in onPause, so it is applied only once.
	 */
	public static String accountNextActivity[];
	
	/**
	 * Stays null when there was no network at onCreate; login then shows a toast and finishes
	 * instead of sending.
	 */
	private SocketLogin socketLogin;
	
	
	//store account information
	private List<Map<String, String>> listAccount;
	
	//-----------------------Activity life cycle------------------------------
	//main entry
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		          
		setContentView(R.layout.activity_login);
		LogSwitch.w(TAG, "onCreate", "...");
		context = this;	
				
		Intent intent = getIntent();
		// Only ACCOUNT is tested here, so PWD or STATE may still be null; writeAccount checks all
		// three before using them.
		if(intent.getStringExtra("ACCOUNT") != null){
			accountInfo = new String[3];
			accountInfo[0] = intent.getStringExtra("ACCOUNT");
			accountInfo[1] = intent.getStringExtra("PWD");
			accountInfo[2] = intent.getStringExtra("STATE");
		}
				
		//initiate widgets after the socket, as an auto login sends at once
		initSocket();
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
   	 	// Re-enables the button that onStop and login disable.
   	 	textViewLogin.setEnabled(true);
   	 	
   	 	if(accountNextActivity != null){ 
   	 		editTextAccount.setText(accountNextActivity[0]);
   	 		editTextPwd.setText(accountNextActivity[1]);
	   	 	// Element 2 must be non-null; it is mapped onto the check boxes the same way
	   	 	// writeAccount maps a stored state, e.g. "rem" gives remember on and auto off.
	   	 	if(accountNextActivity[2].equals("account")){
				checkBoxRemPwd.setChecked(false);
				checkBoxAutoLogin.setChecked(false);
	   	 	}else if(accountNextActivity[2].equals("rem")){
				checkBoxRemPwd.setChecked(true);
				checkBoxAutoLogin.setChecked(false);
	   	 	}else if(accountNextActivity[2].equals("auto")){
				checkBoxRemPwd.setChecked(true);
				checkBoxAutoLogin.setChecked(true);
				
	   	 	}
	   	 	// -1 skips reading the stored list, so only the auto-login check at the end of
	   	 	// writeAccount runs.
	   	 	writeAccount(-1);
   	 	}
    }
	
	@Override
    protected void onPause() {    
    	super.onPause(); 
    	LogSwitch.w(TAG, "onPause", "...");
 	 	// Cleared so a later resume does not apply the same hand-off again.
 	 	accountNextActivity = null;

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
    	// Disabled while the screen is hidden, so no login can be started from a stopped screen.
    	textViewLogin.setEnabled(false);
    
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogSwitch.w(TAG, "onDestroy", "...");
		readScreenSize();

	}
	
	//-----------------------Activity life cycle------------------------------
	
	//-----------------------key and button event------------------------------

	//format menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	
	//manage key downs
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen, and super still receives the key.
			finish();
			break;
		default:            //other key
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//event for click event
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.activity_login_imageview_deleteaccount:	// delete the account
			
			editTextAccount.setText("");
			break;
			
		case R.id.activity_login_textview_manageacc:	// forward to manage account activity
			Intent intent = new Intent(context, ManageAccount.class);
			startActivity(intent);
			
			break;
			
		case R.id.activity_login_imageview_deletepwd:	// delete the password
			
			editTextPwd.setText("");
			break;
			
		case R.id.activity_login_textview_forgetpwd:	// forward to forget password activity
			intent = new Intent(context, ForgetPwd.class);
			startActivity(intent);
			
			break;
			
		// Unchecking remember also unchecks auto-login, which keeps the rule that auto-login
		// implies a remembered password.
		case R.id.activity_login_layout_state_remember:	// save password
			
			if(checkBoxRemPwd.isChecked()){
				checkBoxRemPwd.setChecked(false);
				checkBoxAutoLogin.setChecked(false);
			}else{
				checkBoxRemPwd.setChecked(true);
			}
			
			break;
			
		// Checking auto-login also checks remember, for the same rule.
		case R.id.activity_login_layout_state_auto:		// auto login
			
			if(checkBoxAutoLogin.isChecked()){
				checkBoxAutoLogin.setChecked(false);
			}else{
				checkBoxRemPwd.setChecked(true);
				checkBoxAutoLogin.setChecked(true);
			}
			
			break;
			
		case R.id.activity_login_imageview_login:	// login
			
			login();
			break;
			
		}
		
	}
	
	//-----------------------key and button event------------------------------
	
	//-----------------------user defined function------------------------------
	private void initWidget(){
		/*
		 * 
		 * 初始化控件
		 */
		
		textViewBottom = (TextView) findViewById(R.id.activity_login_textview_bottom);

		textViewBottom.setText("@Copy Right\n" +
                "2013 - 2014" );

  	  // 屏幕高度小于800时不显示底部文字
  	  if(new Tools(context).screenSize()[1] < 800){
  		textViewBottom.setText(""
  				);
  		
  	  }
  	  
		imageViewLogo = (ImageView) findViewById(R.id.activity_login_imageview_logo);
		imageViewLogo.setImageDrawable(new FileManager(context).readImageLogoToDrawable());      
		imageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);     
		
		imageViewDelAcc = (ImageView) findViewById(R.id.activity_login_imageview_deleteaccount);
		imageViewDelAcc.setOnClickListener(this);
		
		imageViewDelPwd = (ImageView) findViewById(R.id.activity_login_imageview_deletepwd);
		imageViewDelPwd.setOnClickListener(this);
		
		layoutAd = (RelativeLayout) findViewById(R.id.activity_login_layout_textviewad);
	
		editTextAccount = (EditText) findViewById(R.id.activity_login_edittext_account);
		editTextAccount.addTextChangedListener(new TextWatcher(){
			//on text input change
			@Override
			public void onTextChanged(CharSequence content,
					int start, int before, int count) {
				// The clear icon is shown only while the field has text, so tapping it hides the
				// icon again through this listener.
				if(content.toString().length() > 0){
					imageViewDelAcc.setVisibility(View.VISIBLE);
				}else{
					imageViewDelAcc.setVisibility(View.GONE);
				}
				
			}
			
			//befor text change
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// do nothing
				
			}
			
			//after text change
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		editTextPwd = (EditText) findViewById(R.id.activity_login_edittext_password);
		editTextPwd.addTextChangedListener(new TextWatcher(){
			//on text input change
			@Override
			public void onTextChanged(CharSequence content,
					int start, int before, int count) {
				if(content.toString().length() > 0){
					imageViewDelPwd.setVisibility(View.VISIBLE);
				}else{
					imageViewDelPwd.setVisibility(View.GONE);
				}
				
			}
			
			//befor text change
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// do nothing
				
			}
			
			//after text change
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		textViewManageAcc = (TextView) findViewById(R.id.activity_login_textview_manageacc);
		textViewManageAcc.setOnClickListener(this);
		
		textViewForgetPwd = (TextView) findViewById(R.id.activity_login_textview_forgetpwd);
		textViewForgetPwd.setOnClickListener(this);
		
		layoutRemPwd = (LinearLayout) findViewById(R.id.activity_login_layout_state_remember);
		layoutRemPwd.setOnClickListener(this);
		
		layoutAutoLogin = (LinearLayout) findViewById(R.id.activity_login_layout_state_auto);
		layoutAutoLogin.setOnClickListener(this);
		
		checkBoxRemPwd = (CheckBox)findViewById(R.id.activity_login_checkbox_remember);
		
		checkBoxAutoLogin = (CheckBox)findViewById(R.id.activity_login_checkbox_auto);
		
		textViewLogin = (TextView) findViewById(R.id.activity_login_imageview_login);
		textViewLogin.setOnClickListener(this);
		
		textViewAD = (TextView)findViewById(R.id.activity_login_textview_ad);
		
		// Ad text comes from the local database; when none is stored, the whole ad layout is
		// hidden.
		String adText = new Query(context).select("ad", "login");
		if(adText!= null)
			textViewAD.setText(adText);
		else{
			layoutAd.setVisibility(View.GONE);
		}
		
		// Runs last, because writeAccount needs the edit texts and check boxes found above and may
		// call login.
		initWidgetData();
		
	}
	 
	private void initSocket(){
		// check network
		if(new Tools(context).netState() == null){
        	// open set up page to connect a network
        	Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		    // With no network, Wi-Fi settings open and socketLogin stays null.
		    startActivity(intent); 

		} else{	
			//establish a TCP socket connection
	    	socketLogin = new SocketLogin(StringResource.addressServer, context, new SocketResult(){

				@Override
				public void result(int state, String result) {
					LogSwitch.i(TAG, "result", "state=" + state);
					// Hands the state to LoginingActivity through its static field; state 0 also
					// closes this screen.
					LoginingActivity.result = state;
					if(state == 0){
						finish();
					}
				}
	    		
	    	});

		}
	}
	
	private void initWidgetData(){
		// Up to five stored entries; a null or empty result leaves the fields blank and skips
		// auto-login.
		listAccount = searchAccount(5);
		if((listAccount != null) && (listAccount.size() > 0)){
			writeAccount(0);
		}
	}
	
	
	
	private List<Map<String, String>> searchAccount(int amount){
		List<Map<String, String>> listResult = new ArrayList<Map<String, String>>();
		try{
			// Each entry is "STATE/ACCOUNT/PWD"; for example "rem/user01/abc123" gives STATE rem,
			// ACCOUNT user01 and PWD abc123. An entry with fewer than three parts throws, and the
			// catch returns the entries parsed so far.
			String account[] = new Query(context).selectOnAmount("login", amount);
			
			if(account == null){
				listResult = null;
			}else{
				for(int i=0; i< account.length; i++){
					Map<String, String> item = new HashMap<String, String>();
					String accountSingle[] = account[i].split("/");
					item.put("STATE", accountSingle[0]);
					item.put("ACCOUNT", accountSingle[1]);
					item.put("PWD", accountSingle[2]);
					listResult.add(item);
				}
			}
					
		}catch(Exception e){
			LogSwitch.e(TAG, "searchAccount", "没有查询到账号信息", e);
		}
		
		return listResult;
		
	}
	
	private void writeAccount(int item){
		// Any index from 0 loads that entry; -1 skips straight to the auto-login check.
		if(item > -1){
			String account = listAccount.get(item).get("ACCOUNT");
			String password = listAccount.get(item).get("PWD");
			String state = listAccount.get(item).get("STATE");
			// An account from the intent wins over the stored entry, and the early return skips
			// the auto-login check below.
			if(accountInfo != null && accountInfo[0] != null && accountInfo[1] != null && accountInfo[2] != null){
				//the account handed over by the intent
				account = accountInfo[0];
				password = accountInfo[1];
				editTextAccount.setText(account);
				editTextPwd.setText(password);
				
				if(accountInfo[2].equals("account")){
					editTextAccount.setText(account);
					editTextPwd.setText("");
					checkBoxRemPwd.setChecked(false); 
					checkBoxAutoLogin.setChecked(false);
				}else if(accountInfo[2].equals("rem")){
					editTextAccount.setText(account);
					editTextPwd.setText(password);
					checkBoxRemPwd.setChecked(true);
					checkBoxAutoLogin.setChecked(false);
				}else if(accountInfo[2].equals("auto")){
					editTextAccount.setText(account);
					editTextPwd.setText(password);
					checkBoxRemPwd.setChecked(true); 
					checkBoxAutoLogin.setChecked(false);
					
				}
				
				return;
			}
			
			// Any missing field clears both inputs and both check boxes.
			if(account != null && password != null && state != null){
				if(state.equals("account")){
					editTextAccount.setText(account);
					editTextPwd.setText("");
					checkBoxRemPwd.setChecked(false); 
					checkBoxAutoLogin.setChecked(false);
				}else if(state.equals("rem")){
					editTextAccount.setText(account);
					editTextPwd.setText(password);
					checkBoxRemPwd.setChecked(true);
					checkBoxAutoLogin.setChecked(false);
				}else if(state.equals("auto")){
					editTextAccount.setText(account);
					editTextPwd.setText(password);
					checkBoxRemPwd.setChecked(true); 
					checkBoxAutoLogin.setChecked(true);
					
				}
			}else{
				editTextAccount.setText("");
				editTextPwd.setText("");
				checkBoxRemPwd.setChecked(false); 
				checkBoxAutoLogin.setChecked(false);
				
			}
		}
		
		// This is why initSocket runs before initWidget: auto-login sends as soon as the fields
		// are filled.
		if(checkBoxAutoLogin.isChecked()){
			login();
		}
		
	}
	
	
	private void login(){
		
		Intent intent = new Intent(context, LoginingActivity.class);
		String account = editTextAccount.getText().toString();
		String pwd = editTextPwd.getText().toString();
		

		// Both account and password need at least 3 characters; "ab" is rejected with a toast, and
		// nothing is sent.
		if(account == null || account.length() < 3 ){
				Toast.makeText(context, "账号长度不正确", Toast.LENGTH_SHORT).show();

			}else{
			
			if(pwd == null || pwd.length() < 3 ){
					Toast.makeText(context, "密码长度不正确", Toast.LENGTH_SHORT).show();

				}else{
				
				//activity intent transfer parameters 
				intent.putExtra("ACCOUNT", account);
				intent.putExtra("PWD", pwd);
				
				// The state is derived from the check boxes, and auto overrides rem: with both
				// boxes checked the state is "auto", and with neither it is "account".
				String state = "account";
				//save account 
				if(checkBoxRemPwd.isChecked()){ 
					//remember password
					state = "rem";
				}
				
				if(checkBoxAutoLogin.isChecked()){ 
					//auto login
					state = "auto";
				}
				
				intent.putExtra("STATE", state);
				
				// LoginingActivity reads this static context.
				LoginingActivity.contextLogin = context;
					
					// The network is checked again; with none, the intent is replaced by Wi-Fi
					// settings and LoginingActivity is not started.
					if(new Tools(context).netState() == null){
		        	// open set up page to connect a network
			            	intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			            	startActivity(intent);
	
					} else{	
						
					new FormaterByte().sendPkgFormat(new MakePackage().makeLoginServer(editTextAccount.getText().toString(), editTextPwd.getText().toString()));
					
					if(socketLogin != null){
						// A dropped connection is replaced by a new socket with the same result
						// handling before sending.
						if(socketLogin.isConnected == false){
							socketLogin = new SocketLogin(StringResource.addressServer, context, new SocketResult(){

								@Override
								public void result(int state, String result) {
									LogSwitch.i(TAG, "result", "state=" + state);
									LoginingActivity.result = state;
									if(state == 0){
										finish();
									}
								}
							});
						}
						// Stays disabled until onResume, which prevents a second send.
						textViewLogin.setEnabled(false);
						socketLogin.sendPackage(new MakePackage().makeLoginServer(editTextAccount.getText().toString(), editTextPwd.getText().toString()));
						
					}else{
						// No socket was created in onCreate, so the screen closes without starting
						// LoginingActivity.
						Toast.makeText(context, "网络异常,请重试", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					
					
					// Starts LoginingActivity after the send, carrying ACCOUNT, PWD and STATE.
					startActivity(intent);
					
					
				}			
				
			}

		}		
	}
	
	
	private void readScreenSize(){
		//获取机器点评密度
		
		new Tools(context).screenSize();

	}

	
	//-----------------------user defined function------------------------------
}
