/*
 * Shows two page lists, likes and managed, both built from the same list fragment with type 0 and
 * type 1. In single pane, initAccount hides the title strip and places both lists in action-bar
 * tabs over a ViewPager, and refresh reloads only the visible tab. In two panes refresh goes to
 * the base class and then to the second pane. The options menu drops the post item.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.PagesListFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.TabPagerAdapter;

public class PagesActivity extends FPlusActivity {
	private ViewPager pager;

	private TabPagerAdapter tabAdapter;

	@Override
	protected final void initAccount(final Bundle savedInstanceState,
			final Account2 account) {
		setContentView(R.layout.activity_pages);

		// pager and tabAdapter are created only here, so refresh's single-pane branch depends on
		// this having run.
		if (isSinglePane()) {
			View titles = findViewById(R.id.titles);
			titles.setVisibility(View.GONE);

			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.removeAllTabs();

			pager = (ViewPager) findViewById(R.id.view_pager);

			tabAdapter = new TabPagerAdapter(getSupportFragmentManager(),
					actionBar, pager);

			// The likes tab is added first with the selected flag, and both lists hide their own
			// headers because the tabs label them.
			FPlusFragment likes = (FPlusFragment) createFirstFragment();
			likes.setHeaderShown(false);
			tabAdapter.addFragmentTab(
					actionBar.newTab().setText(R.string.likes), likes,
					true);

			FPlusFragment managed = (FPlusFragment) createSecondFragment();
			managed.setHeaderShown(false);
			tabAdapter.addFragmentTab(
					actionBar.newTab().setText(R.string.managed), managed,
					false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Removes the post item from the menu the base class built. Returning true still shows the
		// menu.
		menu.removeItem(R.id.menu_post);

		return true;
	}

	@Override
	public final void refresh(final boolean fromPTR) {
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
	protected final Fragment createFirstFragment() {
		PagesListFragment fragment = new PagesListFragment();

		// Setup arguments
		Bundle args = new Bundle(1);
		// Only the type argument differs between the two fragments: 0 for likes here, 1 for
		// managed below.
		args.putInt("type", 0);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected final Fragment createSecondFragment() {
		PagesListFragment fragment = new PagesListFragment();

		// Setup arguments
		Bundle args = new Bundle(1);
		args.putInt("type", 1);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected final int getNavIndex() {
		return 8;
	}

}
