/*
 * Replays work that was deferred while offline, account by account. enableNotifsRetry and
 * enableGmailRetry set flags in an account's preferences. On a later broadcast that finds a
 * network, this receiver sends a notification refresh and/or starts GmailIntentService for the
 * flagged items, then clears both flags. Without a network nothing is read or cleared, so the
 * flags persist until a later broadcast finds one.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.services.GmailIntentService;

public class ConnectivityBroadcastReceiver extends FPlusAccountAwareBroadcastReceiver {

	@Override
	public final void onReceiveForAccount(Context context, Intent intent, Account2 account) {
		if (AppUtils.isNetworkAvailable(context)) {
			
			SharedPreferences prefs = account.getPreferences(context);
			
			if (prefs.getBoolean("pref_retry_notifs", false)) {
				AppUtils.sendRequest(context, 2101, account.getId(), false);
			}
			
			if (prefs.getBoolean("pref_retry_gmail", false)) {
				Intent gmailIntent = new Intent(context, GmailIntentService.class);
				gmailIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getId());
				GmailIntentService.startWithWakeLock(context, gmailIntent);
			}
			
			// Both flags are cleared after one attempt, whatever its outcome. A retry therefore
			// happens again only if a flag is set anew.
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("pref_retry_notifs", false);
			edit.putBoolean("pref_retry_gmail", false);
			edit.commit();
			
		}
	}
	
	/**
	 * commit writes synchronously, so the flag is stored before this returns; it takes effect at
	 * the next connectivity broadcast.
	 */
	public static void enableGmailRetry(SharedPreferences preferences) {
		preferences.edit().putBoolean("pref_retry_gmail", true).commit();
	}
	
	public static void enableNotifsRetry(SharedPreferences preferences) {
		preferences.edit().putBoolean("pref_retry_notifs", true).commit();
	}

}
