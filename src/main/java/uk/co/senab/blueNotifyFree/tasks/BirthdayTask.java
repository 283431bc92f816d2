/*
 * Re-arms the daily birthday alarm for the hour chosen in preferences, then raises the birthday
 * notification if the stored last update falls on a different calendar day from now.
 */
package uk.co.senab.blueNotifyFree.tasks;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.listeners.BirthdayNotifier;

public final class BirthdayTask extends BaseTask {
    public BirthdayTask(Context context, Account2 service) {
        super(context, service);
    }
    
    @Override
    public final void execute(Intent intent) {
        // A non-numeric preference makes parseInt throw NumberFormatException before the alarm is
        // set.
        final int hour = Integer.parseInt(prefs.getString("pref_birthday_time", "10"));
        
        AppUtils.scheduleAlarm(context, 7856, accountService.getId(), AppUtils.calendarForHour(hour));
        
        // Find out whether we've already shown the birthday notification
        final long lastUpdate = prefs.getLong("last_bday_update", 0);
        
        Calendar lastUpdated = Calendar.getInstance();
        lastUpdated.setTimeInMillis(System.currentTimeMillis());
        
        Calendar lastCheck = Calendar.getInstance();
        // With nothing stored, the default 0 lies on a long-past day, so the first run notifies; a
        // last update at 23:50 followed by a run at 00:10 also counts as a new day.
        lastCheck.setTimeInMillis(lastUpdate);
        
        // If dates are different
        if (lastUpdated.get(Calendar.YEAR) != lastCheck.get(Calendar.YEAR)
                || lastUpdated.get(Calendar.MONTH) != lastCheck.get(Calendar.MONTH)
                || lastUpdated.get(Calendar.DATE) != lastCheck.get(Calendar.DATE)) {
            // Create notification about birthdays
            new BirthdayNotifier(context, accountService).a((String) null);
        }
    }
}
