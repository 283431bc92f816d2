/*
 * Relays a broadcast to FacebookNotificationService under a wake lock. The incoming data URI's
 * query is copied onto a new service URI with the ACTION_SYNC action, and all extras of the
 * incoming intent are carried over.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import uk.co.senab.blueNotifyFree.services.FacebookNotificationService;

public class WakefulServiceStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Uri uri = Uri.parse("fplusfree://service?"+intent.getData().getQuery());
		
		Intent service = new Intent(Intent.ACTION_SYNC, uri, context, FacebookNotificationService.class);
		service.putExtras(intent);
		FacebookNotificationService.startWithWakeLock(context, service);

	}

}
