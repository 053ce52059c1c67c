/*
 * Checks the rules under the favorites list without driving whole screens: how Poem.parse reads
 * labelled text, how saveShoucang chooses between updating and inserting, that exportPoems and
 * importPoems keep every field across a round trip, and how PoemListAdapter renders the time and
 * the summary. Each test builds a ShoucangListActivity only as a context and data holder, and
 * saves poems through Global.dataStore as the app does.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the favorites list rests on (parsing, saving, the file format, the rows). */
@RunWith(RobolectricTestRunner.class)
public class ShoucangRulesTest {
	@Test
	public void parseReadsLabelsBeforeTheContentAndKeepsEveryLineAfterIt() {
		Poem p = new Poem("长相思", "旧题", "", "", "旧文", "");
		// Labels before 诗文 set fields in any order; an empty 题目 keeps the old title and the
		// unknown 备注 is ignored.
		p.parse("体裁：浣溪沙\n题目：\n备注：x\n作者：某人\n年代：宋\n韵表：平水韵>>行##0~1~2;\n时间：1503091405\n"
				+ "诗文：第一行\n题目：不是标题\n\n末行\n");
		assertEquals("浣溪沙|旧题|某人|宋|平水韵>>行##0~1~2;|1503091405", p.getGenre() + "|" + p.getTitle() + "|"
				+ p.getAuthor() + "|" + p.getDynasty() + "|" + p.getRhyme() + "|" + p.time);
		// Everything after 诗文, label-like lines and blank lines too, is body; only the trailing
		// newline is dropped.
		assertEquals("第一行\n题目：不是标题\n\n末行", p.getContent());
		// After a parse with a body, contentHash is set to the poem's hashCode.
		assertEquals(p.hashCode(), p.contentHash);

		Poem q = new Poem("长相思", "题", "", "", "文", "");
		q.parse("作者：乙\n韵表：词林正韵>>");
		// Without 诗文 the old body stays and contentHash is left at 0.
		assertEquals("乙|文|0", q.getAuthor() + "|" + q.getContent() + "|" + q.contentHash);
	}

	@Test
	public void saveShoucangUpdatesTheRowOfTheSameHanziAndInsertsOthers() {
		ShoucangListActivity list = Robolectric.buildActivity(ShoucangListActivity.class).setup().get();
		// checkTable is called first because nothing else has opened the store in this test.
		new ShoucangDbHelper(list, 1).checkTable();
		save(list, new Poem("长相思", "秋夜", "", "甲", "山一程，", ""), 1503091405);
		// "山一程。" has the same hanzi as "山一程，", so this save replaces the first row (author 甲
		// becomes 乙, time 1503091405 becomes 1503101405) despite the spaced title.
		save(list, new Poem("长相思", "秋 夜", "", "乙", "山一程。", ""), 1503101405);
		// "山二程。" differs in hanzi, so a new row is added even though the title matches.
		save(list, new Poem("长相思", "秋夜", "", "乙", "山二程。", ""), 1503081405);

		List<String> rows = new ArrayList<>();
		for (Object o : ShoucangListActivity.loadFavorites(list)) {
			Poem p = (Poem) o;
			rows.add(p.getTitle() + p.getAuthor() + p.getContent() + p.time);
		}
		assertEquals("[秋 夜乙山一程。1503101405, 秋夜乙山二程。1503081405]", rows.toString());
	}

	@Test
	public void exportedFavoritesImportBackUnchanged() {
		ShoucangListActivity list = Robolectric.buildActivity(ShoucangListActivity.class).setup().get();
		ShoucangDbHelper db = new ShoucangDbHelper(list, 1);
		db.checkTable();
		save(list, new Poem("浣溪沙", "春日", "宋", "某人", "一曲新词酒一杯，\n\n作者：不是作者", "平水韵>>行##0~1~2;"),
				1503091405);
		// Empty fields and a zero time must survive the round trip, as must body lines that look
		// like labels.
		save(list, new Poem("长相思", "", "", "", "山一程，", "词林正韵>>"), 0);
		save(list, new Poem("长相思", "只有题目", "", "", "", ""), 1503081405);
		List<String> before = formatted(ShoucangListActivity.loadFavorites(list));
		String name = "往返_" + System.nanoTime() + ".txt";
		// exportPoems returns 0 when the file is written.
		assertEquals(0, ShoucangListActivity.exportPoems(list, name, ShoucangListActivity.loadFavorites(list)));
		// Clearing the table means every row after import comes from the file.
		db.getWritableDatabase().delete("shoucang_table", null, null);

		list.importPoems(AppPaths.poemDir + name);
		new File(AppPaths.poemDir + name).delete();
		assertEquals(before, formatted(ShoucangListActivity.loadFavorites(list)));
		AppDriver.idle();
		// The toast and the adapter refresh happen on the looper, so it is idled first.
		assertEquals("已导入 3 首", AppDriver.toast());
		assertEquals(3, list.adapter.getCount());
	}

	@Test
	public void rowShowsTimeAsDateAndMinuteAndCutsLongPoemsToEighteenLines() {
		ShoucangListActivity list = Robolectric.buildActivity(ShoucangListActivity.class).setup().get();
		String[] lines = new String[20];
		for (int i = 0; i < 20; i++) {
			lines[i] = "第" + i + "句。";
		}
		Poem longPoem = new Poem("长相思", "长", "", "", String.join("\n", lines), "");
		longPoem.time = 1503091405;
		Poem shortPoem = new Poem("长相思", "短", "", "", "甲乙。丙丁。", "");
		// A nine-digit time is not a full yyMMddHHmm value and is shown as it is.
		shortPoem.time = 903091405;
		PoemListAdapter adapter = new PoemListAdapter(list, Arrays.asList(longPoem, shortPoem),
				R.layout.shoucanglist_item);

		View row = adapter.getView(0, null, null);
		assertEquals("150309 14:05", text(row, R.id.tv_samenum));
		String summary = text(row, R.id.tv_shici_zhaiyao);
		assertTrue(summary.startsWith("第0句。\n第1句。\n"));
		// Twenty lines are cut to the first eighteen (第0句 to 第17句) followed by a "……" line.
		assertTrue(summary.endsWith("\n第17句。\n……"));
		// Passing the old row as convertView checks that a reused view is refilled for the new
		// position.
		row = adapter.getView(1, row, null);
		assertEquals("903091405", text(row, R.id.tv_samenum));
		assertEquals("甲乙。\n丙丁。", text(row, R.id.tv_shici_zhaiyao));
		// findHolder maps a child view back to its holder, which now records position 1.
		assertEquals(1, adapter.findHolder(row.findViewById(R.id.tv_zuozhename)).position);
	}

	private static void save(ShoucangListActivity list, Poem poem, int time) {
		poem.time = time;
		Global.dataStore = poem;
		assertTrue(new ShoucangDbHelper(list, 1).saveShoucang());
	}

	private static List<String> formatted(List<?> poems) {
		List<String> out = new ArrayList<>();
		for (Object o : poems) {
			out.add(ShoucangListActivity.formatPoem((Poem) o));
		}
		return out;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
