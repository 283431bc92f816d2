/*
 * Shows a list of zipped items fetched from the request service and lets the user remove items or
 * add friends. loadItems picks one of two background tasks: when a friend selection is pending it
 * saves those users, otherwise it reloads the page for the current listType into the shared items
 * list. A picker result in onActivityResult fills selectedFriends, so the next load saves them;
 * the save task then clears the selection and refreshes. When listType is 1, a null entry appended
 * to items is drawn as a footer row that opens the friend picker.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.model.ZippedItem;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class ZippedListFragment extends FPlusListFragment<ZippedItem> {

	/**
	 * Created in setupAdapter; the load task calls notifyDataSetChanged on it, so it must exist
	 * before a load completes.
	 */
	private FPlusListFragment<ZippedItem>.FPlusListAdapter adapter;

	/**
	 * Read from the "type" argument in onActivityCreated, or 1 when there are no arguments; it
	 * picks the page the service loads and whether the footer row is added.
	 */
	private int listType;
	/**
	 * Friends chosen in the picker but not yet saved; a non-empty list makes the next loadItems
	 * save instead of load.
	 */
	private ArrayList<User> selectedFriends = new ArrayList<User>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// We don't auto bind
		disableAutoBind();

		super.onCreate(savedInstanceState);
	}

	private final class FriendsLoadTask extends FPlusAsyncTask {
		public FriendsLoadTask(Context context) {
			super(context);
		}

		@Override
		protected void beforeTask() {
			showProgress(false);
		}

		@Override
		protected void afterTask() {
			showProgress(true);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<ZippedItem> doInBackground(Object... params) {
			List<ZippedItem> ret = null;

			FacebookRequestService service = getRequestService();
			if (null != service) {
				ret = service.getZippedItemsPage(listType);
			}

			return ret;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object resultObject) {
			List<ZippedItem> result = (List<ZippedItem>) resultObject;
			super.onPostExecute(result);

			// A null result leaves the current items untouched, and isAdded keeps a detached
			// fragment from being updated.
			if (null != result && isAdded()) {
				items.clear();
				items.addAll(result);
				adapter.notifyDataSetChanged();
			}

			// Runs even when the result was null; the contains check keeps a single footer, and a
			// fresh result has already cleared the old one.
			if (listType == 1 && !items.contains(null)) {
				// Add null to the end of the list so that the footer is shown
				items.add(null);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private final class FriendsPushTask extends FPlusAsyncTask {
		public FriendsPushTask(Context context) {
			super(context);
		}

		@Override
		protected void beforeTask() {
			showProgress(false);
		}

		@Override
		protected void afterTask() {
			showProgress(true);
		}

		@Override
		protected Void doInBackground(Object... params) {
			if (null != selectedFriends && !selectedFriends.isEmpty()) {
				FacebookRequestService service = getRequestService();
				if (null != service) {
					for (User usr : selectedFriends) {
						service.saveUser(usr);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// If the fragment is not added, the selection is kept rather than cleared.
			if (isAdded()) {
				selectedFriends.clear();
				refreshIfBound();
			}
		}
	}

	@Override
	public final void loadItems(final boolean refresh) {
		// A pending selection wins, and the refresh argument is not used: after picking two
		// friends, this call saves both users, the save task clears the list, and a later call
		// with the list empty runs FriendsLoadTask.
		if (null != selectedFriends && !selectedFriends.isEmpty()) {
			new FriendsPushTask(getActivity()).execute();
		} else {
			new FriendsLoadTask(getActivity()).execute();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		disablePullToRefresh();

		// getInt returns 0 when the key is absent, so a bundle without "type" gives 0, not the
		// default 1.
		listType = null != getArguments() ? getArguments().getInt("type")
				: 1;
	}

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {
			private final String title = getTitle();

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ZippedItem item = getItemAt(position);
				View view = convertView;

				// The footer is inflated anew on every call without reusing convertView; its click
				// opens the picker with request code 0, which onActivityResult checks.
				if (null == item) {
					// The footer has a special null item
					view = (ViewGroup) getInflater().inflate(R.layout.zipped_list_footer, null);
					view.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://pickfriends"));
							startActivityForResult(i, 0);
						}
					});
				} else {
					AsyncImageView icon = null;

					// A recycled view without the left_icon view, such as the footer, cannot show
					// an item, so it is dropped and a fresh item layout is inflated.
					if (convertView != null) {
						icon = (AsyncImageView) convertView.findViewById(R.id.left_icon);
						if (icon == null) {
							view = null;
						}
					}

					if (view == null) {
						LayoutInflater inflater = getInflater();

						// Without an inflater no row view can be built, so null is returned.
						if (null == inflater) {
							return null;
						}

						view = inflater.inflate(R.layout.zipped_list_item, null);

						icon = (AsyncImageView) view.findViewById(R.id.left_icon);
					}

					// setView image.
					String url = AppUtils.getPictureUrl(true, item.getType() == 2 ? item
							.getNotificationSenderId() : item.getFilteredId(), item.getType() != 0 ? 1
							: 0);

					// The URL above uses the notification sender id for type 2 items and the
					// filtered id otherwise, with a last argument of 0 only for type 0; a type 1
					// item passes its filtered id and 1. When the URL is null the icon is
					// registered but no URL is set.
					registerImage(icon);
					if (null != url) {
						icon.setUrl(url, title);
					}

					final TextView topLine = (TextView) view.findViewById(R.id.topLine);
					topLine.setText(item.getName());

					final TextView bottomLine = (TextView) view.findViewById(R.id.bottomLine);
					bottomLine.setText(item.getBody());

					final ImageView rem = (ImageView) view.findViewById(R.id.remove_image);
					// The item is stored as the tag so removeClickListener can read it back from
					// the tapped view.
					rem.setTag(item);
					rem.setOnClickListener(removeClickListener);
				}

				return view;
			}
		};

		setAdapter(adapter);
	}

	/**
	 * Removes the tapped item through the service (saveZippedItem deletes it) and refreshes. Nothing happens if the tag or the
	 * service is null.
	 */
	View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ZippedItem item = (ZippedItem) v.getTag();
			FacebookRequestService service = getRequestService();
			if (null != item && null != service) {
				service.saveZippedItem(item);
				refreshIfBound();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 0, the picker launched from the footer, is
		// handled.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			final String ids = data.getStringExtra("extra_result_friend_id");
			final String names = data.getStringExtra("extra_result_friend_name");
			final String[] arrIds = ids.split(",");
			final String[] arrNames = names.split(",");
			// A new pick replaces any earlier selection that was not yet saved.
			selectedFriends.clear();

			// Ids and names are paired by position and the longer list's extras are dropped; ids
			// "1,2,3" with names "a,b" give two users.
			int i, stop = Math.min(arrIds.length, arrNames.length);
			for (i = 0; i < stop; i++) {
				User u = new User(arrIds[i], arrNames[i], null, null, null, 0L, null, null, null, null, null, null,
						null, null, 1);
				selectedFriends.add(u);
			}

			// With the selection filled, the next loadItems runs FriendsPushTask.
			refreshIfBound();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
