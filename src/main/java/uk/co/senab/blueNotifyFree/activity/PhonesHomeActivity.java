/*
 * Builds the phone home screen: a paged grid of icons, a cover photo header, status, photo and
 * check-in buttons, and a sponsorship banner whose colours can tint the icons. initAccount
 * inflates the layout, opens the account database helper, wires the pager and registers the
 * unread-count receiver. onStart reloads the icon list from the database into the shared homeIcons
 * list, and the pager and grid adapters slice and draw that list. The shared badgeCount and
 * dataLoaded flags drive the badge and tinting. Background tasks, started once the service is
 * ready, load the cover photo and refresh the access token.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.util.DisplayUtils;
import com.cysario.oms.OmsManager;
import com.cysario.oms.OmsMessageListener;
import com.google.android.apps.analytics.easytracking.CustomVar;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.viewpagerindicator.CirclePageIndicator;

import greendroid.widget.AsyncImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;

import uk.co.senab.blueNotify.views.SponsorshipImageView;
import uk.co.senab.blueNotify.views.ViewPagerAdapter;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.FPlusApplication;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.ads.AdConfig;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.HomeIcon;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * onItemSelected and onImageShown are the callbacks these two interfaces require.
 */
public class PhonesHomeActivity extends FPlusActivity implements AdapterView.OnItemSelectedListener,
		SponsorshipImageView.ImageShownListener {

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private DatabaseHelper databaseHelper;
	private AsyncImageView coverPic;
	private TextView nameText;
	private ProgressBar coverProgressBar;
	private RelativeLayout homeRoot, coverPicContainer;

	private HomeScreenAdapter homeScreenAdapter;

	private IntentFilter updateFilter;

	/**
	 * dataLoaded turns true once the sponsor image has shown, which enables tinting.
	 * sponsorStarted makes sure an impression is tracked at most once per start/stop cycle.
	 */
	private boolean darkTheme = false, dataLoaded = false, sponsorStarted = false;
	
	private AdConfig.Sponsorship adManager;
	private SponsorshipImageView sponsorImage;

	private TranslateAnimation slideAnimation;

	/**
	 * Each grid item holds a HomeIcon, so a click hands launching over to that icon.
	 */
	private final AdapterView.OnItemClickListener iconClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final HomeIcon homeIcon = (HomeIcon) parent.getItemAtPosition(position);
			homeIcon.launch(PhonesHomeActivity.this);
		}
	};

	private final AdapterView.OnItemLongClickListener iconLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
				final long id) {
			final HomeIcon homeIcon = (HomeIcon) parent.getItemAtPosition(position);
			// Only favourite icons consume a long press; for the other types false is returned and
			// the event is not consumed.
			return homeIcon.getType() == HomeIcon.FAVOURITE;
		}
	};

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View view) {
			Intent intent = null;

			switch (view.getId()) {
				case R.id.cover_pic:
					// Clicking the cover photo opens the current user's own profile, using the
					// "me" id.
					intent = IntentFactory.createProfileIntent("me", true);
					PhonesHomeActivity.this.startActivity(intent);
					break;
				case R.id.status_linear_layout:
					openPost();
					break;
				case R.id.photo_linear_layout:
					showUploadDialog();
					break;
				case R.id.checkin_linear_layout:
					// Check-in goes through a custom-scheme URI that an intent filter resolves,
					// not through an explicit class.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://checkin"));
					PhonesHomeActivity.this.startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * These fields are set on the base class before its lifecycle runs, so they take effect before
	 * initAccount is called.
	 */
	public PhonesHomeActivity() {
		super();
		showProgress = false;
		billingEnabled = true;
		enableBinding();
	}

	@Override
	protected final void initAccount(final Bundle bundle, final Account2 account) {
		setContentView(R.layout.activity_home);

		// Bind Buttons
		final LinearLayout statusLinearLayout = (LinearLayout) findViewById(R.id.status_linear_layout);
		final LinearLayout photoLinearLayout = (LinearLayout) findViewById(R.id.photo_linear_layout);
		final LinearLayout checkinLinearLayout = (LinearLayout) findViewById(R.id.checkin_linear_layout);

		// Get Sponsorship Manager
		adManager = ((FPlusApplication) getApplicationContext()).getAdConfig().getSponsorship();

		// Picks the theme-specific icon set for untinted icons in HomeIconAdapter.
		darkTheme = AppUtils.safeEquals(AppUtils.getColorTheme(this, account), "dark");

		// The animation moves the whole root up by 58dp. Fill-after keeps it there until the end
		// listener below clears the animation and shrinks the header to 47dp, so the final layout
		// no longer depends on the animation.
		slideAnimation = new TranslateAnimation(0, 0, 0, DisplayUtils.dpToPx(this, -58));
		slideAnimation.setFillAfter(true);
		slideAnimation.setDuration(550);
		slideAnimation.setInterpolator(PhonesHomeActivity.this, android.R.anim.accelerate_decelerate_interpolator);
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationEnd(final Animation animation) {
				homeRoot.clearAnimation();
				coverPicContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(
						getApplicationContext(), 47)));
			}

			@Override
			public final void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public final void onAnimationStart(final Animation animation) {
			}
		});

		coverPic = (AsyncImageView) findViewById(R.id.cover_pic);
		nameText = (TextView) findViewById(R.id.name_text);
		coverProgressBar = (ProgressBar) findViewById(R.id.cover_pic_progress_bar);
		homeRoot = (RelativeLayout) findViewById(R.id.home_root);
		coverPicContainer = (RelativeLayout) findViewById(R.id.cover_pic_container);
		sponsorImage = (SponsorshipImageView) findViewById(R.id.sponsor_image);
		sponsorImage.setListener(this);

		if (account != null) {
			nameText.setText(account.getName());
		}

		// Set On Click Listeners
		statusLinearLayout.setOnClickListener(buttonClickListener);
		photoLinearLayout.setOnClickListener(buttonClickListener);
		checkinLinearLayout.setOnClickListener(buttonClickListener);
		
		// The helper obtained here is released in onDestroy. onFiltersChanged needs it to load
		// icons.
		databaseHelper = DatabaseHelperProvider.getHelper(getApplicationContext(), account.getId());

		viewPager = (ViewPager) findViewById(R.id.viewflow);
		// The adapter is created before onStart uses it to count pages and reload icons.
		homeScreenAdapter = new HomeScreenAdapter(this);
		viewPager.setAdapter(homeScreenAdapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.viewflowindic);
		pageIndicator.setViewPager(viewPager);

		updateFilter = new IntentFilter();
		updateFilter.addAction("uk.co.senab.blueNotify.UPDATE_FINISHED");
		// Each UPDATE_FINISHED broadcast carries a fresh unread count for the notifications badge.
		// The receiver is unregistered in onDestroy.
		registerReceiver(updateReceiver, updateFilter);

		// Sync alarms and the optional jump to the news feed happen only when the launching intent
		// marks a startup.
		if (getIntent().getBooleanExtra("STARTUP", false)) {
			scheduleSyncAlarms();
			if (prefs.getBoolean("pref_open_newsfeed_startup", false))
				startActivity(IntentFactory.createStreamIntent(false));
		}
		
		// If not in portrait mode, remove the cover photo container
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			coverPicContainer.setVisibility(View.GONE);
		}

		// The setup assistant opens on top of home until setup is reported complete.
		if (!AppUtils.isSetupComplete(this)) {
			startActivity(IntentFactory.createSetupAssistantIntent());
		}

		// Server messages: fetched about once a day, one shown at most once a day
		OmsManager omsManager = new OmsManager(this);
		omsManager.setAppName("friendcaster");
		// Server messages are told whether the pro upgrade was bought. The listener routes their
		// two buttons to the market page or the top-apps list.
		omsManager.setPro(BillingController.isPurchased(this, "fc_pro_upgrade"));
		omsManager.setMessageListener(new OmsMessageListener() {
			@Override
			public void onGoProClicked() {
				startActivity(IntentFactory.createMarketIntent(getPackageName()));
			}

			@Override
			public void onSeldaNiaClicked() {
				startActivity(IntentFactory.createTopAppsIntent(false));
			}
		});
		omsManager.checkForMessages();
	}

	@Override
	protected ArrayList<CustomVar> onCreateCustomVars() {
		// Paid editions keep the default variables; only the free edition reports theme, account
		// count, refresh type and version in slots 1 to 4.
		if (!AppUtils.isFreeEdition(this)) {
			return super.onCreateCustomVars();

		} else {
			ArrayList<CustomVar> vars = new ArrayList<CustomVar>();

			String theme = prefs.getString("pref_color_theme", "facebook_blue");
			vars.add(new CustomVar(1, "theme", theme, 2));

			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// A value of -1 means not yet cached. The account count is then looked up once and
			// stored, so later calls skip the lookup.
			long numAccounts = defaultPrefs.getLong("number_of_accounts", -1);
			if (numAccounts < 0) {
				numAccounts = AccountLookup.getAccountCount(getApplicationContext());
				defaultPrefs.edit().putLong("number_of_accounts", numAccounts).commit();
			}

			vars.add(new CustomVar(2, "multiple_accounts", String.valueOf(numAccounts > 1), 2));

			String refreshType = prefs.getString("pref_refresh_type", "polling");
			String interval = prefs.getString("pref_interval", "10");

			StringBuilder sb = new StringBuilder(refreshType);
			// With polling and an interval of 10 the value becomes "polling, 10 minutes"; any
			// other refresh type is reported by its name alone.
			if ("polling".equals(refreshType)) {
				sb.append(", " + interval + " minutes");
			}

			vars.add(new CustomVar(3, "refresh_type", sb.toString(), 2));

			try {
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				String version = info.versionName; // Version Name To Display
				// If the package lookup fails, slot 4 is left out and the first three variables
				// are still returned.
				vars.add(new CustomVar(4, "version_name", version, 2));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return vars;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only show the cover photo container in portrait mode
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			coverPicContainer.setVisibility(View.VISIBLE);
		} else {
			coverPicContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		if (databaseHelper != null) {
			DatabaseHelperProvider.releaseHelper(getApplicationContext(), databaseHelper);
		}
		super.onDestroy();
		// The platform throws IllegalArgumentException when the receiver is not registered, so
		// that case is ignored.
		try {
			unregisterReceiver(updateReceiver);
		} catch (IllegalArgumentException e) {
			// Not registered, ignore this exception
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// CLEAR_TOP brings an existing login activity forward and drops the activities
				// above it.
				Intent intent = new Intent("uk.co.senab.blueNotifyFree.action.LOGIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.menu_about:
				showDialog(1);
				break;
			case R.id.menu_changelog:
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.app.example/latest_mobile")));
				break;
			case R.id.menu_feedback:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://feedback.example/")));
				break;
			case R.id.menu_edit:
				// Request code 43 is matched in onActivityResult to bring the pager back to its
				// first page after editing.
				startActivityForResult(new Intent(this, HomeActivityList.class), 43);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onStart() {
		super.onStart();

		// On Filters Changed
		onFiltersChanged();

		final long timesOpened = prefs.getLong("pref_number_times_app_opened", 0);
		final boolean shownAlready = prefs.getBoolean("pref_shown_add_rating", false);
		// The rating prompt appears once, after at least ten opens. The shown flag is saved right
		// after show(), whatever button is pressed later.
		if (!shownAlready && timesOpened >= 10) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.add_rating_dialog_title)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.add_rating_dialog_text)
					.setPositiveButton(R.string.add_rating_dialog_market, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog, final int which) {
							startActivity(IntentFactory.createMarketIntent(getApplicationContext().getPackageName()));
						}
					}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					}).create().show();
			prefs.edit().putBoolean("pref_shown_add_rating", true).commit();
		}

		CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.viewflowindic);
		// A single page or none needs no dots, so the indicator is hidden.
		if (homeScreenAdapter.getCount() <= 1) {
			pageIndicator.setVisibility(View.GONE);
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
		}
		// Tracks an impression on a restart after the sponsor image has already loaded.
		// onImageShown covers the first load.
		if (dataLoaded && !sponsorStarted) {
			sponsorImage.trackImpression();
			sponsorStarted = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag lets the next onStart track a new impression.
		sponsorStarted = false;
	}

	@Override
	public final void refresh(final boolean startup) {
		// DO NOTHING
	}

	@Override
	protected final int getNavIndex() {
		return -1;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK leave the current page as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 43:
					viewPager.setCurrentItem(0);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id) {
			case 1:

				builder = new AlertDialog.Builder(this);
				// Dialog id 1 is the about box opened from the menu. Other ids return null.
				builder.setTitle(getString(R.string.about_title) + " " + getString(R.string.app_name));
				builder.setIcon(android.R.drawable.ic_menu_info_details);

				String versionName = null; // Version Name To Display

				try {
					PackageManager manager = getPackageManager();
					PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
					versionName = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// versionName stays null if the package lookup fails, and the about text is still
				// built with it.
				builder.setMessage(getString(R.string.about_text, versionName, "a2e82af"));

				dialog = builder.create();
				break;
		}

		return dialog;
	}

	@Override
	public void onResume() {
		// The badge comes from the bound service's unread list. Until the service is available,
		// the broadcast receiver or a later resume sets it.
		FacebookRequestService service = getService();
		if (service != null) {
			setBadgeCount(service.getUnreadNotifications().size());
		}
		super.onResume();
	}

	@Override
	public final void onServiceReady() {

		super.onServiceReady();

		final String url = prefs.getString("pref_cover_photo_url", null);
		final long updateTime = prefs.getLong("pref_cover_photo_last_update", 0);
		// The limit is 23 h 58 min, that is 82,800,000 + 3,480,000 = 86,280,000 ms since the last
		// update.
		final boolean hasMoreThanADay = AppUtils.hasElapsed(updateTime, DateUtils.HOUR_IN_MILLIS * 23 + DateUtils.MINUTE_IN_MILLIS * 58);

		if (url == null || hasMoreThanADay) {
			// Passing true makes the task check the connection before asking the service.
			new CoverPhotoTask(this).execute(new Boolean[] { true });
		} else {
			// A cached URL from the last day is shown at once, with no background task.
			setCoverPhoto(url);
		}

		if (AppUtils.shouldRefreshAccessToken(this)) {
			new RefreshTokenTask(this).execute(new Void[] { null });
		}

	}

	/**
	 * Notifying the pager adapter rebuilds the pages, so the notifications icon redraws with the
	 * new count.
	 */
	private void setBadgeCount(final int count) {
		badgeCount = count;
		homeScreenAdapter.notifyDataSetChanged();
	}

	private void setCoverPhoto(final String url) {
		if (url != null) {

			// Swap the https CDN host for the plain http one
			final String newUrl = url.replaceFirst("https://(.*)_(.*)net", "http://a1.sphotos.ak.fbcdn.net");

			coverPic.setOnImageViewLoadListener(imageLoadListener);
			coverPic.setUrl(newUrl);
			coverPic.setOnClickListener(buttonClickListener);
			coverPic.setVisibility(View.VISIBLE);

		} else {
			// A null URL hides the header. The slide runs only if the progress bar was still
			// showing, so the header collapses once and no later call starts it again.
			coverPic.setVisibility(View.GONE);
			coverPic.setOnClickListener(null);
			if (coverProgressBar.getVisibility() == View.VISIBLE) {
				homeRoot.startAnimation(slideAnimation);
			}
			coverProgressBar.setVisibility(View.GONE);
		}
	}

	AsyncImageView.OnImageViewLoadListener imageLoadListener = new AsyncImageView.OnImageViewLoadListener() {
		@Override
		public final void onLoadingStarted() {
		}

		@Override
		public final void onLoadingEnded(final AsyncImageView imageView) {
			// The name text is made visible only once the cover image has finished loading.
			nameText.setVisibility(View.VISIBLE);
		}

		// A failed load collapses the header in the same way as a null URL in setCoverPhoto.
		@Override
		public final void onLoadingFailed() {
			coverPic.setVisibility(View.GONE);
			coverPic.setOnClickListener(null);
			if (coverProgressBar.getVisibility() == View.VISIBLE) {
				homeRoot.startAnimation(slideAnimation);
			}
			coverProgressBar.setVisibility(View.GONE);
		}
	};

	private void onFiltersChanged() {

		try {
			// On an SQLException the previous list is kept, and the adapter is still notified.
			homeIcons = HomeIcon.getHomeIcons(databaseHelper, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		homeScreenAdapter.notifyDataSetChanged();
	}

	public class HomeScreenAdapter extends ViewPagerAdapter {

		private LayoutInflater inflater;
		final int iconsPerPage;

		public HomeScreenAdapter(final Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Below 160 dpi a page holds 6 icons. Otherwise the longer screen side in dp decides:
			// 800 px at density 1.5 is about 533 dp, so 9 icons; 1280 px at density 2.0 is 640 dp,
			// so 12 icons.
			if (DisplayUtils.getDensityDpi(getApplicationContext()) < 160) {
				iconsPerPage = 6;
			} else {
				final DisplayMetrics metrics = getResources().getDisplayMetrics();
				final float longDim = Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density;
				if (longDim < 640) {
					iconsPerPage = 9;
				} else {
					iconsPerPage = 12;
				}
			}
		}

		@Override
		public int getCount() {
			// This is a ceiling division: 14 icons at 9 per page gives 14/9 = 1 with remainder 5,
			// so 2 pages. An empty list gives 0 pages.
			final int size = homeIcons.size();
			int pager = size / iconsPerPage;
			if (size % iconsPerPage != 0) {
				pager++;
			}
			return pager;
		}

		@Override
		public final View createPage(final int position) {
			final GridView grid = (GridView) inflater.inflate(R.layout.activity_home_grid_screen, null);
			final List<HomeIcon> items = new ArrayList<HomeIcon>();
			// Page 1 at 9 per page covers indices 9 to 17. The loop stops at the list size, so
			// with 14 icons it takes 9 to 13.
			final int start = iconsPerPage * position;
			final int end = (position + 1) * iconsPerPage;
			final int maxSize = homeIcons.size();
			for (int i = start; i < end && i < maxSize; i++) {
				items.add(homeIcons.get(i));
			}
			grid.setAdapter(new HomeIconAdapter(PhonesHomeActivity.this, 0, items));
			grid.setOnItemSelectedListener(PhonesHomeActivity.this);
			grid.setOnItemClickListener(iconClickListener);
			grid.setLongClickable(true);
			grid.setOnItemLongClickListener(iconLongClickListener);
			return grid;
		}

	}

	/**
	 * Both adapters share these fields: onFiltersChanged replaces the list, and setBadgeCount
	 * updates the count.
	 */
	private List<HomeIcon> homeIcons = new ArrayList<HomeIcon>();

	private int badgeCount = 0;

	private final class HomeIconAdapter extends ArrayAdapter<HomeIcon> {

		public HomeIconAdapter(final Context context, final int textViewResourceId, final List<HomeIcon> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			ViewGroup group;

			if (convertView == null) {
				// A recycled view is reused, so every piece of state set below has to be reset for
				// each item.
				group = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_home_grid_item, null);
			} else {
				group = (ViewGroup) convertView;
			}

			final HomeIcon homeIcon = getItem(position);
			final AsyncImageView imageView = (AsyncImageView) group.findViewById(R.id.home_btn_icon);
			final String iconColor = adManager.getIconColor();
			// The badge is hidden first because a recycled view may still show a count from the
			// notifications icon.
			group.findViewById(R.id.home_btn_badge).setVisibility(View.GONE);

			switch (homeIcon.getType()) {
				case HomeIcon.FAVOURITE:
					// Favourites load a remote picture for the stored id and skip the tint and
					// theme icon below.
					final String url = AppUtils.getPictureUrl(false, homeIcon.getFaveId(), 1);
					imageView.setUrl(url);
					break;
				case HomeIcon.NOTIFICATIONS:
					final TextView badgeView = (TextView) group.findViewById(R.id.home_btn_badge);
					if (badgeCount > 0) {
						badgeView.setText(String.valueOf(badgeCount));
						badgeView.setVisibility(View.VISIBLE);
					} else {
						badgeView.setVisibility(View.GONE);
					}
					// Fall through below
				default:
					// Tinting needs the sponsor image to have shown, an active sponsorship and a
					// colour. If any of these is missing, the themed icon is used.
					if (dataLoaded && adManager.isActive() && iconColor != null) { 
						imageView.setImageDrawable(homeIcon.getTintedIcon(PhonesHomeActivity.this, iconColor));
					} else {
						imageView.setImageResource(homeIcon.getIconResourceForTheme(darkTheme));
					}
					break;
			}

			final TextView text = (TextView) group.findViewById(R.id.home_btn_title);
			text.setText(homeIcon.getTitle());
			if (dataLoaded && adManager.isActive() && iconColor != null) {
				text.setTextColor(Color.parseColor(iconColor));
			}

			return group;
		}

	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra counts as zero, which hides the badge.
			int unreadCount = intent.getIntExtra("extra_notif", 0);
			setBadgeCount(unreadCount);
		}
	};

	private final class CoverPhotoTask extends FPlusAsyncTask {

		public CoverPhotoTask(final Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			// beforeTask passes false to updateProgress and afterTask passes true, around the
			// background work.
			updateProgress(false);
		}

		@Override
		protected final void afterTask() {
			updateProgress(true);
		}

		@Override
		protected final Object doInBackground(final Object[] params) {
			// The first parameter asks for a connection check before fetching
			if (!((Boolean[]) params)[0] || checkConnection()) {
				final FacebookRequestService service = getService();
				if (service != null) {
					return service.getAccountId();
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute(result);
			// A null result takes the hide-and-collapse path in setCoverPhoto.
			setCoverPhoto((String) result);
		}
	}

	private final class RefreshTokenTask extends FPlusAsyncTask {

		public RefreshTokenTask(final Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final void afterTask() {
		}

		@Override
		protected final Object doInBackground(final Object[] params) {
			if (checkConnection()) {
				final FacebookRequestService service = getService();
				if (service != null) {
					return service.refreshAccessToken();
				}
			}
			// When offline or unbound, the task reports failure, so no refresh time is stored.
			return Boolean.FALSE;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute((Boolean) result);
			// Only a successful refresh stores the time on the active account, the value the
			// refresh-needed check in onServiceReady can rely on.
			if ((Boolean) result) {
				final Account2 account = AccountLookup.getActiveAccount(getApplicationContext());
				if (account != null) {
					account.getPreferences(getApplicationContext()).edit()
							.putLong("pref_access_token_last_refresh", System.currentTimeMillis()).commit();
				}
			}
		}
	}
	
	@Override
	public final void onImageShown() {
		// Setting dataLoaded before the reload lets the rebuilt grid pick up the sponsor tint.
		dataLoaded = true;
		onFiltersChanged();
		
		final String iconColor = adManager.getIconColor();
		if (adManager.isActive() && iconColor != null) {
			// The indicator dots take the same sponsor colour as the icons.
			pageIndicator.setFillColor(Color.parseColor(iconColor));
			pageIndicator.setStrokeColor(Color.parseColor(iconColor));
		}
		
		// The flag keeps this from counting twice when onStart has already tracked an impression
		// in the same cycle.
		if (!sponsorStarted) {
			sponsorImage.trackImpression();
			sponsorStarted = true;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// Each grid item layout contains home_btn, which shows the selected state.
		LinearLayout homeButton = (LinearLayout) view.findViewById(R.id.home_btn);
		homeButton.setSelected(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
