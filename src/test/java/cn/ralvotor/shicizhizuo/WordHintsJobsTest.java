/*
 * Drives MainActivity under Robolectric the way a user would: it types into the XieshiEdit,
 * presses buttons found by their labels and taps rows of the sliding menu's list, then checks the
 * texts shown and what the editor holds. Other tests call Global's lookups directly on temporary
 * files made by write and index. Each test that loads such files reads AppPaths.vendorDir back in
 * a finally block, so later tests see that data again. start waits until the engine answers a
 * lookup, and startLoaded frees the engine first and then waits for the load the start runs
 * itself. rows, tapHint and drag work on the list's laid-out children and on window coordinates,
 * so the expected values depend on what is on screen.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Hint, related and antithesis words, the dictionary, the sliding menu and the engine's life. */
@RunWith(RobolectricTestRunner.class)
public class WordHintsJobsTest {
	@Test
	public void hints() throws Exception {
		MainActivity main = start();
		XieshiEdit ed = editor(main);
		type(ed, "春");
		assertTrue(main.getSlidingMenu().isOpen());
		assertEquals("“春”的联想词", AppDriver.text(main, R.id.tv_tishici));
		// The engine's hints for 春 are ~风;~色;~来;~草;~光, laid out two to a row, so five hints make
		// three rows and the last row holds only ~光.
		assertEquals("~风;~色|~来;~草|~光|", rows(main));
		// The ~ stands for the typed 春, so the text becomes 春风 and the cursor ends after it, at 2.
		tapHint(main, 0, R.id.tv_tishici1);
		assertEquals("春风", ed.getText().toString());
		assertEquals(2, ed.getSelectionStart());
		// The second tap replaces the first insertion instead of adding to it, so the text is 春草
		// and not 春风春草.
		tapHint(main, 1, R.id.tv_tishici2);
		assertEquals("春草", ed.getText().toString());

		// 41 hints scrolled to the end: the last row, one word, keeps nothing of the row whose view
		// it takes over
		File dir = Files.createTempDirectory("engine").toFile();
		// Each pass adds ;~ and one of 41 consecutive characters from 一; substring(1) then drops
		// the leading ';', so 41 hints make 21 rows and the last row has one word.
		String many = "";
		for (char c = '一'; c < '一' + 41; c++) {
			many += ";~" + c;
		}
		// Hint file layout: the key, a tab, then the hints joined by ';', one key per line.
		write(new File(dir, "zxsc_tsc.dat"), "春\t" + many.substring(1) + "\n");
		try {
			// ReadFile replaces the current data with the folder's files and gives 0 when it has
			// read them.
			assertEquals(0, Global.ReadFile(dir.getPath(), "zxsc_tsc.dat"));
			ed.setText("");
			type(ed, "春");
			ListView list = (ListView) main.findViewById(android.R.id.list);
			// Scrolling in steps makes the ListView reuse row views on the way down, and the check
			// on the last row depends on that reuse.
			for (int i = 0; i < 20; i++) {
				list.scrollListBy(list.getHeight() / 2);
			}
			AppDriver.idle();
			View last = list.getChildAt(list.getChildCount() - 1);
			// The 41st hint is '一' + 40, because the loop starts at offset 0.
			assertEquals("~" + (char) ('一' + 40), ((TextView) last.findViewById(R.id.tv_tishici1)).getText().toString());
			assertEquals("", ((TextView) last.findViewById(R.id.tv_tishici2)).getText().toString());
		} finally {
			// Reading AppPaths.vendorDir back in restores the data even when an assertion failed.
			assertEquals(0, Global.ReadFile(AppPaths.vendorDir, ""));
		}
	}

	@Test
	public void relatedWords() {
		MainActivity main = start();
		XieshiEdit ed = editor(main);
		ed.setText("青山");
		ed.setSelection(2);
		// The word buttons look up the text before the cursor, which here is 青山.
		button(main, "相关词").performClick();
		assertTrue(main.getSlidingMenu().isOpen());
		assertEquals("“青山”的相关词", AppDriver.text(main, R.id.tv_tishici));
		assertEquals("绿水;白发|白水;碧树|", rows(main));
		// A word without ~ is appended after the looked-up word, so 白发 gives 青山白发.
		tapHint(main, 0, R.id.tv_tishici2);
		assertEquals("青山白发", ed.getText().toString());
		// This tap replaces the earlier insertion 白发, so the result is 青山碧树.
		tapHint(main, 1, R.id.tv_tishici2);
		assertEquals("青山碧树", ed.getText().toString());
	}

