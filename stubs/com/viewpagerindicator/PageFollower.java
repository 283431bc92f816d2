/*
 * Stand-in helper for the ViewPagerIndicator library's indicators: a View that follows a ViewPager
 * (it becomes the pager's page change listener and passes the events on to its own listener).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

abstract class PageFollower extends View {
	ViewPager pager;
	/** The pager's scroll position: current page plus the fraction towards the next one. */
	float position;
	private ViewPager.OnPageChangeListener listener;

	PageFollower(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		position = viewPager.getCurrentItem();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {
				position = page + offset;
				invalidate();
				if (listener != null) {
					listener.onPageScrolled(page, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int page) {
				if (pager.getCurrentItem() == page && Math.abs(position - page) >= 1) {
					position = page; // jumped without scrolling
				}
				invalidate();
				if (listener != null) {
					listener.onPageSelected(page);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					position = pager.getCurrentItem();
					invalidate();
				}
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	int pageCount() {
		return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
	}

	float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}
}
