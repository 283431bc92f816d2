// Stand-in for the ActionBar-fork support library's FragmentPagerAdapter: a (r7) PagerAdapter whose
// pages are fragments added to the pager and tagged with makeFragmentName; pages that leave the
// pager are detached (kept in the FragmentManager) and attached again when they come back.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager manager;
	private FragmentTransaction pending;

	public FragmentPagerAdapter(FragmentManager fm) {
		this.manager = fm;
	}

	public abstract Fragment getItem(int position);

	protected static String makeFragmentName(int viewId, int index) {
		return "pager:" + viewId + ":" + index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (pending == null) {
			pending = manager.beginTransaction();
		}
		Fragment f = manager.findFragmentByTag(makeFragmentName(container.getId(), position));
		if (f != null) {
			pending.attach(f);
		} else {
			f = getItem(position);
			pending.add(container, f, makeFragmentName(container.getId(), position));
		}
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (pending == null) {
			pending = manager.beginTransaction();
		}
		pending.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (pending != null) {
			FragmentTransaction tx = pending;
			pending = null;
			tx.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
