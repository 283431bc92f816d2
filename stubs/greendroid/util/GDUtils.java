/*
 * Stand-in for GreenDroid's GDUtils: the one shared background executor (image loads, thumbnails).
 */
package greendroid.util;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GDUtils {
	private static ExecutorService executor;

	public static synchronized ExecutorService getExecutor(Context context) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "GreenDroid-worker");
					t.setDaemon(true);
					t.setPriority(Thread.MIN_PRIORITY);
					return t;
				}
			});
		}
		return executor;
	}
}
