/*
 * Stand-in for the GreenDroid fork's obfuscated copy of GDUtils: a(Context) is getExecutor(Context).
 */
package greendroid.b;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import greendroid.util.GDUtils;

public class a_2 {
	public static ExecutorService a(Context context) {
		return GDUtils.getExecutor(context);
	}
}
