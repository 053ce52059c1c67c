/*
 * An EditText that draws a gray horizontal rule under each line of text, then draws the text over
 * it, giving a ruled-paper look.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 带横线的稿纸式编辑框。
 * Note类EditText。
 *
 */
public class NoteEditText extends EditText {

    private Paint linePaint;

    public NoteEditText(Context context, AttributeSet attrs) {

        super(context, attrs);
        linePaint = new Paint();
        linePaint.setColor(0xFF808080);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The first rule sits textSize below the top padding, plus 5 px; each later rule is one
        // getLineHeight lower.
        int index = 0;
        int lineHeight = this.getLineHeight();
        int currentLineHeight = this.getPaddingTop();
        // 左侧起始位置
        int x = this.getPaddingLeft();
        float textSize = this.getTextSize();
        // Keeps text anchored top-left so the lines line up with the rules.
        this.setGravity(Gravity.TOP|Gravity.LEFT);
        // 画线并延y轴间隔排开
        currentLineHeight += textSize;

        // Rules are drawn only for lines that hold text, and each spans from the left padding to
        // getRight() minus that padding.
        while (index < this.getLineCount()) {
            canvas.drawLine(x, currentLineHeight + 5, this.getRight() - x,
                    currentLineHeight + 5, linePaint);
            index++;
            currentLineHeight += lineHeight;
        }

        canvas.translate(0, 0);
        super.onDraw(canvas);

    }
}
