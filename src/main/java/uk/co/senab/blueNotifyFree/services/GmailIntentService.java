/*
 * Checks a Gmail inbox over IMAP for unread mail from Facebook. When some is found, it sends a
 * request for the account and then trashes, archives or marks those messages read. Callers go
 * through startWithWakeLock, which holds a partial wake lock until the IntentService has drained
 * its queue and is destroyed. The account id in the intent selects the preferences that supply
 * credentials and behaviour.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.googlecode.gmail4j.GmailException;
import com.googlecode.gmail4j.javamail.ImapGmailClient;
import com.googlecode.gmail4j.javamail.ImapGmailConnection;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import standin.StandIn;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.receivers.ConnectivityBroadcastReceiver;

public class GmailIntentService extends IntentService {

	/**
	 * Static so startWithWakeLock can acquire it before any service instance exists; every start
	 * shares it.
	 */
	private static volatile PowerManager.WakeLock wakeLock = null;

	public static void startWithWakeLock(Context ctx, Intent intent) {
		if (wakeLock == null) {
			// Lazily create a non-reference-counted partial wake lock
			PowerManager pm = ((PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE));
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, GmailIntentService.class.getSimpleName());
			// Not reference counted, so the several acquires that repeated starts may make are all
			// freed by the single release in onDestroy.
			wakeLock.setReferenceCounted(false);
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		// The lock is taken before the start so the device cannot sleep between this call and
		// onHandleIntent.
		ctx.startService(intent);
	}

	public GmailIntentService() {
		super(GmailIntentService.class.getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs once every queued intent is handled; nulling the lock makes the next start create a
		// fresh one.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}

			wakeLock = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final String accountId = intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID");
		if (accountId == null)
			return;

		final Account2 acc = AccountLookup.getAccount(getApplicationContext(), accountId);
		if (acc == null) {
			return;
		}

		final SharedPreferences prefs = acc.getPreferences(getApplicationContext());

		// Nothing is contacted offline; the retry flag is stored in the account's preferences
		// instead.
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			// No connection: let the connectivity receiver retry later
			ConnectivityBroadcastReceiver.enableGmailRetry(prefs);
			return;
		}

		final String gmailUser = prefs.getString("pref_gmail_account", null);
		final String gmailPwd = prefs.getString("pref_gmail_account_pwd", null);
		final boolean gmailTrash = prefs.getBoolean("pref_gmail_trash", false);
		final boolean gmailArchive = prefs.getBoolean("pref_gmail_archive", false);

		// A missing user name or password means no check is made. A user name ending in @gmail.com
		// loses that suffix before login.
		if (gmailUser != null && gmailPwd != null) {
			ImapGmailConnection connection = new ImapGmailConnection();
			// gmail4j adds "@gmail.com" to the user name itself.
			connection.setLoginCredentials(gmailUser.replaceFirst("@gmail\\.com$", ""), gmailPwd.toCharArray());
			String imapServer = System.getProperty(StandIn.IMAP_PROPERTY);
			// A value of the form host:port is split at the last colon, so only the text after it
			// becomes the port and the host keeps any earlier colons.
			if (imapServer != null) {
				connection.setGmailImapHost(imapServer.substring(0, imapServer.lastIndexOf(':')));
				// gmail4j 0.4 reads the IMAP port from the mail properties, which are the system properties.
				System.setProperty("mail.imaps.port", imapServer.substring(imapServer.lastIndexOf(':') + 1));
			}

			try {
				final GmailSearchClient gmailClient = new GmailSearchClient();
				gmailClient
						.setConnection(connection);

				int[] msgIds = gmailClient.search("is:unread (from:facebookmail OR from:facebook)");
				if (msgIds != null && msgIds.length > 0) {
					// Send notification
					AppUtils.sendRequest(getApplicationContext(), 2101,
							acc.getId(), false);

					// Trash takes precedence over archive; with neither set, each message is
					// marked read one at a time.
					if (gmailTrash) {
						gmailClient.moveToTrash(msgIds);
					} else if (gmailArchive) {
						gmailClient.archive(msgIds);
					} else {
						for (final int id : msgIds) {
							gmailClient.markAsRead(id);
						}
					}
				}
			} catch (GmailException e) {
				AppUtils.logError(getApplicationContext(), e);
				e.printStackTrace();
			} finally {
				// Closes the connection whether the search and the follow-up actions succeed or
				// throw.
				connection.disconnect();
			}
		}
	}
}
