package uk.co.senab.blueNotifyFree;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import uk.co.senab.blueNotifyFree.activity.AlbumsActivity;
import uk.co.senab.blueNotifyFree.activity.CheckinActivity;
import uk.co.senab.blueNotifyFree.activity.EventsActivity;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.ManageUploadsActivity;
import uk.co.senab.blueNotifyFree.activity.NotificationPostActivity;
import uk.co.senab.blueNotifyFree.activity.PostActivity;
import uk.co.senab.blueNotifyFree.activity.PostToFeedActivity;
import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.activity.SavedImagesPathPickerActivity;
import uk.co.senab.blueNotifyFree.activity.SetupAssistantActivity;
import uk.co.senab.blueNotifyFree.activity.StreamActivity;
import uk.co.senab.blueNotifyFree.activity.TopAppsActivity;
import uk.co.senab.blueNotifyFree.activity.ZippedItemsActivity;
import uk.co.senab.blueNotifyFree.receivers.NotificationPressReceiver;

/**
 * Builds the app's navigation intents. Screens are addressed by class within the app's package
 * (no Context is needed); the rest by fplusfree:// URIs. The boolean of the createXIntent(boolean)
 * family asks to reuse a screen already open (CLEAR_TOP | SINGLE_TOP), as the home grid does.
 */
public final class IntentFactory {

	private static final String PACKAGE = IntentFactory.class.getName().substring(0,
			IntentFactory.class.getName().lastIndexOf('.'));

	private IntentFactory() {
	}

	private static Intent forClass(Class<? extends Activity> cls, boolean clearTop) {
		Intent intent = new Intent().setClassName(PACKAGE, cls.getName());
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}

	/** LoginActivity for the account; after the login it starts next (may be null). */
	public static Intent createLoginIntent(String accountId, Intent next) {
		Intent intent = forClass(LoginActivity.class, false);
		intent.setAction(PACKAGE + ".action.LOGIN");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("account_login_id", accountId);
		if (next != null) {
			intent.putExtra("account_launch_intent", next);
		}
		return intent;
	}

	/** fplusfree://profile?id=<id>&tab=<tab>; a negative tab is left out (the profile's default tab). */
	public static String buildProfileUrl(String id, int tab) {
		Uri.Builder b = new Uri.Builder().scheme("fplusfree").authority("profile").appendQueryParameter("id", id);
		if (tab >= 0) {
			b.appendQueryParameter("tab", Integer.toString(tab));
		}
		return b.build().toString();
	}

	public static Intent createProfileIntent(String id, boolean clearTop) {
		return forClass(ProfileActivity.class, clearTop).setData(Uri.parse(buildProfileUrl(id, -1)));
	}

	public static Intent createPostDialogIntent(String postId, boolean clearTop) {
		return forClass(PostActivity.class, clearTop).setData(
				new Uri.Builder().scheme("fplusfree").authority("post").appendQueryParameter("id", postId).build());
	}

	/** fplusfree://photo?pid=<id>, opened by PhotoActivity. */
	public static String createPhotoUrl(String fbId) {
		return new Uri.Builder().scheme("fplusfree").authority("photo").appendQueryParameter("pid", fbId).build()
				.toString();
	}

	public static Intent createNotificationsIntent(boolean clearTop, String postId, String profileId) {
		Intent intent = forClass(NotificationPostActivity.class, clearTop);
		if (postId != null) {
			intent.putExtra("post_id", postId);
		}
		if (profileId != null) {
			intent.putExtra("profile_id", profileId);
		}
		return intent;
	}

	/** The broadcast for NotificationPressReceiver: data ?id=<ids, comma separated>&accountid=<id>. */
	public static Intent createNotifPressIntent(String notificationIds, String accountId, boolean open,
			boolean fromPopupOrNotification) {
		Intent intent = new Intent().setClassName(PACKAGE, NotificationPressReceiver.class.getName());
		intent.setData(new Uri.Builder().scheme("fplusfree").authority("notification")
				.appendQueryParameter("id", notificationIds).appendQueryParameter("accountid", accountId).build());
		intent.putExtra("extra_notification_read_id_launch", open);
		intent.putExtra("extra_from_popup_or_notification", fromPopupOrNotification);
		return intent;
	}

	public static Intent createAlbumsIntent(boolean clearTop) {
		return forClass(AlbumsActivity.class, clearTop);
	}

	public static Intent createEventsIntent(boolean clearTop) {
		return forClass(EventsActivity.class, clearTop);
	}

	/** The messages screen has no class of its own here: fplusfree://messages. */
	public static Intent createInboxIntent(boolean clearTop) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://messages")).setPackage(PACKAGE);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}

	public static Intent createStreamIntent(boolean clearTop) {
		return forClass(StreamActivity.class, clearTop);
	}

	public static Intent createTopAppsIntent(boolean clearTop) {
		return forClass(TopAppsActivity.class, clearTop);
	}

	public static Intent createCheckinIntent() {
		return forClass(CheckinActivity.class, false);
	}

	public static Intent createPostToFeedIntent() {
		return forClass(PostToFeedActivity.class, false);
	}

	public static Intent createSavedImagesIntent() {
		return forClass(SavedImagesPathPickerActivity.class, false);
	}

	public static Intent createSetupAssistantIntent() {
		return forClass(SetupAssistantActivity.class, false);
	}

	public static Intent createManageUploadsIntent(int tab) {
		return forClass(ManageUploadsActivity.class, false).putExtra("tab", tab);
	}

	public static Intent createZippedItemsIntent(int tab) {
		return forClass(ZippedItemsActivity.class, false).putExtra("tab", tab);
	}

	/** The store page of a package. */
	public static Intent createMarketIntent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Opens a video (or any other web link) in whichever app views it. */
	public static Intent createVideoIntent(Activity activity, String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * The local broadcast that asks the screen in front to show an error: action
	 * uk.co.senab.blueNotifyFree.action.SHOW_ERROR, extras extra_error_title, extra_error_message.
	 */
	public static Intent createErrorIntent(String title, String message) {
		Intent intent = new Intent(PACKAGE + ".action.SHOW_ERROR");
		intent.putExtra("extra_error_title", title);
		intent.putExtra("extra_error_message", message);
		return intent;
	}

	public static PendingIntent createActivityPendingIntent(Context context, Intent intent) {
		intent = inApp(context, intent);
		return PendingIntent.getActivity(context, requestCode(intent), intent, FLAGS);
	}

	public static PendingIntent createBroadcastPendingIntent(Context context, Intent intent) {
		intent = inApp(context, intent);
		return PendingIntent.getBroadcast(context, requestCode(intent), intent, FLAGS);
	}

	public static PendingIntent createServicePendingIntent(Context context, Intent intent) {
		intent = inApp(context, intent);
		return PendingIntent.getService(context, requestCode(intent), intent, FLAGS);
	}

	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

	/** An intent without a target is kept within the app (services and broadcasts must be explicit). */
	private static Intent inApp(Context context, Intent intent) {
		if (intent.getComponent() == null && intent.getPackage() == null) {
			intent = new Intent(intent).setPackage(context.getPackageName());
		}
		return intent;
	}

	/**
	 * Intents that differ only in extras would share one PendingIntent, so the request code is
	 * taken from the whole intent, including the one a login intent carries.
	 */
	private static int requestCode(Intent intent) {
		Intent next = intent.getParcelableExtra("account_launch_intent");
		return (intent.toUri(0) + (next != null ? next.toUri(0) : "")).hashCode();
	}
}
