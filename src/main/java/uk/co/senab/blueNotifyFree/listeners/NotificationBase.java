/*
 * Base listener for account notifiers that turn stored FbNotification rows into system
 * notifications, reading every preference from the account's own SharedPreferences.
 * showNotifications posts one summary for all unread, unseen items. showNotification posts a
 * separate notification for one item. Both apply the same quiet-hours, sound, vibration and LED
 * rules, then call notifyChanged and may open the popup. The exception callbacks log the message
 * and print the stack trace; only the IOException one can be overridden.
 */
package uk.co.senab.blueNotifyFree.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.handmark.friendcaster.core.accounts.Account2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppConstants;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.FPlusApplication;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.ZippedItem;

public abstract class NotificationBase implements AsyncFacebookRunner.RequestListener {

	protected Account2 session;
	protected Context context;
	protected SharedPreferences prefs;

	public NotificationBase(Context context, Account2 session) {
		this.context = context;
		this.session = session;
		prefs = session.getPreferences(context);
	}

	@Override
	public final void a(FileNotFoundException e) {
		// The check keeps a null message away from Log.e; the stack trace is printed either way.
		if (e.getMessage() != null) {
			Log.e("FlowFree", e.getMessage());
		}
		e.printStackTrace();
	}

	@Override
	public void a(IOException e) {
		if (e.getMessage() != null) {
			Log.e("FlowFree", e.getMessage());
		}
		e.printStackTrace();
	}

	@Override
	public final void a(MalformedURLException e) {
		if (e.getMessage() != null) {
			Log.e("FlowFree", e.getMessage());
		}
		e.printStackTrace();
	}

	private void openPopup() {
		Intent popupIntent = new Intent("uk.co.senab.blueNotifyFree.action.POPUP");
		popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		FPlusApplication app = (FPlusApplication) context.getApplicationContext();
		// While the app is in the foreground the intent is only handed to setPendingIntent.
		// Otherwise it is started at once, and FLAG_ACTIVITY_NEW_TASK is needed because a
		// non-activity context may be starting it.
		if (app.isInForeground()) {
			app.setPendingIntent(popupIntent);
		} else {
			context.startActivity(popupIntent);
		}
	}

