/*
 * Handles C2DM broadcasts. A message intent whose "data" extra is exactly "reregister" shows a
 * reregister notification. Any other message asks for a notification refresh for the active
 * account. Intents with any other action are forwarded to C2DMService under a wake lock, with the
 * received intent attached as an extra.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.NotifyServerClient;
import uk.co.senab.blueNotifyFree.services.C2DMService;

public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// The null check comes first because getAction may return null and calling equals on it
		// would throw.
		if (action != null && action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			//dump intent bundle
			Bundle b = intent.getExtras();
			StringBuilder sb = new StringBuilder();
			sb.append("C2DM Message Received:  ");
			for (String key : b.keySet()) {
				sb.append(key).append(":").append(b.getString(key)).append("  ");
			}
			String message = intent.getStringExtra("data");
			if (message != null && "reregister".equals(message)) {
				NotifyServerClient.showReregisterNotification(context);
			}else{
				//just refresh notifications
				Account2 acc=AccountLookup.getActiveAccount(context);
				if (acc != null)
					AppUtils.sendRequest(context.getApplicationContext(), 2101, acc.getId(), false);
			}
		}
		else {
			Intent service = new Intent(context, C2DMService.class);
			// The whole received intent travels as a parcelable extra, so the service can read its
			// action and extras.
			service.putExtra("original_intent", intent);
			C2DMService.startWithWakeLock(context, service);
		}
	}
	

}
