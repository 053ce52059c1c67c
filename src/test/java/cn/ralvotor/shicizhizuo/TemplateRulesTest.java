/*
 * Checks the rules under the template screens directly, without touch drags: how the editor's
 * paste turns tone marks into body lines and picks a name, how GelvRecord works out a type from
 * its stored old name or title, how loadByName resolves references, old names and the user table,
 * how the list filter matches keys, and the letter-shift and initials helpers in Global. Tests
 * that read built-in templates start the main screen and wait for its start-up flag first.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the template screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class TemplateRulesTest {

	@Test
	public void pasteTurnsMarksIntoCleanToneLines() {
		GelvEditActivity editor = Robolectric.buildActivity(GelvEditActivity.class).setup().get();
		// 句 ends a line with "，", 读 puts "、" inside it, 叶 closes it with "（韵）。".
		assertEquals("平平，\n仄仄、平（韵）。\n", pastedLines(editor, "平平句仄仄读平叶"));
		// A number after 韵 is kept in the mark.
		assertEquals("平（韵2）。\n仄仄（韵2）。\n", pastedLines(editor, "平韵2仄仄韵2"));
		// Punctuation already in the clip is dropped before the marks are applied.
		assertEquals("平仄（韵）。\n", pastedLines(editor, "平仄，、韵"));
		// The name before the first space and characters that are not tones are left out of the
		// body.
		assertEquals("中平（韵）。\n", pastedLines(editor, "句子 abc0 中平（韵）"));
		// Marks with no tones before them produce no lines.
		assertEquals("", pastedLines(editor, "句读叶"));
	}

	@Test
	public void pasteTakesNameBeforeFirstSpaceOnlyWhenNone() {
		GelvEditActivity editor = Robolectric.buildActivity(GelvEditActivity.class).setup().get();
		// Without a space no name is taken.
		paste(editor, "无空格平平韵");
		assertEquals("", text(editor, R.id.ev_gelv_name));
		paste(editor, "一二三四五六七八九十一二三四五六七八九十一 平韵");
		// The name is cut to its first twenty characters.
		assertEquals("一二三四五六七八九十一二三四五六七八九十", text(editor, R.id.ev_gelv_name));
		paste(editor, "  小令 平韵  ");
		// An existing name is never replaced by a later paste.
		assertEquals("一二三四五六七八九十一二三四五六七八九十", text(editor, R.id.ev_gelv_name));
		// Each paste is appended to the notes after a blank line.
		assertTrue(text(editor, R.id.ev_gelv_shuoming).endsWith("平韵\n\n小令 平韵"));
	}

	@Test
	public void typeComesFromStoredTypeThenTitle() {
		// A stored type in oldName wins over what the title suggests.
		assertEquals(0, type("我的词", "shi;"));
		assertEquals(1, type("我的诗", "ci;"));
		assertEquals(2, type("我的对", "dui;"));
		assertEquals(3, type("天净沙", "qu"));
		assertEquals(1, type("我的其他", "qita;"));
		// Titles or old names of 绝句 and 律诗 forms give 0, even when oldName is empty or null.
		assertEquals(0, type("五言绝句：首句入韵平起", "shi_wj_pq_ry"));
		assertEquals(0, type("五言绝仄韵", ""));
		assertEquals(0, type("七言律仄韵", null));
		// Titles with nothing to go by give 10, and other titles such as 如梦令 give 1.
		assertEquals(10, type("无格律", ""));
		assertEquals(10, type("", ""));
		assertEquals(1, type("如梦令", ""));
	}

	@Test
	public void loadByNameFollowsReferenceOldNameAndUserTable() {
		MainActivity main = AppDriver.startMain();
		AppDriver.idleUntil(() -> MainActivity.shoucangSelection[10] == 3);
		GelvRecord g = load("望江南");
		// 望江南 refers to 忆江南, taking its description while keeping its own initials and five
		// pieces.
		assertEquals("忆江南", g.altName);
		assertEquals(load("忆江南").description, g.description);
		assertEquals("wjn", g.pinyin);
		assertEquals(5, g.pieces.length);
		// An old name loads the entry that carries it.
		g = load("shi_wj_pq_ry");
		assertEquals("五言绝句：首句入韵平起", g.title);
		assertEquals(0, g.getType());
		g = load("不存在");
		// An unknown name leaves a single "。" piece.
		assertEquals(Arrays.asList("。"), Arrays.asList(g.pieces));
		GelvRecord own = new GelvRecord();
		own.fill("我的小令", "平平仄（韵）。\n仄平平（韵）。", "说明", "", "fav");
		own.oldName = "dui;";
		UserGelvDao dao = new UserGelvDao(main);
		assertTrue(dao.update(own));
		own.fill("我的小令", "平仄（韵）。", "新说明", "", "fav");
		// A second update with the same name replaces the stored body and description.
		assertTrue(dao.update(own));
		g = load("我的小令");
		assertEquals("平仄（韵）。", g.getBody());
		assertEquals("新说明", g.description);
		assertEquals("cxs", g.pinyin);
		assertEquals(2, g.getType());
		dao.delete(own);
		// After delete the name loads as unknown again.
		assertEquals(Arrays.asList("。"), Arrays.asList(load("我的小令").pieces));
	}

	@Test
	public void filterMatchesTitleAliasOrInitialsByFirstKeyChar() {
		MainActivity main = AppDriver.startMain();
		AppDriver.idleUntil(() -> MainActivity.shoucangSelection[10] == 3);
		Global.searchKey = "";
		GelvListActivity list = Robolectric.buildActivity(GelvListActivity.class).setup().get();
		// Every entry's pinyin equals the initials of its title's hanzi, with "：" ignored.
		for (GelvRecord g : list.adapter.getItems())
			assertEquals(g.title, Global.toInitials(Global.extractChinese(g.title)),
					g.pinyin.replace("：", ""));
		// Keys are trimmed and their characters must appear in order.
		assertEquals(Arrays.asList("长相思"), filter(list, " 红豆 "));
		assertEquals(Arrays.asList(), filter(list, "思长"));
		// Initials match without regard to case.
		assertEquals(Arrays.asList("临江仙"), filter(list, "LJx"));
		assertEquals(Arrays.asList(), filter(list, "1"));
		// A blank key shows all 46 built-in templates.
		assertEquals(46, filter(list, "  ").size());
	}

	@Test
	public void lettersShiftWithWrapAndInitialsComeFromHanzi() {
		// Lower-case letters shift with wrap-around; upper-case letters, digits and "：" stay as
		// they are, and null gives "".
		assertEquals("abc", Global.shiftLettersForward("xyz", 3));
		assertEquals("xyz", Global.shiftLettersBack("abc", 3));
		assertEquals("vmubst：A1", Global.shiftLettersForward("sjrypq：A1", 3));
		assertEquals("sjrypq：A1", Global.shiftLettersBack("vmubst：A1", 3));
		assertEquals("", Global.shiftLettersBack(null, 3));
		assertEquals("yjn", Global.toInitials("忆江南"));
		// Latin letters and punctuation pass through toInitials unchanged; only hanzi become
		// initials.
		assertEquals("wdAB：zx", Global.toInitials("我的aB：醉乡"));
		assertEquals("我的小令", Global.extractChinese("我的，A小令。"));
	}

	private static int type(String title, String oldName) {
		GelvRecord g = new GelvRecord();
		g.title = title;
		g.oldName = oldName;
		return g.getType();
	}

	private static GelvRecord load(String name) {
		GelvRecord g = new GelvRecord();
		g.loadByName(name);
		return g;
	}

	private static List<String> filter(GelvListActivity list, String key) {
		list.filterGelvs(key);
		List<String> names = new ArrayList<String>();
		for (GelvRecord g : list.adapter.getItems())
			names.add(g.title);
		return names;
	}

	private static String pastedLines(GelvEditActivity editor, String clip) {
		((EditText) editor.findViewById(R.id.ev_gelv_gelv)).setText("");
		paste(editor, clip);
		return text(editor, R.id.ev_gelv_gelv);
	}

	private static void paste(GelvEditActivity editor, String clip) {
		((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", clip));
		// onGelvPaste is called directly with no view, as the paste button would call it.
		editor.onGelvPaste(null);
	}

	private static String text(GelvEditActivity editor, int id) {
		return ((EditText) editor.findViewById(id)).getText().toString();
	}
}
