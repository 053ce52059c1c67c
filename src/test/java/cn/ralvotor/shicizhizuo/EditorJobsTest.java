/*
 * Drives MainActivity as a user would: setting editor text, tapping labelled views, picking
 * options-menu items, touching the editor and following the screens it starts. Results are read
 * from what the editor paints, from dialogs, toasts, the clipboard, files under AppPaths.poemDir
 * and shared preferences. Several tests depend on state that outlives one activity, such as static
 * fields of MainActivity and Global, the saved draft and the favourites. restart() waits for
 * Global to answer before it recreates the screen.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The jobs of the main screen, driven from the app's start as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
	private static XieshiEdit editor(MainActivity main) {
		return (XieshiEdit) main.findViewById(R.id.ev_xieshi);
	}

	private static TextView title(MainActivity main) {
		return (TextView) main.findViewById(R.id.ev_biaoti);
	}

	/** What the editor paints as text, one "text" + colour letter (N P R O, T template) a call. */
	private static List<String> painted(MainActivity main) {
		List<String> out = new ArrayList<>();
		// Records each drawText call instead of drawing. The bitmap only gives the canvas its 600
		// by 3000 size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 3000, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				int c = paint.getColor();
				int[] m = MainActivity.toneMarks;
				// Compares against MainActivity.toneMarks entries 5 to 8 and LTGRAY. Any other
				// colour is written in hex, so an unexpected colour shows up in the assertion
				// message.
				out.add(text + (c == m[5] ? "P" : c == m[6] ? "N" : c == m[7] ? "R" : c == m[8] ? "O"
						: c == Color.LTGRAY ? "T" : Integer.toHexString(c)));
			}
		};
		// Only the drawText(String, float, float, Paint) overload is recorded. Calls through other
		// overloads reach the real canvas and are missed.
		editor(main).draw(canvas);
		return out;
	}

	private static void tap(Activity screen, String label) {
		// Throws NullPointerException when no view shows exactly this label.
		AppDriver.viewWithText(screen.getWindow().getDecorView(), label).performClick();
		AppDriver.idle();
	}

	/** Picks the item from the options menu the screen creates. */
	static void menu(MainActivity main, int id) {
		// A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill.
		Menu m = new PopupMenu(main, editor(main)).getMenu();
		main.onCreateOptionsMenu(m);
		// findItem returns null for an id the screen did not add. The item must also be reported
		// as handled.
		assertTrue(main.onOptionsItemSelected(m.findItem(id)));
		AppDriver.idle();
	}

	/** Touches the editor right after its last character. */
	private static void touchEnd(MainActivity main) {
		XieshiEdit ed = editor(main);
		AppDriver.idle();
		Layout l = ed.getLayout();
		// The last line's baseline minus 2 pixels, shifted by the top padding, places the touch
		// inside that line. x sits 9 pixels from the right edge, past the final character.
		float y = ed.getTotalPaddingTop() + l.getLineBaseline(l.getLineCount() - 1) - 2;
		long t = SystemClock.uptimeMillis();
		ed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ed.getWidth() - 9, y, 0));
		// A down followed 50 ms later by an up makes a tap that moves the cursor. The assertion
		// checks that it landed at the end of the text.
		ed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, ed.getWidth() - 9, y, 0));
		AppDriver.idle();
		assertEquals(ed.length(), ed.getSelectionStart());
	}

	/** Writes text ending in 重, touches after it and picks reading 1 (zhòng, 仄). */
	private static void choosePolyphone(MainActivity main, String text) {
		editor(main).setText(text);
		touchEnd(main);
		// A touch after 重 must start MainTopRightDialog, otherwise startNext fails.
		MainTopRightDialog d = AppDriver.startNext(main, MainTopRightDialog.class);
		assertEquals("选择 ‘重’ 的读音", AppDriver.text(d, R.id.tv_duoyinzi_tishi));
		d.findViewById(R.id.tv_duoyinzi1).performClick();
		assertTrue(d.isFinishing());
	}

	/** Opens the template list from the template name and taps the first name there. */
	private static void chooseFirstTemplate(MainActivity main) {
		// Global is static, so a key left behind by an earlier test would otherwise carry into
		// this list.
		Global.searchKey = "";
		main.findViewById(R.id.tv_ticai).performClick();
		GelvListActivity list = AppDriver.startNext(main, GelvListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_gelvlist);
		// getChildAt counts visible rows, which start at position 0 here.
		rows.getChildAt(0).findViewById(R.id.tv_gelv_name).performClick();
		assertTrue(list.isFinishing());
		// The list activity is built separately, so its result code is delivered to main by hand.
		shadowOf(main).receiveResult(new Intent(main, GelvListActivity.class), shadowOf(list).getResultCode(), null);
		AppDriver.idle();
	}

	/** Leaves the app once the engine has loaded, and starts it again. */
	private static ActivityController<MainActivity> restart(ActivityController<MainActivity> c) {
		// A non-null hint for 春 is taken as the sign that loading has finished. The wait is
		// bounded by idleUntil's 60 seconds.
		AppDriver.idleUntil(() -> Global.GetTishici("春") != null);
		// Full teardown of the old instance. The draft must survive it, and callers check the
		// rebuilt screen for it.
		c.pause().stop().destroy();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static String clip(MainActivity main) {
		ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Throws when nothing has been copied.
		return String.valueOf(cb.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void writingDrawsTonesInRuleColoursWithTemplateBelow() {
		MainActivity main = AppDriver.startMain();
		editor(main).setText("山重程，\n水山程，");
		// Ten calls come from two lines of five: three characters, the comma, and the rhyme note
		// of the line's last character.
		List<String> p = painted(main);
		// 长相思 line 1 is 中仄平: 重 is undecided under 仄 (purple), 山 (平) breaks 仄 (red)
		assertEquals(Arrays.asList("平N", "多P", "平N", "，N", "(平11_八庚)N", "仄N", "平R", "平N", "，N",
				"(平11_八庚)N"), p.subList(0, 10));
		// The eleventh call is the template line, painted LTGRAY.
		assertEquals("中仄平（韵），T", p.get(10));
	}

	@Test
	public void checkShowsFindingsAndRepeatedChars() {
		MainActivity main = AppDriver.startMain();
		editor(main).setText("山山程，\n水一程，");
		painted(main);
		tap(main, "检查");
		assertEquals("格律检查结果", AppDriver.dialogTitle());
		assertTrue(AppDriver.dialogMessage().contains("!红色：失平仄"));
		// The message ends with the repeated-character count. 程 closes both lines, so it counts 2.
		assertTrue(AppDriver.dialogMessage().endsWith("重字：‘程’ 2个\n"));
	}

	@Test
	public void rhymeTableChoiceSwitchesClearsPolyphonesAndRedraws() {
		MainActivity main = AppDriver.startMain();
		choosePolyphone(main, "重");
		// With reading 1 chosen, 重 is painted 仄 with its own rhyme note.
		assertEquals(Arrays.asList("仄N", "(仄1_二肿)N"), painted(main).subList(0, 2));
		main.findViewById(R.id.tv_yunbiao).performClick();
		assertEquals("选择韵表", AppDriver.dialogTitle());
		// Item 0 of the table dialog is expected to be 平水韵.
		shadowOf(AppDriver.dialog()).clickOnItem(0);
		AppDriver.idle();
		assertEquals("平水韵", AppDriver.text(main, R.id.tv_yunbiao));
		// The chosen readings are cleared on the switch, so 重 goes back to the undecided 多 under
		// the new table.
		assertEquals("", main.duoyinziMap.toString());
		assertTrue(editor(main).isDirty());
		assertEquals(Arrays.asList("多N", "(上平二冬)N"), painted(main).subList(0, 2));
	}

	@Test
	public void templateChoiceShowsItSwitchesTableAndIsRecorded() {
		MainActivity main = AppDriver.startMain();
		chooseFirstTemplate(main);
		String name = "五言绝句：首句入韵平起";
		assertEquals(name, AppDriver.text(main, R.id.tv_ticai));
		assertEquals("平水韵", AppDriver.text(main, R.id.tv_yunbiao));
		// getTicaiLines is static, so the template is read from the class rather than this
		// instance.
		assertEquals("平平仄仄平（韵），", MainActivity.getTicaiLines()[0]);
		main.findViewById(R.id.tv_ticai).performClick();
		GelvListActivity list = AppDriver.startNext(main, GelvListActivity.class);
		// After 用过 only one row shows, and it is the template just chosen, which proves the choice
		// was recorded.
		tap(list, "用过");
		ListView rows = (ListView) list.findViewById(R.id.lv_gelvlist);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(name, ((GelvRecord) rows.getAdapter().getItem(0)).title);
	}

	@Test
	public void polyphoneChoiceChangesToneAndSurvivesRestart() {
		// Built through a controller so that restart() can tear this instance down.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		editor(main).setText("山");
		touchEnd(main);
		// 山 is expected to start no screen, unlike 重 below.
		assertNull(shadowOf(main).getNextStartedActivity());
		editor(main).setText("山重");
		// Before any choice, 重 is painted 多 in the P colour.
		assertEquals(Arrays.asList("平N", "多P", "(平1_二冬)N"), painted(main).subList(0, 3));
		choosePolyphone(main, "山重");
		assertEquals(Arrays.asList("平N", "仄N", "(仄1_二肿)N"), painted(main).subList(0, 3));
		main = restart(c).get();
		assertEquals("山重", editor(main).getText().toString());
		assertEquals(Arrays.asList("平N", "仄N", "(仄1_二肿)N"), painted(main).subList(0, 3));
	}

	@Test
	public void undoRedoStepThroughHistoryWithEndMessages() {
		MainActivity main = AppDriver.startMain();
		XieshiEdit ed = editor(main);
		ed.append("山");
		// Two appends make two history steps, so the first undo removes 一程， and the second removes
		// 山.
		ed.append("一程，");
		tap(main, "撤销");
		assertEquals("山", ed.getText().toString());
		tap(main, "撤销");
		assertEquals("", ed.getText().toString());
		tap(main, "撤销");
		assertEquals("没有可撤销(Undo)的了", AppDriver.toast());
		tap(main, "重做");
		tap(main, "重做");
		assertEquals("山一程，", ed.getText().toString());
		tap(main, "重做");
		assertEquals("没有可重做(Redo)的了", AppDriver.toast());
	}

	@Test
	public void editMenuPastesFormatsSavesTextFileAndClears() throws Exception {
		MainActivity main = AppDriver.startMain();
		ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Title, byline and poem on three lines. After item 201 the first two lines are expected
		// in the title and the third in the editor.
		cb.setText("秋思\n文/马致远\n枯藤老树昏鸦，小桥流水人家，古道西风瘦马。");
		menu(main, 201);
		assertEquals("秋思\n文/马致远", title(main).getText().toString());
		assertEquals("枯藤老树昏鸦，小桥流水人家，古道西风瘦马。", editor(main).getText().toString());
		menu(main, 202);
		assertEquals("枯藤老树昏鸦，\n小桥流水人家，\n古道西风瘦马。\n\n\n\n\n\n\n\n", editor(main).getText().toString());
		// The saved file name begins with the template, the title and the byline, with the title's
		// newline written as 。 and its / as 、.
		FilenameFilter mine = (d, n) -> n.startsWith("智写【长相思】秋思。文、马致远") && n.endsWith(".txt");
		File dir = new File(AppPaths.poemDir);
		// listFiles returns null for a missing folder, hence the exists check. Old copies are
		// deleted so that exactly one new file can be counted.
		for (File f : dir.exists() ? dir.listFiles(mine) : new File[0]) {
			f.delete();
		}
		menu(main, 203);
		File[] made = dir.listFiles(mine);
		assertEquals(1, made.length);
		assertTrue(new String(Files.readAllBytes(made[0].toPath()), StandardCharsets.UTF_8).contains("古道西风瘦马。"));
		menu(main, 11);
		// Item 11 asks first. After confirming, the title is empty and the editor holds only
		// newlines.
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", title(main).getText().toString());
		assertEquals("\n\n\n\n\n\n\n\n\n", editor(main).getText().toString());
	}

	@Test
	public void copyMenusFillClipboardAndShare() {
		MainActivity main = AppDriver.startMain();
		title(main).setText("秋思");
		editor(main).setText("山一程，");
		menu(main, 101);
		// Item 101 opens a dialog. Confirming it fills the clipboard with the template name, the
		// title and the poem.
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("【长相思】秋思\n\n山一程，\n", clip(main));
		menu(main, 102);
		assertEquals("山一程，", clip(main));
		menu(main, 103);
		// This copy adds, under the poem, its tone line with the rhyme note and the template
		// lines.
		assertTrue(clip(main).startsWith("【长相思】\n秋思\n\n山一程，\n平仄平，(平11_八庚)\n中仄平（韵），\n中仄平（韵），"));
		menu(main, 20);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Item 20 starts a chooser. The ACTION_SEND intent is carried inside its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("山一程，\n\n ~~~分享自"));
	}

	@Test
	public void viewAndHelpMenusShowTablesNotesLinksAndTexts() throws Exception {
		MainActivity main = AppDriver.startMain();
		editor(main).setText("山一程，");
		menu(main, 701);
		assertTrue(AppDriver.dialogMessage().startsWith("“程”(平，平11_八庚)\n平11_八庚\n"));
		menu(main, 702);
		assertEquals("长相思", AppDriver.dialogTitle());
		assertTrue(AppDriver.dialogMessage().startsWith("双调三十六字"));
		menu(main, 704);
		assertTrue(AppDriver.dialogMessage().startsWith("=================\n平1_一东\n"));
		// Each of these items starts an ACTION_VIEW intent, taken off the queue once per pass.
		for (int id : new int[] { 703, 705 }) {
			menu(main, id);
			assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		}
		menu(main, 903);
		assertTrue(AppDriver.dialogMessage().contains("紫色"));
		menu(main, 904);
		// Read from the same asset, so the dialog must show exactly its text, apart from leading
		// and trailing whitespace.
		String news = new String(main.getAssets().open("update_news.txt").readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(news.trim(), AppDriver.dialogMessage().trim());
		menu(main, 902);
		assertEquals("关于", AppDriver.dialogTitle());
		// Item 901 shows a dialog whose view is an EditText. The name lands in the static
		// MainActivity.author and so outlives this test.
		menu(main, 901);
		((EditText) shadowOf(AppDriver.dialog()).getView()).setText("某某");
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("某某", MainActivity.author);
	}

	@Test
	public void saveAsksPenNameThenStoresAndRefusesEmpty() {
		MainActivity main = AppDriver.startMain();
		// Counted first because favourites outlive the activity and may already hold entries from
		// other tests.
		int before = ShoucangListActivity.loadFavorites(main).size();
		title(main).setText("秋思");
		editor(main).setText("山一程，");
		menu(main, 10);
		assertEquals("请输入你的笔名", AppDriver.dialogTitle());
		((EditText) shadowOf(AppDriver.dialog()).getView()).setText("某某");
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("已保存", AppDriver.toast());
		List favorites = ShoucangListActivity.loadFavorites(main);
		assertEquals(before + 1, favorites.size());
		// The newest favourite is expected first in the list.
		assertEquals("某某", ((Poem) favorites.get(0)).getAuthor());
		title(main).setText("");
		editor(main).setText("");
		menu(main, 10);
		// Nothing is added for an empty title and poem, so the count stays at before + 1.
		assertEquals("标题和诗都是空的，不用保存", AppDriver.toast());
		assertEquals(before + 1, ShoucangListActivity.loadFavorites(main).size());
	}

	@Test
	public void draftIsKeptFavoritesBackedUpAndBackTwiceExits() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ralvotor_shicizhizuo", 0);
		// 40 can never equal a day of the month, so after start-up the backup must exist and
		// today's day must be stored.
		prefs.edit().putInt("autosave_dateno", 40).commit();
		File backup = new File(AppPaths.poemDir, "自动备份的全部诗词作品.txt");
		backup.delete();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		assertTrue(backup.exists());
		// Day of month in GMT+08:00, the zone the stored value is compared in.
		int today = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(Calendar.DATE);
		assertEquals(today, prefs.getInt("autosave_dateno", 0));
		chooseFirstTemplate(main);
		choosePolyphone(main, "重");
		title(main).setText("秋思");
		menu(main, 101);
		// Picks item 0 of the dialog from item 101, then confirms it.
		shadowOf(AppDriver.dialog()).clickOnItem(0);
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		main = restart(c).get();
		assertEquals("秋思", title(main).getText().toString());
		assertEquals("重", editor(main).getText().toString());
		assertEquals("五言绝句：首句入韵平起", AppDriver.text(main, R.id.tv_ticai));
		assertEquals("平水韵", AppDriver.text(main, R.id.tv_yunbiao));
		// Static, and shows 重 as 仄 with its rhyme under the table, so the chosen reading came back
		// after the restart.
		assertEquals("仄(上声二肿)", MainActivity.toYunbiaoLines("重")[0]);
		assertEquals("标题，作者，诗文，", AppConstants.columnLabels);
		// The first back press only warns with a toast. The second one finishes the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", AppDriver.toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void rightSlideTipShowsOnHintListUntilCheckboxTurnsItOff() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		editor(main).append("春");
		AppDriver.idle();
		// The first hint after typing 春 is expected to start the right-slide tip screen.
		Intent tip = shadowOf(main).getNextStartedActivity();
		assertEquals(TishiRightSildeActivity.class.getName(), tip.getComponent().getClassName());
		// Built from the tip intent. Ticking its checkbox is expected to turn the tip off, and a
		// touch then closes the screen.
		ActivityController<TishiRightSildeActivity> t = Robolectric.buildActivity(TishiRightSildeActivity.class, tip).setup();
		((CheckBox) t.get().findViewById(R.id.checkbox_tishi)).performClick();
		long now = SystemClock.uptimeMillis();
		t.get().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(t.get().isFinishing());
		t.pause().stop().destroy();
		editor(main).append("风");
		AppDriver.idle();
		// With the tip off, the next hint starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		c.pause();
		// Read after pause. The test expects tishiRightslide to be stored as 0. The default of 1
		// is what the read would give if the key were missing.
		assertEquals(0, main.getSharedPreferences("ralvotor_zxsc_Setting", 0).getInt("tishiRightslide", 1));
	}
}
