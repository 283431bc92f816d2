/*
 * Base for fragment pager adapters, with a helper that finds an attached page fragment by
 * rebuilding its FragmentPagerAdapter tag from the pager id and index; a null pager gives null.
 */
package uk.co.senab.blueNotifyFree.fragments.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public abstract class BasePagerAdapter extends FragmentPagerAdapter {

	public static Fragment findPagerFragment(FragmentManager fm, ViewPager pager, int index) {
		return (null != pager) ? fm.findFragmentByTag(makeFragmentName(pager.getId(), index)) : null;
	}

	public BasePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
