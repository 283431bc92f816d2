package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import uk.co.senab.blueNotifyFree.R;

/**
 * The popup's action button: an icon above a short label. Attributes: upperIcon (the icon),
 * lowerText (the label) and lowerTextColor (the label's colour).
 */
public class PopupButton extends Button {

	public PopupButton(Context context) {
		this(context, null);
	}

	public PopupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupButton);
		Drawable icon = a.getDrawable(R.styleable.PopupButton_upperIcon);
		CharSequence label = a.getText(R.styleable.PopupButton_lowerText);
		ColorStateList color = a.getColorStateList(R.styleable.PopupButton_lowerTextColor);
		a.recycle();
		if (icon != null) {
			setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		}
		if (label != null) {
			setText(label);
		}
		if (color != null) {
			setTextColor(color);
		}
	}
}
