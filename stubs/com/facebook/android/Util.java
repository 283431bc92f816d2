/*
 * Stand-in for the old social-network Android SDK's Util: parses an API answer into a JSONObject and
 * turns error answers into a FacebookError.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/**
	 * "true" becomes {"value":true}; "false" and error objects ({"error":{..}}, "error_code",
	 * "error_msg", "error_reason") throw a FacebookError; anything else must be a JSON object.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response == null) {
			throw new JSONException("null response");
		}
		String text = response.trim();
		if (text.equals("false")) {
			throw new FacebookError("request failed");
		}
		if (text.equals("true")) {
			text = "{\"value\":true}";
		}
		JSONObject json = new JSONObject(text);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			if (error == null) {
				throw new FacebookError(json.optString("error"));
			}
			throw new FacebookError(error.optString("message"), error.optString("type", null));
		}
		if (json.has("error_code") || json.has("error_msg")) {
			throw new FacebookError(json.optString("error_msg"));
		}
		if (json.has("error_reason")) {
			throw new FacebookError(json.optString("error_reason"));
		}
		return json;
	}
}
