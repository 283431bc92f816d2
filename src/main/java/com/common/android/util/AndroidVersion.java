package com.common.android.util;

import android.os.Build;

/** The platform's API level, compared by the app with the levels 5, 8, 11 and 14. */
public final class AndroidVersion {
	public static final int SDK_INT = Build.VERSION.SDK_INT;

	private AndroidVersion() {
	}
}
