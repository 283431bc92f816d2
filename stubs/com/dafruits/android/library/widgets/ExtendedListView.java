/*
 * Stand-in for the ExtendedListView library widget: a ListView that, while it scrolls, draws a
 * panel (a layout the app gives) beside the scroll bar thumb and lets a listener fill it in for
 * the row at the thumb.
 */
package com.dafruits.android.library.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class ExtendedListView extends ListView {

	public interface OnPositionChangedListener {
		void a(int position, View scrollBarPanel);
	}

	private static final long PANEL_SHOWN_MS = 1000;

	private OnPositionChangedListener positionListener;
	private View panel;
	private int panelPosition = -1;
	private long lastScroll;
	private long lastScrollState = Long.MIN_VALUE;

	public ExtendedListView(Context context) {
		super(context);
	}

	public ExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		positionListener = listener;
	}

	public void setScrollBarPanel(int layoutResId) {
		panel = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		panelPosition = -1;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (panel == null || getChildCount() == 0) {
			return;
		}
		long state = getFirstVisiblePosition() * 100000L + getChildAt(0).getTop();
		long now = SystemClock.uptimeMillis();
		if (state != lastScrollState) {
			if (lastScrollState != Long.MIN_VALUE) {
				lastScroll = now;
			}
			lastScrollState = state;
		}
		if (now - lastScroll >= PANEL_SHOWN_MS) {
			return;
		}
		// The thumb's centre, and the row under it.
		int range = Math.max(1, computeVerticalScrollRange());
		int thumbY = (int) ((long) getHeight() * (computeVerticalScrollOffset() + computeVerticalScrollExtent() / 2) / range);
		int position = pointToPosition(getWidth() / 2, thumbY);
		if (position == INVALID_POSITION) {
			position = getFirstVisiblePosition();
		}
		if (position != panelPosition) {
			panelPosition = position;
			if (positionListener != null) {
				positionListener.a(position, panel);
			}
		}
		panel.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
		int left = getWidth() - panel.getMeasuredWidth() - getVerticalScrollbarWidth();
		int top = Math.max(0, Math.min(getHeight() - panel.getMeasuredHeight(), thumbY - panel.getMeasuredHeight() / 2));
		canvas.save();
		canvas.translate(left, top);
		panel.draw(canvas);
		canvas.restore();
		// Draw again once the panel's time is up, to hide it.
		postInvalidateDelayed(PANEL_SHOWN_MS - (now - lastScroll));
	}
}
