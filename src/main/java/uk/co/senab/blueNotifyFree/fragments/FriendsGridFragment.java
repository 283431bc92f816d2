/*
 * Grid of the members of one friend list, loaded through the request service and shown as pictures
 * with names. setFriendList stores the list and loads it at once when the service is available;
 * otherwise the base class loads it when the service binds and items is empty. FriendsTask reports
 * the start and the result back to the fragment, which swaps in the returned members and rebuilds
 * an ArrayAdapter over them. A tapped friend reaches the hosting activity only when the activity
 * implements OnFriendClickListener.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.FriendList;
import uk.co.senab.blueNotifyFree.model.User;

@SuppressWarnings("rawtypes")
public class FriendsGridFragment extends FPlusGridFragment {

    public interface OnFriendClickListener {
    	void onFriendClick(User friend);
    }

	private FriendList friendList = null;
	private OnFriendClickListener friendClickListener;
	
	@Override
	public final void onItemSelected(Serializable friend) {
		onFriendSelected((User) friend);
	}
	
    @Override
    public void onAttach(SupportActivity activity) {
        super.onAttach(activity);
        
        // The listener is optional, so an activity that does not implement the interface leaves it
        // unset and taps are ignored.
        try {
        	friendClickListener = (OnFriendClickListener) activity;
        } catch (ClassCastException e) {
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        // The base class returns the filter field here, and showing it lets the user filter
        // friends by text.
        unbindFromService().setVisibility(View.VISIBLE);
	}
    
    public final void setFriendList(FriendList friendList) {
    	this.friendList = friendList;
    	
    	if (getRequestService() != null) {
    		refreshIfBound();
    	}
    }

	@Override
	public final void refresh(boolean loadMore) {
		// The boolean is passed straight to the service; a pull in the base class calls this
		// method with true.
		getRequestService().loadFriendListMembersAsync(friendList, loadMore, new FriendsTask(this));
	}
	
	final void setFriends(List<User> members) {
		// Results arriving when the fragment is no longer added, or a null list, are dropped. The
		// returned list itself becomes items, and the adapter is rebuilt over it.
		if (members != null && isAdded()) {
			items = members;
			updateAdapter();
		}
	}
	
	@Override
	protected final void updateAdapter() {
		GridView grid = getGridView();
		
		if (items != null && isAdded() && grid != null) {
			// A new ArrayAdapter is created on each update, and using an ArrayAdapter is what lets
			// the base class's filter field work.
			grid.setAdapter(new ArrayAdapter<User>(getActivity(), 
					R.layout.friend_grid_item, items) {
				
				// The inflater is taken from the activity when the adapter is built, which
				// updateAdapter does only while the fragment is added.
				private LayoutInflater inflater =(LayoutInflater)getActivity().getSystemService( 
    													Context.LAYOUT_INFLATER_SERVICE);
				
				@Override
				public final View getView(int position, View convertView, ViewGroup parent) {
					View v = convertView;
					// Recycled cells are reused, and only a missing one is inflated.
					if (v == null) {
						v = inflater.inflate(R.layout.friend_grid_item, null);
					}

                    User friend = getItem(position);
					AsyncImageView imgView = (AsyncImageView) v.findViewById(R.id.icon);
					// Each image view is registered, whether the cell is new or recycled.
					registerImage(imgView);

                    if (friend != null) {
                         final String friendUrl = AppUtils.getPictureUrl(false, friend.getId(), 1);
                        imgView.setUrl(friendUrl);
                        TextView textView = (TextView) v.findViewById(R.id.friendName);
                        textView.setText(friend.getName());
                    }
                    
                    return v;
				}
			});
		}
	}
	
	private static final class FriendsTask extends FragmentTask {

		FriendsTask(FriendsGridFragment fragment) {
			super(fragment);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected final void onResult(Object members) {
			List<User> friends = (List<User>) members;
			FriendsGridFragment fragment = (FriendsGridFragment) getFragment();
			
			if (fragment != null) {
				fragment.setFriends(friends);
				// Loading ends only after the new members are bound, so showProgress sees the
				// filled list.
				fragment.showProgress(true);
			}
		}
		
		@Override
		protected final void onRequestStart() {
			super.onRequestStart();
			
			FriendsGridFragment fragment = (FriendsGridFragment) getFragment();
			// Both callbacks skip the update when the task no longer has a fragment.
			if (fragment != null)
				fragment.showProgress(false);
		}
	}

	private void onFriendSelected(User friend) {
		if (friendClickListener != null)
			friendClickListener.onFriendClick(friend);
	}
}
