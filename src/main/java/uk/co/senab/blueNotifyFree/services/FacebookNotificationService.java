/*
 * Runs one account task chosen by the intent's data Uri. The "request" query parameter picks the
 * task type, and "accountid" picks the account, loaded through a short-lived AccountSession. The
 * selected BaseTask is run with the original intent on the service's worker thread.
 * startWithWakeLock and onDestroy hold a shared, non-counted partial wake lock for the service's
 * lifetime.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import java.sql.SQLException;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountSession;
import com.handmark.friendcaster.core.accounts.SessionHelper;

import uk.co.senab.blueNotifyFree.tasks.BaseTask;
import uk.co.senab.blueNotifyFree.tasks.BirthdayTask;
import uk.co.senab.blueNotifyFree.tasks.MarkReadTask;
import uk.co.senab.blueNotifyFree.tasks.NotificationsTask;
import uk.co.senab.blueNotifyFree.tasks.SyncTask;

public class FacebookNotificationService extends IntentService {

	private static volatile PowerManager.WakeLock wakeLock = null;

	public static void startWithWakeLock(Context context, Intent intent) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FacebookNotificationService");
			wakeLock.setReferenceCounted(false);
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		context.startService(intent);
	}

	public FacebookNotificationService() {
		super("FacebookNotificationService");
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
		BaseTask task = null;

		// Parse uri -> request, accountid
		final Uri data = intent.getData();
		// The intent must carry a data Uri whose "request" parameter is an integer. A missing or
		// non-numeric value makes parseInt throw a NumberFormatException.
		final int request = Integer.parseInt(data.getQueryParameter("request"));
		final String accountId = data.getQueryParameter("accountid");

		Account2 account = (accountId != null) ? loadAccount(accountId) : null;
		if (account != null) {
			// A request code outside these four leaves task null, so nothing runs.
			switch (request) {
			case 2101:
				task = new NotificationsTask(this, account);
				break;
			case 2556:
				task = new MarkReadTask(this, account);
				break;
			case 5451:
				task = new SyncTask(this, account);
				break;
			case 7856:
				task = new BirthdayTask(this, account);
				break;
			}

			if (task != null) {
				// The task receives the whole intent, so any extras reach it.
				task.execute(intent);
			}
		}
	}

	/**
	 * Opens a session, looks up the account by id and closes the session. A SQLException is logged
	 * and null is returned, which makes onHandleIntent skip the request.
	 */
	private Account2 loadAccount(String id) {
		Account2 account = null;

		AccountSession accountSession = SessionHelper.openSession(getApplicationContext());

		try {
			account = Account2.fromId(accountSession, id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		SessionHelper.closeSession();

		return account;
	}
}
