/*
 * Shows the user's favourite poems from the shoucang_table database, and lets the user search
 * them, filter them by author, dynasty or genre, delete or share one, and export or import them as
 * text files. Two lists back the screen: allPoems holds every loaded favourite, and resultPoems
 * holds the latest filter result, which is cleared and refilled in place. The adapter always
 * points at one of them, and removePoem tells which one by reference identity. Import is started
 * from the options menu and the file picker result, and runs on a separate thread. It reports its
 * count by sending a message to handler.
 */
package cn.ralvotor.shicizhizuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.openintents.notepad.filename.DialogHostingActivity;

/**
 * <p>显示收藏的诗词列表</p>
 */
public class ShoucangListActivity extends Activity {

	/**
	 * Every favourite read by loadFavorites; reloadFavorites replaces it with a new list object,
	 * so holders of the old reference go stale.
	 */
	public List allPoems = null;
	/**
	 * Reused filter output: callers clear it before refilling, so the adapter can keep pointing at
	 * the same object.
	 */
	public List resultPoems = null;
	/**
	 * Keywords produced by splitKeywords for the current search; countKeywordHits reads them.
	 */
	public List keywords = null;

	public Comparator sortComparator = null;

	private EditText searchBox;
	private String searchKeyword;
	private SwipeMenuListView listView;
	/**
	 * Its item list is either allPoems or resultPoems, and positions passed to confirmDelete,
	 * sharePoem and the on* filters index into that displayed list.
	 */
	PoemListAdapter adapter;