	@Test
	public void antithesisWordsAndMoreSearch() {
		MainActivity main = start();
		XieshiEdit ed = editor(main);
		ed.setText("明月");
		ed.setSelection(2);
		button(main, "对偶词").performClick();
		assertEquals("“明月”的对偶词", AppDriver.text(main, R.id.tv_tishici));
		assertEquals("白云;浮云|落花;青山|", rows(main));
		Spinner lib = (Spinner) main.findViewById(R.id.spinner_lib);
		assertTrue(lib.isShown());
		lib.setSelection(1);
		// The wider search runs while a progress dialog shows, so waiting for the dialog to close
		// waits for the search.
		main.findViewById(R.id.bt_moresearch).performClick();
		android.app.Dialog progress = AppDriver.dialog();
		AppDriver.idleUntil(() -> !progress.isShowing());
		String tip = AppDriver.text(main, R.id.tv_tishici);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The tip must carry the adapter's hit count; with 12 hits it would start 搜到 “明月”对偶12
		// followed by a space.
		assertTrue(tip, tip.startsWith("搜到 “明月”对偶" + list.getAdapter().getCount() + " "));
		AppDriver.idle();
		View hit = list.getChildAt(0);
		// Each hit's summary colours the paired word with a ForegroundColorSpan, and the text
		// under the first span must be two characters long, like 明月.
		Spanned line = (Spanned) ((TextView) hit.findViewById(R.id.tv_shici_zhaiyao)).getText();
		ForegroundColorSpan mark = line.getSpans(0, line.length(), ForegroundColorSpan.class)[0];
		String paired = line.subSequence(line.getSpanStart(mark), line.getSpanEnd(mark)).toString();
		assertEquals(2, paired.length());
		hit.findViewById(R.id.layout_shici_zhaiyao).performClick();
		assertEquals("明月" + paired, ed.getText().toString());
		// the chosen library is offered again next time
		ed.setSelection(2);
		button(main, "对偶词").performClick();
		assertEquals("全宋词", lib.getSelectedItem());
	}

	@Test
	public void dictionary() {
		MainActivity main = start();
		XieshiEdit ed = editor(main);
		ed.setText("山中");
		ed.setSelection(2);
		// 字典 looks up only the one character before the cursor: in 山中 with the cursor at 2 that is
		// 中, which becomes the dialog's title.
		button(main, "字典").performClick();
		assertEquals("中", AppDriver.dialogTitle());
		assertEquals("zhōng 中间，内。\nzhòng 射中，正对上。", AppDriver.dialogMessage());
		ed.setText("龘");
		ed.setSelection(1);
		button(main, "字典").performClick();
		assertEquals("没有找到该字的字典", AppDriver.dialogMessage());
	}

	@Test
	public void slidingMenu() {
		MainActivity main = start();
		SlidingMenu menu = main.getSlidingMenu();
		XieshiEdit ed = editor(main);
		View content = (View) ((View) ed.getParent()).getParent();
		// The open menu should leave slidingmenu_offset of the content in view; for example, a
		// width of 480 and an offset of 60 put the content's left edge at 420.
		int menuWidth = menu.getWidth() - main.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
		main.getSlidingMenu().showMenu();
		// showMenu only starts the slide, and the content moves only while frames passes time and
		// draws the window.
		frames(main);
		assertEquals(menuWidth, content.getLeft());
		assertTrue(ed.isShown() && main.findViewById(R.id.menu_frame).isShown());
		// a tap on the editor's visible edge closes the menu
		drag(main, menu.getWidth() - 10, menu.getWidth() - 10);
		assertFalse(menu.isOpen());
		assertEquals(0, content.getLeft());
		// dragged open by the finger, then dragged shut
		drag(main, 20, menuWidth);
		assertTrue(menu.isOpen());
		assertEquals(menuWidth, content.getLeft());
		drag(main, menu.getWidth() - 10, 20);
		assertFalse(menu.isOpen());
		assertEquals(0, content.getLeft());
		// the editor gets the touches again
		boolean[] touched = { false };
		ed.setOnTouchListener((v, e) -> touched[0] = true);
		int[] at = new int[2];
		ed.getLocationInWindow(at);
		// A tap 30 pixels inside the editor's top-left corner; y is given because the default of
		// 300 may miss the editor.
		drag(main, at[0] + 30, at[0] + 30, at[1] + 30);
		assertTrue(touched[0]);
	}

