/*
 * A FrameLayout that shows and hides itself by sliding its bottom margin between zero and minus
 * its own height, with or without an animation. open and close either switch visibility at once or
 * start an ExpandAnimation. When that animation ends, its listener records the new state in
 * mExpanded, clears mAnimating and notifies the OnChangeExpandListener. When open is asked to
 * animate a view that has never been measured, it sets a flag and lets onMeasure start the
 * animation once a height is known. The expanded flag and the duration survive configuration
 * changes through SavedState.
 */
package jp.co.telvivio.endoscopic.society.logic;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ExpandableView extends FrameLayout{

    /**
     * True when open. It is set from visibility after inflation, and after that it changes only
     * when an animation ends or when open or close runs without animation.
     */
    private boolean mExpanded = false;
    /**
     * Guards open and close: while it is true, both return at once, so a request made during an
     * animation is dropped, not queued.
     */
    private boolean mAnimating = false;
    /**
     * Animation length in milliseconds, 250 by default. It is read each time an ExpandAnimation is
     * built.
     */
    private int mDutration = 250;
    /**
     * Set by open(true) when the view has no measured height yet; the next onMeasure consumes it.
     */
    private boolean mIsRequestAnimation = false;
    private OnChangeExpandListener mOnChangeExpandListener = null;

    public ExpandableView(Context context) {
        super(context);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view inflated as GONE starts closed; VISIBLE or INVISIBLE counts as expanded.
        mExpanded = getVisibility() != GONE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The flag is cleared first so the relayout requested below does not start a second
        // animation for the same open request.
        if (mIsRequestAnimation) {
            mIsRequestAnimation = false;
            // The margin is parked at minus the measured height and the view is hidden.
            // ExpandAnimation then sees a hidden view with a non-zero margin and slides from that
            // margin up to 0; a measured height of 120 gives a slide from -120 to 0.
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            layoutParams.bottomMargin = -getMeasuredHeight();
            setLayoutParams(layoutParams);
            setVisibility(GONE);
            requestLayout();

            // Completion handling matches the animated branch of open.
            Animation a = new ExpandAnimation(this, mDutration);
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) { }
                public void onAnimationRepeat(Animation animation) { }
                public void onAnimationEnd(Animation animation) {
                    mAnimating = false;
                    mExpanded = true;
                    if (mOnChangeExpandListener != null) {
                        mOnChangeExpandListener.onExpandFinished(ExpandableView.this, mExpanded);
                    }
                }
            });
            startAnimation(a);
            mAnimating = true;
        }
    }

    /**
     * Only animated opens and closes notify the listener; open(false) and close(false) change
     * state without a callback. Passing null stops notifications.
     */
    public void setOnChangeExpandListener(OnChangeExpandListener listener) {
        mOnChangeExpandListener = listener;
    }

    public void open(boolean animate) {
        if (isAnimating()){
            return;
        }
        if (animate){
            // A zero measured height means no layout pass has sized this view, so the slide
            // distance is unknown and the animation is deferred to onMeasure.
            if (getMeasuredHeight() == 0) {
                setVisibility(VISIBLE);
                mIsRequestAnimation = true;
            } else {
                Animation a = new ExpandAnimation(this, mDutration);
                startAnimation(a);
                a.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                        Log.d("tesst","ssss");
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        mAnimating = false;
                        mExpanded = true;
                        if (mOnChangeExpandListener != null) {
                            mOnChangeExpandListener.onExpandFinished(ExpandableView.this, mExpanded);
                        }
                    }
                });
                startAnimation(a);
                mAnimating = true;
            }
        } else {
            // Only visibility and the flag change here; the bottom margin keeps whatever value it
            // had.
            setVisibility(VISIBLE);
            mExpanded = true;
        }
    }
    public void close(boolean animate) {
        if ( isAnimating() )
            return;
        if ( animate ) {
            // An open view is visible with margin 0, so the animation slides the margin from 0 to
            // minus the height and then sets the view GONE. For a height of 120 the margin is -60
            // halfway through.
            Animation a = new ExpandAnimation(this, mDutration);
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) { }
                public void onAnimationRepeat(Animation animation) { }
                public void onAnimationEnd(Animation animation) {
                    mAnimating = false;
                    mExpanded = false;
                    if (mOnChangeExpandListener != null) {
                        mOnChangeExpandListener.onExpandFinished(ExpandableView.this, mExpanded);
                    }
                }
            });
            startAnimation(a);
            mAnimating = true;
        } else {
            // Hides at once and leaves the margin as it is.
            setVisibility(GONE);
            mExpanded = false;
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public boolean isAnimating() { return mAnimating; }

    public int getDuration() { return mDutration; }
    /**
     * Affects only animations created afterwards; an animation already running keeps its length.
     */
    public void setDuration(int duration){ mDutration = duration; }

    /**
     * Moves the bottom margin linearly from its current value to the opposite end; a margin of 0
     * (open) goes to minus the height, anything else goes to 0. A hidden view at 0 starts from
     * minus the height.
     */
    private static class ExpandAnimation extends Animation {
        private final View mAnimatedView;
        /**
         * The cast requires the parent to supply LinearLayout.LayoutParams; any other parent makes
         * the constructor throw ClassCastException. This params object is changed on every frame,
         * and requestLayout applies each change.
         */
        private final LinearLayout.LayoutParams mViewLayoutParams;
        private final int mMarginStart, mMarginEnd;
        private boolean mIsVisibleAfter = false;
        private boolean mWasEndedAlready = false;

        public ExpandAnimation(View view, int duration) {
            setDuration(duration);
            mAnimatedView = view;
            mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Captured before the view is forced visible below. True means this run is a close,
            // and the view is set GONE when it finishes.
            mIsVisibleAfter = view.getVisibility() == View.VISIBLE;
            // A hidden view with margin 0 (closed without animation) opens from minus its height.
            mMarginStart = (mIsVisibleAfter || mViewLayoutParams.bottomMargin != 0) ? mViewLayoutParams.bottomMargin : (0 - view.getHeight());
            mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // The int cast truncates toward zero. From -120 to 0 at time 0.3 the margin is
                // -120 + 36 = -84.
                mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
                mAnimatedView.requestLayout();
            } else if (!mWasEndedAlready) {
                mViewLayoutParams.bottomMargin = mMarginEnd;
                mAnimatedView.requestLayout();
                mAnimatedView.invalidate();

                if (mIsVisibleAfter) {
                    mAnimatedView.setVisibility(View.GONE);
                }
                mWasEndedAlready = true;
            }
        }
    }

    /** View の状態保存用 */
    static class SavedState extends View.BaseSavedState {
        boolean mExpanded;
        int mDutration;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order that writeToParcel writes: the expanded flag as 1 or 0, then
            // the duration. Changing one order without the other breaks restore.
            mExpanded = in.readInt() != 0;
            mDutration = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mExpanded ? 1 : 0);
            out.writeInt(mDutration);
        }

        /**
         * Parcelable requires this creator so the framework can rebuild a SavedState from a
         * Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mExpanded = mExpanded;
        ss.mDutration = mDutration;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState here; any other Parcelable
        // throws ClassCastException.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mExpanded = ss.mExpanded;
        mDutration = ss.mDutration;
        // An expanded state is reapplied through open(false); a collapsed state calls nothing
        // here.
        if ( mExpanded ) {
            open(false);
        }
        requestLayout();
    }

    public interface OnChangeExpandListener {
        void onExpandFinished(ExpandableView expand, boolean isExpanded);
    }
}
