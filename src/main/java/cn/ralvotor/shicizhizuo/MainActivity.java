/*
 * Runs the main editing screen: the user types a title and a body into two edit views, picks a
 * genre pattern (GelvRecord) and a rhyme dictionary, and the activity annotates, checks, searches,
 * saves, copies and shares that text. The rhyme dictionaries and the current genre are held in
 * static fields, so static helpers such as toYunbiaoLines and getTicaiLines can reach them without
 * an instance. Hint words and search hits are listed in a SlidingMenu fragment, and a pick from
 * that list is written back into the body by insertTishici or applySearchJuItem. onCreate must
 * call initViews before openDatabasesAndRestore, and edits are pushed as snapshots into a
 * BrowseHistory for undo and redo.
 */
package cn.ralvotor.shicizhizuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity {
	/**
	 * Static, so it outlives any one activity instance; setYunbiao only reassigns it when the
	 * requested type differs from the current one.
	 */
	private static RhymeDictionary currentYunbiao = null; // 当前选择的韵表
	/**
	 * Loaded lazily by setYunbiao on first use and then reused, so each dictionary is built and
	 * loaded at most once per process.
	 */
	private static RhymeDictionary pingshuiYunbiao = null; // 平水韵
	private static RhymeDictionary ciLinYunbiao = null; // 词林正韵
	/**
	 * Read by getTicaiLines, onFormat, buildCheckedText and the search setup; pieces holds one
	 * pattern row per expected body line, and a row of length 0 or 1 marks a section break.
	 */
	private static GelvRecord currentTicai = null; // 当前体裁
	static String author = ""; // 作者笔名
	/**
	 * Sixteen selection flags shared with the favourites list; onShoucanglist zeroes all of them
	 * before opening that list.
	 */
	public static int[] shoucangSelection = new int[16]; // 收藏列表的选择状态
	public BrowseHistory history; // 诗作的历史记录
	public List shiList = null; // 已选用的诗
	public List resultList = null; // 搜索结果
	/**
	 * Set by applySearchJuItem to the poem the chosen line came from; runSearchShici copies it
	 * into shiList and clears it before the next search.
	 */
	Poem selectedShi = null; // 为“2.接句”过程，选中的“换句的诗 ”
	PoemSearcher searchTask = null; // 搜索后台
	public JuSearchCondition juSearchParams = null; // 搜句的匹配模式设置
	public JuSearchCondition moreSearchParams = null; // 得到对句的匹配模式设置
	/**
	 * Either "搜句" or "对偶词"; set by runSearchShici or runMoreSearch and read by onShici and
	 * showSearchResults to decide how a tapped hit is applied.
	 */
	private String searchMode = "搜句";
	private ProgressDialog progressDialog = null; // 搜索进度条
	private TishiciListFragment menuFragment = null;
	/**
	 * When insertTishici is called with replacePrevious, this text is replaced if it sits directly
	 * before the cursor; an empty value means the next pick is inserted and nothing is replaced.
	 */
	private String lastInsertedText = ""; // 上一次插入的提示词，用于替换
	/**
	 * While false, refreshHistoryRecord pushes nothing; undo and redo turn it off while they
	 * restore a snapshot.
	 */
	boolean historyEnabled = false;
	public GelvStore duoyinziMap = null;

	/**
	 * [0] 中, [1] 多 and [2] 未 (the marks annotate writes for an undecided tone), [3] 平, [4] 仄; then
	 * colours: [5] purple (undecided), [6] normal, [7] red (breaks the rule), [8] orange (may stay).
	 */
	public static int[] toneMarks = { '中', '多', '未', '平', '仄', 0xFF9932CC, 0xFF000000,
			0xFFFF0000, 0xFFFF8C00 };

	/**
	 * Handler bound to this activity; openDatabasesAndRestore sends it message 0 once the restored
	 * text is in place.
	 */
	final Handler handler = new ActivityHandler(this);
	private TextWatcher titleWatcher = new TitleWatcher(this);

	/**
	 * Builds the "rhymes used at line ends" report. Each body line is scanned backwards and only
	 * its last Chinese character is looked up (the break ends the inner loop after one hit), so
	 * lines with no such character add nothing. lookup fills yunbuIndex[0] with the rhyme group,
	 * which is used for the label and for de-duplication. The first character in a group prints
	 * that group's full source text; a later character in the same group only points back to it,
	 * so a quatrain whose last characters share one group lists that group's text once.
	 */
	private String getYunbiaoText() {
		String hanziYunbiao = "";
		String[] lines = this.getBodyText().split("\n");
		int shownCount = 0;
		String[] showed_hanzi = new String[lines.length];
		int[] showed_yun = new int[lines.length];
		int[] yunbuIndex = new int[2];
		for (int i = 0; i < lines.length; i++) {
			for (int j = lines[i].length() - 1; j >= 0; j--) {
				char c = lines[i].charAt(j);
				String hanzi = String.valueOf(c);
				if (!Global.isHanzi(c)) {
					continue;
				}
				// 查询单个汉字
				ToneKind tone = null;
				tone = currentYunbiao.lookup(hanzi, yunbuIndex);
				int showedIndex = -1;
				// Linear search over the groups printed so far; shownCount grows by at most one
				// per line, so the parallel arrays sized by the line count are large enough.
				for (int k = 0; k < shownCount; k++) {
					if (showed_yun[k] == yunbuIndex[0]) {
						showedIndex = k;
						break;
					}
				}
				hanziYunbiao += "“";
				hanziYunbiao += hanzi;
				hanziYunbiao += "”(";
				hanziYunbiao += tone.getLabel();
				hanziYunbiao += "，";
				hanziYunbiao += currentYunbiao.getLabel(yunbuIndex[0]);
				hanziYunbiao += ")\n";
				if (showedIndex < 0) {
					hanziYunbiao += currentYunbiao.getSource(
							yunbuIndex[0], 1);
					showed_hanzi[shownCount] = hanzi;
					showed_yun[shownCount] = yunbuIndex[0];
					shownCount++;
				} else {
					hanziYunbiao += "已显示过，参考上面的 “";
					hanziYunbiao += showed_hanzi[showedIndex];
					hanziYunbiao += "”";
				}
				hanziYunbiao += "\n=================\n\n";
				break;
			}
		}
		return hanziYunbiao;
	}

	/**
	 * Concatenates every rhyme group of the current dictionary, each with a boxed label, for the
	 * "all rhyme tables" menu item; it goes through getCount() groups, reading each with
	 * getSource(i, 0), whereas the per-character report uses getSource(..., 1).
	 */
	private String buildAllYunbiaoText() {
		String result = "";
		for (int i = 0; i < currentYunbiao.getCount(); i++) {
			result += "=================\n";
			result += currentYunbiao.getLabel(i);
			result += "\n=================\n";
			result += currentYunbiao.getSource(i, 0);
			result += "\n\n";
		}
		return result;
	}

	/**
	 * Shows the finished search in the side menu in list mode 4: the tip is the hit count,
	 * prefixed with the quoted word in 对偶词 mode, and it is set to "0 " when there is no result
	 * list. It dismisses the progress dialog started by runMoreSearch or runSearchShici and
	 * touches views, so it must run on the UI thread.
	 */
	final void showSearchResults() {
		this.menuFragment.setMode(4);
		String tipWord = "";
		if (this.searchMode.equals("对偶词")) {
			tipWord += "“";
			tipWord += this.moreSearchParams.searchText;
			tipWord += "”对偶";
		}
		if (this.resultList != null) {
			tipWord += this.resultList.size() + " ";
		} else {
			tipWord = "0 ";
		}
		this.menuFragment.showTip(tipWord);
		this.menuFragment.setSearchJuItems(this.resultList);

		this.progressDialog.dismiss();
		this.getSlidingMenu().showMenu();
	}

	/**
	 * Fills a line pattern with a found phrase: characters of yunbu that pass Global.isHanzi are
	 * kept, and every other position takes the next character of tishici. Once tishici runs out,
	 * the remaining pattern characters are copied as they are. With a pattern whose first two
	 * characters fail isHanzi followed by "春风", and the phrase "东西", the result is "东西春风"; with
	 * only "东", the second placeholder stays in place.
	 */
	private String mergeChars(String yunbu, String tishici) {
		int index = 0;
		String result = "";
		for (int i = 0; i < yunbu.length(); i++) {
			if (index < tishici.length()) {
				if (Global.isHanzi(yunbu.charAt(i))) {
					result += String.valueOf(yunbu.charAt(i));
				} else {
					result += String.valueOf(tishici.charAt(index));
					index++;
				}
			} else {
				result += String.valueOf(yunbu.charAt(i));
			}
		}
		return result;
	}

	/**
	 * A one-button message dialog; the close button's listener does nothing, and tapping it simply
	 * dismisses the dialog.
	 */
	public static void showMessageDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton("关闭", new NoOpClickListener()).show();
	}

	/**
	 * Puts a new TishiciListFragment into the menu frame behind the main content, then sets the
	 * shadow, the offset, a 0.35 fade and full-screen swipe to open the menu.
	 */
	private void setupSlidingMenu(Bundle savedInstanceState) {
		this.setBehindContentView(R.layout.menu_frame);
		this.menuFragment = new TishiciListFragment();
		this.getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, this.menuFragment).commit();

		// 自定义侧滑菜单
		SlidingMenu sm = this.getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * Annotates each line of strContent with the current dictionary for the tone checker. It
	 * returns null when no dictionary is set, when Global.dbOpened is true, or when the text is
	 * null or empty; otherwise it returns one annotated string per line.
	 */
	public static String[] toYunbiaoLines(String strContent) {
		String[] lines = null;
		if (currentYunbiao != null && !Global.dbOpened && strContent != null
				&& !strContent.isEmpty()) {

			lines = strContent.split("\n");
			if (lines.length == 0) {
				return null;
			}
			String[] lineYunbiao = new String[lines.length];
			for (int i = 0; i < lines.length; i++) {
				lineYunbiao[i] = currentYunbiao.annotate(lines[i]);
			}
			return lineYunbiao;
		}
		return lines;
	}

	/**
	 * Keeps a most-recently-used list of genre titles in preferences as "title;title;". The new
	 * title is put first and any earlier copy of it is dropped, so "A;B;C;" followed by using B
	 * becomes "B;A;C;". Null or empty titles are ignored.
	 */
	private void saveUsedTicai(String ticaiTitle) {
		if (ticaiTitle == null || ticaiTitle.isEmpty()) {
			return;
		}
		SharedPreferences settings = this.getSharedPreferences(
				"ralvotor_zxsc_Setting", Context.MODE_PRIVATE);
		String usedticai = settings.getString("usedticai", "");
		if (usedticai == null || usedticai.isEmpty()) {
			usedticai = ticaiTitle + ";";
		} else { // 把新用的词牌放在前面，老词牌放在后面
			String[] titles = usedticai.split(";");
			String newUsedticai = ticaiTitle + ";";
			if (titles != null) {
				for (int i = 0; i < titles.length; i++) {
					if (!ticaiTitle.equals(titles[i])) {
						newUsedticai += titles[i] + ";";
					}
				}
			}
			usedticai = newUsedticai;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("usedticai", usedticai);
		editor.commit();
	}

	/**
	 * Reshapes the text to exactly one line per genre pattern row, each ending in a newline:
	 * missing lines become blank and lines beyond the pattern are dropped. For three text lines
	 * against a four-row pattern the result is the three lines plus one blank line. With no genre
	 * pattern the text comes back unchanged, with null turned into "".
	 */
	String alignLinesToTicai(String strContent) {
		if (strContent == null) {
			strContent = "";
		}
		String[] ticaiLines = this.getTicaiLines();
		if (ticaiLines == null || ticaiLines.length == 0) {
			return strContent;
		}

		String newContent = "";
		String[] lines = strContent.split("\n");
		for (int i = 0; i < ticaiLines.length; i++) {
			if (lines == null || i >= lines.length) {
				newContent += "\n"; // 补上空行
			} else {
				newContent += lines[i] + "\n"; // 保留原有诗句
			}
		}
		return newContent;
	}

	/**
	 * Snapshots the current title, body, genre, dictionary and author into a Poem. time packs the
	 * clock at UTC+8 into decimal digits YYMMDDhhmm, with the year counted from 2000, and
	 * copyOrShareShi and saveAsTextFile read it back in that layout. Type 1 (history snapshots)
	 * also stores the body's cursor offset in contentHash so that restoreFromHistory(1) can put
	 * the cursor back.
	 */
	private Poem buildShiRecord(int type) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		long time = month * 1000000 + (year - 2000) * 100000000L + calendar.get(Calendar.DATE)
				* 10000;
		time += calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
		String dy = year + "-" + month;
		String biaoti = this.getTitleText();
		String author = extractAuthor();// 提取标题中文/或作者：的文字
		Poem poem = new Poem(currentTicai.title, biaoti, dy, author,
				this.getBodyText(), currentYunbiao.getName());
		poem.time = time;
		String rhyme = "韵表：" + currentYunbiao.getName();
		// The rhyme record is the dictionary label joined by ">>" to the serialized polyphone
		// choices; restoreFromHistory splits on ">>" to recover both.
		poem.parse(rhyme + ">>" + this.duoyinziMap.toString());
		if (type == 1) {
			poem.contentHash = ((TextView) findViewById(R.id.ev_xieshi))
					.getSelectionStart();
		}

		return poem;
	}

	// 0：从作品列表恢复；1：从编辑历史恢复（同时恢复光标位置）
	private void restoreFromHistory(int curType) {
		if (Global.dataStore == null) {
			return;
		}
		String rhymes = Global.dataStore.getRhyme();
		String[] rhymeArray = rhymes.split(">>");
		String rhyme = "";
		if (rhymeArray == null || rhymeArray.length <= 0) {
			rhyme = rhymes;
		} else {
			rhyme = rhymeArray[0];
		}
		// setYunbiao clears duoyinziMap whenever the dictionary type changes, so the choices must
		// be loaded after this call, as the next lines do.
		setYunbiao(rhyme.equals("词林正韵") ? 1 : 0);
		((TextView) findViewById(R.id.tv_yunbiao)).setText(currentYunbiao
				.getName());

		// 恢复多音字列表
		this.duoyinziMap.loadEntries(rhymeArray.length > 1 ? rhymeArray[1] : "");
		// 恢复GeLvRecord数据
		if (currentTicai == null) {
			currentTicai = new GelvRecord();
		}
		currentTicai.loadByName(Global.dataStore.getGenre());
		((TextView) findViewById(R.id.tv_ticai)).setText(currentTicai.title);

		// 更新界面
		((TextView) findViewById(R.id.ev_biaoti)).setText(Global.dataStore
				.getTitle());
		TextView textView = ((TextView) findViewById(R.id.ev_xieshi));
		((TextView) findViewById(R.id.ev_xieshi)).setText(Global.dataStore
				.getContent());
		if (curType == 1) {
			CharSequence etext = textView.getText();
			int position = Global.dataStore.contentHash;
			if (etext instanceof Spannable) {
				Spannable spanText = (Spannable) etext;
				if (position > -1 && position <= etext.toString().length()) {
					Selection.setSelection(spanText, position);
				}
			}
		}
	}

	/**
	 * Returns the live pieces array of the current genre, not a copy, or null before a genre is
	 * loaded.
	 */
	public static String[] getTicaiLines() {
		return currentTicai == null ? null : currentTicai.pieces;
	}

	// 距上次自动备份的天数达到设定值时，备份全部收藏作品
	private void autoBackupIfNeeded() {
		SharedPreferences settings = getSharedPreferences("ralvotor_shicizhizuo",
				Context.MODE_PRIVATE);
		int lastBackupDay = settings.getInt("autosave_dateno", 0);// 上次备份的日期
		Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+08:00"));
		int currentDate = calendar.get(Calendar.DATE);
		int daysSinceBackup = currentDate - lastBackupDay;
		if (daysSinceBackup >= AppConstants.defaultLimit || daysSinceBackup < 0) {
			// "自动备份的全部诗词作品.txt"保存了全部收藏诗
			List list = ShoucangListActivity.loadFavorites(this);

			int result = ShoucangListActivity.exportPoems(this,
					"自动备份的全部诗词作品.txt", list);
			if (result == 0) { // 保存成功
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("autosave_dateno", currentDate);
				editor.commit(); // 立即保存数据
				editor.clear();
			}
		}
	}

	// 后台加载数据（提前加载再使用）
	private void startBackgroundLoad() {
		// Runs DataLoadTask on a new plain thread so that onCreate can return before that loading
		// finishes.
		Thread task = new Thread(new DataLoadTask(this));
		task.start();
	}

	/**
	 * Exports the current poem alone to a text file. The name is built from the genre and title,
	 * with ':', '.', '/', '\\' and newlines swapped for full-width or Chinese marks so that none
	 * of them acts as a path or extension separator. It is cut to 30 characters, and the packed
	 * timestamp and ".txt" are then added. An empty body is refused with a toast.
	 */
	private void saveAsTextFile() {
		Poem poem = this.buildShiRecord(0);

		if (poem == null || poem.getContent().isEmpty()) {
			Toast.makeText(MainActivity.this, "诗文为空，没法另存为文本文件！",
					Toast.LENGTH_LONG).show();
			return;
		}
		List poems = new ArrayList();
		poems.add(poem);
		String fileName = "智写" + "【" + poem.getGenre()
				+ "】";
		fileName += poem.getTitle();
		fileName = fileName.replace(':', '：');
		fileName = fileName.replace('.', '。');
		fileName = fileName.replace('/', '、');
		fileName = fileName.replace('\\', '、');
		fileName = fileName.replace('\n', '。');
		if (fileName.length() > 30) {
			fileName = fileName.substring(0, 30);
		}
		if (poem.time > 0) {
			fileName += "_" + String.valueOf(poem.time);
		}

		fileName = fileName + ".txt";
		ShoucangListActivity.exportPoems(this, fileName, poems);
		poems.clear();

	}

	/**
	 * Builds the "poem with tone check" text: for each index it writes the body line, that line's
	 * annotation and the genre's pattern row, and it runs to whichever of the two is longer. With
	 * two body lines and three pattern rows the order is line1, note1, row1, line2, note2, row2,
	 * row3. The final newline is removed.
	 */
	private String buildCheckedText() {
		String text = "";
		String[] textLines = null;
		String[] lines = this.getBodyText().split("\n");
		int lenTextLine = 0;
		if (lines != null && lines.length > 0) {
			lenTextLine = lines.length;
			textLines = new String[lines.length];
			int index = 0;
			for (String str : lines) {
				textLines[index] = currentYunbiao.annotate(str);// 诗文-带韵-创作版面
				index++;
			}
		}
		String lines_shi[] = this.getTicaiLines();
		int lenTicaiLines = 0;
		if (lines_shi != null) {
			lenTicaiLines = lines_shi.length;
		}
		int len = lenTextLine < lenTicaiLines ? lenTicaiLines : lenTextLine;
		for (int i = 0; i < len; i++) {
			if (i < lenTextLine) {
				text += lines[i];
				text += "\n";
				text += textLines[i];
				text += "\n";
			}
			if (i < lenTicaiLines) {
				text += lines_shi[i];
				text += "\n";
			}
		}
		if (!text.isEmpty()) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	/**
	 * The record is stored in Global.dataStore before saveShoucang, which takes no argument. A
	 * record with both body and title empty is not saved, and the helper is closed whether or not
	 * the save succeeds.
	 */
	final void saveToDatabase() {
		Global.dataStore = buildShiRecord(0);
		if ((Global.dataStore.getContent() == null || Global.dataStore
				.getContent().isEmpty())// 判空
				&& (Global.dataStore.getTitle() == null || Global.dataStore
						.getTitle().isEmpty())) {
			Toast.makeText(MainActivity.this, "标题和诗都是空的，不用保存",
					Toast.LENGTH_LONG).show();
			return;
		}
		ShoucangDbHelper db = new ShoucangDbHelper(this, 1);
		if (db.saveShoucang()) {
			Toast.makeText(MainActivity.this, "已保存", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(MainActivity.this, "未能保存", Toast.LENGTH_LONG).show();
		}
		db.close();
	}

	// 从标题中提取作者，如“文/笔名”或“作者：笔名”；没有时用设置的笔名
	private String extractAuthor() {
		String title = this.getTitleText();
		String extraAuthor = "";
		int index = title.indexOf("文/");
		if (index < 0) {
			index = title.indexOf("作者：");
		}
		if (index < 0) {
			index = title.indexOf("作者:");
		}
		if (index < 0) {
			index = title.indexOf("文\\");
		}
		if (index >= 0) {
			int indexNewLine = title.indexOf("\n", index + 2); // 搜索后者区间
			if (indexNewLine > (index + 2)) {
				extraAuthor = title.charAt(index) == '文' ? title.substring(
						index + 2, indexNewLine) : title.substring(index + 3,
						indexNewLine);
			} else {
				extraAuthor = index + 2 < title.length() ? title.charAt(index) == '文' ? title.substring(
						index + 2, title.length()) : title.substring(index + 3,
						title.length())
						: "";
			}
			extraAuthor = extraAuthor.trim();
		}
		return extraAuthor.isEmpty() ? this.author : extraAuthor;
	}

	// mode：0 复制到剪贴板；1 分享
	protected void copyOrShareShi(int mode) {
		Poem poem = this.buildShiRecord(0);
		String content = "";
		if (AppConstants.columnLabels.indexOf("体裁") >= 0) {
			if (!poem.getGenre().isEmpty()) {
				content += "【";
				content += poem.getGenre();
				content += "】";
			}
		}
		boolean authorInTitle = false;
		if (AppConstants.columnLabels.indexOf("标题") >= 0) {
			if (!poem.getTitle().isEmpty()) {
				content += poem.getTitle();
				content += "\n";
				// str is the whole text so far, so a marker in the genre prefix would also count
				// as an author in the title.
				String str = content;
				if ((str.indexOf("文/") >= 0) || (str.indexOf("作者：") >= 0)
						|| (str.indexOf("作者:") >= 0)
						|| (str.indexOf("文\\") >= 0)) {
					authorInTitle = true;
				}
			}
		} else {
			content += "\n";
		}
		if (!authorInTitle && AppConstants.columnLabels.indexOf("作者") >= 0) { // 如果在标题中已经分享了，就不再另外分享作者了
			if (!poem.getAuthor().isEmpty()) {
				content += "  文/";
				content += poem.getAuthor();
				content += "\n";
			}
		}
		if (AppConstants.columnLabels.indexOf("日期") >= 0
				|| AppConstants.columnLabels.indexOf("时间") >= 0) {
			String date = String.valueOf(poem.time);
			// time in YYMMDDhhmm form has 10 digits for years from 2010, giving "20" plus YYMMDD,
			// and hh:mm from digits 6 to 10 when 时间 is selected. A shorter value falls back to the
			// dynasty field.
			if (date != null && date.length() >= 10) {
				String dateText = " 20" + date.substring(0, 6);
				if (AppConstants.columnLabels.indexOf("时间") >= 0) {
					dateText += " ";
					dateText += date.substring(6, 8) + ":" + date.substring(8, 10);
				}
				content += dateText;
				content += "\n";

			} else if (!poem.getDynasty().isEmpty()) {
				content += " ";
				content += poem.getDynasty();
				content += "\n";
			}
		}
		if (AppConstants.columnLabels.indexOf("诗文") >= 0) {
			if (!poem.getContent().isEmpty()) {
				content += "\n";
				content += poem.getContent();
				content += "\n";
			}
		}
		if (AppConstants.columnLabels.indexOf("韵部") >= 0) {
			if (!poem.getRhyme().isEmpty()) {
				content += "\n (";
				String[] tmp = poem.getRhyme().split(">>");
				if (tmp != null && tmp.length > 0) {
					content += tmp[0];
				}

				String[] lines = this.getTicaiLines();
				// One note per body line, built from the annotated lines and the genre pattern;
				// empty notes are skipped and the rest are joined with full-width commas.
				String[] tones = ToneChecker.extractToneNotes(
						MainActivity.toYunbiaoLines(poem.getContent()), lines);
				for (int i = 0; i < tones.length; i++) {
					if (!tones[i].isEmpty()) {
						content += "，";
						content += tones[i];
					}
				}
				content += ")\n";
				content += " ~~~分享自【智写诗词】(安卓版)\n";
			}
		} else if (AppConstants.columnLabels.indexOf("智写诗词") >= 0) {
			content += "\n ~~~分享自【智写诗词】(安卓版)\n";
		}
		if (mode == 0) { // 复制到剪贴板
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(content);
			Toast.makeText(getApplicationContext(), content + "\n\n已复制到剪贴板！",
					Toast.LENGTH_LONG).show();

		} else if (mode == 1) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "诗词分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(shareIntent, getTitle()));
		}
	}

	/**
	 * currentTicai is static, so this changes the genre seen by every instance and by
	 * getTicaiLines.
	 */
	public void setTicai(GelvRecord gelv) {
		this.currentTicai = gelv;
	}

	/**
	 * Opens the polyphone choice screen for one character, passing the character and the
	 * dictionary's note on it. Nothing opens when the dictionary has no note for it; bSearch is
	 * not read.
	 */
	protected void openDuoyinDialog(String duoyinzi, int bSearch) {
		String src = currentYunbiao.getNote(duoyinzi);
		if (src == null) {
			return;
		}
		Intent intent = new Intent(MainActivity.this,
				MainTopRightDialog.class);
		intent.putExtra("duoyinzi", duoyinzi);
		intent.putExtra("duoyin_table", src);
		startActivity(intent);
	}

	/**
	 * Writes a picked word into the body at the cursor. A '~' in newWord is replaced by oldWord
	 * ("~风" with "春" gives "春风"), and in hint mode 1 a word without '~' is appended to oldWord.
	 * The view's hint handling is switched off while text and cursor change and switched back on
	 * at the end. The cursor ends just after the inserted word, or at the end of the text when the
	 * old cursor was outside the text.
	 */
	public void insertTishici(String oldWord, String newWord, boolean replacePrevious) {
		if (newWord == null || newWord.isEmpty()) {
			return;
		}
		if (newWord.indexOf('~') >= 0) {
			newWord = newWord.replace("~", oldWord);
		} else if (this.menuFragment.getMode() == 1) {
			newWord = oldWord + newWord;
		}
		TextView ev = (TextView) findViewById(R.id.ev_xieshi);
		String content = ev.getText().toString();
		int position = -1;
		int replaceLast = -1;
		((XieshiEdit) ev).setTishiciEnable(false);

		if (content == null || content.isEmpty()) {
			ev.setText(newWord);
		} else {
			position = ev.getSelectionStart();
			if (position >= 0 && position <= content.length()) {
				String strLeft = content.substring(0, position);
				String strRight = content.substring(position);
				// With replacePrevious, if the text just before the cursor ends with lastInsertedText,
				// that text is replaced instead of kept. "…春风|" with last "春风" and new "春雨" gives
				// "…春雨|". Otherwise newWord is inserted at the cursor.
				if (!replacePrevious || this.lastInsertedText.isEmpty()) {
					content = strLeft + newWord;
					position = position + newWord.length();
				} else { // 光标前正是上一次插入的文字时，用新文字替换它
					int leftLength = strLeft.length();
					replaceLast = strLeft.lastIndexOf(this.lastInsertedText);
					if (replaceLast >= 0
							&& ((leftLength - replaceLast) == this.lastInsertedText
									.length())) {
						content = strLeft.substring(0, replaceLast);
						content += newWord;
						position = newWord.length() + replaceLast;
					} else {
						content = strLeft + newWord;
						position = newWord.length() + position;
					}
				}
				content += strRight;
			} else {
				content += newWord;
				position = -1;
			}
			ev.setText(content);
		}
		// The stored value is the word after '~' expansion, so a following replacement matches
		// what is actually in the text.
		this.lastInsertedText = newWord; // 记录最后插入的文字

		CharSequence etext = ev.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			if (position > -1
					&& position <= etext.toString().length()) {
				Selection.setSelection(spanText, position);
			} else {
				Selection.setSelection(spanText, etext.length());
			}
		}
		((XieshiEdit) ev).setTishiciEnable(true);
	}

	/**
	 * Switches the dictionary, updates its label, redraws the body so the tone colouring is
	 * repainted, and records a history snapshot.
	 */
	public void switchYunbiaoAndRefresh(int iNewType) {
		setYunbiao(iNewType);
		((TextView) findViewById(R.id.tv_yunbiao)).setText(currentYunbiao
				.getName());
		this.refreshEditView();
		this.refreshHistoryRecord();
	}

	/**
	 * Fetches hints for word as a ';' list and groups them two per row, so "a;b;c" becomes rows
	 * "a;b" and "c". It shows them in side-menu mode 1 and opens the menu. When
	 * AppConstants.defaultMode is 1 it also starts the right-side hint activity.
	 */
	protected void showTishiciList(String word) {
		String[] tishicis = null;
		String strTishi = Global.GetTishici(word);
		if (strTishi != null && !strTishi.isEmpty()) {
			tishicis = strTishi.split(";");
		}
		String temp = "";
		List<String> list_tishi = new ArrayList<String>();
		if (tishicis != null && tishicis.length > 0) {
			for (int i = 0; i < tishicis.length; i++) {
				if ((i + 1) % 2 == 0 || i == (tishicis.length - 1)) {
					temp += tishicis[i];
					list_tishi.add(temp);
					temp = "";
				} else {
					temp += tishicis[i];
					temp += ";";
				}
			}
		}
		this.menuFragment.setMode(1);// 1：提示词模式)；2：关联词模式；3：对偶词模式
		this.menuFragment.showTip(word);
		this.menuFragment.setTishiciItems(list_tishi);
		this.getSlidingMenu().showMenu();
		// Recording the query word as the last insertion lets the first pick, made with replacePrevious
		// true, replace the word already typed before the cursor instead of repeating it.
		this.lastInsertedText = word;

		if (AppConstants.defaultMode == 1) {
			Intent intent = new Intent(MainActivity.this,
					TishiRightSildeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Asks for the pen name, prefilled with the current one; SaveTitleListener receives needToSave
	 * so that onSave can continue to saving after the name is entered.
	 */
	public void showSaveTitleDialog(boolean needToSave) {
		final EditText editText = new EditText(this);
		editText.setText(author);
		new AlertDialog.Builder(this)
				.setTitle("请输入你的笔名")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(editText)
				.setPositiveButton("确定",
						new SaveTitleListener(this, editText, needToSave))
				.setNegativeButton("取消", null).show();
	}

	/**
	 * Type 0 selects 平水韵 and type 1 selects 词林正韵, each created and loaded once and cached in its
	 * static field. The polyphone choices are cleared on every real switch because they were made
	 * against the old dictionary. Any other type leaves currentYunbiao as it was, though the
	 * choices are still cleared.
	 */
	protected void setYunbiao(int ibiao) {
		if ((currentYunbiao == null) || (currentYunbiao.getType() != ibiao)) {
			switch (ibiao) {
			case 0:
				if (pingshuiYunbiao == null) {
					pingshuiYunbiao = new PingshuiRhymeDictionary();
					pingshuiYunbiao.load();
				}
				currentYunbiao = pingshuiYunbiao;
				break;
			case 1:
				if (ciLinYunbiao == null) {
					ciLinYunbiao = new CilinRhymeDictionary();
					ciLinYunbiao.load();
				}
				currentYunbiao = ciLinYunbiao;
				break;
			}

			// 清空多音字表
			if (this.duoyinziMap != null) {
				this.duoyinziMap.clear();
			}
		}
	}

	/**
	 * The dictionary follows the genre: onActivityResult passes currentTicai.getType(), so type 0
	 * genres use 平水韵 and type 1 genres use 词林正韵.
	 */
	protected void applyTicai(int iNewBiao) {
		((TextView) findViewById(R.id.tv_ticai)).setText(currentTicai.title);
		saveUsedTicai(currentTicai.title); // 记录最近使用过的体裁
		switchYunbiaoAndRefresh(iNewBiao);
	}

	/**
	 * Shows eight content options, pre-checking those already in AppConstants.columnLabels. The
	 * shared status array is updated by MultiChoiceListener and read by SelectedItemsListener when
	 * 确定 is pressed, which gets the mode to copy or share.
	 */
	public void showCopyOptionsDialog(int mode) {
		String items_source = "体裁，标题，作者，日期，时间，诗文，韵部，智写诗词";
		final String[] items = items_source.split("，");
		boolean[] status = new boolean[items.length];
		for (int i = 0; i < status.length; i++) {
			status[i] = false;
		}

		String[] selectedItems = AppConstants.columnLabels.split("，");
		if (selectedItems != null) {
			for (int i = 0; i < selectedItems.length; i++) {
				for (int j = 0; j < items.length; j++) {
					if (selectedItems[i].equals(items[j])) {
						status[j] = true;
					}
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("复制包含以下哪些内容").setMultiChoiceItems(items, status,
				new MultiChoiceListener(this, status));
		builder.setPositiveButton("确定", new SelectedItemsListener(this, status,
				items, mode));
		builder.show();
	}

	/**
	 * Must run before openDatabasesAndRestore, which loads entries into duoyinziMap, and before
	 * any search, whose results dismiss progressDialog.
	 */
	public void initViews() {

		this.progressDialog = new ProgressDialog(this);

		this.duoyinziMap = new GelvStore();
		// 监听TITLE变化
		((EditText) findViewById(R.id.ev_biaoti))
				.addTextChangedListener(titleWatcher);
	}

	// 把选中的对偶词插入诗文
	public void applyDuiouItem(int position) {
		@SuppressWarnings("unchecked")
		List<SearchHit> hits = ((SearchHitListAdapter) this.menuFragment
				.getListAdapter()).getPoems();
		SearchHit searchHit = hits.get(position);
		String strCandidate = searchHit.text.substring(searchHit.start,
				searchHit.end);
		insertTishici(moreSearchParams.searchText, strCandidate, true);
	}

	/**
	 * Only invalidates the view; the annotation colouring is presumably recomputed when it is
	 * redrawn.
	 */
	protected void refreshEditView() {
		((TextView) findViewById(R.id.ev_xieshi)).invalidate();
	}

	/**
	 * Applies a picked search hit to the body. If lineIndex is past the existing lines, all lines
	 * are rewritten, one blank line is added when lineIndex is more than one past them, and the
	 * found phrase is appended with the mark: markText if it is set, else "，" for even and "。" for
	 * odd line indexes. Two lines with lineIndex 2 give "l1\nl2\n" + phrase + "，". Otherwise only
	 * that line is replaced by the pattern filled through mergeChars. The result is then aligned
	 * to the genre, and the cursor goes after the edited line.
	 */
	public void applySearchJuItem(int itemPosition) {
		int position = 0;
		String strNewLine = "";
		@SuppressWarnings("unchecked")
		List<SearchHit> hits = ((SearchHitListAdapter) this.menuFragment
				.getListAdapter()).getPoems();
		SearchHit searchHit = hits.get(itemPosition);
		String sourceText = this.juSearchParams.sourceText;
		String[] lines = sourceText.split("\n");
		String word = searchHit.text.substring(searchHit.start, searchHit.end);
		if (lines == null || lines.length <= 0
				|| this.juSearchParams.lineIndex >= lines.length) {
			String content = "";// 整首诗
			if (lines != null) {
				for (int i = 0; i < lines.length; i++) {
					content += lines[i] + "\n";
				}
			}
			if (this.juSearchParams.lineIndex > lines.length) {
				content += "\n";
			}

			content += word;
			strNewLine = content;
			if (this.juSearchParams.markText.isEmpty()) {
				if (this.juSearchParams.lineIndex % 2 == 0) {
					strNewLine += "，";
				} else {
					strNewLine += "。";
				}
			} else {
				strNewLine += this.juSearchParams.markText;
			}
			position = strNewLine.length();
		} else {
			// Only line lineIndex is rewritten, by filling the placeholders of searchText with
			// word. The end mark is added only when appendMark is set.
			for (int i = 0; i < lines.length; i++) {
				if (this.juSearchParams.lineIndex == i) {
					String mergedLine = mergeChars(this.juSearchParams.searchText,
							word); // 合并韵部和词
					strNewLine += mergedLine;
					if (this.juSearchParams.appendMark) {
						if (this.juSearchParams.markText.isEmpty()) {
							if (this.juSearchParams.lineIndex % 2 == 0) {
								strNewLine += "，";
							} else {
								strNewLine += "。";
							}
						} else {
							strNewLine += this.juSearchParams.markText;
						}
						position = strNewLine.length();
					} else {
						position = strNewLine.length();
					}
				} else {
					strNewLine += lines[i];
				}
				if (i != lines.length - 1) {
					strNewLine += "\n";
				}
			}
		}
		strNewLine = alignLinesToTicai(strNewLine);
		// Remembered so that the next runSearchShici adds this poem to shiList before searching
		// again.
		this.selectedShi = searchHit.shici;
		((TextView) findViewById(R.id.ev_xieshi))
				.setText(strNewLine + "\n\n");
		TextView ev = (TextView) findViewById(R.id.ev_xieshi);
		CharSequence etext = ev.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			if (position > -1 && position <=
					etext.toString().length()) {
				Selection.setSelection(spanText, position);
			} else {
				Selection.setSelection(spanText, etext.length());
			}
		}
	}

	/**
	 * Clears Global.dbOpened, which otherwise makes toYunbiaoLines return null, re-enables history
	 * and records the current state as a snapshot.
	 */
	protected void resumeEditing() {
		// 重新可以记录编辑历史记录
		Global.dbOpened = false;
		this.historyEnabled = true;
		refreshHistoryRecord();
	}

	public RhymeDictionary getCurrentYunbiao() {
		return currentYunbiao;
	}

	/**
	 * Opens the two bundled database helpers on first call, makes sure the favourites and
	 * user-pattern tables exist, and then restores the last draft from preferences. The defaults
	 * are dictionary type 1 and genre "长相思", and the stored pen name goes into the static author
	 * field. loadSettings runs before the views are filled, and message 0 is sent to the handler
	 * last. The method always returns true.
	 */
	public boolean openDatabasesAndRestore() {
		if (Global.builtinDb == null) {
			Global.builtinDb = new ShoucangDbHelper(this,
					AppPaths.vendorDir + "yunbiao.db", 1);
		} else {
			Global.builtinDb.close();
		}
		if (Global.userDb == null) {
			Global.userDb = new ShoucangDbHelper(this,
					AppPaths.vendorDir + "gelv.db", 1);
		} else {
			Global.userDb.close();
		}
		// A new BrowseHistory on each call, so any earlier undo history is dropped.
		this.history = new BrowseHistory();
		ShoucangDbHelper db = new ShoucangDbHelper(this, 1);
		db.checkTable();
		db.close();

		UserGelvDbHelper dbGelvHelper = new UserGelvDbHelper(this);
		dbGelvHelper.checkTable();
		dbGelvHelper.close();

		SharedPreferences settings = getSharedPreferences(
				"ralvotor_shicizhizuo", Context.MODE_PRIVATE);
		int iYunbiao = 0;
		String ticaiTitle = "长相思";
		String title = "";
		String content = "";
		String duoyinzi = "";
		iYunbiao = settings.getInt("yun", 1);
		ticaiTitle = settings.getString("ticai", "长相思");
		title = settings.getString("biaoti", "");
		author = settings.getString("zuozhe", "");
		content = settings.getString("shi", "");
		duoyinzi = settings.getString("duoyinzi", "");

		loadSettings();

		setYunbiao(iYunbiao);
		((TextView) findViewById(R.id.tv_yunbiao)).setText(currentYunbiao
				.getName());
		currentTicai = new GelvRecord();
		currentTicai.loadByName(ticaiTitle);
		this.duoyinziMap.loadEntries(duoyinzi);
		((TextView) findViewById(R.id.tv_ticai)).setText(currentTicai.title);

		// 更新界面
		((TextView) findViewById(R.id.ev_biaoti)).setText(title);
		((TextView) findViewById(R.id.ev_xieshi)).setText(content);
		this.handler.sendEmptyMessage(0);
		return true;
	}

	/**
	 * Reads the output options; with nothing saved, copying includes genre, title, author and
	 * body, and hints use the right-side panel (mode 1).
	 */
	public void loadSettings() {
		SharedPreferences settings = getSharedPreferences(
				"ralvotor_zxsc_Setting", Context.MODE_PRIVATE);
		AppConstants.columnLabels = settings.getString("outputcontent",
				"体裁，标题，作者，诗文");
		AppConstants.defaultMode = settings.getInt("tishiRightslide", 1);// 默认1：右边栏
	}

	/**
	 * Called from onPause, so the draft, dictionary type and polyphone choices survive the
	 * activity being stopped; each commit writes synchronously before the next step.
	 */
	public void saveState() {
		// The draft goes to ralvotor_shicizhizuo and the output options to ralvotor_zxsc_Setting,
		// matching where they are read.
		SharedPreferences settings = getSharedPreferences(
				"ralvotor_shicizhizuo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ticai", currentTicai.title);
		editor.putString("biaoti", this.getTitleText());
		editor.putString("zuozhe", author);
		editor.putString("shi", this.getBodyText());
		editor.putInt("yun", currentYunbiao.getType());
		editor.putString("duoyinzi", this.duoyinziMap.toString());
		editor.commit(); // 立即保存数据
		editor.clear();

		settings = getSharedPreferences("ralvotor_zxsc_Setting",
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString("outputcontent", AppConstants.columnLabels);
		editor.putInt("tishiRightslide", AppConstants.defaultMode);
		editor.commit(); // 立即保存数据
		editor.clear();
	}

	public String getTitleText() {
		return ((TextView) findViewById(R.id.ev_biaoti)).getText().toString();
	}

	public String getBodyText() {
		return ((TextView) findViewById(R.id.ev_xieshi)).getText().toString();
	}

	/**
	 * Request 0 comes from onShoucanglist and request 1 from onGelv; result code 1 means an item
	 * was chosen. For request 0 the chosen work is read from Global.dataStore by
	 * restoreFromHistory(0), which does not restore the cursor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 0) {
			switch (resultCode) {
			case 1: // 选择了诗作的返回值
				restoreFromHistory(0);
				break;
			default:
				break;
			}
		} else if (requestCode == 1) {
			switch (resultCode) {
			case 1: // 选择了体裁的返回值
				applyTicai(this.currentTicai.getType());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the tone checker's last message log followed by its report of repeated characters in
	 * the body.
	 */
	public void onCheckError(View view) {
		showMessageDialog(this, "格律检查结果",
				ToneChecker.messageLog + ToneChecker.findRepeatedChars(getBodyText()));
	}

	/**
	 * Asks for confirmation; ClearDialogListener handles 确定, and 取消 dismisses the dialog.
	 */
	public void onClear(View view) {
		new AlertDialog.Builder(this)
				.setTitle("提醒")
				.setMessage(
						"将清除诗题和诗文中的内容，并且不被保存，确认继续吗？\n->>点“确定”则清除\n" + "->>点“取消”则不清除。")
				.setPositiveButton("确定", new ClearDialogListener(this))
				.setNegativeButton("取消", null).show();
	}

	public void onClick(View view) {

	}

	public void onCopy(View view) {
		showCopyOptionsDialog(0);
	}

	/**
	 * The order matters: Global.mainActivity is set before the data copy; the bundled data is
	 * copied before any database is opened; the layout is set before setupSlidingMenu and
	 * initViews look up views; and initViews creates duoyinziMap before openDatabasesAndRestore
	 * fills it. Background loading and the auto backup run last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动时始终隐藏软键盘
		getWindow().setSoftInputMode(3);

		Global.mainActivity = this;

		DataCopier dataInit = new DataCopier(this);
		dataInit.copyAllDatabases(); // 复制自安装程序中的所有数据资源

		setContentView(R.layout.activity_main);

		setupSlidingMenu(savedInstanceState);

		initViews();
		openDatabasesAndRestore();
		startBackgroundLoad();
		autoBackupIfNeeded();
	}

	/**
	 * The item ids here are the cases in onOptionsItemSelected: 10 to 20 are top-level actions,
	 * 10x copy variants, 20x editing, 70x viewing and 90x help and settings.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		menu.add(0, 10, 0, "保存作品");
		menu.add(0, 11, 0, "清空，写一首新诗");
		menu.add(0, 12, 0, "作品列表");
		menu.add(0, 20, 0, "分享到……");

		SubMenu copy = menu.addSubMenu(0, 100, 0, "复制到剪贴板……");
		SubMenu edit = menu.addSubMenu(0, 200, 0, "编辑……");
		SubMenu kan = menu.addSubMenu(0, 700, 0, "查看……");
		SubMenu bangzhu = menu.addSubMenu(0, 900, 0,
				"帮助和设置……");

		copy.add(101, 101, 0, "可选择内容复制");
		copy.add(102, 102, 0, "仅诗文");
		copy.add(103, 103, 0, "带平仄检查的诗文");

		edit.add(0, 201, 0, "粘贴到诗文处");
		edit.add(0, 202, 0, "诗文格式化");
		edit.add(0, 203, 0, "另存为文本文件");

		kan.add(0, 701, 0, "诗句末字用到的韵表");
		kan.add(0, 702, 0, "格律说明和例子");
		kan.add(0, 704, 0, "全部韵表");
		kan.add(0, 703, 0, "全唐诗搜索");
		kan.add(0, 705, 0, "全宋词搜索");

		bangzhu.add(0, 903, 0, "帮助");
		bangzhu.add(0, 901, 0, "设置诗人作者");
		bangzhu.add(0, 904, 0, "更新说明");
		bangzhu.add(0, 902, 0, "关于");

		return true;
	}

	/**
	 * Drops the undo history, closes the bundled database helper and calls Global.unInitCpp before
	 * the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		this.history.clear();
		if (Global.builtinDb != null) {
			Global.builtinDb.close();
		}
		Global.unInitCpp();
		super.onDestroy();
	}

	/**
	 * Uses the two characters just before the cursor, so it needs a cursor past offset 1. It lists
	 * their paired words in mode 3, preselects the library used by the last paired-word search,
	 * and clears lastInsertedText so that the first pick is inserted rather than replacing text.
	 */
	public void onDuiouWords(View view) {
		String word = "";
		TextView ev = (TextView) findViewById(R.id.ev_xieshi);
		String content = ev.getText().toString();
		int position = ev.getSelectionStart();
		if (position > 1 && content.length() > 1) {
			word = content.substring(position - 2, position);
		}
		if (!word.isEmpty()) {
			String strTishi = Global.GetWordInfo(word, 2);
			String[] tishicis = null;
			if (strTishi != null && !strTishi.isEmpty()) {
				tishicis = strTishi.split(";");
			}
			String temp = "";
			List<String> list_tishi = new ArrayList<String>();
			if (tishicis != null && tishicis.length > 0) {
				for (int i = 0; i < tishicis.length; i++) {
					if ((i + 1) % 2 == 0 || i == (tishicis.length - 1)) {
						temp += tishicis[i];
						list_tishi.add(temp);
						temp = "";
					} else {
						temp += tishicis[i];
						temp += ";";
					}
				}
			}
			this.menuFragment.setMode(3);// 3：对偶词模式
			this.menuFragment.showTip(word);
			this.menuFragment.setTishiciItems(list_tishi);

			if (moreSearchParams != null && moreSearchParams.libraryName != null && !moreSearchParams.libraryName.isEmpty()) {
				this.menuFragment.selectLib(this.moreSearchParams.libraryName);
			}

			this.getSlidingMenu().showMenu();

			this.lastInsertedText = "";// 意味着不要删除上一个提示词
		}
	}

	/**
	 * Rebuilds the body with one clause per line: marks that pass Global.isPunctuation are kept,
	 * with a newline after full-width "，。？！：", and ASCII ",.?!:" are turned into their full-width
	 * forms with a newline. If the genre has a section-break row (length 0 or 1) at index i, a
	 * blank line is added after the i-th clause mark. The text is then padded with newlines up to
	 * the genre's row count.
	 */
	public void onFormat(View view) {
		TextView ev = (TextView) findViewById(R.id.ev_xieshi);
		String content = ev.getText().toString();
		String temp = "";
		if (content != null && !content.isEmpty()) {
			for (int i = 0; i < content.length(); i++) {
				char ch = content.charAt(i);
				if (Global.isPunctuation(ch)) {
					temp += content.charAt(i);
					if (ch == '，' || ch == '。' || ch == '？' || ch == '！' || ch == '：') {
						temp += "\n";
					}
				} else {
					switch (ch) {
					case ',':
						temp += "，\n";
						break;
					case '.':
						temp += "。\n";
						break;
					case '?':
						temp += "？\n";
						break;
					case '!':
						temp += "！\n";
						break;
					case ':':
						temp += "：\n";
						break;
					default:
						break;
					}
				}
			}
		}
		if (currentTicai != null && currentTicai.pieces != null) {
			int i = 0;
			// i stops at the first short row; when there is none, i equals the row count and no
			// break line is added.
			while (i < currentTicai.pieces.length) {
				if (currentTicai.pieces[i].length() <= 1) {
					break;
				}
				i++;
			}
			if (i < currentTicai.pieces.length) { // 体裁中有分段行时，在对应句后插入空行
				int count = 0;
				for (int j = 0; j < temp.length(); j++) {
					char ch = temp.charAt(j);
					if (ch == '，' || ch == '。' || ch == '？' || ch == '！' || ch == '：') {
						count++;
						// The j + 1 check keeps a break from being added after a mark that already
						// ends the text.
						if (count == i && j + 1 < temp.length()) {
							temp = temp.substring(0, j + 1) + "\n"
									+ temp.substring(j + 1);
							break;
						}
					}
				}
			}
		}
		String[] lines = temp.split("\n");
		if (lines != null && lines.length < currentTicai.pieces.length) {
			for (int i = 0; i < (currentTicai.pieces.length - lines.length); i++) {
				temp += "\n";
			}
		} else if (lines == null) {
			for (int i = 0; i < currentTicai.pieces.length; i++) {
				temp += "\n";
			}
		}
		ev.setText(temp + "\n");
	}

	/**
	 * Request code 1 lets onActivityResult apply the chosen genre.
	 */
	public void onGelv(View view) {
		Intent intent = new Intent(MainActivity.this, GelvListActivity.class);
		startActivityForResult(intent, 1);
	}	
	
    /*  
        按返回键时，两次按键的间隔小于1.5秒才退出程序，  
        否则提示用户再按一次。  
    */  
	private long lastBackPressTime = 0L;
    /**
     * A back press more than 1500 ms after the last one only shows a toast and restarts the timer;
     * a second press within that window finishes the activity. Back always returns true, so the
     * default back handling never runs.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean back = false;
        if( KeyEvent.KEYCODE_BACK == keyCode ){  
            long curTime = System.currentTimeMillis();
            if( 1500 < ( curTime-lastBackPressTime ) ){  
                Toast.makeText( this ,"再按一次退出应用" ,Toast.LENGTH_SHORT ).show();  
                lastBackPressTime = System.currentTimeMillis();  
            }else{  
                finish();  
            }  
            back = true;
        }else{
        	back = super.onKeyDown( keyCode , event );  		
        }
        return back; 
    }	

	/**
	 * Only taps on the poem row layout resolve a position, through the adapter's view holder, and
	 * the source poem of that hit is then shown in a dialog.
	 */
	public void onLookShiResult(View view) {
		int position = -1;
		if (view.getId() == R.id.layout_shici) {
			position = ((SearchHitListAdapter) this.menuFragment
					.getListAdapter()).getHolder(view).position;
		}
		if (position >= 0) {
			SearchHit adapterItem = (SearchHit) ((SearchHitListAdapter) this.menuFragment
					.getListAdapter()).getPoems().get(position);
			String shici = adapterItem.shici.toString();
			showMessageDialog(this, adapterItem.text, shici);
		}
	}

	public void onLookYunbiao(View view) {
		showMessageDialog(this, "诗句末字的关联韵表", getYunbiaoText());
	}

	/**
	 * Sets up the paired-word search for the word shown in the menu tip. The parameters are
	 * created once, with 全宋词 as the default library, and reset on each call so values from the
	 * line search do not leak in. The library is then taken from the menu's current selection.
	 * Nothing happens when there is no tip word.
	 */
	public void onMoreSearch(View view) {
		if (moreSearchParams == null) {
			moreSearchParams = new JuSearchCondition();
			moreSearchParams.libraryName = "全宋词";
		}
		moreSearchParams.reset();// 避免与搜句的参数冲突
		String tipWord = this.menuFragment.getTipWord();
		if (tipWord == null || tipWord.isEmpty()) {
			return;
		}
		moreSearchParams.searchLength = tipWord.length();
		moreSearchParams.strategyName = "对偶词";
		moreSearchParams.libraryName = this.menuFragment.getSelectedLib();
		moreSearchParams.searchText = tipWord;
		searchTask = new PoemSearcher(this);
		runMoreSearch();
	}

	/**
	 * Returns true for every handled id; unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 10:
			onSave(null);
			break;
		case 11:
			onClear(null);
			break;
		case 12:
			onShoucanglist(null);
			break;
		case 20:
			onShare(null);
			break;
		case 101:
			onCopy(null);
			break;
		case 102:// 仅诗文
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(this.getBodyText());
			Toast.makeText(getApplicationContext(), "诗文复制到剪贴板！",
					Toast.LENGTH_SHORT).show();
			break;
		// Prefixes the genre in brackets and the title when they are non-empty, then adds the
		// interleaved line, annotation and pattern text.
		case 103: {
			// 带平仄检查的诗文
			String text = "";
			ClipboardManager myClipboard;
			myClipboard = (ClipboardManager) this
					.getSystemService(CLIPBOARD_SERVICE);

			if (!currentTicai.title.isEmpty()) {
				text += "【";
				text += currentTicai.title;
				text += "】\n";
			}
			if (!this.getTitleText().isEmpty()) {
				text += this.getTitleText();
				text += "\n\n";
			}
			text += buildCheckedText();
			myClipboard.setText(text);
			Toast.makeText(getApplicationContext(), "带平仄检查的诗文已复制到剪贴板！",
					Toast.LENGTH_SHORT).show();
			break;
		}
		case 201:
			onPaste(null);
			break;
		case 202:
			onFormat(null);
			break;
		case 203:
			saveAsTextFile();
			break;
		case 701:
			onLookYunbiao(null);
			break;
		case 702:
			showMessageDialog(this, this.currentTicai.title,
					this.currentTicai.description);
			break;
		case 704:
			showMessageDialog(this, "全部韵表", buildAllYunbiaoText());
			break;
		case 703: {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse("http://m.baidu.com/app?action=content&from=0&ssid=0&bd_page_type=1&pu=sz@1320_224#docid=6935759&f=s1001");
			intent.setData(content_url);
			startActivity(intent);
		}
			break;
		case 705: {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse("http://mobile.baidu.com/#/item?docid=7057045");
			intent.setData(content_url);
			startActivity(intent);
		}
			break;
		case 901:
			showSaveTitleDialog(false);// 设置笔名
			break;
		case 902:
			showMessageDialog(this, "关于",
					"《智写诗词》 V5.60(520180309)"
							+ "\nCopyright 2014~2015"
							+ "\n示例工作室（Example Studio）"
							+ "\n如需交流，可加入qq群："
							+ "\n  智写诗词（123456789）");
			break;
		case 903:
			showMessageDialog(
					this,
					"帮助",
					new StringBuilder()
							.append("一、平仄显示中的颜色说明：\n")
							.append(" 1、红色：表示出律，是需要改正的。可能的情况有:平仄不对；没有押韵；句尾三连平或三连仄；四连平或四连仄及以上；孤平。\n")
							.append("\n")
							.append(" 2、橙色：表示没有完全出律，可改可不改。可能的情况有: 在五言或七言诗中，诗句的第1、3、5个字与格律中的平仄不符；绝句或律诗中，第一句或最后一句与中间的押韵句没有押韵\n")
							.append("\n")
							.append(" 3、紫色：表示该字的平仄没有确定，但格律中要求确定该字的平仄，需要你人工确定平仄。可能的情况有: 多音字；在韵表中找不到的字。\n")
							.append("\n")
							.append(" 4、其他颜色表示符合格律。\n")
							.append("\n")
							.append("二、人工确定多音字正确读音的方法：\n")
							.append(" 在多音字的后面，点击一下，就可以弹出选择对话框，你可以根据该字的意义，选择正确的读音。\n")
							.append("\n").append("").toString());
			break;
		case 904:
			showMessageDialog(this, "更新说明",
					DataCopier.readTextFile("update_news.txt", this));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Pastes clipboard text at the cursor, splitting off author information first. When an author
	 * marker is followed by a newline with more than ten characters after it, everything up to
	 * that line is appended to the title and the rest is pasted. Otherwise the text from the
	 * marker onward goes to the title and only the text before it is pasted. A cursor at the end
	 * or outside the text appends instead of inserting.
	 */
	public void onPaste(View view) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboard != null) {
			// 检查剪切板中有没有文本数据存在
			if (clipboard.hasText()) {
				String strContent = clipboard.getText().toString();
				int index = strContent.indexOf("文/");
				if (index < 0) {
					index = strContent.indexOf("文\\");
				}
				if (index < 0) {
					index = strContent.indexOf("作者：");
				}
				if (index < 0) {
					index = strContent.indexOf("作者:");
				}
				if (index >= 0) { // 含有作者信息时，把标题和作者部分放入标题栏
					int indexNewLine = strContent.indexOf("\n", index + 2); // 搜索后者区间
					int contentLen = strContent.length();
					if (indexNewLine > index
							&& (contentLen - indexNewLine) > 10) {
						// 作者行之后还有正文：开头到作者行并入标题
						String title = ((TextView) findViewById(R.id.ev_biaoti))
								.getText().toString();
						((TextView) findViewById(R.id.ev_biaoti))
								.setText(title
										+ strContent.substring(0, indexNewLine));
						strContent = (indexNewLine + 1) <= strContent.length() ? strContent
								.substring(indexNewLine + 1) : "";
					} else { // 否则把作者部分并入标题，其前面的内容作为诗文
						String title = ((TextView) findViewById(R.id.ev_biaoti))
								.getText().toString();
						((TextView) findViewById(R.id.ev_biaoti))
								.setText(title
										+ strContent.substring(index));
						strContent = strContent.substring(0, index);
					}
				}

				TextView ev = (TextView) findViewById(R.id.ev_xieshi);
				int position = ev.getSelectionStart();
				String post_content = ev.getText().toString();
				if (position >= 0 && position < post_content.length()) {
					String content = post_content.substring(0, position);
					content += strContent;
					content += post_content.substring(position);
					ev.setText(content);
				} else {
					ev.setText(post_content + strContent);
				}
			}
		}
	}

	/**
	 * Saving happens before super.onPause so the draft is written whenever the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		saveState();
		super.onPause();
	}

	/**
	 * Recording is switched off while the snapshot is applied, so any refreshHistoryRecord call
	 * made as the restored text is set does not push that snapshot back into the history.
	 */
	public void onRedo(View view) {
		this.historyEnabled = false;
		Global.dataStore = history.next();
		if (Global.dataStore == null) {
			Toast.makeText(this, "没有可重做(Redo)的了", Toast.LENGTH_SHORT).show();
		} else {
			restoreFromHistory(1);
		}
		this.historyEnabled = true;
	}

	/**
	 * Same flow as onDuiouWords, but it asks for related words (GetWordInfo kind 1) and shows them
	 * in menu mode 2.
	 */
	public void onRelativeWords(View view) {
		String word = "";
		TextView ev = (TextView) findViewById(R.id.ev_xieshi);
		String content = ev.getText().toString();
		int position = ev.getSelectionStart();
		if (position > 1 && content.length() > 1) {
			word = content.substring(position - 2, position);
		}
		if (!word.isEmpty()) {
			String strTishi = Global.GetWordInfo(word, 1);
			String[] tishicis = null;
			if (strTishi != null && !strTishi.isEmpty()) {
				tishicis = strTishi.split(";");
			}
			String temp = "";
			List<String> list_tishi = new ArrayList<String>();
			if (tishicis != null && tishicis.length > 0) {
				for (int i = 0; i < tishicis.length; i++) {
					if ((i + 1) % 2 == 0 || i == (tishicis.length - 1)) {
						temp += tishicis[i];
						list_tishi.add(temp);
						temp = "";
					} else {
						temp += tishicis[i];
						temp += ";";
					}
				}
			}
			this.menuFragment.setMode(2);// 2：关联词模式
			this.menuFragment.showTip(word);
			this.menuFragment.setTishiciItems(list_tishi);

			this.getSlidingMenu().showMenu();
			this.lastInsertedText = ""; // 意味着不要删除上一个提示词

		}
	}	

	/**
	 * A save without any pen name, from the title or from settings, first asks for one; needToSave
	 * makes the dialog save after it is entered.
	 */
	public void onSave(View view) {
		if (extractAuthor().isEmpty()) { // 判断有没有设置作者笔名
			showSaveTitleDialog(true);
		} else {
			saveToDatabase();
		}
	}

	/**
	 * On first use it builds the line-search parameters: the title keyword is the title before
	 * "文/" or "作者", trimmed; the library follows the genre type (1 gives 全宋词, anything else 全唐诗);
	 * and the strategy is "策略二". Later calls only reset them. loadPoem then fills the parameters
	 * from the current poem before the settings screen opens.
	 */
	public void onSearchju(View view) {
		if (this.juSearchParams == null) {
			this.juSearchParams = new JuSearchCondition();
			if (this.juSearchParams.titleKeyword == null
					|| this.juSearchParams.titleKeyword.isEmpty()) {
				this.juSearchParams.titleKeyword = this.getTitleText();
				if (this.juSearchParams.titleKeyword != null) {
					int index = this.juSearchParams.titleKeyword.indexOf("文/");
					if (index < 0) {
						index = this.juSearchParams.titleKeyword
								.indexOf("作者");
					}
					if (index >= 0) {
						this.juSearchParams.titleKeyword = this.juSearchParams.titleKeyword
								.substring(0, index);
					}
					this.juSearchParams.titleKeyword = this.juSearchParams.titleKeyword.trim();
				}
			}
			if (this.juSearchParams.libraryName == null
					|| this.juSearchParams.libraryName.isEmpty()) {
				if (currentTicai != null) {
					switch (currentTicai.getType()) {
					case 0:
						this.juSearchParams.libraryName = "全唐诗";
						break;
					case 1:
						this.juSearchParams.libraryName = "全宋词";
						break;
					default:
						this.juSearchParams.libraryName = "全唐诗";
						break;
					}
				} else {
					this.juSearchParams.libraryName = "全唐诗";
				}
			}
			this.juSearchParams.strategyName = "策略二";
		} else {
			this.juSearchParams.reset(); // 避免与对偶搜索的参数冲突
		}

		searchTask = new PoemSearcher(this);
		searchTask.loadPoem(this.juSearchParams);
		// After loadPoem, an empty searchText or tonePattern means no word or line is left to
		// search for.
		if (this.juSearchParams.searchText == null
				|| this.juSearchParams.searchText.isEmpty()
				|| this.juSearchParams.tonePattern == null
				|| this.juSearchParams.tonePattern.length == 0) {
			showMessageDialog(this, "搜索词或句子", "诗词已写完，没有需要搜索的词或句子");
		} else {
			Intent intent = new Intent(MainActivity.this,
					SearchJuPreferenceActivity.class);
			startActivity(intent);
		}
	}

	// 分享时只输出体裁、标题、作者、诗文和来源
	public void onShare(View view) {
		// copyOrShareShi reads the global column list, so it is swapped for the fixed share set
		// and put back right after.
		String backupSave = AppConstants.columnLabels;
		AppConstants.columnLabels = "体裁，标题，作者，诗文，智写诗词";
		copyOrShareShi(1);
		AppConstants.columnLabels = backupSave;
	}

	/**
	 * Dispatches a tapped hit according to the mode of the last search started: line hits rewrite
	 * a body line and paired-word hits are inserted at the cursor.
	 */
	public void onShici(View view) { // 搜句的候选词
		int position = -1;
		if (view.getId() == R.id.layout_shici_zhaiyao) {
			position = ((SearchHitListAdapter) this.menuFragment
					.getListAdapter()).getHolder(view).position;
		}
		if (position >= 0) {
			if (this.searchMode.equals("搜句")) {
				applySearchJuItem(position);
			} else if (this.searchMode.equals("对偶词")) {
				applyDuiouItem(position);
			}
		}
	}

	public void onShoucanglist(View view) {
		// 清除选择
		for (int i = 0; i < MainActivity.shoucangSelection.length; i++) {
			MainActivity.shoucangSelection[i] = 0;
		}
		Intent intent = new Intent(MainActivity.this,
				ShoucangListActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Same lookup as onLookShiResult, but for taps on the genre-name view of a list row.
	 */
	public void onTicai(View view) {
		int position = -1;
		if (view.getId() == R.id.tv_ticainame) {
			position = ((SearchHitListAdapter) this.menuFragment
					.getListAdapter()).getHolder(view).position;
		}
		if (position >= 0) {
			SearchHit adapterItem = (SearchHit) ((SearchHitListAdapter) this.menuFragment
					.getListAdapter()).getPoems().get(position);
			String shici = adapterItem.shici.toString();
			showMessageDialog(this, adapterItem.text, shici);
		}
	}

	/**
	 * Only the two hint buttons act; the button text is inserted with the menu's tip word as
	 * oldWord, replacing the previous pick if it is still just before the cursor.
	 */
	public void onTishici(View view) {
		int id = view.getId();
		if (id == R.id.tv_tishici1 || id == R.id.tv_tishici2) {
			TextView btn = (TextView) view;
			String word = btn.getText().toString();
			if (word != null && !word.isEmpty()) {
				insertTishici(this.menuFragment.getTipWord(), word, true);
			}
		}
	}

	/**
	 * Mirrors onRedo but steps back through the history.
	 */
	public void onUndo(View view) {
		this.historyEnabled = false;
		Global.dataStore = this.history.previous();
		if (Global.dataStore == null) {
			Toast.makeText(this, "没有可撤销(Undo)的了", Toast.LENGTH_SHORT).show();
		} else {
			restoreFromHistory(1);
		}
		this.historyEnabled = true;
	}

	/**
	 * Offers the two dictionaries in the order of their type numbers; the choice is handled by
	 * MessageClickListener.
	 */
	public void onYunbiao(View view) {
		final String[] items = new String[] { "平水韵", "词林正韵" };
		new AlertDialog.Builder(MainActivity.this).setTitle("选择韵表")
				.setItems(items, new MessageClickListener(this))
				.setNegativeButton("取消", null).show();
	}

	// 查看光标前一个字的字典释义
	public void onZiDist(View view) {
		String word = "";
		TextView ev = (TextView) findViewById(R.id.ev_xieshi);
		String content = ev.getText().toString();
		int position = ev.getSelectionStart();
		if (position >= 1 && content.length() >= 1) {
			word = content.substring(position - 1, position);
		}
		if (!word.isEmpty()) {
			String definition = Global.GetZiDist(word);
			if (definition != null && !definition.isEmpty()) {
				showMessageDialog(this,
										word, definition);
			} else {
				showMessageDialog(this,
						word, "没有找到该字的字典");
			}
		}
	}

	/**
	 * Replaces the progress dialog made in initViews with a visible one and sets the mode before
	 * the thread starts, so that showSearchResults can label the results as paired words.
	 */
	public void runMoreSearch() {
		this.progressDialog = ProgressDialog.show(this, "搜索中……",
				"在诗词库中搜索“" + this.moreSearchParams.searchText
						+ "”的对偶词");
		this.searchMode = "对偶词";
		Thread task = new Thread(new MoreSearchTask(this));
		task.start();
	}

	/**
	 * Adds a copy of the poem picked in the last line search to shiList before a new search is
	 * started, then clears the pick so that it is added only once.
	 */
	public void runSearchShici() {
		if (this.selectedShi != null) {
			Poem shi = this.selectedShi.copy();
			if (this.shiList == null) {
				this.shiList = new ArrayList();
			}
			this.shiList.add(shi);
			this.selectedShi = null;
		}
		this.progressDialog = ProgressDialog.show(this, "搜索中……", "搜索合适的诗句");
		this.searchMode = "搜句";
		Thread task = new Thread(new SearchShiciTask(this));
		task.start();
	}

	/**
	 * True only for genre type 0, which applyTicai pairs with the 平水韵 dictionary.
	 */
	public boolean isPingshuiMode() {
		return (this.currentTicai != null && this.currentTicai.getType() == 0);
	}

	/**
	 * Pushes a snapshot that includes the cursor position, but only while historyEnabled is true.
	 */
	public void refreshHistoryRecord() {
		if (this.historyEnabled) {
			Poem poem = this.buildShiRecord(1);
			this.history.push(poem);
		}
	}

}
