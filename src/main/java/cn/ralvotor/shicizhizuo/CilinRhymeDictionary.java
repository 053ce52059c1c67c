/*
 * Loads the 词林正韵 rhyme table from the built-in database into three parallel arrays indexed by
 * rhyme subscript, and answers tone, label, group and source queries against them. load() must run
 * before any other call, because it fills the arrays and creates the cache and notes maps that
 * lookup and getNote read. A tone lookup that misses the earlier sources ends in a scan of each
 * rhyme's character list, and that result is cached. Rhyme subscripts follow the query's row
 * order, and getSource maps them back to rows by ID.
 */
package cn.ralvotor.shicizhizuo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/* 词林正韵*/
public class CilinRhymeDictionary extends RhymeDictionary {
    /**
     * Character list of each rhyme. A '[' marker right after a character overrides that
     * character's default tone.
     */
    private String[] contents = null;
    private String[] names = null;
    /**
     * Parallel to names. getGroup parses the text after its first character as a number, and
     * matches compares whole strings.
     */
    private String[] busheng = null;
    
    public CilinRhymeDictionary() {
        super();
        type = 1;
    }

    /**
     * Returns the number of rows read. It returns 0 when the query gives no cursor or no rows, and
     * then the arrays, cache and notes all stay null.
     */
    @Override
	public int load() {
        int result = 0;
        String sql = "SELECT name,contents,busheng FROM ";
        sql += "cilinzhengyun_table";
        SQLiteDatabase db = Global.builtinDb.getReadableDatabase();
        Cursor c = db.rawQueryWithFactory(null, sql, null, null);
        if (c == null) return result;
        result = c.getCount();
        if (c.getCount() == 0) { c.close(); return result; }
        contents = new String[c.getCount()];
        names = new String[c.getCount()];
        busheng = new String[c.getCount()];
        
        c.moveToFirst();
        int i = 0;
        while (!c.isAfterLast()) {
        	names[i] = c.getString(0);
        	contents[i] = c.getString(1);
        	busheng[i] = c.getString(2);
        	++i;
        	c.moveToNext();
        }
        c.close();
        count = i;
        
        cache = new HashMap();
        notes = new HashMap();
        loadPolyphones();
        
        return result;
    }

    /**
     * Drops the first character of the rhyme's busheng string and parses the rest as an integer. A
     * negative subscript or an empty remainder gives 0.
     */
    @Override
    public int getGroup(int subscript) {
        int result = 0;
        if (subscript < 0) return result;
        String str = busheng[subscript].substring(1);
        if (str == null || str.isEmpty()) return result;
        return Integer.parseInt(str);
    }

    /**
     * Writes the rhyme subscript to indes[0] and the character offset to indes[1], and both are -1
     * when the scan finds nothing. An empty character returns WEI and leaves indes untouched.
     */
    @Override
	public ToneKind lookup(String character, int[] indes) {
        final int notFound = -1;
        int index = notFound;
        int offset = notFound;
        ToneKind result = ToneKind.WEI;
        // Search order is the user's polyphone choices (duoyinziMap), then this cache, then a scan of every rhyme's
        // character list. ZHAO from the first two means no answer.
        if (!character.isEmpty()) {
            GelvStore polyphoneChoices = Global.mainActivity.duoyinziMap;
            result = polyphoneChoices.lookupTone(character, indes);
            if (result != ToneKind.ZHAO) return result;

            result = lookupCached(character, indes);
            if (result != ToneKind.ZHAO) return result;

            result = ToneKind.WEI;
            offset = notFound;
            for (int i = 0; i < contents.length; ++i) {
            	offset = contents[i].indexOf(character);
            	if (offset != notFound) {
            		index = i;
            		break;
            	}
            }
            
            if (index >= 0) {
                // Rhymes before subscript 33 default to PING, and the rest default to ZE.
                if (index < 33) result = ToneKind.PING;
                else result = ToneKind.ZE;

                // A '[' right after the character overrides the default: '0' gives PING, '1' gives
                // ZE, and anything else gives DUO.
                if (offset <= contents[index].length() - 2) {
                	if (contents[index].charAt(offset + 1) == '[') {
                		if (contents[index].charAt(offset + 2) == '0')
                			result = ToneKind.PING;
                		else if (contents[index].charAt(offset + 2) == '1')
                			result = ToneKind.ZE;
                		else
                			result = ToneKind.DUO;
                	}
                }
            }
            
            indes[0] = index;
            indes[1] = offset;
            ToneSlot slot = new ToneSlot(this, result, indes);
            // Misses are cached too, as WEI with subscript -1, so the next lookup of that
            // character skips the scan.
            cache.put(character, slot);
        }
        
        return result;
    }

