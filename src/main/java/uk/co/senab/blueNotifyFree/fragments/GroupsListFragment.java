/*
 * List of groups fetched through the request service, with each row showing a picture, a name and
 * a description. refresh runs GroupsTask, which fetches groups in the background and then, on the
 * UI thread, copies them into the shared items list and notifies the adapter. The task's before
 * and after hooks switch the progress state. Tapped groups are forwarded to the hosting activity
 * only when it implements OnGroupClickListener.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.support.v4.app.SupportActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.Group;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class GroupsListFragment extends FPlusListFragment {
	
	private FPlusListAdapter adapter; // Groups Adapter (recyclable)
	private OnGroupClickListener groupClickListener;

	public interface OnGroupClickListener {
    	void onGroupSelected(Group group);
    }

	@Override
	public final void onItemSelected(Serializable group) {
		onGroupSelected((Group) group);
	}
	
	@Override
    public void onAttach(SupportActivity activity) {
        super.onAttach(activity);
        
        try {
        	// An activity that does not implement the interface leaves the listener null, so taps
        	// do nothing.
        	groupClickListener = (OnGroupClickListener) activity;
        } catch (ClassCastException e) {
        }
    }

	@Override
	public final void refresh(boolean loadMore) {
		// loadMore is passed to the task as the first element of its parameter array.
		new GroupsTask(getActivity()).execute(new Boolean[]{Boolean.valueOf(loadMore)});
	}
	
	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListFragment.FPlusListAdapter() {
			
			// The session title is read once, when the adapter is built, and reused for every
			// row's image.
			private final String title = super.getTitle();

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				AsyncImageView icon = null;

				// A recycled row without a left_icon view came from another layout, so it is
				// dropped and a fresh row is inflated.
				if (row != null) {
					icon = (AsyncImageView) row.findViewById(R.id.left_icon);
					
					if (icon == null) { 
						row = null; 
					}
				}
				
				if (row == null) {
					// Without an activity there is no inflater, and the row is returned as null.
					if (getInflater() == null) return null;
					row = super.getInflater().inflate(R.layout.normal_list_item, null);
					icon = ((AsyncImageView)row.findViewById(R.id.left_icon));
				}

				Group group = (Group)getItemAt(position);
                
                final String url = AppUtils.getPictureUrl(true, group.getId(), 1);
                registerImage(icon);

                // The picture is set only when AppUtils returns a URL.
                if (url != null) {
                    icon.setUrl(url, title);
                }
                
                ((TextView) row.findViewById(R.id.topLine)).setText(group.getName());
                ((TextView) row.findViewById(R.id.bottomLine)).setText(group.getDescription());
				return row;
			}};
		super.setAdapter(adapter);
	}
	
	private void onGroupSelected(Group group) {
		if (groupClickListener != null)
			groupClickListener.onGroupSelected(group);
	}

	private final class GroupsTask extends FPlusAsyncTask {

		GroupsTask(Context context) {
			super(context);
		}
		
		@Override
		protected final Object doInBackground(Object[] params) {
			final boolean loadMore = ((Boolean[])params)[0];
			
			// A first load always runs, but loading more also needs checkConnection() to succeed.
			// Otherwise, or when there is no service, the result is null.
			if (!loadMore || checkConnection()) {
				FacebookRequestService service = getRequestService();
				if (service != null) {
					return service.getGroups(loadMore);
				}
			}
			
			return null;
		}
		
		@Override
		protected final void onPostExecute(Object groups) {
			List<Group> result = (List<Group>) groups;
			super.onPostExecute(result);
			
			// A null result, or a fragment that is no longer added, leaves the current list
			// unchanged.
			if (result != null && isAdded()) {
				items.clear();
				items.addAll(result);
		        adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected final void beforeTask() {
			// Puts the fragment in its loading state when the task starts; afterTask ends that
			// state with showProgress(true).
			showProgress(false);
		}
		
		@Override
		protected final void afterTask() {
			showProgress(true);
		}
	}
}
