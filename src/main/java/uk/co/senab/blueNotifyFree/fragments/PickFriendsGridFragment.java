/*
 * Shows the user's friends as a grid in which taps toggle selection, and reports the chosen ids
 * and names to a listener when Done is pressed. Selection lives in selectedFriends, keyed by user
 * id with the name as value. onItemClicked updates the map and the tapped cell's alpha_cover,
 * while getView redraws covers from the same map. refresh asks the request service to load friends
 * with FriendsLoadTask, whose result passes through setFriends into items and a new adapter.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.User;

public class PickFriendsGridFragment extends FPlusGridFragment<User> {

	public interface FPlusPickFriendsListener {
		/**
		 * Callback for when users have been picked
		 * 
		 * @param toIds
		 *            - ids
		 * @param toNames
		 *            - names
		 */
		void onFriendsPicked(String toIds, String toNames);
	}

	private LinearLayout footerLayout;
	private Button doneButton;

	/**
	 * Created in onCreateView, so clicks and the adapter need the view to exist. HashMap iteration
	 * order, not pick order, decides the order of the joined strings.
	 */
	private HashMap<String, String> selectedFriends;
	/**
	 * Set by onAttach when the host activity implements the interface, or by setListener; it may
	 * stay null.
	 */
	private FPlusPickFriendsListener listener;

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);

		try {
			listener = (FPlusPickFriendsListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		selectedFriends = new HashMap<String, String>();

		footerLayout = (LinearLayout) root.findViewById(R.id.footerLayout);
		footerLayout.setVisibility(View.VISIBLE);

		doneButton = (Button) root.findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Nothing happens with no selection or no listener. Example: picks {"1"="Ann",
				// "2"="Bob"} give ids "1,2" and names "Ann,Bob", in map iteration order.
				if (!selectedFriends.isEmpty() && listener != null) {

					StringBuilder ids = new StringBuilder(), names = new StringBuilder();
					for (String id : selectedFriends.keySet()) {
						ids.append(id).append(",");
						names.append(selectedFriends.get(id)).append(",");
					}

					// Drops the trailing comma; the map is non-empty, so each builder ends with
					// one to remove.
					ids = new StringBuilder(ids.substring(0, ids.length() - 1));
					names = new StringBuilder(names.substring(0, names.length() - 1));

					listener.onFriendsPicked(ids.toString(), names.toString());
				}
			}
		});

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getHeader().setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onItemClicked(AdapterView<?> parent, View view, int position) {
		User item = (User) parent.getItemAtPosition(position);

		View coverView = view.findViewById(R.id.alpha_cover);
		String itemId = item.getId();

		// A visible cover means unselected and a hidden one means selected, so tapping a selected
		// friend removes it and shows the cover again.
		if (selectedFriends.containsKey(itemId)) {
			selectedFriends.remove(itemId);
			coverView.setVisibility(View.VISIBLE);

		} else {
			selectedFriends.put(itemId, item.getName());
			coverView.setVisibility(View.INVISIBLE);
		}

	}

	public final void setListener(FPlusPickFriendsListener friendPickedListener) {
		this.listener = friendPickedListener;
	}

	@Override
	protected final void updateAdapter() {
		final GridView list = getGridView();

		// Skipped when no items are loaded, the fragment is detached or the grid view is absent.
		if (items != null && isAdded() && list != null) {
			list.setAdapter(new ArrayAdapter<User>(getActivity(), R.layout.friend_grid_item, items) {

				private LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				@Override
				public final View getView(int position, View view, ViewGroup parent) {

					// Recycled views are reused as they are, since every cell uses
					// friend_grid_item.
					if (view == null) {
						view = inflater.inflate(R.layout.friend_grid_item, null);
					}

					User item = getItem(position);

					AsyncImageView icon = (AsyncImageView) view.findViewById(R.id.icon);

					registerImage(icon);

					if (item != null) {
						icon.setUrl(AppUtils.getPictureUrl(false, item.getId(), 1));

						((TextView) view.findViewById(R.id.friendName)).setText(item.getName());

						View coverView = view.findViewById(R.id.alpha_cover);
						// Cover state is reapplied from selectedFriends because a recycled cell
						// may still show another friend's state.
						if (selectedFriends.containsKey(item.getId())) {
							coverView.setVisibility(View.INVISIBLE);

						} else {
							coverView.setVisibility(View.VISIBLE);
						}
					}

					return view;
				}
			});
		}
	}

	final void setFriends(List<User> friends) {
		// A null list or a detached fragment leaves items unchanged.
		if (friends != null && isAdded()) {
			this.items = friends;
			updateAdapter();
		}
	}

	@Override
	public final void refresh(boolean fromCache) {
		// The request service does the loading; FriendsLoadTask only receives the result.
		getRequestService().loadFriendsAsync(fromCache, new FriendsLoadTask(this));
	}

	/**
	 * Static, so it holds no implicit reference to the fragment; it reaches it through getFragment
	 * and checks for null.
	 */
	private static final class FriendsLoadTask extends FragmentTask {

		public FriendsLoadTask(PickFriendsGridFragment fragment) {
			super(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onResult(Object result) {
			final List<User> friends = (List<User>) result;

			final PickFriendsGridFragment fragment = (PickFriendsGridFragment) getFragment();
			if (fragment != null) {
				fragment.setFriends(friends);
			}
		}
	}

}
