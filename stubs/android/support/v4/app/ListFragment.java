// Stand-in for the ActionBar-fork support library's ListFragment: a fragment around the ListView in
// its view (the view itself, or the child with id android.R.id.list), passing item clicks to
// onListItemClick.
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListFragment extends Fragment {

	private ListAdapter adapter;
	private ListView list;

	public ListView getListView() {
		View root = getView();
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		ListView found = root instanceof ListView ? (ListView) root : (ListView) root.findViewById(android.R.id.list);
		if (found == null) {
			throw new RuntimeException("Content has no ListView with id android.R.id.list");
		}
		if (found != list) {
			list = found;
			list.setOnItemClickListener((parent, v, position, id) -> onListItemClick(list, v, position, id));
			if (adapter != null) {
				list.setAdapter(adapter);
			}
		}
		return list;
	}

	public void setListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (getView() != null) {
			getListView().setAdapter(adapter);
		}
	}

	@Override
	void performCreateView(LayoutInflater inflater, ViewGroup parent) {
		super.performCreateView(inflater, parent);
		if (view instanceof ListView || (view != null && view.findViewById(android.R.id.list) instanceof ListView)) {
			getListView(); // binds the adapter and the click listener to the new list
		}
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
