package com.dorvivia.ecfood.CustomClasses;

import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drag helper of DragLayout (and, as StyleableSwitchHelper, of StyleableSwitchDraLayout). The
 * support ViewDragHelper does the work; its constructor is private, so it is held instead of
 * extended. Adds fastSlideViewTo (an instant settle) and isDragging.
 */
public class CustomDurationViewDragHelper {

    private final ViewDragHelper mHelper;
    private final Callback mCallback;

    protected CustomDurationViewDragHelper(ViewGroup forParent, float sensitivity, Callback cb) {
        mHelper = ViewDragHelper.create(forParent, sensitivity, cb);
        mCallback = cb;
    }

    public static CustomDurationViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
        return new CustomDurationViewDragHelper(forParent, sensitivity, cb);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return mHelper.continueSettling(deferCallbacks);
    }

    public void cancel() {
        mHelper.cancel();
    }

    public void processTouchEvent(MotionEvent ev) {
        mHelper.processTouchEvent(ev);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return mHelper.smoothSlideViewTo(child, finalLeft, finalTop);
    }

    public void captureChildView(View childView, int activePointerId) {
        mHelper.captureChildView(childView, activePointerId);
    }

    /**
     * Moves the child to (finalLeft, finalTop) at once, with no animation, and reports the move
     * to the callback as a settle step would.
     */
    public boolean fastSlideViewTo(View child, int finalLeft, int finalTop) {
        int dx = finalLeft - child.getLeft();
        int dy = finalTop - child.getTop();
        child.offsetLeftAndRight(dx);
        child.offsetTopAndBottom(dy);
        mCallback.onViewPositionChanged(child, finalLeft, finalTop, dx, dy);
        return true;
    }

    public boolean isDragging() {
        return mHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    /**
     * The support callback itself: its default bodies are the ones the subclasses' super calls
     * reach.
     */
    public abstract static class Callback extends ViewDragHelper.Callback {
    }
}
