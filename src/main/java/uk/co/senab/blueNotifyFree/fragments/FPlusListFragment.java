/*
 * Abstract list fragment that keeps serializable items in a pull-to-refresh ListView and binds
 * them through an adapter that the subclass builds in setupAdapter. onCreate creates the items
 * list, and onCreateView inflates the layout and hands the inner ListView to onListViewCreated.
 * onActivityCreated then restores items, selection and choice mode around creating the adapter.
 * The fragment is its own refresh listener: a pull sets pendingRefresh and calls refresh(true),
 * and showProgress completes the pull once loading has finished. FPlusListAdapter reads the shared
 * items list directly, so subclasses change items and then notify the adapter.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.helpers.ItemCallback;

/**
 * This is the abstract parent class
 * 
 * You must call <code>super.onCreateView</code> for this to work correctly!!
 * For an adapter, just call <code>super.setAdapter(adapter)</code>
 *
 * @param <E> is the Serializable type of items that
 * this ListFragment will hold internally
 */
public abstract class FPlusListFragment<E extends Serializable> extends
        FPlusBaseListFragment implements PullToRefreshBase.OnRefreshListener, ItemCallback<E> {

    /**
     * Created with an initial capacity of 48 in onCreate and replaced on restore. FPlusListAdapter
     * reads this same list, so each change must be followed by notifyDataSetChanged.
     */
    protected List<E> items;
    protected ItemCallback<E> callback;

    private PullToRefreshListView pullToRefresh;
    /**
     * When true, the list uses single-choice mode, so a clicked row stays checked. The flag is
     * kept across saved state.
     */
    private boolean persistentSelection = false;
    private boolean pendingRefresh = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<E>(48);
    }

    public final ItemCallback<E> getCallback() {
        return callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the fragment is shown as a dialog, a tap outside it cancels the dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        if (savedInstanceState == null) {
            setupAdapter();
        } else {
            if (savedInstanceState.containsKey("items")) {
                items = (List<E>) savedInstanceState.getSerializable("items");
            }
            // We need to create the items List!
            if(items==null)
                items = new ArrayList<E>();
            setupAdapter();

            // list_position is saved only while the view exists. When it is missing, the default 1
            // selects the second row.
            getListView().setSelection(savedInstanceState.getInt("list_position", 1));

            if (savedInstanceState.containsKey("persistent_selection")) {
                persistentSelection = savedInstanceState.getBoolean("persistent_selection", false);
            }
        }

        // Applied on every start so that the list's choice mode matches the flag, whether it is
        // the default or restored.
        setPersistentSelection(persistentSelection);

        // A missing preference counts as true, so pull-to-refresh is turned off only by an
        // explicit false.
        if (!preferences.getBoolean("pref_pull_refresh", true)) {
            disablePullToRefresh();
        }

    }

    @Override
    public void onAttach(SupportActivity activity) {
        super.onAttach(activity);
        if(callback==null) {
            callback = this;
        }
    }

    /**
     * This creates the Layout and PullToRefresh system
     * Note: it uses R.layout.layout_pull_refresh_list
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_pull_refresh_list, container, false);

        pullToRefresh = (PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview);

        pullToRefresh.setOnRefreshListener(this);
        // Subclasses receive the inner ListView here, so they can configure it before
        // onActivityCreated sets the adapter.
        onListViewCreated((ListView) pullToRefresh.getRefreshableView(), inflater);

        return root;
    }

    @Override
    public final void onRefresh() {
        // The pull is marked pending first, so the showProgress calls from this refresh complete
        // the pull gesture instead of switching the empty view.
        pendingRefresh = true;
        refresh(true);
    }

    /**
     * This handles when a list is clicked in general
     *
     * When this is called, the callback is used in order to handle the result
     *
     * This calls onItemSelected()
     */
    @Override
    public void onItemClicked(ListView l, View v, int position) {
        // The check shows as a selection only in single-choice mode, which setPersistentSelection
        // turns on; with CHOICE_MODE_NONE it has no visible effect.
        l.setItemChecked(position, true);

        if (callback != null) {
            @SuppressWarnings("unchecked")
			E item = (E) l.getItemAtPosition(position);
            // A null item is not passed to the callback.
            if (item != null) {
                callback.onItemSelected(item);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("items", (Serializable) items);
        outState.putBoolean("persistent_selection", persistentSelection);

        // Both positions come from the ListView, so they are saved only while the view exists.
        if (getView() != null) {
            outState.putInt("list_position", getListView().getSelectedItemPosition());
            outState.putInt("checked_position", getListView().getCheckedItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    public final void scrollToTop() {
        ListView lv = getListView();
        if (lv != null) {
            lv.setSelection(0);
        }
    }

    @Override
    public final ListView getListView() {
        // Returns null before onCreateView has created the pull-to-refresh view.
        return pullToRefresh != null ? (ListView) pullToRefresh.getRefreshableView() : null;
    }

    public final void setPersistentSelection(boolean enabled) {
        persistentSelection = enabled;
        
        // Before the view exists, only the flag is stored; onActivityCreated applies it later
        // through this same method.
        if (getView() != null) {
            getListView().setChoiceMode(enabled ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        }
    }

    /**
     * This controls the progress bar functionality for the list
     */
    @Override
    public final void showProgress(boolean isEnding) {
        super.showProgress(isEnding);

        // With no pull pending, an empty list switches the empty-view flipper (the argument is
        // isEnding: 0 when a load ends, 1 while loading).
        // Otherwise the pull-to-refresh view is driven.
        if(!pendingRefresh && getView() != null) {
            if(items==null || items.isEmpty()) {
                ViewFlipper emptyView = (ViewFlipper) getListView().getEmptyView();

                if (emptyView != null) {
                    emptyView.setDisplayedChild(isEnding ? 0 : 1);
                }
            }
            else {
                if (isEnding) {
                    pullToRefresh.onRefreshComplete();
                } else {
                    pullToRefresh.setRefreshing(false);
                }
            }
        }

        // The pull completes only on an isEnding=true call made while visible and with
        // loadingCount at zero. pendingRefresh then clears, so later calls drive the views above
        // again.
        if (isEnding && pendingRefresh && loadingCount == 0 && isVisible()) {
            pullToRefresh.onRefreshComplete();
            pendingRefresh = false;
        }
    }

    /**
     * Method that is called after the basic list is set up and created
     */
    protected void onListViewCreated(ListView lv, LayoutInflater inflater) {
    }

    /**
     * Disables the Pull to Refresh system
     */
    protected final void disablePullToRefresh() {
        // Like refreshNow and the setters below, this needs pullToRefresh, which exists only after
        // onCreateView.
        pullToRefresh.setPullToRefreshEnabled(false);
    }

    public final void refreshNow() {
        pullToRefresh.setRefreshing();
    }

    protected static boolean isRefreshable() {
        return true;
    }

    protected final void setLastItemListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
        pullToRefresh.setOnLastItemVisibleListener(listener);
    }

    protected final void setScrollListener(AbsListView.OnScrollListener listener) {
        pullToRefresh.setOnScrollListener(listener);
    }

    protected final void setPullMode(PullToRefreshBase.Mode mode) {
        pullToRefresh.setMode(mode);
    }

    /**
     * Creates the adapter for the list.
     */
    protected abstract void setupAdapter();

    /**
     * Base adapter for subclasses. It counts and returns entries of the fragment's items list by
     * position and leaves getView to them.
     */
    protected abstract class FPlusListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        protected final LayoutInflater getInflater() {
            // The inflater is fetched lazily from the activity and cached. It stays null while the
            // fragment has no activity, so callers must handle null.
            if (inflater == null) {
                Context activity = getActivity();
                if (activity != null) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
            }

            return inflater;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public E getItemAt(int position) {
            // position must lie within items, because an out-of-range index throws from List.get.
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay stable when items changes.
            return position;
        }

        public final String getTitle() {
            // Title and subtitle come from the current session and are null when there is none.
            Account2 session = getSession();
            return session != null ? session.getTitle() : null;
        }

        public final String getSubtitle() {
            Account2 session = getSession();
            return session != null ? session.getSubtitle() : null;
        }
    }

    @Override
    public void onItemSelected(E item) {
    }

}