	@Test
	public void engineLoadsAtStartRefillsAfterFavoritesAndIsFreedOnDestroy() {
		ActivityController<MainActivity> c = startLoaded();
		// Slot 10 of shoucangSelection holds 3 after the start's load; the menu item and
		// ShoucangListActivity below change it and then restore it.
		assertEquals(3, MainActivity.shoucangSelection[10]);
		assertEquals("~风;~色;~来;~草;~光", Global.GetTishici("春"));
		shadowOf(c.get()).clickMenuItem(12);
		assertEquals(0, MainActivity.shoucangSelection[10]);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		Robolectric.buildActivity(ShoucangListActivity.class, next).setup().pause();
		assertEquals(3, MainActivity.shoucangSelection[10]);
		// Destroying the main activity frees the engine: afterwards every lookup gives null until
		// ReadFile loads the data again.
		c.pause().stop().destroy();
		assertNull(Global.GetTishici("春"));
		assertNull(Global.GetWordInfo("明月", 2));
		assertNull(Global.GetZiDist("春"));
		assertEquals(0, Global.ReadFile(AppPaths.vendorDir, ""));
	}

	@Test
	public void engineReadsItsFilesAndGivesNullForUnknowns() throws Exception {
		startLoaded();
		File dir = Files.createTempDirectory("engine").toFile();
		// Lines may end in \r\n and may be blank; the \r never becomes part of a hint, since 月
		// gives ~光;明~.
		write(new File(dir, "zxsc_tsc.dat"), "月\t~光;明~\r\n春\t~风\r\n\n");
		// The fields after the word are tab-separated: for 春风, field 1 is 杨柳;夜雨 and field 2 is 秋月.
		// 明月 has only field 1, so its field 2 is null, and field 3 is null for every word.
		write(new File(dir, "zxsc_words.info"), "明月\t清风\n春风\t杨柳;夜雨\t秋月\n");
		// The file holds a backslash followed by n, and GetZiDist returns it as a real line break.
		write(new File(dir, "zxsc_zidist.dat"), "中\tzhōng 中间\\nzhòng 射中\n");
		try {
			// The second argument names a file that does not exist, and ReadFile still gives 0.
			assertEquals(0, Global.ReadFile(dir.getPath(), "橙色文件夹/中文文件.txt"));
			assertEquals("~风", Global.GetTishici("春"));
			assertEquals("~光;明~", Global.GetTishici("月"));
			assertEquals("杨柳;夜雨", Global.GetWordInfo("春风", 1));
			assertEquals("秋月", Global.GetWordInfo("春风", 2));
			assertNull(Global.GetWordInfo("明月", 2));
			assertNull(Global.GetWordInfo("春风", 3));
			assertEquals("zhōng 中间\nzhòng 射中", Global.GetZiDist("中"));
			assertNull(Global.GetTishici("山"));
			assertNull(Global.GetTishici(""));
			assertNull(Global.GetZiDist(null));
			// a folder without the files changes nothing
			assertEquals(3, Global.ReadFile(new File(dir, "none").getPath(), ""));
			assertEquals("~风", Global.GetTishici("春"));
			assertEquals(-1, Global.GetdataForGlobal(new int[10]));
			// the rhyme index: records of row, count, ids; 平水韵 and 词林正韵 have their own files
			String prefix = new File(dir, "poems").getPath();
			// Read as records: row 2 with ids 5 and 7, row 3 with id 9, row 2 with id 11, then row
			// 4 claiming 9 ids with only one id left in the file.
			index(prefix + "_psy.index", 2, 2, 5, 7, 3, 1, 9, 2, 1, 11, 4, 9, 1);
			index(prefix + "_clzy.index", 2, 1, 8);
			// The ids of every record for a row are joined by ';' in file order, so row 2 gives
			// 5;7;11.
			assertEquals("5;7;11", Global.GetShiIDasYunbu(2, 0, prefix));
			assertEquals("9", Global.GetShiIDasYunbu(3, 0, prefix));
			// Row 4's record runs past the end of the file, and the lookup gives null.
			assertNull(Global.GetShiIDasYunbu(4, 0, prefix));
			// A second argument of 1 reads the _clzy file and 0 reads the _psy file; 2 reads
			// neither and gives null.
			assertEquals("8", Global.GetShiIDasYunbu(2, 1, prefix));
			assertNull(Global.GetShiIDasYunbu(2, 2, prefix));
			assertNull(Global.GetShiIDasYunbu(2, 0, prefix + "x"));
		} finally {
			assertEquals(0, Global.ReadFile(AppPaths.vendorDir, ""));
		}
	}

