/*
 * Holds static state shared across activities, plus character helpers. Native methods come from
 * the ShiciZhizuo library, which is loaded when the class is first initialized. The static fields
 * pass database helpers, the main activity, the list search key and the record being edited
 * between screens. The helpers classify Hanzi and punctuation by code point, map Hanzi to initial
 * letters through GB2312 code intervals, pick the last Hanzi or punctuation in a string, and
 * rotate lowercase letters; GelvListActivity uses that rotation to decode stored pinyin.
 */
package cn.ralvotor.shicizhizuo;

public class Global {
	
    /**
     * The native methods below can only be called after this library has loaded.
     */
    static
    {
        System.loadLibrary("ShiciZhizuo");
    }
    /*  定义函数  */
    public native static String GetTishici(String Keyword);
    public native static String GetShiIDasYunbu( int rhymeRow, int dictionaryType, String indexPrefix);
    public native static int GetdataForGlobal(int[] intArray);
    public native static int ReadFile(String dirPath, String fileName);
    public native static String GetWordInfo(String word, int infoKind);
    public native static int unInitCpp();
    public native static String GetZiDist(String character);
    
    
    
    
	public static ShoucangDbHelper builtinDb = null;
	public static ShoucangDbHelper userDb = null;
	public static boolean dbOpened = false;
	/**
	 * 全局共用的数据结构。
	 */
	public static Poem dataStore = null;
	/**
	 * mainActivity 用于数据通信的全局共享变量。
	 */
	public static MainActivity mainActivity = null;

	
	/**
	 * 词牌搜索关键字
	 */
	public static String searchKey = "";
	
	/**
	 * Set by GelvListActivity.openEditGelv before it opens the edit screen.
	 */
	public static GelvRecord currentGelv = null;

	/**
	 * toInitialLetter maps only GB2312 codes from rangeStart to rangeEnd; any other character is
	 * returned unchanged.
	 */
	private static int rangeStart=45217;
	private static int rangeEnd = 63486;
	/**
	 * The GB2312 code of each character opens the interval for the letter at the same index in
	 * initialLetters.
	 */
	private static char[] initialChars={'啊','芭','擦','搭','蛾','发','噶','哈','哈',
			'击','喀','垃','妈','拿','哦','啪','期','然','撒','塌','塌','塌','挖','昔',
			 '压','匝'};
	/**
	 * 26 lower bounds plus rangeEnd as the closing bound at index 26.
	 */
	private static int[] initialBounds = new int[27];
	private static char[] initialLetters = 
		{'a','b','c','d','e','f','g','h','h',
			'j','k','l','m','n','o','p','q','r','s','t','t','t','w','x','y','z'};
	// 初始化汉字拼音分布信息
	static{
		// Repeated characters in the table give equal bounds, so the interval between them is
		// empty and the lookup moves past it.
		for (int i=0;i<26;i++)
		{
			initialBounds[i]=gb2312Code(initialChars[i]);
		}
		initialBounds[26]=rangeEnd;
	}
	public static boolean isHanzi(int ch) {
		// 判断是否汉字
		if (ch < 0x4E00 || ch > 0x29FA5)
			return false;
		if (ch == 0xff0c || ch == 0x3002 || ch == 0x3001
				|| ch == 0x300A || ch == 0x300B || ch == 0xff1f
				|| ch == 0xff01 || ch == 0xffe5 || ch == 0xff1a)
			return false;
		return true;
	}
	public static boolean isPunctuation(int ch) {
		// 判断是否是汉字或标点字符。
		// 汉字范围以内的也返回true
		if (ch >= 0x4E00 && ch <= 0x29FA5)
			return true;
		int punctuation[] = { 0xff0c, 0x3002, 0x3001, 0x300A, 0x300B, 0xff1f,
				0xff01, 0xffe5, 0x3010, 0x3011, 0xff1a };
		for (int i = 0; i < punctuation.length; i++) {
			if (punctuation[i] == ch)
				return true;
		}
		return false;
	}
	/**
	 * Combines the two encoded bytes as high*256+low; the mask drops the sign extension of the
	 * first byte, so bytes 0xC1,0xA2 give 0xC1A2 = 49570. Single-byte or unencodable characters
	 * give 0.
	 */
	private static int gb2312Code(char ch){
        String gb2312 = new String();
        gb2312 += ch;
        try {
                byte[] bytes = gb2312.getBytes("GB2312");
                if (bytes.length < 2) return 0;
                return (bytes[0] << 8 & 0xff00) + (bytes[1] & 0xff);
        } catch (Exception e) {
                return 0;
        }
}
    /**
     * Lowercase ASCII letters are upper-cased, uppercase letters stay, and Hanzi in range map to
     * the lowercase letter from initialLetters.
     */
    private static char toInitialLetter(char ch){
        if(ch >= 'a' && ch <= 'z')
                ch = (char)(ch - 'a' +'A');
        else if(ch >= 'A' && ch  <= 'Z')
                ch = ch;
        else{
                int gb2312 = gb2312Code(ch);
                if(gb2312>= rangeStart && gb2312 <=rangeEnd){
                        int j=0;
                        while(j<26&&!(gb2312 >= initialBounds[j] && gb2312 < initialBounds[j+1]))j++;
                        if(gb2312 == rangeEnd) j=25;
                        ch = initialLetters[j];
                }
        }
        return ch;
    }

