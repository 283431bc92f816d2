/*
 * Rebuilds one home-screen widget so that it shows a single feed post at a requested position.
 * onHandleIntent reads the position and widget id from the intent and resolves the widget's
 * account. It loads that account's filtered feed through loadPosts while holding a DatabaseHelper,
 * and releases the helper before any view work. It then fills a RemoteViews layout with the post
 * text, pictures, a position counter and click intents. The previous and next buttons broadcast an
 * update action whose extra_index is a neighbouring position, and when no post is available the
 * widget shows an empty-list message with navigation hidden.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.handmark.friendcaster.core.accounts.Account2;
import com.common.android.util.AndroidVersion;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.ZippedItem;
import uk.co.senab.blueNotifyFree.receivers.WidgetProvider;

/**
 * Each intent is handled on the IntentService worker thread, so the blocking database reads and
 * picture downloads below stay off the main thread.
 */
public class OlderWidgetIntentService extends IntentService {

	public OlderWidgetIntentService() {
		super("OlderWidgetIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Find out which widget needs to be updated
		int currentIndex = intent.getIntExtra("extra_post_position", 0);
		// A missing widget id falls back to INVALID_APPWIDGET_ID, and that value is passed on to
		// the account lookup and the final update unchanged.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Post newPost = null;
		// maxCount stays -1 when the feed is empty or fails to load; the position view that shows
		// it is hidden in that case.
		long maxCount = -1;

		// Get the our Account from the App Widget Id
		Account2 account = WidgetProvider.loadAccountForWidget(this, appWidgetId);
		
		// Force load the latest Post objects
		DatabaseHelper helper = DatabaseHelperProvider.getHelper(this, account.getId());
		List<Post> posts = loadPosts(helper);
		if (posts != null && posts.size() > 0) {
			// The requested position is clamped to the last post, so a stale index of 7 with 5
			// posts shows the post at index 4.
			currentIndex = Math.min(currentIndex, posts.size() - 1);
			newPost = posts.get(currentIndex);
			maxCount = posts.size();
		}
		
		// Release the DatabaseHelper back to the provider
		DatabaseHelperProvider.releaseHelper(this, account.getId());

		// Pick out the necessary views
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
		
		// Set the Action Bar background
		if (AndroidVersion.SDK_INT > 7) {
			// Unknown theme names keep the blue default, and both blue themes map to the same
			// drawable.
			final String graphicsTheme = AppUtils.getThemeName(this, account);
			int actionBarBg = R.drawable.ab_repeating_blue_bg;

			if ("facebook_blue".equals(graphicsTheme)) {
				actionBarBg = R.drawable.ab_repeating_blue_bg;
			} else if ("facebook_blue_dark".equals(graphicsTheme)) {
				actionBarBg = R.drawable.ab_repeating_blue_bg;
			} else if ("slate_grey_dark".equals(graphicsTheme)) {
				actionBarBg = R.drawable.ab_repeating_dark_grey_bg;
			} else if ("field_green".equals(graphicsTheme)) {
				actionBarBg = R.drawable.ab_repeating_green_bg;
			} else if ("sunlight_orange".equals(graphicsTheme)) {
				actionBarBg = R.drawable.ab_repeating_orange_bg;
			} else if ("just_pink".equals(graphicsTheme)) {
				actionBarBg = R.drawable.ab_repeating_pink_bg;
			}
			// RemoteViews can only reach the view through a named setter, so the background is set
			// by invoking setBackgroundResource with the chosen resource id.
			views.setInt(R.id.widget_action_bar, "setBackgroundResource", actionBarBg);
		}
		

		// The post area replaces the configuration prompt each time the widget is refreshed here.
		views.setViewVisibility(R.id.post_layout, View.VISIBLE);
		views.setViewVisibility(R.id.configure_layout, View.GONE);


		final Intent nextOlderIntent = new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS");
		// The account owner's picture is downloaded synchronously; when the download yields null
		// bytes, the image view is given a null bitmap.
		final byte[] profileImage = AppUtils.downloadBytes(AppUtils.getPictureUrl(false, account.getId(), 3));
		views.setImageViewBitmap(R.id.users_profile_pic,
				profileImage != null ? BitmapFactory.decodeByteArray(profileImage, 0, profileImage.length) : null);

		if (newPost != null) {
			// The Intent and PendingIntent for the previous older post
			nextOlderIntent.putExtra("extra_index", currentIndex > 0 ? currentIndex - 1 : currentIndex);
			nextOlderIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			views.setOnClickPendingIntent(R.id.prev_photo_button,
					IntentFactory.createBroadcastPendingIntent(getApplicationContext(), nextOlderIntent));

			// The Intent and PendingIntent for the next newer photo
			final Intent nextNewerIntent = new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS");
			// Newer means one index higher but never past the last post; with 5 posts, index 2
			// gives 3 and index 4 stays 4.
			nextNewerIntent.putExtra("extra_index", currentIndex + 1 < maxCount ? currentIndex + 1 : currentIndex);
			nextNewerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			views.setOnClickPendingIntent(R.id.next_photo_button,
					IntentFactory.createBroadcastPendingIntent(getApplicationContext(), nextNewerIntent));

			// The whole post travels in the intent, so the dialog can show it without reloading
			// it.
			final Intent postDialogIntent = IntentFactory.createPostDialogIntent(newPost.getId(), true);
			postDialogIntent.putExtra("post", newPost);

			// Wrap it in a login Intent for this account
			final Intent finalIntent = IntentFactory.createLoginIntent(account.getId(), postDialogIntent);
			// The login intent wraps the dialog intent so that the widget's account is the one
			// used when the post is opened.
			final PendingIntent launchIntent = IntentFactory.createActivityPendingIntent(getApplicationContext(),
					finalIntent);

			// Set the Profile pic
			final byte[] profilePic = AppUtils.downloadBytes(AppUtils.getPictureUrl(false, newPost.getSenderId(), 3));
			views.setImageViewBitmap(R.id.profile_pic,
					profilePic != null ? BitmapFactory.decodeByteArray(profilePic, 0, profilePic.length) : null);

			final StringBuilder sb = new StringBuilder();
			sb.append(newPost.getSenderName());
			String link = newPost.getRecipientName();

			if (null != link) {
				sb.append(" > ");
				sb.append(link);
			}
			// spaceIndex marks the end of the header, so for "Ann > Bob hi" it is 9 and only "Ann
			// > Bob" is made bold.
			final int spaceIndex = sb.length();
			sb.append(" ");
			String message = newPost.getMessage();

			if (message != null) {
				sb.append(newPost.getMessage());
			} else {
				// A post with no message gets a placeholder string, which is italicised below so
				// it reads differently from real text.
				sb.append(getString(R.string.widget_no_message));
			}

			final SpannableString text = new SpannableString(sb);
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, spaceIndex, 0);

			if (message == null) {
				text.setSpan(new StyleSpan(Typeface.ITALIC), spaceIndex, sb.length(), 0);
			}

			views.setTextViewText(R.id.post, text);
			views.setTextViewText(R.id.postTime, AppUtils.formatTime(this, newPost.getDate()));

			// Link up the click Intent
			views.setOnClickPendingIntent(R.id.post, launchIntent);
			// The post text, its layout and its time all open the same login-wrapped post dialog.
			views.setOnClickPendingIntent(R.id.post_layout, launchIntent);
			views.setOnClickPendingIntent(R.id.postTime, launchIntent);

			views.setViewVisibility(R.id.prev_photo_button, View.VISIBLE);
			views.setViewVisibility(R.id.next_photo_button, View.VISIBLE);
			views.setViewVisibility(R.id.position, View.VISIBLE);

		} else {

			// With no post, the previous and next buttons and the counter are hidden, since there
			// is nothing to step through.
			views.setTextViewText(R.id.post, getString(R.string.list_empty));

			views.setViewVisibility(R.id.prev_photo_button, View.GONE);
			views.setViewVisibility(R.id.next_photo_button, View.GONE);
			views.setViewVisibility(R.id.position, View.GONE);
		}

		// Link up the Action Bar buttons
		final Intent homeIntent = IntentFactory.createLoginIntent(account.getId(), null);
		// Each action-bar button wraps its target in a login intent for the widget's account, and
		// each is built whether or not a post was found.
		views.setOnClickPendingIntent(R.id.button_home,
				IntentFactory.createActivityPendingIntent(getApplicationContext(), homeIntent));

		final Intent cameraIntent = new Intent("uk.co.senab.blueNotifyFree.action.TAKE_PHOTO");
		cameraIntent.putExtra("camera_from_launcher", false);
		final Intent finalCameraIntent = IntentFactory.createLoginIntent(account.getId(), cameraIntent);
		views.setOnClickPendingIntent(R.id.button_take_photo,
				IntentFactory.createActivityPendingIntent(getApplicationContext(), finalCameraIntent));

		final Intent checkinIntent = IntentFactory.createCheckinIntent();
		final Intent finalCheckinIntent = IntentFactory.createLoginIntent(account.getId(), checkinIntent);
		views.setOnClickPendingIntent(R.id.button_checkin,
				IntentFactory.createActivityPendingIntent(getApplicationContext(), finalCheckinIntent));

		final Intent postIntent = IntentFactory.createPostToFeedIntent();
		final Intent finalPostIntent = IntentFactory.createLoginIntent(account.getId(), postIntent);
		views.setOnClickPendingIntent(R.id.button_post,
				IntentFactory.createActivityPendingIntent(getApplicationContext(), finalPostIntent));

		final Intent refreshIntent = new Intent("uk.co.senab.blueNotifyFree.DO_STREAM_UPDATE");
		// Refresh goes to a service rather than an activity and names the account by id, so only
		// this account's stream is updated.
		refreshIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getId());
		views.setOnClickPendingIntent(R.id.button_refresh,
				IntentFactory.createServicePendingIntent(getApplicationContext(), refreshIntent));

