/*
 * Reads and writes the table in which each row is a name, a type and content, plus a save time.
 * Each method opens the database, runs its statements and closes it again, so no connection stays
 * open between calls. Accounts are kept as content of the form account/password, with a state in
 * the type column. The nested Helper creates this table and the message table in one database
 * file, which QueryMsg and Provider also open.
 */
package mc.obd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mc.obd.tools.DateManager;

/**
 * 本地数据表的读写:每行为(name,type,content)
 */
public class Query {

	static final String TABLE = "data";

	private Helper helper;

	public Query(Context context) {
		helper = new Helper(context);
	}

	/**
	 * 查询内容,没有时返回null
	 */
	public String select(String name, String type) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordering by id_auto descending returns the newest row if duplicates exist.
		Cursor cursor = db.query(TABLE, new String[]{"content"}, "name=? and type=?", new String[]{name, type}, null, null, "id_auto desc");
		String content = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return content;
	}

	/**
	 * 保存内容,已有则替换
	 */
	public void update(String name, String type, String content) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting first and then inserting replaces any earlier value, and the new row gets a
		// higher id_auto.
		db.delete(TABLE, "name=? and type=?", new String[]{name, type});
		insert(db, name, type, content);
		db.close();
	}

	/**
	 * 最近保存的amount个账号,最新的在前,格式:状态/账号/密码;没有时返回null
	 */
	public String[] selectOnAmount(String name, int amount) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The limit string caps the number of rows. Each entry is the type and the content joined
		// by a slash, newest first. For example, state 1 with content abc/123 gives 1/abc/123.
		Cursor cursor = db.query(TABLE, new String[]{"type", "content"}, "name=?", new String[]{name}, null, null, "id_auto desc", String.valueOf(amount));
		String[] result = null;
		if (cursor.getCount() > 0) {
			result = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				result[i] = cursor.getString(0) + "/" + cursor.getString(1);
			}
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * 保存登录账号(账号/密码),每个账号只留最新的一行
	 */
	public void updateAccount(String name, String state, String content) {
		// The prefix keeps the slash: content abc/123 gives abc/, so the delete below matches rows
		// that start with abc/ and leaves rows starting with abcd/ alone.
		String account = content.substring(0, content.indexOf("/") + 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, "name=? and substr(content,1,length(?))=?", new String[]{name, account, account});
		insert(db, name, state, content);
		db.close();
	}

	/**
	 * 修改密码后更新保存的账号
	 */
	public void updateAccountChangedPwd(String name, String oldContent, String newContent) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", newContent);
		db.update(TABLE, values, "name=? and content=?", new String[]{name, oldContent});
		db.close();
	}

	public void deleteContent(String name, String content) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, "name=? and content=?", new String[]{name, content});
		db.close();
	}

	/**
	 * 清空本地数据
	 */
	public void cleanData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}

	/**
	 * 删除一个会话的全部消息
	 */
	public void deleteGroupContent(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(QueryMsg.TABLE, "userid=?", new String[]{id});
		db.close();
	}

	/**
	 * 收到的消息中最大的MsgID,没有时返回null
	 */
	public String selectTypeMaxID() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// max over no matching rows still yields one row holding NULL, so getString returns null;
		// moveToFirst does not fail.
		Cursor cursor = db.rawQuery("select max(cast(msgid as integer)) from " + QueryMsg.TABLE + " where type=?", new String[]{"0"});
		String id = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return id;
	}

	private void insert(SQLiteDatabase db, String name, String type, String content) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", type);
		values.put("content", content);
		// The save time comes from DateManager; no method here reads it back.
		values.put("currentdate", new DateManager().getNormalDateAndTime());
		db.insert(TABLE, null, values);
	}

	static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			// This is version 1 with an empty onUpgrade, so onCreate runs only on a fresh database
			// file.
			super(context, "obd.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + "(id_auto integer primary key autoincrement, name text, type text, content text, currentdate text)");
			db.execSQL("create table " + QueryMsg.TABLE + "(id_auto integer primary key autoincrement, state text, type text, userid text, username text, targetid text, targetname text, msgid text, content text, date text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
