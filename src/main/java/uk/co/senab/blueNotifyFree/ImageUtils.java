package uk.co.senab.blueNotifyFree;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Bitmap and file helpers for saved, captured and uploaded photos. */
public final class ImageUtils {

	private ImageUtils() {
	}

	/** The default folder for saved and captured photos, made when missing. */
	public static File getPhotoDirectory() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FriendCaster");
		dir.mkdirs();
		return dir;
	}

	/**
	 * The image at uri decoded at a reduced size. Without exact, it is only subsampled (by powers of
	 * two, the longer side staying at least maxSize: quick, for thumbnails); with exact it is then
	 * scaled so the longer side is at most maxSize. Null when it cannot be read.
	 */
	public static Bitmap decodeScaledBitmap(ContentResolver resolver, Uri uri, int maxSize, boolean exact) throws FileNotFoundException {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(resolver, uri, bounds);
			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			if (longer <= 0) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (maxSize > 0 && longer / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(resolver, uri, options);
			if (bitmap == null || !exact || maxSize <= 0) {
				return bitmap;
			}
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			if (Math.max(w, h) <= maxSize) {
				return bitmap;
			}
			float scale = (float) maxSize / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	/** Writes the image at uri to out as a JPEG whose longer side is at most maxSize; null if it fails. */
	public static File resizeImageFile(ContentResolver resolver, Uri uri, File out, int maxSize, int quality)
			throws IOException {
		Bitmap bitmap = decodeScaledBitmap(resolver, uri, maxSize, true);
		if (bitmap == null) {
			return null;
		}
		OutputStream stream = new FileOutputStream(out);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
				out.delete();
				return null;
			}
		} finally {
			stream.close();
			bitmap.recycle();
		}
		return out;
	}

	/** The file path behind a content:// (media store) URI, or the path of a file:// URI; null if none. */
	@SuppressWarnings("deprecation")
	public static String getFilePath(ContentResolver resolver, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			// not a media store URI
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
