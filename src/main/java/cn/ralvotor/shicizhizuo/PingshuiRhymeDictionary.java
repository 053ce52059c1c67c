/*
 * Loads the 平水韵 rhyme table into parallel name and character-list arrays and serves tone, label,
 * group and source queries from them, with the same load-then-query order as the 词林正韵 dictionary.
 * Tones come from the user's polyphone choices, then the cache, then a scan of every rhyme's
 * characters, and each scan result is cached. A rhyme subscript is the database ID minus one.
 * getGroup folds three blocks of subscripts onto shared group numbers.
 */
package cn.ralvotor.shicizhizuo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/* 平水韵*/
public class PingshuiRhymeDictionary extends RhymeDictionary {
    private String[] contents = null;
    private String[] names = null;
    
    public PingshuiRhymeDictionary() {
        super();
        type = 0;
    }

    /**
     * Returns the row count. When there is no cursor or no rows, the arrays, cache and notes stay
     * null.
     */
    @Override
	public int load() {
        int result = 0;
        String sql = "SELECT name,contents FROM ";
        sql += "pingshuiyun_table";
        SQLiteDatabase db = Global.builtinDb.getReadableDatabase();
        Cursor c = db.rawQueryWithFactory(null, sql, null, null);
        if (c == null) return result;
        result = c.getCount();
        if (c.getCount() == 0) { c.close(); return result; }
        contents = new String[c.getCount()];
        names = new String[c.getCount()];
        
        c.moveToFirst();
        int i = 0;
        while (!c.isAfterLast()) {
        	names[i] = c.getString(0);
        	contents[i] = c.getString(1);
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
     * Folds subscripts 0-29, 30-58 and 59-88 onto 1-30, 1-29 and 1-30. For example, 45 gives 45 -
     * 30 + 1 = 16, and both 0 and 30 give 1. Anything else, including -1, gives 0.
     */
    @Override
    public int getGroup(int subscript) {
    	int result = 0;
    	if (subscript >= 0 && subscript < 30) result = subscript + 1;
    	else if (subscript >= 30 && subscript < 59) result = subscript - 30 + 1;
    	else if (subscript >= 59 && subscript < 89) result = subscript - 59 + 1;
    	else result = 0;
    	return result;
    }

    /**
     * Same search order and output as the 词林正韵 lookup. indes gets the subscript and offset, each
     * -1 on a miss, and misses are cached as WEI.
     */
    @Override
    public ToneKind lookup(String character, int[] indes) {
        final int notFound = -1;
        int index = notFound;
        int offset = notFound;
        ToneKind result = ToneKind.WEI;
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
                // The first 30 rhymes default to PING and the rest to ZE. A '[' marker after the
                // character overrides this: '0' gives PING, '1' gives ZE, and anything else gives
                // DUO.
                if (index < 30) result = ToneKind.PING;
                else result = ToneKind.ZE;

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
            cache.put(character, slot);
        }
        
        return result;
    }

    /**
     * The label is the rhyme name alone, and a negative subscript gives an empty string.
     */
    @Override
    public String getLabel(int subscript) {
    	String result = "";
    	if (subscript < 0) return result;
    	result = names[subscript];
        return result;
    }
	
    @Override
    public String getName() { return "平水韵"; }
	
    /**
     * Reads the source column of the row whose ID is subscript + 1. The option argument is not
     * consulted.
     */
    @Override
    public String getSource(int subscript, int option) {
    	String result = "";
    	if (subscript < 0) return result;
        
        String sql = "SELECT ID,source FROM ";
        sql += "pingshuiyun_table";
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
	
    /**
     * True when the last Hanzi of text lies in rhyme group itself or, with useGroup, when both
     * subscripts fold to the same getGroup number. For example, subscripts 0 and 30 match only
     * with useGroup.
     */
    @Override
    public boolean matches(String text, int group, boolean useGroup) {
        int[] indes = new int[2];
        lookup(Global.lastHanziOf(text), indes);
        return indes[0] >= 0 && indes[0] == group
                || (useGroup && getGroup(indes[0]) == getGroup(group));
    }

	/**
	 * Fills notes from the polyphone table, keyed by character. It is called from load() once
	 * notes exists.
	 */
	public int loadPolyphones() {
        int result = 0;
        String sql = "SELECT zi,shuoming FROM ";
        sql += "duoyinzi_psy_table";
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
