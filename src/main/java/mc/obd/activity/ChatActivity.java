/*
 * Shows conversations in a two-page pager: page 0 lists conversation headers and page 1 shows the
 * messages of one conversation. onCreate parses the stored header records into listGroup and gives
 * them to the group fragment. It then registers a ViewPage callback. When the group fragment calls
 * setIndex, the messages for that header's ID are queried and parsed into maps, then handed to the
 * item fragment before the pager and title switch. The back key and the back text view share one
 * rule: from page 1 return to page 0 and restore the list title, otherwise finish.
 */
package mc.obd.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.activity.chat.ChatGroup;
import mc.activity.chat.ChatItem;
import mc.obd.adapter.FragmentAdapter;
import mc.obd.bangtu.R;
import mc.obd.database.QueryMsg;
import mc.obd.rewrite.FixedPager;
import mc.obd.tools.LogSwitch;
import mc.obd.tools.MyApplication;

public class ChatActivity extends FragmentActivity implements View.OnClickListener {
	protected final String TAG = "ChatActivity";

	/**
	 * Callback from the group fragment: viewIndex is the pager page to show and listIndex a
	 * position in listGroup.
	 */
	public interface ViewPage {
		public abstract void setIndex(int viewIndex, int listIndex);
	}

	private List<Fragment> fragmentsList = new ArrayList<Fragment>();
	private FixedPager viewPager;
	private FragmentAdapter adapter;
	private Context context;
	private TextView textViewBack, textViewTitle;
	/**
	 * listGroup holds one map per header with ID, TITLE, DATE and CONTENT keys. listItem is
	 * replaced by a fresh list on each selection.
	 */
	private List<Map<String, String>> listGroup, listItem;
	private Map<String, String> mapAllMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		context = this;

		MyApplication.getInstance().addActivity(this);

		// Must run before the callback and adapter below, since both use viewPager and
		// textViewTitle.
		initWidget();

		listGroup = new ArrayList<Map<String, String>>();
		listItem = new ArrayList<Map<String, String>>();

		// Records are separated by '|', fields within a record by '@'
	    String allTitle = new QueryMsg(context).selectAllTitle();
	    // A null result leaves listGroup empty. Each record needs at least four '@' fields, so
	    // "a@b@c@d" gives ID a, TITLE b, DATE c, CONTENT d; an empty CONTENT is kept.
	    if (allTitle != null) {
	    	String[] eachTitle = allTitle.split("\\|");
			for (int i = 0; i < eachTitle.length; i++) {
				Map<String, String> mapItem = new HashMap<String, String>();
				String[] singleTitle = eachTitle[i].split("@", -1);
				mapItem.put("ID", singleTitle[0]);
				mapItem.put("TITLE", singleTitle[1]);
				mapItem.put("DATE", singleTitle[2]);
				mapItem.put("CONTENT", singleTitle[3]);
				listGroup.add(mapItem);
			}
	    }

		// The order of the adds fixes the page indices: the group fragment is page 0 and the item
		// fragment is page 1, which the back handling relies on.
		ChatGroup chatGroup = new ChatGroup();
		fragmentsList.add(chatGroup);
		chatGroup.listGroup = listGroup;
		final ChatItem chatItem = new ChatItem();
		fragmentsList.add(chatItem);

		chatGroup.callBack(new ViewPage() {
			public void setIndex(int viewIndex, int listIndex) {
				// The chosen header's ID selects its messages. A null result leaves the page, the
				// title and chatItem's list unchanged.
				String allMsg = new QueryMsg(context).selectMsg(listGroup.get(listIndex).get("ID"));
				if (allMsg != null) {
					listItem = new ArrayList<Map<String, String>>();

					String[] eachMsg = allMsg.split("\\|");
					for (int i = 0; i < eachMsg.length; i++) {
						mapAllMsg = new HashMap<String, String>();
						// Fields map as USERID 0, TITLE and USERNAME both 1, MSGID 3, CONTENT 4,
						// DATE 5, so a record needs six fields; "u@n@x@m@hi@t" gives USERNAME n,
						// CONTENT hi, DATE t.
						String[] singleMsg = eachMsg[i].split("@");
						mapAllMsg.put("TITLE", singleMsg[1]);
						mapAllMsg.put("DATE", singleMsg[5]);
						mapAllMsg.put("CONTENT", singleMsg[4]);
						mapAllMsg.put("USERID", singleMsg[0]);
						mapAllMsg.put("USERNAME", singleMsg[1]);
						mapAllMsg.put("MSGID", singleMsg[3]);
						listItem.add(mapAllMsg);
					}
					// Set before switching the page, so the item fragment holds the new list when
					// it is shown.
					chatItem.listItem = listItem;
					viewPager.setCurrentItem(viewIndex);
					textViewTitle.setText(listGroup.get(listIndex).get("TITLE"));
				}
			}
		});

		// The adapter receives the pager and the fragments in page order.
		adapter = new FragmentAdapter(getSupportFragmentManager(), viewPager, fragmentsList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogSwitch.d(TAG, "onKeyDown", "...");
		boolean isConsume;
		switch (keyCode) {
		// 返回按键
		case KeyEvent.KEYCODE_BACK:
			// On the message page, back returns to the list; on the list page it finishes. Either
			// way false is returned.
			if (viewPager.getCurrentItem() == 1) {
				viewPager.setCurrentItem(0);
				textViewTitle.setText("会话列表");
			}
			else
				finish();
			isConsume = false;
			break;
		default:
			isConsume = super.onKeyDown(keyCode, event);
			break;
		}
		return isConsume;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_chat_textview_back:
				if (viewPager.getCurrentItem() == 1) {
					viewPager.setCurrentItem(0);
					textViewTitle.setText("会话列表");
				}
				else
					finish();
				break;
			default:
		}
	}

	/**
	 * Finds the views and sets the initial list title; must run after setContentView.
	 */
	private void initWidget() {
		textViewBack = (TextView) findViewById(R.id.activity_chat_textview_back);
		textViewBack.setOnClickListener(this);
		textViewTitle = (TextView) findViewById(R.id.activity_chat_textview_title);
		textViewTitle.setText("会话列表");
		viewPager = (FixedPager) findViewById(R.id.activity_chat_fragment);
		initWidgetData();
	}

	private void initWidgetData() {
	}
}
