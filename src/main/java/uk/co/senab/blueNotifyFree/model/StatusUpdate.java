/*
 * Turns a JSON array of objects into StatusUpdate records carrying message text, a uid and a time.
 */
package uk.co.senab.blueNotifyFree.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusUpdate {

	public String message;
	public String userId;
	public long time;

	/**
	 * Skips elements that are not objects or that lack message or uid, and stores 0 when time is
	 * absent; an empty array gives an empty list, never null.
	 */
	public static List<StatusUpdate> parseList(JSONArray objectArray) {
		ArrayList<StatusUpdate> updates = new ArrayList<StatusUpdate>(200);

		final int length = objectArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject objectResult = objectArray.optJSONObject(i);
			if (objectResult != null) {
				StatusUpdate user = new StatusUpdate();

				user.message = objectResult.optString("message", null);
				user.userId = objectResult.optString("uid", null);
				if (user.userId != null && user.message != null) {
					user.time = objectResult.optLong("time", 0L);
					updates.add(user);
				}
			}
		}

		return updates;
	}

}
