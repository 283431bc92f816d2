/*
 * Mirrors a list of users into the device contacts under one account, and posts status messages
 * against those contacts. syncContacts looks up each user's raw contact by source ID. If one
 * exists, it reads its data rows and queues updates through a ContactBatchBuilder bound to that
 * ID; otherwise it queues a new raw contact with name, profile, birthday and photo rows.
 * Operations collect in one BatchOperation that is applied once it holds at least 50 entries and
 * again at the end. updateStatuses finds each user's profile data row and queues a status insert
 * for it; both entry points are synchronized on the class.
 */
package uk.co.senab.blueNotifyFree.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

import com.handmark.friendcaster.common.preferences.PreferencesHelper;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.StatusUpdate;
import uk.co.senab.blueNotifyFree.model.User;

public final class ContactSync {

	/**
	 * These two projections each select only _id, which the lookups read at index 0.
	 */
	private static final class IdProjection {

		public static final String ID = "_id";

		public static final String[] projection = {
			ID
		};
	}

	private interface RawContactProjection {

		public static final String ID = "_id";

		public static final String[] projection = {
			ID
		};
	}

	/**
	 * syncContacts reads these by index: 0 _id, 1 mimetype, 2 data1, 3 data2, 4 data3, 5 data15
	 * (the photo blob).
	 */
	private interface DataProjection {

		public static final String ID = "_id";

		public static final String MIMETYPE = "mimetype";

		public static final String DATA1 = "data1";

		public static final String DATA2 = "data2";

		public static final String DATA3 = "data3";

		public static final String BLOB = "data15";

		public static final String[] projection = {
			ID, MIMETYPE, DATA1, DATA2, DATA3, BLOB
		};
	}

