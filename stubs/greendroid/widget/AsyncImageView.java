/*
 * Stand-in for the GreenDroid fork's AsyncImageView: an ImageView that fetches its URL on the shared
 * executor into the image cache (greendroid.a.c) and shows it, with a default image meanwhile.
 * URLs are fetched through standin.StandIn.rewrite; the cache is keyed by the real URL.
 */
package greendroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

import greendroid.a.c;
import greendroid.util.GDUtils;
import standin.StandIn;
import uk.co.senab.blueNotifyFree.R;

public class AsyncImageView extends ImageView {

	/** Load events, always called on the main thread. */
	public interface OnImageViewLoadListener {
		void onLoadingStarted();

		void onLoadingEnded(AsyncImageView imageView);

		void onLoadingFailed();
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Drawable defaultDrawable;
	private OnImageViewLoadListener listener;
	private String url;
	private boolean loaded;
	private Future<?> request;

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);
		defaultDrawable = a.getDrawable(R.styleable.AsyncImageView_defaultSrc);
		a.recycle();
		if (defaultDrawable != null) {
			setImageDrawable(defaultDrawable);
		}
	}

	public void setUrl(String url) {
		load(url, null, false);
	}

	/** key names who asked (account, list, token); images are cached by URL alone. */
	public void setUrl(String url, String key) {
		load(url, null, false);
	}

	/** Loads url, showing the cached alt image meanwhile and falling back to alt if url fails. */
	public void setUrl(String url, String alt, String key) {
		load(url, alt, false);
	}

	/** force fetches the image again even if it is cached. */
	public void setUrl(String url, String key, boolean force) {
		load(url, null, force);
	}

	public void setDefaultImageBitmap(Bitmap bitmap) {
		defaultDrawable = bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
		if (!loaded) {
			setImageDrawable(defaultDrawable);
		}
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		this.listener = listener;
	}

	/** Releases the view: stops its load and drops its image and listener. */
	public void e() {
		cancel();
		listener = null;
		setImageDrawable(null);
	}

	private void cancel() {
		if (request != null) {
			request.cancel(false);
			request = null;
		}
		url = null;
		loaded = false;
	}

	private void load(final String wanted, final String alt, final boolean force) {
		if (wanted != null && wanted.equals(url) && (loaded || request != null) && !force) {
			return;
		}
		cancel();
		setImageDrawable(defaultDrawable);
		if (wanted == null) {
			return;
		}
		url = wanted;
		if (listener != null) {
			listener.onLoadingStarted();
		}
		final c cache = c.a();
		request = GDUtils.getExecutor(getContext()).submit(new Runnable() {
			@Override
			public void run() {
				if (alt != null && cache.b(alt).exists()) {
					show(wanted, cache.a(alt), false);
				}
				Bitmap bitmap = fetch(cache, wanted, force);
				if (bitmap == null && alt != null) {
					bitmap = fetch(cache, alt, false);
				}
				show(wanted, bitmap, true);
			}
		});
	}

	private void show(final String wanted, final Bitmap bitmap, final boolean done) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!wanted.equals(url)) {
					return; // the view moved on to another URL or was released
				}
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
				if (done) {
					request = null;
					loaded = bitmap != null;
					if (listener != null) {
						if (loaded) {
							listener.onLoadingEnded(AsyncImageView.this);
						} else {
							listener.onLoadingFailed();
						}
					}
				}
			}
		});
	}

	/** Runs on the executor: the cached image of url, fetched first when missing or forced. */
	private static Bitmap fetch(c cache, String url, boolean force) {
		File file = cache.b(url);
		if (force || !file.exists()) {
			File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(StandIn.rewrite(url)).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				if (connection.getResponseCode() / 100 != 2) {
					return null;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				if (!part.renameTo(file)) {
					return null;
				}
			} catch (IOException e) {
				return null;
			} finally {
				part.delete();
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return cache.a(url);
	}
}
