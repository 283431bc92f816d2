/*
 * Turns a JSON response into unread-message, group-invite and event-invite alerts for one account,
 * then broadcasts a widget update that carries the unread message count. Each kind runs only if
 * its preference is on. A kind that has something new saves one summary FbNotification, built from
 * a string resource with its first "%" replaced by the count. Messages are judged new by comparing
 * the response's most recent time with a stored per-account time. Invites are judged new by
 * countNewIds, which compares the response's ids with the id list saved in preferences on the
 * previous call.
 */
package uk.co.senab.blueNotifyFree.listeners;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.FbNotification;

import com.handmark.friendcaster.core.accounts.Account2;

/**
 * Checks unread message, group invite and event invite counts. Each kind stores one summary
 * notification, and the widgets are then asked to update (WIDGET_UPDATE_VIEWS).
 */
public final class InviteResponseHandler extends NotificationBase {

	public InviteResponseHandler(Context c, Account2 acct) {
		super(c, acct);
	}

	@Override
	public void handleResponse(String responseString) {
		// A null response returns before the database helper is taken, so no widget broadcast is
		// sent.
		if (responseString == null) {
			// TODO: handle this
			return;
		}

		// Create an intent for Widgets and send when done
		final Intent i = new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS");

		// Retrieve DatabaseHelper early on
		DatabaseHelper dbHelper = DatabaseHelperProvider.getHelper(context, session.getId());

		try {
			JSONObject json = new JSONObject(responseString);

			// When true, each new item triggers showNotifications() (the combined form) instead of
			// showNotification(item) for that single item.
			final boolean alertOnlyOne = prefs.getBoolean(
					"pref_alert_one_notif", true);
			if (prefs.getBoolean("pref_alert_messages", true)) {
				JSONObject messageInvites = json.getJSONObject("messages");

				int messages = messageInvites.getInt("unread");
				// The server time is in seconds, so it is scaled to milliseconds: 1500 becomes
				// 1500000, the unit used by the stored time and by FbNotification.
				long time = messageInvites.getLong("most_recent") * 1000;

				// The stored time is overwritten further down even when nothing is shown, so the
				// same most_recent value never alerts twice.
				if (messages > 0
						&& time > AppUtils.getAccountLong(context, session, "last_update_messages")) {
					String body = context.getString(R.string.notif_messages);
					body = body
							.replaceFirst("%", Integer.toString(messages));

					// Each kind uses its own fixed id string (4534 messages, 4536 groups, 4535
					// events) and its own type number (1, 4, 5).
					FbNotification item = new FbNotification(
							Integer.toString(4534), null,
							null, null, body, null, time,
							1, null,
							null, true, null);
					try {
						FbNotification.save(dbHelper, item);
						prefs.edit().putBoolean("notify_for_messages", true)
								.commit();

						if (alertOnlyOne) {
							showNotifications();
						} else {
							showNotification(item);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					prefs.edit().putBoolean("notify_for_messages", false)
							.commit();
				}

				AppUtils.putAccountLong(context, session, "last_update_messages", time);

				i.putExtra("extra_msgs", messages);
			}
			// Invite arrays carry no timestamps, so both invite notifications are stamped with the
			// current time.
			final long now = System.currentTimeMillis();

			if (prefs.getBoolean("pref_group_invites", true)) {
				int groups = countNewIds(json.getJSONArray("group_invites"),
						"last_update_groups");
				if (groups > 0) {
					String body = context.getString(R.string.notif_group);
					body = body.replaceFirst("%", Integer.toString(groups));

					FbNotification item = new FbNotification(
							Integer.toString(4536),
							null, null, null, body, null, now,
							4, null, null,
							true, null);
					try {
						FbNotification.save(dbHelper, item);
						if (alertOnlyOne) {
							showNotifications();
						} else {
							showNotification(item);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

			if (prefs.getBoolean("pref_event_invites", true)) {
				int events = countNewIds(json.getJSONArray("event_invites"),
						"last_update_events");
				if (events > 0) {
					String body = context.getString(R.string.notif_event);
					body = body.replaceFirst("%", Integer.toString(events));

					FbNotification item = new FbNotification(
							Integer.toString(4535),
							null, null, null, body, null, now,
							5, null, null,
							true, null);
					try {
						FbNotification.save(dbHelper, item);
						if (alertOnlyOne) {
							showNotifications();
						} else {
							showNotification(item);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			// A missing key or wrong type, such as no "messages" object while that preference is
			// on, skips every kind after it. The helper is still released and the broadcast still
			// sent.
			showErrorNotification();
		}

		DatabaseHelperProvider.releaseHelper(context, session.getId());

		context.sendBroadcast(i);
	}

	@Override
	public void onNetworkError(IOException error) {
		Log.e("FlowFree",
				"Received a IOException, probably due to a network timeout.");
	}

	/**
	 * Returns how many ids in the array were not in the comma list stored under prefName, then
	 * stores the current list in its place. For example, stored "10,11" and array [11,12,13] leave
	 * {12,13}, so it returns 2 and stores "11,12,13". An empty array removes the preference and
	 * returns 0, so every id counts as new on the next non-empty call.
	 */
	private int countNewIds(JSONArray mArray, String prefName) {
		final String lastUpdate = prefs.getString(prefName, null);
		String idsString = null;
		int newItems = 0;

		if (mArray.length() > 0) {
			Set<String> ids = new HashSet<String>();
			StringBuilder sb = new StringBuilder();

			for (int idx = 0, len = mArray.length(); idx < len; idx++) {
				try {
					String id = Long.toString(mArray.getLong(idx));
					// Add to StringBuilder
					sb.append(id).append(",");
					// Add to Set
					ids.add(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Cut of the last comma
			idsString = sb.substring(0, sb.length() - 1);

			// Remove last update entries from ids Set
			if (lastUpdate != null && lastUpdate.length() > 0) {
				// A stored value without a comma holds a single id and is removed directly.
				if (lastUpdate.contains(",")) {
					String[] lastUpdateArr = lastUpdate.split(",");

					for (String lastUpdateId : lastUpdateArr) {
						ids.remove(lastUpdateId);
					}
				} else {
					ids.remove(lastUpdate);
				}
			}

			// Now figure out how many new IDs are in the Set
			newItems = !ids.isEmpty() ? ids.size() : 0;
		}

		// The stored list is replaced on every call, so an invite that drops out of the response
		// and later returns counts as new again.
		if (idsString != null) {
			prefs.edit().putString(prefName, idsString).commit();
		} else {
			prefs.edit().remove(prefName).commit();
		}

		return newItems;
	}
}
