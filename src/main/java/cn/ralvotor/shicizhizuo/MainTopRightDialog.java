/*
 * Pops up the readings of one polyphonic character so the user can pick one. The intent carries
 * the character in "duoyinzi" and a ';'-separated list in "duoyin_table", where each entry is
 * "label##code". Each code is parsed by GelvStore.parseTone into a tone and a rhyme index, and
 * both are shown with the label in one of up to four TextViews. The code is kept in readings, so
 * the click handlers can store the chosen one in the main activity's duoyinziMap and refresh its
 * editor. A touch anywhere else closes the popup without a choice.
 */
package cn.ralvotor.shicizhizuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 多音字读音选择的Activity。
 *
 */
public class MainTopRightDialog extends Activity {

    String[] readings = null;
    String keyword;
    /**
     * 显示多音字对应的某个读音
     * @param entry
     * @param readingPos
     * @return
     */
    private String formatReading(String entry, int readingPos){
        // The part after "##" is saved at readingPos so chooseReading can store it later.
        String[] oneDuoyin = entry.split("##");
        if (oneDuoyin == null || oneDuoyin.length < 1)
            return null;

        String readingStr;
        readingStr = oneDuoyin[0];
        readings[readingPos] = oneDuoyin[1];
        int rhymePos[] = new int[2];
        ToneKind toneKind = GelvStore.parseTone(oneDuoyin[1], rhymePos);
        // The shown text has the form "label~tone~rhyme".
        readingStr += "~"+toneKind.getLabel();
        // rhymePos[0], as filled by parseTone, indexes the current yunbiao.
        readingStr += "~"+Global.mainActivity.getCurrentYunbiao().getLabel(rhymePos[0]);
        return readingStr;
    }

    /**
     * 选中多音字的某个具体读法
     * @param index
     */
    private void chooseReading(int index){
        // Stores the chosen code for keyword; the dialog closes after the main editor redraws.
        Global.mainActivity.duoyinziMap.putEntry(keyword, readings[index], 0);

        //主窗口下的稿纸也跟着变一下
        Global.mainActivity.refreshEditView();
        finish();
    }

    // 将多音字的各个读音显示出来，供用户选择。
    private void showReadings(String duoyinList){
        String[] duoyinArray = duoyinList.split(";");
        if(duoyinArray==null || duoyinArray.length <0) return;

        // 显示
        TextView duoyinziTv = (TextView) findViewById(R.id.tv_duoyinzi_tishi);
        String titleString = "选择 \u2018" +keyword +"\u2019"+" 的读音";
        duoyinziTv.setText(titleString);

        // 多音字的音不够时，多余的TextView隐藏起来
        readings = new String[duoyinArray.length];
        // With fewer than four entries, the unused TextViews are hidden.
        switch (duoyinArray.length){
            case 1:
                ((TextView)findViewById(R.id.tv_duoyinzi0)).setText(formatReading(duoyinArray[0], 0));
                ((TextView)findViewById(R.id.tv_duoyinzi1)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_duoyinzi2)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_duoyinzi3)).setVisibility(View.GONE);
                break;
            case 2:
                ((TextView)findViewById(R.id.tv_duoyinzi0)).setText(formatReading(duoyinArray[0], 0));
                ((TextView)findViewById(R.id.tv_duoyinzi1)).setText(formatReading(duoyinArray[1], 1));
                ((TextView)findViewById(R.id.tv_duoyinzi2)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_duoyinzi3)).setVisibility(View.GONE);
                break;
            case 3:
                ((TextView)findViewById(R.id.tv_duoyinzi0)).setText(formatReading(duoyinArray[0], 0));
                ((TextView)findViewById(R.id.tv_duoyinzi1)).setText(formatReading(duoyinArray[1], 1));
                ((TextView)findViewById(R.id.tv_duoyinzi2)).setText(formatReading(duoyinArray[2], 2));
                ((TextView)findViewById(R.id.tv_duoyinzi3)).setVisibility(View.GONE);
                break;
            default:
                ((TextView)findViewById(R.id.tv_duoyinzi0)).setText(formatReading(duoyinArray[0], 0));
                ((TextView)findViewById(R.id.tv_duoyinzi1)).setText(formatReading(duoyinArray[1], 1));
                ((TextView)findViewById(R.id.tv_duoyinzi2)).setText(formatReading(duoyinArray[2], 2));
                ((TextView)findViewById(R.id.tv_duoyinzi3)).setText(formatReading(duoyinArray[3], 3));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duoyinzi_list);

        Intent intent=getIntent();
        keyword = intent.getStringExtra("duoyinzi");
        String duoyinList = intent.getStringExtra("duoyin_table");

        // Without a table nothing is shown and readings stays null.
        if(duoyinList!=null){
            // 在弹出页上显示读音，供用户选择。
            showReadings(duoyinList);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself closes it.
        finish();
        return true;
    }

    public void onDuoyinzi0(View view) {
        // Indexes 0 to 3 follow the TextView order used in showReadings.
        chooseReading(0);
    }
    public void onDuoyinzi1(View view) {
        chooseReading(1);
    }
    public void onDuoyinzi2(View view) {
        chooseReading(2);
    }
    public void onDuoyinzi3(View view) {
        chooseReading(3);
    }
}
