/*
 * Stand-in for the GreenDroid fork's image cache (obfuscated greendroid.a.c): one file per image URL
 * under the application's cache folder, with the decoded bitmaps kept in a small memory cache.
 */
package greendroid.a;

import android.app.ActivityThread;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class c {
	private static c instance;

	private final File dir;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private c(File dir) {
		this.dir = dir;
	}

	/** The cache, in the application's cache folder (the temp folder when there is no application). */
	public static synchronized c a() {
		if (instance == null) {
			Application app = ActivityThread.currentApplication();
			File base = app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
			instance = new c(new File(base, "images"));
		}
		return instance;
	}

	/** The cache file for url; it exists only once the image has been fetched. */
	public File b(String url) {
		dir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			return new File(dir, Integer.toHexString(String.valueOf(url).hashCode()));
		}
	}

	/** The cached image of url, or null when it is not cached (or not an image). */
	public Bitmap a(String url) {
		File file = b(url);
		if (!file.exists()) {
			return null;
		}
		// The file's time is part of the key, so a fetched-again file is decoded again.
		String key = file.getName() + ':' + file.lastModified();
		Bitmap bitmap = memory.get(key);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memory.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/** Empties the cache; returns the number of files deleted. */
	public int b() {
		memory.evictAll();
		int deleted = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}
}
