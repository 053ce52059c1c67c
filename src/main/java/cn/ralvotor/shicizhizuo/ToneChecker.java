/*
 * Checks a poem's tone pattern and rhymes, giving one mark array per line plus a report in
 * messageLog. checkPoem clears the static buckets and log, then runs computeToneMarks on each
 * line, which marks characters and files the line's bracketed rhyme word under its rhyme number,
 * adding checkConsecutiveTones for shi. mergeBuckets reduces each bucket to its commonest word. A
 * second pass then sends each line to applyLineRules to compare its rhyme word with that
 * reference, so the steps must run in this order.
 */
package cn.ralvotor.shicizhizuo;

public class ToneChecker
{
	// 按标注序号存放各韵脚的韵字，以;分隔
	public static String[] positionErrors = new String[]{"", "", "", "", "", "", "", "", "", "", ""};
	/**
	 * Reset to a header by checkPoem; each finding appends a line, and lines starting with '!红色：'
	 * mark required changes.
	 */
	public static String messageLog = "";
	
	/**
	 * Gives -1 for null or empty, 0 if 平 occurs anywhere, else 1; applyLineRules applies it to the
	 * reference rhyme word and compares the result with tone[1].
	 */
	public static int getToneClass(String tones)
	{
		int result = 0;
		if (tones == null || tones.isEmpty())
			result = -1;
		else if (tones.contains("平"))
			result = 0;
		else
			result = 1;
		return result;
	}
		
	/**
	 * Sets tone[0] to the rhyme number after 韵 in marks, and tone[1] to 0 if the char two before 韵
	 * is 平, else 1. Returns the text after the '(' up to the first '_', or else the first ')'.
	 * Example: marks "平x韵2" with text "ab(cd)" gives "cd" and tone {2, 0}.
	 */
	private static String parseToneAnnotation(int startIndex, String text, String marks, int[] tone)
	{
		String result = "";
		int toneNumber = -1;
		tone[0] = toneNumber;
		int markIndex = marks.indexOf('韵');
		int startNoteIndex = startIndex;
		if (startNoteIndex < 0)
			startNoteIndex = text.indexOf('(');
		if (markIndex < 0 || startNoteIndex < 0)
			result = "";
		else
		{
			if (markIndex + 1 < marks.length())
			{
				char mark = marks.charAt(markIndex + 1);
				switch (mark)
				{
					case '0':
					case ')':
					case '）':
						toneNumber = 0;
						break;
					case '1':
						toneNumber = 1;
						break;
					case '2':
						toneNumber = 2;
						break;
					case '3':
						toneNumber = 3;
						break;
					case '4':
						toneNumber = 4;
						break;
					case '5':
						toneNumber = 5;
						break;
					case '6':
						toneNumber = 6;
						break;
					case '7':
						toneNumber = 7;
						break;
					case '8':
						toneNumber = 8;
						break;
					case '9':
						toneNumber = 9;
						break;
					default:
						toneNumber = 0;
						break;
				}
				// Both searches start at the beginning of text, so if the first '_' or ')' comes
				// before the '(', nothing is extracted and tone[0] stays -1.
				int endNoteIndex = text.indexOf('_');
				if (endNoteIndex < 0)
					endNoteIndex = text.indexOf(')');
				if (endNoteIndex >= 0 && endNoteIndex > startNoteIndex)
				{
					result = text.substring(startNoteIndex + 1, endNoteIndex);
					tone[0] = toneNumber;
				}
			}
			if (markIndex - 2 >= 0)
			{
				char mark = marks.charAt(markIndex - 2);
				if (mark == '平')
					tone[1] = 0;
				else
					tone[1] = 1;
			}
		}
		return result;
	}
	
	// 找出最多的值
	private static String mostFrequent(String[] arr)
	{
		String result = "";
		int i = 0;
		int j = 0;
		int count = 0;
		int n = 0;
		int len = arr.length;
		if (arr == null || len == 0)
			result = "";
		else
		{
			// times[i] counts the copies found at each first occurrence, and later copies become
			// -1, so they are never counted again or chosen. For {a,b,a}, times becomes {2,1,-1}
			// and a wins; ties keep the earliest value.
			short[] times = new short[len];
			for (n = 0; n < len; n++)
				times[n] = 1;
			for (i = 0; i < len; i++)
			{
				if (times[i] == -1 || times[i] == 0)
					continue;
				for (j = i + 1; j < len; j++)
					if (arr[i].equals(arr[j]))
					{
						times[i]++;
						times[j] = -1;
					}
			}
			
			count = 0;
			n = 0;
			for (i = 0; i < len; i++)
				if (times[i] > count)
				{
					count = times[i];
					n = i;
				}
			result = arr[n];
		}

		return result;
	}
	
