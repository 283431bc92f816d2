/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (1.x API): a vertical
 * LinearLayout holding a plain text header and the refreshable view. Pulling the
 * view past its edge shows the header; releasing far enough starts a refresh and calls the listener.
 * Children declared inside it in a layout stay after the refreshable view; one with the id
 * android:id/empty becomes the refreshable view's empty view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH
	}

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener refreshListener;
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private boolean pullEnabled = true;
	private boolean refreshing;
	private boolean dragging;
	private float startY;
	private int pulled;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = Math.round(60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setMinHeight(Math.round(48 * getResources().getDisplayMetrics().density));
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(android.R.id.list);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Builds the wrapped view; the layout's attributes (e.g. divider, numColumns) go to it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View empty = findViewById(android.R.id.empty);
		if (empty != null && empty.getParent() == this && refreshableView instanceof AdapterView) {
			((AdapterView<?>) refreshableView).setEmptyView(empty);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enabled) {
		pullEnabled = enabled;
		if (!enabled) {
			showRefreshing(false);
		}
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
		removeView(header);
		addView(header, mode == Mode.PULL_UP_TO_REFRESH ? indexOfChild(refreshableView) + 1 : 0);
	}

	/** Shows the refreshing state (a load has started); doScroll is not used here. The listener is not called. */
	public final void setRefreshing(boolean doScroll) {
		showRefreshing(true);
	}

	private void showRefreshing(boolean refreshing) {
		this.refreshing = refreshing && pullEnabled;
		dragging = false;
		if (this.refreshing) {
			header.setText("Loading\u2026");
			header.setPadding(0, 0, 0, 0);
			header.setVisibility(VISIBLE);
		} else {
			header.setVisibility(GONE);
		}
	}

	/** Ends the refreshing state: the load has ended. */
	public final void onRefreshComplete() {
		showRefreshing(false);
	}

	/** Shows the refreshing state for a refresh started from code. */
	public final void setRefreshing() {
		showRefreshing(true);
	}

	private int direction() {
		return mode == Mode.PULL_UP_TO_REFRESH ? -1 : 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pullEnabled || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = (ev.getY() - startY) * direction();
				// Ready when the view cannot scroll any further towards the header.
				if (dy > touchSlop && !refreshableView.canScrollVertically(-direction())) {
					startY = ev.getY();
					dragging = true;
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				pulled = Math.max(0, Math.round((ev.getY() - startY) * direction() / 2));
				header.setText(pulled >= threshold ? "Release to refresh\u2026" : "Pull to refresh\u2026");
				header.setPadding(0, pulled / 2, 0, pulled / 2);
				header.setVisibility(VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean release = pulled >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP;
				pulled = 0;
				showRefreshing(release);
				if (release && refreshListener != null) {
					refreshListener.onRefresh();
				}
				break;
		}
		return true;
	}
}
