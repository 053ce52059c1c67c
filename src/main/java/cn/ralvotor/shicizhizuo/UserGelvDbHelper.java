/*
 * Opens sx_usergelv.db at version 1 for UserGelvDao. onCreate creates no table, so usergelv_table
 * appears only when checkTable finds no sqlite_master entry for it and calls createTable.
 * onUpgrade drops the table and calls onCreate, so after an upgrade the table exists again only
 * once checkTable runs.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserGelvDbHelper extends SQLiteOpenHelper {
	public UserGelvDbHelper(Context context) {
		this(context, "sx_usergelv.db", null, 1);
	}
	public UserGelvDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// do nothing
	}
	
	/**
	 * Failures are only logged, so the caller gets no sign of whether the table now exists.
	 */
	private void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("create table usergelv_table(ID integer primary key autoincrement," +
					" name text, gelv text, shuoming text, othername text, pyword text, oldname text)");
			
		}
		catch (Exception e) {
			Log.v("usergelv", "Create Table usergelv_table" + e.getMessage());
		}
	}
	
	/**
	 * Exceptions, including a failed database open, are logged and swallowed.
	 */
	public void checkTable() {
		try {
	    	String[] columns = new String[] {"type", "name"};
	    	SQLiteDatabase db = getWritableDatabase();
	    	if (db == null) return;
	        Cursor c = db.query("sqlite_master", columns, "name='usergelv_table'", null, null, null, null);
	        int count = c.getCount();
	        if (c.getCount() == 0) {
	        	createTable(db);
	        }
	        c.close();
	        Log.v("usergelv", "c.getCount=" + count);
	    }
	    catch (Exception e) {
	    	Log.v("usergelv", "e=" + e.getMessage());
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists usergelv_table");
		this.onCreate(db);
	}

}
