package uk.co.senab.blueNotifyFree.listeners;

import android.content.Context;
import android.content.Intent;

import com.handmark.friendcaster.core.accounts.Account2;

public final class MarkReadNotifier extends NotificationBase {

	public MarkReadNotifier(Context context, Account2 session) {
		super(context, session);
	}

	/**
	 * Uses a global broadcast, so receivers registered only through LocalBroadcastManager will not
	 * receive it.
	 */
	@Override
	public final void a(String response) {
		// Send MARK_READ_FINISHED broadcast to App.
		context.sendBroadcast(new Intent("uk.co.senab.blueNotify.MARK_READ_FINISHED"));

		// Notify observers to update the UI
		notifyChanged();
	}
}
