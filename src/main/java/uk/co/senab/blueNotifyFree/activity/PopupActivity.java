/*
 * Shows cached unread notifications as swipeable pages in a dialog-themed popup that can appear
 * over the lock screen. refreshNotifications rebuilds the shared notifications list from the data
 * service's cache, leaving out zipped items, and finishes when nothing remains;
 * NotificationAdapter builds one page per entry. With mark-read-on-close on, each created page
 * adds its id to pendingReadIds, and markPendingAsRead sends them as one comma-joined broadcast on
 * close, back or turn-off. Replies go through one shared comment dialog and PostCommentTask, which
 * comments on the selected notification's target.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.viewpagerindicator.CirclePageIndicator;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import uk.co.senab.blueNotify.views.EllipsizingTextView;
import uk.co.senab.blueNotify.views.PopupButton;
import uk.co.senab.blueNotify.views.ViewPagerAdapter;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.ScreenLock;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.ZippedItem;
import uk.co.senab.blueNotifyFree.services.FacebookDataService;

public class PopupActivity extends FragmentActivity {

	/**
	 * Reads the outer notifications list directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public class NotificationAdapter extends ViewPagerAdapter {

		private LayoutInflater	inflater;

		public NotificationAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return notifications.size();
		}

		@Override
		public final View createPage(int position) {
			// Each page is inflated fresh and binds one notification's picture, text, time and
			// four buttons.
			final View pager = inflater.inflate(R.layout.popup, null);

			final FbNotification notification = notifications.get(position);

			final AsyncImageView pic = (AsyncImageView) pager.findViewById(R.id.pic);
			final TextView name = (TextView) pager.findViewById(R.id.name);
			final EllipsizingTextView body = (EllipsizingTextView) pager.findViewById(R.id.notification);
			final TextView time = (TextView) pager.findViewById(R.id.time);
			final PopupButton open = (PopupButton) pager.findViewById(R.id.button_open);
			final PopupButton reply = (PopupButton) pager.findViewById(R.id.button_reply);
			final PopupButton close = (PopupButton) pager.findViewById(R.id.button_close);
			final PopupButton turnOff = (PopupButton) pager.findViewById(R.id.button_turn_off);

			final String fromId = notification.getSender();

			// The picture comes from the sender, or else from the recipient; with neither, the
			// picture is hidden.
			if (fromId != null) {
				pic.setUrl(AppUtils.getPictureUrl(false, fromId, 1));
			} else if (notification.getRecipient() != null) {
				pic.setUrl(AppUtils.getPictureUrl(false, notification.getRecipient(), 1));
			} else {
				pic.setVisibility(View.GONE);
			}

			name.setText(notification.getText());

			final String n = notification.getBody();
			final String nText = notification.getText();

			// When the body is not already part of the text, the two are joined and a trailing
			// period becomes a colon: text "Someone commented." with body "Nice" gives Someone
			// commented: "Nice". Otherwise the text alone is shown, or the view is hidden when
			// there is no text.
			if (n != null && n.length() > 0 && nText != null && nText.length() > 0
					&& !AppUtils.contains(nText, n)) {
				String newTxt = nText;

				// The index of the last character; the check above ensures nText is non-empty, so
				// len is at least 0.
				final int len = nText.length() - 1;
				if (nText.charAt(len) == '.') {
					newTxt = nText.substring(0, len) + ":";
				}

				StringBuilder sb = new StringBuilder(newTxt);
				sb.append(" \"").append(n).append("\"");

				body.setText(sb.toString());
				body.setVisibility(View.VISIBLE);
			} else if (nText != null && nText.length() > 0) {
				body.setText(nText);
				body.setVisibility(View.VISIBLE);
			} else {
				body.setVisibility(View.GONE);
			}

			time.setText(AppUtils.formatTime(getApplicationContext(), notification.getDate()));

			open.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					// Open sends a mark-read broadcast for just this notification with the open
					// flag set, and leaves the popup showing.
					broadcastMarkRead(notification.getNotificationId(), true);
				}
			});

			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					// Close flushes the pending read ids before finishing, as back does.
					markPendingAsRead();
					finish();
				}
			});

			reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					if (notifications != null) {
						// The pager's current item is kept in selectedNotification for the
						// dialog's Done handler and PostCommentTask.
						PopupActivity.this.selectedNotification = notifications.get(viewPager.getCurrentItem());
						dialog.show();
					}
				}
			});

			turnOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PopupActivity.this);

					builder.setTitle(R.string.popup_zip_it);
					builder.setMessage(R.string.turn_off_notifications_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						public final void onClick(DialogInterface dialog, int which) {
							if (notification != null && notificationService != null) {
								// The notification goes to the data service's zip call;
								// refreshNotifications later skips items found in the service's
								// zipped map.
								notificationService.zipNotification(notification);
							}
							markPendingAsRead();
							finish();
						}
					});
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					builder.show();
				}
			});

			// Reply and turn-off are offered only for type 0 notifications that have a target id,
			// the id that PostCommentTask comments on.
			if (notification.type == 0 && notification.getTargetId() != null) {
				reply.setVisibility(View.VISIBLE);
				turnOff.setVisibility(View.VISIBLE);
			} else {
				reply.setVisibility(View.GONE);
				turnOff.setVisibility(View.GONE);
			}

			// Ids are collected as pages are created; because it is a set, a page built again adds
			// no duplicate.
			if (markReadOnClose && pendingReadIds != null) {
				pendingReadIds.add(notification.getNotificationId());
			}

			return pager;
		}
	}

	/**
	 * Posts the dialog's text as a comment on selectedNotification's target in the background,
	 * then resets the dialog and reports the outcome.
	 */
	private final class PostCommentTask extends FPlusAsyncTask {

		public PostCommentTask(Context context) {
			super(context, true, getString(R.string.posting));
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// The Done handler passes a one-element String array.
			String newComment = ((String[]) params)[0];

			// Without a connection the task returns false, which onPostExecute reports as a
			// failure.
			if (checkConnection()) {
				return notificationService.commentOnPost(selectedNotification.getTargetId(), null,
						newComment);
			}

			return false;
		}

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final void afterTask() {
		}

		@Override
		protected final void onPostExecute(Object results) {
			super.onPostExecute((Boolean)results);
			
			// The dialog is dismissed and its input and selection cleared whatever the outcome.
			dialog.dismiss();
			commentInput.setText("");
			selectedNotification = null;

			if ((Boolean) results) {
				AppUtils.showToast(PopupActivity.this, getString(R.string.toast_popup_comment_success), false);
			} else {
				AppUtils.showToast(PopupActivity.this, getString(R.string.toast_popup_comment_fail), false);
			}

			ScreenLock.reenableKeyguard();
			// A popup holding a single notification closes after the reply, since nothing else is
			// left to show.
			if (notifications.size() == 1) {
				finish();
			}
		}
	}

	/**
	 * Final, so the adapter always sees the same list, which is cleared and refilled rather than
	 * replaced.
	 */
	private final List<FbNotification>	notifications	= new ArrayList<FbNotification>();

	private Account2					account;
	private SharedPreferences			preferences;

	private boolean						lockScreen;
	/**
	 * pendingReadIds is created only when this is true, so code that uses the set checks both.
	 */
	private boolean						markReadOnClose;
	private HashSet<String>				pendingReadIds;

	/**
	 * Set by the reply button and cleared after a post; the Done handler starts a post only while
	 * it is non-null.
	 */
	private FbNotification				selectedNotification;

	private AlertDialog					dialog;
	private ViewPager					viewPager;
	private CirclePageIndicator			pageIndicator;
	private NotificationAdapter			adapter;

	private EditText					commentInput;

	FacebookDataService					notificationService;

	/**
	 * Back always marks pending notifications read and closes.
	 */
	public void onBackPressed() {
		markPendingAsRead();
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// FLAG_SHOW_WHEN_LOCKED lets the popup appear above the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		account = AccountLookup.getActiveAccount(getApplicationContext());
		if (account != null) {
			preferences = account.getPreferences(getApplicationContext());

			// setTheme runs before setContentView so the style applies; an unknown theme name
			// falls back to the Facebook blue dialog style.
			String theme = AppUtils.getThemeName(getApplicationContext(), account);
			if ("facebook_blue".equals(theme)) {
				setTheme(R.style.Theme_Dialog_Color_FacebookBlue);
			} else if ("facebook_blue_dark".equals(theme)) {
				setTheme(R.style.Theme_Dialog_Color_FacebookBlue_Dark);
			} else if("slate_grey_dark".equals(theme)){
				setTheme(R.style.Theme_Dialog_Color_SlateGrey_Dark);
			} else if("field_green".equals(theme)){
				setTheme(R.style.Theme_Dialog_Color_FieldGreen);
			} else if("sunlight_orange".equals(theme)){
				setTheme(R.style.Theme_Dialog_Color_SunlightOrange);
			} else if("just_pink".equals(theme)){
				setTheme(R.style.Theme_Dialog_Color_JustPink);
			} else {
				setTheme(R.style.Theme_Dialog_Color_FacebookBlue);
			}
		}

		// With no active account the popup closes before any service or view is created;
		// onDestroy's null check on notificationService covers this path.
		if (account == null) {
			finish();
			return;
		}

		preferences = account.getPreferences(getApplicationContext());
		notificationService = new FacebookDataService(getApplicationContext(), account, null);

		// By default marking read on close and showing over the lock screen are on, and turning
		// the screen on is off.
		this.markReadOnClose = preferences.getBoolean("pref_popup_markread", true);
		this.lockScreen = preferences.getBoolean("pref_popup_lockscreen", true);
		if (preferences.getBoolean("pref_popup_screen_on", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		if (markReadOnClose) {
			pendingReadIds = new HashSet<String>();
		}

		setContentView(R.layout.activity_popup);

		viewPager = (ViewPager) findViewById(R.id.viewflow);

		adapter = new NotificationAdapter(this);
		viewPager.setAdapter(adapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.viewflowindic);
		pageIndicator.setViewPager(viewPager);

		// One comment dialog is built here and reused for every reply; Done posts the trimmed text
		// only when it is non-empty and a notification is selected.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View commentView = li.inflate(R.layout.post_comment_dialog, null);
		commentInput = (EditText) commentView.findViewById(R.id.comment_input);

		builder.setView(commentView);
		builder.setIcon(android.R.drawable.ic_menu_edit);
		builder.setTitle(R.string.act_comment_post);
		builder.setPositiveButton(R.string.done,
				new DialogInterface.OnClickListener() {

					public final void onClick(DialogInterface dialog, int which) {
						final String str = commentInput.getText().toString().trim();
						if (selectedNotification != null && str != null && str.length() > 0) {
							new PostCommentTask(PopupActivity.this).execute(new String[]{str});
						}
					}
				});

		builder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {

					public final void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		dialog = builder.create();
		// ADJUST_PAN keeps the comment field visible above the soft keyboard.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		refreshNotifications();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (notificationService != null) {
			notificationService.clearCaches();
		}
		
		// The keyguard is re-enabled on every destroy, undoing the disable that onResume makes
		// when lockScreen is set.
		ScreenLock.reenableKeyguard();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent reaching the running popup reloads the list, so newly cached notifications
		// appear.
		refreshNotifications();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The keyguard is disabled on each resume while the preference is on, and re-enabled after
		// a comment post and in onDestroy.
		if (lockScreen) {
			ScreenLock.disableKeyguard(getApplicationContext());
		}

		refreshNotifications();
	}

	private void broadcastMarkRead(final String notificationId, boolean open) {
		// notificationId is a single id when Open is tapped and a comma-joined list from
		// markPendingAsRead; open tells the two apart.
		Intent intent = IntentFactory.createNotifPressIntent(notificationId, account.getId(), open, true);
		sendBroadcast(intent);
	}

	final void markPendingAsRead() {
		// The ids are joined with commas and the last comma is dropped, so ids a and b give "a,b"
		// in the set's unspecified order; clearing first means a second call sends nothing.
		if (markReadOnClose && pendingReadIds != null && !pendingReadIds.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String id : pendingReadIds) {
				sb.append(id).append(",");
			}
			pendingReadIds.clear();
			broadcastMarkRead(sb.substring(0, sb.length() - 1), false);
		}
	}

	private void refreshNotifications() {
		final List<FbNotification> unreadItems = notificationService.getCachedNotifications();

		// An empty or missing cache closes the popup without touching the current list.
		if (unreadItems != null && !unreadItems.isEmpty()) {
			notifications.clear();

			final HashMap<String, ZippedItem> zippedMap = notificationService != null ? notificationService.getCachedZippedItems() : null;

			for (FbNotification n : unreadItems) {
				// Notifications found in the zipped map are left out.
				if (!n.containsItem(zippedMap)) {
					notifications.add(n);
				}
			}

			// If filtering removed everything the popup finishes, though the indicator and adapter
			// below are still updated.
			if (notifications == null || notifications.isEmpty()) {
				finish();
			}

			// Page dots are shown only when there is more than one page.
			pageIndicator.setVisibility(notifications.size() > 1 ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}
}
