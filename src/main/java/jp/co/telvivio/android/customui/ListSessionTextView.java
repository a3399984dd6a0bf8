/*
 * Draws one line of white, anti-aliased 12sp text itself, and ends it with an ellipsis when it is
 * wider than the view's padded width. setString stores the text, keeping null as empty, and asks
 * for a new layout. onMeasure makes the height one line of the font plus vertical padding, and
 * onDraw centres the baseline within that height.
 */
package jp.co.telvivio.android.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * セッション名を自前で描画するビュー (色付きの行の上に白文字で一行、幅に収まらない分は省略).
 */
public class ListSessionTextView extends View {
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String mString = "";

    public ListSessionTextView(Context context) {
        this(context, null);
    }

    public ListSessionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        // The 12 is in sp, so it scales with the user's font size setting before it is turned into
        // pixels.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setString(String string) {
        mString = (string == null) ? "" : string;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width excludes both paddings, so the ellipsis lands at the right padding edge.
        CharSequence text = TextUtils.ellipsize(mString, mPaint, width, TextUtils.TruncateAt.END);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the text box and then moves down by the ascent to reach the baseline. For
        // example, with height 40, ascent -14 and descent 4, the box is 18 high, (40-18)/2 = 11,
        // and 11+14 gives a baseline of 25.
        float y = (getHeight() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        canvas.drawText(text, 0, text.length(), getPaddingLeft(), y, mPaint);
    }
}
