/*
 * Draws one circle per page of an attached ViewPager and fills the circle of the current page.
 * setViewPager makes this view the pager's page-change listener, so onPageSelected moves the
 * highlight. Every callback is also passed to an optional outer listener set through
 * setOnPageChangeListener. The page count is read from the pager's adapter on each measure and
 * draw, so the row's size and the circle positions both follow that count and the radius.
 * setCurrentItem uses the pager directly, so setViewPager must come first.
 */
package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorvivia.ecfood.Interfaces.PageIndicator;

/**
 * Dibuja un círculo por página del ViewPager, relleno el de la página actual.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * Radius in pixels. Circle centres are three radii apart, so neighbouring circles have a gap
	 * of one radius.
	 */
	private float mRadius = 5;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * mPaintFill paints the current page's circle and mPaintPage paints the others. mPaintStroke
	 * adds an outline only when its width is above zero.
	 */
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintFill.setStyle(Paint.Style.FILL);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setPageColor(int color) {
		mPaintPage.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		mPaintStroke.setStrokeWidth(width);
		invalidate();
	}

	private int getCount() {
		// Zero until a pager with an adapter is attached; onDraw then draws nothing.
		return mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Los círculos van centrados, separados por un radio entre sí.
		float step = 3 * mRadius;
		// The row is (3·count − 1)·radius wide and is centred in the padded area. For example,
		// radius 5, 3 pages and width 100 with no padding give a row of 40, so the centres are at
		// 35, 50 and 65.
		float x = (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - mRadius)) / 2
				+ getPaddingLeft() + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++, x += step) {
			canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
			// A zero stroke width would otherwise draw a hairline outline, so it is skipped.
			if (mPaintStroke.getStrokeWidth() > 0) {
				canvas.drawCircle(x, y, mRadius, mPaintStroke);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		float stroke = mPaintStroke.getStrokeWidth();
		// Uses the same row width as onDraw. The stroke width covers the half-stroke that outlines
		// reach past each end: 3 pages at radius 5 with stroke 1 need 41 px plus padding.
		// resolveSize lets the parent's spec override this.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + (count * 3 - 1) * mRadius + stroke);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Replaces any listener the pager had, so other code must listen through
		// setOnPageChangeListener instead.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		// The page count may differ for the new pager, which changes the measured width.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Call this after the adapter's count changes, because the count is only read during
		// measure and draw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a completed selection moves the highlight; it does not follow the finger while
		// scrolling.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
