/*
 * Manages a SQLite database with one table, shoucang_table, holding copies of Poem fields.
 * onCreate and onUpgrade do nothing, so only checkTable creates the table: it looks the table up
 * in sqlite_master and runs createTable when it is absent. checkTable therefore has to run before
 * saveShoucang can succeed. saveShoucang copies Global.dataStore into a row keyed by its hashCode,
 * updating an existing row or inserting a new one. Failures are logged, and only createTable shows
 * a Toast.
 */
package cn.ralvotor.shicizhizuo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public final class ShoucangDbHelper extends SQLiteOpenHelper {
  Context context;

  /**
   * Uses the fixed file name sx_shoucang.db; the other constructor accepts any file name.
   */
  public ShoucangDbHelper(Context ctx, int defaultVersion) {
    super(ctx, "sx_shoucang.db", null, defaultVersion);
    context = ctx;
  }

  public ShoucangDbHelper(Context ctx, String dbfilename, int defaultVersion) {
    super(ctx, dbfilename, null, defaultVersion);
    context = ctx;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {}

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  /**
   * The statement has no IF NOT EXISTS, so running it against an existing table throws. The catch
   * logs the error and shows a long Toast (duration 1 is Toast.LENGTH_LONG) with the error text.
   */
  private void createTable(SQLiteDatabase db) {
    String sql = "CREATE TABLE "; // $NON-NLS-1$
    String tablename = "shoucang_table"; // $NON-NLS-1$
    sql += tablename;
    sql +=
        " (ID INTEGER PRIMARY KEY,shiciID INTEGER,ticai TEXT,biaoti TEXT,niandai TEXT,zuozhe"
            + " TEXT,shi TEXT,yunbiao TEXT,isamenum INTEGER)";
    try {
      db.execSQL(sql);
      Log.v("Shoucang_DB", "Create Table  ok"); // $NON-NLS-1$ $NON-NLS-2$
    } catch (Exception e) {
      Log.v("Shoucang_DB", "Create Table  err,table exists."); // $NON-NLS-1$ $NON-NLS-2$
      String errmsg = "创建表失败"; // $NON-NLS-1$
      errmsg += "\n"; // $NON-NLS-1$
      errmsg += e.getMessage();
      Toast.makeText(context, errmsg, 1).show();
    }
  }

  public void checkTable() {
    Cursor c = null;
    SQLiteDatabase db = null;
    String[] tDatas = {"type", "name"}; // $NON-NLS-1$ $NON-NLS-2$
    String selection;
    String selestr;
    try {
      db = getWritableDatabase();
      if (db != null) {
        selection = "name"; // $NON-NLS-1$
        selestr = "shoucang_table"; // $NON-NLS-1$
        // The filter is name='shoucang_table', so a count of 0 means the table does not exist yet.
        c = db.query("sqlite_master", tDatas, selection + "=" + "'" + selestr + "'", null, null, null, null);
        int icount = c.getCount();
        if (c.getCount() == 0) {
          createTable(db);
        } // 若不存在此表，则创建
        c.close();
        Log.v("Shoucang_DB", "c.getCount=" + icount);
      } // if !=null
    } catch (Exception e) {
      Log.v("Shoucang_DB", "e=" + e.getMessage()); // $NON-NLS-1$ $NON-NLS-2$
    }
  }

  public boolean saveShoucang() {
    if (Global.dataStore == null) {
      return false;
    }
    // The row key is Global.dataStore.hashCode(), so a later save with a matching hashCode
    // overwrites that row instead of adding a second one.
    int shiciid = Global.dataStore.hashCode();
    ContentValues cv = new ContentValues();
    cv.put("shiciID", shiciid);
    cv.put("ticai", Global.dataStore.getGenre()); // ticai
    cv.put("biaoti", Global.dataStore.getTitle()); // biaoti
    cv.put("niandai", Global.dataStore.getDynasty()); // niandai
    cv.put("zuozhe", Global.dataStore.getAuthor()); // zuozhe
    cv.put("shi", Global.dataStore.getContent()); // shi
    cv.put("yunbiao", Global.dataStore.getRhyme()); // yunbiao
    // The isamenum column receives getTime().
    cv.put("isamenum", Global.dataStore.getTime()); //$NON-NLS-1$
    long n = -1;
    boolean bok = true;
    try {
      SQLiteDatabase db = getWritableDatabase();
      if (db != null) {
        // 先按shiciID更新，没有该记录时再插入
        n = db.update("shoucang_table", cv, "shiciID=?", new String[] {String.valueOf(shiciid)});
        if (n == 0) {
          n = db.insert("shoucang_table", null, cv);
          // insert returns -1 on failure, which yields false; any other value is the new row id
          // and means success.
          if (n == -1) {
            bok = false; // 保存收藏失败
          } else {
            bok = true;
          } // 收藏成功
        } else {
          bok = true;
        }
      } else {
        bok = false;
      }
    } catch (Exception e) {
      Log.v("Shoucang_DB", "Create Table  err,table exists."); // $NON-NLS-1$ $NON-NLS-2$
      bok = false;
    }
    cv.clear();
    return bok;
  }
}
