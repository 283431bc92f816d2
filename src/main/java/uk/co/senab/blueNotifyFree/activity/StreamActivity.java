/*
 * Shows the news feed as a swipeable pager with one list page per visible category, plus a post
 * view that opens either in a right-hand pane (landscape, dual pane) or in a sliding overlay. Once
 * the service is ready, CategoryLoadTask fetches the category list, drops those the service's
 * filter map hides, and rebuilds visibleCategories, which the pager adapter reads for page count,
 * titles and fragments. The long-press chooser on the title strip and the filter dialog reload or
 * edit that list in the same way. In the free edition a TokenRefreshTask may also run at startup.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.common.android.util.AndroidVersion;
import com.google.android.apps.analytics.easytracking.CustomVar;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.fragments.AppFilterListFragment;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;
import uk.co.senab.blueNotifyFree.fragments.StreamIncrementalListFragment;
import uk.co.senab.blueNotifyFree.fragments.StreamListFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.BasePagerAdapter;
import uk.co.senab.blueNotifyFree.fragments.helpers.SelectionListener;
import uk.co.senab.blueNotifyFree.model.NewsFeedCategory;
import uk.co.senab.blueNotifyFree.model.NewsFeedCategoryFilter;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.platform.SDK14;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class StreamActivity extends FPlusActivity implements View.OnLongClickListener,
		com.viewpagerindicator.TitlePageIndicator.b, AppFilterListFragment.OnFiltersChangedListener,
		StreamListFragment.OnPostClickListener, StreamListFragment.OnSavedPostListener {

	ViewPager viewPager;
	/**
	 * Latest filter map read from the service; it keeps its previous value (null at first)
	 * whenever the service is unavailable, and is what NewsFeedCategory.isFiltered checks when
	 * visibleCategories is rebuilt.
	 */
	HashMap<String, NewsFeedCategoryFilter> categoryFilters;

	/**
	 * Every category from the last successful load; the filter dialog lists these by index, so its
	 * which argument indexes this list.
	 */
	private List<NewsFeedCategory> categories;
	/**
	 * Categories actually paged; a load never leaves it empty, because a placeholder category is
	 * added when filters hide everything.
	 */
	private List<NewsFeedCategory> visibleCategories;
	private TitlePageIndicator titleIndicator;
	private StreamPagerAdapter pagerAdapter;
	/**
	 * Read once in initAccount; chooses StreamIncrementalListFragment over StreamListFragment for
	 * new pages.
	 */
	private boolean savePosition;

	private FrameLayout overlayLayout;
	/**
	 * Post last opened through showPost, kept so applyConfiguration can reopen it in the other
	 * layout after rotation.
	 */
	private Post currentPost;
	private Animation slideInAnimation, slideOutAnimation;

	private AlertDialog singleChoiceDialog;
	private AlertDialog multiChoiceDialog;

	public StreamActivity() {
		showProgress = false;
		savePosition = false;
		enableBinding();

		singleChoiceDialog = null;
		multiChoiceDialog = null;
	}

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		// Keep-screen-on is opt-in and applies only to this window.
		if (prefs.getBoolean("pref_newsfeed_screen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		boolean splitActionBar = prefs.getBoolean("pref_news_feed_split_action_bar", true);
		// The split action bar needs API 14 and is skipped in the free edition even when the
		// preference, on by default, asks for it.
		if (AndroidVersion.SDK_INT >= 14 && splitActionBar) {
			if (!AppUtils.isFreeEdition(this)) {
				SDK14.enableSplitActionbar(this);
			}
		}

		setContentView(R.layout.activity_stream);

		overlayLayout = (FrameLayout) findViewById(R.id.fragment_pager_overlay);

		categories = new ArrayList<NewsFeedCategory>();
		visibleCategories = new ArrayList<NewsFeedCategory>();

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The adapter reads visibleCategories, so that list must exist before setAdapter; it
		// starts empty and the pager has no pages until CategoryLoadTask fills it.
		pagerAdapter = new StreamPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// Only a launch carrying the STARTUP extra schedules sync alarms, so ordinary re-entries
		// do not reschedule them.
		if (getIntent().getBooleanExtra("STARTUP", false)) {
			scheduleSyncAlarms();
		}

		savePosition = prefs.getBoolean("pref_save_position", false);

		titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
		titleIndicator.setOnLongClickListener(this);
		titleIndicator.setOnCenterItemClickListener(this);
		titleIndicator.setViewPager(viewPager);

		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);

		// Free edition: the setup assistant is started on top of the stream until setup is
		// recorded as complete, and billing is turned on.
		if (AppUtils.isFreeEdition(this)) {
			if (!AppUtils.isSetupComplete(this)) {
				startActivity(IntentFactory.createSetupAssistantIntent());
			}
			billingEnabled = true;
		}
	}

	@Override
	protected final int getNavIndex() {
		return 0;
	}

	@Override
	protected final void applyConfiguration(Configuration configuration) {
		ViewGroup secondPaneLayout = (ViewGroup) findViewById(R.id.second_pane);
		if (null != secondPaneLayout) {
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				secondPaneLayout.setVisibility(View.VISIBLE);
				if (currentPost != null && isOverlayShown()) {
					showPost(currentPost, currentPost.getId(), true);
				}

				hideOverlay(false);
			} else {
				secondPaneLayout.setVisibility(View.GONE);
				if (currentPost != null
						&& null != getSupportFragmentManager().findFragmentById(R.id.second_pane)) {
					showPost(currentPost, currentPost.getId(), true);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open post overlay, with the slide-out, before leaving the activity.
		if (isOverlayShown()) {
			hideOverlay(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * May return null when the page fragment at the current position has not been created yet.
	 */
	private Fragment getCurrentFragment() {
		return pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
	}

	@Override
	protected ArrayList<CustomVar> onCreateCustomVars() {
		if (!AppUtils.isFreeEdition(this)) {
			return super.onCreateCustomVars();

		} else {
			ArrayList<CustomVar> customVars = new ArrayList<CustomVar>();
			customVars.add(new CustomVar(1, "theme", prefs.getString(
					"pref_color_theme", "facebook_blue"), 2));

			SharedPreferences defaultPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// -1 marks the count as not yet computed; once counted it is cached in the default
			// preferences and reused, so later account changes are not seen here.
			long numberAccounts = defaultPrefs.getLong("number_of_accounts", -1);
			if (numberAccounts < 0) {
				// We haven't grabbed it yet, so do the work
				numberAccounts = AccountLookup.getAccountCount(getApplicationContext());

				// Save the value
				defaultPrefs.edit().putLong("number_of_accounts", numberAccounts)
						.commit();
			}

			boolean multipleAccounts = numberAccounts > 1;

			customVars.add(new CustomVar(2, "multiple_accounts", String.valueOf(multipleAccounts),
					2));

			String refreshType = prefs.getString("pref_refresh_type",
					"polling");
			String interval = prefs.getString("pref_interval", "10");
			// Polling adds its interval, for example type polling with interval "10" gives
			// "polling, 10 minutes"; any other type is reported alone.
			StringBuilder newsfeedSync = new StringBuilder(refreshType);
			if ("polling".equals(refreshType)) {
				newsfeedSync.append(", " + interval + " minutes");
			}
			customVars.add(new CustomVar(3, "refresh_type", newsfeedSync.toString(),
					2));

			// If the package lookup fails, the version slot is left out and the other three are
			// still returned.
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				customVars.add(new CustomVar(4, "version_name", pinfo.versionName,
						2));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return customVars;
		}
	}

	/**
	 * Hides the overlay and turns off the Up affordance that showPost enabled; animate is false on
	 * rotation so the switch happens instantly.
	 */
	private void hideOverlay(boolean animate) {
		if (animate) {
			overlayLayout.startAnimation(slideOutAnimation);
		}
		overlayLayout.setVisibility(View.GONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	private boolean isOverlayShown() {
		return overlayLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the post in the right pane when the layout has two panes and the device is in
	 * landscape, reusing a PostFragment already there; otherwise a new PostFragment fills the
	 * overlay, slides in unless this is a rotation, and Up is enabled. In both cases the current
	 * pager page becomes the fragment's count listener, and the cast requires that page to
	 * implement SelectionListener.
	 */
	private void showPost(Post post, String postId, boolean isOrientationChange) {
		currentPost = post;
		FragmentManager fm = getSupportFragmentManager();

		PostFragment fragment;
		if (!isSinglePane() && AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape orientation and dual panes

			// We might already have the Fragment
			fragment = (PostFragment) fm.findFragmentById(R.id.second_pane);

			if (null == fragment) {
				fragment = new PostFragment();
				// commitAllowingStateLoss permits the commit even after the activity's state has
				// been saved, which can be the case around a configuration change.
				fm.beginTransaction().add(R.id.second_pane, fragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commitAllowingStateLoss();
			}
		} else {
			fragment = new PostFragment();
			showFragment(R.id.fragment_pager_overlay, fragment, false);

			if (!isOrientationChange) {
				overlayLayout.startAnimation(slideInAnimation);
			}
			overlayLayout.setVisibility(View.VISIBLE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		fragment.setCountListener((SelectionListener) getCurrentFragment());
		fragment.setPost(post, postId);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Fragment fragment = getCurrentFragment();
		boolean isStreamFragment = fragment != null && fragment instanceof StreamListFragment;
		boolean volumeScrolling = prefs.getBoolean("pref_news_feed_volume_scrolling",
				false);

		if (isStreamFragment && volumeScrolling) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					((StreamListFragment) fragment).scrollByKey(event);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Adapter backed by visibleCategories: page count, titles and new page fragments all read that
	 * list, so the list must be rebuilt before notifyDataSetChanged is called.
	 */
	private final class StreamPagerAdapter extends BasePagerAdapter implements
			com.viewpagerindicator.TitleProvider {
		public StreamPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return visibleCategories.size();
		}

		@Override
		public final Fragment getItem(int position) {
			// Each new page is bound to its category and keeps its selection highlighted only in
			// dual-pane layouts, where the chosen post stays visible beside the list.
			StreamListFragment fragment;
			if (savePosition) {
				fragment = new StreamIncrementalListFragment();
			} else {
				fragment = new StreamListFragment();
			}
			fragment.setCategoryAndReload(visibleCategories.get(position));
			fragment.setPersistentSelection(!isSinglePane());
			return fragment;
		}

		@Override
		public final int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and recreate every page on
			// notifyDataSetChanged, so no page keeps a category that was filtered out or moved.
			return PagerAdapter.POSITION_NONE;
		}

		// Page title shown by the indicator
		@Override
		public final String getTitle(int position) {
			return visibleCategories.get(position).getName();
		}

		public final Fragment getFragmentAt(int position) {
			// Looks up the fragment already attached for this position; null when that page has
			// not been instantiated.
			return findPagerFragment(getSupportFragmentManager(), viewPager, position);
		}

		/**
		 * For each page fragment that currently exists, rebinds it to the category at the same
		 * index, clears its posts and reloads; pages not yet created are skipped and load their
		 * category when they are made.
		 */
		public final void refreshFragments() {
			Fragment fragment;
			StreamListFragment streamFragment;
			NewsFeedCategory category;
			for (int i = 0, z = getCount(); i < z; i++) {
				fragment = getFragmentAt(i);
				if (fragment != null && fragment instanceof StreamListFragment) {
					streamFragment = (StreamListFragment) fragment;
					category = visibleCategories.get(i);
					streamFragment.setFeedCategory(category);
					streamFragment.clearPosts();
					streamFragment.refresh();
				}
			}
		}
	}

	@Override
	public final void onServiceReady() {
		if (categories == null || categories.isEmpty()) {
			new CategoryLoadTask(this).execute(false);

			if (AppUtils.isFreeEdition(this) && AppUtils.shouldRefreshAccessToken(this)) {
				new TokenRefreshTask(this).execute((Void) null);
			}
		}
	}

	@Override
	public final void onFiltersChanged() {
		pagerAdapter.refreshFragments();
	}

	@Override
	public final void onPostClicked(Post post) {
		showPost(post, post.getId(), false);
	}

	@Override
	public final void onPostSaved() {
		int i = 0;
		for (NewsFeedCategory c : visibleCategories) {
			if (!c.isSavedPosts()) {
				i++;
			} else {
				Fragment fragment = pagerAdapter.getFragmentAt(i);
				if (fragment != null && fragment instanceof StreamListFragment) {
					((StreamListFragment) fragment).setNeedsRefresh(true);
				}
				break;
			}
		}
	}

	@Override
	public final void refresh(boolean refresh) {
		StreamListFragment fragment = (StreamListFragment) getCurrentFragment();
		if (fragment != null) {
			if (refresh) {
				fragment.refresh();
			} else {
				fragment.refreshIfBound();
			}
		}
	}

	// Center title clicked: edit the filters if only the placeholder is shown, else refresh
	@Override
	public final void f_() {
		StreamListFragment fragment = (StreamListFragment) getCurrentFragment();

		// The placeholder is the only page exactly when filters hid every category, as set up by
		// the load task and the filter dialog.
		boolean allIsSelected = visibleCategories != null && visibleCategories.size() == 1
				&& visibleCategories.get(0).isFilterPlaceholder();
		if (allIsSelected) {
			showFilterDialog();

		} else if (fragment != null) {
			fragment.refreshNow();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.stream_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.menu_filters:
				startActivity(IntentFactory.createZippedItemsIntent(0));
				break;

			// Up closes an open overlay; with no overlay there is no break, so it falls through to
			// the base class.
			case android.R.id.home:
				if (isOverlayShown()) {
					onBackPressed();
					break;
				}

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onLongClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.newsfeed_filter);

		String[] items = new String[visibleCategories.size()];
		for (int i = 0, count = visibleCategories.size(); i < count; i++) {
			items[i] = visibleCategories.get(i).getName();
		}

		builder.setSingleChoiceItems(items, viewPager.getCurrentItem(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						viewPager.setCurrentItem(which, true);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new CategoryLoadTask(StreamActivity.this, true).execute(true);
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.edit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showFilterDialog();
				dialog.dismiss();
			}
		});

		singleChoiceDialog = builder.create();
		singleChoiceDialog.show();
		return true;
	}

	/**
	 * Lists every loaded category with a check box, ticked when the service's filter map does not
	 * hide it; does nothing while there is no service. Each tick is passed to the service at once,
	 * and OK rebuilds visibleCategories from the fresh map as CategoryLoadTask does, then also
	 * reloads the existing pages.
	 */
	final void showFilterDialog() {
		final FacebookRequestService service = getService();
		if (service != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.newsfeed_filter);

			HashMap<String, NewsFeedCategoryFilter> filters = service.getNewsFeedFilterMap();

			// Positions in items and selected match categories, which the click callback relies
			// on.
			String[] items = new String[categories.size()];
			boolean[] selected = new boolean[categories.size()];
			for (int i = 0, count = categories.size(); i < count; i++) {
				items[i] = categories.get(i).getName();
				selected[i] = !NewsFeedCategory.isFiltered(categories.get(i), filters);
			}

			builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean checked) {
					NewsFeedCategory category = categories.get(which);
					if (checked) {
						NewsFeedCategoryFilter filter = service.getNewsFeedFilter(category);
						if (filter != null) {
							getService().saveNewsFeedFilter(filter);
						}
					} else {
						getService().saveCategory(categories.get(which));
					}
				}
			});

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppUtils.log("NewsFeedCategoryFilters: "
							+ service.getNewsFeedFilters().toString());

					// Reads the map again after the edits; if the service is gone the previous
					// categoryFilters is reused.
					FacebookRequestService currentService = getService();
					if (currentService != null) {
						categoryFilters = currentService.getNewsFeedFilterMap();
					}

					visibleCategories.clear();
					for (int i = 0, count = categories.size(); i < count; i++) {
						if (!NewsFeedCategory.isFiltered(categories.get(i), categoryFilters)) {
							visibleCategories.add(categories.get(i));
						}
					}

					// The placeholder keeps the pager from having zero pages, and f_ recognises it
					// to reopen this dialog.
					if (visibleCategories.isEmpty()) {
						visibleCategories.add(new NewsFeedCategory("fc_tap_for_filters_id",
								getString(R.string.tap_to_edit_filters),
								0));
					}

					viewPager.getAdapter().notifyDataSetChanged();
					titleIndicator.a();
					// Unlike the load task, this path also rebinds and reloads page fragments
					// still attached.
					pagerAdapter.refreshFragments();

					boolean itemSelected = false;
					// Prefers the page whose category id is nf; when none matches, the first page
					// is selected.
					for (int i = 0, count = visibleCategories.size(); i < count; i++) {
						if ("nf".equals(visibleCategories.get(i).getId())) {
							viewPager.setCurrentItem(i);
							itemSelected = true;
							break;
						}
					}

					if (!itemSelected) {
						viewPager.setCurrentItem(0);
					}
					dialog.dismiss();
				}
			});

			multiChoiceDialog = builder.create();
			multiChoiceDialog.show();
		}
	}

	/**
	 * Loads the category list; its Boolean argument is passed to getNewsFeedCategories as the
	 * refresh flag. The one-argument constructor is used when the service becomes ready, the
	 * two-argument one, with a refresh_filters message, from the Refresh button.
	 */
	final class CategoryLoadTask extends FPlusAsyncTask<Boolean, Void, List<NewsFeedCategory>> {
		public CategoryLoadTask(Context context) {
			super(context);
		}

		public CategoryLoadTask(Context context, boolean disableScreen) {
			super(context, disableScreen, context.getString(R.string.refresh_filters));
		}

		@Override
		protected final void beforeTask() {
			updateProgress(false);
		}

		@Override
		protected final void afterTask() {
			updateProgress(true);
		}

		@Override
		protected final List<NewsFeedCategory> doInBackground(Boolean... params) {
			boolean refresh = params[0];
			FacebookRequestService service = getService();
			// A missing service yields null, which onPostExecute treats like an empty result.
			return service != null ? service.getNewsFeedCategories(refresh) : null;
		}

		@Override
		protected final void onPostExecute(List<NewsFeedCategory> result) {
			super.onPostExecute(result);

			// A null or empty result leaves categories, visibleCategories and the pages as they
			// were.
			if (result == null || result.isEmpty()) {
				return;
			}

			FacebookRequestService service = getService();
			if (service != null) {
				categoryFilters = service.getNewsFeedFilterMap();
			}

			// Replaces the whole list, so indexes used by the filter dialog refer to this result
			// from now on.
			categories = result;

			visibleCategories.clear();
			for (int i = 0, count = categories.size(); i < count; i++) {
				if (!NewsFeedCategory.isFiltered(categories.get(i), categoryFilters)) {
					visibleCategories.add(categories.get(i));
				}
			}

			if (visibleCategories.isEmpty()) {
				visibleCategories.add(new NewsFeedCategory("fc_tap_for_filters_id",
						getString(R.string.tap_to_edit_filters), 0));
			}

			viewPager.getAdapter().notifyDataSetChanged();
			titleIndicator.a();

			// Same selection rule as the filter dialog: nf if visible, else page 0.
			boolean itemSelected = false;
			for (int i = 0, count = visibleCategories.size(); i < count; i++) {
				if ("nf".equals(visibleCategories.get(i).getId())) {
					viewPager.setCurrentItem(i);
					itemSelected = true;
					break;
				}
			}

			if (!itemSelected) {
				viewPager.setCurrentItem(0);
			}
		}
	}

	/**
	 * Refreshes the access token when a connection is available; false covers no connection and no
	 * service. On success the current time is stored as pref_access_token_last_refresh in the
	 * active account's preferences, skipped when there is no active account.
	 */
	private final class TokenRefreshTask extends FPlusAsyncTask<Void, Void, Boolean> {
		public TokenRefreshTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final void afterTask() {
		}

		@Override
		protected final Boolean doInBackground(Void... params) {
			if (checkConnection()) {
				FacebookRequestService service = getService();
				if (service != null) {
					return service.refreshAccessToken();
				}
			}
			return false;
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Account2 account = AccountLookup.getActiveAccount(getApplicationContext());
				if (account != null) {
					account.getPreferences(getApplicationContext()).edit()
							.putLong("pref_access_token_last_refresh", System.currentTimeMillis())
							.commit();
				}
			}
		}
	}
}
