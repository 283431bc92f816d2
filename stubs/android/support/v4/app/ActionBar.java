// Stand-in for the ActionBar-fork support library's ActionBar: hands every call on to the window's
// own android.app.ActionBar, with tabs and list navigation mapped onto the framework's.
package android.support.v4.app;

import android.widget.SpinnerAdapter;

@SuppressWarnings("deprecation")
public class ActionBar {

	public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;
	public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

	public interface OnNavigationListener {
		boolean onNavigationItemSelected(int itemPosition, long itemId);
	}

	public interface TabListener {
		void onTabSelected(Tab tab, FragmentTransaction ft);

		void onTabUnselected(Tab tab, FragmentTransaction ft);

		void onTabReselected(Tab tab, FragmentTransaction ft);
	}

	public class Tab {
		final android.app.ActionBar.Tab tab;

		Tab(android.app.ActionBar.Tab tab) {
			this.tab = tab;
		}

		public Tab setText(int resId) {
			tab.setText(resId);
			return this;
		}

		public Tab setText(CharSequence text) {
			tab.setText(text);
			return this;
		}

		public Tab setTag(Object tag) {
			tab.setTag(tag);
			return this;
		}

		/** The listener gets a transaction of the activity's fragments, committed after it returns. */
		public Tab setTabListener(final TabListener listener) {
			tab.setTabListener(new android.app.ActionBar.TabListener() {
				@Override
				public void onTabSelected(android.app.ActionBar.Tab t, android.app.FragmentTransaction unused) {
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					listener.onTabSelected(Tab.this, ft);
					ft.commitAllowingStateLoss();
				}

				@Override
				public void onTabUnselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction unused) {
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					listener.onTabUnselected(Tab.this, ft);
					ft.commitAllowingStateLoss();
				}

				@Override
				public void onTabReselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction unused) {
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					listener.onTabReselected(Tab.this, ft);
					ft.commitAllowingStateLoss();
				}
			});
			return this;
		}

		public int getPosition() {
			return tab.getPosition();
		}
	}

	final FragmentActivity activity;
	final android.app.ActionBar bar;

	ActionBar(FragmentActivity activity, android.app.ActionBar bar) {
		this.activity = activity;
		this.bar = bar;
	}

	public void setNavigationMode(int mode) {
		bar.setNavigationMode(mode);
	}

	public void removeAllTabs() {
		bar.removeAllTabs();
	}

	public Tab newTab() {
		return new Tab(bar.newTab());
	}

	public void addTab(Tab tab) {
		bar.addTab(tab.tab);
	}

	public int getTabCount() {
		return bar.getTabCount();
	}

	public void setSelectedNavigationItem(int position) {
		bar.setSelectedNavigationItem(position);
	}

	public int getNavigationItemCount() {
		return bar.getNavigationItemCount();
	}

	public boolean isShowing() {
		return bar.isShowing();
	}

	public void hide() {
		bar.hide();
	}

	public void show() {
		bar.show();
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		bar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
		bar.setListNavigationCallbacks(adapter, callback == null ? null : callback::onNavigationItemSelected);
	}
}
