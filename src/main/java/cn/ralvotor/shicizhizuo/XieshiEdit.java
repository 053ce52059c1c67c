/*
 * EditText for writing a poem that paints its own layer beneath the normal text. Each line's
 * characters are colored from ToneChecker.checkPoem, MainActivity.getTicaiLines supplies a gray
 * hint under each row, and a rule line closes every row. setupView fixes each line's height at
 * three text sizes plus 18 pixels to leave room for the hint, and onTextChanged reapplies that
 * spacing after each edit. Typing and cursor moves are sent to Global.mainActivity's handler as
 * message 450 or as 500 plus the cursor offset, each carrying the character before the cursor.
 * Global.mainActivity must be set before this view draws or receives text.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 按检查结果逐字着色，并在每行下方绘制提示文字和横线的EditText
 */
public class XieshiEdit extends EditText {

    private Rect textBounds;
    private float textSize;
    private float lineHeight = 120.0f;
    private int lastTextLength = 0;
    private int paddingTop;
    private boolean tishiciEnabled = true;
    private int lastSelectionStart = -1;

    public XieshiEdit(Context context) {
        super(context);
        setupView();
    }

    public XieshiEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private boolean getNotCheck135() {
        return Global.mainActivity.isPingshuiMode();
    }

    public void setupView() {
        textBounds = new Rect();
        setTextColor(Color.BLUE);
        setGravity(Gravity.TOP);

        textSize = getTextSize();
        // With a text size of 40 this is 40*3+18 = 138 pixels per line.
        lineHeight = textSize * 3 + 2 + 4 + 2 + 10;
        paddingTop = 5;
        setLineSpacing(0,1); //重置了
        // With multiplier 0 and an added amount of lineHeight, every line is exactly lineHeight
        // tall whatever the font metrics; the call before it first restores plain spacing.
        setLineSpacing(lineHeight, 0);
        setIncludeFontPadding(false); //消除了行上下的空余
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), -paddingTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        getLineCount();

        String [] rowTexts = MainActivity.getTicaiLines();
        String[] lines = null;
        String poems = getText().toString();
        if (poems != null && !poems.isEmpty()) {
            lines = MainActivity.toYunbiaoLines(poems);
        }
        // lines is null when the text is empty and is passed on unchanged; the result is indexed
        // by line, then by character.
        int[][] colors = ToneChecker.checkPoem(lines, rowTexts, getNotCheck135());
        int left = getPaddingLeft();
        int right = getRight();
        float y;
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                y = i * lineHeight + 4 + 2 * textSize;
                // One extra slot is allocated; getTextWidths fills one width per character.
                float [] widths = new float [lines[i].length()+1];
                paint.getTextWidths(lines[i], widths);
                // A line with no color row, or an empty line, is drawn whole in dark gray.
                if (colors[i] == null || lines[i].length() <= 0) {
                    paint.setColor(Color.DKGRAY); canvas.drawText(lines[i], left, y, paint); continue;
                }
                float x = left;  //从getPaddingLeft开始绘制
                for (int j = 0; j < lines[i].length(); j++) {
                    char chr = lines[i].charAt(j);
                    // At the first '(', the rest of the line including the parenthesis is drawn in
                    // one call with that position's color, and the loop stops.
                    if (chr =='(') {
                        // '(' 及其后的文字用同一颜色一次绘出
                        paint.setColor(colors[i][j]);
                        canvas.drawText(lines[i].substring(j), x, y, paint);
                        break;
                    }
                    paint.setColor(colors[i][j]);
                    canvas.drawText(String.valueOf(chr), x, y, paint);
                    x += widths[j];
                }
            }
        }
        paint.setColor(Color.LTGRAY);
        if (rowTexts != null) {
            for (int i = 0; i < rowTexts.length; i++) { y = i * lineHeight + 4 + 5 + 3 * textSize; canvas.drawText(rowTexts[i], left, y, paint); }
        }
        // Rules are drawn for the larger of the hint row count and the editor's line count, so
        // rows without text still show lines.
        int maxLines = rowTexts != null ? rowTexts.length : 0;
        if (maxLines < getLineCount()) { maxLines = getLineCount(); }
        paint.setColor(Color.GRAY);//在EditText中绘制横平线
        for (int i = 0; i < maxLines; i++) { y = i * lineHeight + 6 + 10 + 3 * textSize; canvas.drawLine(left, y, right, y, paint); }

        canvas.translate(0, 0);
        // The widget's own text, cursor and selection are drawn last, on top of this layer.
        super.onDraw(canvas);
        return;
    }

    /**
     * 输入一两个字后，把光标前的字发给主界面
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        String shiText = getText().toString();
        int textLength = shiText.length();
        if (tishiciEnabled) {
            // Only growth of one or two characters counts as typing, so pastes, deletions and
            // same-length replacements send nothing. Example: length 5 growing to 6 sends the
            // character before the cursor if Global.isHanzi accepts it.
            if (textLength - lastTextLength > 0 && (textLength - lastTextLength) < 3) {
                int selStart = this.getSelectionStart();
                String ktext;
                if (selStart > 0) {
                    ktext = shiText.charAt(selStart - 1) + "";
                    if (Global.isHanzi(ktext.charAt(0))) {
                        Message msg = new Message();
                        msg.what = 450;
                        msg.obj = ktext;
                        Global.mainActivity.handler.sendMessage(msg);
                    }
                }
            }
        }
        // Runs on every change, whether hints are enabled or not.
        Global.mainActivity.refreshHistoryRecord();
        lastTextLength = textLength;

        // Reapplied after every change, matching setupView, so the fixed row height keeps lining
        // up with the drawn hints and rules.
        setLineSpacing(0,1); //重置了
        setLineSpacing(lineHeight, 0);
        setGravity(Gravity.TOP);
        setIncludeFontPadding(false); //消除了行上下的空余
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), -paddingTop);
    }

    /**
     * 光标位置改变后，把光标前的字和光标位置发给主界面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class moves the cursor first, so getSelectionStart already reflects this touch.
        super.onTouchEvent(event);
        int selStart = getSelectionStart();
        // Touches that leave the cursor where it was send nothing; returning true keeps the view
        // receiving the gesture.
        if (lastSelectionStart == selStart) { return true; }
        String ktext;
        // A cursor at 7 sends what 507 with the seventh character. At 0 nothing is sent, but the
        // position is still recorded.
        if (selStart > 0) {
            ktext = getText().toString().charAt(selStart - 1) + "";
            Message msg = new Message();
            msg.what = 500 + selStart;
            msg.obj = ktext;
            Global.mainActivity.handler.sendMessage(msg);
        }
        lastSelectionStart = selStart;
        return true;
    }

    /**
     * Turns off only the 450 typing messages; onTouchEvent's cursor messages are unaffected.
     */
    public void setTishiciEnable(boolean isEnable) {
        tishiciEnabled = isEnable;
    }

}