	public static synchronized void syncContacts(final Context context,
			final PreferencesHelper preferencesHelper, final String accountName, final List<User> users,
			final ContactsSyncAdapterService.ProgressListener progressListener) {
		final ContentResolver resolver = context.getContentResolver();
		final BatchOperation batchOperation = new BatchOperation(context, resolver);

		Log.d("ContactManager", "In SyncContacts");

		final SharedPreferences prefs = preferencesHelper.getPreferences(context, 4);
		// hiResPhoto selects the larger picture in loadPhoto and enables face cropping, which
		// cropToFace (default true) can turn off.
		final boolean hiResPhoto = prefs.getBoolean("p_sync_contacts_hi_res", false);
		final boolean cropToFace = prefs.getBoolean("p_sync_contacts_hi_res_crop", true);

		progressListener.onStart();

		int lastProgress = -1;
		final int count = users.size();
		int counter = 0;

		for (User user : users) {
			// Zero means no raw contact of this account carries the user's ID as source ID.
			final long rawContactId = findRawContactId(resolver, user.getId());

			boolean hasProfile = false;
			boolean hasBirthday = false;
			boolean hasEmail = false;

			// Try to find existing Contact
			if (rawContactId != 0) {
				final Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
						DataProjection.projection, ContactsContract.Data.RAW_CONTACT_ID
								+ "=?", new String[] {
							String.valueOf(rawContactId)
						}, null);

				final ContactBatchBuilder builder = new ContactBatchBuilder(context, rawContactId,
						batchOperation);
				try {
					while (c.moveToNext()) {
						final long dataId = c.getLong(0);
						final String dataType = c.getString(1);
						final Uri dataUri = ContentUris.withAppendedId(
								ContactsContract.Data.CONTENT_URI, dataId);

						if (dataType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
							// For name rows data2 is the given name and data3 the family name,
							// hence index 4 for the last name and 3 for the first.
							final String currentLastName = c.getString(4);
							final String currentFirstName = c.getString(3);
							builder.updateName(dataUri, currentFirstName, currentLastName,
									user.getFirstName(),
									user.getLastName());

						} else if (dataType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
							// There should only be one data row but just in case, only sync one
							if (hasProfile) {
								// hasProfile marks a photo row as already handled, so any further
								// photo rows for this contact are deleted.
								builder.deleteRow(dataUri);
							} else {
								// updatePhoto compares this stored blob so an unchanged download
								// writes nothing; a failed download leaves the row but still marks
								// it handled.
								final byte[] currentPhoto = c.getBlob(5);
								final byte[] photo = loadPhoto(user, hiResPhoto);
								if (null != photo) {
									// Got a photo, so crop to face if hires
									builder.updatePhoto(currentPhoto, hiResPhoto && cropToFace
											? cropToFace(photo)
											: photo,
											dataUri);
								}
								hasProfile = true;
							}
						} else if (dataType.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
							builder.updateContactEvent(dataUri, user);
							// Marking the kind as present stops the fallback after the loop from
							// inserting a second row.
							hasBirthday = true;
						} else if (dataType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
							// With no address on the user, an existing email row is left untouched
							// but still counts as present.
							if (user.getEmailAddress() != null) {
								final String currentEmail = c.getString(2);
								builder.updateEmail(user.getEmailAddress(), currentEmail, dataUri);
							}
							hasEmail = true;
						}
					}
				} finally {
					c.close();
				}
				// Only birthday and email rows are added to an existing contact; missing name,
				// profile or photo rows stay missing.
				if (!hasBirthday) {
					builder.setContactEvent(user);
				}
				if (!hasEmail) {
					final String email = user.getEmailAddress();
					if (null != email) {
						builder.setEmail(email);
					}
				}

			} else {
				// The raw-contact insert is queued by the constructor before these data rows,
				// which back-reference it.
				final ContactBatchBuilder builder = new ContactBatchBuilder(context,
						user.getId(), accountName, batchOperation);
				builder.setName(user.getFirstName(), user.getLastName());
				builder.setProfile(user);
				builder.setContactEvent(user);
				final byte[] photo = loadPhoto(user, hiResPhoto);
				if (null != photo) {
					// Got a photo, so crop to face if hires
					builder.setPhoto(hiResPhoto && cropToFace ? cropToFace(photo) : photo);
				}
			}

			// Call the progress listener with the percentage if the percentage is at least 3 more
			// than the last reported one
			counter++;
			final int progress = (int) (counter * 100.0f / count);
			// With 100 users the first report is at counter 2 (2 >= -1+3), the next at 5, then 8,
			// so reports come in steps of at least 3 percent.
			if (progress >= lastProgress + 3) {
				lastProgress = progress;
				progressListener.onProgress(progress, counter, count);
			}

			// Check to see if the operations list has reached the batch size, if so then
			// apply the batch to the ContentResolver
			if (batchOperation.operations.size() >= 50) {
				// The check runs only after a whole user, so one user's operations, including a
				// raw-contact insert and the rows that back-reference its index, are queued
				// together before a batch is applied.
				try {
					batchOperation.applyOperations();
				} catch (Exception e) {
				}
			}
		}

		// Tell the progress listener that all users have been processed
		progressListener.onFinish(count);

