/*
 * Drives the favorites list end to end through Robolectric: each test seeds poems straight into
 * storage, opens the list from the editor's menu, then acts on it with clicks, typed keys, raw
 * touch drags and dialog buttons. seed writes through Global.dataStore and
 * ShoucangDbHelper.saveShoucang, so the list reads those rows when it opens. Results from the list
 * or the file dialog are not routed by Robolectric, so each test keeps the request intent and
 * hands back the result with receiveResult. Row helpers scroll a position into view before reading
 * its child views, because ListView only holds children for visible rows.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.notepad.filename.DialogHostingActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The favorites list (作品列表), opened from the editor's menu. */
@RunWith(RobolectricTestRunner.class)
public class ShoucangJobsTest {
	private static final String JUEJU = "七言绝句：首句入韵平起";
	/**
	 * Both bodies hold a newline, so rows, share text and the export file can be checked for kept
	 * line breaks.
	 */
	private static final String CHUNRI = "胜日寻芳泗水滨，\n无边光景一时新。";
	private static final String QIUYE = "山一程，\n水一程，";

	@Test
	public void listShowsEveryFavoriteNewestFirstWithAllFields() {
		MainActivity main = AppDriver.startMain();
		// Times are ten-digit yyMMddHHmm ints, so 1503091405 is expected to show as "150309
		// 14:05".
		seed(main, JUEJU, "春日", "宋", "朱熹", CHUNRI, "平水韵>>", 1503091405);
		seed(main, "长相思", "秋夜", "清", "纳兰", QIUYE, "词林正韵>>", 1503101405);
		seed(main, "长相思", "", "", "", "雨一更。风一更。", "词林正韵>>", 1402010800);
		ShoucangListActivity list = openList(main);

		// Rows are ordered by time, newest first: 1503101405, then 1503091405, then 1402010800.
		// The untitled poem shows as an empty title.
		assertEquals("[秋夜, 春日, ]", titles(list).toString());
		assertEquals("长相思|秋夜|清|纳兰|150310 14:05|" + QIUYE, row(list, 0));
		assertEquals(JUEJU + "|春日|宋|朱熹|150309 14:05|" + CHUNRI, row(list, 1));
		// Empty genre-less fields show as nothing between the bars, and the body "雨一更。风一更。" is
		// shown broken into two lines after each 。.
		assertEquals("长相思||||140201 08:00|雨一更。\n风一更。", row(list, 2));
	}

	@Test
	public void searchListsPoemsHoldingEveryKeyword() {
		MainActivity main = AppDriver.startMain();
		seed(main, JUEJU, "春日", "宋", "朱熹", CHUNRI, "平水韵>>", 1503091405);
		seed(main, "长相思", "秋夜", "清", "纳兰", QIUYE, "词林正韵>>", 1503101405);
		seed(main, "长相思", "山行", "唐", "杜牧", "远上寒山石径斜，", "词林正韵>>", 1503111405);
		ShoucangListActivity list = openList(main);

		// "山" is in the bodies of 山行 and 秋夜, so both are found newest first and the count is
		// toasted.
		assertEquals("[山行, 秋夜]", search(list, "山").toString());
		assertEquals("找到 2 首诗", AppDriver.toast());
		// The full-width comma splits the key in two, and only 秋夜 holds both 程 and 山.
		assertEquals("[秋夜]", search(list, "程，山").toString());
		// With ASCII brackets in the key nothing matches, while the full-width brackets on the
		// next line do not block a match.
		assertEquals("[]", search(list, "(程山)").toString());
		assertEquals("[秋夜]", search(list, "（一程）").toString());
		assertEquals("[秋夜]", search(list, "a程（泗").toString());
		// An empty key lists every favorite and toasts the full count.
		assertEquals("[山行, 秋夜, 春日]", search(list, "").toString());
		assertEquals("找到 3 首诗", AppDriver.toast());
		search(list, "泗");
		// "全部" brings back every favorite after a search has narrowed the list.
		click(list, "全部");
		assertEquals("[山行, 秋夜, 春日]", titles(list).toString());
	}

