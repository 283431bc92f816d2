/*
 * Groups Android platform helpers: reading EXIF rotation, managing accounts of one fixed account
 * type and their contacts sync settings, loading micro thumbnails off the UI thread, and checking
 * for a camera. Each sync helper first looks up the account through getAccount. When no account
 * exists, it does nothing or returns false.
 */
package uk.co.senab.blueNotifyFree.platform;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import uk.co.senab.blueNotifyFree.AppUtils;

public class SDK5 {

	/**
	 * Maps the EXIF orientation tag to degrees; for example, ORIENTATION_ROTATE_90 gives 90.
	 * Flipped or unknown values and unreadable files give 0.
	 */
	public static int getOrientation(String absolutePath) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(absolutePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
				default:
					rotate = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}

	public static Account getAccount(Context context) {
		// Only the first account of this type is used, and an empty array gives null.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.handmark.friendcaster.account");

		// Check to verify an account already exists in the accountmanager
		if (accounts.length > 0) {
			// The account already exists, return a reference to it
			return accounts[0];
		}

		return null;
	}

	public static void removeAccounts(Context context) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("com.handmark.friendcaster.account");
		for (Account acc : accounts) {
			// Passing a null callback and handler starts each removal without waiting for it to
			// finish.
			am.removeAccount(acc, null, null);
		}
	}

	public static void loadThumbnailAsync(ExecutorService executor, final ContentResolver resolver,
										  final ImageView imageView, final Uri uri, final boolean isImage) {
		// The view is tagged with the URI before the task is queued, so the worker can tell when
		// the view has since been reused for another URI.
		imageView.setTag(uri);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap thumbnail = getThumbnailFromContentUri(resolver, uri, isImage);
				if (uri.equals(imageView.getTag())) {
					imageView.post(new Runnable() {
						public void run() {
							// The tag is checked again on the UI thread because it can change
							// between posting and running; a null thumbnail clears the image.
							if (uri.equals(imageView.getTag())) {
								imageView.setImageBitmap(thumbnail);
							}
						}
					});
				}
			}
		});
	}

	public static Bitmap getThumbnailFromContentUri(ContentResolver cr, Uri contentUri, boolean isImage) {
		Bitmap thumbImage = null;
		// Only the _ID column is needed, and the first row's id selects the image or video micro
		// thumbnail. A null cursor or an empty result returns null.
		Cursor cursor = cr.query(contentUri, new String[] { BaseColumns._ID }, null, null, null);
		if (null != cursor) {
			int columnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(columnIndex);
				if (isImage) {
					thumbImage = Thumbnails.getThumbnail(cr, id, Thumbnails.MICRO_KIND, null);
				} else {
					thumbImage = Video.Thumbnails.getThumbnail(cr, id, Thumbnails.MICRO_KIND, null);
				}
			}
			cursor.close();
		}
		return thumbImage;
	}

	public static void requestSync(Context c) {
		Account account = SDK5.getAccount(c);
		if (null != account) {
			Bundle extras = new Bundle();
			// Requests a sync of the contacts authority for the account, with no extras.
			ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
		}
	}

	public static void addAccount(Context context, String id, Intent intent) {
		Account account = new Account(id, "com.handmark.friendcaster.account");
		AccountManager am = AccountManager.get(context);
		try {
			// Returns false when the account already exists, and in that case no response is sent.
			boolean result = am.addAccountExplicitly(account, null, null);
			// Now we tell our caller, could be the Android Account Manager or
			// even our own application
			// that the process was successful

			Bundle extras = intent.getExtras();
			if (extras != null && result) {
				// When the starting intent carries an authenticator response, that response
				// receives the account name and type, so its caller learns that the account was
				// added.
				AccountAuthenticatorResponse response = (AccountAuthenticatorResponse) extras
						.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

				if (null != response) {
					Bundle res = new Bundle();
					res.putString(AccountManager.KEY_ACCOUNT_NAME, id);
					res.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.handmark.friendcaster.account");
					response.onResult(res);
				}
			}

		} catch (SecurityException e) {
			// A SecurityException from the account manager is logged rather than thrown.
			AppUtils.logError(context, e);
		}
	}

	public static void setSyncAutomatically(Context c, boolean syncAutomatically) {
		Account account = SDK5.getAccount(c);
		if (null != account) {
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, syncAutomatically);
		}
	}

	public static boolean getSyncAutomatically(Context c) {
		Account account = SDK5.getAccount(c);
		if (null != account) {
			return ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
		}
		// With no account, sync reports as off.
		return false;
	}

	public static boolean isDeviceSuitableForCamera(Context c) {
		// True when the device declares the camera feature.
		return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

}
