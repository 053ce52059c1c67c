/*
 * Confirms deleting one saved poem. On click it removes the entry at position from the activity's
 * list, then deletes the row with the matching id from shoucang_table. If the database step
 * throws, it shows a toast with the error message.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ShoucangListActivity act;
    private final int position;
    private final int id;
    DeleteConfirmListener(ShoucangListActivity activity, int position, int id) {
        act = activity;
        this.position = position;
        this.id = id;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs before the database delete, so the entry leaves the list even when the delete
        // fails.
        act.removePoem(position);
        String sql = "DELETE FROM " + "shoucang_table";
        sql += " WHERE id="+id;
        Log.v("deletePoems-sql:", sql);
        try {
            ShoucangDbHelper helper = new ShoucangDbHelper(act.getApplicationContext(), 1);
            SQLiteDatabase sdb = helper.getWritableDatabase();
            sdb.execSQL(sql);
            helper.close();
        } catch (Exception e) {
            String str = "删除收藏数据库中记录出错\n";
            str += e.getMessage();
            Toast.makeText(act.getApplicationContext(), str, Toast.LENGTH_LONG).show();
        }
    }
}
