/*
 * For each account whose session is valid for this application, schedules its periodic alarms
 * again, each keyed by the account id. A notification alarm is set one hour ahead and a birthday
 * alarm at the configured hour, each only if its toggle is on; both toggles default to on when
 * unset.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.handmark.friendcaster.core.accounts.Account2;

import java.util.Calendar;

import uk.co.senab.blueNotifyFree.AppUtils;

public class BootUpReceiver extends FPlusAccountAwareBroadcastReceiver {

	@Override
	public final void onReceiveForAccount(Context context, Intent intent, Account2 account) {
		// Accounts without a valid session get no alarms at all.
		if (account.isSessionValid(context, AppUtils.getApplicationId())) {
			// Setup periodic alarms

			SharedPreferences prefs = account.getPreferences(context);
			boolean enableBirthdays = prefs.getBoolean("pref_alert_birthdays", true);
			boolean enableNotificationAlerts = prefs.getBoolean("pref_alert_notifications", true);

			if (enableNotificationAlerts) {
				AppUtils.scheduleAlarm(context, 2101, account.getId(),
						AppUtils.getTimeAfterMinutes(60));
			}

			if (enableBirthdays) {
				// The hour is stored as a string with default "10" and must parse as an integer;
				// e.g. "10" becomes hour 10 and is turned into a Calendar by calendarForHour.
				int hour = Integer.parseInt(prefs.getString("pref_birthday_time", "10"));
				Calendar calendar = AppUtils.calendarForHour(hour);
				AppUtils.scheduleAlarm(context, 7856, account.getId(), calendar);
			}

			// This third alarm is scheduled for every valid session, whatever either toggle says.
			AppUtils.scheduleAlarm(context, 5451, account.getId(),
					AppUtils.getTimeAfterMinutes(60));

		}
	}

}