	/** Fires a Broadcast that is listened for so that the UI can be updated */
	protected final void showErrorNotification() {
		Intent intent = IntentFactory.createErrorIntent(
				context.getString(R.string.notification_error_title),
				context.getString(R.string.notification_error_summary));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	protected final void showNotifications() {
		// Check that notifications are enabled
		if (!prefs.getBoolean("pref_alert_notifications", true)) {
			return;
		}

		List<FbNotification> notifs = loadNotifications();

		if (notifs != null && !notifs.isEmpty()) {
			FbNotification notif;
			// A lone unread message (type 1) is shown only if notify_for_messages was set, and
			// that flag is reset so the next lone message needs it set again. shouldShow is not
			// checked in this branch. In every other case, items failing shouldShow are removed;
			// for example, 3 items with one rejected leaves a count of 2.
			if (notifs.size() == 1 && (notif = notifs.get(0)) != null
					&& notif.type == 1) {
				if (prefs.getBoolean(
						"notify_for_messages", false)) {
					// Reset the flag
					prefs.edit()
							.putBoolean(
									"notify_for_messages", false)
							.commit();
				} else {
					// Don't notify for this message
					notifs = null;
				}
			} else {
				Iterator<FbNotification> iter = notifs.iterator();
				while (iter.hasNext()) {
					if (!iter.next().shouldShow(prefs)) {
						iter.remove();
					}
				}
			}
		}

		// With nothing left, no notification is posted and notifyChanged is not called.
		if (notifs == null || notifs.isEmpty()) {
			return;
		}

		// Pull the preferences we need
		final boolean vibrate = prefs.getBoolean("pref_vibrate", true);
		final boolean led = prefs.getBoolean("pref_led", true);
		final String ringtone = prefs
				.getString("pref_ringtone", null);
		final boolean popup = prefs.getBoolean("pref_popup",
				true);
		final boolean quietTime = prefs.getBoolean(
				"pref_notif_quiet", false);

		final String notifText = new StringBuilder(context.getString(R.string.notifications))
				.append(" (").append(session.getName()).append(")").toString();

		final NotificationCompat.Builder b = new NotificationCompat.Builder(
				context);

		b.setSmallIcon(R.drawable.notification);
		b.setContentTitle(notifText);
		b.setAutoCancel(true);
		b.setOnlyAlertOnce(true);
		b.setNumber(notifs.size());

		// Equivalent to !quietTime || !isQuietTime(): sound and vibration are added unless quiet
		// mode is on and the current hour is inside the window. A stored ringtone replaces
		// DEFAULT_SOUND, and a null one falls back to it.
		if (!quietTime || (quietTime && !isQuietTime())) {
			int defaults = 0;
			if (vibrate) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (ringtone != null) {
				b.setSound(Uri.parse(ringtone));
			} else {
				defaults |= Notification.DEFAULT_SOUND;
			}
			b.setDefaults(defaults);
		}

		if (led) {
			String colourPref = prefs.getString(
					"pref_led_colour", "green");
			String speedPref = prefs.getString(
					"pref_led_speed", "1000:1000");

			// Any colour name not matched below stays green.
			int colour = Color.GREEN;
			if (colourPref.equals("red")) {
				colour = Color.RED;
			} else if (colourPref.equals("blue")) {
				colour = Color.BLUE;
			} else if (colourPref.equals("cyan")) {
				colour = Color.CYAN;
			} else if (colourPref.equals("yellow")) {
				colour = Color.YELLOW;
			}

			// The speed is "on:off" in milliseconds, so "500:2000" gives 500 on and 2000 off.
			// "default" maps to 1000:1000. A value without a colon or with non-numeric parts
			// throws.
			if (speedPref.equals("default")) {
				speedPref = "1000:1000";
			}

			String[] speedPrefs = speedPref.split(":");
			b.setLights(colour, Integer.parseInt(speedPrefs[0]),
					Integer.parseInt(speedPrefs[1]));
		}

		// With several items, each one's text becomes an inbox line. The "%" in notif_notifs is
		// replaced by the count, for example 3.
		if (notifs.size() > 1) {
			NotificationCompat.InboxStyle is = new NotificationCompat.InboxStyle();

			is.setBigContentTitle(notifText);

			for (FbNotification notif : notifs) {
				is.addLine(notif.getText());
			}

			String text = context.getString(R.string.notif_notifs)
					.replaceFirst("%", Integer.toString(notifs.size()));
			b.setTicker(text);
			b.setContentText(text);
			b.setStyle(is);
		} else {
			String text = notifs.get(0).getText();
			b.setTicker(text);
			b.setContentText(text);
		}

		// The PendingIntent to launch our activity if the user selects this
		// notification
		final int notifId = session.getId().hashCode();
		final Intent topIntent = IntentFactory.createLoginIntent(
				session.getId(), IntentFactory.createNotificationsIntent(false, null, null));

		b.setContentIntent(PendingIntent.getActivity(context, notifId,
				topIntent, PendingIntent.FLAG_IMMUTABLE));

		final NotificationManager notifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.notify(notifId + 4542,
				b.build());

		notifyChanged();

		if (popup && session.isPopupEnabled()) {
			openPopup();
		}
	}

	protected final void showNotification(FbNotification notif) {
		// Check that notifications are enabled, and that this one should be
		// shown
		if (!prefs.getBoolean("pref_alert_notifications", true)
				|| !notif.shouldShow(prefs)) {
			return;
		}
		
		// Pull the preferences we need
		final boolean vibrate = prefs.getBoolean("pref_vibrate", true);
		final boolean led = prefs.getBoolean("pref_led", true);
		final String ringtone = prefs
				.getString("pref_ringtone", null);
		final boolean popup = prefs.getBoolean("pref_popup",
				true);
		final boolean quietTime = prefs.getBoolean(
				"pref_notif_quiet", false);

		// Types outside 0 to 5 keep the generic app icon.
		int resIconId = R.drawable.icon;

		switch(notif.type) {
			case 0:
				resIconId = R.drawable.notification;
				break;
			case 1:
				resIconId = R.drawable.message;
				break;
			case 2:
				resIconId = R.drawable.bday;
				break;
			case 3:
				resIconId = R.drawable.friend;
				break;
			case 4:
				resIconId = R.drawable.group;
				break;
			case 5:
				resIconId = R.drawable.event;
				break;
		}
		
		final String notifText = new StringBuilder(context.getString(R.string.notifications))
				.append(" (").append(session.getName()).append(")").toString();
		
		final NotificationCompat.Builder b = new NotificationCompat.Builder(
				context);

		b.setSmallIcon(resIconId);
		b.setContentTitle(notifText);
		b.setAutoCancel(true);
		b.setOnlyAlertOnce(true);

		if (!quietTime || (quietTime && !isQuietTime())) {
			int defaults = 0;
			if (vibrate) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (ringtone != null) {
				b.setSound(Uri.parse(ringtone));
			} else {
				defaults |= Notification.DEFAULT_SOUND;
			}
			b.setDefaults(defaults);
		}

		if (led) {
			String colourPref = prefs.getString(
					"pref_led_colour", "green");
			String speedPref = prefs.getString(
					"pref_led_speed", "1000:1000");

			int colour = Color.GREEN;
			if (colourPref.equals("red")) {
				colour = Color.RED;
			} else if (colourPref.equals("blue")) {
				colour = Color.BLUE;
			} else if (colourPref.equals("cyan")) {
				colour = Color.CYAN;
			} else if (colourPref.equals("yellow")) {
				colour = Color.YELLOW;
			}

			if (speedPref.equals("default")) {
				speedPref = "1000:1000";
			}

			String[] speedPrefs = speedPref.split(":");
			b.setLights(colour, Integer.parseInt(speedPrefs[0]),
					Integer.parseInt(speedPrefs[1]));
		}

		String text = notif.getText();
		b.setTicker(text);
		b.setContentText(text);

		// The PendingIntent to broadcast if the user selects this
		// notification
		final Intent topIntent = IntentFactory.createNotifPressIntent(
				notif.getNotificationId(), session.getId(), true, true);

		// Tapping sends a broadcast carrying the notification and account ids instead of opening
		// an activity.
		b.setContentIntent(PendingIntent.getBroadcast(context,
				session.getId().hashCode(), topIntent, PendingIntent.FLAG_IMMUTABLE));

		// Keyed per item and account, so each item gets its own slot and posting the same item
		// again replaces it.
		final int notifId = notif.computeKey(session.getId());
		
		final NotificationManager notifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.notify(notifId,
				b.build());

		notifyChanged();

		if (popup && session.isPopupEnabled()) {
			openPopup();
		}
	}
	
	/**
	 * Returns the unread rows minus those whose containsItem finds them in the notification map,
	 * null on SQLException, and possibly an empty list. The helper is released in finally.
	 */
	private List<FbNotification> loadNotifications() {
		
		DatabaseHelper dbHelper = DatabaseHelperProvider.getHelper(context,
				session.getId());

		List<FbNotification> items = null;
		try {

			items = FbNotification.getUnreadNotifications(dbHelper);

			HashMap<String, ZippedItem> seenItems = ZippedItem.getNotificationMap(dbHelper);

			if (items != null && !items.isEmpty()) {
				final Iterator<FbNotification> iter = items.iterator();
				while (iter.hasNext()) {
					if (iter.next().containsItem(seenItems)) {
						iter.remove();
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			items = null;
		}

		finally {
			DatabaseHelperProvider.releaseHelper(context, dbHelper);
		}

		return items;
	}
	
	/**
	 * Hours run from 0 to 23. When end < start the window wraps past midnight: with the defaults
	 * 22 and 6, hours 22, 23 and 0 to 5 are quiet, and hour 6 is not. When start equals end the
	 * else branch is never true, so there is no quiet time. A non-numeric preference throws
	 * NumberFormatException.
	 */
	private boolean isQuietTime() {
		final int start = Integer.parseInt(prefs.getString(
				"pref_notif_quiet_start", "22"));
		final int end = Integer.parseInt(prefs.getString(
				"pref_notif_quiet_end", "6"));

		final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		boolean quiet = false;
		if (end < start) {
			quiet = (hour >= start || hour < end);
		} else {
			quiet = (hour >= start && hour < end);
		}

		return quiet;
	}

	/** Notifies observers of the notifications URI so that the UI can be updated */
	protected final void notifyChanged() {
		// Content observers registered on NOTIFICATIONS_URI are told that the data changed.
		context.getContentResolver().notifyChange(AppConstants.NOTIFICATIONS_URI,
				null);
	}
}