	@Test
	public void tappingAuthorDynastyOrGenreListsPoemsWithThatValue() {
		MainActivity main = AppDriver.startMain();
		seed(main, JUEJU, "春日", "宋", "朱熹", CHUNRI, "平水韵>>", 1503091405);
		seed(main, "长相思", "秋夜", "清", "纳兰", QIUYE, "词林正韵>>", 1503101405);
		seed(main, "长相思", "冬夜", "宋", "纳兰", "风一更，", "词林正韵>>", 1503111405);
		ShoucangListActivity list = openList(main);

		// Each tap filters the whole store, not the shown rows. Row 1 is 秋夜 (author 纳兰), giving
		// [冬夜, 秋夜]; row 0 of that is 冬夜 (dynasty 宋), giving [冬夜, 春日]; row 1 of that is 春日, whose
		// genre only it has.
		tapField(list, 1, R.id.tv_zuozhename);
		assertEquals("[冬夜, 秋夜]", titles(list).toString());
		assertEquals("找到 2 首诗", AppDriver.toast());
		tapField(list, 0, R.id.tv_niandai);
		assertEquals("[冬夜, 春日]", titles(list).toString());
		tapField(list, 1, R.id.tv_ticainame);
		assertEquals("[春日]", titles(list).toString());
	}

	@Test
	public void swipeOpenReturnsThePoemToTheEditor() {
		MainActivity main = AppDriver.startMain();
		// The rhyme field packs the rhyme table name and the polyphone choices around ">>";
		// opening the poem must split them again.
		seed(main, JUEJU, "春日", "宋", "朱熹", CHUNRI, "平水韵>>行##0~1~2;", 1503091405);
		((TextView) main.findViewById(R.id.ev_biaoti)).setText("草稿");
		((TextView) main.findViewById(R.id.ev_xieshi)).setText("山一程，");
		// Menu item 12 opens the favorites list for a result; the request intent is peeked first
		// so the result can be fed back to main below.
		shadowOf(main).clickMenuItem(12);
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		ShoucangListActivity list = AppDriver.startNext(main, ShoucangListActivity.class);

		// Swipe-menu item 0 opens the poem in the editor and finishes the list.
		swipeAndTap(list, 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), null);
		assertEquals("春日", AppDriver.text(main, R.id.ev_biaoti));
		assertEquals(CHUNRI, AppDriver.text(main, R.id.ev_xieshi));
		assertEquals(JUEJU, AppDriver.text(main, R.id.tv_ticai));
		assertEquals("平水韵", AppDriver.text(main, R.id.tv_yunbiao));
		// "平水韵>>行##0~1~2;" comes back as the table name "平水韵" in tv_yunbiao and "行##0~1~2;" in
		// duoyinziMap.
		assertEquals("行##0~1~2;", main.duoyinziMap.toString());

