package com.dorvivia.ecfood.Utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Draws the window behind a view into a small offscreen bitmap, blurs it with RenderScript and
 * draws it back scaled up. Everything is a no-op while disabled is true, which is its initial
 * value.
 */
public class BlurRendererV2 {
    boolean disabled = true;
    private final View mView;
    private final Canvas mCanvas;
    private final Matrix mMatrixScale;
    private final Matrix mMatrixScaleInv;
    private final RenderScript mRS;
    /** Scale factor of the offscreen bitmap relative to the real view. */
    private float BITMAP_SCALE_FACTOR = 1.0f/32;
    @SuppressWarnings("deprecation")
    ScriptIntrinsicBlur script;
    /**
     * Backing bitmap for the off-screen canvas.
     */
    public Bitmap mBitmap;

    /**
     * Refreshes the offscreen copy before each frame. Returning true lets the frame draw.
     */
    private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if(mView.getVisibility()==View.VISIBLE)
                drawOffscreenBitmap();
            return true;
        }
    };
    /**
     * Register a listener to the view tree to update the blur after redraw the Views.
     */
    @SuppressWarnings("deprecation")
    public void onAttachedToWindow() {
        // Keep disabled unchanged between attach and detach, so the add and the remove stay
        // paired.
        if(!disabled)
            mView.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }
    /**
     * Un-Registers the listener from the view tree.
     */
    @SuppressLint("MissingSuperCall")
    public void onDetachedFromWindow() {
        if(!disabled)
            mView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
    }

    /**
     * Position of the view in its window, used to offset the off-screen canvas.
     */
    private final int[] mLocationInWindow;

    /**
     * The constructor.
     *
     * @param view
     *  The View instance which should be blurred.
     * @param bitmapRatio
     *  How much the off-screen bitmap is scaled down relative to the view.
     * @param blurRadius
     *  The blur radius, Currently only from 0 to 25.
     */
    @SuppressWarnings("deprecation")
    public BlurRendererV2(View view, float bitmapRatio, float blurRadius) {

        mView = view;
        mCanvas = new Canvas();
        mLocationInWindow = new int[2];
        mMatrixScale = new Matrix();
        mMatrixScaleInv = new Matrix();
        mRS = RenderScript.create(view.getContext());
        script = ScriptIntrinsicBlur.create(mRS, Element.U8_4(mRS));

        // A bitmapRatio of 32 gives 1/32. A 720x1280 view becomes 23x40, then 20x40 after the
        // width is rounded down to a multiple of 4.
        BITMAP_SCALE_FACTOR = 1.0f/bitmapRatio;
        // Radii above 25 are clamped to 25. Smaller values pass through unchanged.
        script.setRadius(blurRadius > 25 ? 25 : blurRadius);

    }

    /**
     * Lets drawing code tell the offscreen pass apart from a normal draw.
     */
    public boolean isOffscreenCanvas(Canvas c) {
        return c == mCanvas;
    }

    Allocation input;
    Allocation output;
    @SuppressWarnings("deprecation")
    public void applyBlur() {
        if(!disabled) {
            input = Allocation.createFromBitmap(mRS, mBitmap);
            output = Allocation.createTyped(mRS, input.getType());
            script.setInput(input);
            script.forEach(output);
            output.copyTo(mBitmap);
        }
    }

    public void drawToCanvas(Canvas c) {
        // The inverse matrix scales the small bitmap back up to view size.
        if(!disabled&&mBitmap!=null)
            c.drawBitmap(mBitmap, mMatrixScaleInv, null);
    }
    public void drawOffscreenBitmap() {
        if(!disabled) {
            int width = Math.round(mView.getWidth() * BITMAP_SCALE_FACTOR);
            int height = Math.round(mView.getHeight() * BITMAP_SCALE_FACTOR);
            // Width drops to a multiple of 4 with a minimum of 1 (23 becomes 20, 3 becomes 1).
            // Height is only kept at least 1.
            width = Math.max(width & ~0x3, 1);
            height = Math.max(height, 1);

            // The bitmap and matrices are rebuilt only when the target size changes.
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mMatrixScale.setScale((float) width / mView.getWidth(), (float) height
                        / mView.getHeight());
                mMatrixScale.invert(mMatrixScaleInv);
            }

        /*
         * Update the off-screen canvas.
         */
            // Reset back to the 1st clip.
            mView.getLocationInWindow(mLocationInWindow);
            // Drops the save from the previous frame so the translate does not pile up.
            mCanvas.restoreToCount(1);

            mCanvas.setBitmap(mBitmap);
            mCanvas.setMatrix(mMatrixScale);
            final int[] location = mLocationInWindow;
            // Shifting by the view's window position puts its top-left corner at the bitmap
            // origin.
            mCanvas.translate(-location[0], -location[1]);

            // Save the new canvas as the 2nd.
            mCanvas.save();
            mView.getRootView().draw(mCanvas);
        }
    }
}
