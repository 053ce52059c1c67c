/*
 * Writes user gelv records into usergelv_table, with rows matched by the name column against
 * record.title. Each call fetches a writable database from the helper. Optional text fields are
 * stored only when non-empty, and their columns stay null otherwise. update falls back to insert
 * when no row carries that name.
 */
package cn.ralvotor.shicizhizuo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UserGelvDao {
	private UserGelvDbHelper helper;
	private SQLiteDatabase db;
	private static String[] COLUMNS = new String[]{"ID", "name", "gelv", "shuoming",
		"oldname", "pyword", "oldname"};
	
	public UserGelvDao(Context context) {
		helper = new UserGelvDbHelper(context);
	}

	/**
	 * Returns the new row ID, or -1 when SQLite reports that the insert failed.
	 */
	public long insert(GelvRecord record) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", record.title);
		values.put("gelv", record.getBody());
		if (record.description != null && !record.description.isEmpty()) {
			values.put("shuoming", record.description);
		}
		if (record.altName != null && !record.altName.isEmpty()) {
			values.put("othername", record.altName);
		}
		if (record.pinyin != null && !record.pinyin.isEmpty()) {
			values.put("pyword", record.pinyin);
		}
		if (record.oldName != null && !record.oldName.isEmpty()) {
			values.put("oldname", record.oldName);
		}
		long result = db.insert("usergelv_table", null, values);
		return result;
	}

	/**
	 * Removes every row whose name equals the record's title.
	 */
	public void delete(GelvRecord record) {
		db = helper.getWritableDatabase();
		String[] whereArgs = {String.valueOf(record.title)};
		db.delete("usergelv_table", "name=?", whereArgs);
	}
	
	/**
	 * Returns true when rows were updated or, if none matched, the fallback insert succeeded.
	 */
	public boolean update(GelvRecord record) {
	    // if no row find, then insert
		boolean result = false;
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", record.title);
		values.put("gelv", record.getBody());
		if (record.description != null && !record.description.isEmpty()) {
			values.put("shuoming", record.description);
		}
		if (record.altName != null && !record.altName.isEmpty()) {
			values.put("othername", record.altName);
		}
		if (record.pinyin != null && !record.pinyin.isEmpty()) {
			values.put("pyword", record.pinyin);
		}
		if (record.oldName != null && !record.oldName.isEmpty()) {
			values.put("oldname", record.oldName);
		}
		String[] whereArgs = {String.valueOf(record.title)};
		// count is the number of rows whose name equals the title. Zero sends the record through
		// insert(), which builds the same values again.
		int count = db.update("usergelv_table", values, 
				"name=?", whereArgs);
		if (count == 0) {
			if (insert(record) != -1) result = true;
		}
		else result = true;
		return result;
	}
	
}