	public static void clearErrors()
	{
		for (int i = 0; i < positionErrors.length; i++)
			positionErrors[i] = "";
	}
	
	/**
	 * Appends the rhyme word plus ';' to the bucket of its rhyme number; numbers outside 0..9 are
	 * dropped, so the 11th bucket is never filled here.
	 */
	private static void appendError(int start, String text, String marks)
	{
		int[] tone = new int[]{-1, -1};
		String rhyme = "";
		rhyme = ToneChecker.parseToneAnnotation(start, text, marks, tone);
		if (tone[0] >= 0 && tone[0] < 10)
		{
			String err = ToneChecker.positionErrors[tone[0]];
			ToneChecker.positionErrors[tone[0]] = err + rhyme + ";";
		}
	}
	
	/**
	 * 对一行韵脚、押韵情况的判定
	 * 韵部、押平声还是仄声
	 * @param src 包含韵脚文字标注的诗句
	 * @param tones 声调标注
	 * @param isShi 是否为诗
	 * @param allowAdjacentRhyme 与isShi同为true时，邻韵标为橙色而非红色
	 * @param result 该句每个字的标注结果
	 */
	public static void applyLineRules(String src, String tones, boolean isShi, boolean allowAdjacentRhyme
			, int[] result)
	{
		if (src == null || src.length() == 0 || tones == null || tones.length() == 0)
		{
			// 数据有误跳过
		}
		else
		{
			int min = Math.min(src.length(), tones.length()); 
			int i = 0;
			int[] tone = new int[2];	// 要解析get的临时变量
			String rhyme = "";
			// Only the first '(' within the shorter of src and tones is judged, and the method
			// returns right after it.
			for (i = 0; i < min; i++)
			{
				char c = src.charAt(i);
				if (c != '(')
					continue;
				else	// 找到韵字了
				{
					rhyme = ToneChecker.parseToneAnnotation(i, src, tones, tone);
					if (tone[0] < 0)
					{
						// if there's no annotation, 
						// never mind, just do nothing and ignore this rhyme
					}
					else 
					{
						String referenceRhyme = ToneChecker.positionErrors[tone[0]];
						// Same class as this line's level but a different word: orange when isShi,
						// allowAdjacentRhyme and RhymeDictionary similarity all hold, otherwise
						// red. Either colour runs from the '(' to the line's end.
						if (ToneChecker.getToneClass(referenceRhyme) == tone[1]
								&& (!rhyme.equals(referenceRhyme)))
						{
							// 没押韵
							if (isShi && allowAdjacentRhyme)
							{
								// 如果这两个字也是同韵的
								if (RhymeDictionary.isRhymeSimilar(rhyme, referenceRhyme))
								{
									// 用了邻韵，孤雁格
									for (; i < result.length; i++)
										result[i] = MainActivity.toneMarks[8];
									messageLog += "橙色：用了邻韵，可视为孤雁格。\n";
								}
								else
								{
									// 不押韵
									for (; i < result.length; i++)
										result[i] = MainActivity.toneMarks[7];
									messageLog += "!红色：不押韵\n";
								}
							}
							else
							{
								// 不押韵
								for (; i < result.length; i++)
									result[i] = MainActivity.toneMarks[7];
								messageLog += "!红色：不押韵\n";
							}
						}
						else if (ToneChecker.getToneClass(referenceRhyme) != tone[1]
								&& (!Global.mainActivity.getCurrentYunbiao().sameGroup(rhyme, referenceRhyme)))
						{
							// 不押韵
							for (; i < result.length; i++)
								result[i] = MainActivity.toneMarks[7];
							messageLog += "!红色：不押韵\n";
						}
					}
					return;
				}
			}
		}
	}// end of method
	
