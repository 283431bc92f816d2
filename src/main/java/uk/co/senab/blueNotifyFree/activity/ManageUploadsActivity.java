/*
 * Shows uploads in two lists, in progress and completed, kept current by a bound
 * PhotoUploadService. onStart binds the service, and on connection the activity registers
 * uploadListener and loads the whole queue into the in-progress list. Progress and queue changes
 * then arrive through that listener until onStop detaches it and unbinds. In single pane the two
 * lists become action-bar tabs over a ViewPager, otherwise they go in separate panes. Clicking an
 * upload opens a photo's page in a browser, or for a video first fetches its playable link in the
 * background.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Queue;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.UploadsListFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.TabPagerAdapter;
import uk.co.senab.blueNotifyFree.model.PhotoUpload;
import uk.co.senab.blueNotifyFree.model.Video;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;
import uk.co.senab.blueNotifyFree.services.PhotoUploadService;

public class ManageUploadsActivity extends FPlusActivity implements
		UploadsListFragment.OnUploadClickListener {

	// UI
	private UploadsListFragment completedFragment;
	/**
	 * Each fragment field is set by its factory method and is null before that, which is why
	 * uploadListener checks them.
	 */
	private UploadsListFragment inProgressFragment;
	private ViewPager pager;
	private TabPagerAdapter tabAdapter;

	// Misc
	private boolean serviceBound = false;
	private PhotoUploadService uploadService;

	/**
	 * Tab index from the launching intent. It is stored as well as applied, since the pager may
	 * not exist yet when the intent arrives.
	 */
	private int selectedTab = 0;

	// Listeners
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name,
				final IBinder service) {
			// We've bound to PhotoUploadService, cast the IBinder and get
			// the PhotoUploadService instance
			PhotoUploadService.LocalBinder binder = (PhotoUploadService.LocalBinder) service;
			// The cast works only for a service running in this process that returns its
			// LocalBinder.
			uploadService = binder.getService();

			// Set Upload Service listener
			uploadService.setListener(uploadListener);

			Queue<PhotoUpload> uploads = uploadService.getQueue();
			// A null upload makes onItemUpdated take the whole-queue branch, filling the
			// in-progress list on first connection.
			uploadListener.onItemUpdated(uploads, null);
		}

		@Override
		public final void onServiceDisconnected(final ComponentName arg0) {
			uploadService = null;
		}
	};

	private PhotoUploadService.UploadListener uploadListener = new PhotoUploadService.UploadListener() {

		@Override
		public final void onItemUpdated(final Queue<PhotoUpload> uploads,
				final PhotoUpload upload) {
			// A non-null upload updates only that item's progress; a null one reloads the list
			// from the full queue.
			if (inProgressFragment != null && upload != null) {
				inProgressFragment.updateProgress(upload);
			} else if (inProgressFragment != null) {
				inProgressFragment.setUploads(uploads);
				inProgressFragment.refreshIfBound();
			}
		};

		@Override
		public final void onQueueChanged(final Queue<PhotoUpload> uploads) {
			if (completedFragment != null) {
				inProgressFragment.setUploads(uploads);
				inProgressFragment.refreshIfBound();
				completedFragment.refreshIfBound();
			}
		}
	};

	public ManageUploadsActivity() {
		super();
		// Binding is enabled in the constructor, before any lifecycle callback of the base class
		// runs.
		enableBinding();
	}

	@Override
	protected final void handleIntent(final Intent intent) {
		// Reads the tab index from the "tab" extra, defaulting to 0 when it is absent, and shows it.
		selectedTab = intent.getIntExtra("tab", 0);
		if (pager != null) {
			pager.setCurrentItem(selectedTab);
		}
	}
	
	@Override
	public final void refresh(final boolean fromPTR) {
		// In single pane only the visible tab's fragment is refreshed, looked up by pager
		// position. pager and tabAdapter exist only in single pane, so this branch depends on
		// initAccount having run.
		if (isSinglePane()) {
			FPlusFragment current = (FPlusFragment) tabAdapter
					.getItem(pager.getCurrentItem());
			if (current != null) {
				((FPlusFragment) current).refresh(fromPTR);
			}
		} else {
			// Call super, which calls base fragment's refresh
			super.refresh(fromPTR);
			FPlusFragment second = (FPlusFragment) getSecondPane();
			if (second != null) {
				second.refresh(fromPTR);
			}
		}
		
	}

	@Override
	protected final int getNavIndex() {
		return -1; // Special Case
	}

	@Override
	protected final void initAccount(final Bundle savedInstanceState,
			final Account2 account) {
		setContentView(R.layout.activity_uploads);

		// Tabs are built only in single pane. The title strip is hidden, and the in-progress tab
		// is added first with the selected flag, followed by the completed tab.
		if (isSinglePane()) {
			View titles = findViewById(R.id.titles);
			titles.setVisibility(View.GONE);

			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.removeAllTabs();

			pager = (ViewPager) findViewById(R.id.view_pager);

			tabAdapter = new TabPagerAdapter(getSupportFragmentManager(),
					actionBar, pager);

			FPlusFragment in_progress = (FPlusFragment) createFirstFragment();
			in_progress.setHeaderShown(false);
			tabAdapter.addFragmentTab(
					actionBar.newTab().setText(R.string.in_progress),
					in_progress, true);

			FPlusFragment completed = (FPlusFragment) createSecondFragment();
			completed.setHeaderShown(false);
			tabAdapter.addFragmentTab(
					actionBar.newTab().setText(R.string.completed), completed,
					false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// No Menu on this Activity
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final Fragment createFirstFragment() {
		UploadsListFragment fragment = new UploadsListFragment();

		// Setup arguments
		Bundle args = new Bundle(1);
		// Only the type argument distinguishes the two lists: 0 for the fragment kept as
		// inProgressFragment, 1 for completedFragment.
		args.putInt("type", 0);
		fragment.setArguments(args);

		// Keeping the instance lets uploadListener update this list directly from service
		// callbacks.
		inProgressFragment = fragment;
		return fragment;
	}

	@Override
	protected final Fragment createSecondFragment() {
		UploadsListFragment fragment = new UploadsListFragment();

		// Setup arguments
		Bundle args = new Bundle(1);
		args.putInt("type", 1);
		fragment.setArguments(args);

		completedFragment = fragment;
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Bind to PhotoUploadService
		Intent intent = new Intent(this, PhotoUploadService.class);
		// bindService's result is kept so that onStop unbinds only after a successful bind.
		// BIND_AUTO_CREATE creates the service if it is not already running.
		serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();

		// The listener is cleared before unbinding so the service stops calling into this stopped
		// activity.
		if (uploadService != null) {
			uploadService.setListener(null);
			uploadService = null;
		}

		if (serviceBound) {
			// Unbind from the service
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	@Override
	public final void onUploadClick(final PhotoUpload upload) {
		String fbId = upload.getFbId();
		// An upload without an fbId cannot be opened, so only a toast is shown.
		if (fbId != null) {
			if (upload.isPhotoType()) {
				// Open the photo up in the browser
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(IntentFactory.createPhotoUrl(fbId)));
				startActivity(viewIntent);
			} else {
				// Since videos may not be ready to be viewed yet, we have to
				// request the data again.
				new VideoLinkTask(ManageUploadsActivity.this).execute(fbId);
			}
		} else {
			AppUtils.showToast(this, getString(R.string.unable_to_open), false);
		}
	}

	private final class VideoLinkTask extends FPlusAsyncTask {

		public VideoLinkTask(final Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			ManageUploadsActivity.this.updateProgress(false);
		}

		@Override
		protected final Object doInBackground(final Object... args) {
			// This function is called on a background thread to prevent the UI
			// from locking up.
			String arg = (String) args[0];
			String result = null;

			// Returns null when the service is missing or returns no video. onPostExecute reports
			// that as the video still processing.
			FacebookRequestService service = ManageUploadsActivity.this.getService();
			if (service != null) {
				Video v = service.getVideo(arg);

				if (v != null) {
					result = v.getSrcFull();
				}
			}

			return result;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			String url = (String) result;

			// Call super
			super.onPostExecute(url);

			// Load in URL
			if (url != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// Setting the type explicitly makes the chooser list apps that handle video/mp4
				// for the full-size source URL.
				intent.setDataAndType(Uri.parse(url), "video/mp4");

				Intent chooser = Intent.createChooser(intent,
						getString(R.string.videos));
				startActivity(chooser);
			} else {
				AppUtils.showToast(context, getString(R.string.video_processing_message),
						false);
			}
		}

		@Override
		protected final void afterTask() {
			ManageUploadsActivity.this.updateProgress(true);
		}

	}
}
