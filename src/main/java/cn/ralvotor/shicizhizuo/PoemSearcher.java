package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.util.Log;

public class PoemSearcher {
    private ShoucangDbHelper database = null;
    private Context context = null;
    
    PoemSearcher(Context context) {
        this.context = context;
    }

    // 押韵的格式：（韵） => 0; (韵1） => 1, （韵2） => 2 ... (韵9) => 9
    // 标记后没有字符时返回标记的位置
    public static int parseRhymeIndex(String line) {
        // Returns -1 when there is no marker. The full-width "（韵" is searched first, and "(韵" only
        // when that is absent. Any character after 韵 other than 1-9 gives 0, e.g. "仄仄（韵2）" gives
        // 2.
        int rhymeIndex = -1;
        int begi = line.indexOf("（韵");
        if (begi < 0) {
            begi = line.indexOf("(韵");
            if (begi < 0) {
            	return rhymeIndex;
            }
        }

        rhymeIndex = begi;
        if (begi + 2 < line.length()) {
            char c = line.charAt(begi + 2);
            switch (c) {
                case '1': rhymeIndex = 1; break;
                case '2': rhymeIndex = 2; break;
                case '3': rhymeIndex = 3; break;
                case '4': rhymeIndex = 4; break;
                case '5': rhymeIndex = 5; break;
                case '6': rhymeIndex = 6; break;
                case '7': rhymeIndex = 7; break;
                case '8': rhymeIndex = 8; break;
                case '9': rhymeIndex = 9; break;
                case '）': // 恰好是括号，也包含
                case ')':
                	rhymeIndex = 0;
                	break;
                default: rhymeIndex = 0; break;
            }
        }
        return rhymeIndex;
    }

    /**
     * Collects 平/仄/中 found outside parentheses into con.tonePattern as PING/ZE/DUO and returns
     * how many. Index i is used in both the template and con.searchText, so the two must line up
     * character for character. A filled position before any open slot is skipped. A filled position
     * after an open slot clears con.appendMark and stops, so open slots must form the tail. Null or
     * empty input returns 0 and leaves con untouched, and with no tones con.tonePattern keeps its
     * old value.
     */
    public static int parseTones(String template, JuSearchCondition con) {
        if (template == null || template.isEmpty()) {
            return 0;
        }
        boolean isNote = false;
        // The template length is an upper bound on the number of tone marks.
        ToneKind[] tones = new ToneKind[template.length()];
        int seq = 0; // index of tones

        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c == '（' || c == '(') {
                isNote = true;
                continue;
            } else if (c == '）' || c == ')') {
                isNote = false;
                continue;
            } else if (isNote && c == '韵') {
                continue;
            }

            // 该位置在已写的句子中已有汉字
            boolean filled = false;
            if (isNote == false && (con.searchText != null && i < con.searchText.length() && Global.isHanzi(con.searchText.charAt(i)))){
                filled = true;
            }

            if (isNote == false && filled == false) {
                if (c == '平') {
                    tones[seq++] = ToneKind.PING;
                } else if (c == '仄') {
                    tones[seq++] = ToneKind.ZE;
                } else if (c == '中') {
                    tones[seq++] = ToneKind.DUO;
                }
            }

