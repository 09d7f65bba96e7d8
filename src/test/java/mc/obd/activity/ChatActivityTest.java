/*
 * Robolectric tests of the chat screen, run on AppTest's helpers (login, click, type, waitFor and
 * others). openChat logs in, runs ChatService until its new-message toast appears, then opens the
 * chat from the bottom bar. The tests open a conversation, go back, delete one with a long press,
 * list a conversation whose last message is empty, and send a reply. They also check that the
 * reply is still there after the activity is destroyed and started again.
 */
package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import mc.cd01.service.ChatService;
import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.socket.ParseJson;

public class ChatActivityTest extends AppTest {

	/** Logs in and lets ChatService fetch the desk's messages, then opens the chat from the bottom bar. */
	private ChatActivity openChat() {
		// The chat is reached from the menu shown after a successful login, so the account must
		// log in first.
		MenuActivity menu = login("demo", "123456");
		ChatService service = Robolectric.buildService(ChatService.class).create().get();
		// The toast 收到新消息 marks that the fetched messages are stored; the service is destroyed
		// only after it, before the chat page is opened.
		waitForToast("收到新消息");
		service.onDestroy();
		click(menu, R.id.activity_main_textview_communication);
		return next(ChatActivity.class);
	}

	private static ListView list(ChatActivity chat, int id) {
		// The list lives in a fragment that may be added after the activity, so findViewById can
		// return null until it is attached.
		waitFor("the list", () -> chat.findViewById(id) != null);
		return chat.findViewById(id);
	}

	/** The conversations; one opens with its messages; a long press deletes one. */
	@Test
	public void conversationsOpenAndDelete() {
		ChatActivity chat = openChat();
		ListView groups = list(chat, R.id.fragment_chatgroup_listview);
		// The demo desk's fetch yields two conversations.
		assertEquals(2, groups.getAdapter().getCount());
		// Tapping the first row swaps the page to that conversation's messages and its title to
		// the sender's name.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertEquals("客服小王", text(chat, R.id.activity_chat_textview_title));
		ListView messages = list(chat, R.id.fragment_chatitem_listview);
		// The message adapter is set or filled later than the click, so the wait checks both that
		// it exists and that it holds the two messages.
		waitFor("the messages", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
		assertEquals("您好,您的爱车保养时间快到了", ((Map<?, ?>) messages.getAdapter().getItem(0)).get("CONTENT"));

		click(chat, R.id.activity_chat_textview_back);
		assertEquals("会话列表", text(chat, R.id.activity_chat_textview_title));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page's way back
		long down = SystemClock.uptimeMillis();
		// y lands 5 pixels inside the second row, so the long press hits that conversation and not
		// the first.
		float y = groups.getChildAt(1).getTop() + 5;
		// A down event, one second of looper time, then an up event at the same spot make up the
		// long press.
		groups.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		groups.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// In this confirm dialog the negative button is the one that deletes, as the wait below
		// shows.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the deletion", () -> groups.getAdapter().getCount() == 1);
		assertEquals("会话列表", text(chat, R.id.activity_chat_textview_title)); // the long press only asks
		// The local store keeps the other conversation, its fields joined by @: id, sender, time
		// and last message.
		assertEquals("1001@客服小王@2026-11-30 09:05:00@可以回复本消息预约保养", new mc.obd.database.QueryMsg(chat).selectAllTitle());
	}

	/** A conversation whose last message is empty is listed too. */
	@Test
	public void emptyMessageIsListed() {
		// Login sets up the account; its menu is destroyed so that only the chat activity started
		// below is running.
		destroy(login("demo", "123456"));
		// The JSON is fed straight into ParseJson, so this conversation comes from the local store
		// with an empty Message field.
		new ParseJson().message(RuntimeEnvironment.getApplication(),
				"{'Result':1,'ListMessage':[{'UserID':'1003','Operator':'救援中心','MsgID':'4','Message':'','Time':'2026-12-02 08:00:00'}]}");
		ChatActivity chat = start(ChatActivity.class);
		ListView groups = list(chat, R.id.fragment_chatgroup_listview);
		assertEquals(1, groups.getAdapter().getCount());
		// The empty message is listed as an empty CONTENT, not dropped.
		assertEquals("", ((Map<?, ?>) groups.getAdapter().getItem(0)).get("CONTENT"));
	}

	/** A reply is sent, shown and kept with the conversation. */
	@Test
	public void replyIsSentAndKept() {
		ChatActivity chat = openChat();
		ListView groups = list(chat, R.id.fragment_chatgroup_listview);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		type(chat, R.id.fragment_chatitem_edittext_msg, "好的,周六上午去保养");
		click(chat, R.id.fragment_chatitem_button_send);
		// This draft is typed while the send is still waiting for its answer; the last assertion
		// checks that the answer leaves it in the box.
		type(chat, R.id.fragment_chatitem_edittext_msg, "下午也行"); // the next draft, begun before the answer
		waitForToast("发送成功");
		ListView messages = list(chat, R.id.fragment_chatitem_listview);
		// Three rows: the two fetched messages plus the reply, which is shown under the title 我.
		assertEquals(3, messages.getAdapter().getCount());
		assertEquals("我", ((Map<?, ?>) messages.getAdapter().getItem(2)).get("TITLE"));
		assertEquals("好的,周六上午去保养", ((Map<?, ?>) messages.getAdapter().getItem(2)).get("CONTENT"));
		assertEquals("下午也行", text(chat, R.id.fragment_chatitem_edittext_msg));

		// Destroying and starting again shows that the reply was stored locally and not only added
		// to the shown list.
		destroy(chat);
		ChatActivity again = start(ChatActivity.class);
		groups = list(again, R.id.fragment_chatgroup_listview);
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		ListView kept = list(again, R.id.fragment_chatitem_listview);
		waitFor("the messages", () -> kept.getAdapter() != null && kept.getAdapter().getCount() == 3);
		assertEquals("好的,周六上午去保养", ((Map<?, ?>) kept.getAdapter().getItem(2)).get("CONTENT"));
	}
}