	@Test
	public void insertTishiciReplacesTildeAndThePreviousInsertion() {
		MainActivity main = start();
		XieshiEdit ed = editor(main);
		main.showTishiciList("春");
		// Even on an empty editor the ~ becomes 春, giving 春风 with the cursor after it.
		main.insertTishici("春", "~风", true);
		assertEquals("春风", ed.getText().toString());
		assertEquals(2, ed.getSelectionStart());
		ed.setText("春风春");
		ed.setSelection(3);
		main.showTishiciList("春");
		// In 春风春 with the cursor at 3, the 春 before the cursor is replaced by the hint 东~, which
		// gives 东春.
		main.insertTishici("春", "东~", true);
		assertEquals("春风东春", ed.getText().toString());
		// ~~ replaces the earlier insertion 东春 with 春春.
		main.insertTishici("春", "~~", true);
		assertEquals("春风春春", ed.getText().toString());
		// without ~ a hint follows the typed character
		main.insertTishici("春", "风", true);
		// 风 replaces 春春 with 春风, the typed 春 followed by the hint.
		assertEquals("春风春风", ed.getText().toString());
		assertEquals(4, ed.getSelectionStart());
		// the last insertion is not before the cursor: insert, keep the rest
		ed.setSelection(1);
		main.insertTishici("春", "~雨", true);
		// The hint goes in at the cursor as 春 + 春雨 + 风春风, and the cursor moves to the hint's end,
		// at 3.
		assertEquals("春春雨风春风", ed.getText().toString());
		assertEquals(3, ed.getSelectionStart());
		main.insertTishici("春", "~", false);
		// With false the earlier insertion 春雨 stays, and 春 is added at the cursor.
		assertEquals("春春雨春风春风", ed.getText().toString());
	}

