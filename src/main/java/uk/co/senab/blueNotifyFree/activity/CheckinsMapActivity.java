/*
 * Shows the user's checkins as a list and a map. On single-pane screens they appear as two
 * action-bar tabs in a view pager; otherwise they appear as two panes. A background task fetches
 * checkins through the request service, keeps them in the checkins field and pushes them to both
 * fragments. A load with the flag false that returns data starts one more load with the flag true.
 * List and map clicks open the checkin's post, except that a list click in two-pane mode hands the
 * checkin to the map pane.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Context;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;

import java.util.List;

import uk.co.senab.blueNotify.views.FPlusViewPager;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.fragments.CheckinFragment;
import uk.co.senab.blueNotifyFree.fragments.CheckinMapFragment;
import uk.co.senab.blueNotifyFree.fragments.CheckinsListFragment;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragmentInterface;
import uk.co.senab.blueNotifyFree.fragments.helpers.TabPagerAdapter;
import uk.co.senab.blueNotifyFree.model.Checkin;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class CheckinsMapActivity extends FPlusMapActivity implements
		CheckinMapFragment.OnMapItemClickListener,
		CheckinsListFragment.OnCheckinClickListener {

	private TabPagerAdapter pagerAdapter;
	/**
	 * Set only from a non-null load result; onMapItemClick indexes into it, so map clicks depend
	 * on a load having completed.
	 */
	private List<Checkin> checkins;

	@Override
	protected final void setUpContent() {
		setContentView(R.layout.activity_checkins_map);

		// Tabs are built only in single-pane mode; otherwise pagerAdapter stays null, and
		// onPostExecute uses that to tell the two modes apart.
		if (isSinglePane()) {
			FPlusViewPager viewPager = (FPlusViewPager) findViewById(R.id.view_pager);
			// Swiping is turned off, so only the tabs switch between list and map.
			viewPager.setDisableSwiping(true);

			findViewById(R.id.titles).setVisibility(View.GONE);

			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.removeAllTabs();

			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
					actionBar, viewPager);

			// The list tab is added first with the selected flag true, so the list shows first;
			// tags 0 and 1 match this insertion order.
			pagerAdapter.addFragmentTab(
					actionBar.newTab().setText(R.string.list).setTag(0),
					createListFragment(), true);

			pagerAdapter.addFragmentTab(
					actionBar.newTab().setText(R.string.map).setTag(1),
					new CheckinMapFragment(), false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.places_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_checkin:
			FragmentTransaction tx = getSupportFragmentManager()
					.beginTransaction();
			// Any checkin dialog still attached under the same tag is removed in the same
			// transaction, so at most one is shown, and the back stack entry lets Back undo the
			// transaction.
			Fragment prev = getSupportFragmentManager().findFragmentByTag(
					"checkin");
			if (prev != null) {
				tx.remove(prev);
			}
			tx.addToBackStack(null);

			CheckinFragment checkinFragment = new CheckinFragment();
			checkinFragment.show(tx, "checkin");
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public final void loadCheckins(boolean fromCache) {
		// doInBackground casts its parameters to Boolean[]
		new LoadCheckinsTask(this).execute(new Boolean[] { fromCache });
	}

	private final class LoadCheckinsTask extends FPlusAsyncTask {

		private boolean fromCache = false;

		public LoadCheckinsTask(Context context) {
			super(context);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// The field starts from the first parameter and may be flipped below; onPostExecute
			// reads its final value.
			this.fromCache = ((Boolean[]) params)[0];

			// With the flag true, the request is abandoned when checkConnection fails; with the
			// flag false, the connection is not checked here.
			if (this.fromCache && !checkConnection()) {
				return null;
			} else {
				FacebookRequestService service = getService();
				if (service != null) {
					List<Checkin> checkins = service
							.getCheckins(this.fromCache);
					// A null or empty result with the flag false falls back to a request with the
					// flag true; since the field is now true, onPostExecute will not queue a
					// further load.
					if (!fromCache && (checkins == null || checkins.size() == 0)) {
						this.fromCache = true;
						checkins = service.getCheckins(fromCache);
					}
					return checkins;
				} else {
					return null;
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			List<Checkin> checkins_ = (List<Checkin>) result;

			super.onPostExecute(checkins_);

			if (checkins_ != null) {
				checkins = checkins_;

				// A null adapter means two-pane mode, where the panes are fetched directly and
				// cast to their known fragment types.
				if (pagerAdapter != null) {
					int count = pagerAdapter.getCount();
					for (int x = 0; x < count; x++) {
						Fragment fragment = pagerAdapter.getItem(x);
						if (fragment instanceof CheckinsListFragment) {
							((CheckinsListFragment) fragment)
									.setCheckins(checkins);
						} else if (fragment instanceof CheckinMapFragment) {
							((CheckinMapFragment) fragment)
									.setCheckins(checkins);
						}
					}
				} else {
					((CheckinsListFragment) getFirstPane())
							.setCheckins(checkins);
					((CheckinMapFragment) getSecondPane()).setCheckins(checkins);
				}

				// Example: loadCheckins(false) returns three checkins, both fragments update, then
				// loadCheckins(true) runs once; that second run never chains again.
				if (!fromCache) {
					loadCheckins(true);
				}
			}
		}

		@Override
		protected final void beforeTask() {
			updateProgress(false);
			setLoading(false);
		}

		@Override
		protected final void afterTask() {
			updateProgress(true);
			setLoading(true);
		}

		/**
		 * isEnding is false from beforeTask and true from afterTask; in two-pane mode only the
		 * list pane receives it.
		 */
		private void setLoading(boolean isEnding) {
			if (isSinglePane()) {
				int count = pagerAdapter.getCount();
				for (int x = 0; x < count; x++) {
					Fragment fragment = pagerAdapter.getItem(x);
					if (fragment instanceof FPlusFragmentInterface) {
						((FPlusFragmentInterface) fragment)
								.showProgress(isEnding);
					}
				}
			} else {
				((FPlusFragmentInterface) getFirstPane()).showProgress(isEnding);
			}
		}
	}

	@Override
	protected final Fragment createListFragment() {
		CheckinsListFragment fragment = new CheckinsListFragment();
		// The list header shows only in two-pane mode.
		fragment.setHeaderShown(!isSinglePane());
		return fragment;
	}

	@Override
	protected final Fragment createMapFragment() {
		CheckinMapFragment fragment = new CheckinMapFragment();
		return fragment;
	}

	@Override
	protected final void reloadContent() {
		refreshContent();
	}

	private void openCheckin(final Checkin checkin) {
		startActivity(IntentFactory
				.createPostDialogIntent(checkin.getPostId(), false));
	}

	@Override
	public final void onCheckinClick(Checkin item) {
		if (!isSinglePane()) {
			CheckinMapFragment mapFragment = (CheckinMapFragment) getSecondPane();
			if (mapFragment != null) {
				mapFragment.showCheckin(item);
			}
		} else {
			openCheckin(item);
		}
	}

	@Override
	public final void onMapItemClick(int position) {
		Checkin c = checkins.get((int) position);
		openCheckin(c);
	}

}
