/*
 * For each account with notification alerts on and the refresh type changed from its "polling"
 * default to the value checked below, inspects the sender extra of the incoming mail broadcast. If
 * the sender matches the pattern, it starts EmailIntentService for that account under a wake lock.
 * Otherwise nothing happens.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.handmark.friendcaster.core.accounts.Account2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.blueNotifyFree.services.EmailIntentService;

public class EmailReceiver extends FPlusAccountAwareBroadcastReceiver {
	
	@Override
	public final void onReceiveForAccount(Context context, Intent intent, Account2 account) {
		SharedPreferences preferences = account.getPreferences(context);
		boolean showNotifications = preferences.getBoolean("pref_alert_notifications", true);
		if (showNotifications) {
			String type = preferences.getString("pref_refresh_type", "polling"); 
			if ("k9".equals(type)) {
				String from = intent.getStringExtra("com.fsck.k9.intent.extra.FROM");
				if (from != null) {
					// matches() needs the whole sender string to fit, and the leading and trailing
					// .* let any text surround the "@" plus domain part, so a display name with an
					// address still matches. The pattern is compiled again for each account.
					Pattern p = Pattern.compile(".*@facebook.*");
					Matcher m = p.matcher(from);
					if (m.matches()) {
						Intent emailIntent = new Intent(context, EmailIntentService.class);
						emailIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID",account.getId());
						EmailIntentService.startWithWakeLock(context, emailIntent);
					}
				}				
			}
		}
	}
}
