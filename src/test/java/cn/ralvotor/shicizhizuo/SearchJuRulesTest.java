/*
 * Checks the rules line search works from, without any screens: how PoemSearcher finds the open
 * line of a template and fills a JuSearchCondition with its text, context, tones and rhyme, what
 * reset keeps, and how PoemSearch and SearchCondition filter keywords and build query clauses.
 */
package cn.ralvotor.shicizhizuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the line search rests on. */
@RunWith(RobolectricTestRunner.class)
public class SearchJuRulesTest {
	static final String[] QUATRAIN = { "中仄平平仄，", "平平仄仄平（韵）。", "中平平仄仄，", "中仄仄平平（韵2）。" };

	@Test
	public void openLineContextRhymesAndTones() {
		JuSearchCondition con = new JuSearchCondition();
		// With no poem written, the first template line is the open one.
		assertEquals(QUATRAIN[0], PoemSearcher.matchLines(QUATRAIN, null, con));
		assertEquals("。。。。。", con.searchText);
		// The open line keeps its own mark, a comma here, for filling in.
		assertEquals("，", con.markText);

		// a gap inside line 1: the lines around it are its context, the written tail ends the tones
		con = new JuSearchCondition();
		String[] poem = { "白日依山尽，", "黄河。海流。", "欲穷千里目，", "更上一层楼。" };
		String line = PoemSearcher.matchLines(QUATRAIN, poem, con);
		assertEquals(QUATRAIN[1], line);
		assertEquals(1, con.lineIndex);
		// The written lines around the gap are its context, and the whole poem's hanzi become
		// keywords.
		assertEquals("白日依山尽，\n欲穷千里目，", con.contextKeywords);
		assertEquals("白日依山尽欲穷千里目更上一层楼", con.poemKeywords);
		assertEquals(1, PoemSearcher.parseTones(line, con));
		assertEquals(ToneKind.ZE, con.tonePattern[0]);
		// The gap's line already ends in its mark, so no mark is added on filling.
		assertFalse(con.appendMark);
		// The template line has no rhyme mark, so no rhyme index is set.
		assertEquals(-1, con.rhymeIndex);

		// an open tail after written characters: its tones, the mark added, the rhyme number kept
		con = new JuSearchCondition();
		line = PoemSearcher.matchLines(QUATRAIN, new String[] { "白日依山尽，", "黄河入海流。", "欲穷千里目，", "更上" }, con);
		assertEquals(3, PoemSearcher.parseTones(line, con));
		assertEquals("仄平平", SearchJuPreferenceActivity.patternToString(con.tonePattern));
		assertTrue(con.appendMark);
		// （韵2） gives rhyme index 2, and the rhyme comes from the earlier rhyming line.
		assertEquals(2, con.rhymeIndex);
		assertEquals("黄河入海流", con.rhymes[0]);
		assertEquals("。", con.markText);
		// A finished poem has no open line, so the result is empty.
		assertEquals("", PoemSearcher.matchLines(QUATRAIN, new String[] { "白日依山尽，", "黄河入海流。", "欲穷千里目，", "更上一层楼。" }, new JuSearchCondition()));
		assertEquals(-1, PoemSearcher.parseRhymeIndex("中平平仄仄，"));
		// The ASCII bracket form is read the same way as the full-width one.
		assertEquals(3, PoemSearcher.parseRhymeIndex("平平(韵3)"));

		// a new search keeps the library, the strategy and the user's choices
		con.libraryName = "全宋词";
		con.strategyName = "策略一";
		con.toneSearch = false;
		con.reset();
		assertEquals("全宋词" + "策略一" + false, con.libraryName + con.strategyName + con.toneSearch);
		assertEquals("" + -1 + 0, con.searchText + con.rhymeIndex + con.searchLength);
		// reset empties every rhyme slot, the first and the tenth alike.
		assertEquals("", con.rhymes[0] + con.rhymes[9]);
	}

	@Test
	public void keywordsDropStopWordsAndSingleCharactersOfLongerWords() {
		assertEquals(Arrays.asList("春风", "月", "山"),
				PoemSearch.filterKeywords(Arrays.asList("春风", "春", "中", "不见", "月", "千里", "山", "风")));
		assertTrue(PoemSearch.isStopWord("何处"));
		assertFalse(PoemSearch.isStopWord("明月"));
		SearchCondition query = new SearchCondition();
		query.setTicai("五言绝句，五言律诗 五言古诗,七言");
		// Full-width commas, spaces and ASCII commas all separate names, and 七言 is left out of the
		// clause.
		assertEquals("(ticai='五言绝句' or ticai='五言律诗' or ticai='五言古诗')", query.ticaiClause());
		query.niandaiList[0] = "唐'";
		// A single quote in a value is doubled, so the SQL string literal stays closed.
		assertEquals("(niandai='唐''')", query.niandaiClause());
	}
}
