/*
 * Draws a strip of page titles that follows a bound ViewPager. setViewPager registers this view as
 * the pager's page-change listener, and the scroll callbacks keep a fractional position in
 * mCurrentPage plus mPageOffset. onDraw places the titles from that position, and each callback is
 * also forwarded to one optional listener. Until a pager is bound, nothing is drawn and touches
 * are ignored.
 */
package com.dralalia.scb.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the titles of a ViewPager's pages (from its adapter, which must be a TitleProvider): the
 * current one centred, bold and underlined, its neighbours at the sides, all following the scroll.
 * Tapping the left or right third of the strip moves one page that way.
 */
public class TitlePageIndicator extends View implements PageIndicator {
	private static final int TEXT_COLOR = 0xFF888888;
	private static final int SELECTED_COLOR = 0xFF222222;
	private static final int FOOTER_COLOR = 0xFF33B5E5;
	private static final float TEXT_SIZE_DP = 15;
	private static final float TITLE_PADDING_DP = 8;
	private static final float FOOTER_LINE_DP = 2;
	private static final float FOOTER_INDICATOR_DP = 4;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private final float mDensity;
	private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFooter = new Paint();

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaintText.setTextSize(TEXT_SIZE_DP * mDensity);
		mPaintFooter.setColor(FOOTER_COLOR);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The text line, padding above and below it and the indicator height, plus the view
		// padding; at density 2 the dp part is (2*8+4)*2 = 40 px on top of the font spacing.
		float height = mPaintText.getFontSpacing() + (2 * TITLE_PADDING_DP + FOOTER_INDICATOR_DP) * mDensity
				+ getPaddingTop() + getPaddingBottom();
		// Takes whatever width is offered; resolveSize caps the height at an AT_MOST limit and
		// replaces it with an EXACTLY size.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) Math.ceil(height), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		TitleProvider titles = (TitleProvider) mViewPager.getAdapter();
		int width = getWidth();
		float padding = TITLE_PADDING_DP * mDensity;
		float position = mCurrentPage + mPageOffset;
		// The rounded position picks the highlighted title: page 2 scrolled 0.6 gives 2.6, so page
		// 3 is selected.
		int selected = Math.round(position);
		float footerTop = getHeight() - getPaddingBottom() - FOOTER_LINE_DP * mDensity;
		float baseline = getPaddingTop() + padding - mPaintText.ascent();

		// Draws at most the selected title and its two neighbours; with an empty adapter the range
		// is empty and no title is drawn.
		for (int i = Math.max(0, selected - 1); i <= Math.min(count - 1, selected + 1); i++) {
			String title = titles.getTitle(i);
			if (title == null)
				title = "";
			boolean isSelected = (i == selected);
			mPaintText.setColor(isSelected ? SELECTED_COLOR : TEXT_COLOR);
			mPaintText.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float half = mPaintText.measureText(title) / 2;
			// Pages sit half a strip apart, and every title is kept inside the strip.
			float center = width / 2f + (i - position) * width / 2f;
			// With width 1080 and position 2.6, page 3 centres at 540 + 0.4*540 = 756 px before
			// this clamp. A title wider than the strip is pinned to the left edge because max is
			// applied last.
			center = Math.max(getPaddingLeft() + padding + half, Math.min(width - getPaddingRight() - padding - half, center));
			canvas.drawText(title, center - half, baseline, mPaintText);
			if (isSelected)
				canvas.drawRect(center - half - padding, footerTop - (FOOTER_INDICATOR_DP - FOOTER_LINE_DP) * mDensity, center + half + padding, footerTop, mPaintFooter);
		}
		canvas.drawRect(getPaddingLeft(), footerTop, width - getPaddingRight(), footerTop + FOOTER_LINE_DP * mDensity, mPaintFooter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets touches pass through while there are no pages.
		if (mViewPager == null || mViewPager.getAdapter() == null || mViewPager.getAdapter().getCount() == 0)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// From the page the pager is on or heading to, so a tap during a scroll goes on from there
			int current = mViewPager.getCurrentItem();
			float third = getWidth() / 3f;
			if (event.getX() < third && current > 0)
				mViewPager.setCurrentItem(current - 1);
			else if (event.getX() > 2 * third && current < mViewPager.getAdapter().getCount() - 1)
				mViewPager.setCurrentItem(current + 1);
		}
		// Consumes every event, ACTION_DOWN included, so this view keeps receiving the gesture up
		// to ACTION_UP; a tap in the middle third does nothing.
		return true;
	}

	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing, so this view is never added twice as its
		// listener.
		if (mViewPager == view)
			return;
		// These checks run before the old pager is unbound, so a rejected pager leaves the current
		// binding in place.
		if (view.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		if (!(view.getAdapter() instanceof TitleProvider))
			throw new IllegalStateException("ViewPager adapter must implement TitleProvider to be used with TitlePageIndicator.");
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null)
			throw new IllegalStateException("ViewPager has not been bound.");
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Replaces any earlier listener; only one listener receives the forwarded callbacks.
		mListener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		// While the pager is dragging or settling, onPageScrolled already tracks the position, so
		// only a selection made while idle resets the offset here.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
