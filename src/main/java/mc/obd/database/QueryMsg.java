/*
 * Stores chat messages in the msg table of the shared database and reads them back as delimited
 * strings. selectAllTitle folds all rows into one summary per userid, and selectMsg joins the rows
 * of one conversation. Both keep insertion order by id_auto and return null when no row matches.
 */
package mc.obd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息表的读写,一个会话为同一userid的全部消息
 */
public class QueryMsg {

	static final String TABLE = "msg";

	/**
	 * The column order matches the insert parameters one to one, and insert pairs them by index.
	 */
	private static final String[] COLUMNS = {"state", "type", "userid", "username", "targetid", "targetname", "msgid", "content", "date"};

	private Query.Helper helper;

	public QueryMsg(Context context) {
		helper = new Query.Helper(context);
	}

	/**
	 * 保存一条消息,type:0收到,1发出
	 */
	public void insert(String state, String type, String userId, String userName, String targetId,
			String targetName, String msgId, String content, String date) {
		String[] value = {state, type, userId, userName, targetId, targetName, msgId, content, date};
		ContentValues values = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			values.put(COLUMNS[i], value[i]);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	/**
	 * 每个会话一条,以"|"分隔,字段以"@"分隔:ID@标题@日期@最后一条内容;没有时返回null
	 */
	public String selectAllTitle() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[]{"userid", "username", "type", "date", "content"}, null, null, null, null, "id_auto");
		Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
		while (cursor.moveToNext()) {
			// The LinkedHashMap keeps conversations in the order of their first message.
			String[] group = groups.get(cursor.getString(0));
			if (group == null) {
				group = new String[]{cursor.getString(0), cursor.getString(1), null, null};
				groups.put(group[0], group);
			}
			if ("0".equals(cursor.getString(2))) {
				// The title starts as the first row's username and is replaced by that of each
				// received (type 0) row, so the last received sender's name wins. The date and
				// content always come from the group's last row.
				group[1] = cursor.getString(1);
			}
			group[2] = cursor.getString(3);
			group[3] = cursor.getString(4);
		}
		cursor.close();
		db.close();
		String result = null;
		for (String[] group : groups.values()) {
			// A null field is printed as the text null by string concatenation.
			String title = group[0] + "@" + group[1] + "@" + group[2] + "@" + group[3];
			result = result == null ? title : result + "|" + title;
		}
		return result;
	}

	/**
	 * 一个会话的消息,按时间先后以"|"分隔,字段以"@"分隔:USERID@名称@对方@MSGID@内容@日期;没有时返回null
	 */
	public String selectMsg(String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[]{"userid", "username", "targetid", "msgid", "content", "date"}, "userid=?", new String[]{id}, null, null, "id_auto");
		String result = null;
		while (cursor.moveToNext()) {
			String msg = cursor.getString(0);
			for (int i = 1; i < 6; i++) {
				msg += "@" + cursor.getString(i);
			}
			result = result == null ? msg : result + "|" + msg;
		}
		cursor.close();
		db.close();
		return result;
	}
}
