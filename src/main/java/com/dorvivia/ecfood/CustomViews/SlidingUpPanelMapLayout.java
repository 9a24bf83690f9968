package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two children: the first (the map) fills the layout and stays behind, the second (the pane,
 * usually a list) slides over it. Expanded: the pane's top is at its layout_marginTop. Collapsed:
 * the pane is moved down by the offset given to setScrollableView (half the layout's height when
 * none was given), uncovering more of the map. The slide offset reported to the listener goes from
 * 0 (expanded) to 1 (collapsed). expandPane and collapsePane move the pane at once; a drag on the
 * pane moves it with the finger and settles it on release.
 */
public class SlidingUpPanelMapLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
        void onPanelAnchored(View panel);
    }

    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private View scrollableView;
    private int collapseDistance;
    private boolean slidingEnabled = true;
    private boolean dragViewTouchEvents;
    private float slideOffset = 0;
    private float downY;

    public SlidingUpPanelMapLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getPane() && child.getVisibility() == VISIBLE;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getSlideRange();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(getExpandedTop(), Math.min(top, getExpandedTop() + getSlideRange()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                slideOffset = (float) (top - getExpandedTop()) / getSlideRange();
                if (panelSlideListener != null) panelSlideListener.onPanelSlide(changedView, slideOffset);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean collapse = yvel > 0 || (yvel == 0 && slideOffset > 0.5f);
                dragHelper.settleCapturedViewAt(0, getExpandedTop() + (collapse ? getSlideRange() : 0));
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE && panelSlideListener != null) {
                    if (slideOffset == 0) panelSlideListener.onPanelExpanded(getPane());
                    else if (slideOffset == 1) panelSlideListener.onPanelCollapsed(getPane());
                }
            }
        });
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    /**
     * The pane's list: while drag-view touch events are on, it keeps its own scrolling and the
     * pane is pulled down only when the list is at its top. offsetPx is how far collapsing moves
     * the pane down.
     */
    public void setScrollableView(View scrollableView, int offsetPx) {
        this.scrollableView = scrollableView;
        this.collapseDistance = offsetPx;
        requestLayout();
    }

    /**
     * true: the pane's views keep their own touches and the pane slides only on a pull down with
     * its list at the top. false: any vertical drag on the pane slides it.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        this.dragViewTouchEvents = enabled;
    }

    /**
     * false: the pane cannot be dragged (expandPane and collapsePane still work).
     */
    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    public boolean isExpanded() {
        return slideOffset == 0;
    }

    public boolean expandPane() {
        return moveTo(0);
    }

    public boolean collapsePane() {
        return moveTo(1);
    }

    private boolean moveTo(float offset) {
        if (slideOffset == offset) return false;
        slideOffset = offset;
        requestLayout();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(getPane(), offset);
            if (offset == 0) panelSlideListener.onPanelExpanded(getPane());
            else panelSlideListener.onPanelCollapsed(getPane());
        }
        return true;
    }

    private View getPane() {
        return getChildAt(1);
    }

    private int getSlideRange() {
        return collapseDistance > 0 ? collapseDistance : getMeasuredHeight() / 2;
    }

    private int getExpandedTop() {
        return ((MarginLayoutParams) getPane().getLayoutParams()).topMargin;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            int childHeight = i == 1 ? height - getExpandedTop() : height;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 1 ? getExpandedTop() + Math.round(slideOffset * getSlideRange()) : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (dragViewTouchEvents && scrollableView != null
                && (ev.getY() < downY || scrollableView.canScrollVertically(-1))) {
            // The list scrolls itself: only a pull down with it at its top moves the pane.
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) return super.onTouchEvent(ev);
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }
}
