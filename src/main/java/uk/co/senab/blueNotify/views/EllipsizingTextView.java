package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import uk.co.senab.blueNotifyFree.R;

/**
 * A TextView that cuts text longer than its maxLines at a word and ends it with an ellipsis. With
 * useEndingQuote, text that ends with a quote keeps its closing quote after the ellipsis, so
 * Ann said: "a long text" shows as Ann said: "a long…".
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "\u2026";

	private boolean useEndingQuote;
	private CharSequence fullText;
	private boolean settingShortText;
	private boolean stale;

	public EllipsizingTextView(Context context) {
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EllipsizingTextView);
		useEndingQuote = a.getBoolean(R.styleable.EllipsizingTextView_useEndingQuote, false);
		a.recycle();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!settingShortText) {
			fullText = text;
			stale = true;
		}
		super.setText(text, type);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		stale = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		stale = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stale) {
			stale = false;
			fitText();
		}
		super.onDraw(canvas);
	}

	/** Shows the full text, or its longest start that fits maxLines with the ellipsis. */
	private void fitText() {
		CharSequence shown = fullText;
		int maxLines = getMaxLines();
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (fullText != null && maxLines > 0 && maxLines < Integer.MAX_VALUE && width > 0
				&& lineCount(fullText, width) > maxLines) {
			String text = fullText.toString();
			String suffix = ELLIPSIS;
			if (useEndingQuote && text.endsWith("\"")) {
				suffix += "\"";
				text = text.substring(0, text.length() - 1);
			}
			int lo = 0, hi = text.length();
			while (lo < hi) {
				int mid = (lo + hi + 1) / 2;
				if (lineCount(cut(text, mid) + suffix, width) <= maxLines) {
					lo = mid;
				} else {
					hi = mid - 1;
				}
			}
			shown = cut(text, lo) + suffix;
		}
		if (shown != null && !shown.toString().equals(String.valueOf(getText()))) {
			settingShortText = true;
			setText(shown);
			settingShortText = false;
		}
	}

	/** The first length characters, ended at the last word break when there is one. */
	private static String cut(String text, int length) {
		String start = text.substring(0, length);
		if (length < text.length() && !Character.isWhitespace(text.charAt(length))) {
			int space = start.lastIndexOf(' ');
			if (space > 0) {
				start = start.substring(0, space);
			}
		}
		return start.trim();
	}

	private int lineCount(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
				getLineSpacingExtra(), getIncludeFontPadding()).getLineCount();
	}
}
