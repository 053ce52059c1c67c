/*
 * Holds one tone pattern (gelv) record: its title, lines of the pattern body, description,
 * alternate name, pinyin and former name. loadByName reads the record from gelv_table through
 * Global.userDb, trying the name column first and then the oldname column. Names starting with
 * "我的" are routed to loadUserEntry, which reads usergelv_table from its own sx_usergelv.db helper.
 * fill sets the fields from caller values, and getBody joins pieces back into newline-separated
 * text. getType classifies the record from oldName and then from title markers, and isUserEntry
 * and save both act on user entries.
 */
package cn.ralvotor.shicizhizuo;

import android.database.Cursor;
import android.widget.Toast;

//##gelvrecord_begin##
public class GelvRecord
{
	/**
	 * After a load that finds nothing, this holds the single element "。". It becomes null only
	 * when a loader is given an empty or non-user name.
	 */
	public String[] pieces = null;//存放格律内容（主体）的数组，每句一个元素
	public String title = "";//格律的名称
	public String description = "";//格律的说明
	public String altName = "";//别名
	public String pinyin = "";//名称的拼音
	private long timestamp;
	public String oldName = "";//格律原来的名称
	
	public GelvRecord()
	{
		pieces = null;
		title = "";
		description = "";
		altName = "";
		pinyin = "";
		oldName = "";
	}
	
	//获取格律的类型
	//0:诗 1:词 2:对联 3:曲 10:无格律
	public int getType()
	{
		int type = 0;
		// oldName markers are tested in order and the first match wins. For example, an oldName
		// containing "shi" returns 0 even if it also contains "ci". A non-empty oldName that
		// matches no marker and whose title does not start with "我的" falls through to the title
		// checks.
		if (oldName!=null && oldName.isEmpty()==false)
		{
			if (oldName.contains("shi"))
				return 0;
			else if (oldName.contains("ci"))
				return 1;
			else if (oldName.contains("dui"))
				return 2;
			else if (oldName.contains("qu"))
				return 3;
			else if (title.indexOf("我的")==0)
				return 1;
		}
		// Worked cases: a title containing "：首句" gives 0, "无格律" gives 10, an empty title gives 10,
		// and any other non-empty title gives 1.
		if (title.contains("：首句") ||	title.contains("绝仄韵") ||
				title.contains("律仄韵"))
			type=0;
		else if (title.contains("无格律"))
			type=10;
		else
		{
			if (title.isEmpty())
				type=10;
			else
				type=1;
		}
		
		return type;
	}

