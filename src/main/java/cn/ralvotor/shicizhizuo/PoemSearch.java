/*
 * Searches a poem database in two stages. First, search turns a JuSearchCondition into a
 * SearchCondition query through prepareSearch. Then startSearch clears results and searchPoems
 * splits the query keyword into keywords, runs an SQL query, scores each row by keyword hits and
 * fills results with Poem objects sorted by poemComparator. Afterwards, depending on the strategy
 * name, collectMatches, collectToneMatches or collectNeighborMatches walk the sentences of those
 * poems and fill matches with SearchHit entries sorted by matchComparator. The query, keywords,
 * allowedIds, results and matches fields carry state between these steps, so prepareSearch must
 * run before startSearch, and the collectors read the results that searchPoems left.
 */
package cn.ralvotor.shicizhizuo;

import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PoemSearch
{
	/**
	 * Source of the readable database that searchPoems queries; it must be non-null when a search
	 * runs.
	 */
	private ShoucangDbHelper dbHelper = null;

	/**
	 * Receives the progress codes sent by searchPoems; when null, the search runs without sending
	 * any messages.
	 */
	private Handler handler = null;

	/**
	 * Poem objects found by searchPoems. The list is reused between searches and cleared by
	 * startSearch, and the hit collectors read it afterwards.
	 */
	public List results = null;

	public Cursor cursor = null;

	public List keywords = null; // 分割后的关键字

	public Comparator poemComparator = null;

	public Comparator matchComparator = null;

	/**
	 * Rebuilt by each prepareSearch call; computeLimit also writes its limit field, which becomes
	 * the shilength bound in the SQL.
	 */
	public SearchCondition query = null; // 要查询的信息

	/**
	 * SearchHit entries from the last collector that ran; each collector clears it at its start,
	 * but startSearch does not.
	 */
	public List matches = null;

	/**
	 * Static, so the label of the most recent search is shared by all instances.
	 */
	private static String title;

	/**
	 * IDs of poems in the selected rhyme group; recreated empty by each prepareSearch and filled
	 * only for the 全唐诗 library.
	 */
	private HashSet allowedIds = null;

	/**
	 * Set true by startSearch. The row loops in searchPoems stop as soon as it is false, and
	 * search does nothing while it is true.
	 */
	boolean collecting;

	public PoemSearch(Handler handler, ShoucangDbHelper dbHelper)
	{
		this.handler = handler;
		this.dbHelper = dbHelper;

		poemComparator = new ShiciOrderComparator(this); // 诗词排序比较器
		matchComparator = new HitScoreComparator(this); // 命中句排序比较器
	}

	/**
	 * Bounds how many poems from the start of results the hit collectors scan; with keyPosition
	 * set the count is returned unchanged, so every result is scanned.
	 */
	private int capResultCount(JuSearchCondition condition, int i)
	{
		if (!condition.keyPosition)
		{
			// Only applies when keyPosition is off. With includeKey the cap is 5000 only above
			// 5000; counts from 2001 to 5000 still hit the second test and become 2000.
			if (condition.includeKey && i > 5000)
			{
				return 5000;
			}
			else if (i > 2000)
			{
				return 2000;
			}
		}
		return i;
	}

	/**
	 * Scores how well pairedLine mirrors line. It counts the two-character words that splitWords
	 * finds in line whose semicolon-separated related words (GetWordInfo type 2) include one found
	 * at the same index in pairedLine. Returns 0 for null or empty input and for lines of
	 * different lengths. Both positions come from indexOf, so a repeated word or related word is
	 * compared at its first occurrence only.
	 */
	public static int countAlignedWords(String line, String pairedLine)
	{
		if (line == null || line.isEmpty() || pairedLine == null || line.length() != pairedLine.length())
		{
			return 0;
		}
		List awords = new ArrayList();
		PoemSearch.splitWords(line, awords);

		int i = 0;
		for (int j = 0; j < awords.size(); j++)
		{
			String word = (String) awords.get(j);
			if (word.length() != 2)
			{
				continue;
			}
			String relatedWords = Global.GetWordInfo(word, 2);// 分号隔开的词
			if (relatedWords == null)
			{
				continue;
			}

			String related[] = relatedWords.split(";");
			for (int k = 0; k < related.length; k++)
			{
				if (pairedLine.indexOf(related[k]) == line.indexOf(word))
				{ // 位置相同
					i++;
					// At most one related word counts per word, so the result never exceeds the
					// number of two-character words.
					break;
				}
			}
		}

		return i;
	}

	/**
	 * Appends the words of every clause of s to a and returns the new size of a, which includes
	 * entries that a held before the call.
	 */
	public static int addClauses(String s, List a)
	{
		if (s == null || s.isEmpty() || a == null)
		{
			return 0;
		}

		// Line-end commas and full stops are folded together with their newline into one 。 before
		// bare newlines are replaced, so a break after punctuation does not create an empty
		// clause; empty pieces would be ignored by splitWords anyway.
		s = s.replaceAll("，\n", "。");
		s = s.replaceAll("。\n", "。");
		s = s.replaceAll("\n", "。"); // 回车换句
		s = s.replaceAll("，", "。");
		s = s.replaceAll("、", "。");
		s = s.replaceAll("？", "。");
		s = s.replaceAll("；", "。");
		s = s.replaceAll(";", "。");
		// split drops trailing empty strings, so text ending in punctuation adds no empty clause.
		String w1[] = s.split("。");// 。句号
		if (w1 == null || w1.length == 0)
		{
			return 0;
		}

		for (int i = 0; i < w1.length; i++)
		{
			PoemSearch.splitWords(w1[i], a);
		}
		return a.size();
	}

	// 在tones中查找与pattern相符的起始位置，记入starts，返回个数
	private int findPatternMatches(ToneKind[] pattern, ToneKind[] tones, boolean oddAfterFirst, int starts[])
	{
		if (pattern.length > tones.length)
		{
			return 0;
		}

		int matched = 0, i = 0;
		// Starts advance by two characters. With oddAfterFirst set, the first pass drops i to -1 before the
		// step, so the starts run 0, 1, 3, 5 instead of 0, 2, 4.
		for (i = 0; i + pattern.length <= tones.length; i += 2)
		{
			boolean allMatch = true;
			for (int j = 0; j < pattern.length; j++)
			{
				// Equal tones match, except WEI in the pattern, which matches only a DUO position;
				// DUO on either side matches anything. Example: pattern PING,ZE against
				// PING,DUO,ZE,ZE matches at start 0 (ZE meets DUO) and fails at start 2 (PING
				// meets ZE), so one start is recorded.
				if ((pattern[j] == tones[j + i] && pattern[j] != ToneKind.WEI) || tones[j + i] == ToneKind.DUO
						|| pattern[j] == ToneKind.DUO)
				{
					continue;
				}
				allMatch = false;
				break;
			}

			if (allMatch)
			{
				// starts must have room for every match; with a step of two, n tones yield at most
				// (n+1)/2 starts, which the tone collector's array of n slots covers.
				starts[matched] = i;
				matched++;
			}

			if (oddAfterFirst && i == 0)
			{
				i -= 1;
			}
		}

		return matched;
	}

	/**
	 * Removes stop words, then drops single characters that are already covered by a longer kept
	 * word or listed as redundant. Duplicates survive, and the input list is left unchanged.
	 * Redundancy is judged against the stop-filtered list, so a longer word that was itself a stop
	 * word cannot make a character redundant.
	 */
	public static List filterKeywords(List words)
	{
		List<String> filtered = new ArrayList();
		int i;
		for (i = 0; i < words.size(); i++)
		{
			if (!isStopWord((String) words.get(i)))
			{ // 将不是停用词的词加入keywords,即去停用词
				filtered.add((String) words.get(i));
			}
		}

		List keywords = new ArrayList();
		for (i = 0; i < filtered.size(); i++)
		{
			if (!isRedundantKeyword(filtered.get(i), filtered))
			{ // 将非冗余词加入keywords，即去冗余词
				keywords.add(filtered.get(i));
			}
		}
		return keywords;
	}

	/**
	 * Fills allowedIds from the semicolon-separated ID list for the rhyme group; allowedIds must
	 * already exist, which prepareSearch ensures. Each piece goes through Integer.parseInt, so a
	 * non-numeric piece throws NumberFormatException.
	 */
	private void loadAllowedIds(int rhymeIndex, int yunbiaoType, String dataPath)
	{
		String iDsList = Global.GetShiIDasYunbu(rhymeIndex, yunbiaoType, dataPath);
		if (iDsList == null || iDsList.isEmpty())
		{
			return;
		}

		String[] idStrings = iDsList.split(";");
		if (idStrings != null)
		{
			for (int k = 0; k < idStrings.length; k++)
			{
				int id = Integer.parseInt(idStrings[k]);
				allowedIds.add(id);
			}
		}
	}

	/**
	 * Grows words in place with related words (GetWordInfo type 1) of its two-character entries
	 * from index start onward. Each such entry contributes at most the first related word that is
	 * neither a stop word nor already present. Words added in one pass are expanded by a recursive
	 * call on just the new range. The size check runs on entry, so a pass may take the list past
	 * 20 and the next call then stops: with 12 entries of which 10 gain a word, size reaches 22
	 * and recursion ends.
	 */
	public static void expandWords(List words, int start)
	{
		if (words == null)
		{
			return;
		}

		if (words.size() == 0)
		{
			return;
		}

		if (words.size() > 20)
		{
			return;
		}

		int oldSize = words.size(); // 关键字词的个数
		for (int i = start; i < oldSize; i++)
		{
			String word = (String) words.get(i); // 第i个关键字词
			if (word.length() != 2)
			{
				continue;
			}

			String relatedList = Global.GetWordInfo(word, 1);// 分号隔开的词
			if (relatedList == null)
			{
				continue;
			}

			String related[] = relatedList.split(";");
			if (related == null)
			{
				continue;
			}

			for (int j = 0; j < related.length; j++)
			{
				if (isStopWord(related[j]))
				{
					continue;
				}
				if (addUnique(related[j], words))
				{ // 每个词只加入一个之前没有过的词
					break;
				}
			}
		}

		if (words.size() > oldSize)
		{ // 如果加入了新的词，则对新词继续扩展
			expandWords(words, oldSize);
		}
	}

	/**
	 * Returns false when allowedIds has not been created.
	 */
	private boolean isAllowedId(int i)
	{
		return allowedIds != null ? allowedIds.contains(Integer.valueOf(i)) : false;
	}

	/**
	 * Uses contains, not equals, so any word holding one of the listed characters counts as a stop
	 * word, e.g. any two-character word containing 不.
	 */
	public static boolean isStopWord(String word)
	{
		if (word == null || word.isEmpty())
		{
			return false;
		}

		// 停用词
		String[] stopwords =
		{ "不", "莫", "是", "之", "未", "曾", "最", "才", "正", "都", "总", "往", "常", "将", "定", "须", "然", "自", "直", "为", "何", "一", "二", "三", "四", "五",
				"六", "七", "八", "九", "十", "百", "千", "万" };
		for (int i = 0; i < stopwords.length; i++)
		{
			if (word.contains(stopwords[i]))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks the text around the span [start, end) of sentence; a null prefix or suffix imposes no
	 * condition. Example: sentence 白日依山尽 with start 2 and prefix 白日 passes, because substring(0,
	 * 2) is 白日.
	 */
	private boolean matchesContext(String sentence, int start, int end, String prefix, String suffix)
	{
		if (prefix != null)
		{
			int prefixLength = prefix.length();
			// The prefix must end exactly at start and the suffix must start exactly at end. Being
			// elsewhere in the sentence is not enough.
			if (start - prefixLength < 0 || !prefix.equals(sentence.substring(start - prefixLength, start)))
			{
				return false;
			}
		}
		if (suffix != null)
		{
			int suffixLength = suffix.length();
			if (end + suffixLength > sentence.length() || !suffix.equals(sentence.substring(end, end + suffixLength)))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the minimum number of keyword hits a poem needs in searchPoems. For matchMode 1 it
	 * also sets query.limit, the shilength bound of the SQL, so it must run before the query is
	 * built.
	 */
	private int computeLimit() // 计算至少需要命中的关键字数
	{
		int size = keywords.size();
		int l = 3;

		if (query.matchMode == 2 && size >= 3)
		{
			// matchMode 2 with three or more keywords uses a fixed table: 3 to 5 keywords need 2
			// hits, 6 and 7 need 3, 8 and 9 need 4, 10 and 11 need 5, and 12 or more need a third
			// of the count, e.g. 15 need 5.
			switch (size)
			{
			case 6:
			case 7:
				break;

			case 3:
			case 4:
			case 5:
				l = 2;
				break;

			case 8:
			case 9:
				l = 4;
				break;
			case 10:
			case 11:
				l = 5;
				break;
			default:
				l = size / 3;
			}
		}
		else
		{
			if (query.matchMode == 1)
			{
				// Example: four keywords of total length 5 give limit 10, which is raised to the
				// floor of 70, and 4/3 = 1 required hit. With fewer than three keywords the branch
				// falls through and every keyword is required.
				if (query.strategyName.equals("策略一"))
				{
					int total = 0;
					for (String keyword : (List<String>) keywords)
					{
						total += keyword.length();
					}
					query.limit = total * 2;
					if (query.limit < 70)
					{
						query.limit = 70;
					}
					if (size > 2 && size < 20)
					{
						return size / 3;
					}
					if (size >= 20)
					{
						return 7;
					}
				}
				else if (query.strategyName.equals("策略二"))
				{
					query.limit = 200;
					return 1;
				}
			}
			// Every other case requires all keywords to hit, including matchMode 2 with fewer than
			// three keywords and modes 0 and 3.
			l = size;
		}

		return l;
	}

	/**
	 * Scores a two-character word by the combined length of its two GetWordInfo strings. A result
	 * of 0 means no entry of either type, which splitWords treats as not a word; strings of any
	 * other length also score 0.
	 */
	public static int wordWeight(String s)
	{
		if (s == null || s.length() != 2)
		{
			return 0;
		}

		int i = 0;
		String s1 = Global.GetWordInfo(s, 1);
		if (s1 != null)
		{
			i += s1.length();
		}

		String s2 = Global.GetWordInfo(s, 2);
		if (s2 != null)
		{
			i += s2.length();
		}

		return i;
	}

	/**
	 * Counts positions where the two lines do not share a plain PING or ZE tone. It starts at the
	 * full length and subtracts each PING-PING or ZE-ZE pair, so DUO or any other kind counts as a
	 * difference. Example: PPZZP against ZZPPZ gives 5, and against PPZZZ gives 1. Lines of
	 * different lengths give 0, including the empty string passed for a missing neighbour.
	 */
	private int countToneDifferences(String line, String other)
	{
		if (line == null || line.isEmpty() || other == null || line.length() != other.length())
		{
			return 0;
		}

		ToneKind[] toneKind1 = Global.mainActivity.getCurrentYunbiao().getTones(line);
		ToneKind[] toneKind2 = Global.mainActivity.getCurrentYunbiao().getTones(other);
		if (toneKind1 == null || toneKind2 == null)
		{
			return 0;
		}

		int i = toneKind1.length;

		for (int j = 0; j < toneKind1.length; j++)
		{
			if ((toneKind1[j] == ToneKind.PING && toneKind2[j] == ToneKind.PING) || (toneKind1[j] == ToneKind.ZE && toneKind2[j] == ToneKind.ZE))
			{
				i--;
			}
		}

		return i;
	}

	/**
	 * For each result poem and each sentence containing the search text, picks an adjacent line as
	 * its counterpart and records a hit on that line, scored by aligned related words. All results
	 * are scanned, without the cap used by the other collectors.
	 */
	private void collectNeighborMatches(JuSearchCondition condition)
	{
		if (condition == null)
		{
			return;
		}

		if (results == null || results.isEmpty())
		{
			return;
		}

		if (matches == null)
		{
			matches = new ArrayList();
		}
		else if (!matches.isEmpty())
		{
			matches.clear();
		}

		int i = results.size();
		int j = 0;
		do
		{
			if (j >= i)
			{
				break;
			}
			Poem poem = (Poem) results.get(j);
			String sentences[] = poem.splitSentences();
			int k = 0;
			do
			{
				if (k >= sentences.length)
				{
					break;
				}
				String sentence = sentences[k];
				if (sentence == null || sentence.isEmpty())
				{
					k++;
					continue;
				}
				// Only the first occurrence is used, so each sentence yields at most one hit.
				int position = sentence.indexOf(condition.searchText);
				if (position < 0)
				{
					k++;
					continue;
				}
				int prevDifferences = 0;
				int nextDifferences = 0;
				// A missing neighbour is compared with the empty string, which scores 0, so it can
				// never be chosen; the same holds for a neighbour of a different length.
				if (k == 0)
				{
					prevDifferences += countToneDifferences(sentence, "");
				}
				else
				{
					prevDifferences += countToneDifferences(sentence, sentences[k - 1]);
				}
				if (k == sentences.length - 1)
				{
					nextDifferences += countToneDifferences(sentence, "");
				}
				else
				{
					nextDifferences += countToneDifferences(sentence, sentences[k + 1]);
				}
				int pairedIndex = -1;
				// Pick the neighbouring line whose tones contrast with sentence at more than 40% of sentence's
				// length, preferring the next line on a tie. For a 5-char line that means at least
				// 3 differing positions.
				if (nextDifferences >= prevDifferences && nextDifferences > sentence.length() * 0.4F)
				{
					pairedIndex = k + 1;
				}
				else if (prevDifferences > nextDifferences && prevDifferences > sentence.length() * 0.4F)
				{
					pairedIndex = k - 1;
				}
				if (pairedIndex >= 0)
				{
					// The span is where text sits in sentence, but it is applied to the neighbour line,
					// marking the aligned position in the paired line.
					SearchHit searchhit = new SearchHit(poem, sentences[pairedIndex], position, position + condition.searchText.length(), 0);

					// Matching the other collectors, where note holds the line before the hit and
					// hint the line after, the source sentence goes into hint when the pair is the
					// previous line and into note when it is the next.
					if (pairedIndex < k)
					{
						searchhit.note = "";
						searchhit.hint = sentence;
					}
					else
					{
						searchhit.note = sentence;
						searchhit.hint = "";
					}
					// Counts two-char words of sentence whose related word sits at the same index in the
					// paired line.
					searchhit.score = countAlignedWords(sentence, sentences[pairedIndex]);
					matches.add(searchhit);
				}
				k++;
			} while (true);
			j++;
		} while (true);

		if (matches.size() > 0)
		{
			Collections.sort(matches, matchComparator); // 命中句排序
		}
	}

	/**
	 * Splits s greedily into one- and two-character words, appending each with addUnique so
	 * repeats are kept once in first-seen order. It compares the pair at 0-1 (s1) with the pair at
	 * 1-2 (s2) by wordWeight. If only s1 scores, it is taken and splitting resumes at index 2. If
	 * only s2 scores, the first character and s2 are taken and splitting resumes at 3. If neither
	 * scores, two single characters are taken and splitting resumes at 2.
	 */
	public static void splitWords(String s, List a)
	{
		if (s == null || s.isEmpty() || a == null)
		{
			return;
		}

		int i = s.length();
		if (i == 1)
		{
			addUnique(s, a);
			return;
		}
		// Two characters stay together only when wordWeight knows them; otherwise they become two
		// single characters.
		if (i == 2)
		{
			if (wordWeight(s) > 0)
			{
				addUnique(s, a);
			}
			else
			{
				addUnique(s.substring(0, 1), a);
				addUnique(s.substring(1, i), a);
			}
			return;
		}

		String s1 = s.substring(0, 2);
		String s2 = s.substring(1, 3);
		int j = wordWeight(s1);
		int k = wordWeight(s2);
		if (j == 0 && k == 0)
		{
			addUnique(s.substring(0, 1), a);
			addUnique(s.substring(1, 2), a);
			splitWords(s.substring(2, i), a);
		}
		else if (j > 0 && k == 0)
		{
			addUnique(s1, a);
			splitWords(s.substring(2, i), a);
		}
		else if (j == 0 && k > 0)
		{
			addUnique(s.substring(0, 1), a);
			addUnique(s2, a);
			if (i > 3)
			{
				splitWords(s.substring(3, i), a);
			}
		}
		else if (j > 0 && k > 0)
		{
			// When both pairs score, a four-character string is cut into two halves without
			// checking the second half; longer strings keep the heavier pair, with s1 winning
			// ties.
			if (i == 4)
			{
				addUnique(s1, a);
				addUnique(s.substring(2, i), a);
			}
			else if (j >= k)
			{
				addUnique(s1, a);
				splitWords(s.substring(2, i), a);
			}
			else
			{
				addUnique(s.substring(0, 1), a);
				addUnique(s2, a);
				if (i > 3)
				{
					splitWords(s.substring(3, i), a);
				}
			}
		}
	}

	/**
	 * Linear scan of the main activity's shiList, comparing each poem's contentHash with the row
	 * ID. It runs once per database row, so its cost grows with both sizes.
	 */
	private boolean isExcludedId(int i)
	{
		if (Global.mainActivity.shiList == null || Global.mainActivity.shiList.isEmpty())
		{
			return false;
		}

		Poem poem;
		for (Iterator iterator = Global.mainActivity.shiList.iterator(); iterator.hasNext();)
		{
			poem = (Poem) iterator.next();
			if (poem.contentHash == i)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts how many keywords hit; each keyword counts at most once, though a keyword listed
	 * twice counts twice. scopeMode 0 needs an occurrence at the start of the text or right after
	 * ， or 。, scopeMode 1 needs one at the end or right before them, and typeMode 1 checks the
	 * title instead. prepareSearch always sets scopeMode 2 and typeMode 0, so searches started
	 * through search use plain containment in the text.
	 */
	private int countKeywordHits(String poemTitle, String s)
	{
		int i = 0;

		if (keywords != null)
		{
			if (query.scopeMode == 0)
			{
				if (query.typeMode != 1)
				{
					for (String keyword : (List<String>) keywords)
					{
						int keywordLength = keyword.length();
						int from = 0;
						do
						{
							// Later occurrences are tried until one sits at a clause start, since
							// an earlier one may be mid-clause.
							int position = s.indexOf(keyword, from);
							if (position == -1)
							{
								break;
							}
							if (position == 0 || s.charAt(position - 1) == '，' || s.charAt(position - 1) == '。')
							{
								i++;
								break;
							}
							from = position + keywordLength;
						} while (true);
					}

				}
				else if (query.typeMode == 1 && poemTitle != null && !poemTitle.isEmpty())
				{
					for (String keyword : (List<String>) keywords)
					{
						if (poemTitle.indexOf(keyword) != -1)
						{
							i++;
						}
					}

				}

			}
			else if (query.scopeMode == 1)
			{
				if (query.typeMode != 1)
				{
					int textLength = s.length();
					for (String keyword : (List<String>) keywords)
					{
						int keywordLength = keyword.length();
						int from = 0;

						do
						{
							int position = s.indexOf(keyword, from);
							if (position == -1)
							{
								break;
							}
							// The end-of-text test comes first, so charAt is only reached when a
							// character follows the keyword.
							if (position == textLength - keywordLength || s.charAt(position + keywordLength) == '，' || s.charAt(position + keywordLength) == '。')
							{
								i++;
								break;
							}

							from = position + keywordLength;
						} while (true);
					}
				}
				else if (query.typeMode == 1 && poemTitle != null && !poemTitle.isEmpty())
				{
					for (String keyword : (List<String>) keywords)
					{
						if (poemTitle.indexOf(keyword) != -1)
						{
							i++;
						}
					}

				}

			}
			else if (query.typeMode == 0)
			{
				for (String keyword : (List<String>) keywords)
				{
					if (s.indexOf(keyword) != -1)
					{
						i++;
					}
				}

			}
			else if (query.typeMode == 1 && poemTitle != null && !poemTitle.isEmpty())
			{
				for (String keyword : (List<String>) keywords)
				{
					if (poemTitle.indexOf(keyword) != -1)
					{
						i++;
					}
				}
			}
			else
			{
				String combined = String.valueOf(poemTitle) + s;
				for (String keyword : (List<String>) keywords)
				{
					if (combined.indexOf(keyword) != -1)
					{
						i++;
					}
				}

			}
		}
		return i;
	}

	/**
	 * Returns the Hanzi found after the first non-Hanzi character, joined even when other
	 * characters separate them, or null if there are none. When every character is Hanzi, the
	 * first one is skipped instead. Example: 春风*花开 gives 花开, and 春风花 gives 风花.
	 */
	private String extractChineseTail(String text)
	{
		if (text == null || text.isEmpty())
		{
			return null;
		}
		int i;
		for (i = 0; i < text.length(); i++)
		{
			if (!Global.isHanzi(text.charAt(i)))
			{
				break;
			}
		}
		if (i >= text.length())
		{
			i = 0; // 全为汉字时从第二个字开始
		}
		i++;

		String tail = "";
		for (; i < text.length(); i++)
		{
			if (Global.isHanzi(text.charAt(i)))
			{
				tail += text.charAt(i);
			}
		}
		if (tail.length() == 0)
		{
			tail = null;
		}
		return tail;
	}

	/**
	 * Slides a window of searchLength characters over every sentence of the capped results and
	 * records each acceptable window as a hit. Without a rhyme group and without keyPosition every
	 * window counts: a 7-character sentence with searchLength 5 yields hits at starts 0, 1 and 2.
	 * Sentences shorter than the window yield none.
	 */
	private void collectMatches(JuSearchCondition condition)
	{
		if (condition == null || results == null || results.isEmpty())
			return;

		if (matches == null)
			matches = new ArrayList();
		else if (!matches.isEmpty())
			matches.clear();

		String head = null;
		String tail = null;
		if (condition.includeKey || condition.keyPosition)
		{
			head = extractLeadingChinese(condition.searchText);
			tail = extractChineseTail(condition.searchText);
		}
		int i = capResultCount(condition, results.size());
		for (int j = 0; j < i; j++)
		{
			Poem poem = (Poem) results.get(j);
			String[] sentences = poem.splitSentences();
			for (int k = 0; k < sentences.length; k++)
			{
				String sentence = sentences[k];
				// A sentence must contain head and tail somewhere before any window is tried;
				// keyPosition later pins them to the window edges.
				if (head == null || sentence.contains(head))
					if (tail == null || sentence.contains(tail))
						for (int start = 0; start <= sentence.length() - condition.searchLength; start++)
						{
							// With a rhyme group selected, the window's Chinese characters must
							// not be an excluded word and must fit the group according to the
							// current rhyme table.
							if (query.selectedIndex != -1)
							{
								String segment = sentence.substring(start, start + condition.searchLength);
								segment = Global.extractChinese(segment);
								if (condition.excludedWords != null && condition.excludedWords.contains(segment))
									continue;
								if (!Global.mainActivity.getCurrentYunbiao().matches(segment, query.selectedIndex, false))
									continue;
							}
							if (!condition.keyPosition || matchesContext(sentence, start, start + condition.searchLength, head, tail))
							{
								SearchHit searchhit = new SearchHit(poem, sentence, start, start + condition.searchLength, 0);
								// note takes the previous sentence and hint the next; at the ends
								// of a poem they are left as the SearchHit constructor set them.
								if (k - 1 >= 0)
									searchhit.note = sentences[k - 1];
								if (k + 1 < sentences.length)
									searchhit.hint = sentences[k + 1];
								matches.add(searchhit);
							}
						}

			}
		}

		if (matches.size() > 0)
			Collections.sort(matches, matchComparator);
	}
	
	/**
	 * Appends s only if no equal entry exists, and returns true only when it was added, which
	 * expandWords uses to stop after one new word. It is a linear scan, so its cost grows with the
	 * list.
	 */
	public static boolean addUnique(String s, List a)
	{
		if (s == null || a == null)
		{
			return false;
		}
		for (int i = 0; i < a.size(); i++)
		{
			if (s.equals(a.get(i)))
			{
				return false;
			}
		}
		a.add(s);
		return true;
	}

	/**
	 * Collects the unbroken run of Hanzi at the start of text; returns null when text is null,
	 * empty or starts with a non-Hanzi character. Example: 春风*花开 gives 春风.
	 */
	private String extractLeadingChinese(String text) // 前面开始的汉字
	{
		if (text == null || text.isEmpty())
			return null;
		String head = "";
		for (int i = 0; i < text.length(); i++)
		{
			if (!Global.isHanzi(text.charAt(i)))
				break;
			head += text.charAt(i);
		}
		if (head.length() == 0)
			head = null;
		return head;
	}

	/**
	 * Works like collectMatches, but the candidate windows are the places where the condition's
	 * tone pattern fits the sentence's tones, and their length is the pattern length rather than
	 * searchLength.
	 */
	private void collectToneMatches(JuSearchCondition condition)
	{
		if (condition == null)
		{
			return;
		}

		if (condition.tonePattern == null || condition.tonePattern.length == 0)
		{
			return;
		}

		if (results == null || results.isEmpty())
		{
			return;
		}

		if (matches == null)
		{
			matches = new ArrayList();
		}
		else if (!matches.isEmpty())
		{
			matches.clear();
		}

		String head = null;// 前端开始的汉字
		String tail = null; // 后端开始的汉字
		if (condition.includeKey || condition.keyPosition)
		{
			head = extractLeadingChinese(condition.searchText); 
			tail = extractChineseTail(condition.searchText);
		}

		int i = capResultCount(condition, results.size());
		for (int j = 0; j < i; j++)
		{
			Poem poem = (Poem) results.get(j);
			String sentences[] = poem.splitSentences();
			for (int k = 0; k < sentences.length; k++)
			{
				String sentence = sentences[k];
				ToneKind[] toneKind = Global.mainActivity.getCurrentYunbiao().getTones(sentence);// 该句的平仄
				// Sentences without tone data are skipped before the head and tail checks.
				if (toneKind == null || toneKind.length == 0)
				{
					continue;
				}

				if (head != null && !sentence.contains(head))
				{
					continue;
				}
				if (tail != null && !sentence.contains(tail))
				{
					continue;
				}

				int starts[] = new int[toneKind.length];
				// oddAfterFirst is false, so only even starts 0, 2, 4 and so on are tried.
				int matchCount = findPatternMatches(condition.tonePattern, toneKind, false, starts); // 在句中查找相符的平仄
				for (int l = 0; l < matchCount; l++)
				{
					if (query.selectedIndex != -1)
					{
						String segment = sentence.substring(starts[l], starts[l] + condition.tonePattern.length);// 取相符的子段
						segment = Global.extractChinese(segment); // 提取汉字
						if (condition.excludedWords != null && condition.excludedWords.contains(segment))
						{
							continue;
						}

						if (query.selectedIndex != -1 && !Global.mainActivity.getCurrentYunbiao().matches(segment, query.selectedIndex, false))
						{
							continue;
						}
					}
					if (condition.keyPosition)
					{
						if (!matchesContext(sentence, starts[l], starts[l] + condition.tonePattern.length, head, tail))
						{
							continue;
						}
					}
					SearchHit searchhit = new SearchHit(poem, sentence, starts[l], starts[l] + condition.tonePattern.length, 0);
					if (k - 1 >= 0)
					{
						searchhit.note = sentences[k - 1];
					}
					if (k + 1 < sentences.length)
					{
						searchhit.hint = sentences[k + 1];
					}
					matches.add(searchhit);
				}

			}

		}

		if (matches.size() > 0)
		{
			Collections.sort(matches, matchComparator); // 命中句排序
		}
	}

	/**
	 * A single character is redundant when a longer word in a contains it or when it is one of 中,
	 * 空, 在; null and longer words never are. An empty string counts as redundant whenever a longer
	 * word is present, since every string contains it.
	 */
	private static boolean isRedundantKeyword(String s, List a)
	{
		if (s == null || s.length() > 1)
		{
			return false;
		}

		for (int i = 0; i < a.size(); i++)
		{
			String s1 = (String) a.get(i);
			if (s1.length() > 1)
			{
				if (s1.contains(s))
				{
					return true;
				}
			}
		}

		String s2[];
		int j = (s2 = (new String[]
		{ "中", "空", "在" })).length;
		for (int k = 0; k < j; k++)
		{
			String s3 = s2[k];
			if (s.equals(s3))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs one database pass. It splits keywordText into keywords, builds the title label,
	 * computes the required hit count and queries the poem table with the length, ticai, zuozhe
	 * and niandai filters. Qualifying rows become scored Poem objects in results, which are then
	 * sorted. Returns 0 when the query yields nothing, otherwise 1.
	 */
	private int searchPoems(String keywordText)
	{
		int minHits;

		if (keywords != null)
		{
			keywords.clear();
		}
		else
		{
			keywords = new ArrayList();
		}

		splitKeywords(keywordText); // 分割字词

		// Example: keywords 春, 风, 花 give 春 风 花 (3). Any text of 9 or more characters is cut to 9
		// and followed by ….
		title = "";
		for (String keyword : (List<String>) keywords)
		{
			title += keyword;
			title += " ";
		}
		if (title.length() > 8)
		{
			title = title.substring(0, 9);
			title += "…";
		}

		title += "(";
		title += String.valueOf(keywords.size());
		title += ")";
		// Must precede building the SQL, since computeLimit may set query.limit.
		minHits = computeLimit(); // 至少需要命中的关键字数

		if (handler != null)
		{
			handler.sendEmptyMessage(1); // 开始查找
		}

		// The column order here fixes the cursor indexes used below: ticai 0, biaoti 1, niandai 2,
		// zuozhe 3, shi 4, shilength 5, ID 6.
		String s1 = "SELECT ticai,biaoti,niandai,zuozhe,shi,shilength,ID FROM ";
		s1 = (new StringBuilder(String.valueOf(s1))).append("shici_table").toString();
		// hasWhere records whether WHERE has been written, so later conditions join with AND.
		boolean hasWhere = false;
		// A limit of zero or less leaves poem length unrestricted.
		if (query.limit > 0)
		{
			s1 = (new StringBuilder(String.valueOf(s1))).append(" WHERE (").toString();
			s1 = (new StringBuilder(String.valueOf(s1))).append("shilength<").toString();
			s1 = (new StringBuilder(String.valueOf(s1))).append(String.valueOf(query.limit)).toString();
			s1 = (new StringBuilder(String.valueOf(s1))).append(")").toString();
			hasWhere = true;
		}
		String s2 = query.ticaiClause();
		if (!s2.isEmpty())
		{
			if (!hasWhere)
			{
				s1 = (new StringBuilder(String.valueOf(s1))).append(" WHERE ").toString();
			}
			else
			{
				s1 = (new StringBuilder(String.valueOf(s1))).append(" AND ").toString();
			}
			s1 = (new StringBuilder(String.valueOf(s1))).append(s2).toString();
			hasWhere = true;
		}
		String s3 = query.zuozheClause();
		if (!s3.isEmpty())
		{
			if (!hasWhere)
			{
				s1 = (new StringBuilder(String.valueOf(s1))).append(" WHERE ").toString();
			}
			else
			{
				s1 = (new StringBuilder(String.valueOf(s1))).append(" AND ").toString();
			}
			s1 = (new StringBuilder(String.valueOf(s1))).append(s3).toString();
			hasWhere = true;
		}
		String s4 = query.niandaiClause();
		if (!s4.isEmpty())
		{
			if (!hasWhere)
			{
				s1 = (new StringBuilder(String.valueOf(s1))).append(" WHERE ").toString();
			}
			else
			{
				s1 = (new StringBuilder(String.valueOf(s1))).append(" AND ").toString();
			}
			s1 = (new StringBuilder(String.valueOf(s1))).append(s4).toString();
			hasWhere = true;
		}
		Log.v("searchPoems-sql:", s1);
		android.database.sqlite.SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqlitedatabase.rawQueryWithFactory(null, s1, null, null);// 读取数据库
		if (cursor == null)
		{ // 结果为空
			if (handler != null)
			{
				handler.sendEmptyMessage(310);
			}
			return 0;
		}
		if (cursor.getCount() == 0)
		{ // 结果为0
			cursor.close();
			if (handler != null)
			{
				handler.sendEmptyMessage(310);
			}
			return 0;
		}

		if (handler != null)
		{
			handler.sendEmptyMessage(301); // 准备查找
		}

		if (keywords.size() > 0) // 如果关键字至少有一个
		{
			cursor.moveToFirst();
			do
			{
				if (cursor.isAfterLast())
				{
					break;// 判断是否已到表尾
				}

				int id = cursor.getInt(6); // 读入ID
				if (isExcludedId(id))
				{
					cursor.moveToNext();
					continue;
				}

				String s5 = cursor.getString(4); // 读入shi诗行
				// Hits are counted against the title in column 1 and the text in column 4.
				int k = countKeywordHits(cursor.getString(1), s5); // 计算关键字命中
				if (k >= minHits)
				{
					Poem poem = new Poem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), s5, "");
					// shilength
					int i1 = cursor.getInt(5);
					if (i1 > 0)
					{
						// Example: 3 hits in a 60-character text give 3*2000/60 + 3000 = 3100 with
						// integer division, so among equal hit counts a shorter text scores
						// higher. The divisor is the length of the text read, not the shilength
						// column.
						k = k * 2000 / s5.length() + k * 1000; // 命中得分加按诗长折算的奖励分
					}
					else
					{
						k *= 1000;// 没有shilength奖励分
					}

					poem.time = k;
					poem.contentHash = id; // 记录诗词ID
					results.add(poem); // 真正返回的结果

				}
				// Checked after each row, so clearing collecting stops the scan with the rows read
				// so far.
				if (!collecting)
				{
					break;
				}
				cursor.moveToNext();
			} while (true); // 诗词循环

		}
		else
		{
			// Without keywords, every row that is not excluded is taken, subject only to the
			// rhyme-group filter.
			cursor.moveToFirst();
			do
			{
				if (cursor.isAfterLast())
				{
					break;// 判断是否已到表尾
				}

				int id = cursor.getInt(6);
				if (isExcludedId(id))
				{
					cursor.moveToNext();
					continue;
				}
				// The rhyme-group ID filter applies only on the keyword-less path, and only where an
				// index was read (全唐诗); the hits are checked for the rhyme afterwards anyway.
				if (query.selectedIndex != -1 && !allowedIds.isEmpty())
				{
					if (!isAllowedId(id))
					{
						cursor.moveToNext();
						continue;
					}
				}
				Poem poem1 = new Poem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), "");
				// time is 1000 minus shilength, so shorter poems get larger values.
				poem1.time = 1000 - cursor.getInt(5);
				poem1.contentHash = id;
				results.add(poem1);
				if (!collecting)
				{
					break;
				}
				cursor.moveToNext();
			} while (true);
		}
		cursor.close();// 跳出循环，关闭
		if (handler != null)
		{
			handler.sendEmptyMessage(302);// 排序
		}
		if (results.size() > 0)
		{
			Collections.sort(results, poemComparator); // 诗词排序
		}
		if (handler != null)
		{
			handler.sendEmptyMessage(303);// 所有任务完成
		}
		return 1;
	}

	/**
	 * Builds a fresh query from condition. Returns false when there is nothing to search: a null
	 * condition, a searchLength of 0, or the 对偶词 strategy with empty text.
	 */
	private boolean prepareSearch(JuSearchCondition condition) // 读condition信息
	{
		if (condition == null || condition.searchLength == 0)
		{
			return false;
		}

		query = new SearchCondition();

		if (condition.libraryName.equals("全唐诗"))
		{
			switch (condition.searchLength)
			{
			case 5:
				query.setTicai("五言绝句，五言律诗，五言古诗");
				break;

			case 7:
				query.setTicai("七言绝句，七言律诗，七言古诗");
				break;
			}
		}
		// Recreated on each call so IDs from an earlier rhyme group do not carry over.
		allowedIds = new HashSet();
		// The rhyme group is looked up from the last Hanzi of the chosen rhyme entry, and the
		// first lookup slot becomes selectedIndex. An empty entry or rhymeIndex -1 sets
		// selectedIndex to -1, which turns off the rhyme checks in the collectors.
		if (condition.rhymeIndex != -1 && !condition.rhymes[condition.rhymeIndex].isEmpty())
		{
			int lookupResult[] = new int[2];
			Global.mainActivity.getCurrentYunbiao().lookup(Global.lastHanziOf(condition.rhymes[condition.rhymeIndex]), lookupResult);
			query.selectedIndex = lookupResult[0];
			if (condition.libraryName.equals("全唐诗"))
			{
				String dataPath = AppPaths.vendorDir + "quantangshi";
				loadAllowedIds(lookupResult[0], Global.mainActivity.getCurrentYunbiao().getType(), dataPath); // 读入该韵部的诗词ID
			}
		}
		else
		{
			query.selectedIndex = -1;
		}
		query.typeMode = 0;
		query.matchMode = condition.bufengMode;
		query.scopeMode = 2;
		query.strategyName = condition.strategyName; // 查找策略
		if (condition.strategyName.equals("策略一"))
		{
			query.keyword = condition.searchText;
			if (condition.poemKeywordsExact) // 若有关键字1
			{
				query.keyword += condition.poemKeywords; // 关键字增加关键字1
			}
			if (condition.contextKeywordsExact) // 若有关键字2
			{
				query.keyword += condition.contextKeywords; // 关键字增加关键字2
			}
			// With both extra keyword sets present and includeKey or keyPosition on, only the
			// search text is kept, and matchMode 3 makes computeLimit require every keyword.
			if (condition.contextKeywordsExact && condition.poemKeywordsExact && (condition.includeKey || condition.keyPosition))
			{
				query.keyword = condition.searchText;
				query.matchMode = 3;
			}
		}
		else if (condition.strategyName.equals("策略二"))
		{
			ArrayList allWords = new ArrayList();
			addClauses(condition.searchText, allWords);
			if (condition.poemKeywordsExact)
			{
				addClauses(condition.poemKeywords, allWords);
			}
			if (condition.contextKeywordsExact)
			{
				addClauses(condition.contextKeywords, allWords);
			}
			List filter = filterKeywords(allWords);// 去除停用词、冗余字词
			expandWords(filter, 0); // 扩展相关词
			query.keyword = "";
			// Each word is wrapped in brackets so splitKeywords keeps it whole; e.g. words 春风 and
			// 花 give (春风);(花);.
			for (int i = 0; i < filter.size(); i++)
			{
				query.keyword += "(";
				query.keyword += filter.get(i);
				query.keyword += ");";
			}

			// matchMode 1 with this strategy makes computeLimit set a length limit of 200 and
			// require one hit.
			query.matchMode = 1;
		}
		else if (condition.strategyName.equals("对偶词"))
		{
			if (condition.searchText == null || condition.searchText.isEmpty())
			{
				return false;
			}
			// The bracketed text forms a single keyword, and matchMode 3 requires it to hit.
			query.keyword = "(" + condition.searchText;
			query.keyword += ")";
			query.matchMode = 3;
			query.setTicai(""); // 没有题材要求
			query.typeMode = 0;
			query.scopeMode = 2;
		}
		return true;
	}

	// 括号内的字合为一个关键字，其余每个汉字单独作为关键字
	private void splitKeywords(String text)
	{
		// Characters gather in group until a closing bracket adds it. Non-Hanzi outside brackets
		// are dropped, an unclosed bracket's characters are lost, and empty brackets add an empty
		// keyword. Example: (春风)花 gives 春风 and 花.
		String group = "";
		keywords.clear();

		boolean inBracket = false;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '(' || c == '（')
			{
				inBracket = true;
			}
			else if (c == ')' || c == '）')
			{
				keywords.add(group);
				group = "";
				inBracket = false;
			}
			else if (Global.isHanzi(text.charAt(i)))
			{
				String character = String.valueOf(text.charAt(i));
				if (inBracket)
				{
					group += character;
				}
				else
				{
					keywords.add(character);
				}
			}
		}
	}

	/**
	 * Requires query from prepareSearch. collecting is set before searchPoems, whose row loops
	 * stop when it is false.
	 */
	public void startSearch() // 开始查找
	{
		if (results == null)
		{
			results = new ArrayList();
		}
		else if (!results.isEmpty())
		{
			results.clear();
		}

		collecting = true;
		searchPoems(query.getKeyword());
	}

	/**
	 * Ignores the call while collecting is true. After the poem pass, hits are collected by tone
	 * pattern or search text for 策略一 and 策略二, and by neighbouring lines for 对偶词; other strategy
	 * names fill results but leave matches untouched.
	 */
	public void search(JuSearchCondition condition) // 点击查询后查找
	{
		if (collecting)
		{
			return;
		}

		if (prepareSearch(condition))
		{
			startSearch(); // 开始查找
		}
		else
		{
			return;
		}

		if (condition.strategyName.equals("策略一") || condition.strategyName.equals("策略二"))
		{
			if (condition.toneSearch)
			{
				collectToneMatches(condition); // 按平仄查找命中句
			}
			else
			{
				collectMatches(condition); // 按关键字查找命中句
			}
		}
		else if (condition.strategyName.equals("对偶词"))
		{
			collectNeighborMatches(condition);
		}
	}

}
