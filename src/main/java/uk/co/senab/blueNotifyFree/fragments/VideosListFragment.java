/*
 * Lists videos loaded by a background task from the request service, optionally narrowed by a
 * search query, and plays the one that is selected. refresh passes fromStart on as a force flag; a
 * forced load checks the connection first and yields nothing when offline. setQuery stores the
 * query and reloads when it is non-null. Each row shows a picture from AppUtils.getPictureUrl, the
 * caption and the last-updated date.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.Video;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class VideosListFragment extends FPlusListFragment {

	private final class LoadVideosTask extends FPlusAsyncTask {

		public LoadVideosTask(Context _context) {
			super(_context);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// params must be a Boolean[] with at least one element, as refresh supplies.
			boolean force = ((Boolean[]) params)[0];
			if (force) {
				// A forced load while offline returns null, which leaves the current list
				// untouched.
				if (!checkConnection()) return null;
			}

			FacebookRequestService service = getRequestService();
			if (service != null) return service.getVideos(force, query);

			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List<Video> videos = (List<Video>) result;
			super.onPostExecute(videos);

			// isAdded keeps a result that arrives after detaching from touching the list.
			if (videos != null && isAdded()) {
				items.clear();
				items.addAll(videos);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}
	}

	private FPlusListFragment<Video>.FPlusListAdapter adapter;

	private String query = null;

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemSelected(Serializable _selected) {
		playVideo((Video) _selected);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemSelected(Object _selected) {
		playVideo((Video) _selected);
	}

	public final void setQuery(String query) {
		this.query = query;
		// Setting null only clears the stored query, without reloading.
		if (this.query != null) refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		setHeaderTitle(R.string.videos);
	}

	@Override
	public final void refresh(boolean fromStart) {
		new LoadVideosTask(getActivity()).execute(new Boolean[] { fromStart });
	}

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {

			final String defaultUrl = getTitle();

			public final View getView(int position, View convertView, ViewGroup parent) {

				AsyncImageView image = null;

				// Reuses a recycled view only if it has the left_icon image. Otherwise a
				// normal_list_item row is inflated.
				if (convertView != null) {
					image = (AsyncImageView) convertView.findViewById(R.id.left_icon);

					if (image == null) {
						convertView = null;
					}
				}

				if (convertView == null) {
					if (getInflater() == null) return null;

					convertView = getInflater().inflate(R.layout.normal_list_item, null);
					image = (AsyncImageView) convertView.findViewById(R.id.left_icon);
				}

				Video video = (Video) getItemAt(position);

				String imageUrl = AppUtils.getPictureUrl(true, video.getId(), 0);

				// The image view is registered before its URL is set.
				registerImage(image);
				if (imageUrl != null) image.setUrl(imageUrl, defaultUrl);

				((TextView) convertView.findViewById(R.id.topLine)).setText(video.getCaption());
				((TextView) convertView.findViewById(R.id.bottomLine)).setText(getString(R.string.last_updated) + ": "
						+ AppUtils.formatDate(getAppContext(), video.getDate()));

				return convertView;
			}
		};

		super.setAdapter(adapter);
	}

	/**
	 * Opens the video by its id.
	 */
	private void playVideo(Video video) {
		openVideo(video.getId());
	}
}
