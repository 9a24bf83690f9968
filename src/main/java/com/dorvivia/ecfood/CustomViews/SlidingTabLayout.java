package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter's getPageTitle. Tapping a tab
 * selects its page; paging moves the selected-indicator under the tabs and scrolls the strip so the
 * selected tab stays in sight. A thin line runs along the bottom.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With few tabs the strip is stretched to the full width and the tabs share it.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.indicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setSelectedIndicatorHeight(int height) {
        mTabStrip.indicatorHeight = height;
        mTabStrip.invalidate();
    }

    public void setBottomLineColor(int color) {
        mTabStrip.bottomLinePaint.setColor(color);
        mTabStrip.invalidate();
    }

    /**
     * Builds the tabs from the pager's current adapter, so call it after setAdapter.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(Color.DKGRAY);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        mTabStrip.selectedPosition = viewPager.getCurrentItem();
        mTabStrip.selectionOffset = 0f;
        mTabStrip.invalidate();
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.selectedPosition = position;
                mTabStrip.selectionOffset = positionOffset;
                mTabStrip.invalidate();
                View tab = mTabStrip.getChildAt(position);
                if (tab != null) {
                    // Keeps the selected tab one tab-width from the left edge where it can.
                    int target = tab.getLeft() + (int) (positionOffset * tab.getWidth());
                    scrollTo(position > 0 ? target - tab.getWidth() : target, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mTabStrip.selectedPosition = position;
                mTabStrip.selectionOffset = 0f;
                mTabStrip.invalidate();
            }
        });
    }

    /**
     * The row of tabs; it draws the bottom line and the selected-indicator under its tabs.
     */
    private static class TabStrip extends LinearLayout {
        int[] indicatorColors = {Color.DKGRAY};
        int indicatorHeight = 4;
        final Paint bottomLinePaint = new Paint();
        final Paint indicatorPaint = new Paint();
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            bottomLinePaint.setColor(Color.LTGRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            canvas.drawRect(0, height - 2, getWidth(), height, bottomLinePaint);
            View selected = getChildAt(selectedPosition);
            if (selected != null) {
                int left = selected.getLeft();
                int right = selected.getRight();
                View next = getChildAt(selectedPosition + 1);
                if (selectionOffset > 0f && next != null) {
                    // Slides between the two tabs while the page is being dragged.
                    left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                }
                indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
                canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
            }
        }
    }
}
