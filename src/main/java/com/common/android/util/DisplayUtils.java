package com.common.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen-density helpers. */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	/** Converts density-independent pixels to pixels, rounded to the nearest pixel. */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getDensityDpi(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.densityDpi;
	}
}
