/*
 * Lists the mutual friends of one user, loaded in the background once setUserId is called.
 * setUserId stores the id and calls refresh. loadItems starts a LoadFriendsTask only when an id is
 * set, and that task asks the request service for the friends if the connection check passes. A
 * non-null result replaces the items and installs a fresh MutualFriendAdapter, while a null result
 * leaves the list as it was. Clicking a row opens that friend's profile.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.MutualFriend;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class MutualFriendsListFragment extends FPlusListFragment<MutualFriend> {

	/**
	 * Builds rows from normal_list_item with the friend's picture and name. The second text line
	 * is hidden because a friend has no second value to show.
	 */
	private final class MutualFriendAdapter extends FPlusListAdapter {

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Try to use recycled view
			AsyncImageView icon = null;
			// A recycled view without a left_icon has a different layout, so it is dropped and a
			// new one is inflated.
			if (v != null) {
				icon = (AsyncImageView) v.findViewById(R.id.left_icon);
				if (icon == null) {
					v = null;
				}
			}

			// If were aren't re-using a view, inflate a new one
			if (v == null) {
				LayoutInflater inflater = getInflater();
				if (inflater == null) {
					return null;
				}
				v = inflater.inflate(R.layout.normal_list_item, null);
				icon = (AsyncImageView) v.findViewById(R.id.left_icon);
			}

			// Bind Item to View
			MutualFriend friend = getItemAt(position);

			// Bind AsycImageView
			String iconUrl = AppUtils.getPictureUrl(false, friend.getId(), 1);
			registerImage(icon);
			if (iconUrl != null) {
				icon.setUrl(iconUrl);
			}

			((TextView) v.findViewById(R.id.topLine)).setText(friend.getName());
			((TextView) v.findViewById(R.id.bottomLine)).setVisibility(View.GONE);

			return v;
		}
	}

	private final class LoadFriendsTask extends FPlusAsyncTask {

		public LoadFriendsTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@Override
		protected final Object doInBackground(Object... args) {
			List<MutualFriend> data = null;
			// The task returns null when there is no connection or no service, and onPostExecute
			// then keeps the current items.
			if (checkConnection()) {
				FacebookRequestService service = getRequestService();
				if (service != null) {
					data = service.getMutualFriends(userId);
				}
			}
			return data;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List<MutualFriend> mutualFriends = (List<MutualFriend>) result;
			super.onPostExecute(mutualFriends);

			if (mutualFriends != null) {
				items = mutualFriends;
				setupAdapter();
			}
		}
	}

	/**
	 * Null until setUserId is called, and read by the background task when it runs.
	 */
	String userId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set title
		setHeaderTitle(R.string.mutual_friends);
	}

	public final void setUserId(String userId) {
		this.userId = userId;

		// Refresh list
		refresh();
	}

	@Override
	public final void onItemClicked(ListView l, View v, int position) {
		// getItemAtPosition already accounts for header views, so the raw position can be used
		// without adjustment.
		MutualFriend item = (MutualFriend) l.getItemAtPosition(position);
		if (item != null) {
			startActivity(IntentFactory.createProfileIntent(item.getId(), false));
		}
	}

	@Override
	public final void loadItems(boolean isManualPullRefresh) {
		if (userId != null) {
			// The empty argument array is fine because doInBackground reads no arguments.
			new LoadFriendsTask(getActivity()).execute(new Boolean[0]);
		}
	}

	@Override
	protected final void setupAdapter() {
		setAdapter(new MutualFriendAdapter());
	}

}