            con.appendMark = true;
            if (filled && seq > 0) {
                con.rhymeIndex = -1;
                con.appendMark = false;
                break;
            }
        }
        con.searchLength = seq;
        if (seq > 0) {
            con.tonePattern = new ToneKind[seq];
            for (int i = 0; i < seq; i++) {
                con.tonePattern[i] = tones[i];
            }
        }
        return seq;
    }

    /**
     * Pads s with c up to n characters. A longer s comes back unchanged.
     */
    private static String padRight(String s, int n, String c) {
        int i = 0;
        if (s != null && !s.isEmpty()) {
            i = s.length();
        }
        for (; i < n; i++) {
            s = s + c;
        }
        return s;
    }

    /**
     * Makes every line end with sep, the last one included: "a\nb" gives "a\nb\n". sep is used as
     * a regex by split, which also drops trailing empty lines.
     */
    public static String appendSeparator(String result, String sep) {
        if (result == null || sep == null || result.isEmpty()) {
            return result;
        }
        String[] lines = result.split(sep);
        if (lines != null) {
            result = "";
            for (int lineno = 0; lineno < lines.length; lineno++) { 
                result += lines[lineno];
                result += sep;
            }
        }
        return result;
    }
    
    /**
     * Returns the first template line the user's text leaves incomplete, after filling con with
     * its padded text, index, rhyme number, context and format. Returns "" when all lines are
     * complete. con.poemKeywords is appended to, never reset.
     */
    public static String matchLines(String[] shiArray, String[] srcArray, JuSearchCondition con) {
    	if (shiArray == null || shiArray.length == 0) {
    		return "";
    	} else if (srcArray == null || srcArray.length == 0) {
    	    con.searchText =  padRight("", countChars(shiArray[0]), "。");
    	    con.markText = Global.lastPunctuationOf(shiArray[0]);
    		return shiArray[0];
    	}

    	for (int i = 0; i < srcArray.length && i < shiArray.length ; i++) {
    		if (countChars(shiArray[i]) == countChars(srcArray[i])) {
    			con.poemKeywords += Global.extractChinese(srcArray[i]);
    		}
    	}
    	
        for (int i = 0; i < shiArray.length; i++) {
            int templateCount = countChars(shiArray[i]); // 不能继续查10句，要查全部句数是否相同
            int rhymeIndex = parseRhymeIndex(shiArray[i]);
         	// Template lines with no counted characters are skipped.
         	if (templateCount == 0) { continue;}
            if (i >= srcArray.length) { // 超出长度
                con.searchText =  padRight("", templateCount, "。");
                con.lineIndex = i;
                con.rhymeIndex = rhymeIndex;
                if (i - 1 < srcArray.length && i - 1 >= 0) {
                    con.contextKeywords = srcArray[i - 1];
                }
                con.markText = Global.lastPunctuationOf(shiArray[i]);
            	return shiArray[i];
            }

            int userCount = countChars(srcArray[i]);
            // A complete rhyming line is stored under its rhyme number. A user line longer than
            // its template line is passed over like a complete one.
            if (rhymeIndex >= 0 && templateCount == userCount) {
                con.rhymes[rhymeIndex] = Global.extractChinese(srcArray[i]);
            } else if (templateCount > userCount) {
                // Pads to the template length so parseTones can compare position by position, e.g.
                // a 7-character template and "白日" give "白日。。。。。".
                con.searchText =  padRight(srcArray[i], templateCount, "。");
                con.lineIndex = i;
                con.rhymeIndex = rhymeIndex;

                // Context is the line before and the line after the incomplete one, joined by a
                // newline.
                con.contextKeywords = "";
                if (i - 1 >= 0 && i - 1 < srcArray.length) {
                    con.contextKeywords += srcArray[i - 1];
                    con.contextKeywords += "\n";
                }
                if (i + 1 < srcArray.length) {
                    con.contextKeywords += srcArray[i + 1];
                }
                con.markText = Global.lastPunctuationOf(shiArray[i]);
            	return shiArray[i];
            }
        }
        return "";
    }

    /**
     * Searches only when tones exist, but always sends message 310 so the main activity is told
     * the search ended.
     */
    private void loadResults(ShoucangDbHelper database, JuSearchCondition con) {
    	if (con != null && con.searchLength > 0) {
            PoemSearch poemSearch = new PoemSearch(null, database);
            poemSearch.search(con);
            Global.mainActivity.resultList = poemSearch.matches;
    	}
    	Global.mainActivity.handler.sendEmptyMessage(310);
    }

    /**
     * Counts Chinese characters outside parentheses. Either width of bracket switches note mode on
     * or off.
     */
    public static int countChars(String srcItem) {
        int count = 0;
        boolean isNote = false;
        for (int i = 0; i < srcItem.length(); i++) {
        	char c = srcItem.charAt(i);
        	if (c == '（' || c == '(') {
                isNote = true;
                continue;
        	} else if (c == '）' || c == ')') {
        		 isNote = false;
                continue;
        	} else if ( isNote && c == '韵') {
        		continue;
        	}

        	if (isNote == false && Global.isHanzi(c)) {
	        	count++;
	        }
        }
        return count;
    }

    /**
     * Only the two named collections create a helper. Any other name leaves database null and
     * still returns true. A helper from an earlier search is closed and opened anew for this
     * search's collection.
     */
    private boolean openDatabase(JuSearchCondition con) {
    	boolean opened = true;
        if (database == null) {
            try {
            	if (con.libraryName.equals("全唐诗")) {
            		database = new ShoucangDbHelper(context, AppPaths.shiciDir + "shici.db", 1);
            	} else if (con.libraryName.equals("全宋词")) {
            		database = new ShoucangDbHelper(context, AppPaths.shiciDir + "quansongci.db", 1);
                }
            } catch (Exception e) {
                Log.e("ShijuLai", e.toString(), null);
                opened = false;
            }
        } else {
        	database.close();
        	database = null;
        	opened = openDatabase(con);
        }
        return opened;
    }
    
    void search(JuSearchCondition con) {
    	if (openDatabase(con)) {
    		loadResults(database, con);
    	}
    }
    
    /**
     * matchLines must run before parseTones, which reads the con.searchText it sets. With no poem
     * text, the first template line is used. sourceText is only set when tones are found. Under
     * "策略二" the whole source text, newline-terminated, replaces the neighbouring-line context.
     * con.strategyName must not be null.
     */
    public void loadPoem(JuSearchCondition con) {
    	if (con == null || Global.mainActivity == null) {
    		return;
    	}
        String[] shiArray = MainActivity.getTicaiLines();
        String res = "";
        if (shiArray != null && shiArray.length != 0) {
            String srcItem = Global.mainActivity.getBodyText();
            if (srcItem == null || srcItem.isEmpty() == true) {
                res = matchLines(shiArray, null, con);
            } else {
                res = matchLines(shiArray, srcItem.split("\n"), con);
            }
            if (parseTones(res, con) > 0) {
            	con.sourceText = srcItem;
            }
            if (con.strategyName.equals("策略二")) {
                con.contextKeywords = appendSeparator(con.sourceText, "\n");
            }
        }
    }
}