		// The remainder is applied after onFinish has already been reported.
		try {
			batchOperation.applyOperations();
		} catch (Exception e) {
		}
	}

	public static synchronized void updateStatuses(final Context context,
			final List<StatusUpdate> statuses) {
		final ContentResolver resolver = context.getContentResolver();
		final BatchOperation batch = new BatchOperation(context, resolver);
		ContentValues mValues = new ContentValues();

		for (final StatusUpdate update : statuses) {
			final long profileId = findProfileDataId(resolver, update.userId);
			mValues.clear();
			// A profile ID of 0 means no profile row, so that update queues nothing.
			if (profileId > 0) {
				Uri updateUri = null;
				mValues.put(ContactsContract.StatusUpdates.DATA_ID, profileId);
				mValues.put(ContactsContract.StatusUpdates.STATUS, update.message);
				// Multiplied by 1000 because STATUS_TIMESTAMP holds milliseconds.
				mValues.put(ContactsContract.StatusUpdates.STATUS_TIMESTAMP, update.time * 1000L);
				mValues.put(ContactsContract.StatusUpdates.STATUS_RES_PACKAGE,
						context.getPackageName());
				// Icon and label are resource IDs resolved in the package named by
				// STATUS_RES_PACKAGE.
				mValues.put(ContactsContract.StatusUpdates.STATUS_ICON, R.drawable.icon);
				mValues.put(ContactsContract.StatusUpdates.STATUS_LABEL, R.string.app_name);
				
				updateUri = ContactsContract.StatusUpdates.CONTENT_URI;
				batch.addOperation(ContactBatchBuilder.newInsertBuilder(updateUri, true)
						.withValues(mValues).build());
			}

			if (batch.operations.size() >= 50) {
				try {
					batch.applyOperations();
				} catch (Exception e) {
				}
			}
		}

		try {
			batch.applyOperations();
		} catch (Exception e) {
		}
	}

	private static long findRawContactId(final ContentResolver resolver, final String sourceId) {
		// The first match wins; 0 is returned when there is none.
		final Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
				RawContactProjection.projection, ContactsContract.RawContacts.ACCOUNT_TYPE
						+ "='com.handmark.friendcaster.account' AND "
						+ ContactsContract.RawContacts.SOURCE_ID + "=?",
				new String[] {
					sourceId
				}, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			if (null != c) {
				c.close();
			}
		}
	}

	/**
	 * Finds the row written by setProfile through its MIME type and DATA1; 0 when there is no
	 * match or the query returns null.
	 */
	private static long findProfileDataId(final ContentResolver resolver, final String userId) {
		final Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
				IdProjection.projection, ContactsContract.Data.MIMETYPE
						+ "='vnd.android.cursor.item/vnd.handmark.friendcaster.android.profile'"
						+ " AND " + ContactsContract.Data.DATA1 + "=?", new String[] {
					userId
				}, null);

		long profileId = 0;
		try {
			if (null != c && c.moveToFirst()) {
				profileId = c.getLong(0);
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return profileId;
	}

	private static byte[] loadPhoto(final User user, boolean hiResPhoto) {
		// Chooses between two picture URL variants by hiResPhoto; callers null-check the result.
		return AppUtils.downloadBytes(hiResPhoto ? AppUtils.getPictureUrl(false, user.getId(), 2)
				: AppUtils.getPictureUrl(false, user.getId(), 3));
	}

	private static byte[] cropToFace(final byte[] bytes) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// FaceDetector only accepts RGB_565 bitmaps, so the image is decoded in that format.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		final Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (b == null) {
			return bytes;
		}

		final FaceDetector.Face[] faces = new FaceDetector.Face[1];
		// Only one face is searched for; faces[0] stays null when none is found.
		new FaceDetector(b.getWidth(), b.getHeight(), 1).findFaces(b, faces);

		FaceDetector.Face first = faces[0];

		final int height = b.getHeight();
		final int width = b.getWidth();
		final boolean isPortrait = height > width;
		final int minSize = Math.min(height, width);
		// The crop is the largest square, slid only along the longer side.
		final int halfMinSize = minSize / 2;

		int x = 0, y = 0;
		if (null != first) {
			final PointF midPoint = new PointF();
			first.getMidPoint(midPoint);

			if (isPortrait) {
				// For a 300x400 portrait (square 300), a face midpoint at y 50 gives y 0, and at y
				// 380 gives 230, clamped to 100.
				y = Math.min(Math.max(0, (int) midPoint.y - halfMinSize), height - minSize);
			} else {
				x = Math.min(Math.max(0, (int) midPoint.x - halfMinSize), width - minSize);
			}
		} else {
			// If we don't have any faces, then lets just crop to center
			if (isPortrait) {
				// Without a face the 300x400 example crops from y 50.
				y = (height - minSize) / 2;
			} else {
				x = (width - minSize) / 2;
			}
		}

		final Bitmap cropped = Bitmap.createBitmap(b, x, y, minSize, minSize, null, true);

		// Fall back to the original bytes if the crop failed
		byte[] mBytes = bytes;
		if (null != cropped) {
			final ByteArrayOutputStream output = new ByteArrayOutputStream(16384);
			// The result is re-encoded as JPEG at quality 85 whatever the downloaded format was.
			cropped.compress(Bitmap.CompressFormat.JPEG, 85, output);
			mBytes = output.toByteArray();
			cropped.recycle();
		}

		// Both bitmaps are recycled here to free their pixel memory without waiting for garbage
		// collection.
		b.recycle();

		return mBytes;
	}

}
