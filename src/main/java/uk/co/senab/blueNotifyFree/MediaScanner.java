package uk.co.senab.blueNotifyFree;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Adds saved files to the media store (so they show in the gallery and can be shared by content
 * URI). The listener hears each scanned file on the main thread.
 */
public final class MediaScanner {

	public interface MediaScanListener {
		void onScanCompleted(String path, Uri uri);
	}

	private MediaScanner() {
	}

	/** mimeTypes may be null (the type is then taken from each file's extension). */
	public static void scanFiles(Context context, String[] paths, String[] mimeTypes, final MediaScanListener listener) {
		MediaScannerConnection.OnScanCompletedListener callback = null;
		if (listener != null) {
			final Handler main = new Handler(Looper.getMainLooper());
			callback = new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(final String path, final Uri uri) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onScanCompleted(path, uri);
						}
					});
				}
			};
		}
		MediaScannerConnection.scanFile(context.getApplicationContext(), paths, mimeTypes, callback);
	}
}
