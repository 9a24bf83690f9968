/*
 * Lays out child 0 above the collapsed strip. Child 1, the panel, is placed with its top computed
 * from mSlideOffset by slideTop. onMeasure sets mPanelHeight and mSlideRange, which layout, drag
 * clamping and the offset math all rely on. A touch is handed to the ViewDragHelper only if its
 * ACTION_DOWN landed on the handle. The helper's callback turns each new panel top into
 * mSlideOffset for the listener and settles the panel on release, while expandPanel and
 * collapsePanel jump there without animation. Expanded and collapsed are reported only when the
 * offset is exactly 1 or 0.
 */
package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two children: the main content (0) and a sliding panel (1) that shows only its collapsed part at
 * the bottom and slides up over the content when it is dragged by its drag view or expanded. The
 * collapsed height is the drag view's height, or 68dp when no drag view is set (then the whole
 * panel is the handle).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Scaled by density in onMeasure; at density 2 it gives 136 px.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private final ViewDragHelper mDragHelper;
    private View mDragView;
    private PanelSlideListener mPanelSlideListener;
    private boolean mDragViewTouchEvents;
    /**
     * Set on each ACTION_DOWN and kept for the rest of that gesture. Intercepting, touch handling
     * and view capture all check it.
     */
    private boolean mDragViewHit;
    private int mPanelHeight;
    /**
     * mPanelHeight is how much of the panel shows when collapsed. mSlideRange is how far the panel
     * moves between collapsed and expanded.
     */
    private int mSlideRange;
    // 0 collapsed, 1 expanded
    private float mSlideOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewDragHelper divides its touch slop by the sensitivity, so 0.5 doubles how far a
        // finger must move before a drag starts.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    /**
     * true lets the drag view's children get taps (the panel takes the gesture only once it moves);
     * false makes any touch on the drag view drag the panel.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        mDragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public boolean isPanelExpanded() {
        // An exact match holds after a settle, because slideTop(0f) − slideTop(1f) equals
        // mSlideRange, so the division gives exactly 1.
        return mSlideOffset == 1f;
    }

    public void expandPanel() {
        moveTo(1f);
    }

    public void collapsePanel() {
        moveTo(0f);
    }

    private void moveTo(float offset) {
        // Stops any running settle so it cannot move the panel back after the jump.
        mDragHelper.abort();
        mSlideOffset = offset;
        View panel = getChildAt(1);
        // Moves the panel without a layout pass; a later onLayout puts it at the same top, because
        // mSlideOffset was stored first.
        panel.offsetTopAndBottom(slideTop(offset) - panel.getTop());
        invalidate();
        if (mPanelSlideListener != null)
            mPanelSlideListener.onPanelSlide(panel, offset);
        dispatchState();
    }

    private void dispatchState() {
        if (mPanelSlideListener == null)
            return;
        if (mSlideOffset == 1f)
            mPanelSlideListener.onPanelExpanded(getChildAt(1));
        else if (mSlideOffset == 0f)
            mPanelSlideListener.onPanelCollapsed(getChildAt(1));
    }

    private int slideTop(float offset) {
        // With height 1000, mPanelHeight 100 and mSlideRange 400, offset 0 gives 900, 1 gives 500
        // and 0.5 gives 700.
        return getHeight() - mPanelHeight - (int) (offset * mSlideRange);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        View panel = getChildAt(1);
        int lpHeight = panel.getLayoutParams().height;
        // The panel always takes the full width. For height, wrap_content is capped at this
        // layout's height, match_parent is exact and a fixed size is used as given.
        panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                lpHeight == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(lpHeight == LayoutParams.MATCH_PARENT ? height : lpHeight, MeasureSpec.EXACTLY));
        // Read after the panel is measured, so a drag view inside the panel has a current height.
        mPanelHeight = mDragView != null ? mDragView.getMeasuredHeight()
                : (int) (DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density);
        mSlideRange = panel.getMeasuredHeight() - mPanelHeight;

        // The main content fills the space above the collapsed strip, never less than zero.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - mPanelHeight), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        View panel = getChildAt(1);
        int top = slideTop(mSlideOffset);
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    /**
     * Compares screen coordinates, so a drag view nested at any depth inside the panel can be
     * hit-tested against this layout's touch point.
     */
    private boolean isDragViewUnder(int x, int y) {
        View handle = mDragView != null ? mDragView : getChildAt(1);
        int[] viewLocation = new int[2];
        handle.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + handle.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + handle.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
            mDragViewHit = isDragViewUnder((int) ev.getX(), (int) ev.getY());
            // With drag-view touch events off, the whole gesture is taken at once and goes to
            // onTouchEvent and the helper.
            if (mDragViewHit && !mDragViewTouchEvents)
                return true;
        }
        // Otherwise the children keep the gesture until the helper sees enough movement that began
        // on the handle.
        return mDragViewHit && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures that began off the handle get the default handling.
        if (!mDragViewHit)
            return super.onTouchEvent(ev);
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the release animation one frame at a time until the helper reports it has
        // finished.
        if (mDragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Captures only the panel, and only for gestures that started on the handle.
            return mDragViewHit && child == getChildAt(1);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // slideTop(1f) is the smaller top, so with the example numbers the top is kept within
            // 500 to 900.
            return Math.min(Math.max(top, slideTop(1f)), slideTop(0f));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Inverts slideTop: a top of 700 gives (900 − 700) / 400 = 0.5.
            mSlideOffset = (float) (slideTop(0f) - top) / mSlideRange;
            if (mPanelSlideListener != null)
                mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling expands and a downward one collapses. With no velocity, the panel
            // expands when it is past halfway, for example at an offset of 0.6.
            boolean expand = yvel < 0 || (yvel == 0 && mSlideOffset > 0.5f);
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), slideTop(expand ? 1f : 0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Reports expanded or collapsed only once settling has ended at an end position.
            if (state == ViewDragHelper.STATE_IDLE)
                dispatchState();
        }
    }

    /**
     * dispatchState calls only onPanelExpanded and onPanelCollapsed; onPanelSlide comes from drags
     * and from moveTo.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }
}