	/**
	 * Finds runs of identical toneMarks[3] or toneMarks[4] chars, and a lone toneMarks[3] before
	 * the rhyme, marking offenders red in result.
	 */
	private static void checkConsecutiveTones(String src, String tones, int[] result)
	{
		int min = 0;
		int i = 0;
		int j = 0;
		int pingCount = 0;
		int start = 0;
		min = src.length();
		// 找四连平或仄
		for (i = 0; i < min; i++)
		{
			char c = src.charAt(i);
			if (c != MainActivity.toneMarks[3] && c != MainActivity.toneMarks[4])
				continue;
			char next = '平';
			int runLength = 1;
			for (j = i + 1; j < min; j++)
			{
				if (c != src.charAt(j))
				{
					next = src.charAt(j);
					break; 
				}
				runLength++;
			}
			// 一直连到句尾时不标注
			if (j >= min)
				j = 0;
			// i is not moved past a run, so positions inside it are measured again with shorter
			// runs. One run may therefore be marked several times, and each marked position logs
			// its own message.
			if (runLength >= 4)
			{
				// 先标出红色 
				int t = i;
				for (t = i; t < j; t++)
				{
					result[t] = MainActivity.toneMarks[7];
					messageLog = messageLog + "!红色：4连平或仄\n";
				}
			}
			if (runLength >= 3 && next != MainActivity.toneMarks[1] && next != MainActivity.toneMarks[2]
						 && next != MainActivity.toneMarks[3] && next != MainActivity.toneMarks[4])
			{
				// 先标出红色 
				for (int t = i; t < j; t++)
				{
					result[t] = MainActivity.toneMarks[7];
					messageLog = messageLog + "!红色：3平尾或3仄尾\n";
				}
			}
		}
		
		// 找孤平（只要求检查了句尾韵脚的句子）
		start = src.indexOf('(');
		// The count stops at the '(' after moving back over a toneMarks[4],[4],[3] group that ends
		// two or one chars before it; without a '(' start is -1 and nothing is checked.
		if (start - 4 >= 0 && src.charAt(start - 4) == MainActivity.toneMarks[4]
			&& src.charAt(start - 3) == MainActivity.toneMarks[4]
			&& src.charAt(start - 2) == MainActivity.toneMarks[3])
		{
			start -= 4;
		}
		else if (start - 3 >= 0 && src.charAt(start - 3) == MainActivity.toneMarks[4]
				&& src.charAt(start - 2) == MainActivity.toneMarks[4]
				&& src.charAt(start - 1) == MainActivity.toneMarks[3])
		{
			start -= 3;
		}
		pingCount = 0;
		int pingIndex = -1;
		for (i = 0; i < start; i++)
		{
			if (src.charAt(i) == MainActivity.toneMarks[3])
			{
				pingCount++;
				pingIndex = i;
			}
		}
		if (pingCount == 1 && pingIndex >= 0
			&& result[pingIndex] != MainActivity.toneMarks[7]) // 红色不再赘叙了
		{
			// 找到了！
			result[pingIndex] = MainActivity.toneMarks[7];
			messageLog += "!红色：孤平\n";
		}
	}// end of method

	/**
	 * 给出单句应标注的红色、橙色等符号。
	 * @param src
	 *            包含韵脚文字标注的诗句
	 * @param tones
	 *            声调标注
	 * @param shi
	 *            是否为诗
	 */
	public static int[] computeToneMarks(String src, String tones, boolean shi)
	{
		int min = 0;
		int patternStart = -1;
		int i = 0;
		char c = '?';
		if (src == null || src.length() == 0)
		{
			// 数据有误跳过
			return null;
		}
		else
		{
			// Every char starts as t[6], and a line without tones keeps only that.
			int[] t = new int[MainActivity.toneMarks.length];
			for (i = 0; i < t.length; i++)
			{
				t[i] = MainActivity.toneMarks[i];
			}
			int[] result = new int[src.length()];
			for (i = 0; i < result.length; i++)
			{
				result[i] = t[6];
			}
			if (tones == null || tones.length() == 0)
			{
			}
			else
			{
				min = Math.min(src.length(), tones.length());
				// patternStart indexes tones while hanziCount counts Chinese characters, so with
				// the pattern at index 0 the orange exception applies to the fourth Chinese
				// character.
				patternStart = tones.indexOf("平平平仄仄");
				int hanziCount = 0;
				for (i = 0; i < min; i++)
				{
					c = src.charAt(i);
					// Stops at the '(', so the characters after it keep t[6].
					if (c == '(')
					{
						// 读注释究竟在这一句里算是什么情况
						appendError(i, src, tones);
						break;
					}
					else if (Global.isHanzi(c))
					{
						char toneReq = tones.charAt(i);
						// hanziCount counts Chinese characters only, so punctuation does not shift
						// positions 1, 3, 5.
						hanziCount++;
						if (toneReq == t[3] || toneReq == t[4])
						{
							if (c == t[1] || c == t[2])
							{
								result[i] = t[5];
								continue;
							}
							// 字的平仄与要求相同，判断通过
							if (c == toneReq)
							{
								// nothing happen
							}
							// 字的平仄与要求不相同，可以勉强允许（条件更严格的时候不允许）
							else
							{
								if (shi && (hanziCount % 2) == 1)
								{
									result[i] = t[8];
									messageLog += "橙色：诗中在第1、3、5位置上失平仄\n";
								}
								else if (shi && patternStart >= 0 && hanziCount == patternStart + 4)
								{
									result[i] = t[8];
									messageLog += "橙色：诗“平平平仄仄”句式在第4、6位置上失平仄\n";
								}
								else
								{
									result[i] = t[7];
									messageLog += "!红色：失平仄\n";
								}
							}
						}
					}
				}
			}
			return result;
		}
	}// end of function
	
