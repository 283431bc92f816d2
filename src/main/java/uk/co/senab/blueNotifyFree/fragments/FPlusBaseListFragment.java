package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.Video;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * List plumbing between FPlusFragment and FPlusListFragment: holds the list adapter, routes row
 * clicks to onItemClicked, and turns refresh requests into loadItems calls.
 */
public abstract class FPlusBaseListFragment extends FPlusFragment {

	protected ListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = getListView();
		if (listView != null) {
			// The layout's android.R.id.empty view stands in for the list while it is empty.
			View empty = getView().findViewById(android.R.id.empty);
			if (empty != null) {
				listView.setEmptyView(empty);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onItemClicked((ListView) parent, view, position);
				}
			});
			// An adapter set before the view existed is installed now.
			if (adapter != null && listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * The list view; null before the view has been created.
	 */
	public abstract ListView getListView();

	/**
	 * A row of the list was tapped.
	 */
	public void onItemClicked(ListView l, View v, int position) {
	}

	/**
	 * Loads the list's items. isManualPullRefresh is true when the user pulled the list to refresh.
	 * Subclasses that override refresh(boolean) themselves do not need it.
	 */
	public void loadItems(boolean isManualPullRefresh) {
	}

	@Override
	public void refresh(boolean isManualPullRefresh) {
		loadItems(isManualPullRefresh);
	}

	/**
	 * Reloads the items as a normal (not pulled) refresh once the service is bound; a setter called
	 * before that (e.g. a post id set while its screen is created) is loaded by the refresh that
	 * follows the bind.
	 */
	public void refresh() {
		refreshIfBound();
	}

	/**
	 * Marks the items as stale. They reload now if the service is bound; otherwise the refresh
	 * that follows the next service bind reloads them.
	 */
	public final void setNeedsRefresh(boolean flag) {
		if (flag) {
			refreshIfBound();
		}
	}

	protected void setAdapter(ListAdapter listAdapter) {
		adapter = listAdapter;
		ListView listView = getListView();
		if (listView != null) {
			listView.setAdapter(listAdapter);
		}
	}

	/**
	 * Plays a Facebook video: its source is fetched again (it may still be processing) and offered
	 * to the installed video players.
	 */
	protected final void openVideo(String videoId) {
		new VideoLinkTask(getActivity()).execute(videoId);
	}

	private final class VideoLinkTask extends FPlusAsyncTask<String, Void, String> {

		VideoLinkTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final String doInBackground(String... ids) {
			FacebookRequestService service = getRequestService();
			if (service != null) {
				Video video = service.getVideo(ids[0]);
				if (video != null) {
					return video.getSrcFull();
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(String url) {
			super.onPostExecute(url);
			if (!isAdded()) {
				return;
			}
			if (url != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/mp4");
				startActivity(Intent.createChooser(intent, getString(R.string.videos)));
			} else {
				AppUtils.showToast(context, getString(R.string.video_processing_message), false);
			}
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}
	}
}
