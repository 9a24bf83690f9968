package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that, with setSizeToFit(true), shrinks its text from the size set in the layout until
 * the text fits the view's width on one line, down to MIN_TEXT_SIZE_SP. The size is worked out
 * again whenever the text or the width changes.
 */
public class AutofitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private boolean sizeToFit;
    private float maxTextSize, minTextSize;

    public AutofitTextView(Context context) {
        super(context);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    public void setSizeToFit(boolean sizeToFit) {
        this.sizeToFit = sizeToFit;
        if (sizeToFit) {
            refit(getWidth());
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }
    }

    private void refit(int width) {
        // Before the first layout the width is 0; onSizeChanged fits the text then.
        if (!sizeToFit || width <= 0) {
            return;
        }
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(getText().toString()) > available) {
            size = Math.max(size - 1, minTextSize);
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(w);
        }
    }
}