	@Test
	public void candidateRowsTipWordAndLibrary() {
		MainActivity main = start();
		XieshiEdit ed = editor(main);
		ed.setText("一半");
		ed.setSelection(2);
		button(main, "对偶词").performClick();
		assertEquals("三分;千重|麻姑|", rows(main));
		TishiciListFragment f = (TishiciListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		assertEquals("一半", f.getTipWord());
		ed.setText("龘龘");
		ed.setSelection(2);
		button(main, "对偶词").performClick();
		// With no candidates the list is empty and its empty view shows, yet the tip word remains
		// the looked-up word.
		assertEquals("", rows(main));
		assertEquals("龘龘", f.getTipWord());
		assertTrue(main.findViewById(android.R.id.empty).isShown());
		f.setMode(1);
		f.showTip("");
		assertEquals("", f.getTipWord());
		f.setMode(4);
		f.showTip("3 ");
		assertEquals("", f.getTipWord());
		f.selectLib("全宋词");
		assertEquals("全宋词", f.getSelectedLib());
		f.selectLib("乐府");
		// A name that is not among the libraries selects 全唐诗, not the 全宋词 chosen before.
		assertEquals("全唐诗", f.getSelectedLib());
	}

	private static MainActivity start() {
		MainActivity main = AppDriver.startMain();
		AppConstants.defaultMode = 0;
		// Waits until the dictionary answers for 春, that is, until the data has loaded.
		AppDriver.idleUntil(() -> Global.GetZiDist("春") != null);
		return main;
	}

	/** Starts the app on a freed engine, so that the start's own loading is awaited. */
	private static ActivityController<MainActivity> startLoaded() {
		// Freeing the engine first makes setup load it again, so the wait below sees that load.
		Global.unInitCpp();
		// The slot is reset so that the 3 awaited below comes from this start and not from an
		// earlier test.
		MainActivity.shoucangSelection[10] = 0;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AppConstants.defaultMode = 0;
		AppDriver.idleUntil(() -> MainActivity.shoucangSelection[10] == 3 && !loading());
		return c;
	}

	private static boolean loading() {
		// A thread counts as loading while any frame of its stack belongs to DataLoadTask itself;
		// frames of its nested or anonymous classes have other class names and do not count.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(DataLoadTask.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static XieshiEdit editor(MainActivity main) {
		XieshiEdit ed = (XieshiEdit) main.findViewById(R.id.ev_xieshi);
		ed.setText("");
		return ed;
	}

	private static void type(XieshiEdit ed, String s) {
		// Inserting at the cursor moves the cursor past s, as typing does.
		ed.getText().insert(ed.getSelectionStart(), s);
		AppDriver.idle();
	}

	private static View button(MainActivity main, String text) {
		return AppDriver.viewWithText(main.getWindow().getDecorView(), text);
	}

	/** The menu's rows as shown, each "first;second" or "first", ended by |. */
	private static String rows(MainActivity main) {
		AppDriver.idle();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		StringBuilder s = new StringBuilder();
		// Only the rows currently laid out are read, not every item of the adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row with an empty second word is written without ';', as in ~光|.
			String second = ((TextView) list.getChildAt(i).findViewById(R.id.tv_tishici2)).getText().toString();
			s.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_tishici1)).getText())
					.append(second.isEmpty() ? "" : ";" + second).append('|');
		}
		return s.toString();
	}

	private static void tapHint(MainActivity main, int row, int id) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// row is an index among the laid-out children, not an adapter position.
		list.getChildAt(row).findViewById(id).performClick();
	}

	/** Lets the menu's animation run: time passes and the window is drawn, frame by frame. */
	private static void frames(MainActivity main) {
		View d = main.getWindow().getDecorView();
		// Drawing into this window-sized bitmap is what lets the menu's computeScroll advance.
		Canvas canvas = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		// 16 frames of 20 ms make 320 ms, which outlasts the menu's 250 ms slide.
		for (int i = 0; i < 16; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			d.draw(canvas);
		}
	}

	private static void drag(MainActivity main, float fromX, float toX) {
		drag(main, fromX, toX, 300);
	}

	/** A finger put down at fromX, moved in six steps to toX and lifted, in window coordinates. */
	private static void drag(MainActivity main, float fromX, float toX, float y) {
		View d = main.getWindow().getDecorView();
		long t0 = SystemClock.uptimeMillis();
		// Step 0 is the DOWN, steps 1 to 6 are MOVEs, and step 7 is the UP, sent at toX like the
		// last MOVE.
		for (int i = 0; i <= 7; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Going from 20 to 320, x takes the values 20, 70, 120, 170, 220, 270, 320 and 320
			// again.
			float x = fromX + (toX - fromX) * Math.min(i, 6) / 6;
			// Events are 30 ms apart, so that example moves 50 px per step, about 1667 px per
			// second.
			MotionEvent e = MotionEvent.obtain(t0, t0 + 30 * i, action, x, y, 0);
			d.dispatchTouchEvent(e);
			e.recycle();
		}
		frames(main);
	}

	private static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	private static void index(String path, int... words) throws Exception {
		// Each int takes 4 little-endian bytes, so index(path, 2, 1, 8) writes 12 bytes.
		ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words) {
			b.putInt(w);
		}
		Files.write(new File(path).toPath(), b.array());
	}
}