		// a poem saved without polyphone choices comes back with none
		seed(main, JUEJU, "秋日", "宋", "朱熹", CHUNRI, "平水韵", 1503101405);
		shadowOf(main).clickMenuItem(12);
		request = shadowOf(main).peekNextStartedActivityForResult().intent;
		list = AppDriver.startNext(main, ShoucangListActivity.class);
		swipeAndTap(list, 0, 0);
		shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), null);
		assertEquals("秋日", AppDriver.text(main, R.id.ev_biaoti));
		// A rhyme value without ">>" leaves the polyphone map empty.
		assertEquals("", main.duoyinziMap.toString());
	}

	@Test
	public void swipeShareAndDeleteAndLongPressShowPosition() {
		MainActivity main = AppDriver.startMain();
		seed(main, JUEJU, "春日", "宋", "朱熹", CHUNRI, "平水韵>>", 1503091405);
		MainActivity.author = "某人";
		((TextView) main.findViewById(R.id.ev_biaoti)).setText("秋夜");
		((TextView) main.findViewById(R.id.ev_xieshi)).setText(QIUYE);
		// Menu item 10 saves the poem now in the editor, stamped with the current time, so it
		// sorts above the seeded 1503091405.
		shadowOf(main).clickMenuItem(10);
		ShoucangListActivity list = openList(main);
		int saved = titles(list).indexOf("秋夜");
		// Only two favorites exist, so the other row's position is 1 minus the saved one.
		int other = 1 - saved;
		// saved just now: the newest, showing today's date (GMT+8)
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyMMdd ");
		// The date part is formatted in GMT+8 so it matches the row's "yyMMdd " prefix whatever
		// zone the test runs in.
		day.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00"));
		assertEquals(0, saved);
		assertTrue(((TextView) rowView(list, 0).findViewById(R.id.tv_samenum)).getText().toString()
				.startsWith(day.format(new java.util.Date())));

		ListView lv = list.findViewById(R.id.lv_shoucanglist);
		float y = rowView(list, other).getTop() + 20;
		// Holding the touch down for a second of looper time lets the long-click fire; its toast
		// names the row's position.
		AppDriver.touch(lv, MotionEvent.ACTION_DOWN, 100, y);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppDriver.touch(lv, MotionEvent.ACTION_UP, 100, y);
		assertEquals(other + " long click", AppDriver.toast());

		// Swipe-menu item 1 starts a chooser wrapping a send intent whose EXTRA_TEXT is the
		// formatted poem below.
		swipeAndTap(list, other, 1);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Share format: 【genre】 and title, dynasty and author, a blank line, the body, then a
		// fixed trailer after another blank line.
		assertEquals("【" + JUEJU + "】  春日\n宋  朱熹\n\n" + CHUNRI + "\n\n~~~~分享自《智写诗词》(安卓版)",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// Swipe-menu item 2 asks for confirmation with the poem's text; the positive button
		// removes it from both the shown list and storage.
		swipeAndTap(list, saved, 2);
		assertTrue(AppDriver.dialogMessage().startsWith("【长相思】  秋夜\n" + QIUYE));
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[春日]", titles(list).toString());
		List<?> stored = ShoucangListActivity.loadFavorites(list);
		assertEquals(1, stored.size());
		assertEquals("春日", ((Poem) stored.get(0)).getTitle());
	}

	@Test
	public void exportWritesEveryFavoriteToTheNamedFile() throws Exception {
		MainActivity main = AppDriver.startMain();
		seed(main, JUEJU, "春日", "宋", "朱熹", CHUNRI, "平水韵>>", 1503091405);
		seed(main, "长相思", "秋夜", "", "纳兰", QIUYE, "词林正韵>>", 1503101405);
		ShoucangListActivity list = openList(main);
		// The search narrows what is shown, yet the export below still writes both favorites.
		search(list, "泗");

		shadowOf(list).clickMenuItem(10);
		assertEquals("请输入要导出的文件名", AppDriver.dialogTitle());
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		// The default file name is "智写作品_" plus the GMT+8 date as yyyyMMdd.
		String name = String.format("智写作品_%d%02d%02d.txt", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		assertEquals(name, ((EditText) shadowOf(AppDriver.dialog()).getView()).getText().toString());
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		File file = new File(AppPaths.poemDir + name);
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The file is deleted before any assertion so a failing check does not leave it in the
		// poem folder.
		file.delete();
		assertEquals("已成功导出到以下文件：\n" + file.getPath(), AppDriver.toast());
		String bar = "=======================\n\n";
		// Each poem is written as labelled lines ending in a bar of "=" and a blank line; the 年代
		// line is left out when the dynasty is empty, as for 秋夜.
		assertEquals("【" + JUEJU + "】\n题目：春日\n年代：宋\n时间：1503091405\n作者：朱熹\n韵表：平水韵>>\n诗文：\n"
				+ CHUNRI + "\n" + bar + "【长相思】\n题目：秋夜\n时间：1503101405\n作者：纳兰\n韵表：词林正韵>>\n诗文：\n"
				+ QIUYE + "\n" + bar, text);
	}

	@Test
	public void importPicksAFileAddsItsPoemsAndReloads() throws Exception {
		MainActivity main = AppDriver.startMain();
		seed(main, JUEJU, "春日", "宋", "朱熹", CHUNRI, "平水韵>>", 1503091405);
		ShoucangListActivity list = openList(main);
		File file = new File(AppPaths.poemDir + "导入_" + System.nanoTime() + ".txt");
		// Text before the first 【 is ignored, separators may be any length of "=", and a poem
		// without 时间 is still taken.
		Files.write(file.toPath(), ("前言\n【长相思】\n题目：秋夜\n时间：1503101405\n诗文：\n" + QIUYE
				+ "\n=================\n\n【长相思】\n题目：冬夜\n诗文：\n风一更，\n===========\n")
				.getBytes(StandardCharsets.UTF_8));

		pickFile(list, file);
		AppDriver.idleUntil(() -> "已导入 2 首".equals(AppDriver.toast()));
		// The imported 秋夜 (1503101405) sorts first, and 冬夜 with no time sorts after the seeded 春日.
		assertEquals("[秋夜, 春日, 冬夜]", titles(list).toString());
		assertEquals(3, ShoucangListActivity.loadFavorites(list).size());

		file.delete();
		// With null the picked file is removed before the list gets the answer, so import reports
		// it missing.
		pickFile(list, null);
		assertEquals("文件没找到！", AppDriver.toast());
	}

	/** Picks the file in the file dialog; with null, the picked file is gone before the answer. */
	private static void pickFile(ShoucangListActivity list, File file) throws Exception {
		File picked = file;
		if (picked == null) {
			// A real file is made so it appears in the dialog's listing and can be clicked.
			picked = new File(AppPaths.poemDir + "消失_" + System.nanoTime() + ".txt");
			picked.createNewFile();
		}
		shadowOf(list).clickMenuItem(11);
		Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
		DialogHostingActivity dialog = AppDriver.startNext(list, DialogHostingActivity.class);
		ListView files = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		int i = 0;
		// Scans the dialog's adapter for the entry equal to the file's bare name to get its
		// position.
		while (!picked.getName().equals(files.getAdapter().getItem(i))) {
			i++;
		}
		files.performItemClick(null, i, i);
		if (file == null) {
			// Deleting only after the click means the dialog has already answered with a path that
			// no longer exists.
			picked.delete();
		}
		// Menu item 11 asked for a file; the dialog's result code and intent are handed back to
		// the list by hand.
		shadowOf(list).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	private static void seed(Activity a, String genre, String title, String dynasty, String author, String content,
			String rhyme, int time) {
		Global.dataStore = new Poem(genre, title, dynasty, author, content, rhyme);
		// time is set after construction so the seeded value, not the construction time, is
		// stored.
		Global.dataStore.time = time;
		assertTrue(new ShoucangDbHelper(a, 1).saveShoucang());
	}

	private static ShoucangListActivity openList(MainActivity main) {
		shadowOf(main).clickMenuItem(12);
		return AppDriver.startNext(main, ShoucangListActivity.class);
	}

	private static List<String> titles(ShoucangListActivity list) {
		ListView lv = list.findViewById(R.id.lv_shoucanglist);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			out.add(((Poem) lv.getItemAtPosition(i)).getTitle());
		}
		return out;
	}

	private static List<String> search(ShoucangListActivity list, String keys) {
		((EditText) list.findViewById(R.id.editText1)).setText(keys);
		click(list, "搜索");
		return titles(list);
	}

	private static void click(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the label, and the first one
		// found is clicked.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		AppDriver.idle();
	}

	private static View rowView(ShoucangListActivity list, int position) {
		ListView lv = list.findViewById(R.id.lv_shoucanglist);
		// Rows past the last visible one have no child view, so the list is scrolled there first.
		if (position > lv.getLastVisiblePosition()) {
			lv.setSelection(position);
		}
		AppDriver.idle();
		// Children are indexed from the first visible row, so the adapter position is shifted by
		// it.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String row(ShoucangListActivity list, int position) {
		View row = rowView(list, position);
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.tv_ticainame, R.id.tv_biaoti, R.id.tv_niandai, R.id.tv_zuozhename,
				R.id.tv_samenum, R.id.tv_shici_zhaiyao}) {
			// Joins genre, title, dynasty, author, time and summary with "|", putting no bar
			// before the first.
			s.append(s.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		}
		return s.toString();
	}

	private static void tapField(ShoucangListActivity list, int position, int id) {
		rowView(list, position).findViewById(id).performClick();
		AppDriver.idle();
	}

	/** Drags the row left to open its menu, then taps the menu item (0 打开修改, 1 分享, 2 删除). */
	private static void swipeAndTap(ShoucangListActivity list, int position, int index) {
		ListView lv = list.findViewById(R.id.lv_shoucanglist);
		View row = rowView(list, position);
		float y = row.getTop() + 20;
		int right = row.getRight();
		// Starts near the right edge, moves 25px left to pass the drag threshold, then drags to
		// x=5 to fully open the menu.
		AppDriver.touch(lv, MotionEvent.ACTION_DOWN, right - 5, y);
		AppDriver.touch(lv, MotionEvent.ACTION_MOVE, right - 30, y);
		AppDriver.touch(lv, MotionEvent.ACTION_MOVE, 5, y);
		AppDriver.touch(lv, MotionEvent.ACTION_UP, 5, y);
		AppDriver.idle();
		// The menu items are 80, 60 and 50 dp wide from left to right and end at the row's right
		// edge.
		int[] widths = {list.dpToPx(80), list.dpToPx(60), list.dpToPx(50)};
		// Starts 5px inside the first item; for index 2 this gives right - 80dp - 60dp - 50dp + 5
		// + 80dp + 60dp, i.e. 5px inside the last item.
		float x = right - widths[0] - widths[1] - widths[2] + 5;
		for (int i = 0; i < index; i++) {
			x += widths[i];
		}
		AppDriver.touch(lv, MotionEvent.ACTION_DOWN, x, y);
		AppDriver.touch(lv, MotionEvent.ACTION_UP, x, y);
		AppDriver.idle();
	}
}
