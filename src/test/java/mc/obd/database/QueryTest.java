/*
 * Checks the two database helpers on the Robolectric application: Query for settings and saved
 * login accounts, QueryMsg for stored messages. Each test's first asserts expect empty tables.
 */
package mc.obd.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	private final Query query = new Query(RuntimeEnvironment.getApplication());
	private final QueryMsg msg = new QueryMsg(RuntimeEnvironment.getApplication());

	/** Settings replace each other; accounts keep one row each, newest first, and follow a new password. */
	@Test
	public void settingsAndAccounts() {
		assertNull(query.select("time", "request"));
		// A second update of the same key replaces the first value, so select returns "45".
		query.update("time", "request", "10");
		query.update("time", "request", "45");
		assertEquals("45", query.select("time", "request"));

		// An empty table gives null, not an empty array.
		assertNull(query.selectOnAmount("login", 5));
		query.updateAccount("login", "account", "demo/123456");
		query.updateAccount("login", "rem", "test2/654321");
		// demo saved again as "auto" replaces its "account" row and moves it first: rows go
		// auto/demo, then rem/test2.
		query.updateAccount("login", "auto", "demo/123456");
		assertArrayEquals(new String[]{"auto/demo/123456", "rem/test2/654321"}, query.selectOnAmount("login", 5));
		assertArrayEquals(new String[]{"auto/demo/123456"}, query.selectOnAmount("login", 1));
		// The password change rewrites demo's row, and deleteContent removes test2's row by its
		// content.
		query.updateAccountChangedPwd("login", "demo/123456", "demo/abcdef");
		query.deleteContent("login", "test2/654321");
		assertArrayEquals(new String[]{"auto/demo/abcdef"}, query.selectOnAmount("login", 5));
		// cleanData clears the settings too, not only the accounts.
		query.cleanData();
		assertNull(query.select("time", "request"));
	}

	/** Messages group by the desk's user; the title is its operator, the date and text the last message's. */
	@Test
	public void conversations() {
		assertNull(msg.selectAllTitle());
		assertNull(query.selectTypeMaxID());
		msg.insert("0", "0", "1001", "客服小王", "13800000001", "", "9", "a", "2026-11-30 09:00:00");
		msg.insert("0", "0", "1002", "保险顾问", "13800000001", "", "10", "b", "2026-12-01 10:00:00");
		msg.insert("0", "1", "1001", "我", "鲁F12345", "我", "1001", "c", "2026-12-02 08:00:00");
		// 1001's title stays "客服小王" though its last row's operator is "我", while the date and text
		// come from that last row.
		assertEquals("1001@客服小王@2026-12-02 08:00:00@c|1002@保险顾问@2026-12-01 10:00:00@b", msg.selectAllTitle());
		assertEquals("1001@客服小王@13800000001@9@a@2026-11-30 09:00:00|1001@我@鲁F12345@1001@c@2026-12-02 08:00:00", msg.selectMsg("1001"));
		// Of the ids 9, 10 and 1001 the answer is 10, so the row whose second field is "1" is left
		// out.
		assertEquals("10", query.selectTypeMaxID());
		// Deleting one conversation removes all its rows and leaves only 1002's title.
		query.deleteGroupContent("1001");
		assertNull(msg.selectMsg("1001"));
		assertEquals("1002@保险顾问@2026-12-01 10:00:00@b", msg.selectAllTitle());
	}
}
