/*
 * Shows the 格律/词牌 records in a swipe-menu list where the user can filter, delete, edit, create or
 * pick one. onCreate calls loadData, which fills allGelvs from gelv_table through Global.userDb
 * and then from usergelv_table in sx_usergelv.db. It then builds usedGelvs from the ';'-separated
 * "usedticai" preference, and initViews binds the adapter. The adapter's item list is switched
 * among allGelvs, searchResults and usedGelvs, and deleteItem tells them apart by reference
 * identity. Picking a name hands it to Global.mainActivity and finishes with result 1; editing
 * passes the record through Global.currentGelv under request code 20, and a result of 1 reloads
 * both tables and restores Global.searchKey.
 */
package cn.ralvotor.shicizhizuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 格律列表的Activity.
 **/
public class GelvListActivity extends Activity {

	private SwipeMenuListView menuListView;
	//adapter
	GelvItemAdapter adapter;
	EditText searchEditText;
	// 内存中的格律列表。
	private List allGelvs = null;
	//搜索结果列表
	private List searchResults = null;
	//曾用过的格律列表
	private List usedGelvs = null;

	//消息处理句柄
	final Handler handler = new SearchHandler(this);
	//搜索框文字改变时的回调类。
	private TextWatcher searchWatcher = new SearchTextWatcher(this);

	/**
	 * 确认后从用户格律表中删除该格律，并从当前列表中移除。
	 */
	static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		final GelvListActivity activity;
		private final int position;
		private final String title;

