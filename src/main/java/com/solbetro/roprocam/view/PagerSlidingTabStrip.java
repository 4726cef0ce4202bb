/*
 * setViewPager builds one TextView tab per page, updateTabStyles sizes and colours them, and
 * onDraw paints the underline, the moving indicator and the dividers itself. The inner
 * PageListener takes the pager's listener slot. Scroll callbacks store currentPosition and
 * currentPositionOffset, which onDraw uses to slide the indicator between two tabs. A selection
 * stores selectedPosition, restyles the tabs and scrolls the strip to centre the chosen one. Each
 * callback is then passed on to the delegate listener. Every style setter stores its value and
 * then either restyles the tabs or only redraws.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Canvas;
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
 * A row of tabs over a ViewPager: one title per page of the pager's adapter, the selected one in
 * the selected text colour with the indicator under it (the indicator follows the pager while it
 * scrolls). A tap on a tab selects its page; page changes go on to the listener set with
 * setOnPageChangeListener. The setters may be called before or after setViewPager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private Paint paint = new Paint();
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	private boolean shouldExpand = false;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int textSize;
	private int tabBackground = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the strip's width when the titles are narrower, which lets
		// expanded tabs share the full width.
		setFillViewport(true);
		// Makes sure onDraw runs, since it is the only place the underline, indicator and dividers
		// are painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Default sizes are given in dp, and the text in sp, and are converted to pixels once
		// here; the setters take pixels directly.
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
	}

	private int dp(int value) {
		// The result is cut to whole pixels; for example, 3 dp at density 1.5 gives 4.5, which is
		// stored as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Shows the titles of the pager's adapter, which must be set first, and follows its pages. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This takes over the pager's single listener, so other code must register through
		// setOnPageChangeListener on the strip to keep hearing page changes.
		pager.setOnPageChangeListener(new PageListener());
		// Clears the old tabs, so calling this again does not leave duplicates.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each tab gets its own final copy of the index, so its click listener selects its own
			// page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		// Starts both the text highlight and the indicator on the pager's current page rather than
		// on page 0.
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Weight 1 with zero width splits the row equally among the tabs; otherwise each tab
			// is as wide as its title plus the padding.
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setBackgroundResource(tabBackground);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		// The underline spans the whole tab row, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// While the pager is between pages, both edges move from the current tab toward the next
		// by the offset; for example, offset 0.25 with left edges 0 and 200 puts the left edge at
		// 50.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(dividerColor);
		// Draws a one-pixel divider at the right edge of each tab except the last, inset top and
		// bottom by dividerPadding.
		for (int i = 0; i < count - 1; i++) {
			int x = tabsContainer.getChildAt(i).getRight();
			canvas.drawRect(x, dividerPadding, x + 1, height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls so the tab's centre lines up with the strip's centre; for example, a 100
				// px tab at left 300 in a 400 px strip scrolls to 150. The scroll view keeps the
				// position within its range near the ends.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		public void onPageScrollStateChanged(int state) {
			// Once scrolling stops, the indicator goes back to the settled page with no offset, so
			// it sits exactly under that tab.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** Tabs share the whole width equally instead of each taking its title's width. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		// Only a redraw is needed, because onDraw reads this value and no tab view uses it.
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	/**
	 * Restyles every tab, since the size is applied to each TextView.
	 */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	/** A drawable resource for each tab's background; 0 for none. */
	public void setTabBackground(int resId) {
		// Passing 0 to setBackgroundResource removes any background.
		this.tabBackground = resId;
		updateTabStyles();
	}
}
