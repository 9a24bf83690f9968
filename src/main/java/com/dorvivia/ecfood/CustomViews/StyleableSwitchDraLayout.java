/*
 * A horizontal container whose single half-width child acts as a two-position switch knob. The
 * knob rests in the left half (section 0) or the right half (section 1) and is moved by dragging
 * or by code. onTouchEvent hands every touch to the drag helper, and the DragHelperCallback hooks
 * decide which view may be captured, clamp each move and, on release, pick the nearer half and
 * start a settle. computeScroll drives the settle frame by frame. The touch path and the slide
 * methods share currentSection, and sectionChangedListener is told about section changes.
 */
package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class StyleableSwitchDraLayout extends LinearLayout {

    int numOfPositions = 2;
    /**
     * Index of the half the knob is in. A drag sets it to 0 or 1, while slideTo and
     * scrollToPosition store whatever value they receive.
     */
    int currentSection = 0;
    int draggableView = 0;

    //Parametros
    private boolean mDragHorizontal;
    private boolean mDragVertical;
    private boolean mDragEdge;
    private boolean mDragCapture;

    private String TAG = "DRAGVIEW";

    /**
     * Created with the callback below, which supplies the capture, clamp and release decisions for
     * this layout.
     */
    private final StyleableSwitchHelper mDragHelper = StyleableSwitchHelper.create(this, 1f, new DragHelperCallback());
    private LinearLayout mDragView;

    public onSectionChanged sectionChangedListener;

    public StyleableSwitchDraLayout(Context context) {
        this(context, null);
    }

    public StyleableSwitchDraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleableSwitchDraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A weight sum of 1 with the child's weight .5 and width 0 makes the knob exactly half
        // this layout's width, which findPosition and generateRestCoordinate rely on.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setWeightSum(1f);

        mDragView = new LinearLayout(context);
        mDragView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, .5f));
        mDragView.setFocusable(true);
        mDragView.setOrientation(LinearLayout.VERTICAL);
        mDragView.setTag(TAG);
        // The knob is the only child added here, and every position calculation uses its left
        // edge.
        addView(mDragView);
    }

    public StyleableSwitchHelper getmDragHelper() {
        return mDragHelper;
    }

    public LinearLayout getDragView() {
        return mDragView;
    }

    public void setDragHorizontal(boolean dragHorizontal) {
        mDragHorizontal = dragHorizontal;
    }

    public void setDragVertical(boolean dragVertical) {
        mDragVertical = dragVertical;
    }

    public void setDragEdge(boolean dragEdge) {
        // Left-edge tracking is switched on whatever the argument is, and only mDragEdge decides
        // in onEdgeDragStarted whether an edge drag captures the knob.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        mDragEdge = dragEdge;
    }

    public int getCurrentSection() {
        return currentSection;
    }

    public void setDragCapture(boolean dragCapture) {
        mDragCapture = dragCapture;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll is called right after a slide starts and then on each requested frame,
        // until continueSettling returns false.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        // Never intercepts, so children see touch events first. On up or cancel the helper is told
        // to cancel, so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragHelper.cancel();
            return false;
        }

        return false;
    }

    /**
     * Maps a knob centre to a section, where strictly past the midpoint gives 1 and anything else
     * gives 0. For width 1080 the midpoint is 540, so a centre of 570 returns 1 and a centre of
     * 540 returns 0.
     */
    int findPosition(double center) {
        if (center > (this.getWidth() / 2))
            return 1;
        else
            return 0;
    }

    /**
     * Returns the left coordinate where the knob rests: 0 for section 0 and half the width for any
     * other value. getWidth() / 2 is integer division, so width 1081 gives 540.
     */
    int generateRestCoordinate(int position) {
        if (position == 0)
            return 0;
        else
            return (int) Math.ceil(this.getWidth() / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            mDragHelper.processTouchEvent(ev);

        } catch (Exception e) {
            Log.e("error", e.getMessage() != null ? e.getMessage() : "no desc de la ex");
        }
        // Always reports the event as handled so the rest of the gesture keeps arriving here. A
        // failure inside the helper is logged and not rethrown.
        return true;
    }

    /**
     * Moves the knob to the section's rest position without notifying sectionChangedListener.
     * currentSection changes only if the helper call does not throw.
     */
    public void slideTo(final int seccionNumber) {
        try {
            int left = generateRestCoordinate(seccionNumber);
            mDragHelper.fastSlideViewTo(mDragView, left, 0);
            computeScroll();
            Log.i("posiciones", "posicion > " + seccionNumber + " con left > " + left);
            System.gc();
            currentSection = seccionNumber;
        } catch (Exception e) {
            Log.e("error", e.getMessage() != null ? e.getMessage() : "no desc de la ex");
        }
    }

    /**
     * Scroll to the passed in index.
     */
    public void scrollToPosition(final int i) {
        // Unlike slideTo, this animates smoothly and reports the section to the listener even when
        // it equals the current one.
        int left = generateRestCoordinate(i);
        mDragHelper.smoothSlideViewTo(mDragView, left, 0);
        computeScroll();
        getParent().requestDisallowInterceptTouchEvent(false);

        currentSection = i;
        if (sectionChangedListener != null)
            sectionChangedListener.SectionChanged(i);

        System.gc();
    }

    public interface onSectionChanged {
        void SectionChanged(int section);
    }

    private class DragHelperCallback extends StyleableSwitchHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // With mDragCapture off any child may be captured, and with it on only the knob.
            return !mDragCapture || child == mDragView;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            invalidate();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            // Keeps ancestors from taking over the gesture while the knob is held. onViewReleased
            // and scrollToPosition hand control back.
            getParent().requestDisallowInterceptTouchEvent(true);
            capturedChild.setPressed(true);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            releasedChild.setPressed(false);
            // The centre decides the section, so a knob dropped just past the middle snaps to the
            // far side. The listener is called on every release, changed or not.
            int centerPos = releasedChild.getLeft() + releasedChild.getWidth() / 2;
            currentSection = findPosition(centerPos);
            if (sectionChangedListener != null)
                sectionChangedListener.SectionChanged(currentSection);
            int left = generateRestCoordinate(currentSection);
            mDragHelper.smoothSlideViewTo(releasedChild, left, 0);
            computeScroll();
            getParent().requestDisallowInterceptTouchEvent(false);
            System.gc();
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // Edge drags capture the knob only when mDragEdge is set.
            if (mDragEdge)
                mDragHelper.captureChildView(mDragView, pointerId);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int topBound;
            int bottomBound;
            final int newTop;
            if (mDragVertical) {
                topBound = getPaddingTop();
                bottomBound = getHeight() - mDragView.getHeight();
                // Keeps the knob between the top padding and the lowest top at which it still fits
                // inside this layout.
                newTop = Math.min(Math.max(top, topBound), bottomBound);
            } else {
                newTop = super.clampViewPositionVertical(child, top, dy);
            }

            return newTop;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int leftBound;
            int rightBound;
            final int newLeft;
            int newCurrentSection;
            // Horizontal movement is bounded when any of the three flags is on. Otherwise the base
            // class gives the position.
            if (mDragHorizontal || mDragCapture || mDragEdge) {
                leftBound = getPaddingLeft();
                rightBound = getWidth() - mDragView.getWidth();
                // Clamps between the left padding and width minus knob width. With width 1080 and
                // a 540 knob, a requested left of 700 becomes 540.
                newLeft = Math.min(Math.max(left, leftBound), rightBound);

                //Obtengo la posicion actual
                int centerPos = child.getLeft() + child.getWidth() / 2;

                // The centre uses the child's left before this move is applied, so the section
                // reflects the position before this step. The listener fires only when the section
                // changes.
                newCurrentSection = findPosition(centerPos);
                if (newCurrentSection != currentSection) {
                    currentSection = newCurrentSection;
                    if (sectionChangedListener != null)
                        sectionChangedListener.SectionChanged(newCurrentSection);
                }
            } else {
                newLeft = super.clampViewPositionHorizontal(child, left, dx);
            }
            return newLeft;
        }
    }
}