	/**
	 * <p>导出诗词到文件</p>
	 * @param c 			创建者Activity
	 * @param fileName		文件名
	 * @param data			存放诗词的列表
	 * @return 0-已成功保存；-1-文件无法打开；-2-写入出错
	 */
	public static int exportPoems( Context c, String fileName, List data) {
		int iRes=0;
		try {
			// The name is appended to poemDir as is, with no separator added.
			String filePath = AppPaths.poemDir+fileName;
			File directory= new File(AppPaths.poemDir);
			if(!directory.exists()) {
				// mkdir creates only the last directory level, not missing parents.
				directory.mkdir();
			}
			FileOutputStream out = new FileOutputStream(filePath);
			if(out != null){
				Poem one;
				String formatBuf;
				// Writes from the last element to the first, so the file is in reverse list order;
				// for example, the list [A, B, C] is written as C, B, A.
				for(int pos=data.size()-1; pos>=0; pos--) {
					one = (Poem)data.get(pos);
					formatBuf = ShoucangListActivity.formatPoem(one);
					// importPoems ends a poem at any line holding 11 '=' characters, so this
					// 23-character line is read back as a separator.
					formatBuf += "=======================\n\n";
					out.write(formatBuf.getBytes());
				}
				out.flush();
				out.close();
				Toast.makeText( c, "已成功导出到以下文件：\n"+ filePath,
						Toast.LENGTH_LONG).show();
			}
		} catch( FileNotFoundException e) {
			// FileNotFoundException extends IOException, so this narrower catch must come first to
			// return -1 instead of -2.
			Toast.makeText( c, e.getMessage().toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			iRes= -1;
		} catch( IOException e) {
			Toast.makeText( c, e.getMessage().toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			iRes= -2;
		}
		return iRes;
	}

	/**
	 * 统计一首诗词中包含的关键字个数
	 * @param title			题目
	 * @param genre 		体裁
	 * @param	content		诗文内容
	 * @return	命中的关键字个数
	 */
    private int countKeywordHits(String title, String genre, String content) {
    	if(keywords!=null) {
			// The three fields are joined into one string, so a multi-character keyword can also
			// match across a joint, such as the end of the title and the start of the genre.
			String wholeWords = title + genre;
			wholeWords += content;

    		int hits = 0;
    		// Each keyword adds at most one hit however often it occurs; a keyword listed twice
    		// counts twice. For example, keywords [春, 风] against text with 春 three times and no 风
    		// give 1.
    		for(String keyword : (List<String>) keywords) {
    			if(wholeWords.indexOf(keyword) != -1) {
    				hits++;
    			}
    		}
    		return hits;
    	}
		return 0;
	}


	/**
	 * <p>将诗词的各个字段压缩成用于显示的多行文本</p>
	 * @param poem	待显示的诗词
	 * @return	诗词格式化后的多行文本
	 */
    public static String formatPoem(Poem poem) {
    	// The genre line is always written, as 【】 when empty; the other fields appear only when
    	// non-empty, and every getter must return non-null because isEmpty is called on it. For
    	// example, genre 七绝, title 春晓 and only content otherwise gives 【七绝】, 题目：春晓 and 诗文：
    	// followed by the text.
    	String strShown="";

    	strShown += "【";
    	strShown += poem.getGenre();
    	strShown += "】\n";
    	if(!poem.getTitle().isEmpty()) {
    		strShown += "题目：";
    		strShown += poem.getTitle();
    		strShown += "\n";
    	}
    	if(!poem.getDynasty().isEmpty()) {
    		strShown += "年代：";
    		strShown += poem.getDynasty();
    		strShown += "\n";
    	}
    	// time is printed as the raw number and only when positive.
    	if(poem.time > 0) {
    		strShown += "时间：";
    		strShown += poem.time;
    		strShown += "\n";
    	}
    	if(!poem.getAuthor().isEmpty()) {
    		strShown += "作者：";
    		strShown += poem.getAuthor();
    		strShown += "\n";
    	}
    	if(!poem.getRhyme().isEmpty()) {
    		strShown += "韵表：";
    		strShown += poem.getRhyme();
    		strShown += "\n";
    	}
		if(!poem.getContent().isEmpty()) {
			strShown += "诗文：\n";
			strShown += poem.getContent();
			strShown += "\n";
		}
    	return strShown;
    }

	/**
	 * <p>读取收藏表的全部数据</p>
	 * @param context 用于打开数据库的上下文
	 * @return	诗词列表
	 */
	public static List loadFavorites(Context context) {
		List result = new ArrayList();
		Poem item;
		Cursor cur = null;
		ShoucangDbHelper dbShoucang;
		// Columns 0 to 5 match the Poem constructor's argument order; columns 6 (isamenum) and 7
		// (id) are read separately below.
		String querySQL="SELECT ticai ,biaoti,niandai,zuozhe,shi,yunbiao,isamenum,id FROM ";
		querySQL += "shoucang_table";
		String sqlOrder;
		// The largest isamenum comes first in the returned list.
		sqlOrder=" ORDER BY isamenum DESC";
		querySQL += sqlOrder;
		Log.v("searchPoems-sql:",querySQL);
		try {
			dbShoucang = new ShoucangDbHelper(context,1);
			SQLiteDatabase db = dbShoucang.getReadableDatabase();
			// A null factory makes SQLite use its default cursor.
			cur = db.rawQueryWithFactory(null, querySQL, null, null);
			if( cur==null) return result;
		} catch( Exception e) {
			// Only opening the database and running the query are guarded; on failure an empty
			// list is returned after a toast.
			Toast.makeText(context, "查询收藏表出错\n"+ e.getMessage(), Toast.LENGTH_LONG).show();
			return result;
		}
		if( cur.getCount()==0) {
			cur.close();
			dbShoucang.close();
			return result;
		}
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			item = new Poem( cur.getString(0), cur.getString(1), cur.getString(2),
					cur.getString(3), cur.getString(4), cur.getString(5) );
			// isamenum goes into time, and the row id goes into contentHash, which confirmDelete
			// later passes to DeleteConfirmListener.
			item.time = cur.getLong(6);
			item.contentHash = cur.getInt(7);
			result.add(item);
			cur.moveToNext();
		}
		if(cur!=null) {
			cur.close();
		}
		if(dbShoucang!=null) {
			dbShoucang.close();
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang_list);

		// Keeps the soft keyboard from opening for the search box when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initData must run first: initViews builds the adapter on allPoems, which would still be
		// null otherwise.
		initData();
		initViews();
	}
	public boolean initData() {
		keywords = new ArrayList();
		sortComparator = new ShoucangComparator( this);

		resultPoems = new ArrayList();
		allPoems = loadFavorites( this);

		return true;
	}
	public void initViews() {
		listView = (SwipeMenuListView) findViewById(R.id.lv_shoucanglist);
		searchBox = (EditText)findViewById(R.id.editText1);
		// The list starts by showing every favourite.
		adapter = new PoemListAdapter(this, allPoems, R.layout.shoucanglist_item);
		listView.setAdapter(adapter);
		//item的滑动菜单
		ShoucangMenuCreator creator = new ShoucangMenuCreator(this);
		listView.setMenuCreator(creator);

		//为item的左右滑动菜单栏点击事件
		listView.setOnMenuItemClickListener(new SwipeMenuListener(this));
		//为item的左右滑动设置监听
		listView.setOnSwipeListener(new ShoucangSwipeListener(this));

		//长按删除该条目：删除的是收藏表的词作
		listView.setOnItemLongClickListener( new ShoucangLongClickListener(this));
	}
    /**
     * 按关键字查找收藏的诗词并显示结果；没有关键字时显示全部
	 * @param searchText   搜索框里的字符串
	 * @return		显示的诗词个数
     */
    private int searchByKeyword(String searchText) {
		int keywordCount = 0;
		String genre;
		String title;
		String content;
		if(keywords!=null) {
			keywords.clear();
		} else {
			keywords= new ArrayList();
		}
	    int hitcount=0;
	    splitKeywords(searchText);
	    keywordCount = keywords.size();
	    // With no keywords, for example when the text holds no Hanzi, the full list is shown
	    // instead.
	    if( keywordCount > 0) {
		    for( Poem item : (List<Poem>) allPoems) {
		    	//浏览查找，该诗词是否包含全部关键字
		    	genre = item.getGenre();
		    	title = item.getTitle();
		    	content = item.getContent();
		    	hitcount = countKeywordHits( title, genre, content);
		    	// A poem is kept only when every keyword was found; for example, 春风 becomes [春,
		    	// 风], and a poem containing only 春 scores 1 < 2 and is dropped.
		    	if( hitcount >= keywordCount) {
					// resultPoems is not cleared here; onSearchList clears it before calling.
					resultPoems.add( item);
		    	}
		    }
			showPoems( resultPoems);
			return resultPoems.size();
	    } else {
			showPoems( allPoems);
	    	return allPoems.size();
	    }
	}

    int dpToPx(int dp)
    {
    	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    	// Converts density-independent pixels to physical pixels and truncates; 10 dp at density
    	// 3.0 gives 30.
    	int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    	return px;
    }

    /**
     * 把搜索字符串拆分成关键字，存入keywords
     * @param searchText	搜索字符串
     */
    private void splitKeywords(String searchText) {
    	String singleKeyword;
    	String oneChar;
    	keywords.clear();
    	singleKeyword = "";

    	// stat is 0 outside brackets and 1 inside. For example, 春(明月)风 gives [春, 明月, 风].
    	int stat=0;
    	//非汉字的字符不计入；括号里的汉字合成一个关键字，括号外的每个汉字各是一个关键字
		char ch;
		for(int i=0; i<searchText.length(); i++) {
			ch=searchText.charAt(i);
			switch(ch) {
			case '(':
			case '（':
				// Characters already gathered before an unclosed bracket are dropped, because
				// singleKeyword is only added at a closing bracket.
				stat = 1;
				break;
			case ')':
			case '）':
				//已读完一个括号内的关键字，循环解析下一个
				keywords.add(singleKeyword);
				singleKeyword = "";
				stat = 0;
				break;
			case '，': //逗号句号都是分割符号。无意义，舍弃
			case '。':
			case '、':
				break;
			default:
			    // Only Hanzi count: ASCII letters, digits and full-width marks such as ！ and ？ are dropped.
			    if( Global.isHanzi(ch)) {
			        oneChar= String.valueOf(searchText.charAt(i));
				    //I read a Chinese character;
			        if( stat==1) {
				        singleKeyword = singleKeyword.concat(oneChar);
			        } else {
			        	//将关键字添加到列表里
			        	keywords.add(oneChar);
			        }
			    }
				break;
			}
		}
		return;
	}

    /**
	 * <p>导入诗词到数据库 
	 * </p>
	 * @param fileName		待导入的文件名
	 */ 
	final void importPoems(String fileName) {
		// content collects one poem's lines between its genre line and its separator.
		String content = "";
		InputStream instream;
		int	count;
		count = 0;
        try {   
            instream = new FileInputStream(fileName);   
            if (instream != null) {   
            	InputStreamReader inputreader = new InputStreamReader(instream);   
                BufferedReader buffreader = new BufferedReader(inputreader);   
                String line="";
                // One helper serves the whole import and is closed after the last line.
                ShoucangDbHelper dbPoem = new ShoucangDbHelper( this,1);
                boolean	bStart=false;        
                //分行读取   
                while (( line = buffreader.readLine()) != null) {   
                	//1. 匹配到【体裁】行
                	int openPos = line.indexOf( "【");
                	// Any line holding 【 followed later by 】 is taken as a genre line, even in the
                	// middle of a poem; content is not reset, so it joins the poem being built.
                	if( openPos>=0) {
                    	int closePos = line.indexOf( "】");
                    	if( closePos>=0) {
	                    	String genre = line.substring( openPos+1, closePos);
	                    	if( genre!= null && !genre.isEmpty()) {
	                    		// The bracketed genre written by formatPoem is turned back into a
	                    		// 体裁： line for Poem.parse.
	                    		content += "体裁："+ genre+ "\n";
	                    	}
	                    	bStart=true;
	                    	continue;
                    	}
                	}
                	//2. 一首诗词的其余各行，遇到分隔线时存入数据库
                	if( bStart) {
                    	if( line.indexOf( "===========")>=0) {
                    		Poem current = new Poem();
                    		current.parse(content);
                    		// dataStore is set right before saveShoucang, which is not given
                    		// the poem directly.
                    		Global.dataStore = current;
                    		if(dbPoem.saveShoucang()) {
                            	// Only saves that report true are counted.
                            	count++;
                            }
                    		content = "";
                    		bStart=false;
                    		continue;
                    	}
                    	content += line;
                    	content += "\n";
                	}
                }   
                instream.close();
                dbPoem.close();
            }   
        } catch (java.io.FileNotFoundException e) {   
            Log.d("TestFile", "The File doesn't not exist.");   
        } catch (IOException e) {   
            Log.d("TestFile", e.getMessage());   
        }
        
        // The count is sent even after a read error, reporting however many poems were saved
        // before it.
        Message poemMsg = new Message();
        content = "已导入 "+ count+ " 首";
        poemMsg.what = 0;
        poemMsg.obj = content;
        handler.sendMessage(poemMsg);
	}
	/**
	 * Created with the activity instance, so importPoems can send its result as soon as the
	 * activity exists.
	 */
	final Handler handler = new ListHandler(this);


    /**
     * <p>弹出对话框，询问是否删除选中的诗词
     * </p>
     * @param iDel		被选择的诗词在列表中的位置
     */
    protected void confirmDelete(int iDel) {
    	if ( iDel >= 0) {
			String poemNeedDeleted;
			// Indexes the displayed list, so iDel must be a position in whichever list the adapter
			// currently holds.
			Poem one = (Poem) adapter.getItems().get(iDel);
			// The listener gets both the list position and the row id taken from the database, so
			// it can identify the poem in both places.
			int hash = one.contentHash;
			poemNeedDeleted = "【";
			poemNeedDeleted += one.getGenre();
			poemNeedDeleted += "】";
	    	if(!one.getTitle().isEmpty()) {
	    		poemNeedDeleted += "  ";
	    		poemNeedDeleted += one.getTitle();
	    	}
	    	poemNeedDeleted += "\n";
    		poemNeedDeleted += one.getContent();
	    	poemNeedDeleted += "\n\n确认删除该首诗吗？";
			new AlertDialog.Builder(this)
			.setTitle("提醒")
			.setMessage(poemNeedDeleted)
			.setPositiveButton("确定", new DeleteConfirmListener(this, iDel, hash))
			.setNegativeButton("取消",null)
			.show();
		}
	}

	/**
	 * <p>从自已的列表中去掉一首诗词，更新到显示列表
	 * </p>
	 * @param iDel	需要删除的诗词在列表中的位置
	 */
	protected void removePoem(int iDel) {
    	// Reference comparison tells which list is on screen; a filtered poem must be removed from
    	// both lists to keep them in step.
    	if(adapter.getItems()==allPoems) {
    		allPoems.remove(iDel);
    		adapter.notifyDataSetChanged();
    	} else if( adapter.getItems() == resultPoems) {
    		Poem select = (Poem)resultPoems.get(iDel);
			for( Poem poem : (List<Poem>)allPoems) {
				// If no equal poem is found in allPoems, neither list changes.
				if( poem.equals(select)) {
		    		resultPoems.remove(iDel);
		    		allPoems.remove(poem);
					// Leaving the for-each right after removing from allPoems prevents a
					// ConcurrentModificationException on its next step.
					break;
				}
			}
    		adapter.notifyDataSetChanged();
			
    	}
	}

	/**
	 * <p>重新加载收藏数据库并显示在当前列表</p>
	 * <p>Reload a whole queue of poems again.
	 * </p>
	 * @param message	加载后提示的消息
	 */
    protected void reloadFavorites(String message) {
    	//1、清掉查询表
    	resultPoems.clear();
		// The adapter is moved to the empty result list before allPoems is replaced.
		adapter.setItems(resultPoems);
		adapter.notifyDataSetChanged();
    	//2、重新读一次所有的收藏诗词
    	allPoems = loadFavorites(this);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		// allPoems now refers to a new list, so the adapter must be pointed at it; the old list is
		// no longer updated.
		adapter.setItems(allPoems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示诗词
	 * <p>修改adapter里诗词列表的内容，然后观察者更新显示。
	 * </p>
	 * @param queue		诗词列表（将被显示）
	 */
	public void showPoems( List queue) {
	    // A null list is ignored; otherwise the count is shown, for example 找到 12 首诗.
	    if (queue != null) {
	    	adapter.setItems(queue);
	    	//每次修改列表之后，强行刷新列表
	    	adapter.notifyDataSetChanged();
	        String shown = "找到 "+ String.valueOf(queue.size());
	    	Toast.makeText(this, shown +" 首诗", Toast.LENGTH_LONG).show();
	    }
	}

	/**
	 * 弹出对话框，输入要导出的文件名
	 */
	public void showExportDialog(boolean israndom) {
		EditText textNewName = new EditText(this);
		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT+08:00"));
		// Builds the date as one number in the UTC+8 zone; MONTH counts from 0, so month 3, day 7
		// of year Y gives Y*10000 + 307.
		int date = cal.get(Calendar.YEAR)*10000 +(cal.get(Calendar.MONTH)+1)*100 + cal.get(Calendar.DAY_OF_MONTH);
		String text = "智写作品_";
		text += date;
		text += ".txt";
		textNewName.setText(text );
		new AlertDialog.Builder(this)
		.setTitle("请输入要导出的文件名")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(textNewName)
		.setPositiveButton("确定", new TitleConfirmListener(this, textNewName))
		.setNegativeButton("取消",null)
		.show();
	}

	/**
	 * <p>将收藏诗词导出到文件
	 * </p>
	 * @param fileNamebyDialog	目标文件名
	 */
	protected void exportToFile(String fileNamebyDialog) {
		// Exports allPoems, the full favourite list, even while a filtered list is on screen.
		exportPoems( this, fileNamebyDialog, allPoems);
	}
	
	/**
	 * <p>分享诗词</p>
	 * @param iShare	列表里的位置
	 */
	protected void sharePoem(int iShare) {
		String poemNeedShare;
		if ( iShare >= 0) {
			Poem one = (Poem) adapter.getItems().get(iShare);
			// Text is built from a copy of the displayed poem.
			one=one.copy();
			poemNeedShare = "【";
			poemNeedShare += one.getGenre();
			poemNeedShare += "】";
	    	if(!one.getTitle().isEmpty()) {
	    		poemNeedShare += "  ";
	    		poemNeedShare += one.getTitle();
	    	}
	    	poemNeedShare += "\n";
	    	if(!one.getDynasty().isEmpty()) {
	    		poemNeedShare += one.getDynasty();
	    	}
	    	if(!one.getAuthor().isEmpty()) {
	    		poemNeedShare += "  ";
	    		poemNeedShare += one.getAuthor();
	    	}
	    	poemNeedShare += "\n";
	    	poemNeedShare += "\n";

    		poemNeedShare += one.getContent();
	    	poemNeedShare += "\n\n~~~~分享自《智写诗词》(安卓版)";

			Intent intentShare = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性
			intentShare.setType("text/plain");// 分享发送的数据类型
			intentShare.putExtra(Intent.EXTRA_SUBJECT, "诗词分享");//分享的主题
			intentShare.putExtra(Intent.EXTRA_TEXT, poemNeedShare);// 分享的内容
			// The chooser lets the user pick the receiving app, with this activity's title as its
			// heading.
			startActivity(Intent.createChooser(intentShare, getTitle()));// 目标应用选择对话框的标题
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shoucanglist_activty, menu);
		// Items 10 and 11 are added in code and handled in onOptionsItemSelected.
		menu.add(0, 10, 0, "导出到文本文件");
		menu.add(0, 11, 0, "从文本文件导入");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Uri inputUri;
		Intent intent;
		switch (item.getItemId()) {
		case 10://将展示列表导出为文件
			showExportDialog(false);
			break;
		case 11://选择文本文件，把其中的诗词导入到数据库
			// Opens the OpenIntents picker in dialog 2 on poemDir; request code 300 is the one
			// onActivityResult handles.
			inputUri = org.openintents.notepad.util.FileUriUtils.getUri(AppPaths.poemDir);
			intent = new Intent(ShoucangListActivity.this, DialogHostingActivity.class);
			intent.putExtra("org.openintents.notepad.extra.dialog_id", 2);
			intent.setData(inputUri);
			startActivityForResult(intent, 300);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void onAllList(View v) {
		showPoems(allPoems);
	}
	/**
	 * 根据作者查找
	 * @param v	作者名
	 * */
	public void onZuozhe(View v) {
		int position=-1;
		switch( v.getId()) {
			case R.id.tv_zuozhename:
                // Only a tap on the author view resolves a position, which comes from the list
                // shown at the time.
                position = adapter.findHolder( v).position;
                break;
            default:
                break;
		}
		if (position >= 0) {
			String	zuozhe =((Poem)adapter.getItems().get(position)).getAuthor();
	    	resultPoems.clear();
	    	// The filter always runs over allPoems with exact string equality, so tapping an
	    	// author inside filtered results searches all favourites again.
	    	for( Poem one : (List<Poem>)allPoems) {
	    		if(zuozhe.equals( one.getAuthor()))
	    			resultPoems.add( one);
	    	}
	    	showPoems( resultPoems);
		}
	}
	/**
	 * 根据朝代年表查找
	 * @param v	朝代年表名
	 * */
	public void onNiandai(View v) {
		int position=-1;
		switch( v.getId()) {
			case R.id.tv_niandai:
	            // Takes the tapped row's position in the displayed list.
	            position = adapter.findHolder( v).position;
	            break;
            default:
	            break;
		}
		if (position >= 0) {
			//2、Get the type of tags from a poem
			String	dynasty =((Poem)adapter.getItems().get(position)).getDynasty();
	    	resultPoems.clear();
	    	// Matches dynasty exactly across all favourites.
	    	for( Poem one : (List<Poem>)allPoems) {
	    		if(dynasty.equals( one.getDynasty()))
	    			resultPoems.add( one);
	    	}
	    	showPoems( resultPoems);
		}
	}
	/**
	 * 根据体裁查找
	 * @param v	体裁名
	 * */
	public void onTicai(View v) {
		int position=-1;
		switch( v.getId()) {
			case R.id.tv_ticainame:
	            // Takes the tapped row's position in the displayed list.
	            position = adapter.findHolder( v).position;
	            break;
            default:
	            break;
		}
		if (position >= 0) {
			//2、Get the type of tags from a poem
			String	ticaiName =((Poem)adapter.getItems().get(position)).getGenre();
	    	resultPoems.clear();
	    	// Matches genre exactly across all favourites.
	    	for( Poem one : (List<Poem>)allPoems) {
	    		if(ticaiName.equals( one.getGenre()))
	    			resultPoems.add( one);
	    	}
	    	showPoems( resultPoems);
		}
		
	}

	public void onSearchList(View view) {
		hideKeyboard( view);
		// An empty keyword makes searchByKeyword show the full list.
		searchKeyword= "";
		if( searchBox!=null)
			searchKeyword=searchBox.getText().toString();
		//查询表是否清空
    	if( !resultPoems.isEmpty()) {
    		// searchByKeyword only appends, so the old results must be cleared first.
    		resultPoems.clear();
    	}
		searchByKeyword(searchKeyword);
	}


    private void hideKeyboard(View v) { 
        InputMethodManager imm = (InputMethodManager)
        	getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
        	// to hide the keyboard
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	@Override
	protected void onPause() {
		Global.GetdataForGlobal(MainActivity.shoucangSelection);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if( allPoems!=null)		allPoems.clear();
		if( resultPoems!=null)	resultPoems.clear();
		if( keywords!=null)		keywords.clear();
		super.onDestroy();
	}


	/**
	 * <p>选择导入文件后，在后台线程把其中的诗词导入数据库
	 * </p>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 300:
			// Cancelled picks or results without data do nothing.
			if( resultCode==RESULT_OK && data!=null) {
				Uri uri = data.getData();
				File temp=org.openintents.notepad.util.FileUriUtils.getFile(uri);
				// Only existing regular files are imported; directories and missing paths get a
				// toast.
				if (temp.exists() && !temp.isDirectory()) {
					String filepath = temp.getPath();
					// The import runs on its own thread, away from the main thread.
					Thread poemThread = new Thread(new PoemRunnable(this, filepath));
					poemThread.start();
				}else {
					Toast.makeText( this, "文件没找到！", Toast.LENGTH_SHORT).show(); 
				}
			}
			break;
		default:
			break;
		}
	}

}
