/*
 * Lists saved login records from the local "login" table and lets the user delete one or switch to
 * it. searchAccount turns each row that selectOnAmount returns into a map with STATE, ACCOUNT and
 * PWD. When nothing is read, it adds a single placeholder row instead. setListAccount wraps that
 * list in an AccountAdapter and registers a RefreshList callback. A delete call removes the record
 * and rebuilds the list; a select call hands the chosen account to LoginActivity and closes the
 * menu, the settings screen and this screen.
 */
package mc.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.activity.LoginActivity;
import mc.obd.activity.MenuActivity;
import mc.obd.activity.SettingActivity;
import mc.obd.adapter.AccountAdapter;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.interfas.RefreshList;
import mc.obd.tools.LogSwitch;

public class ManageAccount extends Activity implements View.OnClickListener
{
	/** Debug **/
	protected final String TAG = "ManageAccount";
	
	private Context context;
	private TextView textViewBack;
	
	//////////////////////////管理账号主界面
	private ListView listViewAccount;
	/**
	 * Replaced by a new instance on every setListAccount call, so each adapter is paired with the
	 * list its callback closes over.
	 */
	private AccountAdapter accountAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manageaccount);
		context = this;
		initWidget();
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
	              finish();
	              break;
       }
       return super.onKeyDown(keyCode, event);
    }
	
	private void initWidget()
	{
		textViewBack = (TextView) findViewById(R.id.activity_manageaccount_textview_back);
		textViewBack.setOnClickListener(this);
		
		//创建列表
		listViewAccount = (ListView) findViewById(R.id.activity_listview_layout_instruction);
		listViewAccount.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		initWidgetData();
	}
	
	private void initWidgetData()
	{
		setListAccount();
	}
	
	/** 填充账号列表 **/
	private void setListAccount()
	{
		// The list is final so the callback below can index it. Positions reported by the adapter
		// refer to this list, and a refresh builds a new list and a new callback together.
		final List<Map<String, String>> listAccount = searchAccount(5);
		accountAdapter = new AccountAdapter(context, listAccount);
		
		/** 接口处理 */
		accountAdapter.callBack(new RefreshList()
		{
			@Override
			public void delete(boolean which, int position)
			{
				if(which)
				{
					/*
					 * 删除指定账户信息
					 */
					String where = listAccount.get(position).get("ACCOUNT");
					where += "/";
					where += listAccount.get(position).get("PWD");
					Query query= new Query(context);
					// The delete key is ACCOUNT and PWD joined by "/", so account abc with
					// password 123 gives "abc/123". After the delete, setListAccount re-reads the
					// table and rebuilds the list, adapter and callback.
					query.deleteContent("login", where);
					
					/*
					 * 更新列表
					 */
					setListAccount();
				}
				else
				{
					String[] accountInfo = new String[3];
					accountInfo[0] = listAccount.get(position).get("ACCOUNT");
					accountInfo[1] = listAccount.get(position).get("PWD");
					accountInfo[2] = listAccount.get(position).get("STATE");
					// The placeholder row has STATE "NULL", so choosing it leaves
					// LoginActivity.accountNextActivity unchanged. A real row stores its three
					// values there.
					if(!listAccount.get(position).get("STATE").equals("NULL"))
					{
						LoginActivity.accountNextActivity = accountInfo;
					}
					// The menu screen is closed only when it exists. In that case a fresh
					// LoginActivity is started with the three values as extras, and the settings
					// screen is closed too if it is open. This screen is finished in every case.
					if(MenuActivity.context!=null)
					{
						//登录界面
						((Activity) MenuActivity.context).finish();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("ACCOUNT", accountInfo[0]);
						intent.putExtra("PWD", accountInfo[1]);
						intent.putExtra("STATE", accountInfo[2]);
						context.startActivity(intent);
						//设置页面
						if(SettingActivity.context!=null)
						{
							((Activity) SettingActivity.context).finish();
						}
					}
					//当前界面
					finish();
				}
			}
		});
		
		listViewAccount.setAdapter(accountAdapter);
		accountAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_manageaccount_textview_back:
			{
				finish();
				break;
			}
		}
	}
	
	/**
	 * 查询历史账号信息
	 */
	private List<Map<String, String>> searchAccount(int amount)
	{
		List<Map<String, String>> listResult = new ArrayList<Map<String, String>>();
		
		//从数据库中查询历史账户信息
		try
		{
			Query query= new Query(context);
			// A null result leaves the list empty, which leads to the placeholder below.
			String[] accounts = query.selectOnAmount("login", amount);
			if(accounts!=null)
			{
				for(int i=0; i<accounts.length; i++)
				{
					//去拆分
					// Each stored row is "STATE/ACCOUNT/PWD", so "1/abc/123" gives STATE 1,
					// ACCOUNT abc and PWD 123. A row with fewer than three parts throws. That ends
					// the loop, and the rows added before it are kept.
					String[] fields = accounts[i].split("/");
					Map<String, String> singleAccount = new HashMap<String, String>();
					singleAccount.put("STATE", fields[0]);
					singleAccount.put("ACCOUNT", fields[1]);
					singleAccount.put("PWD", fields[2]);
					listResult.add(singleAccount);
				}
			}
		} catch(Exception e)
		{
			// Failures are logged, not rethrown, so the screen still opens with whatever rows were
			// parsed.
			LogSwitch.e(TAG, "searchAccount", "没有查询到账号信息", e);
		}
		
		// Added only when no row was kept: the query returned null, returned nothing, or threw
		// before the first row. The placeholder has no PWD key and carries STATE "NULL", which the
		// select branch checks for.
		if(listResult.size()==0)
        {
			Map<String, String> singleAccount = new HashMap<String, String>();
			singleAccount.put("ACCOUNT", "~已没有历史账号信息~");
			singleAccount.put("STATE", "NULL");
			listResult.add(singleAccount);
        }
		
		return listResult;
	}
}
