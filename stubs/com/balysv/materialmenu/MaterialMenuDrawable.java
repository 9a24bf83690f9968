// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable (material-menu library); not the real
// one, which no registry serves. Draws a burger (three bars) or an arrow pointing left in one colour,
// without animation.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * Only two states exist here; the real library also has X and CHECK.
     */
    public enum IconState {BURGER, ARROW}

    public enum AnimationState {BURGER_ARROW}

    public enum Stroke {
        THIN(2);

        final int strokeWidthDp;

        Stroke(int strokeWidthDp) {
            this.strokeWidthDp = strokeWidthDp;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState state = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(40 * density);
        paint.setColor(color);
        paint.setStrokeWidth(stroke.strokeWidthDp * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    public IconState getIconState() {
        return state;
    }

    /** BURGER_ARROW offsets run 0 (burger) to 1 (arrow) to 2 (burger again); the nearer end is shown. */
    public void setTransformationOffset(AnimationState animationState, float offset) {
        // The real drawable draws the in-between shape for any offset; this one only snaps.
        setIconState(offset > 0.5f && offset <= 1.5f ? IconState.ARROW : IconState.BURGER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Bars span two units either side of the centre, where a unit is a quarter of the shorter
        // side.
        float unit = Math.min(b.width(), b.height()) / 4f;
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        if (state == IconState.BURGER) {
            for (int i = -1; i <= 1; i++) {
                canvas.drawLine(cx - unit, cy + i * unit * 0.6f, cx + unit, cy + i * unit * 0.6f, paint);
            }
        } else {
            canvas.drawLine(cx - unit, cy, cx + unit, cy, paint);
            canvas.drawLine(cx - unit, cy, cx - unit * 0.3f, cy - unit * 0.7f, paint);
            canvas.drawLine(cx - unit, cy, cx - unit * 0.3f, cy + unit * 0.7f, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