		// The counter is one-based, so index 2 of 5 posts reads "3/5".
		views.setTextViewText(R.id.position, (currentIndex + 1) + "/" + maxCount);

		// Finally update the widgets Views.
		try {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			// Any failure to push the views is ignored, leaving the widget showing its previous
			// content.
			widgetManager.updateAppWidget(appWidgetId, views);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the feed with filtered-out posts removed, or null when a SQLException occurs; the
	 * caller treats null the same as an empty list.
	 */
	private static List<Post> loadPosts(DatabaseHelper dbHelper) {
		List<Post> posts = null;
		try {
			// The filter map is built from ZippedItem entries of types 1 and 0, and each post
			// decides by itself whether it matches that map.
			final HashMap<String, ZippedItem> map = ZippedItem.getMapForTypes(dbHelper, new int[] { 1, 0 });
			posts = Post.loadFeed(dbHelper);

			if (posts != null) {
				// Filter out the Post objects
				final Iterator<Post> it = posts.iterator();

				while (it.hasNext()) {
					final Post post = it.next();

					if (post.matchesFilter(map)) {
						// Removing through the iterator lets matching posts be dropped in place
						// during the walk without a ConcurrentModificationException.
						it.remove();
					}
				}
			}
		} catch (SQLException e) {
			posts = null;
		}
		return posts;
	}

}
