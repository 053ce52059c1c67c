/*
 * Edits the verse search settings held in Global.mainActivity.juSearchParams through this screen's
 * fields, checkboxes, spinners and radio buttons. onCreate fills the spinners, then copies the
 * current parameters into the views. onShowKeyword and onStartSearch first copy the views back
 * with saveViewsToGlobal. That step also cuts or pads the tone pattern to the run of '。' in the
 * search text. Starting a search requires the chosen library's database file to pass
 * DataCopier.isFileComplete, after which message 300 goes to the main activity's handler and the
 * screen closes.
 */
package cn.ralvotor.shicizhizuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SearchJuPreferenceActivity  extends Activity {
	/**
	 * Array order is the spinner order: loadSettingsToViews looks a name up to get a position, and
	 * saveViewsToGlobal indexes this array with the selected position, so both arrays must match
	 * their adapters.
	 */
	public static final String[] libraryNames = {"全唐诗", "全宋词"};
	public static final String[] strategyNames = {"策略一", "策略二"};

	
	/**
	 * Maps each element to one character, ZE to 仄, PING to 平, and DUO or any other value, null
	 * included, to 中, so [PING, ZE, DUO] gives "平仄中"; a null or empty array gives null rather than
	 * "".
	 */
	public static String patternToString(ToneKind[] pattern) {
		String pstr = null ;
		if (pattern != null && pattern.length != 0) {
			pstr = "";
			for(int i = 0; i < pattern.length; i++) {
				if (pattern[i] == ToneKind.PING) {
					pstr += "平";
				} else if (pattern[i] == ToneKind.ZE) {
					pstr += "仄";					
				} else if (pattern[i] == ToneKind.DUO) {
					pstr += "中";					
				} else {
					pstr += "中";					
				}
			}
		}
		return pstr;
	}

	
	/**
	 * Reverse of patternToString that skips any character other than 平, 仄 or 中, so "平 仄,x中" gives
	 * [PING, ZE, DUO]; null, empty, or text with none of these characters gives null.
	 */
	public static ToneKind[] stringToPattern(String  pstr) {
		ToneKind[] pattern = null;
		if (pstr != null && ! pstr.isEmpty()) {
			pattern = new ToneKind[pstr.length()];
			int j = 0;
			for(int i = 0; i < pstr.length(); i++) {
				if (pstr.charAt(i) == '平') {
					pattern[j++] = ToneKind.PING;
				} else if (pstr.charAt(i) == '仄') {
					pattern[j++] = ToneKind.ZE;
				} else if (pstr.charAt(i) == '中') {
					pattern[j++] = ToneKind.DUO;
				}			
			}
			// The first array was sized to the whole string, so it is copied into one of exactly j
			// entries; for "平x仄" j is 2 and the result has length 2.
			if (j > 0) {
				ToneKind[] tpattern = pattern;
				pattern = new ToneKind[j];
				for(int i = 0; i < j; i++) {
					pattern[i] = tpattern[i];
				}
			} else {
				pattern = null;
			}
		}
		return pattern;
	}

	
	private void filterPingze() {
		
		String searchText = Global.mainActivity.juSearchParams.searchText;
		if (searchText == null || searchText.isEmpty() || 
				Global.mainActivity.juSearchParams.tonePattern.length == 0) {
			return;
		}
	   
		
		ToneKind[] keptTones = new ToneKind[Global.mainActivity.juSearchParams.tonePattern.length];
		
        boolean foundNonHanzi = false;
        int keptCount = 0;
        int lastKeptIndex = 0;
		// 只保留第一段不满足 isHanzi 的位置对应的平仄
		for (int i = 0; i < Math.min(searchText.length(), Global.mainActivity.juSearchParams.tonePattern.length); i++) {
			if (Global.isHanzi(searchText.charAt(i))) {
				if (foundNonHanzi) {
			    	break;
			    }
			} else {
				foundNonHanzi = true;
			}
			
			if (foundNonHanzi) {
				keptTones[keptCount] = Global.mainActivity.juSearchParams.tonePattern[i];
	           	keptCount += 1;
	           	lastKeptIndex = i;
			}
		}		
	   if (keptCount > 0) {
		   // 看是否去掉过,受到字数影响
		   if (Global.mainActivity.juSearchParams.tonePattern.length - 1 != lastKeptIndex) {
				Global.mainActivity.juSearchParams.rhymeIndex = -1;
			}
		   
		   // 去掉去掉的平仄	   
		   Global.mainActivity.juSearchParams.searchLength = keptCount;
		   Global.mainActivity.juSearchParams.tonePattern = new ToneKind[keptCount];
		   for(int i = 0; i < keptCount; i++) {
			   Global.mainActivity.juSearchParams.tonePattern[i] = keptTones[i];
		   }
	   }
	}
	
	/**
	 * Counts only the first unbroken run of '。' in searchText: characters before it are skipped
	 * and the loop stops at the first other character after it, so "春。。。风。" gives 3. Returns 0 and
	 * leaves tonePattern alone when the text is null, empty or has no '。'.
	 */
	private int countSentenceEnds() {
		int end_count = 0;
		if (Global.mainActivity.juSearchParams.searchText == null || Global.mainActivity.juSearchParams.searchText.length() == 0) {
			return end_count;
		}

		boolean inRun = false;
		for (int i = 0; i < Global.mainActivity.juSearchParams.searchText.length(); i++) {
			if (Global.mainActivity.juSearchParams.searchText.charAt(i) == '。') {
				end_count++;
				inRun =true;
			} else {
				if (inRun) {
					break;
				}
			}
		}

		// Makes tonePattern exactly as long as the run. With the run at 4 and tonePattern [PING,
		// ZE], the result is [PING, ZE, DUO, DUO]. With the run at 2 and five tones, only the
		// first two are kept. A null tonePattern counts as length 0 and is filled entirely with
		// DUO.
		if (end_count > 0) {
			int count = 0;
			if (Global.mainActivity.juSearchParams.tonePattern != null) {
				count = Global.mainActivity.juSearchParams.tonePattern.length;
			}
			if (count < end_count) {
				ToneKind[] ntones = new ToneKind[end_count];
				for (int i = 0; i < count; i++) {
					ntones[i] = Global.mainActivity.juSearchParams.tonePattern[i];
				}
				for (int i = count; i < end_count; i++) {
					ntones[i] = ToneKind.DUO;
				}
				Global.mainActivity.juSearchParams.tonePattern = ntones;
			}

			if (count > end_count) {
				ToneKind[] ntones = new ToneKind[end_count];
				for (int i = 0; i < end_count; i++) {
					ntones[i] = Global.mainActivity.juSearchParams.tonePattern[i];
				}
				Global.mainActivity.juSearchParams.tonePattern = ntones;
			}
		}

		return end_count;
	}


	/**
	 * Copies every stored parameter into its view. It relies on setupSpinners having already set
	 * the spinner adapters, so the positions chosen below refer to their entries.
	 */
	private void loadSettingsToViews() {
		// 全诗模糊关键词及是否模糊
		EditText poemKeywordsField = (EditText)findViewById(R.id.et_quanshi_mohu_key);
		poemKeywordsField.setText(Global.mainActivity.juSearchParams.poemKeywords);		
		CheckBox cb = (CheckBox)findViewById(R.id.checkBox_quanshi_mohu_key);
		// A checked box means fuzzy matching, so it shows the inverse of the exact flag;
		// saveViewsToGlobal inverts it back.
		cb.setChecked(!Global.mainActivity.juSearchParams.poemKeywordsExact);

		// 上下文模糊关键词全部是否模糊
		EditText contextKeywordsField = (EditText)findViewById(R.id.et_shangxiawen_muhu_key);
		contextKeywordsField.setText(Global.mainActivity.juSearchParams.contextKeywords);		
		cb = (CheckBox)findViewById(R.id.checkBox_shangxiawen_muhu_key);
		cb.setChecked(!Global.mainActivity.juSearchParams.contextKeywordsExact);
			
		// 必要关键词
		EditText searchTextField = (EditText)findViewById(R.id.et_benju_biyou_key);
		searchTextField.setText(Global.mainActivity.juSearchParams.searchText);	
		// 关键词位置及包含
		cb = (CheckBox)findViewById(R.id.checkBox_benju_keypos);
		cb.setChecked(Global.mainActivity.juSearchParams.keyPosition);
		
		cb = (CheckBox)findViewById(R.id.checkBox_benju_include);
		cb.setChecked(Global.mainActivity.juSearchParams.includeKey);
		// 必要平仄		
		EditText etBjpz = (EditText)findViewById(R.id.et_benju_pingze);
		String bjpz = patternToString(Global.mainActivity.juSearchParams.tonePattern);
		etBjpz.setText(bjpz);		

		cb = (CheckBox)findViewById(R.id.checkBox_benju_pingze);
		cb.setChecked(Global.mainActivity.juSearchParams.toneSearch);
		
		// 库名称
		Spinner sp = (Spinner) findViewById(R.id.spinner_lib);
		// Position 0 stays selected when the stored name matches no entry. libraryName and
		// strategyName must be non-null, since equals is called on them.
		sp.setSelection(0);
		for (int i = 0; i < libraryNames.length; i++) {
			if (Global.mainActivity.juSearchParams.libraryName.equals(libraryNames[i])) {
				sp.setSelection(i);
				break;			
			}
		}

		// 算法策略
		sp = (Spinner) findViewById(R.id.spinner_strategy);
		sp.setSelection(0);
		for (int i = 0; i < strategyNames.length; i++) {
			if (Global.mainActivity.juSearchParams.strategyName.equals(strategyNames[i])) {
				sp.setSelection(i);
				break;			
			}
		}
			
		// 不逢全部
		int radioId;
		// Modes 1, 2 and 3 map to the three radio buttons; any other value selects radio_quanbu,
		// which saving turns into mode 3.
		switch(Global.mainActivity.juSearchParams.bufengMode) {
		case 1:
			radioId = R.id.radio_shaobufeng;
			break;
		case 2:
			radioId = R.id.radio_bufeng;
			break;
		case 3:
			radioId = R.id.radio_quanbu;
			break;
		default:
			radioId = R.id.radio_quanbu;
			break;
		}
		RadioButton rb = (RadioButton)findViewById(radioId);
		rb.setChecked(true);

		// 分韵
		EditText etyunbu = (EditText)findViewById(R.id.et_yunbu);	
		int rhymeIndex = Global.mainActivity.juSearchParams.rhymeIndex;		
		// rhymeIndex -1 means no rhyme is set and leaves the field empty; any other value must be
		// a valid index into rhymes.
		etyunbu.setText((rhymeIndex != -1) ? Global.mainActivity.juSearchParams.rhymes[rhymeIndex] : "");		
	}
	
	/**
	 * Offers "不指定韵部" at position 0 followed by the current rhyme table's labels, so label i of the
	 * table sits at position i + 1 of the array handed to OptionSelectListener.
	 */
	private void showYunbuDialog() {
	    RhymeDictionary rdict = Global.mainActivity.getCurrentYunbiao();

	    String[] yunbus =  new String[rdict.count + 1];
	    yunbus[0] = "不指定韵部";
	    for(int i = 0; i < rdict.count; i++) {
	    	yunbus[i + 1] = rdict.getLabel(i);
	    }
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择韵部");
        builder.setItems(yunbus, new OptionSelectListener(this, yunbus));
        builder.create().show();
	}
	

	/**
	 * Attaches the fixed name arrays to both spinners and registers YunbuTextWatcher on the rhyme
	 * field, whose reference is kept in yunbuInput.
	 */
	public void setupSpinners(){
		// 库范围选择
        Spinner spLib = (Spinner) findViewById(R.id.spinner_lib);
        ArrayAdapter<String> adapterLib = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, libraryNames );
        adapterLib.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLib.setAdapter(adapterLib);
        
        Spinner spAlgo = (Spinner) findViewById(R.id.spinner_strategy);
        ArrayAdapter<String> adapterAlgo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strategyNames );
        adapterAlgo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAlgo.setAdapter(adapterAlgo);

        yunbuInput = (EditText)findViewById(R.id.et_yunbu);
        yunbuInput.addTextChangedListener(new YunbuTextWatcher(this));
	}	

	EditText yunbuInput;
    /**
     * Shows on the button the text between the first '(' and the first ')' of the rhyme table's
     * annotation of yunbu; if annotate yields "x(abc)" the button reads "abc". Empty input, a
     * missing bracket or nothing between the brackets shows "无指定韵部" instead.
     */
    protected void updateYunbuButton(String yunbu) {
		Button button = (Button)findViewById(R.id.bt_yunbu);
	    if (yunbu == null || yunbu.isEmpty()) {
	    	button.setText("无指定韵部");
	    	return;
	    }

	    yunbu = Global.mainActivity.getCurrentYunbiao().annotate(yunbu);
		int index1 = yunbu.indexOf('(');
		int index2 = yunbu.indexOf(')');
		if (index1 != -1 && index2 != -1 && index2 > (index1 +1)) {
			yunbu = yunbu.substring(index1 + 1,  index2);
		} else {
	    	button.setText("无指定韵部");  
	    	return;
		}
		
		if (yunbu != null && ! yunbu.isEmpty()) {
			button.setText(yunbu);
		} else {
	    	button.setText("无指定韵部");  	        
		}
	}	

    /**
     * Starts from the Tang library's file name, version text, size and link, which also stay in
     * use when libraryName matches neither entry. Only a file that fails isFileComplete for that
     * name and size triggers the download prompt and a false result.
     */
    public boolean checkDatabaseReady() {
    	String odbFileName = "shici.db";
    	String odbFileVersion = "《全唐诗搜索》V1.35及以上版本";
    	int odbFileSize = 14556160;
    	String odbFileDownloadURL = "http://download.example/tangshi-db";

    	if (Global.mainActivity.juSearchParams.libraryName.equals("全唐诗")) {
        	odbFileName = "shici.db";
        	odbFileVersion = "《全唐诗搜索》V1.35及以上版本";
        	odbFileSize = 14556160;
        	odbFileDownloadURL = "http://download.example/tangshi-db";	
        } else if (Global.mainActivity.juSearchParams.libraryName.equals("全宋词")) {
        	odbFileName = "quansongci.db";
        	odbFileVersion = "《全宋词搜索》V1.01及以上版本";
        	odbFileSize = 6900000;
        	odbFileDownloadURL = "http://download.example/songci-db";	
        }
    	
    	if (! DataCopier.isFileComplete(this, odbFileName, odbFileSize)) {
			new AlertDialog.Builder(this)
    	      .setTitle("提醒")
    	      .setMessage(
    	    		  "搜诗句需要" + odbFileVersion + "配合,下载安装并至少运行一次才可以使用。\n点击“去下载”按钮或者加入智写诗词QQ群（123456789）从群文件中下载")
    	      .setPositiveButton("去下载", new DownloadClickListener(this, odbFileDownloadURL) ) 
    	      .setNegativeButton("返回",  null)
    	      .show(); 
			return false;
    	}
    	return true;
	}

	/**
	 * Order matters here: searchText and tonePattern are stored before countSentenceEnds reads
	 * them to set searchLength, and keyPosition is stored before it forces includeKey.
	 */
	public void saveViewsToGlobal() {		
		// 全诗模糊关键词		
		EditText poemKeywordsField = (EditText)findViewById(R.id.et_quanshi_mohu_key);
		Global.mainActivity.juSearchParams.poemKeywords = poemKeywordsField.getText().toString();
		CheckBox cb = (CheckBox)findViewById(R.id.checkBox_quanshi_mohu_key);
		Global.mainActivity.juSearchParams.poemKeywordsExact = !cb.isChecked();
				
		// 上下文模糊关键词
		EditText contextKeywordsField = (EditText)findViewById(R.id.et_shangxiawen_muhu_key);
		Global.mainActivity.juSearchParams.contextKeywords = contextKeywordsField.getText().toString();
		cb = (CheckBox)findViewById(R.id.checkBox_shangxiawen_muhu_key);
		Global.mainActivity.juSearchParams.contextKeywordsExact = !cb.isChecked();

		// 必要关键词
		EditText searchTextField = (EditText)findViewById(R.id.et_benju_biyou_key);
		Global.mainActivity.juSearchParams.searchText = searchTextField.getText().toString();
		EditText etBjpz = (EditText)findViewById(R.id.et_benju_pingze);
		
		// 库名字
		Spinner sp = (Spinner) findViewById(R.id.spinner_lib);
		int pos = sp.getSelectedItemPosition();
		// The selected spinner position indexes libraryNames directly, which only works while the
		// adapter was built from that same array.
		Global.mainActivity.juSearchParams.libraryName = libraryNames[pos];
		// 算法名字
		sp = (Spinner) findViewById(R.id.spinner_strategy);
		pos = sp.getSelectedItemPosition();
		Global.mainActivity.juSearchParams.strategyName = strategyNames[pos];

		// 关键词位置及包含
		cb = (CheckBox)findViewById(R.id.checkBox_benju_keypos);
		Global.mainActivity.juSearchParams.keyPosition = cb.isChecked();
		cb = (CheckBox)findViewById(R.id.checkBox_benju_include);
		Global.mainActivity.juSearchParams.includeKey = cb.isChecked();
		String bjpz = etBjpz.getText().toString();
		Global.mainActivity.juSearchParams.tonePattern = stringToPattern(bjpz);
		
		// 必要平仄
		cb = (CheckBox)findViewById(R.id.checkBox_benju_pingze);
		Global.mainActivity.juSearchParams.toneSearch = cb.isChecked();
		
		// 不逢;不逢全部
		RadioGroup rg = (RadioGroup)findViewById(R.id.rg_bufeng_quanbu);
		int rid = rg.getCheckedRadioButtonId();
		switch(rid) {
			case R.id.radio_shaobufeng:
				Global.mainActivity.juSearchParams.bufengMode = 1;
				break;
			case R.id.radio_bufeng:
				Global.mainActivity.juSearchParams.bufengMode = 2;
				break;
			case R.id.radio_quanbu:
				Global.mainActivity.juSearchParams.bufengMode = 3;
				break;
			default:
				// An unexpected checked id falls back to mode 2, whereas loading an unknown mode
				// selects the radio_quanbu button.
				Global.mainActivity.juSearchParams.bufengMode = 2;
				break;
		}

		// 分韵
		EditText etyunbu = (EditText)findViewById(R.id.et_yunbu);				
		String yunbu = etyunbu.getText().toString();
		// Only what lastHanziOf returns from the field is kept; when that is non-empty it goes
		// into slot 9 of rhymes and rhymeIndex points there, otherwise rhymeIndex becomes -1.
		yunbu = Global.lastHanziOf(yunbu);
		if (yunbu != null && !yunbu.isEmpty()) {
			Global.mainActivity.juSearchParams.rhymes[9] = yunbu;
			Global.mainActivity.juSearchParams.rhymeIndex = 9;
		} else {
			Global.mainActivity.juSearchParams.rhymeIndex = -1;
		}


		Global.mainActivity.juSearchParams.searchLength = countSentenceEnds();
		
		// A keyword position requirement always turns on includeKey, whatever its checkbox showed.
		if (Global.mainActivity.juSearchParams.keyPosition) {
			Global.mainActivity.juSearchParams.includeKey = true;
		}
		
		// Under 策略二 the context keywords typed by the user are replaced by sourceText passed
		// through appendSeparator with a newline.
		if (Global.mainActivity.juSearchParams.strategyName.equals("策略二")) {
			Global.mainActivity.juSearchParams.contextKeywords = PoemSearcher.appendSeparator(Global.mainActivity.juSearchParams.sourceText, "\n");
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchju_preference);
		// 解决了启动后soft input默认可见，可单获得焦点不自动显示可见
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The spinners get their adapters before loadSettingsToViews selects positions in them.
		setupSpinners();
        loadSettingsToViews();
	}

	public void onSelYunbu(View view) {
		showYunbuDialog();
	}
	
	/**
	 * Saves the views first so the dialog reflects unsaved edits. It gathers clauses from the
	 * search text, and from the poem and context keywords only when their exact flag is set. It
	 * then reports the list three times: as split, after filterKeywords, and after expandWords has
	 * worked on that same list.
	 */
	public void onShowKeyword(View view) {
		saveViewsToGlobal();
    	List<String> keywords = new ArrayList<String>();

    	PoemSearch.addClauses(Global.mainActivity.juSearchParams.searchText, keywords);

        if (Global.mainActivity.juSearchParams.poemKeywordsExact) {
        	PoemSearch.addClauses(Global.mainActivity.juSearchParams.poemKeywords, keywords);
        }
        
		if (Global.mainActivity.juSearchParams.contextKeywordsExact) {
			PoemSearch.addClauses(Global.mainActivity.juSearchParams.contextKeywords, keywords);
		}
		
		// show keywords
		String msg = "";
		msg += "分词结果" + keywords.size()+"：\n";
		for(int i = 0; i < keywords.size(); i++) {
			msg += keywords.get(i);
			msg += ";";
		}
				
		// 滤除重
		keywords = PoemSearch.filterKeywords(keywords);
		msg += "\n\n去虚词重复词结果" + keywords.size()+"：\n";
		for(int i = 0; i < keywords.size(); i++) {
			msg += keywords.get(i);
			msg += ";";
		}
		PoemSearch.expandWords(keywords, 0);		
		msg += "\n\n扩展词结果" + keywords.size()+"：\n";		
		for(int i = 0; i < keywords.size(); i++) {
			msg += keywords.get(i);
			msg += ";";
		}
        
    	// The message lists each stage's count followed by its words, each word ending in ';'.
    	MainActivity.showMessageDialog(this, "搜索关键词信息", msg);
	}

	public void onCancelSearch(View view) {
		finish();
	}
	/**
	 * Settings are saved even when the database check fails, and the screen then stays open behind
	 * the download prompt. Only a passing check sends message 300 and closes it.
	 */
	public void onStartSearch(View view) {
		saveViewsToGlobal();
		Global.mainActivity.juSearchParams.filterTones = false;
		
		if (Global.mainActivity.juSearchParams.filterTones) {
			filterPingze();
		}
		if (checkDatabaseReady()) {		
			Global.mainActivity.handler.sendEmptyMessage(300);
			finish();
		}
	}
}
