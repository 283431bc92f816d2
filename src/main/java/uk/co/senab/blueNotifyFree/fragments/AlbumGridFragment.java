/*
 * Shows a grid of photos that come from exactly one source: an album id, a user id or a group id.
 * Each setter stores its id and nulls the other two. refresh() starts the task for the first
 * non-null id in the order album, user, group. Each task fetches through the request service in
 * the background, then replaces items and builds a new adapter on the UI side. The three ids are
 * saved in and restored from instance state, so a recreated fragment refreshes the same source.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.common.android.util.DisplayUtils;

import greendroid.widget.AsyncImageView;

import java.util.List;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.Photo;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class AlbumGridFragment extends FPlusGridFragment<Photo> {
	
	/**
	 * Implemented by the hosting activity to receive the whole photo list together with the
	 * clicked position.
	 */
	public static interface OnAlbumPhotoClickListener {
		public void onPhotoClick(List<Photo> photos, int position);
	}

	private String userId, albumId, groupId;
	private Album album;
	
	private OnAlbumPhotoClickListener photoListener;

	@Override
	public void onAttach(SupportActivity supportActivity) {
		super.onAttach(supportActivity);
		
		try {
			// If the activity does not implement the interface, the cast fails silently and
			// photoListener stays null, so clicks fall back to callback.
			photoListener = (OnAlbumPhotoClickListener) supportActivity;
		} catch (ClassCastException e) {}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null != savedInstanceState) {
			albumId = savedInstanceState.getString("aid");
			userId = savedInstanceState.getString("uid");
			groupId = savedInstanceState.getString("gid");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("aid", albumId);
		outState.putString("uid", userId);
		outState.putString("gid", groupId);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setHeaderTitle(R.string.photos);
	}

	@Override
	protected final void onItemClicked(AdapterView<?> adapterView, View view, int position) {
		// The listener receives all items plus the position, while callback receives only the
		// single clicked Photo.
		if (null != photoListener) {
			photoListener.onPhotoClick(items, position);
		} else if (null != callback) {
			Photo photo = (Photo)adapterView.getItemAtPosition(position);
			callback.onItemSelected(photo);
		}
	}

	public final void setUserId(String uId) {
		// Clearing the other two ids makes refresh() pick the user source; before the request
		// service exists, the id is only stored and used by a later refresh.
		userId = uId;
		albumId = null;
		groupId = null;

		// If the fragment is already created, refresh
		if (null != getRequestService()) {
			refreshIfBound();
		}
	}
	
	public final void setAlbumId(String aId) {
		albumId = aId;
		
		userId = null;
		groupId = null;

		// If the fragment is already created, refresh
		if (null != getRequestService()) {
			// Clear existing Items
			items.clear();
			getGridView().setAdapter(null);
			setHeaderTitle("");
			
			refreshIfBound();
		}
	}

	public final void setGroupId(String gId) {
		groupId = gId;

		userId = null;
		albumId = null;

		// If the fragment is already created, refresh
		if (null != getRequestService()) {
			refreshIfBound();
		}
	}

	@Override
	protected final void updateAdapter() {

		// The adapter wraps the items list itself; each task edits items and then calls
		// updateAdapter to build a new adapter.
		final ArrayAdapter<Photo> adapter = new ArrayAdapter<Photo>(getActivity(),
				R.layout.friend_grid_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				AsyncImageView imageView;
				if (null != convertView) {
					// The cast holds because this getView returns only AsyncImageView instances.
					imageView = (AsyncImageView) convertView;
				} else {
					imageView = new AsyncImageView(getActivity());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The width is MATCH_PARENT (-1), and the height is 90dp converted to pixels.
					imageView.setLayoutParams(new AbsListView.LayoutParams(-1,
							DisplayUtils.dpToPx(getContext(), 90)));
				}
				registerImage(imageView);
				Photo photo = getItem(position);
				String src = photo.getSrcNormal();
				if (null != src) {
					imageView.setUrl(src);
				}
				return imageView;
			}
		};
		getGridView().setAdapter(adapter);
	}

	@Override
	public final void refresh(boolean fromUser) {
		// With no id set, nothing is loaded.
		if (null != albumId) {
			new AlbumPhotosTask(getActivity()).execute(new Boolean[]{Boolean.valueOf(fromUser)});
		} else if (null != userId) {
			new UserPhotosTask(getActivity()).execute(new Boolean[]{Boolean.valueOf(fromUser)});
		} else if (null != groupId) {
			new GroupPhotosTask(getActivity()).execute(new Boolean[]{Boolean.valueOf(fromUser)});
		}
	}

	private final class AlbumPhotosTask extends FPlusAsyncTask {

		public AlbumPhotosTask(Context context) {
			super(context);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// The cast matches the Boolean array that refresh() passes.
			boolean fromUser = (Boolean)((Boolean[])params)[0];

			// A non-user load goes ahead without the connection check, while a user-started load
			// needs a connection. The flag is also passed to getAlbum.
			if (!fromUser || checkConnection()) {
				FacebookRequestService requestService = getRequestService();
				if (null != requestService) {
					return requestService.getAlbum(albumId, fromUser);
				}
			}

			return null;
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
		protected final void onPostExecute(Object object) {
			Album _album = (Album)object;

			super.onPostExecute(_album);

			// isAdded() drops results that arrive after the fragment was detached.
			if (null != _album && isAdded()) {
				// A result is applied only when there is no album yet or its updated date differs;
				// a result with the same date is ignored.
				if (null == album || !album.getUpdatedDate().equals(_album.getUpdatedDate())) {
					album = _album;

					items.clear();
					if (_album.getPhotoCount() > 0) {
						items.addAll(_album.getPhotos());
					}

					setHeaderTitle(_album.getName());

					updateAdapter();

					// Check if we need to update
					if (!album.isUpdatedFromFb()) {
						refresh(true);
					}
				}
			}
		}
	}

	private final class UserPhotosTask extends FPlusAsyncTask {

		public UserPhotosTask(Context context) {
			super(context);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Unlike the album task, the user and group tasks always need a connection, whatever
			// the flag.
			if (checkConnection()) {
				FacebookRequestService requestService = getRequestService();
				if (null != requestService) {
					return requestService.getPhotosByAlbum(userId);
				}
			}

			return null;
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
		protected final void onPostExecute(Object object) {
			List<Photo> photos = (List<Photo>)object;

			super.onPostExecute(photos);

			// User and group results replace items without any date comparison.
			if (null != photos && isAdded()) {
				items.clear();
				items.addAll(photos);

				updateAdapter();
			}
		}
	}

	private final class GroupPhotosTask extends FPlusAsyncTask {

		public GroupPhotosTask(Context context) {
			super(context);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			if (checkConnection()) {
				FacebookRequestService requestService = getRequestService();
				if (null != requestService) {
					return requestService.getPhotoList(groupId);
				}
			}

			return null;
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
		protected final void onPostExecute(Object object) {
			List<Photo> photos = (List<Photo>)object;

			super.onPostExecute(photos);

			if (null != photos && isAdded()) {
				items.clear();
				items.addAll(photos);

				updateAdapter();
			}
		}
	}
}
