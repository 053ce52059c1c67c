/*
 * Mutable set of search settings written by the search screens and read by the search code.
 * reset() lets one instance serve repeated searches: the per-search fields go back to empty while
 * the user's choices stay.
 */
package cn.ralvotor.shicizhizuo;

/**
 * 搜句（和对偶词搜索）的匹配模式设置。reset() clears what one search fills and keeps the library,
 * the strategy and the user's options.
 */
public class JuSearchCondition {
	public String libraryName = ""; // 全唐诗/全宋词
	public String strategyName = ""; // 策略一/策略二/对偶词
	public String searchText = ""; // 要搜的句子，空位为。；对偶词时为该词
	public int searchLength = 0; // 搜索的字数
	public ToneKind[] tonePattern = null; // 平仄
	public String sourceText = ""; // 搜索时的整首诗
	public String contextKeywords = ""; // 上下文关键词
	public boolean contextKeywordsExact = false;
	public String poemKeywords = ""; // 全诗关键词
	public boolean poemKeywordsExact = false;
	public String markText = ""; // 句末标点
	public boolean appendMark = false; // 空位在句尾时补上句末标点
	public boolean keyPosition = false; // 关键词位置固定
	public boolean includeKey = false; // 包含关键词
	public boolean toneSearch = true; // 平仄须相符
	public int bufengMode = 3; // 不逢模式 1/2/3
	public int rhymeIndex = -1;
	/**
	 * Always ten slots. reset fills them with empty strings rather than nulls, so readers get ""
	 * for an unused slot.
	 */
	public String[] rhymes = new String[10]; // 第9个放输入的韵部
	public int lineIndex = 0;
	public String titleKeyword = "";
	public java.util.List excludedWords = null;
	public boolean filterTones = false;

	/**
	 * Calls reset so that the fields reset covers start in exactly the state they return to after
	 * each later search.
	 */
	public JuSearchCondition() {
		reset();
	}

	/**
	 * Leaves untouched libraryName, strategyName, both exact flags, keyPosition, includeKey,
	 * toneSearch, bufengMode, titleKeyword, excludedWords and filterTones.
	 */
	public void reset() {
		searchText = "";
		searchLength = 0;
		tonePattern = null;
		sourceText = "";
		contextKeywords = "";
		poemKeywords = "";
		markText = "";
		appendMark = false;
		rhymeIndex = -1;
		lineIndex = 0;
		for (int i = 0; i < rhymes.length; i++) {
			rhymes[i] = "";
		}
	}
}
