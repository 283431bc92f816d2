package uk.co.senab.blueNotifyFree.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.sql.SQLException;
import java.util.List;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.listeners.InviteResponseHandler;
import uk.co.senab.blueNotifyFree.listeners.NotificationBase;
import uk.co.senab.blueNotifyFree.listeners.NotificationResponseHandler;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.FriendRequest;
import uk.co.senab.blueNotifyFree.receivers.ConnectivityBroadcastReceiver;
import uk.co.senab.blueNotifyFree.services.FacebookDataService;

/**
 * Fetches notifications, invites and friend requests for one account, then schedules the next
 * poll. When offline it only marks a refresh as pending.
 */
public final class NotificationsTask extends BaseTask {
	public NotificationsTask(Context context, Account2 service) {
		super(context, service);
	}
	
	@Override
	public final void execute(Intent intent) {
		// If we're going to request notifications from Facebook
		AppUtils.putAccountLong(context, accountService, "last_attempted", System.currentTimeMillis());

        // last_attempted is written before the session and connectivity checks, so it records
        // every attempt, including offline or logged-out ones.
        if (facebook.isSessionValid()) { // If we're still logged into FB, service a full refresh of notifications
            boolean doNotifs = prefs.getBoolean("pref_alert_notifications", true);

            if (AppUtils.isNetworkAvailable(context)) {// Check we're online?
                Bundle params = new Bundle(); // Create bundle to store params
                params.putString("method", "notifications.getList");

                // Get last update times for full/partial notifications
                final long lastNotifsFullUpdate = AppUtils.getAccountLong(context, accountService, "last_update_notifications_full");
                // 172680000 ms is 47 h 58 min, two minutes under 48 h.
                final long now = System.currentTimeMillis();

                // If we're forcing a full refresh, or time since last full update is almost 2 days
                final boolean fullUpdate = intent.getBooleanExtra("extra_refresh_full", false)
                        || ((lastNotifsFullUpdate + 172680000L) < now);
                // The full-update time is stored before the request runs, so a failed full request
                // is not repeated until the next window unless forced.
                if (fullUpdate) { // If we're doing a full refresh
                    // Change the request to not filter out unread only
                    params.putString("include_read", "1");
                    // Update last full update time
                    AppUtils.putAccountLong(context, accountService, "last_update_notifications_full", now);
                }

                // Requests run one after another on this thread; each handler receives its own
                // result or exception.
                runRequest(params, new NotificationResponseHandler(context, accountService, fullUpdate));
                // notifications.get
                if (prefs.getBoolean("pref_alert_messages", true)
                        || prefs.getBoolean("pref_event_invites", true)
                        || prefs.getBoolean("pref_group_invites", true)) {
                    // One extra request, made when any of the three alert types is enabled.
                    Bundle paramsA = new Bundle();
                    paramsA.putString("method", "notifications.get");
                    runRequest(paramsA, new InviteResponseHandler(context, accountService));
                }

                // Friend requests alerts
                if (prefs.getBoolean("pref_alert_friend_requests", true)) {
                	FacebookDataService service = new FacebookDataService(context, accountService, null);
                	List<FriendRequest> requests = service.getFriendRequests();
                	
                    // The check uses countBothUnread, but the message text uses
                    // getUnreadOnFbCount.
                    int size = FriendRequest.countBothUnread(requests);
                    final int fbUnread = FriendRequest.getUnreadOnFbCount();

                    if (size > 0) {
                    	final List<FriendRequest> r = requests;
                        new NotificationBase(context, accountService) {
                            @Override
                            public final void process(String p) {
                                DatabaseHelper helper = DatabaseHelperProvider.getHelper(context, session.getId());
                                // Only the first "%" in the string resource is replaced with the
                                // count.
                                String message = context.getString(R.string.notif_friend).replaceFirst("%", Integer.toString(fbUnread));

                                FriendRequest latest = r.get(0);
                                // The first list element is taken as the latest. A null entry
                                // falls back to the current time.
                                long when = latest != null ? latest.getLastUpdated() : System.currentTimeMillis();

                                // The id is always "4537", so every friend-request notification
                                // carries the same id.
                                FbNotification n = new FbNotification(Integer.toString(4537), null, null, null, message, null, when, 3, null, null, true, null);

                                try {
                                    // Store it in the database
                                    FbNotification.save(helper, n);

                                    if (prefs.getBoolean("pref_alert_one_notif", true)) {
                                        showNotifications();
                                    } else {
                                        showNotification(n);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Released in finally so the helper is returned even when the
                                    // save throws.
                                    DatabaseHelperProvider.releaseHelper(context, session.getId());
                                }
                            }
                        }.process((String) null);
                    }
                }

                //Schedule Notification refresh
                final String refreshType = prefs.getString("pref_refresh_type", "polling");
                // Hybrid only counts when the refresh type is "gmail".
                final boolean hybridGmail = prefs.getBoolean("pref_gmail_hybrid", false) && "gmail".equals(refreshType);

                // If we are running the Gmail hybrid or polling *and* notifications are enabled
                if (doNotifs && (hybridGmail || "polling".equals(refreshType))) {
                    int interval; // Interval in seconds

                    // Hybrid uses a fixed hour. Polling converts pref_interval minutes, e.g. the
                    // default "10" gives 600 s. A non-numeric value throws NumberFormatException.
                    if (hybridGmail) {
                        interval = 3600; // 1hr
                    } else {
                        // Else we're polling, so let's use the interval
                        interval = Integer.parseInt(prefs.getString("pref_interval", "10")) * 60; // Convert minutes -> seconds
                    }

                    // An interval of 0 or less schedules no alarm, so polling stops until another
                    // refresh is triggered.
                    if (interval > 0) { // If we have a valid interval
                        // Set the next alarm
                        AppUtils.scheduleAlarm(context, 2101, accountService.getId(), AppUtils.calendarAfterSeconds(interval));
                    }
                }
            } else {
                // Offline: no request and no alarm. Only the pending flag is set for the
                // connectivity receiver.
                ConnectivityBroadcastReceiver.enableNotifsRetry(prefs);
            }
        } else {
            // We've been logged out of FB. Tell them.
            final Context c = context;
            // Logged out: nothing is requested and no further alarm is scheduled.
            AnalyticsHelper.trackEvent("relogin_error", true, false);
            AppUtils.showToast(context, context.getString(R.string.toast_refresh_notifications_fail_fb), false);
        }
	}
}
