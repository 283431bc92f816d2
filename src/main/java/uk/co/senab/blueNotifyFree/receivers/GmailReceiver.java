package uk.co.senab.blueNotifyFree.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.services.GmailIntentService;

/**
 * Starts Gmail processing when alerts are on, the refresh type is "gmail", mail is unread and the
 * mail account matches.
 */
public class GmailReceiver extends FPlusAccountAwareBroadcastReceiver {	
	
	@Override
	public final void onReceiveForAccount(Context context, Intent intent, Account2 account) {
		SharedPreferences preferences = account.getPreferences(context);
		boolean alertNotifications = preferences.getBoolean("pref_alert_notifications", true);
		
		if (alertNotifications) {
			
			final String account1String = intent.getStringExtra("account");
			String type = preferences.getString("pref_refresh_type", "polling"); 
			
			if ("gmail".equals(type)) {
				//check for new mail
				int unreadCount = intent.getIntExtra("count", 1);
				if (unreadCount > 0) {
					boolean preEclair = preferences.getBoolean("pre_eclair_device", false);
					String emailString = preferences.getString("pref_gmail_account", null);
					// Pre-eclair devices skip the account check; otherwise the stored account must
					// equal the "account" extra.
					if (preEclair || (emailString!= null && account1String.equals(emailString))) {
						Intent gmailIntent = new Intent(context, GmailIntentService.class);
						gmailIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID",account.getId());
						GmailIntentService.startWithWakeLock(context, gmailIntent);
					}
				}
				
			}
			
		}
	}
	

}
