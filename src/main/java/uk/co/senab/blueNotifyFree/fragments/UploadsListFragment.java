/*
 * Shows a list of photo and video uploads in one of two modes, picked by the "type" argument:
 * in-progress (0) rows with a progress bar, or completed (1) rows with the upload result.
 * Completed mode loads its list from the request service on a background task. In-progress mode
 * gets its items from setUploads and only redraws on refresh, while updateProgress patches the
 * matching visible row in place. Local thumbnails are decoded on the executor fetched in
 * onActivityCreated and are applied only if the view's tag still holds that URI. Row clicks reach
 * the activity only in completed mode, and only if the activity implements OnUploadClickListener.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.SupportActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.android.util.AndroidVersion;
import com.common.android.util.DisplayUtils;

import greendroid.util.GDUtils;
import greendroid.widget.AsyncImageView;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.ImageUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.PhotoUpload;
import uk.co.senab.blueNotifyFree.platform.SDK5;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class UploadsListFragment extends FPlusListFragment {
	public interface OnUploadClickListener {
		void onUploadClick(PhotoUpload _upload);
	}

	/**
	 * Decodes a scaled bitmap for a local URI off the UI thread, then posts it to the view. On
	 * FileNotFoundException nothing is posted, so the view keeps the cleared image the caller set.
	 */
	private static final class ThumbnailLoader implements Runnable {

		final ContentResolver resolver;
		final Uri uri;
		final ImageView view;
		final int size;

		ThumbnailLoader(ContentResolver _resolver, Uri _uri, ImageView _view, int _size) {
			resolver = _resolver;
			uri = _uri;
			view = _view;
			size = _size;
		}

		@Override
		public final void run() {
			try {
				Bitmap b = ImageUtils.decodeScaledBitmap(resolver, uri, size, false);
				view.post(new Runnable() {

					@Override
					public final void run() {
						// The tag is checked when the posted runnable runs, so a row recycled for
						// another URI in the meantime drops this stale bitmap.
						if (uri.equals(view.getTag())) view.setImageBitmap(b);
					}
				});

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches completed uploads from the request service. It returns null when no service is
	 * available, and the current list is then left as it is.
	 */
	private final class LoadUploadsTask extends FPlusAsyncTask {

		public LoadUploadsTask(Context _context) {
			super(_context);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			FacebookRequestService service = getRequestService();
			if (service != null) return service.getPhotoUploads();

			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List<PhotoUpload> uploads = (List<PhotoUpload>) result;
			super.onPostExecute(uploads);

			// The task can finish after the fragment is detached; isAdded keeps a late result from
			// replacing the items.
			if (uploads != null && isAdded()) {
				items.clear();
				items.addAll(uploads);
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

	private int type;
	private OnUploadClickListener listener;
	/**
	 * Assigned in setupAdapter according to type; stays null if type is neither 0 nor 1.
	 */
	private FPlusListFragment<PhotoUpload>.FPlusListAdapter adapter;

	/**
	 * Both are assigned in onActivityCreated and are null before then. The adapters' getView and
	 * queryTitle use them.
	 */
	ExecutorService executor;
	ContentResolver contentResolver;

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemSelected(Serializable _selected) {
		// Both overloads cast to PhotoUpload and go through notifyListener, so the mode check
		// lives in one place.
		notifyListener((PhotoUpload) _selected);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemSelected(Object _selected) {
		notifyListener((PhotoUpload) _selected);
	}

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		try {
			// The listener is optional: if the activity doesn't implement it, the
			// ClassCastException is swallowed, listener stays null, and clicks are ignored.
			listener = (OnUploadClickListener) activity;
		} catch (ClassCastException e) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		disableAutoBind();
		super.onCreate(savedInstanceState);

		// 0 = in progress, 1 = completed
		type = getArguments() != null ? getArguments().getInt("type") : 1;

		// With no arguments the mode defaults to completed (1). Any other value sets no title
		// here, leaves the adapter null in setupAdapter and makes refresh do nothing.
		switch (type) {
			case 0:
				setHeaderTitle(R.string.in_progress);
				break;
			case 1:
				setHeaderTitle(R.string.completed);
				break;
		}
	}

	@Override
	public final void refresh(boolean fromStart) {
		// Completed mode reloads from the service. In-progress mode only redraws, because its
		// items arrive through setUploads. fromStart is not used.
		switch (type) {
			case 1:
				new LoadUploadsTask(getActivity()).execute(new Void[0]);
				break;
			case 0:
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		disablePullToRefresh();
		executor = GDUtils.getExecutor(getActivity().getApplicationContext());
		contentResolver = getActivity().getContentResolver();
	}

	@Override
	protected final void setupAdapter() {
		switch (type) {
			case 0:
				// In-progress rows: caption or file title, a live progress bar and a percentage,
				// and a local thumbnail.
				adapter = new FPlusListAdapter() {

					public final View getView(int position, View convertView, ViewGroup parent) {
						PhotoUpload upload = (PhotoUpload) getItemAt(position);

						AsyncImageView image = null;

						// A recycled view is reused only if it has the media_picture image, i.e.
						// it was inflated from upload_list_item. Otherwise a fresh row is
						// inflated.
						if (convertView != null) {
							image = (AsyncImageView) convertView.findViewById(R.id.media_picture);

							if (image == null) {
								convertView = null;
							}
						}

						if (convertView == null) {
							// With no inflater available, no row view is built and null is
							// returned.
							if (getInflater() == null) return null;

							convertView = getInflater().inflate(R.layout.upload_list_item, null);
							image = (AsyncImageView) convertView.findViewById(R.id.media_picture);
						}

						ImageView icon = (ImageView) convertView.findViewById(R.id.media_icon);
						if (upload.isPhotoType())
							icon.setImageResource(android.R.drawable.ic_menu_camera);
						else
							icon.setImageResource(android.R.drawable.ic_media_play);

						// Top Line
						TextView topLine = (TextView) convertView.findViewById(R.id.top_line);
						if (upload.getCaption() != null && upload.getCaption().length() > 0) {
							topLine.setText(upload.getCaption());
						} else {
							// With no caption, falls back to the TITLE column looked up for the
							// display URI.
							String title = queryTitle(upload.getDisplayUri());
							topLine.setText(getString(R.string.file) + ": " + title);
						}

						// Bottom Line
						ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
						// A progress of 0 shows an indeterminate bar until the first real value
						// arrives. For example, 35 sets the bar to 35 and the bottom line to
						// "35%".
						if (upload.getProgress() == 0) {
							bar.setIndeterminate(true);
						} else {
							bar.setIndeterminate(false);
							bar.setProgress(upload.getProgress());
						}
						bar.setVisibility(View.VISIBLE);

						((TextView) convertView.findViewById(R.id.middle_line)).setVisibility(View.GONE);
						((TextView) convertView.findViewById(R.id.bottom_line)).setText(upload.getProgress() + "%");

						// Image

						if (upload.isPhotoType()) {
							// getActivity() is used below, so the thumbnail is only queued while
							// the fragment is attached.
							if (isAdded()) {
								int size = DisplayUtils.dpToPx(getAppContext(), 50);
								// The tag is set and the old bitmap cleared before queuing, so
								// ThumbnailLoader can tell whether this view still shows the same
								// URI.
								image.setTag(upload.getDisplayUri());
								image.setImageBitmap(null);
								executor.execute(new ThumbnailLoader(getActivity().getContentResolver(), upload
										.getDisplayUri(), image, size));
							}
						} else if (AndroidVersion.SDK_INT >= 5 && "content".equals(upload.getDisplayUri().getScheme())) {
							// Clearing the tag makes any ThumbnailLoader still pending for this
							// recycled view drop its result.
							image.setTag(null);
							SDK5.loadThumbnailAsync(executor, contentResolver, image, upload.getDisplayUri(), false);
						} else {
							image.setTag(null);
							// Neither a photo nor a content URI: shows the platform play icon
							// instead.
							image.setImageBitmap(((BitmapDrawable) getResources().getDrawable(
									android.R.drawable.ic_media_play)).getBitmap());
						}

						return convertView;
					}
				};
				break;
			case 1:
				// Completed rows: caption or title, the upload date, and either the remote picture
				// with its destination, or a local thumbnail with a failure message.
				adapter = new FPlusListAdapter() {
					String defaultUrl = getTitle();

					public final View getView(int position, View convertView, ViewGroup parent) {
						PhotoUpload upload = (PhotoUpload) getItemAt(position);

						AsyncImageView image = null;

						if (convertView != null) {
							image = (AsyncImageView) convertView.findViewById(R.id.media_picture);

							if (image == null) {
								convertView = null;
							}
						}

						if (convertView == null) {
							if (getInflater() == null) return null;

							convertView = getInflater().inflate(R.layout.upload_list_item, null);
							image = (AsyncImageView) convertView.findViewById(R.id.media_picture);
						}

						ImageView icon = (ImageView) convertView.findViewById(R.id.media_icon);
						if (upload.isPhotoType())
							icon.setImageResource(android.R.drawable.ic_menu_camera);
						else
							icon.setImageResource(android.R.drawable.ic_media_play);

						// Top Line
						TextView topLine = (TextView) convertView.findViewById(R.id.top_line);
						if (upload.getCaption() != null && upload.getCaption().length() > 0) {
							topLine.setText(upload.getCaption());
						} else {
							String title = queryTitle(upload.getDisplayUri());
							topLine.setText(getString(R.string.file) + ": " + title);
						}

						// Middle Line
						TextView middle = (TextView) convertView.findViewById(R.id.middle_line);
						middle.setText(AppUtils.formatDate(getActivity(), upload.getDate()));
						middle.setVisibility(View.VISIBLE);

						// Hide Progress bar
						((ProgressBar) convertView.findViewById(R.id.progress_bar)).setVisibility(View.GONE);

						// Successful uploads show the Graph picture for their id. force is true
						// only for video uploads once hasElapsed reports 30 minutes since their
						// upload time, and it is passed on to setUrl.
						if (upload.isSuccessful()) {

							// Image
							boolean force = upload.isVideoType() && AppUtils.hasElapsed(upload.getTime(), DateUtils.MINUTE_IN_MILLIS * 30);
							boolean isPhoto = upload.isPhotoType();
							String fbId = upload.getFbId();

							StringBuilder sb = new StringBuilder(64);
							sb.append("https://graph.facebook.com/");
							sb.append(fbId);
							sb.append("/picture");

							// 0 = normal, 1 = thumbnail, 2 = album, 3 = small
							int type = isPhoto ? 1 : 3;
							// This local type shadows the fragment's mode field and is only ever 1
							// or 3, so just those two cases can run.
							switch (type) {
								case 3:
									sb.append("?type=small");
									break;
								case 2:
									sb.append("?type=album");
									break;
								case 0:
									sb.append("?type=normal");
									break;
								case 1:
									sb.append("?type=thumbnail");
									break;
							}

							String url = sb.toString();

							// The view is registered before its URL is set.
							registerImage(image);

							if (url != null) image.setUrl(url, defaultUrl, force);

							// Bottom Line
							String uploadString = getString(R.string.uploaded_to);

							TextView bottom = (TextView) convertView.findViewById(R.id.bottom_line);

							if (upload.isPhotoType())
								bottom.setText(uploadString + " " + upload.getAlbumName());
							else
								bottom.setText(R.string.upload_complete);
						} else {

							// Failed uploads fall back to the same local thumbnail logic as
							// in-progress rows, with an upload-failed message.
							if (upload.isPhotoType()) {
								if (isAdded()) {
									int size = DisplayUtils.dpToPx(getAppContext(), 50);
									image.setTag(upload.getDisplayUri());
									image.setImageBitmap(null);
									executor.execute(new ThumbnailLoader(getActivity().getContentResolver(), upload
											.getDisplayUri(), image, size));
								}
							} else if (AndroidVersion.SDK_INT >= 5
									&& "content".equals(upload.getDisplayUri().getScheme())) {
								SDK5.loadThumbnailAsync(executor, contentResolver, image, upload.getDisplayUri(), false);
							} else {
								image.setImageBitmap(((BitmapDrawable) getResources().getDrawable(
										android.R.drawable.ic_media_play)).getBitmap());
							}

							((TextView) convertView.findViewById(R.id.bottom_line)).setText(R.string.upload_failed);
						}

						return convertView;
					}
				};
				break;
		}

		// Passes the mode's adapter, or null when the mode matched no case.
		super.setAdapter(adapter);
	}

	/**
	 * Returns the media TITLE for the given URI. Any exception is swallowed and gives null, and
	 * the cursor is closed in every case.
	 */
	public final String queryTitle(Uri cursor) {
		String title = null;
		Cursor c = null;
		try {
			String[] projection = { MediaStore.Images.ImageColumns.TITLE };
			c = contentResolver.query(cursor, projection, null, null, null);
			int column_index = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
			// The result of moveToFirst is not checked. An empty result makes getString throw, and
			// the catch turns that into null.
			c.moveToFirst();
			title = c.getString(column_index);
		} catch (Exception e) {
		} finally {
			if (c != null) c.close();
		}
		return title;
	}

	/**
	 * Replaces the items without notifying the adapter. In in-progress mode, a later refresh
	 * redraws the list.
	 */
	public final void setUploads(Collection<PhotoUpload> uploads) {
		if (items == null) {
			items = new ArrayList<PhotoUpload>();
		}
		items.clear();
		items.addAll(uploads);
	}

	/**
	 * Updates the progress bar and percentage of the visible row whose display URI matches,
	 * without rebinding the whole list. The view changes are posted to the text view's queue.
	 */
	public final void updateProgress(final PhotoUpload upload) {
		ListView list = getListView();

		int firstVisible = list.getFirstVisiblePosition();
		// Header and footer counts are subtracted from the last visible position. For example,
		// first 0, last 5, one header and no footers gives indices 0 to 4.
		int lastVisible = list.getLastVisiblePosition() - list.getHeaderViewsCount() - list.getFooterViewsCount();

		// Bails out when the visible range falls outside items, so getItemAt below stays in range.
		if (firstVisible < 0 || lastVisible >= items.size()) return;

		for (int i = firstVisible; i <= lastVisible; i++) {
			PhotoUpload p = (PhotoUpload) adapter.getItemAt(i);
			if (upload.getDisplayUri().equals(p.getDisplayUri())) {
				// Child views are counted from the first visible position and include headers.
				// With one header, first 2 and i 4, the child index is 3.
				View v = list.getChildAt(list.getHeaderViewsCount() + i - firstVisible);
				final ProgressBar bar = ((ProgressBar) v.findViewById(R.id.progress_bar));

				final TextView text = (TextView) v.findViewById(R.id.bottom_line);

				text.post(new Runnable() {
					@Override
					public void run() {
						bar.setProgress(upload.getProgress());
						bar.setIndeterminate(false);
						text.setText(upload.getProgress() + "%");
					}
				});
				// Only the first matching row is updated.
				return;
			}
		}
	}

	/**
	 * Only completed mode (type 1) forwards clicks.
	 */
	private void notifyListener(PhotoUpload _selected) {
		if (type == 1 && listener != null) listener.onUploadClick(_selected);
	}
}