	/**
	 * 提取各句中按韵脚序号标注的韵字
	 * @param src 包含韵脚文字标注的诗句
	 * @param tones 声调标注
	 * @return 按韵脚序号（0~9）存放的韵字
	 */
	public static String[] extractToneNotes(String[] src, String[] tones)
	{
		int min = 0;
		String[] result = new String[]{"", "", "", "", "", "", "", "", "", "", ""};
		if (src == null || tones == null)
			return result;
		min = tones.length;
		min = Math.min(min, src.length);
		for (int i = 0; i < min; i++)
		{
			int idx = tones[i].indexOf('韵');
			if (idx < 0 || idx + 1 >= tones[i].length())
				continue;
			char toneMark = tones[i].charAt(idx + 1);
			int target;
			switch (toneMark)
			{
				case ')':
					target = 0;
					break;
				case '1':
					target = 1;
					break;
				case '2':
					target = 2;
					break;
				case '3':
					target = 3;
					break;
				case '4':
					target = 4;
					break;
				case '5':
					target = 5;
					break;
				case '6':
					target = 6;
					break;
				case '7':
					target = 7;
					break;
				case '8':
					target = 8;
					break;
				case '9':
					target = 9;
					break;
				default:
					target = 0;
					break;
			}
			// The first line seen for a slot wins. Example: tones "平x韵2" with src "ab(cd)" stores
			// cd in slot 2; '0' or any unlisted char maps to slot 0.
			if (result[target].isEmpty())
			{
				int leftBrackIdx = src[i].indexOf('(');
				int rightBrackIdx = src[i].indexOf(')');
				if (leftBrackIdx >= 0 && rightBrackIdx >= 0 && rightBrackIdx > leftBrackIdx)
				{
					result[target] = src[i].substring(leftBrackIdx + 1, rightBrackIdx);
				}
				
			}
		}
		return result;
	}
	
	/**
	 * Returns null when either array is null, else one row per line; the report stays in
	 * messageLog and the merged rhyme words in positionErrors.
	 */
	public static int[][] checkPoem(String[] src, String[] tones, boolean shi)
	{
		int[][] result = null;
		clearErrors();
		messageLog = "以下如果出现‘!红色：’，是需要修改的，其他情况可以不修改。\n\n";
		if (src == null || tones == null)
		{
			return result;
		}
		else
		{
			int lineCount = src.length;
			result = new int[lineCount][];
			for (int i = 0; i < lineCount; i++)
			{
				// A null line, or a line without a tones entry, gets a null row.
				if (src[i] == null || i >= tones.length)
					result[i] = null;
				else
				{
					String lineSrc = src[i];
					String lineTone = tones[i];
					result[i] = computeToneMarks(lineSrc, lineTone, shi);
					if (shi && result[i] != null)	// 判定孤平或四连之类
					{
						checkConsecutiveTones(lineSrc, lineTone, result[i]);
					}
				}
			}
			// Must run after every line has been filed and before any line reads the buckets.
			mergeBuckets();
			for (int i = 0; i < lineCount; i++)
			{
				if (src[i] == null || i >= tones.length)
					continue;
				if (result[i] != null)
				{
					// 只在诗的首句或末句开启
					boolean allowAdjacentRhyme = false;
					if (shi && (i == 0 || i == lineCount - 1))
					{
						allowAdjacentRhyme = true;
					}
					applyLineRules(src[i], tones[i], shi, allowAdjacentRhyme, result[i]);
				}
			}
			return result;
		}
	}
	
	/**
	 * Reports each Chinese character that recurs, with its count. Comparison starts two chars
	 * after i, so a char is never matched with its direct neighbour. A char at 0, 3 and 6 is
	 * reported at 0 as 3 and at 3 as 2.
	 */
	public static String findRepeatedChars(String src)
	{
		String result = "";
		int i = 0;
		int j = 0;
		int duplicates = 0;
		for (i = 0; i < src.length(); i++)
		{
			char c = src.charAt(i);
			if (!Global.isHanzi(c))
				continue;
			duplicates = 0;
			for (j = i + 2; j < src.length(); j++)
			{
				char next = src.charAt(j);
				if (Global.isHanzi(next) && c == next)
					duplicates++;
			}
			// 计算重字
			if (duplicates > 0)
			{
				result += "重字：‘" + src.charAt(i) + "’ " + (duplicates + 1) + "个\n";
			}
		}
		return result;
	}// end of method
	
	/**
	 * Replaces each non-empty bucket with its most frequent entry; split drops the trailing empty
	 * piece, so "a;a;b;" becomes a.
	 */
	private static void mergeBuckets()
	{
		int i = 0;
		for (i = 0; i < positionErrors.length; i++)
		{
			if (positionErrors[i].isEmpty())
				continue;
			String[] all = positionErrors[i].split(";");
			positionErrors[i] = mostFrequent(all);
		}
	}// end of method
}
