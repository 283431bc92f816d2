/*
 * Keeps a ViewPager of fragments in step with the action bar's list navigation: swiping to a page
 * selects the matching navigation item, and choosing a navigation item moves the pager to that
 * page. The constructor attaches itself to the pager as adapter and page listener and shows page 0
 * without animation.
 */
package uk.co.senab.blueNotifyFree.fragments.helpers;

import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public final class ActionBarPagerAdapter extends FragmentPagerAdapter implements ActionBar.OnNavigationListener,
		ViewPager.OnPageChangeListener {

	private final ArrayList<Fragment> fragments;
	private final ActionBar actionBar;
	private final ViewPager viewPager;

	public ActionBarPagerAdapter(FragmentManager fm, ActionBar actionBar, ViewPager pager, ArrayList<Fragment> fragments) {
		super(fm);

		this.fragments = fragments;
		this.actionBar = actionBar;
		this.viewPager = pager;
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
		this.viewPager.setCurrentItem(0, false);
	}

	@Override
	public int getCount() {
		// The page count comes from the action bar, not from fragments, so the list needs at least
		// as many entries as there are navigation items or getItem fails.
		return actionBar.getNavigationItemCount();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Do nothing
	}

	@Override
	public void onPageSelected(int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		viewPager.setCurrentItem(itemPosition);
		return true;
	}
}
