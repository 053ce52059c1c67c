/*
 * Drives line search (搜句) as a user would: it picks a five-character quatrain template, writes an
 * unfinished poem, opens the search preferences from the main screen, taps 开始 and reads the hits
 * in the main list. The helpers share the `main` field set by startWithPoem or by the test itself,
 * so one of those must run before any other helper. Each tap idles the looper, and start waits
 * until the progress dialog is dismissed, which is when the search thread has posted its hits. The
 * tests then check which branches of the search the preference choices reach, and what picking a
 * hit does to the poem.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Line search (搜句) in the Tang and Song poem libraries, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SearchJuJobsTest {
	/**
	 * The open line of POEM is the last one, "更上", so its three missing places take the tones 仄平平.
	 */
	static final String TEMPLATE = "五言绝句：首句不入韵仄起"; // last line 中仄仄平平（韵）。
	static final String POEM = "白日依山尽，\n黄河入海流。\n欲穷千里目，\n更上";
	MainActivity main;

	/** Starts the app with the five-character quatrain chosen in the template list and POEM written. */
	void startWithPoem() {
		main = AppDriver.startMain();
		// Opens the template list, which is then filtered by typing TEMPLATE into its search box.
		main.findViewById(R.id.tv_ticai).performClick();
		GelvListActivity list = AppDriver.startNext(main, GelvListActivity.class);
		((TextView) list.findViewById(R.id.ev_gelv_searchkey)).setText(TEMPLATE);
		AppDriver.idle();
		ListView rows = (ListView) list.findViewById(R.id.lv_gelvlist);
		// Clicking the name in the first filtered row picks that template and finishes the list.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_gelv_name).performClick();
		assertTrue(list.isFinishing());
		// Robolectric does not pass the finishing list's result back, so it is handed to main by
		// hand with request code 1 and no data.
		shadowOf(main).receiveResult(new Intent(main, GelvListActivity.class), 1, null);
		assertEquals(TEMPLATE, AppDriver.text(main, R.id.tv_ticai));
		write(POEM);
	}

	void write(String poem) {
		((TextView) main.findViewById(R.id.ev_xieshi)).setText(poem);
		// Lets the editor's text watchers and queued work finish before the next step reads the
		// screen.
		AppDriver.idle();
	}

	static void tap(Activity a, String label) {
		// Finds the view by its visible label anywhere in the window, so tests need not know its
		// id.
		AppDriver.viewWithText(a.getWindow().getDecorView(), label).performClick();
		AppDriver.idle();
	}

	SearchJuPreferenceActivity searchju() {
		tap(main, "搜句");
		// Returns the preference screen that 搜句 launched; it fails if none was started.
		return AppDriver.startNext(main, SearchJuPreferenceActivity.class);
	}

	/** Taps 开始: the screen closes, a progress dialog shows while the thread searches, then the hits. */
	List<SearchHit> start(SearchJuPreferenceActivity pref) {
		tap(pref, "开始");
		// The preference screen closes as soon as the search starts.
		assertTrue(pref.isFinishing());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The dialog is dismissed when the search thread is done, so the hit list is complete
		// after this.
		AppDriver.idleUntil(() -> shadowOf(progress).hasBeenDismissed());
		SearchHitListAdapter adapter = (SearchHitListAdapter) list().getAdapter();
		// The status line always reports the same count the adapter holds.
		assertEquals("搜到 " + adapter.getCount() + " 诗句", AppDriver.text(main, R.id.tv_tishici));
		// An empty adapter gives an empty list, so callers never need to call getPoems on it.
		return adapter.getCount() == 0 ? Arrays.asList() : adapter.getPoems();
	}

	ListView list() {
		return (ListView) main.findViewById(android.R.id.list);
	}

	View row(int i) {
		return list().getAdapter().getView(i, null, list());
	}

	static int indexOf(List<SearchHit> hits, String line) {
		for (int i = 0; i < hits.size(); i++) {
			if (hits.get(i).text.equals(line)) {
				return i;
			}
		}
		// -1 means the line was not among the hits.
		return -1;
	}

	static String option(Activity a, int spinner) {
		// Reads a spinner's current choice as its label text.
		return (String) ((Spinner) a.findViewById(spinner)).getSelectedItem();
	}

	@Test
	public void searchjuOpensPreferencesWithTheOpenLine() {
		startWithPoem();
		SearchJuPreferenceActivity pref = searchju();
		// The two written characters of the open line are followed by one 。 for each of the three
		// missing places.
		assertEquals("更上。。。", AppDriver.text(pref, R.id.et_benju_biyou_key));
		assertEquals("仄平平", AppDriver.text(pref, R.id.et_benju_pingze));
		assertTrue(((CheckBox) pref.findViewById(R.id.checkBox_benju_pingze)).isChecked());
		// The rhyme field is filled from the earlier rhyming line, and the button shows that
		// line's rhyme.
		assertEquals("黄河入海流", AppDriver.text(pref, R.id.et_yunbu));
		assertEquals("下平十一尤", AppDriver.text(pref, R.id.bt_yunbu));
		assertEquals("全唐诗", option(pref, R.id.spinner_lib));
		assertEquals("策略二", option(pref, R.id.spinner_strategy));
		assertTrue(((RadioButton) pref.findViewById(R.id.radio_quanbu)).isChecked());

		write(POEM + "一层楼。");
		tap(main, "搜句");
		// With no open line left the search refuses, and nothing is launched.
		assertEquals("诗词已写完，没有需要搜索的词或句子", AppDriver.dialogMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void preferencesShowKeywordsPickRhymeAndCancel() {
		startWithPoem();
		SearchJuPreferenceActivity pref = searchju();
		// the whole poem's words count as keywords once 模糊 is off
		((CheckBox) pref.findViewById(R.id.checkBox_quanshi_mohu_key)).setChecked(false);
		tap(pref, "关键词");
		assertEquals("搜索关键词信息", AppDriver.dialogTitle());
		// The dialog shows three lists separated by blank lines, each headed by a count.
		String[] parts = AppDriver.dialogMessage().split("\n\n");
		assertEquals("分词结果14：\n更;上;白日;依;山;尽;黄河;入;海;流;欲;穷;千里;目;", parts[0]);
		// The second list is the first without 千里, so its count drops from 14 to 13.
		assertEquals("去虚词重复词结果13：\n更;上;白日;依;山;尽;黄河;入;海;流;欲;穷;目;", parts[1]);
		String expanded = parts[2].substring(parts[2].indexOf('\n') + 1);
		// The third list begins with the second and adds further words to it.
		assertTrue(expanded.startsWith(parts[1].substring(parts[1].indexOf('\n') + 1)));
		assertTrue(expanded.split(";").length > 13);

		pref.findViewById(R.id.bt_yunbu).performClick();
		ShadowAlertDialog rhymes = shadowOf(AppDriver.dialog());
		// The first of the 107 items means no rhyme; the rhymes follow it.
		assertEquals(107, rhymes.getItems().length);
		assertEquals("不指定韵部", rhymes.getItems()[0]);
		assertEquals("上平一东", rhymes.getItems()[1]);
		rhymes.clickOnItem(1);
		// Picking a rhyme puts one of its characters into the field.
		assertEquals("东", AppDriver.text(pref, R.id.et_yunbu));
		assertEquals("上平一东", AppDriver.text(pref, R.id.bt_yunbu));
		pref.findViewById(R.id.bt_yunbu).performClick();
		shadowOf(AppDriver.dialog()).clickOnItem(0);
		assertEquals("", AppDriver.text(pref, R.id.et_yunbu));
		// Item 0 clears the field, and the button then reads 无指定韵部, not the item's own text.
		assertEquals("无指定韵部", AppDriver.text(pref, R.id.bt_yunbu));

		tap(pref, "取消");
		assertTrue(pref.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// After 取消 no search ran, so there is no progress dialog and no result list.
		assertNull(main.resultList);
	}

	@Test
	public void startSearchShowsHitsWithTheLinesAround() {
		startWithPoem();
		List<SearchHit> hits = start(searchju());
		assertTrue(hits.size() > 100);
		for (int i = 1; i < hits.size(); i++) {
			// Hits come sorted by score, highest first.
			assertTrue(hits.get(i - 1).score >= hits.get(i).score);
		}
		View row = row(indexOf(hits, "更上一层楼"));
		assertEquals("更上一层楼", ((TextView) row.findViewById(R.id.tv_shici_zhaiyao)).getText().toString());
		assertEquals("欲穷千里目", ((TextView) row.findViewById(R.id.tv_shici_zhaiyao_last)).getText());
		// The hit is the poem's last line, so the next-line view is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.tv_shici_zhaiyao_next).getVisibility());
		assertEquals("五言绝句", ((TextView) row.findViewById(R.id.tv_ticainame)).getText());
		SearchHit middle = hits.get(indexOf(hits, "客心闻更愁"));
		// note holds the line before the hit and hint the line after it.
		assertEquals("落日早蝉急", middle.note);
		assertEquals("一声来枕上", middle.hint);

		// 开始 sent once more: the same searcher opens its library again and finds the same lines
		main.handler.sendEmptyMessage(300);
		AppDriver.idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		AppDriver.idleUntil(() -> shadowOf(progress).hasBeenDismissed());
		// Searching again gives the same number of hits, so the search can be repeated with the
		// same library.
		assertEquals(hits.size(), list().getAdapter().getCount());
	}

	@Test
	public void pickingAHitFillsTheLineAndLeavesItsPoemOut() {
		startWithPoem();
		List<SearchHit> hits = start(searchju());
		int i = indexOf(hits, "更上一层楼");
		SearchHit picked = hits.get(i);
		row(i).findViewById(R.id.layout_shici).performClick();
		// Tapping the hit shows its whole poem, titled by the hit line.
		assertEquals("更上一层楼", AppDriver.dialogTitle());
		assertEquals(picked.shici.toString(), AppDriver.dialogMessage());
		assertTrue(AppDriver.dialogMessage().contains("欲穷千里目，更上一层楼。"));
		Dialog whole = AppDriver.dialog();
		row(i).findViewById(R.id.tv_ticainame).performClick();
		// The genre label opens a dialog of its own, showing the same poem text.
		assertNotEquals(whole, AppDriver.dialog());
		assertEquals(picked.shici.toString(), AppDriver.dialogMessage());

		row(i).findViewById(R.id.layout_shici_zhaiyao).performClick();
		// Tapping the line text fills the open place: the three missing characters and the line's
		// closing 。.
		assertEquals(POEM + "一层楼。", AppDriver.text(main, R.id.ev_xieshi).trim());

		write(POEM); // the user takes the line back and searches again
		List<SearchHit> again = start(searchju());
		int same = 0;
		for (SearchHit h : again) {
			// The poem the earlier pick came from is left out of the new search.
			assertNotEquals(picked.shici.contentHash, h.shici.contentHash);
			same += h.text.equals("更上一层楼") ? 1 : 0;
		}
		int before = 0;
		for (SearchHit h : hits) {
			before += h.text.equals("更上一层楼") ? 1 : 0;
		}
		// Exactly one "更上一层楼" hit is gone, the one whose poem was picked.
		assertEquals(before - 1, same);
	}

	@Test
	public void strategiesLibrariesTonesRhymesAndModesReachTheirBranches() {
		startWithPoem();
		RhymeDictionary table = main.getCurrentYunbiao();
		// 策略二, tones on, rhyme 流: one keyword of 更/上 in a poem under 200 characters, tones fit
		// 仄平平 from an even start, and the words rhyme with 流
		List<SearchHit> hits = start(searchju());
		int[] group = new int[2];
		// Looks up the rhyme index of 流 so each hit can be checked against it.
		table.lookup("流", group);
		for (SearchHit h : hits) {
			// start and end mark the characters within the hit line that fill the open places.
			String words = h.text.substring(h.start, h.end);
			String poem = h.shici.getContent();
			assertTrue(poem.contains("更") || poem.contains("上"));
			assertTrue(poem.length() < 200);
			// With tones on, 策略二 only takes windows that begin at an even offset.
			assertEquals(0, h.start % 2);
			assertTrue(fits(table.getTones(words), main.juSearchParams.tonePattern));
			assertTrue(words, table.matches(words, group[0], false));
		}

		// tones off and no rhyme: every window of three characters, the line's tail included
		SearchJuPreferenceActivity pref = searchju();
		((CheckBox) pref.findViewById(R.id.checkBox_benju_pingze)).setChecked(false);
		((TextView) pref.findViewById(R.id.et_yunbu)).setText("");
		hits = start(pref);
		boolean offTone = false, offRhyme = false, oddStart = false, tail = false;
		for (SearchHit h : hits) {
			String words = h.text.substring(h.start, h.end);
			offTone |= !fits(table.getTones(words), main.juSearchParams.tonePattern);
			offRhyme |= !table.matches(words, group[0], false);
			oddStart |= h.start % 2 == 1;
			// Each flag shows that some hit passed a check the first search applied, so switching
			// those checks off took effect.
			tail |= h.end == h.text.length();
		}
		assertTrue(offTone && offRhyme && oddStart && tail);

		// 策略一 with the poem's words (17 single characters): 全部 needs all of them, 少不逢 and 不逢
		// a third, 少不逢 only in poems under 70 characters
		String words = "更上白日依山尽黄河入海流欲穷千里目";
		// Indexed by mode 1 to 3; slot 0 is not used.
		int[] least = new int[4];
		boolean[] longPoem = new boolean[4];
		// 全部 runs first, so the two looser modes are compared against it.
		for (int mode : new int[] { 3, 1, 2 }) {
			pref = searchju();
			((Spinner) pref.findViewById(R.id.spinner_strategy)).setSelection(0);
			((CheckBox) pref.findViewById(R.id.checkBox_quanshi_mohu_key)).setChecked(false);
			((CheckBox) pref.findViewById(R.id.checkBox_benju_pingze)).setChecked(true);
			((RadioButton) pref.findViewById(new int[] { 0, R.id.radio_shaobufeng, R.id.radio_bufeng, R.id.radio_quanbu }[mode]))
					.setChecked(true);
			hits = start(pref);
			assertFalse(hits.isEmpty());
			least[mode] = words.length();
			for (SearchHit h : hits) {
				int n = 0;
				for (char c : words.toCharArray()) {
					// Counts how many of the 17 characters appear in the hit's poem.
					n += h.shici.getContent().indexOf(c) >= 0 ? 1 : 0;
				}
				least[mode] = Math.min(least[mode], n);
				longPoem[mode] |= h.shici.getContent().length() >= 70;
			}
		}
		// The last run's choice of 策略一 is kept in the activity's search conditions.
		assertEquals("策略一", main.juSearchParams.strategyName);
		assertEquals(17, least[3]);
		// 少不逢 needs at least about a third of the characters and only takes poems under 70
		// characters.
		assertTrue(least[1] >= 5 && least[1] < 17 && !longPoem[1]);
		// 不逢 also needs about a third, but it finds some poems of 70 characters or more.
		assertTrue(least[2] >= 5 && least[2] < 17 && longPoem[2]);

		// 全宋词 through the spinner: only Song ci
		pref = searchju();
		((Spinner) pref.findViewById(R.id.spinner_lib)).setSelection(1);
		((Spinner) pref.findViewById(R.id.spinner_strategy)).setSelection(1);
		hits = start(pref);
		assertFalse(hits.isEmpty());
		for (SearchHit h : hits) {
			assertEquals("宋", h.shici.getDynasty());
		}
	}

	@Test
	public void songTemplateSearchesSongCiForAnEmptyRhymingLine() {
		// the start template 长相思 is a ci: 全宋词 and 词林正韵; its second line 中仄平（韵） is empty
		main = AppDriver.startMain();
		// The editor is empty, so the open line of the start template is its first line.
		write("");
		SearchJuPreferenceActivity pref = searchju();
		// Three places of the template line are empty, and nothing is written in them.
		assertEquals("。。。", AppDriver.text(pref, R.id.et_benju_biyou_key));
		assertEquals("中仄平", AppDriver.text(pref, R.id.et_benju_pingze));
		// both halves of 十灰 pick a character of their own group
		for (int item : new int[] {8, 12}) {
			pref.findViewById(R.id.bt_yunbu).performClick();
			String label = shadowOf(AppDriver.dialog()).getItems()[item].toString();
			shadowOf(AppDriver.dialog()).clickOnItem(item);
			assertEquals(label, AppDriver.text(pref, R.id.bt_yunbu));
		}
		// The last pick, item 12, leaves 才 in the field.
		assertEquals("才", AppDriver.text(pref, R.id.et_yunbu));
		tap(pref, "取消");
		// With the first line written, the second line, which rhymes, is the open one.
		write("山一程，\n");
		pref = searchju();
		assertEquals("全宋词", option(pref, R.id.spinner_lib));
		assertEquals("。。。", AppDriver.text(pref, R.id.et_benju_biyou_key));
		// The rhyme field is filled from the written first line.
		assertEquals("山一程", AppDriver.text(pref, R.id.et_yunbu));
		List<SearchHit> hits = start(pref);
		assertFalse(hits.isEmpty());
		int[] group = new int[2];
		main.getCurrentYunbiao().lookup("程", group);
		for (SearchHit h : hits) {
			assertEquals("宋", h.shici.getDynasty());
			assertTrue(main.getCurrentYunbiao().matches(h.text.substring(h.start, h.end), group[0], false));
		}
		row(0).findViewById(R.id.layout_shici_zhaiyao).performClick();
		String[] lines = AppDriver.text(main, R.id.ev_xieshi).split("\n");
		// The filled line is the chosen window followed by the template's comma.
		assertEquals(hits.get(0).text.substring(hits.get(0).start, hits.get(0).end) + "，", lines[1]);
	}

	@Test
	public void pickingAHitFillsAGapInsideTheLine() {
		startWithPoem();
		write("白日依山尽，\n黄河。海流。\n欲穷千里目，\n更上一层楼。");
		SearchJuPreferenceActivity pref = searchju();
		// The gap is the one 。 between 黄河 and 海流; the closing 。 is already written.
		assertEquals("黄河。海流。", AppDriver.text(pref, R.id.et_benju_biyou_key));
		// Only the gap's single place is searched, with the tone 仄.
		assertEquals("仄", AppDriver.text(pref, R.id.et_benju_pingze));
		// The gap is not at the line's end, so no rhyme is filled in.
		assertEquals("", AppDriver.text(pref, R.id.et_yunbu));
		List<SearchHit> hits = start(pref);
		SearchHit hit = hits.get(0);
		row(0).findViewById(R.id.layout_shici_zhaiyao).performClick();
		// Filling puts the hit's character in place of the 。 that marked the gap.
		assertEquals("黄河" + hit.text.charAt(hit.start) + "海流。", AppDriver.text(main, R.id.ev_xieshi).split("\n")[1]);
	}

	@Test
	public void emptyTangLineUsesTheRhymeIndexAndTheFiveCharacterForms() {
		startWithPoem();
		write("白日依山尽，\n黄河入海流。\n欲穷千里目，\n");
		List<SearchHit> hits = start(searchju());
		assertTrue(hits.size() > 100);
		RhymeDictionary table = main.getCurrentYunbiao();
		int[] group = new int[2];
		table.lookup("流", group);
		// The ids of the Tang poems indexed under this rhyme; every hit's poem must be among them.
		List<String> ids = Arrays.asList(Global.GetShiIDasYunbu(group[0], table.getType(), AppPaths.vendorDir + "quantangshi").split(";"));
		for (SearchHit h : hits) {
			assertTrue(h.shici.getGenre().startsWith("五言"));
			assertTrue(ids.contains(String.valueOf(h.shici.contentHash)));
			assertTrue(table.matches(h.text, group[0], false));
			// An empty five-character line is matched only by whole five-character lines.
			assertEquals(5, h.end - h.start);
		}
	}

	@Test
	public void databaseCheckStopsTheSearchWhenTheLibraryIsMissing() {
		startWithPoem();
		SearchJuPreferenceActivity pref = searchju();
		((Spinner) pref.findViewById(R.id.spinner_lib)).setSelection(1);
		File db = new File(AppPaths.shiciDir + "quansongci.db");
		File aside = new File(AppPaths.shiciDir + "quansongci.db.aside");
		// The library file is moved aside so that the search's database check fails.
		assertTrue(db.renameTo(aside));
		try {
			tap(pref, "开始");
		} finally {
			// The file is put back even if the tap throws, so later steps and tests find it.
			assertTrue(aside.renameTo(db));
		}
		// The failed check keeps the preference screen open instead of starting a search.
		assertFalse(pref.isFinishing());
		assertEquals("提醒", AppDriver.dialogTitle());
		assertTrue(AppDriver.dialogMessage().startsWith("搜诗句需要《全宋词搜索》V1.01及以上版本配合"));
		AppDriver.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The positive button launches a view intent for the missing library.
		assertEquals(Intent.ACTION_VIEW, shadowOf(pref).getNextStartedActivity().getAction());
		// With the file back, the same screen can start the search.
		List<SearchHit> hits = start(pref);
		assertFalse(hits.isEmpty());
	}

	static boolean fits(ToneKind[] tones, ToneKind[] pattern) {
		for (int i = 0; i < pattern.length; i++) {
			// DUO on either side fits any tone; only the pattern's places are compared, so tones
			// must be at least that long.
			if (pattern[i] != ToneKind.DUO && tones[i] != ToneKind.DUO && tones[i] != pattern[i]) {
				return false;
			}
		}
		return true;
	}
}
