package uk.co.senab.blueNotifyFree.listeners;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.ZippedItem;

import com.handmark.friendcaster.core.accounts.Account2;

/**
 * Parses a notifications response, stores the items, alerts for new unread ones and broadcasts
 * UPDATE_FINISHED with the count of new items.
 */
public final class NotificationResponseHandler extends NotificationBase {

	boolean replaceExisting;
	
	public NotificationResponseHandler(Context c, Account2 acct, boolean re) {
		super(c, acct);

		replaceExisting = re;
	}

	@Override
	public void handleResponse(String responseString) {
		// Taken at entry and saved as the last update time only after the response parses without
		// error.
		final long now = System.currentTimeMillis();
		// An empty or null response counts as a failed attempt: it schedules a retry and sends no
		// broadcast.
		if (responseString == null || responseString.length() == 0) {
			openPopup();
			return;
		}

		// Create an intent for Widgets and send when done
		final Intent i = new Intent("uk.co.senab.blueNotify.UPDATE_FINISHED");

		// Retrieve DatabaseHelper early on
		DatabaseHelper dbHelper = DatabaseHelperProvider.getHelper(context, session.getId());

		try {
			JSONObject json = new JSONObject(responseString);

			// Returns without resetting retries or the last update time; the finally block still
			// releases the helper, but no broadcast is sent.
			if (json.has("error")) {
				// Error response from the server
				showErrorNotification();
				return;
			}

			// Get the notifications array
			JSONArray notifArr = json.getJSONArray("notifications");

			// Clear Retries counter
			saveRetryCount(0);

			// Setup new item count
			int newItemCount = 0;
			// getJSONArray throws rather than returning null, so a missing key takes the retry
			// path. An empty array still advances the last update time and broadcasts a count of
			// zero.
			if (notifArr != null && notifArr.length() > 0) {
				final int length = notifArr.length();
				ArrayList<FbNotification> items = new ArrayList<FbNotification>();
				for (int idx = 0; idx < length; idx++) {

					// Grab current JSONObject
					JSONObject current = notifArr.getJSONObject(idx);
					
					// Grab the text, to make it easier to see if we need to skip
					String text = current.getString("title_text");
					// Items without a title are dropped before any other field is read.
					if (text == null || text.length() <= 0) {
						continue;
					}
					
					// Get values from JSONObject
					final long time = AppUtils.parseUpdatedTime(current, true);
					// Any getString on a missing key throws and abandons the whole response. The
					// optString fields may be absent.
					final String id = current.getString("notification_id");
					final String link = current.getString("href");
					final String targetId = current.optString("object_id");
					final String recipient = current.getString("recipient_id");
					final String sender = current.optString("sender_id", null);
					final boolean isUnread = current.getInt("is_unread") != 0;
					// The literal text "null" becomes a null type, and an empty body becomes a
					// null body.
					final String type = current.getString("object_type");
					final String body = current.getString("body_text");
					final String appId = current.optString("app_id", null);

					// Create new Item
					items.add(new FbNotification(id, targetId, recipient, sender, text,
							body.length() == 0 ? null : body, time, 0, link,
							type.equals("null") ? null : type, isUnread, appId));
				}
				
				// Grab last update time
				final Long lastUpdate = AppUtils.getAccountLong(context, session, "last_update_notifications");
				final boolean alertOnlyOne = prefs.getBoolean("pref_alert_one_notif", true);
				boolean showSingle = false;

				// Save the list to the DB
				try {
					// A failed save is only logged; counting and alerts still run.
					FbNotification.saveAll(dbHelper, items, replaceExisting);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Stays null if the query fails, and containsItem then receives null.
				HashMap<String, ZippedItem> NotificationMap = null;
				try {
					NotificationMap = ZippedItem.getNotificationMap(dbHelper);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Loop through current Items
				for (FbNotification item : items) {
					// Read items are never counted or alerted.
					if (!item.isUnread())
						continue;

					// Already stored items are updated instead of counted as new
					if (item.containsItem(NotificationMap)) {
						final ZippedItem si = NotificationMap.get(item.getTargetId());

						// Update the existing ZippedItem
						//TODO Check if Link changes
						si.setName(item.getText());
						si.setBody(item.getBody());
						si.setNotificationSenderId(item.getSender());
						// Update the item
						try {
							ZippedItem.update(dbHelper, si);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						continue;
					}
					newItemCount++;

					// Only items newer than the previous run alert. With pref_alert_one_notif
					// (default true), they collapse into one combined alert after the loop.
					if (item.getTime() > lastUpdate) {
						if (!alertOnlyOne) {
							showNotification(item);
						} else {
							showSingle = true;
						}
					}
				}

				if (showSingle) {
					showNotifications();
				}
			}

			AppUtils.putAccountLong(context, session, "last_update_notifications", now);

			i.putExtra("extra_notif", newItemCount);
		} catch (JSONException e) {
			// A parse failure also schedules a retry. The broadcast still goes out, without
			// extra_notif.
			openPopup();
		}

		finally {
			// Now release the DatabaseHelper
			DatabaseHelperProvider.releaseHelper(context, session.getId());
		}

		context.sendBroadcast(i);
	}

	@Override
	public void onNetworkError(IOException error) {
		Log.d("FlowFree", "Received a IOException, probably due to a network timeout. Retrying in 5 seconds.");
		error.printStackTrace();
		openPopup();
	}

	// Schedules another attempt, at most three times in a row
	private void openPopup() {
		// The counter is kept in prefs. Failures one to three schedule an alarm. On the fourth,
		// the stored 3 gives 3+1=4 > 3, so the counter resets to 0 with no alarm, and the next
		// failure starts a new series.
		int retries = prefs.getInt("number_retries", 0);

		if (retries + 1 <= 3) {
			saveRetryCount(retries + 1);
			AppUtils.scheduleAlarm(context, 2101, session.getId(), AppUtils.calendarAfterSeconds(5));
		} else {
			saveRetryCount(0);
		}
	}

	private void saveRetryCount(int count) {
		prefs.edit().putInt("number_retries", count).commit();
	}
}
