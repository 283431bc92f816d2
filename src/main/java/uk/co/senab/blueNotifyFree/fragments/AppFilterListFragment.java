package uk.co.senab.blueNotifyFree.fragments;

/**
 * The news-feed app filter editor. No screen of the app shows it; what the app uses is the
 * callback by which a filter change reaches the news feed (StreamActivity reloads its pages).
 */
public final class AppFilterListFragment {

	public interface OnFiltersChangedListener {
		void onFiltersChanged();
	}

	private AppFilterListFragment() {
	}
}
