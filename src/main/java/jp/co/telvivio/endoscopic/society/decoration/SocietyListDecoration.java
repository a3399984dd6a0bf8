/*
 * Draws dividers over RecyclerView items with one drawable. Each visible child gets a horizontal
 * line under it. The first mLargeCount visible children also get a vertical line along their right
 * edge. getItemOffsets reserves space below every item equal to the drawable's intrinsic height,
 * so the horizontal line sits in that gap instead of over the next item.
 */
package jp.co.telvivio.endoscopic.society.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import jp.draderel.jses.R;

public class SocietyListDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mLargeCount;

    public SocietyListDecoration(Context context, int count) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        mLargeCount = count;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // i indexes the currently attached child views, not adapter positions, so after
            // scrolling the vertical line goes on whichever children are first on screen.
            if (i < mLargeCount) {
                final int top = child.getPaddingTop();
                final int bottom = child.getBottom();
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The vertical line starts just past the child's right margin and is as wide as
                // the drawable's intrinsic width.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom space is reserved; nothing is added on the right for the vertical line.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