		DeleteConfirmListener(GelvListActivity activity, int pos, String title) {
			this.activity = activity;
			position = pos;
			this.title = title;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The record is deleted by title only, then position removes the row from the list
			// that was shown when the dialog opened.
			GelvRecord gelv = new GelvRecord();
			gelv.title = title;
			new UserGelvDao(activity).delete(gelv);
			activity.deleteItem(position);
		}
	}

	/**
	 * 去执行编辑给定格律/词牌的过程。
	 */
	void openEditGelv(GelvRecord gelv) {
		// A null record does nothing.
		if (null == gelv)
			return;
		// Edits go to a fresh record in Global.currentGelv, so the object held in allGelvs is
		// never the one being edited.
		Global.currentGelv = new GelvRecord();
		Global.currentGelv.fill(gelv.title, gelv.getBody(),
				gelv.description, gelv.altName, gelv.pinyin);
		Global.currentGelv.oldName = gelv.oldName;
		//如果是内置的词牌或格律，则编辑的是加了"我的"前缀的副本。
		if (!gelv.isUserEntry()) {
			Global.currentGelv.title = "我的" + Global.currentGelv.title;
			Toast.makeText(
					this,
					"这是软件内含格律，不因你的编辑而改变。\n但会复制一份，供你修改，可存入到用户自定义格律。",
					Toast.LENGTH_LONG).show();
		}
		// 打开词牌编辑画面
		Intent intent = new Intent();
		intent.setClass(this, GelvEditActivity.class);
		intent.setFlags(1);
		// Request code 20 is the one onActivityResult reacts to; onNewGelv opens the same screen
		// with flags 0 instead of 1.
		startActivityForResult(intent, 20);
	}

	/**
	 * 根据给定的名字，去内存表中查找相应的格律对象。
	 */
	GelvRecord findGelvByName(String name) {
		// Linear scan that returns the first record whose title equals name exactly, or null when
		// the list is null, empty or has no match.
		if (allGelvs != null && allGelvs.size() != 0) {
			for (Iterator it = allGelvs.iterator(); it.hasNext();) {
				GelvRecord gelvItem = (GelvRecord) it.next();
				if (0 == gelvItem.title.compareTo(name))
					return gelvItem;
			}
		}
		return null;
	}

	/**
	 * Multiplies dp by the display density, so at density 2.0 a value of 48 dp gives 96 px.
	 */
	final int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	public void initViews() {
		searchEditText = (EditText) findViewById(R.id.ev_gelv_searchkey);
		searchEditText.addTextChangedListener(searchWatcher);

		menuListView = (SwipeMenuListView) findViewById(R.id.lv_gelvlist);

		// The used list is shown first when it has entries; otherwise the full list is shown.
		if (null != usedGelvs && usedGelvs.size()>0)
			adapter = new GelvItemAdapter(this, usedGelvs,
					R.layout.gelvlist_item);
		else
			adapter = new GelvItemAdapter(this, allGelvs,
				R.layout.gelvlist_item);

		menuListView.setAdapter(adapter);

		// set creator
		ListSwipeMenuCreator creator = new ListSwipeMenuCreator ( this);

		menuListView.setMenuCreator(creator);

		// listener item click event
		menuListView
				.setOnMenuItemClickListener(new SwipeMenuItemListener(this));

		// set SwipeListener
		menuListView.setOnSwipeListener(new SwipeListener(this));
		menuListView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	protected void showDeleteDialog(int pos) {
		// pos indexes whatever list the adapter holds now, and negative positions are ignored.
		if (pos < 0)
			return;
		GelvRecord gelv = (GelvRecord) adapter.getItems().get(pos);
		String title = gelv.title;
		String contentStr = "";
		// 显示格律内容
		contentStr += "【";
		contentStr += title;
		contentStr += "】";
		contentStr += "\n  \n";
		contentStr += gelv.getBody();
		contentStr += "\n\n\n确认删除该格律吗？";
		new AlertDialog.Builder(this)
				.setTitle("提醒")
				.setMessage(contentStr)
				.setPositiveButton("确定", new DeleteConfirmListener(this, pos, title))
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 对格律列表进行过滤。
	 *
	 * @param key
	 */
	protected void filterGelvs(String key) {
		// 空字符串或null，显示所有格律
		if (key == null || key.trim().isEmpty()) {
			// An empty or blank key clears the stored key and shows the full list.
			Global.searchKey = "";
			onAllList(null);
			return;
		}
		// 空表
		if (null == allGelvs || 0 == allGelvs.size())
			return;
		key = key.trim();
		if (searchResults == null)
			searchResults = new ArrayList();
		else
			searchResults.clear();
		// The first character picks the mode: a Hanzi is matched as a substring of title plus
		// altName, and an ASCII letter lowercases the key and matches it against pinyin, so "Sha"
		// finds any pinyin containing "sha". Any other first character leaves searchResults empty,
		// and that empty list is shown.
		char chPre = key.charAt(0);
		// 关键字第一个字符是汉字
		if (Global.isHanzi(chPre)) {
			for (Iterator it = allGelvs.iterator(); it.hasNext();) {
				GelvRecord gelv = (GelvRecord) it.next();
				String searchText = gelv.title + " " + gelv.altName;
				if (searchText.indexOf(key) >= 0)
					searchResults.add(gelv);
			}
		}
		// 第一个字符是英文字母
		else if ((chPre >= 'a' && chPre <= 'z')
				|| (chPre >= 'A' && chPre <= 'Z')) {
			String lowerKey = key.toLowerCase();
			for (Iterator it = allGelvs.iterator(); it.hasNext();) {
				GelvRecord gelv = (GelvRecord) it.next();
				String searchText = gelv.pinyin;
				if (searchText.indexOf(lowerKey) >= 0) {
					searchResults.add(gelv);
				}
			}
		}
		// 显示搜索结果
		adapter.setItems(searchResults);
		// 刷新adapter
		refreshAdapter();
		// 记录下当前的搜索词牌关键字，后期可以进入其它活动，然后还能恢复
		Global.searchKey = key;
	}

	/**
	 * 弹出显示指定标题名、内容的Dialog
	 *
	 * @param title
	 * @param content
	 */
	protected void showMessageDialog(String title, String content) {

		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton("关闭", new EmptyDialogListener(this)).show();
	}

	/**
	 * 从当前显示的列表中删除指定位置的格律
	 *
	 * @param position
	 */
	protected void deleteItem(int position) {
		// 是在"全部格律"列表中删除
		if (adapter.getItems() == allGelvs) {
			// The checks compare list references, not contents, so the adapter must hold one of
			// these exact list objects.
			allGelvs.remove(position);
			adapter.notifyDataSetChanged();
		}
		// 是在"查询结果"列表中删除
		else if (adapter.getItems() == searchResults) {
			// The row is removed from the shown list and from allGelvs only when a same-titled
			// record is found there. The break is needed because removing from allGelvs and then
			// calling next() on its iterator would throw ConcurrentModificationException.
			GelvRecord curGelv = (GelvRecord) searchResults.get(position);
			// 在allGelvs中找到同名的项，一并删除
			for (Iterator it = allGelvs.iterator(); it.hasNext();) {
				GelvRecord curGelv2 = (GelvRecord) it.next();
				if (curGelv2.title.equals(curGelv.title)) {
					searchResults.remove(position);
					allGelvs.remove(curGelv2);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		// 是在"用过的词牌"列表中删除
		else if (adapter.getItems() == usedGelvs) {
			// Same as the search branch; only the first record in allGelvs with a matching title
			// is removed.
			GelvRecord curGelv = (GelvRecord) usedGelvs.get(position);
			// 在allGelvs中找到同名的项，一并删除
			for (Iterator it = allGelvs.iterator(); it.hasNext();) {
				GelvRecord curGelv2 = (GelvRecord) it.next();
				if (curGelv2.title.equals(curGelv.title)) {
					usedGelvs.remove(position);
					allGelvs.remove(curGelv2);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载格律列表。
	 */
	public boolean loadData() {
		loadBuiltinGelvs();
		loadUsedGelvs();
		return true;
	}

	/**
	 * 加载一个"曾用过"的格律名子表。
	 */
	public void loadUsedGelvs() {
		// Names resolve through findGelvByName, so allGelvs must be loaded first.
		if (allGelvs == null || allGelvs.size() <= 0)
			return;
		usedGelvs = new ArrayList();
		// 获取词牌使用记录。
		SharedPreferences settings = this.getSharedPreferences(
				"ralvotor_zxsc_Setting", Activity.MODE_PRIVATE);
		String usedTicai = settings.getString("usedticai",
				"");
		// For "A;B", A and B are looked up in that order; names with no loaded record are skipped,
		// and a repeated name is added twice.
		String[] ticaisArray = usedTicai.split(";");
		for (int i = 0; i < ticaisArray.length; i++) {
			String tcName = ticaisArray[i];
			GelvRecord gelv = findGelvByName(tcName);
			if (gelv != null)
				usedGelvs.add(gelv);
		}
	}

	/**
	 * 从数据库中加载内置格律表，再载入用户自定义格律，返回载入的总数。
	 */
	public int loadBuiltinGelvs() {
		// Both lists are replaced with new objects, so an adapter that still holds the old lists
		// no longer sees these rows.
		int totalRows = 0;
		allGelvs = new ArrayList();
		searchResults = new ArrayList();
		String sqlQuery = "SELECT name,gelv,shuoming,othername,pyword,oldname FROM "
				+ "gelv_table";

		Cursor cursor = null;
		try {
			cursor = Global.userDb.getReadableDatabase()
					.rawQueryWithFactory(null, sqlQuery, null, null);
		} catch (Exception ex) {
			// On a query failure the toast shows the exception and the cursor stays null, so the
			// method returns 0.
			Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
		}
		// An empty or failed built-in query returns before loadUserGelvs runs, so user entries are
		// not loaded in that case either.
		if (cursor == null || cursor.getCount() == 0)
			return totalRows;
		cursor.moveToFirst();
		String value;
		int rows = 0;
		while (!cursor.isAfterLast()) {
			GelvRecord gelvRecord = new GelvRecord();
			// Column 4 (pyword) is stored shifted and is rotated back with the offset
			// MainActivity.shoucangSelection[10] before it becomes pinyin.
			value = cursor.getString(4);
			value = Global.shiftLettersBack(value,
					MainActivity.shoucangSelection[10]);
			// Columns 0 to 3 map in order to title, body, description and altName.
			gelvRecord.fill(cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), value);
			gelvRecord.oldName = cursor.getString(
					cursor.getColumnIndex("oldname"));
			allGelvs.add(gelvRecord);
			rows++;
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();
		//载入用户自定义格律
		rows +=loadUserGelvs();
		return rows;
	}

	/**
	 * 从数据库中加载一个格律用户自定义子表。
	 */
	public int loadUserGelvs() {
		// Creates the lists when this runs on its own, without loadBuiltinGelvs.
		int rows = 0;
		if (allGelvs == null)
			allGelvs = new ArrayList();
		if (searchResults == null)
			searchResults = new ArrayList();
		String sqlQuery = "SELECT name,gelv,shuoming,othername,pyword,oldname FROM "
				+ "usergelv_table";

		Cursor cursor = null;
		// A separate helper is opened for the user database, with Global.mainActivity as its
		// context, and it is closed on every return path below.
		ShoucangDbHelper dbHelper = new ShoucangDbHelper(Global.mainActivity,
				"sx_usergelv.db", 1);
		try {
			cursor = dbHelper.getReadableDatabase().rawQueryWithFactory(null,
					sqlQuery, null, null);
		} catch (Exception ex) {
			Toast.makeText(Global.mainActivity, ex.toString(), Toast.LENGTH_LONG)
					.show();
			dbHelper.close();
			return rows;
		}
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
			return rows;
		}
		if (cursor.getCount() == 0) {
			dbHelper.close();
			return rows;
		}
		cursor.moveToFirst();
		String value;
		while (!cursor.isAfterLast()) {
			GelvRecord gelv = new GelvRecord();
			value = cursor.getString(4);
			value = Global.shiftLettersBack(value,
					MainActivity.shoucangSelection[10]);
			gelv.fill(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), value);
			gelv.oldName = cursor.getString(cursor.getColumnIndex("oldname"));
			allGelvs.add(gelv);
			rows++;
			cursor.moveToNext();
		}
		// 关闭数据库
		if (cursor != null)
			cursor.close();
		dbHelper.close();
		return rows;
	}

	/**
	 * 重新从数据库中载入格律列表并刷新列表。 从编辑画面返回时调用。
	 */
	public void reloadGelvs() {
		// usedGelvs is not rebuilt here, so it keeps the record objects from the earlier load.
		adapter.setItems(usedGelvs);
		if (allGelvs != null)
			allGelvs.clear();
		if (searchResults != null)
			searchResults.clear();
		loadBuiltinGelvs();
		// The adapter must be pointed at the new allGelvs that loadBuiltinGelvs created; otherwise
		// it would show the cleared old list, and deleteItem's identity checks would fail.
		adapter.setItems(allGelvs);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新Adapter，在数据列表发生变化时调用。
	 */
	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/*
	 * 从编辑画面返回后，重新载入格律列表并恢复搜索词。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 20 with result 1 causes a reload; case 20 then falls through to the default
		// break.
		switch (requestCode) {
		// 编辑画面
		case 20: {
			switch (resultCode) {
			case 1:
				// 回到本页时重新校验数据
				reloadGelvs();
				// setText fires the attached TextWatcher, so the saved key is applied to the
				// freshly loaded list.
				searchEditText.setText(Global.searchKey);
				break;
			default:
				break;
			}
		}
		default:
			break;
		}
	}


	public void onAllList(View view) {
		adapter.setItems(allGelvs);
		refreshAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gelv_list);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The data must load before initViews chooses a list. The key is set afterwards so the
		// watcher is already attached; an empty key would replace the used list with all.
		loadData();
		initViews();
		if (!Global.searchKey.isEmpty())
			searchEditText.setText(Global.searchKey);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shoucanglist_activty, menu);
		// Item ids 10 and 20 are the ones handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 10, 0, "清空曾用过词牌格律的历史");
		menu.add(Menu.NONE, 20, 0, "创建一个新的格律或词牌");
		return true;
	}

	@Override
	protected void onDestroy() {
		if (allGelvs != null)
			allGelvs.clear();
		if (searchResults != null)
			searchResults.clear();
		if (usedGelvs != null)
			usedGelvs.clear();
		super.onDestroy();
	}

	/**
	 * 在搜索框中输入"我的"。
	 *
	 * @param view
	 */
	public void onMyList(View view) {
		// Filters through the watcher by "我的", the prefix openEditGelv adds to copies of built-in
		// entries.
		searchEditText.setText("我的");
	}

	public void onNewGelv(View view) {
		Intent intent = new Intent(this, GelvEditActivity.class);
		intent.setFlags(0);
		startActivityForResult(intent, 20);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case 10:
			// Clears both the stored history and the in-memory used list; commit writes
			// synchronously.
			SharedPreferences settings = getSharedPreferences("ralvotor_zxsc_Setting",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("usedticai", "");
			editor.commit();
			usedGelvs.clear();
			//如果正好停在"用过的格律"列表，就刷新一下
			if (adapter.getItems() == usedGelvs)
				refreshAdapter();
			Toast.makeText(this, "已清空曾用过词牌格律的历史记录 ", Toast.LENGTH_SHORT)
					.show();
			break;
		// Ids 11 and 21 are consumed with no action.
		case 11:
		case 21:
			break;
		case 20:
			Intent intent = new Intent(this, GelvEditActivity.class);
			intent.setFlags(0);
			startActivityForResult(intent, 20);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onSelect(View view) {
		// 如果点击的是某项格律名字，就选取该名字作为选用名字。
		int selectPos = -1;
		// Only a tap on the name TextView selects; its row position comes from the adapter's view
		// holder.
		int id = view.getId();
		if (id == R.id.tv_gelv_name){
			selectPos = adapter.getViewHolder(view).position;
		}
		if (selectPos >= 0) {
			GelvRecord gelv = (GelvRecord) adapter.getItems().get(selectPos);
			// Hands the chosen record to the main activity and returns result 1 to the caller.
			Global.mainActivity.setTicai(gelv);
			setResult(1);
			finish();
		}
	}

	/**
	 * 查看最近用过的格律名字列表。
	 *
	 * @param view
	 */
	public void onUsedList(View view) {
		adapter.setItems(usedGelvs);
		refreshAdapter();
	}
}
