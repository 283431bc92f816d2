package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The post composer: suggestions (friends to tag) are looked up for the word being typed only,
 * and a chosen suggestion replaces just that word, highlighted as a mention. Suggestions can be
 * switched off when the post target cannot take tags.
 */
public class FPlusAutoCompleteTextView extends AutoCompleteTextView {

	private static final int MENTION_COLOR = 0x403B5998;

	private boolean autoCompleteEnabled = true;

	public FPlusAutoCompleteTextView(Context context) {
		super(context);
	}

	public FPlusAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoCompleteEnabled(boolean enabled) {
		autoCompleteEnabled = enabled;
		if (!enabled) {
			dismissDropDown();
		}
	}

	/** Highlights length characters from start as a mention. */
	public void highlightMention(int start, int length) {
		Editable text = getText();
		int end = Math.min(text.length(), start + length);
		if (start >= 0 && start < end) {
			text.setSpan(new BackgroundColorSpan(MENTION_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** Where the word ending at the cursor starts. */
	private int wordStart() {
		CharSequence text = getText();
		int end = Math.max(0, getSelectionEnd());
		int start = end;
		while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
			start--;
		}
		if (start < end && text.charAt(start) == '@') {
			start++;
		}
		return start;
	}

	@Override
	public boolean enoughToFilter() {
		return autoCompleteEnabled && Math.max(0, getSelectionEnd()) - wordStart() >= getThreshold();
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		if (!autoCompleteEnabled) {
			return;
		}
		int end = Math.max(0, getSelectionEnd());
		super.performFiltering(text.subSequence(wordStart(), end), keyCode);
	}

	@Override
	protected void replaceText(CharSequence choice) {
		clearComposingText();
		Editable text = getText();
		int end = Math.max(0, getSelectionEnd());
		int start = wordStart();
		if (start > 0 && text.charAt(start - 1) == '@') {
			start--;
		}
		text.replace(start, end, choice);
		highlightMention(start, choice.length());
		int after = start + choice.length();
		if (after >= text.length() || text.charAt(after) != ' ') {
			text.insert(after, " ");
		}
		setSelection(after + 1);
	}
}
