package uk.co.senab.blueNotify.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are plain views: subclasses give the page count and build each page
 * in createPage. Pages are rebuilt on notifyDataSetChanged, so changed data always shows.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

	/** Builds the view of the page at position; it is added to the pager by instantiateItem. */
	public abstract View createPage(int position);

	@Override
	public Object instantiateItem(View container, int position) {
		View page = createPage(position);
		((ViewGroup) container).addView(page);
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
