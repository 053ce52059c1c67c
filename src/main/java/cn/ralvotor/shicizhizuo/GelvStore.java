/*
 * Keeps an in-memory list of "character##tone~weight~weight" strings. loadEntries replaces the
 * list by splitting text on ";", and toString writes it back with each entry followed by ";".
 * putEntry overwrites or appends an entry, and lookupTone parses the tone of the first entry
 * containing the character.
 */
package cn.ralvotor.shicizhizuo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//store of gelv, must be proceed as follows:
//first loadEntries() to load data.
//then lookupTone() to get tone information
//then clear() to cleanup memory.
public class GelvStore
{
	private List entries = null;
	
	public GelvStore()
	{
		entries = new ArrayList();
	}
	
	public void loadEntries(String text)
	{
		// Clearing first means that null or empty text leaves the store empty.
		entries.clear();
		if (text==null || text.isEmpty())
			return;			
		String[] sarray = text.split(";");
		if (sarray!=null)
		{
			for(int i=0;i<sarray.length;i++)
				entries.add(sarray[i]);
		}
	}
	
	public void clear()
	{
		entries.clear();
	}
	
	public void putEntry(String ch, String tone, int weight)
	{
		String entry = ch + "##" + tone;
		for(int i=0; i<entries.size(); i++)
		{
			// The match is by substring over the whole entry string, and the first hit is
			// overwritten.
			if (((String)(entries.get(i))).contains(ch))
			{
				entries.set(i, entry);
				return;
			}
		}
		entries.add(entry);
	}
	
	public ToneKind lookupTone(String ch, int[] weight)
	{
		// ZHAO is returned when no entry contains ch.
		ToneKind result = ToneKind.ZHAO;
		Iterator iter = entries.iterator();
		while(iter.hasNext())
		{
			String entry = (String)iter.next();
			if (entry.contains(ch))
			{
				String[] entrysplit = entry.split("##");
				result = parseTone(entrysplit[1], weight);
				break;
			}
		}
		return result;
	}
	
	public String toString()
	{
		Iterator iter = entries.iterator();
		String str = "";
		while(iter.hasNext())
		{
			String entry = (String)iter.next();
			str += entry + ";";
		}
		return str;
	}
	
	public static ToneKind parseTone(String tonestr, int[] weight)
	{
		//解析"声调~数值~数值"格式的字符串
		//返回值：平仄声调
		//weight返回其后的两个数值
		if (tonestr==null || tonestr.isEmpty())
			return ToneKind.ZHAO;
		
		ToneKind tonekind;
		String[] tonestrs= tonestr.split("~");
		
		// Precondition: tonestr needs three "~"-separated integers, and weight needs at least two
		// elements. Any unlisted code maps to WEI.
		switch(Integer.parseInt(tonestrs[0]))
		{
		case -2:	//单格字找音
			tonekind = ToneKind.ZHAO;
			break;
		case -1:	//格律空缺，未完成
			tonekind = ToneKind.WEI;
			break;
		case 0:		//该位为平声
			tonekind = ToneKind.PING;
			break;
		case 1:		//该位为仄声
			tonekind = ToneKind.ZE;
			break;
		case 2:		//该位平仄不论
			tonekind = ToneKind.DUO;
			break;
		default:
			tonekind = ToneKind.WEI;
			break;
		}
		weight[0] = Integer.parseInt(tonestrs[1]);
		weight[1] = Integer.parseInt(tonestrs[2]);
		return tonekind;
	}

}
