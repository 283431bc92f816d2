/*
 * Keeps a post stream current by fetching only posts newer than the top item, merging them in and
 * restoring the reader's position. A timer runnable is posted on resume and removed on pause. Both
 * the automatic and manual paths go through refresh(boolean). The page request reports back
 * through PageLoadCallback to onPageLoaded2, and the loadingPage flag blocks a second request
 * while one is in flight. For the news feed filter, the first visible post id is saved to
 * preferences on pause and scrolled back to when auto refresh is checked.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.SharedPreferences.Editor;
import android.widget.ListView;

import java.util.List;

import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.StreamPage;

public class StreamIncrementalListFragment extends StreamListFragment {

    /**
     * Reaches the fragment through FragmentTask's getFragment(), which can return null once the
     * fragment is gone, so the result is then dropped.
     */
    private static final class PageLoadCallback extends FragmentTask {

		public PageLoadCallback(StreamIncrementalListFragment streamListFragment) {
			super(streamListFragment);
		}

		@Override
		protected void onResult(Object result) {
			StreamPage page = (StreamPage)result;
			StreamIncrementalListFragment f = (StreamIncrementalListFragment) getFragment();
			if (f != null) {
				f.onPageLoaded2(page);
			}
		}
    }


    /**
     * Set when a page request starts and cleared in onPageLoaded2, so overlapping newer-page
     * requests are not issued.
     */
    private boolean loadingPage = false;
    
    // Refresh every 60 seconds
    private static long refreshIntervalMs = 60*1000;

    private final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Only refresh while the list is scrolled near the top
            if (getListView().getFirstVisiblePosition() < 5) {
                // Remove any pending refresh runnables
                handler.removeCallbacks(autoRefreshRunnable);

                // Load newer posts
                refresh(true);

                // Schedule the next refresh
                handler.postDelayed(autoRefreshRunnable, refreshIntervalMs);
            }
        }
    };
    
    

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(autoRefreshRunnable);

        if (isNewsFeedFilter()) {
        	String id = getFirstVisiblePostId();
	    	if (id != null) {
		        Editor e = preferences.edit();
		        e.putString("pref_stream_last_post_id", id);
		        e.commit();
	    	}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(autoRefreshRunnable, refreshIntervalMs);
    }
    
    @Override
    protected final boolean isAutoRefreshDisabled() {
    	// Restores the position saved in onPause, then returns true whether or not a refresh was
    	// started.
    	if (isNewsFeedFilter()) {
	        String id = preferences.getString("pref_stream_last_post_id", null);
	        if (id != null) {
	        	scrollToPost(id);
	        }
    	}
    	refreshIfBound();
        return true;
    }

    @Override
    public final void refresh() {
    	super.refresh(true);
    }

    @Override
    public final void refresh(boolean scrollToTop) {
        // With no items yet, the superclass does a full load; otherwise only posts newer than the
        // top item are requested.
        if (items.isEmpty()) {
            super.refresh(scrollToTop);

        } else if(!loadingPage){
        	loadZippedItems(getRequestService());

        	// The since value is the top item's time converted from ms to seconds plus one, e.g.
        	// 5000 ms gives "6", so the top post itself is excluded.
        	getRequestService().loadStreamPageAsync(true, (!items.isEmpty()? Long.toString((items.get(0).getTime() / 1000) + 1):null), null, feedCategory, new PageLoadCallback(this));
	        loadingPage = true;
        }
    }


    final void onPageLoaded2(StreamPage page) {
        loadingPage = false;
        if(page == null || page.isEmpty())
        	notifyListChanged();
        else {
            // Captured before the new posts are inserted above it, so the same post can be
            // scrolled back into view afterwards.
            String id = getFirstVisiblePostId();

	        super.addPosts(page.getPosts());
	        notifyListChanged();

	        if (isNewsFeedFilter() && id != null) {
	        	scrollToPost(id);
	        }
        }
    }

    @Override
    protected final void addPosts(List<Post> items) {
    	super.addPosts(items);
    }

    private String getFirstVisiblePostId() {
    	if (!items.isEmpty() && isVisible()) {
			ListView lv = getListView();
			if (lv != null) {
				int first = lv.getFirstVisiblePosition();
				int hheaders = lv.getHeaderViewsCount();
				// Header rows are not posts, so the lookup is clamped to the first row past them.
				if (first < hheaders) {
					first = hheaders;
				}
				Post p = (Post) lv.getItemAtPosition(first);
				if (p != null) {
     	    		return p.getId();
     	    	}
			}
    	}
    	return null;
    }

    private void scrollToPost(String id) {
    	final int position = indexOfPost(id);
		if (position != -1 && getView() != null) {
			final ListView lv = getListView();
			// Posted to the list so the selection is applied after the list has laid out the new
			// rows; the header count is added because the index ignores headers.
			lv.post(new Runnable() {
				public void run() {
					lv.setSelection(lv.getHeaderViewsCount()+position);
				}
			});
		}
    }
}
