/*
 * Marks the notifications named in the intent as read on Facebook with the notifications.markRead
 * method, passing the response to MarkReadNotifier.
 */
package uk.co.senab.blueNotifyFree.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.listeners.MarkReadNotifier;

public final class MarkReadTask extends BaseTask {
    public MarkReadTask(Context context, Account2 service) {
        super(context, service);
    }
    
    @Override
    public final void execute(Intent intent) {
        String notifIds = intent.getStringExtra("extra_notification_read_id");
        // Without a valid session the task does nothing and the listener is never called.
        if (facebook.isSessionValid()) {
            // Facebook Logged in, mark as read on FB
            // notifications.markRead
            Bundle params = new Bundle();
            params.putString("method", "notifications.markRead");
            params.putString("notification_ids", notifIds);
            runRequest(params, new MarkReadNotifier(context, accountService));
        }
    }
}
