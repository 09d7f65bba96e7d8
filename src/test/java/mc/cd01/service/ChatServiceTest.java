package mc.cd01.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import mc.obd.AppTest;
import mc.obd.activity.MenuActivity;
import mc.obd.database.Query;
import mc.obd.database.QueryMsg;

public class ChatServiceTest extends AppTest {

	/** The service asks for the messages after the highest one stored, stores the new ones and says so. */
	@Test
	public void newMessagesAreStored() {
		MenuActivity menu = login("demo", "123456");
		new QueryMsg(menu).insert("0", "0", "1001", "客服小王", "13800000001", "", "2", "可以回复本消息预约保养", "2026-11-30 09:05:00");
		ChatService chat = Robolectric.buildService(ChatService.class).create().get();
		waitForToast("收到新消息");
		assertEquals("3", new Query(menu).selectTypeMaxID());
		assertEquals("1001@客服小王@2026-11-30 09:05:00@可以回复本消息预约保养|1002@保险顾问@2026-12-01 10:00:00@您的商业险将于明年5月到期",
				new QueryMsg(menu).selectAllTitle());
		chat.onDestroy();
	}
}
