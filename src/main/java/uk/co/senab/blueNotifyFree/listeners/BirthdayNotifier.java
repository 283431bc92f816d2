/*
 * Ignores the response text. It loads the account's full friend list and, for each friend whose
 * birth month and day match today, saves a birthday FbNotification. That notification is shown
 * alone or as part of the grouped summary, depending on pref_alert_one_notif. Afterwards it
 * records last_bday_update in the account's preferences. The IOException callback is overridden
 * with an empty body, which drops the base class logging.
 */
package uk.co.senab.blueNotifyFree.listeners;

import android.content.Context;

import com.handmark.friendcaster.core.accounts.Account2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;

import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.FriendList;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.services.FacebookDataService;

public final class BirthdayNotifier extends NotificationBase {

	public BirthdayNotifier(Context context, Account2 session) {
		super(context, session);
	}

	@Override
	public final void a(String response) {
		FacebookDataService dataService = new FacebookDataService(context, session, null);
		List<User> users = dataService.getFriends((FriendList) null, false);
		dataService.clearCaches();

		// A null friend list skips everything, including the last_bday_update write.
		if (users != null) {
			// Get current date
			final Calendar curCal = Calendar.getInstance();
			curCal.setTimeInMillis(System.currentTimeMillis());
			// Calendar.MONTH counts from zero, so March becomes 3 here before the comparison with
			// getBirthMonth.
			final int month = curCal.get(Calendar.MONTH) + 1;
			final int day = curCal.get(Calendar.DAY_OF_MONTH);

			// Open the db using our helper
			DatabaseHelper dbHelper = DatabaseHelperProvider.getHelper(context,
					session.getId());

			for (User user : users) {
				int bdayMonth = user.getBirthMonth();
				int bdayDay = user.getBirthDayOfMonth();

				if (month == bdayMonth && day == bdayDay) {
					String id = user.getId();

					// Puts the friend's name in place of the first "%" in the title.
					// quoteReplacement stops a "$" or "\" in a name from being read as a regex
					// replacement token.
					String msg = context.getString(
							R.string.notification_bday_title).replaceFirst(
							"%", Matcher.quoteReplacement(user.getName()));
					String url = "http://www.facebook.com/profile.php?id=" + id;

					// Notification ID is derived from the user's ID
					FbNotification notif = new FbNotification(
							Integer.toString(id.hashCode()), null, id, null,
							msg, null, System.currentTimeMillis(), 2, url, null, true,
							null);

					try {
						FbNotification.save(dbHelper, notif);

						// With grouping on, showNotifications runs once for each matching friend,
						// and each run rebuilds the summary from all unread items.
						if (prefs.getBoolean("pref_alert_one_notif",
								true)) {
							// Group notifications together
							showNotifications();
						} else {
							showNotification(notif);
						}
					} catch (SQLException e) {
						// A failed save skips only this friend; the loop goes on with the rest.
						e.printStackTrace();
					}
				}
			}

			DatabaseHelperProvider.releaseHelper(context, session.getId());

			prefs.edit()
					.putLong("last_bday_update",
							System.currentTimeMillis()).commit();
		}
	}

	@Override
	// Empty method
	public final void a(IOException e) {
	}
}
