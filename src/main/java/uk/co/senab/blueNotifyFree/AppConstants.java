package uk.co.senab.blueNotifyFree;

import android.net.Uri;

/**
 * App-wide constants: the Facebook app id, the OAuth scopes asked for at login, and the URI that
 * is notified when the stored notifications change.
 */
public final class AppConstants {

	/** The app id of the shared Facebook object (AppUtils.getFacebook). */
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/** Notified after a notifications refresh; watched by the DashClock extension. */
	public static final Uri NOTIFICATIONS_URI = Uri.parse("content://uk.co.senab.blueNotifyFree/notifications");

	/** Scopes for the secondary app id: the stream, notifications, messages and chat. */
	public static final String[] PERMISSIONS = { "read_stream", "publish_stream", "manage_notifications",
			"read_mailbox", "xmpp_login", "offline_access" };

	/** Scopes for the main app id: everything the app's screens and background jobs use. */
	public static final String[] LOGIN_PERMISSIONS = { "read_stream", "publish_stream", "manage_notifications",
			"read_mailbox", "xmpp_login", "offline_access", "user_photos", "friends_photos", "user_videos",
			"friends_videos", "photo_upload", "video_upload", "user_events", "friends_events", "rsvp_event",
			"user_checkins", "friends_checkins", "publish_checkins", "read_friendlists", "manage_friendlists",
			"user_birthday", "friends_birthday", "user_groups", "friends_groups", "user_about_me",
			"friends_about_me", "user_status", "friends_status", "read_requests" };

	private AppConstants() {
	}
}
