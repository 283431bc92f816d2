/*
 * Ties action bar tabs to ViewPager pages, with each tab added through addFragmentTab paired with
 * a fragment at the same index. Selecting a tab moves the pager, and swiping the pager selects the
 * matching tab; reselecting a tab asks its fragment to scroll to top, rebind or refresh. The
 * constructor only attaches the adapter to the pager, so pages appear once tabs are added.
 */
package uk.co.senab.blueNotifyFree.fragments.helpers;

import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.FPlusGridFragment;
import uk.co.senab.blueNotifyFree.fragments.FPlusListFragment;

public final class TabPagerAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Indexed like the tab positions; 7 is only an initial capacity, not a limit.
	 */
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>(7);

	private final ActionBar actionBar;
	private final ViewPager viewPager;

	public TabPagerAdapter(FragmentManager fm, ActionBar actionBar, ViewPager pager) {
		super(fm);

		this.actionBar = actionBar;
		this.viewPager = pager;
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	public final void addFragmentTab(ActionBar.Tab tab, Fragment fr, boolean alsoSetAsSelected) {
		// A null tab or fragment is ignored, so tabs and fragments stay paired one to one.
		if (null != fr && null != tab) {
			fragments.add(fr);
			actionBar.addTab(tab.setTabListener(this));
			notifyDataSetChanged();

			if (alsoSetAsSelected) {
				// getPosition is read after addTab, when it holds the new tab's index; the jump is
				// not animated.
				viewPager.setCurrentItem(tab.getPosition(), false);
			}
		}
	}

	@Override
	public final int getCount() {
		// Matches fragments.size() only while every tab is added through addFragmentTab.
		return actionBar.getTabCount();
	}

	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Do nothing
	}

	@Override
	public final void onPageSelected(int position) {
		// Keeps the tab highlight in step with swipes, since onTabSelected only moves the pager.
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The checks run in this order and the first match wins; a fragment of any other type does
		// nothing on reselect.
		Fragment fragment = fragments.get(tab.getPosition());
		if (fragment instanceof FPlusListFragment) {
			((FPlusListFragment) fragment).scrollToTop();
		} else if (fragment instanceof FPlusGridFragment) {
			((FPlusGridFragment) fragment).bindToService();
		} else if (fragment instanceof FPlusFragment) {
			((FPlusFragment) fragment).refreshIfBound();
		}
	}

	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
