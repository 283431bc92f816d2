/*
 * Uploads queued photos and videos one at a time through the Facebook client while reporting
 * progress in a notification. Clients bind through LocalBinder, register an UploadListener and
 * call enqueue, which appends items under queueLock and starts the service so that onHandleIntent
 * drains the queue on the worker thread. Each item is uploaded by uploadPhoto or uploadVideo,
 * saved through FacebookDataService and only then removed from the queue. Progress and queue
 * changes reach the listener through the two notifier runnables posted on mHandler. The ongoing
 * notification built at the start of a run is updated by the progress callbacks and becomes a
 * result notification in showResult, either at the end of the run or when mTimeoutRunnable fires
 * after 120 seconds without progress.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.facebook.android.Facebook;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.common.android.util.AndroidVersion;
import com.shared.lib.net.MultipartUpload.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.ImageUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.Page;
import uk.co.senab.blueNotifyFree.model.PhotoUpload;

public class PhotoUploadService extends IntentService {

	/**
	 * Both callbacks arrive through posts to mHandler, never directly from the upload thread.
	 */
	public static interface UploadListener {
		public void onItemUpdated(Queue<PhotoUpload> queue, PhotoUpload item);

		public void onQueueChanged(Queue<PhotoUpload> queue);
	}

	/**
	 * Gives in-process clients a direct reference to the service, so they can call enqueue,
	 * setListener and getQueue.
	 */
	public class LocalBinder extends Binder {
		public PhotoUploadService getService() {
			return PhotoUploadService.this;
		}
	}

	/**
	 * One reused instance; notifyProgress removes any pending post before posting again, so bursts
	 * of progress collapse into a single callback carrying the latest item, which may be null at
	 * the start of a run.
	 */
	private class ItemNotifier implements Runnable {
		PhotoUpload item;

		public void setUpload(PhotoUpload upload) {
			item = upload;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onItemUpdated(uploadQueue, item);
			}
		}
	}

	/**
	 * The stored item is never passed on; run only hands the listener the live queue.
	 */
	private class QueueNotifier implements Runnable {

		PhotoUpload item;

		public void setUpload(PhotoUpload upload) {
			item = upload;
		}

		@Override
		public void run() {
			if (listener != null) {
				listener.onQueueChanged(uploadQueue);
			}
		}
	}

	/**
	 * The progress and result notifications share this id, so the result replaces the progress
	 * notification instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 4540;

	private final IBinder mBinder = new LocalBinder();

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotificationBuilder;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Created with the service, so its runnables, including the timeout and the listener
	 * callbacks, run on the service's main thread rather than the upload thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The item currently uploading stays at the head until it finishes, so listeners reading the
	 * queue still see it.
	 */
	private Queue<PhotoUpload> uploadQueue;
	private Facebook facebook = AppUtils.getFacebook();
	private Account2 accountHelper;
	private ContentResolver resolver;

	/**
	 * totalUploads grows in enqueue while the rest grow during a run; processedCount + 1 numbers
	 * the current item, so after 2 of 5 the notification reads "3/5".
	 */
	private int totalUploads = 0, successCount = 0, failureCount = 0, processedCount = 0;

	private UploadListener listener;
	private ItemNotifier itemNotifier = new ItemNotifier();
	private QueueNotifier queueNotifier = new QueueNotifier();
	private boolean uploading = false;

	private final Object queueLock = new Object();

	public PhotoUploadService() {
		super("UploadService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		resolver = getContentResolver();

		accountHelper = AccountLookup.getActiveAccount(getApplicationContext());
		accountHelper.restoreSession(getApplicationContext(), facebook);

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadService");
		// Not reference counted, so one release frees the lock however many times acquire ran.
		mWakeLock.setReferenceCounted(false);

		uploadQueue = new LinkedList<PhotoUpload>();
	}

	@Override
	public void onDestroy() {
		// Release WakeLock
		if (mWakeLock.isHeld()) {
			// The lock is already released at the end of each normal run, so it is released here
			// only if it is still held.
			mWakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent's contents are ignored; it only triggers draining, and a run starts only when
		// items are waiting and no run is active.
		if (!uploadQueue.isEmpty() && !uploading) {
			final FacebookDataService dataService = new FacebookDataService(this, accountHelper, null);

			synchronized (queueLock) {
				uploading = true;
			}
			mWakeLock.acquire();

			mHandler.removeCallbacks(mTimeoutRunnable);
			// The timeout is reset on every progress step, so it fires only after 120000 ms (two
			// minutes) without progress.
			mHandler.postDelayed(mTimeoutRunnable, 120000L);

			// Show the notification
			mNotificationBuilder = new NotificationCompat.Builder(this);
			mNotificationBuilder.setSmallIcon(R.drawable.icon);
			mNotificationBuilder.setTicker(getString(R.string.upload));
			mNotificationBuilder.setOngoing(true);

			// Below SDK 14 a custom layout carries the bar; later versions use the builder's own
			// indeterminate progress until real progress arrives.
			if (AndroidVersion.SDK_INT < 14) {
				RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_upload);
				remoteView.setProgressBar(R.id.progressBar, MAX_PROGRESS, 0, false);
				remoteView.setTextViewText(R.id.uploadingText, getString(R.string.upload_uploading) + ":");
				mNotificationBuilder.setContent(remoteView);
			} else {
				mNotificationBuilder.setProgress(0, 0, true);
				mNotificationBuilder.setContentTitle(getString(R.string.upload_uploading));
			}
			
			// Request code 601 is shared with the result notification in showResult, which updates
			// its tab (a mutability flag is required from SDK 31).
			PendingIntent pi = PendingIntent.getActivity(this, 601,
					IntentFactory.createManageUploadsIntent(0),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mNotificationBuilder.setContentIntent(pi);
			mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
			// A null item tells the listener that a run has started before any item has
			// progressed.
			notifyProgress(null);

			while (!uploadQueue.isEmpty()) {
				PhotoUpload item;
				
				synchronized (queueLock) {
					// peek, not poll: the item leaves the queue only after its result has been
					// saved.
					item = uploadQueue.peek();
				}
				
				boolean success = true;

				// Type 0 is a photo and 1 a video; any other type uploads nothing and keeps
				// success at its initial true.
				switch (item.getType()) {
					case 0:
						success = uploadPhoto(item);
						break;
					case 1:
						success = uploadVideo(item);
						break;
				}

				processedCount++;
				if (success) {
					successCount++;
					item.setSuccessful(true);
				} else {
					failureCount++;
					item.setSuccessful(false);
				}
				item.setTime(System.currentTimeMillis());
				dataService.savePhotoUpload(item);

				synchronized (queueLock) {
					// Removal comes after the save, so the queue and the saved record agree once
					// the listener is notified.
					uploadQueue.poll();
				}
				
				notifyProgress(item);

				if (listener != null) {
					queueNotifier.setUpload(item);
					mHandler.removeCallbacks(queueNotifier);
					mHandler.post(queueNotifier);
				}
			}

			synchronized (queueLock) {
				uploading = false;
			}
			mWakeLock.release();
			// showResult reads totalUploads, so it must run before the counters are reset.
			showResult(successCount);

			// Reset the helper variables
			processedCount = successCount = failureCount = totalUploads = 0;

		}
	}

	private static final int MAX_PROGRESS = 100;

	/**
	 * Posts the stream to "<user>/videos", using "me" when no user is set; the result is true only
	 * for a response with an id and no error, and any exception is logged and yields false.
	 */
	private boolean uploadVideo(final PhotoUpload upload) {
		boolean success = false;

		String userId = upload.getUserId();
		if (userId == null) {
			userId = "me";
		}

		String targetId;
		final ContentResolver cr = resolver;
		targetId = userId + "/videos";
		BufferedInputStream bis = null;
		try {
			Bundle parameters = new Bundle();
			bis = new BufferedInputStream(resolver.openInputStream(upload.getUri()));
			String message = upload.getCaption();

			if (message != null) {
				parameters.putString("title", message);
			}

			String response = facebook.request(targetId, parameters, "POST", bis, "video.3gp",
					new ProgressListener() {

						private int lastProgress = -1;

						@Override
						public void onProgress(int progress) {
							// Updates are throttled to steps of at least 7; lastProgress starts at
							// -1, so the first update comes at 6, then at 13 or more, and so on.
							if (progress >= lastProgress + 7) {
								lastProgress = progress;
								upload.setProgress(progress);

								// Each real progress step pushes the timeout back by another 120
								// seconds.
								mHandler.removeCallbacks(mTimeoutRunnable);
								mHandler.postDelayed(mTimeoutRunnable, 120000L);

								if (AndroidVersion.SDK_INT < 14) {
									RemoteViews remoteView = mNotificationBuilder.getContent();
									remoteView.setProgressBar(R.id.progressBar, MAX_PROGRESS, upload.getProgress(),
											false);
									remoteView.setTextViewText(R.id.uploadingProgText, (processedCount + 1) + "/"
											+ totalUploads);
									mNotificationBuilder.setContent(remoteView);
								} else {
									mNotificationBuilder.setProgress(MAX_PROGRESS, upload.getProgress(), false);
									mNotificationBuilder.setContentText((processedCount + 1) + "/" + totalUploads);
								}

								mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
								notifyProgress(upload);
							}
						}

					});
			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("error")) {
					// The early return still runs the finally block, so the stream is closed.
					return success;
				}
				success = jsonObject.has("id");

				if (success) {
					upload.setFbId(jsonObject.getString("id"));
				}
			}
		} catch (Exception e) {
			AppUtils.logError(getApplicationContext(), e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		return success;

	}

	/**
	 * Chooses the target: a set user id sends the photo to that id's edge, otherwise to the album,
	 * and an album id of NEWALBUM first creates an album. The image is then re-encoded to a temp
	 * file before it is posted.
	 */
	private boolean uploadPhoto(final PhotoUpload upload) {
		boolean success = false;

		String albumId = upload.getAlbumId();
		final String newAlbumName = upload.getAlbumName();
		final String userId = upload.getUserId();
		final int imageSize = upload.getQuality();

		if (userId != null) {
			// If we have a Page ID, look the Page up in the DB
			String realAlbumId = getAlbumId(userId);
			if (realAlbumId != null) {
				facebook.setAccessToken(realAlbumId);
			}
			albumId = userId;
		} else {
			if (albumId == null) {
				// With neither a user id nor an album id there is no target, so the item fails
				// without a request.
				return success;
			} else if (albumId.equals("NEWALBUM")) {
				albumId = createAlbum(newAlbumName);
				if (albumId != null) {
					// Other queued items waiting for the same new album are pointed at it, so the
					// whole batch lands in one album instead of creating one album each.
					for (final PhotoUpload item : uploadQueue) {
						if ("NEWALBUM".equals(item.getAlbumId())) {
							item.setAlbumId(albumId);
						}
					}
				}

			}
		}

		// For album "123" the target becomes "123/photos".
		String targetId = albumId + "/photos";
		
		BufferedInputStream bis = null;
		// Resize/Scale the Bitmap
		final ContentResolver cr = resolver;
		try {
			Bundle parameters = new Bundle();
			
			// An edited copy takes priority over the original image.
			Uri uri = (upload.hasEditedUri()) ? upload.getEditedUri() : upload.getUri();
			
			// The temp file to write to
			final File tmpImageFile = new File(ImageUtils.getPhotoDirectory(), "upload_tmp.jpg");
			
			// Prepare the File for upload
			final File finalImageFile = prepareImage(resolver, uri, imageSize, tmpImageFile);
			
			if (finalImageFile == null || !finalImageFile.exists()) {
				return success;
			}

			// check if message is present for upload
			String message = upload.getCaption();
			if (message != null) {
				parameters.putString("message", message);
			}

			bis = new BufferedInputStream(new FileInputStream(finalImageFile));

			String response = facebook.request(targetId, parameters, "POST", bis, "video.3gp",
					new ProgressListener() {

						private int lastProgress = -1;

						@Override
						public void onProgress(int progress) {
							if (progress >= lastProgress + 7) {
								lastProgress = progress;
								upload.setProgress(progress);

								mHandler.removeCallbacks(mTimeoutRunnable);
								mHandler.postDelayed(mTimeoutRunnable, 120000L);

								if (AndroidVersion.SDK_INT < 14) {
									RemoteViews remoteView = mNotificationBuilder.getContent();
									remoteView.setProgressBar(R.id.progressBar, MAX_PROGRESS, upload.getProgress(),
											false);
									remoteView.setTextViewText(R.id.uploadingProgText, (processedCount + 1) + "/"
											+ totalUploads);
									mNotificationBuilder.setContent(remoteView);
								} else {
									mNotificationBuilder.setProgress(MAX_PROGRESS, upload.getProgress(), false);
									mNotificationBuilder.setContentText((processedCount + 1) + "/" + totalUploads);
								}

								mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
								notifyProgress(upload);
							}
						}
					});

			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);
				// A response counts as success only when it has an id and no error; a null
				// response is also a failure.
				if (jsonObject.has("error")) {
					success = false;
				} else if (jsonObject.has("id")) {
					success = true;
					upload.setFbId(jsonObject.getString("id"));
				} else {
					success = false;
				}
			} else {
				success = false;
			}
			
			// Delete the temp file
			if (tmpImageFile.equals(finalImageFile)) {
				finalImageFile.delete();
			}
			
			
		} catch (Exception e) {
			success = false;
			AppUtils.logError(getApplicationContext(), e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}

		return success;
	}

	/**
	 * Maps the quality level to a size limit and JPEG quality: 0 gives 600 px at 75, 1 gives 640
	 * at 80, 3 gives 1280 at 85, 4 gives 2048 at 85, and any other level gives 720 at 85. It
	 * returns null when the uri or resolver is null or when no file was written.
	 */
	private static File prepareImage(ContentResolver resolver, Uri uri, int imageSize, File outFile) throws FileNotFoundException {
		File finalFile = null;
		
		if (uri != null && resolver != null) {
			// Get the Size
			int maxSize = 720;
			int quality = 85;
			switch (imageSize) {
				case 0:
					maxSize = 600;
					quality = 75;
					break;
				case 1:
					maxSize = 640;
					quality = 80;
					break;
				case 3:
					maxSize = 1280;
					break;
				case 4:
					maxSize = 2048;
					break;
			}

			// Delete file if it already exists
			if (outFile.exists()) {
				outFile.delete();
			}

			// Try to resize straight into the temp file first
			if (AndroidVersion.SDK_INT >= 8) {
				try {
					finalFile = ImageUtils.resizeImageFile(resolver, uri, outFile, maxSize, quality);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Otherwise decode a scaled Bitmap and write it to the temp file
			if (finalFile == null || !finalFile.exists()) {
				finalFile = outFile;
				Bitmap bitmap = ImageUtils.decodeScaledBitmap(resolver, uri, maxSize, true);
				if (bitmap != null) {
					try {
						finalFile.createNewFile();
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(finalFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
						out.close();
						// The bitmap is recycled right after compression to free its pixel memory
						// before the upload starts.
						bitmap.recycle();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (!finalFile.exists()) {
				finalFile = null;
			}
		}
		
		return finalFile;
	}

	// -------------------------------
	// ------- Private Helpers -------
	// -------------------------------
	private String createAlbum(String newAlbumName) {
		// Posts the name to me/albums and returns the new id; the optString fallback gives null
		// when the response has no id, and any exception shows a toast and also yields null.
		String albumId = null;

		try {
			Bundle parameters = new Bundle();
			parameters.putString("name", newAlbumName);
			String response = facebook.request("me/albums", parameters, "POST");
			JSONObject json = new JSONObject(response);
			albumId = json.optString("id", null);
		} catch (Exception e) {
			AppUtils.showToast(this, "Couldn't create new album", false);
			AppUtils.logError(getApplicationContext(), e);
		}

		return albumId;
	}

	/**
	 * Called at the end of a run and by the timeout, so it may run more than once for one run.
	 */
	private void showResult(int successCount) {

		mHandler.removeCallbacks(mTimeoutRunnable);

		// Update the notification to be a result notification
		int resultTitle;
		// The builder is null when the timeout fires before any run has built a notification, and
		// then nothing is shown.
		if (mNotificationBuilder != null) {
			// A single success is enough for the success title, even if other items failed.
			if (successCount > 0) {
				resultTitle = R.string.upload_success_pref;
				if (AndroidVersion.SDK_INT < 14) {
					RemoteViews remoteView = mNotificationBuilder.getContent();
					remoteView.setTextViewText(R.id.uploadingText, getString(resultTitle) + ":");
					mNotificationBuilder.setContent(remoteView);
				} else {
					mNotificationBuilder.setTicker(getString(resultTitle));
					mNotificationBuilder.setContentTitle(getString(resultTitle));
				}
				AnalyticsHelper.trackEvent("upload_photo_success", false, true);
			} else {
				resultTitle = R.string.upload_failed;
				if (AndroidVersion.SDK_INT < 14) {
					RemoteViews remoteView = mNotificationBuilder.getContent();
					remoteView.setTextViewText(R.id.uploadingText, getString(resultTitle) + ":");
					mNotificationBuilder.setContent(remoteView);
				} else {
					mNotificationBuilder.setContentTitle(getString(resultTitle) + ":");
					mNotificationBuilder.setTicker(getString(resultTitle) + ":");
				}
			}

			if (AndroidVersion.SDK_INT < 14) {
				RemoteViews remoteView = mNotificationBuilder.getContent();
				remoteView.setProgressBar(R.id.progressBar, MAX_PROGRESS, MAX_PROGRESS, false);
				remoteView.setTextViewText(R.id.uploadingProgText,
						getResources().getQuantityString(R.plurals.uploaded, totalUploads, totalUploads));
				mNotificationBuilder.setContent(remoteView);
			} else {
				mNotificationBuilder.setProgress(MAX_PROGRESS, MAX_PROGRESS, false);
				mNotificationBuilder.setContentText(getResources().getQuantityString(R.plurals.uploaded, totalUploads,
						totalUploads));
			}
			
			PendingIntent pi = PendingIntent.getActivity(this, 601,
					IntentFactory.createManageUploadsIntent(1),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mNotificationBuilder.setContentIntent(pi);

			// The result notification can be dismissed and cancels itself when tapped, unlike the
			// ongoing progress notification.
			mNotificationBuilder.setOngoing(false);
			mNotificationBuilder.setAutoCancel(true);
			mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
		}
	}

	/**
	 * Looks the id up as a Page in the active account's database and returns the page's id, or
	 * null when it is not found or on a SQLException; the helper is released on every path.
	 */
	private String getAlbumId(String userId) {
		String albumId = null;

		final String accountId = AccountLookup.getActiveAccount(getApplicationContext()).getId();
		final DatabaseHelper dbHelper = DatabaseHelperProvider.getHelper(this, accountId);

		// Attempt to get the Page from the DB
		if (userId != null) {
			try {
				Page page = Page.getById(dbHelper, userId);
				if (page != null) {
					albumId = page.getId();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				AppUtils.logError(getApplicationContext(), e);
			}
		}

		DatabaseHelperProvider.releaseHelper(this, accountId);

		return albumId;
	}

	/**
	 * Shows the result so far if no progress arrives for two minutes; the run itself keeps going.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// Request timed out, show the result so far
			showResult(successCount);
		}
	};

	/**
	 * Does nothing without a listener; otherwise it replaces any pending item callback with one
	 * for this upload.
	 */
	private void notifyProgress(PhotoUpload upload) {
		if (listener != null) {
			itemNotifier.setUpload(upload);
			mHandler.removeCallbacks(itemNotifier);
			mHandler.post(itemNotifier);
		}
	}

	/**
	 * Null or empty lists are ignored; items added during a run are picked up by the running loop,
	 * and the start request only matters when no run is active.
	 */
	public void enqueue(List<PhotoUpload> items) {
		if (items != null && items.size() != 0) {
			synchronized (queueLock) {
				uploadQueue.addAll(items);
				this.totalUploads += items.size();
			}
			
			startService(new Intent(this, PhotoUploadService.class));
		}
	}

	/**
	 * The listener is read from both the upload thread and the handler's thread, and setting null
	 * stops all callbacks.
	 */
	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the live queue, which the upload loop changes under queueLock.
	 */
	public Queue<PhotoUpload> getQueue() {
		return uploadQueue;
	}

}
