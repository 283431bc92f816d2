package uk.co.senab.blueNotifyFree.platform;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import uk.co.senab.blueNotifyFree.ImageUtils;

public class SDK8 {

	/**
	 * createVideoThumbnail needs a file path, so content URIs are resolved first. File URIs pass
	 * their path; other schemes pass their full string. The result may be null when no frame can be read.
	 */
	public static Bitmap getVideoThumbnail(Context context, Uri videoUri) {
		String videoPath;
		if (ContentResolver.SCHEME_CONTENT.equals(videoUri.getScheme())) {
			videoPath = ImageUtils.getFilePath(context.getContentResolver(), videoUri);
		} else if (ContentResolver.SCHEME_FILE.equals(videoUri.getScheme())) {
			videoPath = videoUri.getPath();
		} else {
			videoPath = videoUri.toString();
		}
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

}
