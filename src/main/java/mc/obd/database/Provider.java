/*
 * Exposes the local data table read-only. query reads rows through the shared helper and returns
 * an in-memory copy, and the write methods do nothing.
 */
package mc.obd.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 对外提供本地数据表(只读)
 */
public class Provider extends ContentProvider {

	/**
	 * The path is the table name. query ignores the URI it receives, so any path reads the same
	 * table.
	 */
	public static Uri uri = Uri.parse("content://mc.obd.database.provider/" + Query.TABLE);

	private Query.Helper helper;

	@Override
	public boolean onCreate() {
		helper = new Query.Helper(getContext());
		return true;
	}

	/**
	 * 查询结果复制后即关闭数据库(StrictMode会把未关闭的数据库当作泄漏)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(Query.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
		while (cursor.moveToNext()) {
			Object[] row = new Object[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				// Every value is read as a string, so numeric columns such as id_auto come back as
				// text in the copy.
				row[i] = cursor.getString(i);
			}
			result.addRow(row);
		}
		cursor.close();
		db.close();
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
