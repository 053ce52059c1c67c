/*
 * Edits one GelvRecord through a form with a title, pattern text, description and a type radio
 * group. When the launching intent's flags equal 1, onCreate loads Global.currentGelv into the
 * form. Every save runs readForm, which filters and formats the pattern text back into its field,
 * then checks the title and body and writes through UserGelvDao. Back opens an exit dialog, and
 * the activity result reflects the save outcome or, after a delete, GelvRecord.save's return.
 */
package cn.ralvotor.shicizhizuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class GelvEditActivity extends Activity{

    /**
     * After onCreate this is Global.currentGelv (flags 1) or a new GelvRecord, never null.
     */
    GelvRecord entry = null;
    /**
     * The same view as R.id.ev_gelv_gelv, which other methods still look up by id.
     */
    private EditText gelvText;
    private MenuItem deleteItem;
    /**
     * Each saveEntry call adds 1 on success and 0 on failure, so this counts successes; a nonzero
     * value makes the no-save exit report 1.
     */
    int savedCount = 0;// 保存了多少个条目

    class ApplyListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which){
            // The dialog is dismissed first, so if saveEntry rejects the form its warning appears
            // with the exit dialog gone and the activity still open.
            dialog.dismiss();
            saveAndExit();
        }
    }

    class EditResultListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which){
            dialog.dismiss();
            // A save made before this exit still makes the list reload.
            setResult(savedCount>0?1:0);
            // This uses the superclass back handling; calling this class's onBackPressed would
            // only reopen the exit dialog.
            GelvEditActivity.super.onBackPressed();
        }
    }

    class CancelDialogListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which){
            dialog.dismiss();
        }
    }

    class AddPoemListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which){
            // Clears only the pattern field; the title, the description and the stored record are
            // left as they are.
            EditText gelv = (EditText) findViewById(R.id.ev_gelv_gelv);
            gelv.setText("");
            gelvText.requestFocus();
        }
    }

    class DeleteMenuListener implements MenuItem.OnMenuItemClickListener{

        @Override
        public boolean onMenuItemClick(MenuItem item){
            int ret = entry.save(0);// 注意：0代表删除
            Toast.makeText(GelvEditActivity.this, "已从用户格律表中删除", Toast.LENGTH_LONG).show();

            // Whatever save returned becomes the result, and finish closes the activity without
            // the exit dialog.
            setResult(ret);
            finish();
            return true;
        }

    }

    /*
     * 句、读、叶与平仄相邻时换成对应的标点或韵字，其余字符原样保留
     */
    private String normalizeMarks(String gelv){
        String p="";
        if (gelv==null||gelv.isEmpty()) return p;
        for (int i=0;i<gelv.length();i++){
            char c=gelv.charAt(i);
            if (c=='句'||c=='读'||c=='叶'){
                // A mark is converted when the character just before or just after it is 中, 平 or
                // 仄, because && binds tighter than ||. For example, '平仄句' gives '平仄，', while '诗句'
                // keeps 句, which filterGelvChars then drops.
                if (i-1>=0&&"中平仄".indexOf(gelv.charAt(i-1))>=0||i+1<gelv.length()&&
                        "中平仄".indexOf(gelv.charAt(i+1))>=0){
                    if (c=='句') p+='，';
                    else if (c=='读') p+='、';
                    else if (c=='叶') p+='韵';
                }
                else p+=c;
            }
            else p+=c;
        }
        return p;
    }

    /**
     * Keeps only 中平仄韵, ，、。, full-width parentheses, CR/LF and digits 1-9. Everything else is
     * dropped, including spaces, 0 and any 句读叶 left unconverted. A blank line becomes "\r".
     */
    private String filterGelvChars(String gelv){
        String result="";
        if (gelv==null||gelv.isEmpty()) return result;

        for (int i=0;i<gelv.length();i++){
            char c=gelv.charAt(i);
            if ("中平仄韵，、。\r\n（）123456789".indexOf(c)>=0) result+=c;
        }
        // Matches do not overlap, so '\n\n' becomes '\n\r\n' but three newlines become '\n\r\n\n'.
        result=result.replaceAll("\n\n", "\n\r\n");
        return result;
    }

    /*
     * 规整格律文本：合并连续标点，韵字加括号，括号后补句号，逗号句号后换行
     */
    private String formatGelv(String gelvInput){
        // Six passes run in order, each on the previous pass's output. For example, '平平仄韵，，仄平'
        // comes out as '平平仄（韵），\n仄平'.
        String p="";
        if (gelvInput==null||gelvInput.isEmpty()) return p;
        String gelv="";
        // This flag is true right after ，, 、 or 。, so later marks in a run are skipped, and any
        // other character, newline included, resets it. For example, '平，。、仄' becomes '平，仄'.
        boolean preComma=false;
        for (int i=0;i<gelvInput.length();i++){
            char c=gelvInput.charAt(i);
            if (c=='，'||c=='、'||c=='。'){
                if (!preComma){
                    preComma=true;
                    gelv+=c;// 连续的标点只取第一个
                }
            }
            else{
                gelv+=c;
                preComma=false;
            }
        }
        // 将韵部放入括号
        p="";
        // Each 韵 gets （ unless （ already precedes it. It gets ） at the end of the text or when the
        // next character is neither ） nor a digit 1-9, so '仄韵，' becomes '仄（韵），' while '仄韵2' stays
        // '仄（韵2' for the digit pass.
        for (int i=0;i<gelv.length();i++){
            char c=gelv.charAt(i);
            if (c=='韵'){
                // 左括号
                if (i-1==-1||i-1>=0&&gelv.charAt(i-1)!='（') p+='（';
                p+=c;
                // 右括号
                if (i+1==gelv.length()||i+1<gelv.length()&&gelv.charAt(i+1)!='）'&&
                        "123456789".indexOf(gelv.charAt(
                                i+1))==-1) p+='）';
            }
            else p+=c;
        }
        // 删掉左括号前的标点
        String p1="";
        // A mark directly before （ is dropped, so '平，（韵）' becomes '平（韵）'.
        for (int i=0;i<p.length();i++){
            char c=p.charAt(i);
            if (c=='，'||c=='、'||c=='。'){
                if (i+1>=p.length()||p.charAt(i+1)!='（') p1+=c;
            }
            else p1+=c;
        }
        // 韵部序号后补右括号
        p="";
        // Every digit 1-9 is closed with ） unless ） already follows it, so '仄（韵2平' becomes
        // '仄（韵2）平'. This applies to any digit, not only digits after 韵.
        for (int i=0;i<p1.length();i++){
            char c=p1.charAt(i);
            if (c>='1'&&c<='9'){
                p+=c;
                // 右括号
                if (i+1==p1.length()||i+1<p1.length()&&p1.charAt(i+1)!='）') p+='）';
            }
            else p+=c;
        }
        // 将句号补充
        String p2="";
        // After each ）, a 。 is added unless ，, 、 or 。 follows, so '仄（韵2）平' becomes '仄（韵2）。平'.
        for (int i=0;i<p.length();i++){
            char c=p.charAt(i);
            if (c=='）'){
                p2+=c;
                if (i+1==p.length()||i+1<p.length()&&"，、。".indexOf(p.charAt(
                        i+1))==-1) p2+='。';
            }
            else p2+=c;
        }
        // 逗号、句号后换行
        String p3="";
        // Each ， or 。 gets a \n unless one already follows, while 、 stays inline; the example then
        // becomes '仄（韵2）。\n平'.
        for (int i=0;i<p2.length();i++){
            char c=p2.charAt(i);
            if (c=='，'||c=='。'){
                p3+=c;
                if (i+1==p2.length()||i+1<p2.length()&&(p2.charAt(i+1)!='\n'))
                    p3+='\n';
            }
            else p3+=c;
        }
        // Any \n\n pair is marked as in filterGelvChars, so '。\n\n平' becomes '。\n\r\n平'.
        p3=p3.replaceAll("\n\n", "\n\r\n");
        return p3;
    }

    private String extractName(String clipboard){
        String name="";
        if (clipboard==null||clipboard.isEmpty()) return name;
        // Takes the text before the first ASCII space, cut to at most 20 characters; with no space
        // the name is empty. For example, '浣溪沙 双调' gives '浣溪沙'.
        int spaceIdx=clipboard.indexOf(' ');
        int NAME_MAX_LEN=20;
        if (spaceIdx>0)
            name=clipboard.substring(0,spaceIdx>NAME_MAX_LEN?NAME_MAX_LEN:spaceIdx);
        return name;
    }

    public void showExitDialog(){
        AlertDialog.Builder build=new AlertDialog.Builder(this);
        // The button roles do not follow the labels: negative leaves without saving, neutral saves
        // and then leaves, and positive only closes the dialog.
        build.setTitle("提醒").setMessage(
                "请选择退出方式：")
                .setNegativeButton("不保存退出", new EditResultListener())
                .setNeutralButton("保存退出", new ApplyListener())
                .setPositiveButton("取消", new CancelDialogListener()).show();
    }

    public void readForm(GelvRecord entry){
        if (entry==null) return;
        EditText gelv=(EditText) findViewById(R.id.ev_gelv_name);
        String title=gelv.getText().toString();
        gelv=(EditText) findViewById(R.id.ev_gelv_gelv);
        String gelvStr=gelv.getText().toString();
        // The pattern is written back so the field shows what will be stored; normalizeMarks is
        // not run here, so typed 句, 读 or 叶 are dropped by the filter.
        gelvStr=filterGelvChars(gelvStr);
        gelvStr=formatGelv(gelvStr);
        gelv.setText(gelvStr);
        EditText shuoming=(EditText) findViewById(R.id.ev_gelv_shuoming);
        String description=shuoming.getText().toString();
        String altName="", pinyin="";

        RadioGroup typeGroup=(RadioGroup) findViewById(R.id.radioGroup1);
        int id=typeGroup.getCheckedRadioButtonId();
        // Stays 'ci' when no button is checked, since getCheckedRadioButtonId then returns -1 and
        // no case matches.
        String stype="ci";
        switch (id){
            case R.id.radio0:// shi
                stype="shi";
                break;
            case R.id.radio1:// ci
                stype="ci";
                break;
            case R.id.radio2:// dui
                stype="dui";
                break;
            case R.id.radio3:// 其他
                stype="qita";
                break;
        }
        // altName and pinyin go in empty; saveEntry sets pinyin later from the title.
        entry.fill(title, gelvStr, description, altName, pinyin);
        if (entry.oldName==null) entry.oldName="";
        // oldName ends up as the type code followed by a semicolon, for example 'shi;'.
        entry.oldName=stype+";";
    }

    protected void saveAndExit(){
        int ret=saveEntry();
        // Negative results keep the activity open after saveEntry's warning. For 0 or 1 both
        // branches set ret as the result, because a success has already raised savedCount.
        if (ret>=0){
            if (savedCount>0) setResult(ret);
            else setResult(0);
            super.onBackPressed();
        }
    }

    public void loadEntry(GelvRecord entry){
        EditText title=(EditText) findViewById(R.id.ev_gelv_name);
        title.setText(entry.title);
        EditText gelv=(EditText) findViewById(R.id.ev_gelv_gelv);
        gelv.setText(entry.getBody());
        EditText shuoming=(EditText) findViewById(R.id.ev_gelv_shuoming);
        shuoming.setText(entry.description);

        // Defaults to the ci button; type 3 maps there too, and any type other than 0-3 or 10
        // keeps the default.
        int id=R.id.radio1;
        switch (entry.getType()){
            case 0:
                id=R.id.radio0;// shi
                break;
            case 1:
                id=R.id.radio1;// ci
                break;
            case 2:
                id=R.id.radio2;// dui
                break;
            case 3:
                id=R.id.radio1;// 作词来用
                break;
            case 10:
                id=R.id.radio3;// 其他文体
                break;
        }
        RadioButton typeButton=(RadioButton) findViewById(id);
        typeButton.setChecked(true);
    }

    public int saveEntry(){
        readForm(entry);
        String nameStr=entry.title;
        int result=1;// -1无格律名，-2格律为空，1写入成功，0写入失败
        if (nameStr==null||nameStr.isEmpty()){
            // A failed check shows a dialog, writes nothing and leaves savedCount unchanged.
            MainActivity.showMessageDialog(this, "警告", "没有格律名，不能保存");
            result=-1;
        }
        else if (entry.getBody().isEmpty()){
            MainActivity.showMessageDialog(this, "警告", "格律为空，不能保存");
            result=-2;
        }
        else{
            // 格律名统一以"我的"开头
            if (nameStr.indexOf("我的")!=0) entry.title="我的"+nameStr;
            // pinyin is derived after the 我的 prefix is added, so the prefix is part of its input.
            String chineseName=Global.extractChinese(entry.title);
            entry.pinyin=Global.shiftLettersForward(Global.toInitials(chineseName), MainActivity.shoucangSelection[10]);
            UserGelvDao dao=new UserGelvDao(this);
            boolean saved=dao.update(entry);
            result=saved?1:0;
            savedCount+=result;
            Toast.makeText(this, saved?"已保存我的格律":"保存我的格律出错！", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    @Override
    public void onBackPressed(){
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gelv_edit);

        // The keyboard starts hidden even though the pattern field takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        gelvText=(EditText) findViewById(R.id.ev_gelv_gelv);
        gelvText.requestFocus();

        Intent intent=getIntent();
        // Only flags exactly 1 loads Global.currentGelv. Any other value, or a null record,
        // starts a new GelvRecord.
        if (intent!=null&&intent.getFlags()==1){
            entry=Global.currentGelv;
            loadEntry(entry);
        }
        // Ensures entry is set for saveEntry and the delete listener, which use it without null
        // checks.
        if (entry==null) entry=new GelvRecord();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // One item with id 0, handled by its own listener rather than by onOptionsItemSelected.
        deleteItem=menu.add(0, 0, 0, "从用户格律表中删除");
        deleteItem.setIcon(R.drawable.delete_dark);
        deleteItem.setOnMenuItemClickListener(new DeleteMenuListener());

        return true;
    }

    public void onGelvClear(View v){
        // Confirming clears the pattern field through AddPoemListener; cancel has a null listener
        // and only closes the dialog.
        AlertDialog alert=new
                AlertDialog.Builder(this).setTitle("提醒").setMessage(
                "将清除内容，并且不被保存，确认继续吗？\n"+"->>点“确定”则清除\n"+"->>点“取消”则不清除。")
                .setPositiveButton("确定", new AddPoemListener())
                .setNegativeButton("取消", null).create();
        alert.show();
    }

    public void onGelvPaste(View v){
        // Nothing happens when the service is missing, holds no text, or the trimmed text is
        // empty.
        ClipboardManager cmb=(ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb!=null){
            if (cmb.hasText()){
                String clipboard=cmb.getText().toString();
                clipboard=clipboard.trim();
                if (!clipboard.isEmpty()){
                    EditText shuoming=(EditText) findViewById(R.id.ev_gelv_shuoming);
                    String origin=shuoming.getText().toString();
                    if (origin!=null&&!origin.isEmpty()) origin+="\n\n";
                    origin+=clipboard;
                    shuoming.setText(origin);

                    EditText title=(EditText) findViewById(R.id.ev_gelv_name);// 核对名称
                    origin=title.getText().toString();
                    // The title is filled from the paste only when it is empty.
                    if (origin==null||origin.isEmpty()) title.setText(extractName(clipboard));
                    // normalizeMarks must run before filterGelvChars drops 句, 读 and 叶. The result
                    // is appended directly after the current pattern, with no separator.
                    String pasted=normalizeMarks(clipboard);
                    pasted=filterGelvChars(pasted);
                    pasted=formatGelv(pasted);
                    origin=gelvText.getText().toString();
                    origin+=pasted;
                    gelvText.setText(origin);
                }
            }
        }
    }

    public void onGelvSave(View v){
        // The result is ignored: saveEntry shows its own messages, the activity stays open, and a
        // success only counts later through savedCount.
        saveEntry();
    }
}
