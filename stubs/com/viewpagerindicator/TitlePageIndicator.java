/*
 * Stand-in for the ViewPagerIndicator library's TitlePageIndicator: the current page's title centred,
 * its neighbours' titles at the sides, all sliding with the pager, and a footer line with an
 * underline below the current title. Tapping a side title turns to that page; tapping the centre
 * title calls the centre listener (b.f_()).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.blueNotifyFree.R;

public class TitlePageIndicator extends PageFollower {

	/** Centre item click listener: f_() is called when the current page's title is tapped. */
	public interface b {
		void f_();
	}

	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint footer = new Paint();
	private final int textColor;
	private final int selectedColor;
	private final boolean selectedBold;
	private b centerListener;
	private float touchX = -1;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiTitlePageIndicatorStyle);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitlePageIndicator, defStyle, 0);
		// Unset, the titles take the theme's text colours: secondary beside, primary for the current one.
		TypedArray theme = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary, android.R.attr.textColorSecondary });
		textColor = a.getColor(R.styleable.TitlePageIndicator_textColor, theme.getColor(1, 0xAAFFFFFF));
		selectedColor = a.getColor(R.styleable.TitlePageIndicator_selectedColor, theme.getColor(0, 0xFFFFFFFF));
		theme.recycle();
		selectedBold = a.getBoolean(R.styleable.TitlePageIndicator_selectedBold, true);
		text.setTextSize(a.getDimension(R.styleable.TitlePageIndicator_textSize, dp(15)));
		footer.setColor(a.getColor(R.styleable.TitlePageIndicator_footerColor, 0xFF33B5E5));
		a.recycle();
		setClickable(true);
	}

	public void setOnCenterItemClickListener(b listener) {
		centerListener = listener;
	}

	/** The pager's adapter changed its pages: measure and draw again. */
	public void a() {
		requestLayout();
		invalidate();
	}

	private String title(int page) {
		PagerAdapter adapter = pager.getAdapter();
		CharSequence title = adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(page) : adapter.getPageTitle(page);
		return title != null ? title.toString() : "";
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		Paint.FontMetrics fm = text.getFontMetrics();
		int height = Math.round(getPaddingTop() + getPaddingBottom() + dp(16) + fm.descent - fm.ascent + dp(6));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(height, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pageCount();
		float width = getWidth();
		float footerLine = dp(2);
		canvas.drawRect(0, getHeight() - footerLine, width, getHeight(), footer);
		if (count == 0) {
			return;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float baseline = getPaddingTop() + dp(8) - text.getFontMetrics().ascent;
		int selected = Math.round(position);
		// The pages within one of the position: one title each side, so that no two side titles overlap.
		for (int page = Math.max(0, (int) Math.ceil(position - 1)); page <= Math.min(count - 1, (int) Math.floor(position + 1)); page++) {
			String title = title(page);
			text.setColor(page == selected ? selectedColor : textColor);
			text.setTypeface(page == selected && selectedBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float w = text.measureText(title);
			// Pages sit half a view width apart; side titles are kept inside the view's edges.
			float x = width / 2 + (page - position) * width / 2 - w / 2;
			if (page < position) {
				x = Math.max(x, left);
			} else if (page > position) {
				x = Math.min(x, right - w);
			}
			canvas.drawText(title, x, baseline, text);
			if (page == selected) {
				canvas.drawRect(x, getHeight() - 2 * footerLine - dp(2), x + w, getHeight(), footer);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		float x = touchX;
		touchX = -1;
		if (pager == null || pageCount() == 0) {
			return handled;
		}
		int current = pager.getCurrentItem();
		if (x >= 0 && x < getWidth() / 3f && current > 0) {
			pager.setCurrentItem(current - 1);
		} else if (x > getWidth() * 2 / 3f && current < pageCount() - 1) {
			pager.setCurrentItem(current + 1);
		} else if (centerListener != null) {
			centerListener.f_();
		}
		return true;
	}
}
