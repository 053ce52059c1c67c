/*
 * Holds one poem's genre, title, dynasty, author, content and rhyme table, plus a time and a
 * contentHash; no constructor leaves a string null. parse fills the fields from labelled lines,
 * where the content label takes every later line, and it moves contentHash only when the parse
 * changes the hash. hashCode reads only the Hanzi of genre, title and content, so edits to author,
 * dynasty, rhyme or punctuation leave it unchanged. getFormattedContent, toString and
 * splitSentences reshape content for display or for clause-by-clause use.
 */
package cn.ralvotor.shicizhizuo;

/**
 * 诗的类
 */
public class Poem implements Cloneable {
    /* MEMBERS */
    private String author;  // 作者
    private String dynasty; // 年代
    private String genre;   // 体裁
    private String title;   // 标题
    private String content; // 正文
    private String rhyme;   // 韵表
    public long time;
    /**
     * Last hash recorded by parse; it stays 0 until a parse changes the Hanzi of genre, title or
     * content, and copy carries it over.
     */
    public int contentHash;
    /* CONSTRUCTOR */
    public Poem() {
        dynasty = "";
        author = "";
        genre = "";
        title = "";
        content = "";
        rhyme = "";
        time = 0;
        contentHash = 0;
    }

    public Poem(String genre1, String title1, String dynasty1, String author1, String content1, String rhyme1) {
        time = 0;
        dynasty = dynasty1;
        author = author1;
        genre = genre1;
        title = title1;
        content = content1;
        rhyme = rhyme1;
        contentHash = 0;
        // Any null argument becomes an empty string, so the getters never return null.
        if (dynasty == null) dynasty = "";
        if (author == null) author = "";
        if (genre == null) genre = "";
        if (title == null) title = "";
        if (content == null) content = "";
        if (rhyme == null) rhyme = "";
    }

    /* HELPER FUNCTIONS */
    protected Poem copy() {
        Poem result = new Poem(genre, title, dynasty, author, content, rhyme);
        result.time = time;
        result.rhyme = rhyme;
        result.contentHash = contentHash;
        return result;
    }

    public void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // split drops trailing empty strings, so blank lines at the very end never reach content.
        String[] lines = text.split("\n");
        if (lines == null || lines.length == 0) {
            return;
        }

        boolean hasContent = false;
        // Taken before any field changes, so comparing it with the hash after the loop shows
        // whether this parse altered the hashed text.
        int hashBefore = hashCode();
        for (String str : lines) {
            if (hasContent == false) { // 诗文之前的各字段
                int i = str.indexOf("体裁："); // genre
                if (i >= 0) {
                    // Each label is three characters, so substring(i + 3) keeps the rest of the
                    // line; e.g. "作者：李白" gives i = 0 and author "李白". A label with nothing after
                    // it keeps the old value.
                    String tmp = str.substring(i + 3);
                    if (tmp != null && !tmp.isEmpty()) {
                        genre = tmp;
                    }
                    continue;
                }

                i = str.indexOf("题目："); //title
                if (i >= 0) {
                    String tmp = str.substring(i + 3);
                    if (tmp != null && !tmp.isEmpty()) {
                        title = tmp;
                    }
                    continue;
                }

                i = str.indexOf("作者："); //author
                if (i >= 0) {
                    String tmp = str.substring(i + 3);
                    if (tmp != null && !tmp.isEmpty()) {
                        author = tmp;
                    }
                    continue;
                }


                i = str.indexOf("年代："); // dynasty
                if (i >= 0) {
                    String tmp = str.substring(i + 3);
                    if (tmp != null && !tmp.isEmpty()) {
                        dynasty = tmp;
                    }
                    continue;
                }

                i = str.indexOf("韵表："); // rhyme
                if (i >= 0) {
                    String tmp = str.substring(i + 3);
                    if (tmp != null && !tmp.isEmpty()) {
                        rhyme = tmp;
                    }
                    continue;
                }

                i = str.indexOf("时间："); // time
                if (i >= 0) {
                    String tmp = str.substring(i + 3);
                    if (tmp != null && !tmp.isEmpty()) {
                        // Long.valueOf throws NumberFormatException on non-numeric text such as
                        // "时间：abc", and the exception leaves parse.
                        time = Long.valueOf(tmp);
                    }
                    continue;
                }


                i = str.indexOf("诗文："); // 诗文标识
                if (i >= 0) {
                    // From here on every line, labelled or not, is appended to content with a
                    // newline, so labels after 诗文 become poem text.
                    hasContent = true;
                    String tmp = str.substring(i + 3);
                    if (tmp != null && !tmp.isEmpty()) {
                        content = tmp + "\n";
                    } else {
                        content = "";
                    }

                    continue;
                }
            } else {
                content = content + str + "\n";
            }
        }
        if (hasContent) {
            // Cuts the newline added after the last line; e.g. "诗文：床前" then "明月" builds
            // "床前\n明月\n", kept as "床前\n明月".
            if (content.endsWith("\n")) {
                content = content.substring(0, content.length() - 1);
            }
        }
        int hashAfter = hashCode();
        if (hashBefore != hashAfter) {
            contentHash = hashAfter;
        }
    }
    public String getDynasty() {
        return dynasty;
    }
    
    public String getAuthor() {
        return author;
    }

    @Override
    protected Object clone() {
        return copy();
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }
    
    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public String getRhyme() {
        return rhyme;
    }

    // 只用体裁、标题、正文中的汉字计算
    @Override
    public int hashCode() {
        String source = genre + title + content;
        String hashStr = "";
        for (int i = 0; i < source.length(); i++) {
            // The result is the String hash of the accepted characters joined in order, so poems
            // whose genre, title and content share those characters hash alike even when other
            // characters differ.
            if (Global.isHanzi(source.charAt(i))) {
                hashStr = hashStr + source.charAt(i);
            }
        }
        return hashStr.hashCode();
    }

    public String getFormattedContent() {
        // replaceAll reads "。" as a regex matching itself; e.g. "白日。黄河。" becomes "白日。\n黄河。\n",
        // then the trailing newline is cut.
        String formattedContent = this.content.replaceAll("。", "。\n");
        if (formattedContent.endsWith("\n")) {
        	formattedContent = formattedContent.substring(0, formattedContent.length() - 1);
        }
        return formattedContent;
    }

    public String[] splitSentences() {
        String contentTemp = content;
        // The comma-newline and stop-newline forms are replaced before the bare comma so each
        // newline vanishes with its mark; "白日，\n黄河。" splits into "白日" and "黄河".
        contentTemp = contentTemp.replaceAll("，\n", "。");
        contentTemp = contentTemp.replaceAll("。\n", "。");
        contentTemp = contentTemp.replaceAll("，", "。");
        contentTemp = contentTemp.replaceAll("、", "。");
        String[] sentences = contentTemp.split("。");
        return sentences;
    }

    @Override
    public String toString() {
        String output = "";
        String newLine = "\n\n";
        // Gives "【genre】   title", a blank line, "dynasty  author", a blank line, then the
        // formatted content; trim strips edge whitespace such as blank lines before an empty
        // content.
        output = output + "【" + genre + "】" + "   " + title;
        output = output + newLine;
        output = output + dynasty + "  " + author ;
        output = output + newLine; 
        output = output + getFormattedContent();
        return output.trim();
    }
}
