/*
 * Scans the K-9 mail inbox content provider and deletes every message whose sender matches
 * "facebook", ignoring case. If any message was deleted, it asks for request 2101 for the account
 * id carried in the intent. startWithWakeLock and onDestroy manage a shared, non-counted partial
 * wake lock, holding it from start until the service is destroyed.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import java.util.regex.Pattern;

import uk.co.senab.blueNotifyFree.AppUtils;

public class EmailIntentService extends IntentService {

	private static volatile PowerManager.WakeLock wakeLock = null;

	public static void startWithWakeLock(Context context, Intent intent) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EmailIntentService");
			wakeLock.setReferenceCounted(false);
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		context.startService(intent);
	}

	private static String[] inboxColumns = { "_id", "sender", "senderAddress", "delUri" };

	public EmailIntentService() {
		super("EmailIntentService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Cursor cursor = null;
		final ContentResolver cr = getContentResolver();
		try {
			cursor = cr.query(Uri.parse("content://com.fsck.k9.messageprovider/inbox_messages/"), inboxColumns, null,
					null, null);

			// An empty result is closed and set to null, so the do-while below runs only when the
			// cursor sits on a real first row.
			if (cursor != null && cursor.moveToFirst() == false) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception ex) {
			AppUtils.logError(getApplicationContext(), ex);
			ex.printStackTrace();
		}

		if (cursor != null) {
			boolean found = false;
			final Pattern p = Pattern.compile(".*facebook.*", Pattern.CASE_INSENSITIVE);
			// Cursor is already on the first row
			do {
				try {
					int colIndex = cursor.getColumnIndex("senderAddress");
					boolean matched;
					// senderAddress is preferred and sender is the fallback. If neither column
					// exists, getColumnIndexOrThrow throws and the row is skipped.
					if (colIndex != -1) {
						matched = p.matcher(cursor.getString(colIndex)).matches();
					} else {
						colIndex = cursor.getColumnIndexOrThrow("sender");
						matched = p.matcher(cursor.getString(colIndex)).matches();
					}

					if (matched) {
						found = true;
						int delIdx = cursor.getColumnIndexOrThrow("delUri");
						cr.delete(Uri.parse(cursor.getString(delIdx)), null, null);
					}
				} catch (Exception ex2) {
					// A failure on one row, including a null address passed to the matcher, skips
					// only that row; the loop carries on.
					ex2.printStackTrace();
				}
			} while (cursor.moveToNext());
			cursor.close();

			if (found) {
				String accountId = intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID");
				// 2101 is the request code that FacebookNotificationService maps to
				// NotificationsTask.
				AppUtils.sendRequest(getApplicationContext(), 2101, accountId, false);
			}
		}
	}
}
