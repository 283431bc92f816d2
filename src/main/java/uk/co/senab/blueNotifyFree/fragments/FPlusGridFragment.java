/*
 * Abstract grid fragment that shows serializable items in a pull-to-refresh grid with a text
 * filter field. onCreateView must run first, because it builds the views and wires the refresh,
 * click and filter listeners. onActivityCreated then fills or restores items and asks the
 * subclass, through updateAdapter, to bind them. A pull sets pendingRefresh and calls the
 * subclass's refresh, and showProgress later clears the flag and drives either the empty-view
 * flipper or the refresh indicator. Clicks look up the item in the adapter and pass it to
 * callback, which defaults to the fragment itself.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.helpers.ItemCallback;

@SuppressWarnings("boxing")
public abstract class FPlusGridFragment<E extends Serializable> extends FPlusFragment implements ItemCallback<E> {

    /**
     * Holds the items shown and is non-null after onActivityCreated. onSaveInstanceState casts it
     * to Serializable, so it must be a serializable list.
     */
    protected List<E> items;
    protected ItemCallback<E> callback;
    private GridView gridView;
    private EditText filterField;
    private PullToRefreshGridView pullToRefresh;
    /**
     * Set when the user pulls to refresh. While it is true, showProgress leaves the empty view and
     * the indicator alone until a visible isEnding=true call completes the pull.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
        	// On a fresh start, an items list assigned before this point is kept; only a null list
        	// is replaced with an empty one.
        	if (items == null)
        		items = new ArrayList<E>();
            updateAdapter();
        } else {
            // On restore, the saved list replaces items, and without the key an empty list is
            // used, so items is never null afterwards.
            if (savedInstanceState.containsKey("items")) {
                items = (List<E>) savedInstanceState.getSerializable("items");
            } else {
                items = new ArrayList<E>();
            }

            updateAdapter();

            // The saved selection is reapplied after updateAdapter has bound the restored items.
            if (savedInstanceState.containsKey("list_position")) {
                gridView.setSelection(savedInstanceState.getInt("list_position"));
            }
        }

        // Pull-to-refresh stays on unless the preference is explicitly false, because the default
        // true covers a missing key.
        if (!preferences.getBoolean("pref_pull_refresh", true)) {
            pullToRefresh.setPullToRefreshEnabled(false);
        }

    }

    @Override
    public void onAttach(SupportActivity activity) {
        super.onAttach(activity);
        // The fragment acts as its own callback only when none was assigned before attach, so an
        // earlier assignment is kept.
        if(callback==null) {
            callback = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_grid, container, false);
        pullToRefresh = (PullToRefreshGridView) root.findViewById(R.id.pull_to_refresh_gridview);
        gridView = (GridView) pullToRefresh.getRefreshableView();

        // A pull marks the refresh as pending before calling refresh(true), so the showProgress
        // calls from that load finish the pull gesture.
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                pendingRefresh = true;
                refresh(true);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                FPlusGridFragment.this.onItemClicked(adapter, view, pos);
            }
        });

        // showProgress casts this empty view to ViewFlipper, so the layout's android.R.id.empty
        // view must be a ViewFlipper.
        gridView.setEmptyView(root.findViewById(android.R.id.empty));

        filterField = (EditText) root.findViewById(R.id.filter);
        filterField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering needs the adapter set by updateAdapter to be an ArrayAdapter. Text
                // typed before any adapter is set is ignored.
                @SuppressWarnings("rawtypes")
				ArrayAdapter adapter = (ArrayAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("items", (Serializable) items);

        // The position is saved only when the grid exists, and onActivityCreated skips restoring
        // it when the key is missing.
        if (gridView != null) {
            outState.putInt("list_position", gridView.getSelectedItemPosition());
        }

        super.onSaveInstanceState(outState);
    }
    
    
    @Override
    public final void showProgress(boolean isEnding) {
        super.showProgress(isEnding);
        
        // With no pull pending, an empty list switches the empty-view flipper (the argument is
        // isEnding: child 0 when a load ends, 1 while loading). A non-empty list drives the pull-to-refresh view instead.
        if (!pendingRefresh && getView() != null) {
            if (items == null || items.isEmpty()) {
                ViewFlipper emptyView = (ViewFlipper) gridView.getEmptyView();

                if (emptyView != null) {
                    emptyView.setDisplayedChild(isEnding ? 0 : 1);
                }
            } else {
                if (isEnding) {
                    pullToRefresh.onRefreshComplete();
                } else {
                    pullToRefresh.setRefreshing(false);
                }
            }
        }

        // A pulled refresh is acknowledged on the first isEnding=true call while visible. The flag
        // then clears, and the branch above runs again.
        if (isEnding && pendingRefresh && isVisible()) {
            pullToRefresh.onRefreshComplete();
            pendingRefresh = false;
        }
    }

    /**
     * Only scrolls the grid back to its first item, and does nothing before onCreateView has run.
     */
    public final void bindToService() {
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }
    
    /**
     * Returns the filter text field, so subclasses can change its visibility.
     */
    protected final EditText unbindFromService() {
        return filterField;
    }

    protected final GridView getGridView() {
        return gridView;
    }

    protected abstract void updateAdapter();

    /**
     * The item is read through the adapter, so with an active filter the position refers to the
     * adapter's filtered data rather than to items.
     */
    protected void onItemClicked(AdapterView<?> adapter, View view, int position) {
        if (callback != null) {
            @SuppressWarnings("unchecked")
			E item = (E) adapter.getItemAtPosition(position);
            callback.onItemSelected(item);
        }
    }
    
    /**
     * Loads the items if the list is still empty.
     */
    @Override
    protected final void onServiceBound() {
        // Loads only when nothing is held yet, so a list restored from saved state or already
        // filled is not fetched again.
        if(items==null|| items.isEmpty()) {
            refreshIfBound();
        }
    }

    @Override
    public void onItemSelected(E item) {
    }

	@Override
	public abstract void refresh(boolean force);

}
