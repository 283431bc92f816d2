/*
 * Shows the notification list and opens a post named by a launching intent. handleIntent stores
 * the post and profile ids from the extras and opens the post at once, and onStart opens it if
 * postId is still set and sends analytics events. openPost clears both fields first. It then
 * starts a separate post dialog in single pane, or loads the post into a PostFragment in the
 * second pane, creating that fragment if absent. Stopping the activity re-enables the keyguard.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.ScreenLock;
import uk.co.senab.blueNotifyFree.fragments.NotificationDialogFragment;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;

public class NotificationPostActivity extends FPlusActivity {

	/**
	 * Pending post and profile ids. openPost clears them as soon as it opens a post.
	 */
	String postId = null;
	String profileId = null;
	String accountToken = null;
	boolean openedFromNotification = false;

	@Override
	protected final void initAccount(final Bundle savedInstanceState,
			final Account2 account) {
		setContentView(R.layout.activity_notification_post);

		// Init service / account
		accountToken = account.getAccessToken();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.notifications_menu, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_mark_all_read:
			// Mark all as read
			NotificationDialogFragment dialog = (NotificationDialogFragment) getFirstPane();
			// The first pane is cast to NotificationDialogFragment, the type createFirstFragment
			// builds. The item counts as handled even when no pane exists.
			if (dialog != null) {
				dialog.markSelectedAsRead();
				AppUtils.showToast(this, "All notifications marked as read", true);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (postId != null) {
			// Send Analytic
			AnalyticsHelper.trackEvent("opened_notification",
					false, true);

			openPost(postId, profileId);
		}

		// Resetting the flag after tracking sends this event once per launching intent, not on
		// every restart.
		if (openedFromNotification) {
			AnalyticsHelper.trackEvent(
					"opened_from_notification", true, false);

			openedFromNotification = false;
		}
	}

	@Override
	protected void onStop() {
		// Call super
		super.onStop();

		// Re-enable the old lockscreen
		ScreenLock.reenableKeyguard();
	}

	@Override
	protected final Fragment createFirstFragment() {
		// Only show a header when not in single pane mode
		NotificationDialogFragment frag = new NotificationDialogFragment();
		frag.setHeaderShown(!isSinglePane());
		return frag;
	}

	@Override
	protected final int getNavIndex() {
		return 9;
	}

	/**
	 * Handles the incoming notification intent and opens the requested post.
	 * 
	 * @param intent
	 *            - notification intent
	 */
	@Override
	protected final void handleIntent(final Intent intent) {
		// Check whether we were opened from a popup or notification
		openedFromNotification = intent
				.getBooleanExtra(
						"extra_from_popup_or_notification", false);

		// Get Intent Data
		profileId = intent.getStringExtra("profile_id");
		postId = intent.getStringExtra("post_id");

		if (postId != null) {
			openPost(postId, profileId);
		}
	}

	private void openPost(final String postId, final String profileId) {
		// Reset to signal we're open
		this.postId = null;
		this.profileId = null;

		// Open the post
		if (postId != null) {
			if (isSinglePane()) {
				Intent i = IntentFactory.createPostDialogIntent(postId, false);
				startActivity(i);
			} else {
				FragmentManager fm = getSupportFragmentManager();
				PostFragment frag = (PostFragment) fm
						.findFragmentById(R.id.second_pane);
				// Reuses a PostFragment already in the second pane. commitAllowingStateLoss lets
				// the add go through even after state has been saved.
				if (frag == null) {
					frag = new PostFragment();
					fm.beginTransaction()
							.add(R.id.second_pane, frag)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.commitAllowingStateLoss();
				}

				// Reset retries
				frag.resetRetries();

				frag.setPostAndRecipient(postId, profileId);
			}
		}
	}
}
