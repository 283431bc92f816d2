package uk.co.senab.blueNotifyFree.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;

import com.common.android.util.AndroidVersion;
import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.platform.SDK5;

public final class SyncTask extends BaseTask {
    public SyncTask(Context context, Account2 service) {
        super(context, service);
    }

    @Override
    public final void execute(Intent intent) {
        if (AndroidVersion.SDK_INT >= 5) { // Sync requests need SDK 5+
            int syncInterval = 24;
            try {
                syncInterval = Integer.parseInt(prefs.getString("pref_sync_interval", "24"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With nothing stored the default 0 makes the interval count as elapsed, so the first run
            // always syncs.
            final long lastSync = prefs.getLong("pref_last_sync", 0);
            Calendar nextSync = Calendar.getInstance();

            if (AppUtils.hasElapsed(lastSync, syncInterval * DateUtils.HOUR_IN_MILLIS)) {
                // Perform sync
                SDK5.requestSync(context); // Send refresh request

                // Update lastSync time
                prefs.edit().putLong("pref_last_sync", System.currentTimeMillis()).commit();

                // Next sync is one interval from now
                nextSync.setTimeInMillis(System.currentTimeMillis());
            } else {
                // Sync already taken place, schedule next for the following interval
                nextSync.setTimeInMillis(lastSync);
            }

            // The next alarm is one interval after the sync just made, or after the last recorded one.
            // E.g. with a 24 hour interval, last sync 09:00, run at 15:00, alarm at 09:00 next day.
            nextSync.add(Calendar.HOUR_OF_DAY, syncInterval);
            AppUtils.scheduleAlarm(context, 5451, accountService.getId(), nextSync);
        }
    }
}
