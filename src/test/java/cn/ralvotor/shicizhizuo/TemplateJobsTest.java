/*
 * Drives the template list and editor through Robolectric, starting from the main screen's genre
 * field. openList, openEditor and the item taps keep the last started intent in sent, so results
 * can be fed back by hand with receiveResult to the main screen or the list. The used-templates
 * history, the user template table and Global.searchKey persist between openings, and the tests
 * check what each screen shows after returning. Swipe menus are reached with raw touch drags, with
 * tap points computed from the menu's item widths.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The template list and the template editor, reached from the main screen's template name. */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {
	private MainActivity main;
	/**
	 * Holds the intent the current child screen was started with, for handing its result back.
	 */
	private Intent sent;

	@Before
	public void start() {
		// Global.searchKey is static, so it is cleared to keep a key from an earlier test from
		// filtering the list.
		Global.searchKey = "";
		main = AppDriver.startMain();
		// Tests wait for this flag to become 3 before opening any screen.
		AppDriver.idleUntil(() -> MainActivity.shoucangSelection[10] == 3);
	}

	@Test
	public void listShowsTemplatesAndOpensOnUsedOnes() {
		GelvRecord own = new GelvRecord();
		own.fill("我的小令", "平平仄（韵）。", "", "", "");
		// The user template is stored before the list opens so it counts among the 47 entries.
		new UserGelvDao(main).update(own);
		GelvListActivity list = openList();
		// 47 is the 46 built-in templates plus 我的小令.
		assertEquals(47, shown(list).size());
		assertTrue(shown(list).containsAll(Arrays.asList("长相思", "天净沙", "五言绝句：首句不入韵仄起", "我的小令")));
		list.finish();
		choose("如梦令");
		choose("浣溪沙");
		list = openList();
		// Once templates have been used, the list opens on them, most recently chosen first.
		assertEquals(Arrays.asList("浣溪沙", "如梦令"), shown(list));
		click(list, "全部");
		assertEquals(47, shown(list).size());
		click(list, "我的");
		// The "我的" button puts that key in the search box, which shows only user templates.
		assertEquals("我的", list.searchEditText.getText().toString());
		assertEquals(Arrays.asList("我的小令"), shown(list));
		click(list, "用过");
		assertEquals(Arrays.asList("浣溪沙", "如梦令"), shown(list));
	}

	@Test
	public void searchAsYouType() {
		GelvListActivity list = openList();
		// Typing filters at once; "双红" finds 长相思 though neither character is in its title.
		type(list, "双红");
		assertEquals(Arrays.asList("长相思"), shown(list));
		type(list, "江南");
		assertEquals(Arrays.asList("忆江南", "望江南"), shown(list));
		type(list, "YJN");
		// Upper-case initials still match, here only 忆江南.
		assertEquals(Arrays.asList("忆江南"), shown(list));
		// Initials of 五言绝句 match its four variants.
		type(list, "wyjj");
		assertEquals(4, shown(list).size());
		type(list, "");
		assertEquals(46, shown(list).size());
		list.finish();
		list = openList();
		// The search key is not kept between openings.
		assertEquals("", list.searchEditText.getText().toString());
		assertEquals(46, shown(list).size());
	}

	@Test
	public void tapNameChoosesItAndClosesList() {
		GelvListActivity list = openList();
		type(list, "如梦");
		row(list, 0).findViewById(R.id.tv_gelv_name).performClick();
		assertTrue(list.isFinishing());
		// Tapping a name returns result code 1, and the main screen then shows that name as its
		// genre.
		assertEquals(1, shadowOf(list).getResultCode());
		shadowOf(main).receiveResult(sent, 1, null);
		assertEquals("如梦令", AppDriver.text(main, R.id.tv_ticai));
	}

	@Test
	public void swipeMenuCopiesExplainsShowsLinesAndDeletes() {
		GelvListActivity list = openList();
		type(list, "江南");
		// Built-in rows have three swipe items: 0 copies into the editor, 1 explains, 2 shows the
		// tone lines; user rows add 3 to delete.
		swipeTap(list, 1, 1);
		assertEquals("望江南", AppDriver.dialogTitle());
		assertTrue(AppDriver.dialogMessage().startsWith("别名：忆江南\n\n单调二十七字"));
		swipeTap(list, 0, 2);
		assertTrue(AppDriver.dialogMessage().startsWith("别名：望江南、梦江南、江南好、谢秋娘、春去也\n\n平中仄，\n中仄仄平平（韵）。\n"));
		swipeTap(list, 0, 0);
		assertTrue(AppDriver.toast().startsWith("这是软件内含格律"));
		// The copy opens the editor with the name prefixed by "我的" and the built-in lines in the
		// body.
		GelvEditActivity editor = openEditor(list);
		assertEquals("我的忆江南", AppDriver.text(editor, R.id.ev_gelv_name));
		assertTrue(AppDriver.text(editor, R.id.ev_gelv_gelv).startsWith("平中仄，\n"));
		click(editor, "保存");
		back(list, editor, "保存退出");
		// The saved copy is a user template and matches the current "江南" key, so it appears after
		// the built-in ones.
		assertEquals(Arrays.asList("忆江南", "望江南", "我的忆江南"), shown(list));
		longPress(list, 2);
		assertEquals("2 long click", AppDriver.toast());
		// Item 3 deletes only after confirmation, and the template is gone from the user table
		// too.
		swipeTap(list, 2, 3);
		assertTrue(AppDriver.dialogMessage().endsWith("确认删除该格律吗？"));
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("忆江南", "望江南"), shown(list));
		assertNull(findUser("我的忆江南"));

		// a template saved without notes explains itself with nothing, not "null"
		click(list, "新建");
		editor = openEditor(list);
		type(editor, R.id.ev_gelv_name, "江南小令");
		type(editor, R.id.ev_gelv_gelv, "平平仄（韵）。");
		back(list, editor, "保存退出");
		// Item 1 of the user template made without notes must show an empty message.
		swipeTap(list, 2, 1);
		assertEquals("我的江南小令", AppDriver.dialogTitle());
		assertEquals("", AppDriver.dialogMessage());
	}

	@Test
	public void menuClearsUsedHistoryAndOpensEmptyEditor() {
		choose("如梦令");
		GelvListActivity list = openList();
		assertEquals(Arrays.asList("如梦令"), shown(list));
		Menu menu = menu(list);
		// Item 10 clears the used history, both on screen and in the stored "usedticai"
		// preference.
		list.onOptionsItemSelected(menu.findItem(10));
		assertEquals("已清空曾用过词牌格律的历史记录 ", AppDriver.toast());
		assertEquals(0, shown(list).size());
		assertEquals("", main.getSharedPreferences("ralvotor_zxsc_Setting", Context.MODE_PRIVATE)
				.getString("usedticai", null));
		// Item 20 opens an empty editor, like "新建".
		list.onOptionsItemSelected(menu.findItem(20));
		assertEquals("", AppDriver.text(openEditor(list), R.id.ev_gelv_name));
		click(list, "新建");
		GelvEditActivity editor = openEditor(list);
		assertEquals("", AppDriver.text(editor, R.id.ev_gelv_gelv));
		// A new template defaults to radio1.
		assertTrue(((RadioButton) editor.findViewById(R.id.radio1)).isChecked());
	}

	@Test
	public void editorPastesClearsAndSaves() {
		GelvListActivity list = openList();
		click(list, "新建");
		GelvEditActivity editor = openEditor(list);
		click(editor, "保存");
		assertEquals("没有格律名，不能保存", AppDriver.dialogMessage());
		// Pasting fills the name from the text before the first space, the notes from the whole
		// clip, and the body from the tone marks: 叶 becomes （韵）, 句 and 读 end lines with "，".
		paste(editor, "小令 平平仄叶，仄平平句读");
		assertEquals("小令", AppDriver.text(editor, R.id.ev_gelv_name));
		assertEquals("小令 平平仄叶，仄平平句读", AppDriver.text(editor, R.id.ev_gelv_shuoming));
		assertEquals("平平仄（韵），\n仄平平，\n", AppDriver.text(editor, R.id.ev_gelv_gelv));
		click(editor, "清空格律");
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", AppDriver.text(editor, R.id.ev_gelv_gelv));
		click(editor, "保存");
		assertEquals("格律为空，不能保存", AppDriver.dialogMessage());
		paste(editor, "仄仄平平韵");
		((RadioButton) editor.findViewById(R.id.radio0)).setChecked(true);
		click(editor, "保存");
		// The saved name gets "我的" added, the second paste was joined to the notes after a blank
		// line, radio0 gives type 0, and pinyin holds the initials of the full name.
		assertEquals("已保存我的格律", AppDriver.toast());
		GelvRecord saved = findUser("我的小令");
		assertEquals("仄仄平平（韵）。", saved.getBody());
		assertEquals("小令 平平仄叶，仄平平句读\n\n仄仄平平韵", saved.description);
		assertEquals(0, saved.getType());
		assertEquals("wdxl", saved.pinyin);
		back(list, editor, "不保存退出");
		type(list, "我的");
		// Item 0 on a user template opens it in the editor with its stored type checked.
		swipeTap(list, 0, 0);
		editor = openEditor(list);
		assertTrue(((RadioButton) editor.findViewById(R.id.radio0)).isChecked());
		((RadioButton) editor.findViewById(R.id.radio2)).setChecked(true);
		click(editor, "保存");
		assertEquals(2, findUser("我的小令").getType());
	}

	@Test
	public void editorLeavesByExitDialogOrMenuDelete() {
		GelvListActivity list = openList();
		type(list, "我的");
		click(list, "新建");
		GelvEditActivity editor = openEditor(list);
		paste(editor, "小令 平平仄韵");
		click(editor, "保存");
		editor.onBackPressed();
		// After saving, back still asks, and its positive button keeps the editor open.
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(!editor.isFinishing());
		back(list, editor, "不保存退出");
		// The list keeps its "我的" key after the editor returns.
		assertEquals("我的", list.searchEditText.getText().toString());
		assertEquals(Arrays.asList("我的小令"), shown(list));
		click(list, "新建");
		editor = openEditor(list);
		paste(editor, "长调 仄仄平韵");
		back(list, editor, "保存退出");
		assertEquals(Arrays.asList("我的小令", "我的长调"), shown(list));
		click(list, "新建");
		editor = openEditor(list);
		paste(editor, "短句 平仄韵");
		click(editor, "保存");
		assertEquals("我的短句", findUser("我的短句").title);
		((RoboMenuItem) menu(editor).findItem(0)).click();
		assertTrue(editor.isFinishing());
		shadowOf(list).receiveResult(sent, shadowOf(editor).getResultCode(), null);
		AppDriver.idle();
		assertEquals(Arrays.asList("我的小令", "我的长调"), shown(list));
		assertNull(findUser("我的短句"));
	}

	private GelvListActivity openList() {
		main.findViewById(R.id.tv_ticai).performClick();
		// peekNextStartedActivity keeps the intent in the queue so startNext can still launch it.
		sent = shadowOf(main).peekNextStartedActivity();
		return AppDriver.startNext(main, GelvListActivity.class);
	}

	private void choose(String name) {
		GelvListActivity list = openList();
		click(list, "全部");
		// Shows all templates, then scrolls the chosen one into view, because row only reads
		// visible children.
		int position = shown(list).indexOf(name);
		((ListView) list.findViewById(R.id.lv_gelvlist)).setSelection(position);
		AppDriver.idle();
		row(list, position).findViewById(R.id.tv_gelv_name).performClick();
		// Delivering the result records the name as used.
		shadowOf(main).receiveResult(sent, shadowOf(list).getResultCode(), null);
	}

	private GelvEditActivity openEditor(GelvListActivity list) {
		sent = shadowOf(list).peekNextStartedActivity();
		return AppDriver.startNext(list, GelvEditActivity.class);
	}

	/** Leaves the editor by back and the exit dialog's button, and hands its result to the list. */
	private void back(GelvListActivity list, GelvEditActivity editor, String button) {
		editor.onBackPressed();
		// Clicks whichever of the negative or neutral buttons carries the given label.
		for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
			if (AppDriver.dialog().getButton(which).getText().toString().equals(button))
				AppDriver.clickDialogButton(which);
		assertTrue(editor.isFinishing());
		shadowOf(list).receiveResult(sent, shadowOf(editor).getResultCode(), null);
		AppDriver.idle();
	}

	private static List<String> shown(GelvListActivity list) {
		List<String> names = new ArrayList<String>();
		for (GelvRecord g : list.adapter.getItems())
			names.add(g.title);
		return names;
	}

	private static void type(GelvListActivity list, String key) {
		list.searchEditText.setText(key);
		AppDriver.idle();
	}

	private static void type(Activity editor, int id, String text) {
		((TextView) editor.findViewById(id)).setText(text);
	}

	private static View row(GelvListActivity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.lv_gelvlist);
		// Children are indexed from the first visible row, so the position is shifted by it.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void paste(Activity editor, String text) {
		((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", text));
		// The paste button reads the system clipboard, so the clip is set first.
		click(editor, "粘贴");
	}

	private static Menu menu(Activity a) {
		Menu menu = new RoboMenu(a);
		// onCreateOptionsMenu fills a RoboMenu so items can be found by id.
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	private static GelvRecord findUser(String name) {
		GelvRecord g = new GelvRecord();
		g.loadUserEntry(name);
		// loadUserEntry may leave another title, so only a matching title counts as found.
		return name.equals(g.title) ? g : null;
	}

	private static void click(Activity a, String text) {
		// Unlike a text search, find walks the views depth first and takes only a Button whose
		// text equals the label.
		Button b = find(a.getWindow().getDecorView(), text);
		b.performClick();
		AppDriver.idle();
	}

	private static Button find(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Drags the row left until its swipe menu is open, then taps the menu's item at index. */
	private static void swipeTap(GelvListActivity list, int position, int index) {
		ListView lv = (ListView) list.findViewById(R.id.lv_gelvlist);
		View r = row(list, position);
		float y = r.getTop() + r.getHeight() / 2f, right = lv.getWidth();
		AppDriver.touch(lv, MotionEvent.ACTION_DOWN, right - 10, y);
		AppDriver.touch(lv, MotionEvent.ACTION_MOVE, right - 60, y);
		AppDriver.touch(lv, MotionEvent.ACTION_MOVE, 10, y);
		AppDriver.touch(lv, MotionEvent.ACTION_UP, 10, y);
		int[] widths = {60, 50, 50, 50};
		// Rows of view type 1 get four menu items, others three.
		int items = list.adapter.getItemViewType(position) == 1 ? 4 : 3;
		float x = right;
		for (int i = items - 1; i > index; i--)
			x -= list.dpToPx(widths[i]);
		// Aims at the middle of the chosen item: with three items and index 1, x = right - 50dp -
		// 25dp.
		x -= list.dpToPx(widths[index]) / 2f;
		AppDriver.touch(lv, MotionEvent.ACTION_DOWN, x, y);
		AppDriver.touch(lv, MotionEvent.ACTION_UP, x, y);
		AppDriver.idle();
	}

	private static void longPress(GelvListActivity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.lv_gelvlist);
		View r = row(list, position);
		float y = r.getTop() + r.getHeight() / 2f;
		AppDriver.touch(lv, MotionEvent.ACTION_DOWN, 20, y);
		// Advances the looper past the long-press timeout while the finger is down so the long
		// click fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		AppDriver.touch(lv, MotionEvent.ACTION_UP, 20, y);
		AppDriver.idle();
	}
}