	//将一个词牌从数据库中取出,name是词牌名称
	public void loadByName(String name)	
		{		
			// A null name leaves the record untouched. An empty name clears only pieces, title and
			// description, while altName, pinyin and oldName keep their values.
			if (name == null)
				return;
			if (name.isEmpty())
			{
				pieces = null;
				title = "";
				description = "";
				return;
			}
			
	        //检测是否为用户数据库中词牌
	        if (name.indexOf("我的")==0)
	        {
	        	// User entries live in a separate database, so they are never looked up in
	        	// gelv_table.
	        	loadUserEntry(name);
	        	return;
	        }
	        
	        Cursor cursor = null;
		    String selectstr = "SELECT name,gelv,shuoming,othername,pyword,oldname FROM ";
		    String query = selectstr + "gelv_table" +" WHERE name=?";
		    		    
		    //将此词牌定位到格律表上，打开数据库进行查找
		    try
		    {
				cursor = Global.userDb.getReadableDatabase().rawQueryWithFactory(
						null,
						query,
						new String[] { name },
				 		null);
		    }//try
		    catch(Exception ex)
		    {
		    	// On a query exception the cursor is set to null, which sends control into the
		    	// oldname fallback below.
		    	Toast.makeText(Global.mainActivity, ex.toString(),Toast.LENGTH_LONG).show();
				Toast.makeText(Global.mainActivity, "读取格律数据库出错！",Toast.LENGTH_LONG).show();
				cursor = null;
		    }			    
		    
		    //如果没有按名称找到此词牌
		    if (cursor == null || cursor.getCount()<=0)
		    {
		    	if (cursor != null)
		    		cursor.close();
		    	// The fallback matches the given name against the oldname column, so an entry can
		    	// still be found by its former name.
		    	query = selectstr + "gelv_table" +" WHERE oldname=?";
			    
			    //尝试按原名称查找此词牌
			    try
			    {
					cursor = Global.userDb.getReadableDatabase().rawQueryWithFactory(
							null,
							query,
							new String[] { name },
					 		null);
			    }//try
			    catch(Exception ex)
			    {
			    	Toast.makeText(Global.mainActivity, ex.toString(),Toast.LENGTH_LONG).show();
					Toast.makeText(Global.mainActivity, "读取格律数据库出错！",Toast.LENGTH_LONG).show();
					cursor = null;
			    }			    
			    
		    }//if
		    
		    if (cursor != null && cursor.getCount()>0)
		    {
		    	//如果找到了，则将查询结果赋值到各字段，然后关闭游标
			    String gelv,pinyincip;
			    // Only the first matching row is used.
			    cursor.moveToFirst();
			    
			    title = cursor.getString(0);			    
			    gelv = cursor.getString(1);
			    description = cursor.getString(2);
			    altName = cursor.getString(3);
			    pinyincip = cursor.getString(4);		
			    // The stored pyword column passes through Global.shiftLettersBack, with the
			    // setting in MainActivity.shoucangSelection[10], before it is kept as pinyin.
			    pinyin = Global.shiftLettersBack(pinyincip, MainActivity.shoucangSelection[10]);
			    oldName = cursor.getString(cursor.getColumnIndex("oldname"));
			    
			    // An empty or null pattern becomes "。", so a successful load always leaves pieces
			    // with at least one element.
			    if (gelv == null || gelv.isEmpty())
			    	gelv = "。";
			    // split drops trailing empty strings, so "a\nb\n" gives ["a","b"].
			    pieces = gelv.split("\n");			    
			    
			    cursor.close();
			    
			    //如果说明是引用标记，则去数据库中取被引用词牌的说明
				//格式：参看【ABCD】
				if (description!=null && description.indexOf("参看【")==0)
				{				
					String referencedName="";
					// "参看【" is three characters, and the last character is dropped as the closing
					// bracket. For example, "参看【浣溪沙】" (length 7) gives substring(3,6) = "浣溪沙".
					referencedName = description.substring(
							3,
							description.length()-1);			//去掉"参看【"和末尾字符，获得参看的词牌名称
					
					selectstr = "SELECT name,shuoming FROM ";
				    query = selectstr + "gelv_table" +" WHERE name=?";
								
					//继续将此词牌定位到格律表上，打开数据库进行查找
					try
				    {
						cursor = Global.userDb.getReadableDatabase().rawQueryWithFactory(
								null,
								query,
								new String[] { referencedName },
						 		null);
				    }//try
				    catch(Exception ex)
				    {
				    	Toast.makeText(Global.mainActivity, ex.toString(),Toast.LENGTH_LONG).show();
						Toast.makeText(Global.mainActivity, "读取格律数据库出错！",Toast.LENGTH_LONG).show();
				    }
				    
				    if (cursor != null && cursor.getCount()>0)
				    {
						//查找到内容，置换说明
						cursor.moveToFirst();
						// Only the description is borrowed; title and pieces stay those of the
						// referring entry. If the referenced name is not found, the "参看【...】" text
						// stays as the description.
						description = cursor.getString(1);//shuoming;
						cursor.close();				
					}//if
					else if (cursor != null)
						cursor.close();
				}//if
		    }//if
		    else//（没在格律库找到词牌）
		    {
		    	if (cursor != null)
		    		cursor.close();
		    	// Only pieces is set here; title, description and the other fields keep whatever
		    	// they held before the call.
		    	pieces = "。".split("\n");
		    }//else
			
		}//loadByName
		
