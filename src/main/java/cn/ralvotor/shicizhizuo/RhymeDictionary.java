/*
 * Base class for the rhyme dictionaries. Subclasses fill count, cache and notes in load(), and the
 * shared methods here build on their lookup, getLabel and getGroup. Annotation and tone listing
 * walk the text one char at a time and look up each Hanzi, while findIndex and sameGroup resolve
 * rhyme names through the labels. lookupCached reads the cache that each subclass's lookup writes,
 * so load() has to run before any lookup.
 */
package cn.ralvotor.shicizhizuo;

import java.util.Map;

public abstract class RhymeDictionary {
    /**
     * Per-character lookup results. The map is created only in load().
     */
    Map<String, ToneSlot> cache;
    char type = 0; // 1: 词林正韵  0：平水韵
    /**
     * Number of rhymes read by load(). It bounds the findIndex scan.
     */
    int count;
    Map notes = null;

    public RhymeDictionary() {
        count = 0;
    }

    /**
     * Replaces each Hanzi with its tone label, keeps other chars, then appends in parentheses the
     * label of the rhyme found for the last Hanzi. With no Hanzi, lookupResult keeps -1 and both
     * subclasses' getLabel return an empty string, giving "()".
     */
    public String annotate(String text) {
        if (text.length() == 0) return "";
        int[] lookupResult = {-1, -1};
        String result = "";
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            String chstr = String.valueOf(text.charAt(i));
            if (Global.isHanzi(ch)) {
                ToneKind tone = lookup(chstr, lookupResult);
                result += tone.getLabel();
            }
            else {
                result += chstr;
            }
        }
        result += "(";
        result += getLabel(lookupResult[0]);
        result += ")";
        return result;
    }
    public abstract boolean matches(String text, int group, boolean useGroup);
    /**
     * Finds each name's subscript through the labels and compares their group numbers. A group of
     * 0, as for a name that is not found, returns false.
     */
    public boolean sameGroup(String text, String rhyme) {
        int subscript1 = findIndex(text);
        int subscript2 = findIndex(rhyme);
        int group = getGroup(subscript1);
        if (group == 0) return false;
        return group == getGroup(subscript2);
    }
    /**
     * True when the keys taken from the ends of first and second both appear in one entry of
     * similarRhymeSet. The key is the last character, or the one before a closing ')'.
     */
    public static boolean isRhymeSimilar(String first, String second) {
        boolean isLastCharCommon = false;

        final String[] similarRhymeSet = {
            "\u4e1c\u51ac", "\u8463\u80bf", "\u9001\u5b8b", "\u6c5f\u9633", "\u8bb2\u517b", "\u7edb\u6f3e",
            "\u652f\u5fae\u9f50", "\u7eb8\u5c3e\u9f50\u82b0", "\u5bd8\u672a\u9701", "\u9c7c\u865e", "\u8bed\u9e8c",
                "\u5fa1\u9047", "\u4f73\u7070", "\u87f9\u8d3f", "\u6cf0\u5366\u961f", "\u771f\u6587\u5143",
                "\u8f78\u543b\u962e", "\u9707\u95ee\u613f", "\u5bd2\u5220\u5148\u5143", "\u65f1\u6f78\u94e3\u962e",
                "\u7ff0\u8c0f\u9730\u613f", "\u8427\u80b4\u8c6a", "\u7be0\u5de7\u7693", "\u5578\u6548\u53f7", "\u6b4c",
                "\u54ff", "\u4e2a", "\u9ebb", "\u9a6c", "\u7943", "\u5e9a\u9752", "\u6897\u8fe5", "\u656c\u5f84",
                "\u84b8", "\u5c24", "\u6709", "\u5ba5", "\u4fb5", "\u5bdd", "\u6c81", "\u8983\u76d0\u54b8",
                "\u611f\u4fed\u8c4f", "\u52d8\u8273\u9677", "\u5c4b\u6c83", "\u89c9\u836f", "\u8d28\u7269\u6708",
                "\u66f7\u9ee0\u5c51\u6708", "\u964c\u9521", "\u7f09", "\u5408\u53f6\u6d3d" };
        // Null or empty input on either side returns false before any key is taken.
        if (first == null || first.isEmpty() || second == null || second.isEmpty()) return false;
        String firstKey, secondKey;
        // For example, "abc(X)" ends in ')' and has length 6, so its key is "X". A string ending
        // in ')' that is shorter than 3 keeps ')' itself as its key.
        if (first.charAt(first.length() - 1) == ')' && first.length() - 3 >= 0) firstKey = first.substring(first.length() - 2, first.length() - 1);
        else firstKey = first.substring(first.length() - 1);
        if (second.charAt(second.length() - 1) == ')' && second.length() - 3 >= 0) secondKey = second.substring(second.length() - 2, second.length() - 1);
        else secondKey = second.substring(second.length() - 1);
        // The first entry holding both keys settles the answer. Two identical keys count as
        // similar only when that char appears in some entry.
        for (int i = 0; i < similarRhymeSet.length; ++i) {
            if (similarRhymeSet[i].contains(firstKey) && similarRhymeSet[i].contains(secondKey)) {
                isLastCharCommon = true;
                break;
            }
        }
        return isLastCharCommon;
    }
    
    public abstract int load();

    public abstract String getName();

    public abstract int getGroup(int subscript);

    public abstract ToneKind lookup(String word, int[] indes);
    /**
     * Returns ZHAO on a miss and leaves indes untouched. On a hit, it copies the stored subscript
     * and offset into indes.
     */
    public ToneKind lookupCached(String word, int[] indes) {
        ToneKind tone = ToneKind.ZHAO;
        ToneSlot slot = cache.get(word);
        if (slot != null) {
            tone = slot.tone;
            indes[0] = slot.position[0];
            indes[1] = slot.position[1];
        }
        return tone;
    }
    public abstract String getLabel(int subscript);

    public abstract String getSource(int subscript, int option);

    /**
     * Returns null for empty text. Otherwise it returns one tone per char, with WEI for each
     * non-Hanzi.
     */
    public ToneKind[] getTones(String text) {
        int length = text.length();
    	if (length == 0) return null;
    	ToneKind[] results = new ToneKind[length];
    	
        int[] lookupResult = new int[2];
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            String chstr = String.valueOf(text.charAt(i));
            ToneKind tone = ToneKind.WEI;
            if (Global.isHanzi(ch))
                tone = lookup(chstr, lookupResult);
            results[i] = tone;
        }
        
        return results;
    }
    
    public char getType() { return type; }
    
    /**
     * Returns null when no notes are loaded, when the word has no note, or when its note is empty.
     */
    public String getNote(String word) {
    	if (notes == null) return null;
    	String note = null;
    	note = (String)notes.get(word);
    	if (note == null || note.isEmpty()) return null;
    	return note;
    }

    public int getCount() { return count; }
    /**
     * Returns the first subscript whose label contains rhyme as a substring, so a short name can
     * match an earlier, longer label. Returns -1 for null, empty or no match.
     */
    public int findIndex(String rhyme) {
        if (rhyme == null || rhyme.isEmpty()) return -1;
        for (int i = 0; i < count; ++i) {
            if (getLabel(i).contains(rhyme)) return i;
        }
        return -1;
    }
    
    @Override
    protected void finalize() {
    	if (cache != null) cache.clear();
    	if (notes != null) notes.clear();
    }
}
