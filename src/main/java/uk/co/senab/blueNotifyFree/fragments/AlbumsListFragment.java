/*
 * Lists albums, and when no user id is set it also shows a recent albums section above them.
 * refresh() asks the request service for albums with a YourAlbumsTask and, only without a user id,
 * for recent albums with a RecentAlbumsTask. Those tasks call back into setAlbums and
 * setRecentAlbums, which keep albums whose getFbCount() is positive and notify the matching
 * adapter. setupAdapter stacks these sections in one MergeAdapter in the order: recent header,
 * loading view, recent list, albums header, albums list.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.Album;

public class AlbumsListFragment extends FPlusListFragment {
    /**
     * Rows from the base items list; recentAlbumsAdapter instead reads the albums field below.
     */
    private FPlusListAdapter albumsAdapter;
    private FPlusListAdapter recentAlbumsAdapter;

    private OnAlbumClickListener listener = null;

    /**
     * Package-private so that AlbumsListFragment$2 can read it directly.
     */
    ArrayList<Album> albums = new ArrayList<Album>();
    private String userId = null;

    private View loadingView;

    @Override
    public final void onItemSelected(Serializable item) {
        // Both overloads treat the selected item as an Album and forward it to the activity
        // listener.
        this.notifyAlbumClicked((Album) item);
    }

    @Override
    public final void onItemSelected(Object item) {
        this.notifyAlbumClicked((Album) item);
    }

    public static interface OnAlbumClickListener {
        public void onAlbumClick(Album album);
    }

    @Override
    public void onAttach(SupportActivity supportActivity) {
        super.onAttach(supportActivity);

        try {
            // A failed cast leaves listener null, so album clicks are ignored.
            listener = (OnAlbumClickListener) supportActivity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        disableAutoBind();

        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            userId = savedInstanceState.getString("uid");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("uid", userId);
    }

    public final void setUserId(String Id) {
        // A null id is stored but triggers no refresh.
        userId = Id;

        // If the fragment is already created and we have a user id, refresh
        if (null != getRequestService() && null != userId) {
            refreshIfBound();
        }
    }

    @Override
    public final void refresh(boolean fromUser) {
        // Get albums
        getRequestService().loadAlbumsAsync(userId, fromUser, new YourAlbumsTask(this));

        // If we don't have a friend specified, load recent albums
        if (null == userId) {
            getRequestService().loadMyAlbumsAsync(new RecentAlbumsTask(this));
        }
    }

    final void setLoadingVisible(boolean visible) {
        // loadingView stays null when setupAdapter built no recent section.
        if (null != loadingView) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void setRecentAlbums(List<Album> albumResult) {
        if (null != albumResult && isAdded()) {
            albums.clear();

            // Only albums with a positive getFbCount() are kept; an album with a count of 0 is
            // left out.
            for (Album album : albumResult) {
                if (album.getFbCount() > 0) {
                    albums.add(album);
                }
            }
            // Hides the loading view once recent albums arrive; RecentAlbumsTask.onRequestStart makes it
            // visible again.
            setLoadingVisible(false);
            recentAlbumsAdapter.notifyDataSetChanged();
        }
    }

    final void setAlbums(List<Album> albumResult) {
        if (null != albumResult && isAdded()) {
            // The albums list is replaced wholesale with the same positive-count filter.
            items.clear();

            for (Album album : albumResult) {
                if (album.getFbCount() > 0) {
                    items.add(album);
                }
            }
            albumsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void setupAdapter() {
        albumsAdapter = new AlbumsListFragment$1(this);

        // Whether the recent section exists is fixed by userId at the time setupAdapter runs.
        if (null == userId) {
            recentAlbumsAdapter = new AlbumsListFragment$2(this);
        }

        MergeAdapter adapter = new MergeAdapter();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        if (null != recentAlbumsAdapter) {
            // Add recent albums header view
            ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
            TextView headerText = (TextView) header.findViewById(R.id.fragment_header_title);
            headerText.setText(R.string.friends_recent_albums);
            // The false argument marks the header as not enabled, so it is not clickable.
            adapter.addView(header, false);

            // Add loading view
            ViewGroup loadingContainer = (ViewGroup) inflater.inflate(R.layout.loading, null);
            loadingView = loadingContainer.findViewById(R.id.loading_layout);
            // The loading view starts hidden; RecentAlbumsTask.onRequestStart shows it.
            setLoadingVisible(false);
            adapter.addView(loadingContainer, false);

            // Add recent albums
            adapter.addAdapter(recentAlbumsAdapter);
        }

        // Add the Your albums list header view
        if (null != recentAlbumsAdapter || isHeaderShown()) {
            ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
            TextView headerText = (TextView) header.findViewById(R.id.fragment_header_title);
            headerText.setText(R.string.your_albums);
            adapter.addView(header, false);
        }

        // Add Your albums adapter
        adapter.addAdapter(albumsAdapter);

        super.setAdapter(adapter);
    }

    private void notifyAlbumClicked(Album album) {
        if (null != listener) {
            listener.onAlbumClick(album);
        }
    }

    /**
     * These static tasks reach the fragment through getFragment(); a null fragment means the
     * result is dropped.
     */
    private static final class YourAlbumsTask extends FragmentTask {

        public YourAlbumsTask(AlbumsListFragment fragment) {
            super(fragment);
        }

        @Override
        protected final void onResult(Object object) {
            List<Album> albums = (List<Album>) object;

            AlbumsListFragment sf = (AlbumsListFragment) getFragment();
            if (null != sf) {
                sf.setAlbums(albums);
            }
        }
    }

    private static final class RecentAlbumsTask extends FragmentTask {

        public RecentAlbumsTask(AlbumsListFragment fragment) {
            super(fragment);
        }

        @Override
        protected final void onResult(Object object) {
            List<Album> albums = (List<Album>) object;

            AlbumsListFragment sf = (AlbumsListFragment) getFragment();
            if (null != sf) {
                sf.setRecentAlbums(albums);
            }
        }

        @Override
        protected final void onRequestStart() {
            AlbumsListFragment sf = (AlbumsListFragment) getFragment();
            if (null != sf) {
                sf.setLoadingVisible(true);
            }
        }
    }
}
