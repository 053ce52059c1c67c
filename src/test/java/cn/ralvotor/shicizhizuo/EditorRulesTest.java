/*
 * Checks the editor's rule code directly instead of through the screens: the tone checker's colour
 * marks and rhyme verdicts, the two rhyme tables' lookups and groups, the GelvStore text form,
 * Poem parsing and hashing, BrowseHistory and the Global hanzi helpers, then the main screen's
 * line forms. The tests reach the rhyme tables through MainActivity, so each one that needs them
 * starts the activity first and picks a table with a handler message. Robolectric runs the Android
 * parts on the JVM.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the editor's jobs rest on (tone check, rhyme tables, stores, text forms). */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
	/**
	 * Colour codes the checker writes; only the entries at 5 to 8 are used here.
	 */
	private static final int[] M = MainActivity.toneMarks;

	/** Colour letters of one checked line: N normal, P purple, R red, O orange. */
	private static String colours(int[] row) {
		StringBuilder sb = new StringBuilder();
		for (int c : row) {
			// Any value outside those four shows as '?', so a wrong code fails the string
			// comparison visibly.
			sb.append(c == M[5] ? 'P' : c == M[6] ? 'N' : c == M[7] ? 'R' : c == M[8] ? 'O' : '?');
		}
		return sb.toString();
	}

	private static MainActivity startWithTable(int table) {
		MainActivity main = AppDriver.startMain();
		// Message 200 plus the table index switches the current rhyme table; 201 gives the second
		// table used further down.
		main.handler.sendEmptyMessage(200 + table);
		// The switch runs on the handler, so the looper must drain before the table is read.
		AppDriver.idle();
		return main;
	}

	@Test
	public void toneCheckerMarksPositionsPatternsAndRhymes() {
		startWithTable(0);
		String[] lines = { "仄平仄仄平，(上平一东)", "平平仄平平。(上平一东)", "仄多平平平，(下平八庚)", "平平仄仄平。(上平一东)" };
		String[] shi = { "平平仄仄平，", "中仄仄平平。", "中仄平平仄，", "平平仄仄平。" };
		int[][] c = ToneChecker.checkPoem(lines, shi, true);
		// 1st place may stay (orange); 仄平仄仄平 is 孤平; the 2nd place breaks; 多 undecided; 三平尾
		assertEquals("ORNNNNNNNNNN", colours(c[0]));
		// 平平仄平平 against 中仄仄平平: only the second place, 平 where 仄 is required, turns red.
		assertEquals("NRNNNNNNNNNN", colours(c[1]));
		assertEquals("NPRRRNNNNNNN", colours(c[2]));
		// The fourth line fits its template in every place, so nothing is marked.
		assertEquals("NNNNNNNNNNNN", colours(c[3]));
		// a 词 is strict on every place and has no 孤平 or 三平尾 check
		assertEquals("RNNNNNNNNNNN", colours(ToneChecker.checkPoem(lines, shi, false)[0]));

		String[] rhymes = { "上平二冬", "上平一东", "下平八庚", "上平一东", "上平一东", "上声一董", "上声二肿", "上平二冬" };
		String[] rl = new String[8];
		String[] tl = new String[8];
		for (int i = 0; i < 8; i++) {
			rl[i] = "未未未未未，(" + rhymes[i] + ")";
			tl[i] = i == 5 || i == 6 ? "中中中中仄（韵），" : "中中中中平（韵），";
		}
		c = ToneChecker.checkPoem(rl, tl, true);
		// against the most used 一东: a neighbour rhyme may stay in the first and last line only;
		// a 仄 rhyme of the same group (董) is fine, of another (肿) not
		String got = "";
		for (int[] row : c) {
			// The seventh colour of each row holds that line's rhyme verdict, gathered into one
			// letter per line.
			got += colours(row).charAt(6);
		}
		// Worked through: 二冬 first and last gives O, 八庚 gives R, 董 gives N and 肿 gives R, so the
		// string is ONRNNNRO.
		assertEquals("ONRNNNRO", got);
		// The first-line neighbour rhyme is also reported in the shared message log.
		assertTrue(ToneChecker.messageLog.contains("孤雁格"));
		// With the 词 rule the same first-line neighbour rhyme is red, not orange.
		assertEquals('R', colours(ToneChecker.checkPoem(rl, tl, false)[0]).charAt(6));
		// annotated lines are compared by the rhyme before their closing bracket
		assertTrue(RhymeDictionary.isRhymeSimilar("平(上平一东)", "平(上平二冬)"));
		assertFalse(RhymeDictionary.isRhymeSimilar("平(上平一东)", "平(下平八庚)"));

		// Each 春 that has later repeats reports how many remain from it onward (3, then 2); the
		// last one reports nothing.
		assertEquals("重字：‘春’ 3个\n重字：‘春’ 2个\n", ToneChecker.findRepeatedChars("春风春雨春"));
		// Two adjacent 春 and the repeated commas give no report at all.
		assertEquals("", ToneChecker.findRepeatedChars("春春，，"));
	}

	@Test
	public void rhymeTablesAnnotateLookUpMarksAndGroupBothTables() {
		MainActivity main = startWithTable(0);
		RhymeDictionary psy = main.getCurrentYunbiao();
		int[] at = new int[2];
		// The tones of the hanzi are followed by the rhyme of the last hanzi in brackets; the
		// comma stays in place.
		assertEquals("平仄平，(下平八庚)", psy.annotate("山一程，"));
		// A character missing from the table gets 未 and empty brackets.
		assertEquals("未()", psy.annotate("丂"));
		assertSame(ToneKind.ZE, psy.lookup("董", at));
		// lookup writes the character's rhyme index into at[0] as well as returning its tone.
		assertEquals(30, at[0]);
		assertSame(ToneKind.DUO, psy.lookup("重", at)); // marked [2 in 上平二冬
		assertEquals(1, at[0]);
		assertArrayEquals(new int[] { 1, 1, 1, 30, 0, 0 },
				new int[] { psy.getGroup(0), psy.getGroup(30), psy.getGroup(59), psy.getGroup(29), psy.getGroup(89), psy.getGroup(-1) });
		assertTrue(psy.matches("春东", 0, false));
		assertFalse(psy.matches("董", 0, false));
		// The third argument lets a 仄 rhyme of the same group pass; without it 董 does not match
		// index 0.
		assertTrue(psy.matches("董", 0, true));
		assertTrue(psy.sameGroup("上平一东", "上声一董"));
		assertFalse(psy.sameGroup("上平一东", "上平二冬"));
		assertTrue(psy.getNote("重").startsWith("chóng 重复##0~1~"));
		// Characters with only one reading have no note.
		assertNull(psy.getNote("山"));

		main.handler.sendEmptyMessage(201);
		AppDriver.idle();
		RhymeDictionary cl = main.getCurrentYunbiao();
		// The second table labels rhymes in its own form, so the same line ends in a different
		// bracket text.
		assertEquals("平仄平，(平11_八庚)", cl.annotate("山一程，"));
		assertSame(ToneKind.ZE, cl.lookup("董", at));
		assertEquals("仄1_一董", cl.getLabel(at[0]));
		assertEquals(1, cl.getGroup(at[0]));
		assertTrue(cl.matches("董", 0, true));
		assertFalse(cl.matches("董", 0, false));
		assertTrue(cl.sameGroup("平1", "仄1"));
		assertFalse(cl.sameGroup("平1", "平2"));
		// getSource lists the table's entries with their labels, one per line, so both 平1 members
		// appear.
		assertTrue(cl.getSource(0, 1).startsWith("平1_一东\n") && cl.getSource(0, 1).contains("平1_二冬\n"));
		assertTrue(cl.getNote("重").contains("zhòng 轻重##1~34~"));
	}

	@Test
	public void gelvStoreParsesTonesAndRoundTripsChoices() {
		// Filled with 9 so the test can see which calls overwrite it.
		int[] w = { 9, 9 };
		assertSame(ToneKind.ZE, GelvStore.parseTone("1~3~5", w));
		// The two fields after the tone are copied into w.
		assertArrayEquals(new int[] { 3, 5 }, w);
		assertSame(ToneKind.PING, GelvStore.parseTone("0~1~2", w));
		assertSame(ToneKind.DUO, GelvStore.parseTone("2~1~2", w));
		assertSame(ToneKind.WEI, GelvStore.parseTone("-1~1~2", w));
		// A tone number outside 0 to 2 gives WEI, while an empty string gives ZHAO.
		assertSame(ToneKind.WEI, GelvStore.parseTone("7~1~2", w));
		assertSame(ToneKind.ZHAO, GelvStore.parseTone("", w));
		GelvStore store = new GelvStore();
		store.putEntry("重", "0~1~36", 0);
		store.putEntry("行", "1~82~20", 0);
		store.putEntry("重", "1~31~21", 0);
		// A second putEntry for 重 replaces the first in place, so 重 stays ahead of 行 and only the
		// last text is kept.
		assertEquals("重##1~31~21;行##1~82~20;", store.toString());
		GelvStore back = new GelvStore();
		back.loadEntries(store.toString());
		assertSame(ToneKind.ZE, back.lookupTone("重", w));
		assertArrayEquals(new int[] { 31, 21 }, w);
		assertSame(ToneKind.ZHAO, back.lookupTone("山", w));
		// A miss returns ZHAO and leaves w as the previous lookup set it.
		assertArrayEquals(new int[] { 31, 21 }, w);
		// Loading an empty string clears every earlier entry.
		back.loadEntries("");
		assertEquals("", back.toString());
	}

	@Test
	public void poemParseHashHistoryEndsAndHanziHelpers() {
		Poem p = new Poem("长相思", "", "", "", "", "词林正韵");
		// Header lines give the fields; everything after 诗文： is content, so the later 作者 line does
		// not replace the author.
		p.parse("题目：秋思\n作者：某某\n时间：1503091405\n韵表：平水韵>>重##1~31~21;\n诗文：山一程，\n水一程。\n作者：不是");
		assertEquals("秋思", p.getTitle());
		assertEquals("某某", p.getAuthor());
		assertEquals(1503091405, p.getTime());
		assertEquals("平水韵>>重##1~31~21;", p.getRhyme());
		assertEquals("山一程，\n水一程。\n作者：不是", p.getContent());
		assertEquals(p.hashCode(), p.contentHash);
		Poem q = new Poem("长相思", "秋思!", "", "别人", "山一程,水一程作者不是", "");
		// q differs from p in punctuation, line breaks and one other constructor field, yet hashes
		// the same.
		assertEquals(p.hashCode(), q.hashCode());
		q.parse("作者：某某");
		// Without a 诗文 line the parse leaves contentHash at 0.
		assertEquals(0, q.contentHash);

		BrowseHistory h = new BrowseHistory();
		assertNull(h.next());
		assertNull(h.previous());
		// A second previous on an empty history still returns null.
		assertNull(h.previous());
		assertNull(h.next());
		Poem a = new Poem(), b = new Poem(), c = new Poem();
		h.push(a);
		h.push(b);
		h.push(c);
		// After pushes the cursor stands on the newest entry, so next has nothing to give.
		assertNull(h.next());
		assertSame(b, h.previous());
		assertSame(a, h.previous());
		// At the oldest entry previous returns null and the cursor stays, so the next call to next
		// returns b.
		assertNull(h.previous());
		assertSame(b, h.next());
		assertSame(c, h.next());
		assertNull(h.next());
		assertSame(b, h.previous());

		assertTrue(Global.isHanzi('山'));
		for (char ch : "，。？！：、a".toCharArray()) {
			assertFalse(Global.isHanzi(ch));
		}
		// Hanzi become pinyin initials, and Latin letters are kept but uppercased.
		assertEquals("cxsAB", Global.toInitials("长相思aB"));
		assertEquals("fav", Global.shiftLettersForward("cxs", 3));
		// Letters wrap around the alphabet (x plus 3 is a); other characters pass through
		// unchanged.
		assertEquals("abc，", Global.shiftLettersForward("xyz，", 3));
		assertEquals("xyz，", Global.shiftLettersBack("abc，", 3));
		assertEquals("风", Global.lastHanziOf("春风，a"));
	}

	@Test
	public void mainScreenTextFormsAlignFormatPasteAndAuthor() {
		MainActivity main = AppDriver.startMain();
		// For the start template the text is padded or cut to nine lines, each ending in a
		// newline.
		assertEquals("a\nb\n\n\n\n\n\n\n\n", main.alignLinesToTicai("a\nb"));
		assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n9\n", main.alignLinesToTicai("1\n2\n3\n4\n5\n6\n7\n8\n9\n10"));

		TextView ev = (TextView) main.findViewById(R.id.ev_xieshi);
		TextView title = (TextView) main.findViewById(R.id.ev_biaoti);
		ev.setText("汴水流,泗水流，流到瓜洲古渡头，\n吴山点点愁。思悠悠，恨悠悠，恨到归时方始休，月明人倚楼.");
		// Menu item 202 breaks after every comma or full stop, turns ASCII marks into full-width
		// ones and adds a blank line after each 。 line.
		EditorJobsTest.menu(main, 202);
		assertEquals("汴水流，\n泗水流，\n流到瓜洲古渡头，\n吴山点点愁。\n\n思悠悠，\n恨悠悠，\n恨到归时方始休，\n月明人倚楼。\n\n",
				ev.getText().toString());

		ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		ev.setText("山一程，");
		title.setText("秋思");
		cb.setText("枯藤老树 文/马致远");
		((android.widget.EditText) ev).setSelection(0);
		// Menu item 201 pastes the clipboard: the 文/ part goes onto the title and the rest, with
		// its space, goes in at the cursor.
		EditorJobsTest.menu(main, 201);
		assertEquals("秋思文/马致远", title.getText().toString());
		assertEquals("枯藤老树 山一程，", ev.getText().toString());

		MainActivity.author = "某某";
		ev.setText("山一程，");
		String[][] cases = { { "春望\n文/杜甫", "杜甫" }, { "作者：杜甫\n春望", "杜甫" }, { "春望 文\\ 杜甫 ", "杜甫" },
				{ "春望 作者:", "某某" }, { "春望", "某某" } };
		for (String[] t : cases) {
			title.setText(t[0]);
			// Menu item 10 saves; the author comes from a 文/, 文\ or 作者 form in the title, else
			// from MainActivity.author.
			EditorJobsTest.menu(main, 10);
			assertEquals("已保存", AppDriver.toast());
			assertEquals(t[1], Global.dataStore.getAuthor());
		}
	}
}
