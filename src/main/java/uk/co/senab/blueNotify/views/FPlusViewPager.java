package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off, so its pages (e.g. a map) get every drag; pages
 * can still be changed in code with setCurrentItem.
 */
public class FPlusViewPager extends ViewPager {

	private boolean swipingDisabled;

	public FPlusViewPager(Context context) {
		super(context);
	}

	public FPlusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisableSwiping(boolean disable) {
		swipingDisabled = disable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !swipingDisabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !swipingDisabled && super.onTouchEvent(event);
	}
}