    /**
     * Any exception while converting makes the whole result "".
     */
    public static String toInitials(String str){
    	// 将汉字字符串转换成拼音首字母字符串。
        int len = str.length();
        String result = "";
        try{
        for(int i=0; i<len; i++){
                result += toInitialLetter(str.charAt(i));
        }
        }catch(Exception e){result = "";}
        return result;
    }
	/**
	 * 将字符串末尾汉字提取出来。
	 * 
	 * @param oplist
	 * @return
	 */
	public static String lastHanziOf(String oplist) {
		// Scans from the end and returns the last Hanzi as a one-character string, or "" for null
		// or no match.
		if (null != oplist) {
			for (int i = oplist.length() - 1; i >= 0; i--) {
				int ch = (int) oplist.charAt(i);
				if (isHanzi(ch)) {
					return String.valueOf(oplist.charAt(i));
				}
			}
		}
		return "";
	}
	/**
	 * 提取字符串中的全部汉字，其他字符去掉。
	 */
	public static String extractChinese(String text) {
		// Keeps the characters isHanzi accepts, in their order; null gives "".
		String result = "";
		if (null != text) {
			for (int i = 0; i < text.length(); i++) {
				if (isHanzi(text.charAt(i))) {
					result += text.charAt(i);
				}
			}
		}
		return result;
	}
	/**
	 * isPunctuation also accepts the Hanzi range, so this returns the last Hanzi or listed
	 * punctuation mark.
	 */
	public static String lastPunctuationOf(String oplist) {
		if (null != oplist) {
			for (int i = oplist.length() - 1; i >= 0; i--) {
				int ch = (int) oplist.charAt(i);
				if (isPunctuation(ch)) {
					return String.valueOf(oplist.charAt(i));
				}
			}
		}
		return "";
	}

	/**
	 * 简单的将字符串的英文向后轮换固定字母个数关系。用作拼音简单加/解密。
	 * 
	 * @param original
	 * @param offset
	 * @return
	 */
	public static String shiftLettersBack(String original, int offset) {
		// Only 'a' to 'z' rotate, with one wrap: with offset 3, 'b' gives 'b'-3 < 'a', so 'y'.
		// Offsets above 26 would leave the letter range. Null or empty input gives "".
		if (null == original || original.isEmpty())
			return "";
		String resultStr = "";
		int ch;
		for (int i = 0; i < original.length(); i++) {
			ch = original.charAt(i);
			// 如果是字母，要轮换
			if (ch >= 'a' && ch <= 'z') {
				if ((ch - offset) < 'a')
					ch = ch - offset + 26;
				else
					ch = ch - offset;
				resultStr += (char) ch;
			} else {
				resultStr += original.charAt(i);
			}
		}
		return resultStr;
	}

	/**
	 * 简单的将字符串的英文向前轮换固定字母个数关系。用作拼音简单加/解密。
	 * 
	 * @param original
	 * @param offset
	 * @return
	 */
	public static String shiftLettersForward(String original, int offset) {
		// Undoes shiftLettersBack for the same offset: with offset 3, 'y'+3 > 'z' wraps to 'b'.
		if (null == original || original.isEmpty())
			return "";
		String resultStr = "";
		int ch;
		for (int i = 0; i < original.length(); i++) {
			ch = original.charAt(i);
			// 如果是字母，要轮换
			if (ch >= 'a' && ch <= 'z') {
				if ((ch + offset) > 'z')
					ch = ch + offset - 26;
				else
					ch = ch + offset;
				resultStr += (char) ch;
			} else {
				resultStr += original.charAt(i);
			}
		}
		return resultStr;
	}

}
