/*
 * Lets one child, named by a resource id in the layout's attributes, be dragged sideways through a
 * CustomDurationViewDragHelper and snapped to one of six sections. Each layout pass derives five
 * section boundaries from the width; findPosition maps a center x to a section and
 * generateRestCoordinate maps a section back to the left offset it rests at. The horizontal clamp
 * reports section changes during a drag, release snaps and reports again, and slideTo moves the
 * view from code.
 */
package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvivia.ecfood.CustomClasses.CustomDurationViewDragHelper;
import com.dorvivia.ecfood.Interfaces.onSectionChanged;
import com.dorvivia.ecfood.R;
import com.orhanobut.logger.Logger;

public class DragLayout extends LinearLayout {

    public onSectionChanged sectionChanged;
    int numOfPositions = 6;
    /**
     * Five boundaries between the six sections; all zero until the first onLayout.
     */
    double[] positionsLimits = new double[numOfPositions - 1];
    public View mDragView1;
    public int regionWidth = 0;
    /**
     * Last section seen by the horizontal clamp; release and slideTo do not write it.
     */
    int currentSection = 0;
    /**
     * Resource id of the child to drag, read at index 0 of the styleable and resolved in
     * onFinishInflate once children exist; stays 0 without attributes.
     */
    int draggableView = 0 ;
    int scrollableTotalWidth = 0;
    int deadZone = 0;
    private boolean mDragCapture;
    private boolean mDragHorizontal;
    private boolean mDragVertical;
    private boolean mDragEdge;
    private final CustomDurationViewDragHelper mDragHelper;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("ConstantConditions")
    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = CustomDurationViewDragHelper.create(this, 1f, new DragHelperCallback());

        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DragLayout);
            draggableView = a.getResourceId(0, 0);
            a.recycle();
        }

    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        mDragView1 = findViewById(draggableView);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollableTotalWidth = this.getWidth() * 3/4;
        deadZone = this.getWidth() / 8;

        for (int pos = 0; pos < numOfPositions - 1; pos++) {
            // Width 800 gives span 600 and dead zone 100, so limits 200, 300, 400, 500, 600; the
            // span is divided by six before multiplying, dropping any remainder.
            positionsLimits[pos] = scrollableTotalWidth / numOfPositions * (pos + 1) + deadZone;
        }
    }

    /**
     * Set if the drag happens on horizontal mode.
     * <p/>
     * By default is false.
     *
     * @param dragHorizontal
     *            if is horizontal drag enabled
     */
    public void setDragHorizontal(boolean dragHorizontal) {
        mDragHorizontal = dragHorizontal;
    }

    /**
     * Set if the drag happens on vertical mode.
     * <p/>
     * By default is false.
     *
     * @param dragVertical
     *            if is vertical drag enabled
     */
    public void setDragVertical(boolean dragVertical) {
        mDragVertical = dragVertical;
    }

    /**
     * Set if the drag happens on edge mode.
     * <p/>
     * By default is false.
     *
     * @param dragEdge
     *            if drag is enabled on edge
     */
    public void setDragEdge(boolean dragEdge) {
        // Left-edge tracking is switched on whatever the argument; the flag alone decides whether
        // an edge drag captures mDragView1.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        mDragEdge = dragEdge;
    }

    public int getCurrentSection() {
        return currentSection;
    }

    /**
     * Set if the view must be captured on drag events.
     * <p/>
     * By default is false.
     *
     * @param dragCapture
     *            if drag capture is enabled
     */
    public void setDragCapture(boolean dragCapture) {
        mDragCapture = dragCapture;
    }

    @Override public void computeScroll() {
        super.computeScroll();
        // Requests another frame while a settle animation is running; slideTo and onViewReleased
        // call this to start the loop.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        if  ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
            mDragHelper.cancel();
        }
        // Never intercepts, so children get the gesture first and onTouchEvent sees only what none
        // consumed; up and cancel still end a helper drag.
        return false;
    }


    /**
     * Returns one more than the index of the highest boundary strictly left of x_center, else 0.
     * With limits 200..600, 450 gives 3 and exactly 600 gives 4, since the test is strict.
     */
    int findPosition(double x_center) {
        int position = 0;
           for(int pos = positionsLimits.length - 1 ; pos >= 0 ; pos--){
                if(positionsLimits[pos] < x_center){
                    position = pos + 1;
                    break;
                }
            }
        return position;
    }

    /**
     * Section 0 rests at 0, section 5 at the last boundary, others at the midpoint of their two
     * boundaries minus the dead zone: with limits 200..600 and dead zone 100, section 3 gives (400
     * + 500) / 2 - 100 = 350. An index outside 0..5 throws on the array, is logged, and 0 is
     * returned.
     */
    int generateRestCoordinate(int position){
        int left = 0;
        try {
            if (position == 0)
                left = 0;
            else if (position == 5)
                left = (int) Math.ceil(positionsLimits[4]);
            else
                left = (int) Math.ceil((positionsLimits[position - 1] + positionsLimits[position]) / 2.0 - deadZone);
        }
        catch (Exception ex){
            Logger.e(ex != null && ex.getMessage() != null ?ex.getMessage() : "no desc");
        }

        return left;
    }

    /**
     * Consumes every event it receives and passes it to the helper; helper exceptions are logged
     * and dropped.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {

        try {
            mDragHelper.processTouchEvent(ev);
        }
        catch (Exception ex){
            Log.e("error", ex != null && ex.getMessage() != null ? ex.getMessage() : "no desc de la ex");
        }
        return true;
    }

    /**
     * Does not itself write currentSection or call sectionChanged; an index outside 0..5 sends the
     * view to left 0.
     */
    public void slideTo(int seccionNumber) {
        try {
            int left = generateRestCoordinate(seccionNumber);
            mDragHelper.fastSlideViewTo(mDragView1, left, 0);
            computeScroll();
            Log.i("posiciones", "posicion > " + seccionNumber + " con left > " + left);
            System.gc();
        }
        catch (Exception ex){
            Log.e("error", ex != null && ex.getMessage() != null ?ex.getMessage() : "no desc de la ex");
        }
    }

    private class DragHelperCallback extends CustomDurationViewDragHelper.Callback {

        @Override public boolean tryCaptureView(View child, int pointerId) {

            // With capture off any child may be dragged; with it on only mDragView1.
            return !mDragCapture || child == mDragView1;
        }

        @Override public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            DragLayout.this.invalidate();
        }


        @Override public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            // Stops an enclosing parent from taking the gesture while the view is held; release
            // hands it back.
            getParent().requestDisallowInterceptTouchEvent(true);
        }


        @Override public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Snap the released view to the rest position of the section under its center

            int x_center = releasedChild.getLeft() + (releasedChild.getWidth() / 2);

            int seccionNumber = findPosition(x_center);
            int left = generateRestCoordinate(seccionNumber);

            mDragHelper.smoothSlideViewTo(releasedChild, left, 0);

            computeScroll();
            getParent().requestDisallowInterceptTouchEvent(false);

            // Reported on every release, even when the clamp already reported the same section.
            if(sectionChanged != null)
                sectionChanged.SectionChanged(seccionNumber);

            System.gc();
        }

        @Override public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
        }

        @Override public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (mDragEdge) {
                mDragHelper.captureChildView(mDragView1, pointerId);
            }
        }

        @Override public int clampViewPositionVertical(View child, int top, int dy) {

            if (mDragVertical) {
                final int topBound = getPaddingTop();
                final int bottomBound = getHeight() - mDragView1.getHeight();

                return Math.min(Math.max(top, topBound), bottomBound);
            }

            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (mDragHorizontal || mDragCapture || mDragEdge) {
                final int leftBound = getPaddingLeft();
                final int rightBound = getWidth() - mDragView1.getWidth();

                int newleft = Math.min(Math.max(left, leftBound), rightBound);
                // The section is computed from the child's left before this move is applied; each
                // change is stored and reported once.
                int x_center = child.getLeft() + (child.getWidth() / 2);
                int newSection = findPosition(x_center);
                if(newSection != currentSection){
                    currentSection = newSection;
                    if(sectionChanged != null)
                        sectionChanged.SectionChanged(newSection);
                }
                return newleft;
            } else {
                return super.clampViewPositionHorizontal(child, left, dx);
            }
        }

    }

}
