/*
 * Rebuilds one home-screen collection widget. With an account, it themes the action bar, shows the
 * account's profile picture and wires the action buttons; without one, only a home button is
 * wired. The list rows come from WidgetService through a remote adapter, and the finished views
 * are pushed with AppWidgetManager.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.HomeActivity;
import uk.co.senab.blueNotifyFree.receivers.WidgetProvider;

public class HoneycombWidgetIntentService extends IntentService {

	public HoneycombWidgetIntentService() {
		super(HoneycombWidgetIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing extra yields INVALID_APPWIDGET_ID, which is still used for the account lookup
		// and the update below.
		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		final Account2 acc = WidgetProvider.loadAccountForWidget(this, appWidgetId);

		// Service to provide the data
		Intent remoteAdapter = new Intent(this, WidgetService.class);
		remoteAdapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Putting the intent's own URI in its data makes intents for different widget ids unequal
		// under Intent.filterEquals, which ignores extras, so each widget gets its own adapter.
		remoteAdapter.setData(Uri.parse(remoteAdapter.toUri(Intent.URI_INTENT_SCHEME)));

		// Load views
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);

		// Load colours &  update colours
		if (acc != null) {
			String theme = AppUtils.getThemeName(HoneycombWidgetIntentService.this, acc);

			// Blue themes and any unrecognised theme name keep the blue background.
			int id = R.drawable.ab_repeating_blue_bg;
			if ("facebook_blue".equals(theme) || "facebook_blue_dark".equals(theme)) {
				id = R.drawable.ab_repeating_blue_bg;
			} else if ("slate_grey_dark".equals(theme)) {
				id = R.drawable.ab_repeating_dark_grey_bg;
			} else if ("field_green".equals(theme)) {
				id = R.drawable.ab_repeating_green_bg;
			} else if ("sunlight_orange".equals(theme)) {
				id = R.drawable.ab_repeating_orange_bg;
			} else if ("just_pink".equals(theme)) {
				id = R.drawable.ab_repeating_pink_bg;
			}

			views.setInt(R.id.widget_action_bar, "setBackgroundResource", id);

			// Update profile pic
			final String profilePicUrl = AppUtils.getPictureUrl(false, acc.getId(), 3);
			// Downloaded on the IntentService worker thread; a null result clears the picture
			// rather than leaving the previous one.
			byte[] profilePic = AppUtils.downloadBytes(profilePicUrl);
			if (profilePic != null) {
				Bitmap profileBitmap = BitmapFactory.decodeByteArray(profilePic, 0, profilePic.length);
				views.setImageViewBitmap(R.id.users_profile_pic, profileBitmap);
			} else {
				views.setImageViewBitmap(R.id.users_profile_pic, null);
			}

			// Home
			Intent i = IntentFactory.createLoginIntent(acc.getId(), IntentFactory.createStreamIntent(false));
			views.setOnClickPendingIntent(R.id.button_home,
					IntentFactory.createActivityPendingIntent(getApplicationContext(), i));

			// Check in
			i = IntentFactory.createLoginIntent(acc.getId(), IntentFactory.createCheckinIntent());
			views.setOnClickPendingIntent(R.id.button_checkin,
					IntentFactory.createActivityPendingIntent(getApplicationContext(), i));

			// Post
			i = IntentFactory.createLoginIntent(acc.getId(), IntentFactory.createPostToFeedIntent());
			views.setOnClickPendingIntent(R.id.button_post,
					IntentFactory.createActivityPendingIntent(getApplicationContext(), i));

			// Take Photo
			i = new Intent("uk.co.senab.blueNotifyFree.action.TAKE_PHOTO");
			i.putExtra("camera_from_launcher", false);
			i = IntentFactory.createLoginIntent(acc.getId(), i);
			views.setOnClickPendingIntent(R.id.button_take_photo,
					IntentFactory.createActivityPendingIntent(getApplicationContext(), i));

			// Refresh
			i = new Intent("uk.co.senab.blueNotifyFree.DO_STREAM_UPDATE");
			i.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", acc.getId());
			views.setOnClickPendingIntent(R.id.button_refresh,
					IntentFactory.createServicePendingIntent(getApplicationContext(), i));
		} else {
			// Without an account, only the home button is wired, opening HomeActivity with
			// CLEAR_TOP.
			final Intent i = new Intent(this, HomeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Home
			views.setOnClickPendingIntent(R.id.button_home,
					IntentFactory.createActivityPendingIntent(getApplicationContext(), i));
		}

		views.setRemoteAdapter(appWidgetId, R.id.list_view, remoteAdapter);
		views.setEmptyView(R.id.list_view, R.id.empty_view);

		// Set up the collection
		views.setPendingIntentTemplate(R.id.list_view, PendingIntent.getActivity(this, 0, new Intent().setPackage(getPackageName()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

		// Tells the widget its list data changed, then pushes the new views; any exception from
		// the manager is ignored and the service finishes normally.
		try {
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
			manager.updateAppWidget(appWidgetId, views);
		} catch (Exception e) {
		}
	}

}
