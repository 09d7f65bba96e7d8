/*
 * Shows a fixed password-recovery notice and lets the user either leave or phone customer service.
 * initWidget reads the service number once, from the first entry of StringResource.listCompany
 * under key SERVER. onClick then uses that number to place the call. If no number was found,
 * tapping the dial control disables it and shows a toast instead.
 */
package mc.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

public class ForgetPwd extends Activity implements View.OnClickListener
{
	/** Debug **/
	protected final String TAG = "ForgetPwd";
	
	private Context context;
	private TextView textViewBack;
	
	///////////////////////////本地界面
	private TextView textViewInstruction;
	private TextView textViewDial;
	
	///////////////////////////客服号码
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		context = this;
		initWidget();
	}
	
	private void initWidget()
	{
		textViewBack = (TextView) findViewById(R.id.activity_forgetpwd_textview_back);
		textViewBack.setOnClickListener(this);
		
		textViewInstruction = (TextView) findViewById(R.id.activity_forgetpwd_textview_instruction);
		String text = "如果不慎忘记了账户密码，您可以通过人工服务找回密码。\n请点击下方的呼叫客户按钮联系客服。\n请妥善保管您的账号信息。";
		textViewInstruction.setText(text);
		
		textViewDial = (TextView) findViewById(R.id.activity_forgetpwd_button_dial);
		textViewDial.setOnClickListener(this);
		
		/*
		 * 获取客服号码,用来拨号
		 */
		List<Map<String, String>> listInfo = StringResource.listCompany;
        // An empty company list leaves phoneNumber null, and so does a first entry without a
        // SERVER key; onClick treats both as "number not set".
        if(listInfo.size()>0)
        {
        	phoneNumber = listInfo.get(0).get("SERVER");
        }
	}
	
	/*
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       LogSwitch.d(TAG, "onKeyDown", "...");
       switch (keyCode) 
       {
              case KeyEvent.KEYCODE_BACK:
	              // Back finishes the activity here, and the key is still passed on to the default
	              // handling below.
	              finish();
	              break;
       }
       return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_forgetpwd_textview_back:
			{
				finish();
				break;
			}
			case R.id.activity_forgetpwd_button_dial:
			{
				if(phoneNumber!=null)
				{
					// ACTION_CALL starts the call directly through the tel: URI, not just fills in
					// the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));  
				    startActivity(intent);
				} else
				{
					// Once the control is disabled, later taps on this screen no longer reach
					// onClick, so the toast is not repeated.
					textViewDial.setEnabled(false);
					Toast.makeText(context, "该号码未设置", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
