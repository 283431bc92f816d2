/*
 * Shows three zipped lists as action bar tabs backed by a ViewPager. initAccount inflates the
 * layout and finds the pager, handleIntent reads the starting tab from the "tab" extra, and
 * onServiceReady builds one ZippedListFragment per tab with that tab selected. Refresh requests go
 * to the fragment in the first pane.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragmentInterface;
import uk.co.senab.blueNotifyFree.fragments.ZippedListFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.TabPagerAdapter;

/**
 * The Class ZippedItemsActivity.
 */
public class ZippedItemsActivity extends FPlusActivity {

	/** The selected tab. */
	private int selectedTab = 0;

	/** The view pager. */
	private ViewPager viewPager;

	/**
	 * Instantiates a new zipped items activity.
	 */
	public ZippedItemsActivity() {
		enableBinding();
	}

	@Override
	protected final void handleIntent(Intent i) {
		// A missing extra gives tab 0; any value other than 0, 1 or 2 makes every addFragmentTab
		// call below pass false for selected.
		selectedTab = i.getIntExtra("tab", 0);
	}

	@Override
	public final void onServiceReady() {
		try {
			ActionBar actionBar = getSupportActionBar();

			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Removing existing tabs first keeps a repeated call from stacking duplicate tabs.
			actionBar.removeAllTabs();

			TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), actionBar, viewPager);

			adapter.addFragmentTab(actionBar.newTab().setText("People").setTag(0), createTabFragment(0),
					selectedTab == 0);
			adapter.addFragmentTab(actionBar.newTab().setText("Apps").setTag(1), createTabFragment(1), selectedTab == 1);
			adapter.addFragmentTab(actionBar.newTab().setText("Notifications").setTag(2), createTabFragment(2),
					selectedTab == 2);

		} catch (IllegalStateException e) {
			// An IllegalStateException from the action bar or adapter is only logged, leaving
			// whichever tabs were added before it.
			Log.e("ZippedItemsActivity", "Could not set up tabs", e);
		}
	}

	@Override
	public final void refresh(boolean animate) {
		// The cast throws ClassCastException if the first-pane fragment does not implement
		// FPlusFragmentInterface; a null result is skipped.
		FPlusFragmentInterface frag = (FPlusFragmentInterface) getSupportFragmentManager().findFragmentById(
				R.id.first_pane);
		if (frag != null) {
			frag.refresh(animate);
		}
	}

	@Override
	protected final int getNavIndex() {
		return 1;
	}

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_zipped_items);

		if (isSinglePane()) {
			findViewById(R.id.titles).setVisibility(View.GONE);
		}

		// onServiceReady hands this pager to TabPagerAdapter, so it is still null there if
		// initAccount has not run yet.
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.zip_it_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button acts like Back; every other item goes to the base class.
			onBackPressed();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Creates the tab fragment.
	 * 
	 * @param position
	 *            the position
	 * @return the f plus fragment
	 */
	private static FPlusFragment createTabFragment(int position) {
		FPlusFragment frag = null;
		Bundle args = new Bundle();

		// The first two positions swap list types: position 0 (People) gets type 1 and position 1
		// (Apps) gets type 0, while position 2 keeps type 2. Any other position leaves frag null,
		// which is returned as is.
		switch (position) {
		case 0:
			frag = new ZippedListFragment();
			args.putInt("type", 1);
			break;
		case 1:
			frag = new ZippedListFragment();
			args.putInt("type", 0);
			break;
		case 2:
			frag = new ZippedListFragment();
			args.putInt("type", 2);
			break;
		}

		if (frag != null) {
			// Both settings are applied before the adapter attaches the fragment, the point after
			// which setArguments is no longer allowed.
			frag.setHeaderShown(false);
			frag.setArguments(args);
		}

		return frag;
	}
}