	//从外部填入词牌内容
	//输入：name（词牌名称）、gelv（格律内容，每行放句格）
	//      description（说明）、altname（别名）、pinyin（词牌名拼音）
	public void fill(String name, String gelv, String description, String altname, String pinyin)
	{
		if(name==null)
			return;
		// An empty name resets every field except oldName, and also zeroes timestamp.
		if (name.isEmpty())
		{
			pieces = null;
			title = "";
			this.description = "";
			altName = "";
			this.pinyin = "";
			timestamp = 0;
			return;
		}			
		
		title=name;
		this.description = description;
		altName = altname;
		this.pinyin = pinyin;
		
		// An empty gelv leaves pieces as it was before the call.
		if (gelv.isEmpty()==false)
			pieces = gelv.split("\n");//换行符划分句子					
		
	}

	//取pieces的内容
	public String getBody()
	{
		if (pieces != null)
		{
			String lv = "";
			// A newline is placed between elements but not after the last one, so ["a","b"] gives
			// "a\nb". This mirrors the split done by the loaders.
			for(int i=0;i<pieces.length;i++)
			{
				lv += pieces[i];
				if (i!=pieces.length-1)
					lv += "\n";
			}
			return lv;
		}
		else
			return "";
	}
	
	//从用户词牌表(SQLite的usergelv_table表中)中取得数据
	public void loadUserEntry(String entryname)
	{
        Cursor cursor = null;
        if (entryname == null)
        	return;
        // Names without the "我的" prefix are not looked up; they clear pieces, title and
        // description, as an empty name does.
        if (entryname.isEmpty() || entryname.indexOf("我的")!=0)
        {
        	pieces = null;
        	title = "";
        	description = "";
        	return;
        }
	    String selectstr = "SELECT name,gelv,shuoming,othername,pyword,oldname FROM ";
	    String query = selectstr + "usergelv_table" + " WHERE name=?";
	        
	    //将此词牌定位到格律表上，打开数据库进行查找
	    ShoucangDbHelper userdbh =
				new ShoucangDbHelper(
						Global.mainActivity,
						"sx_usergelv.db",
						1		
						);	    	
	    
	    try
	    {
			cursor = userdbh.getReadableDatabase().rawQueryWithFactory(
					null,
					query,
					new String[] { entryname },
			 		null);
	    }//try
	    catch(Exception ex)
	    {
	    	Toast.makeText(Global.mainActivity, ex.toString(),Toast.LENGTH_LONG).show();
			Toast.makeText(Global.mainActivity, "读取用户格律数据库出错！",Toast.LENGTH_LONG).show();
	    }
	    
	    // If the query threw, cursor is still null, so control reaches the else branch and pieces
	    // becomes "。".
	    if (cursor != null && cursor.getCount()>0)
	    {
		//将查询结果赋值到各字段，然后关闭数据库
		    String gelv,pinyincip;
		    cursor.moveToFirst();
		    
		    title = cursor.getString(0);
		    gelv = cursor.getString(1);
		    description = cursor.getString(2);
		    altName = cursor.getString(3);
		    pinyincip = cursor.getString(4);		
		    pinyin = Global.shiftLettersBack(pinyincip, MainActivity.shoucangSelection[10]);
		    oldName = cursor.getString(cursor.getColumnIndex("oldname"));
		    
		    if (gelv == null || gelv.isEmpty())
		    	gelv = "。";
		    pieces = gelv.split("\n");
		    
		    cursor.close();
			userdbh.close();
		    
		}//if
		else
		{
			if (cursor != null)
				cursor.close();
			userdbh.close();
			pieces = "。".split("\n");
		}
		
	}

	
	//写用户词牌表：mode为0时从用户词牌表中删除本词牌
	//返回值1让格律列表重新载入
	public int save(int mode)
	{
		// Only mode 0 has an effect; the method returns 1 for every mode.
		if (mode == 0)
			new UserGelvDao(Global.mainActivity).delete(this);
		return 1;
	}

	//返回本词牌是否为用户词牌？
	//是为真，否则为假
	public boolean isUserEntry()
	{
		// A user entry is recognised solely by the "我的" prefix on its title.
		if (title!=null && title.indexOf("我的")==0)
			return true;
		else return false;		
	}
	
}
//##gelvrecord_end##