    /**
     * Returns busheng, an underscore, then the rhyme name. findIndex searches these labels by
     * substring.
     */
    @Override
	public String getLabel(int subscript) {
    	String result = "";
    	if (subscript < 0) return result;
    	String sound = busheng[subscript];
    	result = sound + "_";
    	result += names[subscript];
        return result;
    }
    @Override
	public String getName() { return "词林正韵"; }
    /**
     * Option 0 returns the source of the single row whose ID is subscript + 1, which relies on
     * load() having read rows in ID order. Any other option concatenates each row with the same
     * busheng string as label, newline, source, newline.
     */
    @Override
	public String getSource(int subscript, int option) {
    	String result = "";
    	if (subscript < 0) return result;
        String sound;
        if (option == 0) {
            String sql = "SELECT ID,source FROM ";
            sql += "cilinzhengyun_table";
            sql += " WHERE ID=";
        	sql += (subscript + 1);
        	SQLiteDatabase db = Global.builtinDb.getReadableDatabase();
            Cursor c = db.rawQueryWithFactory(null, sql, null, null);
            if (c == null) return result;
            if (c.getCount() == 0) { c.close(); return result; }
            c.moveToFirst();
            result = c.getString(1);
            c.close();
            return result;
        }
        // list every rhyme of the same tone group with its source
        sound = busheng[subscript];
        String sql = "SELECT busheng,name,source FROM ";
        sql += "cilinzhengyun_table";
        sql += " WHERE busheng='";
        sql += sound + "'";
        
        SQLiteDatabase db = Global.builtinDb.getReadableDatabase();
        Cursor c = db.rawQueryWithFactory(null, sql, null, null);
        if (c == null) return result;
        if (c.getCount() == 0) { c.close(); return result; }
        c.moveToFirst();
        while (!c.isAfterLast()) {
        	result += (sound + "_");
        	result += (c.getString(1) + "\n");
        	result += (c.getString(2) + "\n");
        	c.moveToNext();
        }
        c.close();
        
        return result;
	}
    /**
     * Looks up the last Hanzi of text. Returns false when it has no rhyme or group is negative.
     * Otherwise returns true when both share a busheng string or, with useGroup, the same getGroup
     * number.
     */
    @Override
	public boolean matches(String text, int group, boolean useGroup) {
        int[] indes = new int[2];
        lookup(Global.lastHanziOf(text), indes);
        if (indes[0] < 0 || group < 0) return false;
        return (busheng[indes[0]].equals(busheng[group])
                || (useGroup && getGroup(indes[0]) == getGroup(group)));
    }

	/**
	 * Fills notes with zi-to-shuoming pairs, and a later row with the same zi overwrites an
	 * earlier one. It is called from load() after notes exists, and it returns the row count.
	 */
	public int loadPolyphones() {
        int result = 0;
        String sql = "SELECT zi,shuoming FROM ";
        sql += "duoyinzi_clzy_table";
        SQLiteDatabase db = Global.builtinDb.getReadableDatabase();
        Cursor c = db.rawQueryWithFactory(null, sql, null, null);
        if (c == null) return result;
        result = c.getCount();
        if (c.getCount() == 0) { c.close(); return result; }
        
        c.moveToFirst();  
        while (!c.isAfterLast()) { 
        	notes.put(c.getString(0), c.getString(1));
        	c.moveToNext();
        }
        c.close();
        
        return result;
    }


}
