package uk.co.senab.blueNotifyFree;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.activity.LoginActivity;

/**
 * Client of the push relay server, which forwards the social network's real-time updates to this
 * device by C2DM. All calls are GETs on http://notify.example/v2/<call>/ with query parameters:
 * register and upgrade answer the device uid (plain text, or JSON {"uuid":..}), keepalive answers
 * 2xx while the device is known (404/410 when it must register again), accepting answers true
 * (plain text, or JSON {"accepting":true}) while the server takes new devices or knows this one.
 * The device uid is kept in the active account's preferences, the C2DM registration id in the
 * default preferences.
 */
@SuppressWarnings("deprecation")
public final class NotifyServerClient {

	private static final String BASE_URL = "http://notify.example/v2/";
	private static final int REREGISTER_NOTIFICATION_ID = 4542;

	private NotifyServerClient() {
	}

	public static String getDeviceUid(Context context) {
		Account2 account = AccountLookup.getActiveAccount(context);
		return account != null ? account.getPreferences(context).getString("pref_c2dm_device_uid", null) : null;
	}

	public static String getRegistrationId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_c2dm_registration_id", null);
	}

	/** null clears the stored id. */
	public static void saveRegistrationId(Context context, String registrationId) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (registrationId != null) {
			editor.putString("pref_c2dm_registration_id", registrationId);
		} else {
			editor.remove("pref_c2dm_registration_id");
		}
		editor.commit();
	}

	public static void setUpgradeNeeded(Context context, boolean needed) {
		Account2 account = AccountLookup.getActiveAccount(context);
		if (account != null) {
			account.getPreferences(context).edit().putBoolean("pref_c2dm_upgrade_needed", needed).commit();
		}
	}

	/** Registers the device (uuid: its earlier uid, or null); the device uid, or null on failure. */
	public static String register(String token, String userId, String registrationId, String version, String device,
			String uuid) {
		return readUid(BASE_URL + "register/?token=" + enc(token) + "&userid=" + enc(userId) + "&regid="
				+ enc(registrationId) + "&version=" + enc(version) + "&device=" + enc(device) + "&uuid=" + enc(uuid));
	}

	/** Moves an older registration onto this version; the device uid, or null on failure. */
	public static String upgrade(String token, String userId, String registrationId, String version, String device) {
		return readUid(BASE_URL + "upgrade/?token=" + enc(token) + "&userid=" + enc(userId) + "&regid="
				+ enc(registrationId) + "&version=" + enc(version) + "&device=" + enc(device));
	}

	/** True when the server took the keep-alive; throws when it no longer knows the device or cannot be reached. */
	public static boolean sendKeepAlive(String deviceUid, String registrationId) throws Exception {
		if (deviceUid == null || registrationId == null) {
			throw new IllegalStateException("device is not registered");
		}
		HttpResponse response = new AndroidHttpClient().get(BASE_URL + "keepalive/?uuid=" + enc(deviceUid) + "&regid=" + enc(registrationId));
		int status = response.getStatus();
		if (status == 404 || status == 410) {
			throw new IllegalStateException("device " + deviceUid + " is no longer registered");
		}
		return status >= 200 && status < 300;
	}

	/** Whether the server takes the device (uid: its uid, or null for a new one); false when unreachable. */
	public static boolean isAccepting(String uid) {
		String body;
		try {
			body = httpGet(BASE_URL + "accepting/?uuid=" + enc(uid));
		} catch (HttpRequestException e) {
			return false;
		}
		if (body == null) {
			return false;
		}
		body = body.trim();
		if (body.startsWith("{")) {
			try {
				return new JSONObject(body).optBoolean("accepting", false);
			} catch (JSONException e) {
				return false;
			}
		}
		return "true".equalsIgnoreCase(body) || "ok".equalsIgnoreCase(body);
	}

	/** GETs url; the body of a 2xx answer, null for other answers. */
	public static String httpGet(String url) throws HttpRequestException {
		HttpResponse response = new AndroidHttpClient().get(url);
		int status = response.getStatus();
		return status >= 200 && status < 300 ? response.getBodyAsString() : null;
	}

	/** Tells the user to sign in again so the device registers for pushes again. */
	public static void showReregisterNotification(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("c2dm", "true");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title = context.getString(R.string.c2dm_reregister_title);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.icon);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(context.getString(R.string.c2dm_reregister_summary));
		builder.setAutoCancel(true);
		builder.setContentIntent(PendingIntent.getActivity(context, REREGISTER_NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(REREGISTER_NOTIFICATION_ID, builder.build());
	}

	private static String readUid(String url) {
		String body;
		try {
			body = httpGet(url);
		} catch (HttpRequestException e) {
			return null;
		}
		if (body == null) {
			return null;
		}
		body = body.trim();
		if (body.startsWith("{")) {
			try {
				body = new JSONObject(body).optString("uuid", "");
			} catch (JSONException e) {
				return null;
			}
		}
		return body.length() > 0 ? body : null;
	}

	private static String enc(String value) {
		return value != null ? Uri.encode(value) : "";
	}
}
