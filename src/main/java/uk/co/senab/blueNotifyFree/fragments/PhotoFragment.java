/*
 * Shows a swipeable pager of photos and lets the user save, edit, share and tag them. The list
 * comes either from setPhotos, or from setPhotoId followed by refresh, which fetches one photo,
 * shows it at once, then fetches its album and replaces the list with the album positioned on that
 * photo. Every page's image routes touches to one gesture detector: a single tap toggles the
 * action bar, edit button, captions and system UI, and a long press enters tag mode and starts a
 * friend picker whose result adds a tag. The photos list, the adapter's position-keyed view cache
 * and the tagMode flag are shared by the adapter, the background tasks and the fragment. Work
 * asked for before onActivityCreated builds the adapter is kept in pendingPosition and pendingEdit
 * and applied there.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import greendroid.widget.AsyncImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.views.TouchWebImageView;
import uk.co.senab.blueNotify.views.ViewPagerAdapter;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.ImageUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.MediaScanner;
import uk.co.senab.blueNotifyFree.MediaScanner.MediaScanListener;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.fragments.helpers.RefreshListener;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.Photo;
import uk.co.senab.blueNotifyFree.model.PhotoTag;
import uk.co.senab.blueNotifyFree.platform.SDK11;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * Implements three listener interfaces: page changes are forwarded to an optional external
 * listener, image touches go to the gesture detector, and media-scan completions turn a saved file
 * into a send intent.
 */
public class PhotoFragment extends FPlusFragment implements OnPageChangeListener,
		OnTouchListener, MediaScanListener {

	/**
	 * Created in onActivityCreated, after onCreateView has found viewPager, so both can be null
	 * before then; setPhotos checks both.
	 */
	private ImageAdapter adapter;
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private ActionBar actionBar;
	private Button editButton;
	private AbsoluteLayout tagLayout;
	/**
	 * Optional external listener that receives every pager event this fragment gets from the page
	 * indicator.
	 */
	private OnPageChangeListener pageChangeListener;
	private GestureDetector gestureDetector;
	private Vibrator vibrator;
	/**
	 * Told setRefreshing(true) when the controls are shown and setRefreshing(false) when they are
	 * hidden.
	 */
	private RefreshListener controlsListener;

	/**
	 * The adapter reads this same list instance, so setPhotos and LoadPhotoTask clear and refill
	 * it instead of replacing it.
	 */
	private List<Photo> photos = new ArrayList<Photo>();

	/**
	 * Durations are set in onCreateView; fadeOut's end listener makes the indicator invisible.
	 */
	private final Animation fadeIn = new AlphaAnimation(0, 1);
	private final Animation fadeOut = new AlphaAnimation(1, 0);

	/**
	 * Read by createPage so captions on newly built pages match the current controls state.
	 */
	private boolean controlsVisible = true;
	/**
	 * Set to true only inside showTags and to false only when toggleTagMode leaves tag mode.
	 */
	private boolean tagMode = false;
	/**
	 * Stops the tag help toast from repeating; a long press sets it before entering tag mode, so
	 * that path shows no toast.
	 */
	private boolean tagHelpShown = false;
	/**
	 * refresh starts a load only while this is true and an id is pending; setPhotoId sets it.
	 */
	boolean pendingLoad = true;
	/**
	 * Set by markEditPending and consumed once photos and the adapter both exist, in setPhotos or
	 * onActivityCreated.
	 */
	boolean pendingEdit = false;

	private final Handler indicatorHandler = new Handler();
	/**
	 * Posted by showPageIndicator 1.5 seconds after the indicator is shown; it fades the indicator
	 * out.
	 */
	private final Runnable hideIndicatorTask = new Runnable() {
		@Override
		public final void run() {
			pageIndicator.startAnimation(fadeOut);
		}
	};

	/**
	 * -1 means no position is waiting; setPhotos stores one when the pager is not ready, and
	 * onActivityCreated applies and resets it.
	 */
	private int pendingPosition = -1;
	private String pendingPhotoId = null;
	/**
	 * Sent as EXTRA_TEXT with the image in onScanCompleted.
	 */
	private String shareText = null;
	/**
	 * Kept for the long-press path, which has no menu item of its own and needs one for
	 * toggleTagMode to change its icon.
	 */
	private MenuItem menuItem = null;

	/**
	 * Each tag label carries the tagged user's uid as its view tag, set in showTags; a click opens
	 * that user's profile.
	 */
	private View.OnClickListener tagClickListener = new Button.OnClickListener(){ 
	    @Override
		public final void onClick(View view) {
	    	Intent intent = IntentFactory.createProfileIntent((String) view.getTag(), false);
			startActivity(intent);
	    } 
	};

	/**
	 * Receives touches that onTouch forwards from each page's image view.
	 */
	private final class TagGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public final void onLongPress(MotionEvent e) {

			// A long press outside tag mode turns tag mode on first, so that same press can
			// already place a tag.
			if (!tagMode) {
				tagHelpShown = true;
				toggleTagMode(menuItem);
			}

			TouchWebImageView imageView = getCurrentImageView();
			// An image must be loaded because computeImageBounds needs the drawable's intrinsic
			// size.
			if (tagMode && imageView != null && imageView.hasImage()) {

				int[] dimensions = computeImageBounds();
				float x = e.getX();
				float y = e.getY();

				int dw = dimensions[0];
				int dh = dimensions[1];
				int iw = dimensions[2];
				int ih = dimensions[3];
				int ix = dimensions[4];
				int iy = dimensions[5];

				// Accepts only presses inside the centred image rectangle. Example: display
				// 1080x1920 with the image shown at 1080x810 gives iy=555, so a press at y=500
				// falls above the image and is ignored.
				if ( !(x < ix || x > dw - ix || y < iy || y > dh - iy)) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://pickfriend"));
					// Stores the press as a percentage of the shown image; x=540 with ix=0 and
					// iw=1080 gives 50.0. onActivityResult reads the same extra keys from the
					// picker's result as request code 1.
					i.putExtra("extra_result_tag_x", ((x - ix) / iw) * 100);
					i.putExtra("extra_result_tag_y", ((y - iy) / ih) * 100);
					startActivityForResult(i, 1);
				}

				// Vibrates for 35 ms on every long press in tag mode with a loaded image, even one
				// outside the image.
				vibrator.vibrate(35);
			}

		}

		/**
		 * Fires only for a tap that is not part of a double tap.
		 */
		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			toggleControls();

			return super.onSingleTapConfirmed(e);
		}

	}

	/**
	 * Builds each page in createPage and keeps it in cachedViews by position, so the fragment can
	 * find the current page's image view and update captions on all live pages.
	 */
	public class ImageAdapter extends ViewPagerAdapter {

		private LayoutInflater inflater;
		private HashMap<Integer, View> cachedViews;
		private greendroid.a.c imageCache;

		public ImageAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			cachedViews = new HashMap<Integer, View>();
			imageCache = greendroid.a.c.a();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removing the entry first means getCurrentImageView cannot return a page that is
			// being destroyed.
			cachedViews.remove(position);

			TouchWebImageView currentImageView = (TouchWebImageView) (((View) object)
					.findViewById(R.id.photo));
			currentImageView.clearImage();
			super.destroyItem(container, position, object);
		}

		public final View getCachedView(int position) {
			return cachedViews.get(position);
		}

		public final Collection<View> getCachedViews() {
			return cachedViews.values();
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		/**
		 * Returns null for any position outside the list, for example -1 or photos.size().
		 */
		public final Object getPhoto(int position) {
			if (photos != null && position >= 0 && position < photos.size()) {
				return photos.get(position);
			}
			return null;
		}

		@Override
		public final View createPage(int position) {
			View view = inflater.inflate(R.layout.layout_view_photo, null);

			final TouchWebImageView photoView = (TouchWebImageView) view
					.findViewById(R.id.photo);
			// Routes this image's touches to the fragment's onTouch and so to the gesture
			// detector.
			photoView.setLongClickable(true);
			photoView.setOnTouchListener(PhotoFragment.this);
			registerImage(photoView);

			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			final Photo photo = (Photo) getPhoto(position);

			if (photo != null) {
				photoView.resetZoom();
				// Shows the progress bar while loading and hides it on success or failure; zoom is
				// turned back on after loading, and tags are redrawn in tag mode because their
				// placement depends on the loaded drawable's size.
				photoView.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {
					@Override
					public final void onLoadingStarted() {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onLoadingEnded(AsyncImageView asyncImageView) {
						progressBar.setVisibility(View.GONE);
						((TouchWebImageView)asyncImageView).setZoomable(true);
						if (tagMode) {
							showTags(false);
						}
					}

					@Override
					public final void onLoadingFailed() {
						progressBar.setVisibility(View.GONE);
					}

				});

				// Stays null unless the thumb branch below runs, so setDefaultImageBitmap gets
				// null in that case.
				Bitmap b = null;

				// If the normal image isn't cached but we have the thumb, load it
				if (!imageCache.b(photo.getSrcNormal()).exists()
						&& imageCache.b(photo.getSrcThumb()).exists()) {
					b = imageCache.a(photo.getSrcThumb());
				}
				photoView.setDefaultImageBitmap(b);
				photoView.setUrl(photo.getSrcNormal());

				String caption = photo.getCaption();
				TextView captionView = (TextView) view.findViewById(R.id.captionText);
				// An empty or null caption always hides the caption view; otherwise its visibility
				// follows controlsVisible.
				if (caption != null && caption.length() > 0) {
					captionView.setText(caption);
					photoView.setContentDescription(getString(R.string.photo_with_caption)
							+ caption);
					if (controlsVisible) {
						captionView.setVisibility(View.VISIBLE);
					} else {
						captionView.setVisibility(View.GONE);
					}
				} else {
					captionView.setVisibility(View.GONE);
				}
			}

			// Cached even when there is no photo for this position, so the page is still found by
			// position.
			cachedViews.put(position, view);

			return view;
		}
	}

	/**
	 * With no listener the save shows a toast with the file name; with a listener, which editPhoto
	 * supplies, the scan result is passed on to it instead.
	 */
	private final class SavePhotoTask extends FPlusAsyncTask {

		MediaScanListener listener;

		@Override
		protected final Object doInBackground(Object[] params) {
			return downloadPhoto(((Photo[]) params)[0]);
		}

		@Override
		protected final void onPostExecute(Object result) {
			File resultFile = (File) result;

			// The fragment may have been detached while the task ran, so the toast and scan happen
			// only while it is added.
			if (resultFile != null && isAdded()) {
				if (listener == null) {
					AppUtils.showToast(getActivity(), "Saved Photo as: " + resultFile.getName(), false);
				}
				MediaScanner.scanFiles(
						getAppContext(),
						new String[] {
							resultFile.getAbsolutePath()
						},
						new String[] {
							"image/jpeg"
						},
						listener);
			}
		}

		public SavePhotoTask(Context context) {
			this(context, null);
		}

		public SavePhotoTask(Context context, MediaScanListener l) {
			super(context);

			listener = l;
		}

		/**
		 * Chooses the folder from the saved preference or the default photo directory and names
		 * the file "owner_id.jpg"; for example owner 12 and photo 34 give "12_34.jpg", so saving
		 * the same photo again writes to the same file. Returns null on any failure.
		 */
		private File downloadPhoto(Photo photo) {

			File directory;
			String directoryString = preferences.getString(
					"pref_saved_images_location",
					null);
			if (directoryString != null) {
				directory = new File(directoryString);
			} else {
				directory = ImageUtils.getPhotoDirectory();
			}

			if (!directory.exists()) {
				directory.mkdirs();
			}

			String filename = photo.getOwnerId() + "_" + photo.getId() + ".jpg";
			String url;
			// Prefers the full-size URL and falls back to the normal one.
			if (photo.getSrcFull() != null) {
				url = photo.getSrcFull();
			} else {
				url = photo.getSrcNormal();
			}

			File outputFile = new File(directory, filename);

			FileChannel srcChannel = null;
			FileChannel dstChannel = null;

			// Looked up with the URL chosen above; if that file exists it is copied, otherwise the
			// image is downloaded.
			File cachedFile = greendroid.a.c.a().b(url);

			try {
				if (!cachedFile.exists()) {
					// No cached file, so download the image
					com.turbomanage.httpclient.HttpResponse hr = new com.turbomanage.httpclient.android.AndroidHttpClient().get(url);
					int status = hr.getStatus();
					// Only a 2xx response is written; any other status returns null, so
					// onPostExecute shows nothing.
					if (status >= 200 && status < 300) {
						InputStream in = new ByteArrayInputStream(hr.getBody());
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile), 16384);
						try {
							int ch;
							while ((ch = in.read()) != -1)
							{
								out.write(ch);
							}
						} finally {
							in.close();
							out.close();
						}
					} else {
						return null;
					}
				} else {
					// Create the output file if it doesn't exist
					if (!outputFile.exists()) {
						// The output file is created first when it does not already exist.
						outputFile.createNewFile();
					}

					srcChannel = (new FileInputStream(cachedFile)).getChannel();
					dstChannel = (new FileOutputStream(outputFile)).getChannel();
					// Copies the whole cached file in one channel transfer starting at offset 0.
					dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (com.turbomanage.httpclient.HttpRequestException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Both channels are closed here on every path; an IOException while closing
				// returns null, which by Java's rules replaces any return value from the try
				// block.
				try {
					if (srcChannel != null)
						srcChannel.close();
					if (dstChannel != null)
						dstChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			return outputFile;
		}

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final void afterTask() {
		}

	};

	/**
	 * Asks the request service for the album id of a photo; the result is passed on to
	 * LoadAlbumTask as that album's id.
	 */
	private final class LoadPhotoUrlTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object[] params) {
			String id = ((String[]) params)[0];

			FacebookRequestService service = getRequestService();

			return service != null ? service.getAlbumIdForPhoto(id) : null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			String url = (String) result;

			if (url != null) {
				// We now need to use this id to get the Album from Facebook
				new LoadAlbumTask().execute(new String[] { url });
			}
		}

	}

	/**
	 * Loads an album with its photos and shows it starting at the photo that is currently
	 * displayed.
	 */
	private final class LoadAlbumTask extends AsyncTask {

		String albumId = null;

		@Override
		protected final Object doInBackground(Object[] params) {
			albumId = ((String[]) params)[0];

			FacebookRequestService service = getRequestService();

			return service != null ? service.getAlbum(albumId, true) : null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			final Album album = (Album) result;

			if (album != null && album.getPhotos() != null && isAdded()) {
				int position = 0;
				List<Photo> albumPhotos = album.getPhotos();
				// This is the single photo LoadPhotoTask put in the list; its id is matched
				// against the album's photos, and if no photo matches, position stays 0.
				Photo currentPhoto = getCurrentPhoto();

				if (albumPhotos != null && currentPhoto != null) {
					int positionTemp;
					int albumPhotosSize = albumPhotos.size();
					for (positionTemp = 0; positionTemp < albumPhotosSize; positionTemp++) {
						if (albumPhotos.get(positionTemp).getId().equals(currentPhoto.getId())) {
							position = positionTemp;
							break;
						}
					}
				}

				setPhotos(album.getPhotos(), position);
			}
		}
	}

	/**
	 * Loads one photo by id, shows it alone at once, then loads its album directly when it has an
	 * album id or through LoadPhotoUrlTask when it does not.
	 */
	private final class LoadPhotoTask extends AsyncTask {

		String photoId = null;

		@Override
		protected final Object doInBackground(Object[] params) {
			photoId = ((String[]) params)[0];

			FacebookRequestService service = getRequestService();

			return service != null ? service.getPhoto(photoId) : null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			Photo photo = (Photo) result;

			if (isAdded()) {
				if (photo != null) {
					photos.clear();
					photos.add(photo);
					adapter.notifyDataSetChanged();
					viewPager.setCurrentItem(0);

					String albumId = photo.getAid();

					if (albumId != null) {
						new LoadAlbumTask().execute(new String[] { albumId });
					} else {
						new LoadPhotoUrlTask().execute(new String[] { photo.getId() });
					}
				} else {
					// Now just launch the intent to FB
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://m.facebook.com/photo.php?fbid=" + photoId)));
					getActivity().finish();
				}
			}

		}
	}

	/**
	 * Saves one tag for the given photo; a missing request service counts as failure.
	 */
	private final class AddTagTask extends AsyncTask {

		private Photo photo;

		public AddTagTask(Photo photo) {
			super();
			this.photo = photo;
		}

		@Override
		protected final Object doInBackground(Object[] params) {

			PhotoTag photoTag = ((PhotoTag[]) params)[0];

			FacebookRequestService service = getRequestService();

			return Boolean.valueOf(service != null ? service.savePhotoTag(photo.getId(),
					photoTag) : false);
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean added = (Boolean) result;
			if (isAdded()) {
				// On success, showTags(true) fetches the tags again so the new tag appears.
				if (added.booleanValue()) {
					showTags(true);
				} else {
					AppUtils.showToast(getActivity(), getString(R.string.toast_err_add_tag), false);
				}
			}
		}

	}

	/**
	 * Captures the current photo when the task is built on the UI thread, so the fetched tags are
	 * stored on that photo even if the page changes before they arrive.
	 */
	private final class LoadTagsTask extends AsyncTask {

		Photo photo;

		private LoadTagsTask() {
			photo = getCurrentPhoto();
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			FacebookRequestService service = getRequestService();

			return service != null ? service.getPhotoTags(photo.getId()) : null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List<PhotoTag> photoTags = (List<PhotoTag>) result;

			if (photoTags != null && isAdded()) {
				photo.setTags(photoTags);
				// Redraws from the cached tags without another fetch.
				showTags(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		disableAutoBind();
		super.onCreate(savedInstanceState);
	}

	/**
	 * The first call shows an explanation dialog; OK records the preference and calls this method
	 * again, which then saves the photo with this fragment as scan listener so onScanCompleted
	 * sends the file out.
	 */
	public final void editPhoto() {
		if (preferences.getBoolean("pref_edit_photo_warning", false)) {
			final Photo photo = getCurrentPhoto();

			if (photo != null) {
				new SavePhotoTask(getActivity(), this).execute(new Photo[] { photo });
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.edit_photo);
			builder.setMessage(R.string.edit_photo_message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean("pref_edit_photo_warning", true).commit();
					editPhoto();
				}
			});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	/**
	 * Returns null while the list is empty; otherwise it asks the adapter for the pager's current
	 * position.
	 */
	public final Photo getCurrentPhoto() {
		return !photos.isEmpty() ? (Photo) adapter.getPhoto(viewPager.getCurrentItem()) : null;
	}

	/**
	 * Copies the given list into the fragment's own list and moves to position without a smooth
	 * scroll once the pager exists; otherwise the position waits for onActivityCreated.
	 */
	public final void setPhotos(final List<Photo> photos, final int position) {
		this.photos.clear();
		this.photos.addAll(photos);

		if (adapter != null && viewPager != null) {
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(position, false);
		} else {
			// We do this so that the photo will be set when the viewpager is
			// ready
			pendingPosition = position;
		}

		// Runs a deferred edit once photos and pager both exist, then clears the flag so it runs
		// only once.
		if (pendingEdit && adapter != null && viewPager != null) {
			editPhoto();
			pendingEdit = false;
		}
	}

	/**
	 * Only records the id; the load starts on the next refresh.
	 */
	public final void setPhotoId(String photoId) {
		this.pendingPhotoId = photoId;
		pendingLoad = true;
	}

	/**
	 * Opens the current photo's mobile web page, built from its id and owner id, in a new task.
	 */
	public final void openInBrowser() {
		Photo photo = getCurrentPhoto();
		if (photo != null) {
			String photoUrl = "http://m.facebook.com/photo.php?fbid=" + photo.getId()
					+ "&id=" + photo.getOwnerId() + "&prof";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(photoUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Builds the adapter here, after onCreateView has set viewPager and pageIndicator, then
	 * applies any position or edit that was waiting for it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = (FragmentActivity) getActivity();
		actionBar = activity.getSupportActionBar();

		adapter = new ImageAdapter(activity);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager);

		if (pendingPosition >= 0) {
			viewPager.setCurrentItem(pendingPosition);
			pendingPosition = -1;
		}

		if (pendingEdit && !photos.isEmpty()) {
			editPhoto();
			pendingEdit = false;
		}
	}

	/**
	 * Request 1 is the friend picker started by a long press; request 2 is the saved-images screen
	 * started from savePhoto's folder dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {

					Photo photo = getCurrentPhoto();

					if (photo != null) {
						String friendId = data.getStringExtra("extra_result_friend_id");
						float x = data.getFloatExtra("extra_result_tag_x", -1);
						float y = data.getFloatExtra("extra_result_tag_y", -1);

						// The -1 defaults mean a coordinate extra was missing, and then no tag is
						// saved.
						if (x != -1 && y != -1) {
							new AddTagTask(photo).execute(new PhotoTag[] {
									new PhotoTag(friendId, null, x, y)
							});
						}
					}

					break;
				}

				case 2:
					// The folder preference is already set by then, so savePhoto saves straight
					// away without the dialog.
					savePhoto();
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_view_photo, container, false);

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		gestureDetector = new GestureDetector(getActivity(), new TagGestureListener());

		viewPager = (ViewPager) v.findViewById(R.id.viewflow);

		editButton = (Button) v.findViewById(R.id.edit_photo_button);

		// The edit button is shown only when a photo editor is available; toggleControls applies
		// the same check.
		if (AppUtils.hasPhotoEditor()) {
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					editPhoto();
				}
			});
		}

		pageIndicator = (CirclePageIndicator) v.findViewById(R.id.viewflowindic);
		// Stays hidden until showPageIndicator fades it in.
		pageIndicator.setVisibility(View.INVISIBLE);
		pageIndicator.setOnPageChangeListener(this);

		fadeIn.setDuration(500);
		fadeOut.setDuration(500);
		fadeOut.setAnimationListener(new AnimationListener() {
			@Override
			public final void onAnimationStart(Animation animation) {
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
				pageIndicator.setVisibility(View.INVISIBLE);
			}
		});

		tagLayout = (AbsoluteLayout) v.findViewById(R.id.tagLayout);

		return v;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * Drawn tags belong to the previous page's image, so they are removed; tagMode itself is left
	 * unchanged.
	 */
	@Override
	public void onPageSelected(int position) {
		// Show page position indicator
		showPageIndicator();
		clearTags();

		// Propagate the page change
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		showPageIndicator();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reached only for saves started with a listener, as from editPhoto; a null uri means the scan
	 * failed, and nothing is sent.
	 */
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		if (uri != null) {
			Intent newIntent = new Intent("friendstream.intent.action.SEND");
			newIntent.setType("image/jpeg");
			newIntent.putExtra(Intent.EXTRA_STREAM, uri);
			newIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(newIntent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result tells the view whether the touch was consumed.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The force flag is not used; a load starts only for a pending photo id.
	 */
	@Override
	public final void refresh(boolean force) {
		if (pendingLoad && pendingPhotoId != null) {
			new LoadPhotoTask().execute(new String[] { pendingPhotoId });
		}
	}

	/**
	 * Saving needs a loaded image, otherwise a toast asks the user to wait. The first time, a
	 * dialog offers to change the folder (request 2, which saves on return) or to use the default
	 * folder, which saves at once; both choices record the preference.
	 */
	public final void savePhoto() {
		Photo photo = getCurrentPhoto();
		TouchWebImageView imageView = getCurrentImageView();

		if (photo != null && imageView != null && imageView.hasImage()) {

			if (preferences.getBoolean("pref_viewed_change_saved_images_location", false)) {
				new SavePhotoTask(getActivity()).execute(new Photo[] { photo });
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(getString(R.string.change_folder) + "?");
				String message = getString(R.string.change_image_folder_message);
				// The first "%" in the message is replaced with the default folder's path.
				builder.setMessage(message.replaceFirst("%", ImageUtils.getPhotoDirectory()
						.getAbsolutePath()));
				builder.setPositiveButton(getString(R.string.change_folder),
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								preferences
										.edit()
										.putBoolean(
												"pref_viewed_change_saved_images_location",
												true)
										.commit();

								// Launch SavedImages Activity
								Intent intent = IntentFactory.createSavedImagesIntent();
								startActivityForResult(intent, 2);

								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.use_default_folder),
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								preferences
										.edit()
										.putBoolean(
												"pref_viewed_change_saved_images_location",
												true)
										.commit();
								savePhoto();
								dialog.dismiss();
							}
						});
				builder.show();
			}

		} else {
			AppUtils.showToast(getActivity(), getString(R.string.toast_err_wait_photo_download), false);
		}

	}

	public final void setControlsListener(RefreshListener refreshListener) {
		controlsListener = refreshListener;
	}

	public final void setPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Entering goes through showTags(true), which sets tagMode and fetches tags; leaving removes
	 * the tags and turns zoom back on. The long-press path passes the item stored by setMenuItem.
	 */
	public final void toggleTagMode(MenuItem item) {

		if (!tagMode) {
			showTags(true);
			item.setIcon(R.drawable.tablet_button_phototags_on);
		} else {
			clearTags();
			tagMode = false;

			TouchWebImageView imageView = getCurrentImageView();
			if (imageView != null) {
				imageView.setZoomable(true);
			}
			item.setIcon(R.drawable.tablet_button_phototags);
		}
	}

	/**
	 * Uses the action bar's current state to decide which way to toggle, then brings the edit
	 * button, the controls listener and controlsVisible into line with it.
	 */
	final void toggleControls() {

		if (actionBar.isShowing()) {
			actionBar.hide();
			editButton.setVisibility(View.GONE);
			if (controlsListener != null) {
				controlsListener.setRefreshing(false);
			}
			controlsVisible = false;
		} else {
			actionBar.show();
			if (AppUtils.hasPhotoEditor()) {
				editButton.setVisibility(View.VISIBLE);
			}
			if (controlsListener != null) {
				controlsListener.setRefreshing(true);
			}
			controlsVisible = true;
		}

		// Only captions that have text are toggled, so empty captions stay hidden.
		for (View view : adapter.getCachedViews()) {
			TextView textView = (TextView) view.findViewById(R.id.captionText);
			if (textView.getText().length() > 0) {
				int visibility;
				if (controlsVisible) {
					visibility = View.VISIBLE;
				} else {
					visibility = View.GONE;
				}
				textView.setVisibility(visibility);
			}
		}

		View currentView = getView();
		// System UI visibility can be changed only on API 11 and later; the flag is flipped
		// between 1 and 0 each time.
		if (com.common.android.util.AndroidVersion.SDK_INT >= 11 && currentView != null) {
			// 1 is the low profile flag, 0 shows the system UI normally
			if (SDK11.getSystemUiVisibility(currentView) == 1) {
				SDK11.setSystemUiVisibility(currentView, 0);
			} else {
				SDK11.setSystemUiVisibility(currentView, 1);
			}
		}

	}

	/**
	 * Clear all the tags for the current view
	 */
	private void clearTags() {
		tagLayout.removeAllViews();
		tagLayout.setVisibility(View.GONE);
	}

	/**
	 * Computes where the drawable sits when fitted and centred on the whole display and returns
	 * [dw, dh, iw, ih, ix, iy]. Example: display 1080x1920 and image 800x600 give sw=1.35 and
	 * sh=3.2, so scale=1.35, iw=1080, ih=810, ix=0 and iy=555.
	 */
	private int[] computeImageBounds() {
		TouchWebImageView imageView = getCurrentImageView();

		int iw, ih, ix, iy;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int dw = dm.widthPixels;
		int dh = dm.heightPixels;

		Drawable d = imageView.getDrawable();

		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();

		float sw = dw * 1.0f / w;
		float sh = dh * 1.0f / h;

		float scale = sw < sh ? sw : sh;

		ih = (int) (h * scale);
		iw = (int) (w * scale);

		ix = (dw - iw) / 2;
		iy = (dh - ih) / 2;

		return new int[] {
				dw,
				dh,
				iw,
				ih,
				ix,
				iy
		};
	}

	/**
	 * Returns null when the current position has no cached page.
	 */
	private TouchWebImageView getCurrentImageView() {
		ViewGroup v = (ViewGroup) adapter.getCachedView(viewPager.getCurrentItem());
		return v != null ? (TouchWebImageView) v.findViewById(R.id.photo) : null;
	}

	/**
	 * Show the Page Indicator, hiding it again after 1.5 seconds
	 */
	private void showPageIndicator() {
		// Show page position indicator
		if (pageIndicator.getVisibility() != View.VISIBLE) {
			pageIndicator.setVisibility(View.VISIBLE);
			pageIndicator.startAnimation(fadeIn);
		}

		// Prevent any runnables being queued up
		indicatorHandler.removeCallbacks(hideIndicatorTask);
		indicatorHandler.postDelayed(hideIndicatorTask, 1500);
	}

	/**
	 * Zoom is turned off so the drawn tags stay aligned with the unzoomed, fitted image. If reload
	 * is true or the photo has no tags yet, LoadTagsTask fetches them and calls back with reload
	 * false; otherwise each tag is drawn at its percentage position.
	 */
	private void showTags(boolean reload) {
		tagMode = true;

		Photo photo = getCurrentPhoto();

		TouchWebImageView imageView = getCurrentImageView();

		if (imageView != null) {
			imageView.setZoomable(false);

			tagLayout.removeAllViews();

			List<PhotoTag> photoTags = photo.getTags();

			if (reload || (photoTags == null)) {

				new LoadTagsTask().execute(new Void[] { null });

			} else {
				if (photoTags != null) {
					if (!photoTags.isEmpty() && imageView.hasImage()) {

						int[] dimensions = computeImageBounds();

						int ix = dimensions[4];
						int iy = dimensions[5];
						int iw = dimensions[2];
						int ih = dimensions[3];
						int dw = dimensions[0];

						LayoutInflater inflater = getActivity().getLayoutInflater();
						// 100dp in pixels, used as the width of each tag label and to centre it on
						// the tag point.
						int height = com.common.android.util.DisplayUtils.dpToPx(getActivity(), 100);

						for (PhotoTag tag : photoTags) {

							FrameLayout layout = (FrameLayout) inflater.inflate(
									R.layout.view_photo_tag, null);
							TextView textView = (TextView) layout
									.findViewById(R.id.photo_tag_layout);

							textView.setText(tag.getName());
							textView.setTag(tag.getUid());
							textView.setOnClickListener(tagClickListener);

							// Example: a tag at 50%/50% with iw=1080, ih=810, ix=0, iy=555 and
							// height=300 gives y=960 and x=390.
							int y = (int) (tag.getYPerc() * ih / 100.0) + iy;
							int x = (int) (tag.getXPerc() * iw / 100.0) + ix - height / 2;

							// Keeps the label on screen horizontally, between 0 and dw - height.
							x = Math.min(dw - height, Math.max(0, x));

							AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
									height, -2, x, y);

							tagLayout.addView(layout, params);

						}
						tagLayout.setVisibility(View.VISIBLE);
					}

					// The help toast is shown at most once per fragment instance.
					if (!tagHelpShown) {
						AppUtils.showToast(getActivity(), getString(R.string.tag_photo_help), false);
						tagHelpShown = true;
					}
				}
			}
		}
	}

	/**
	 * The edit runs later in setPhotos or onActivityCreated, once photos and the pager are ready.
	 */
	public final void markEditPending() {
		pendingEdit = true;
	}

	public final void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public final void setMenuItem(MenuItem item) {
		this.menuItem = item;
	}

	/**
	 * Reloads the current image from its full-size URL when one exists; otherwise a toast says no
	 * higher resolution is available.
	 */
	public final void loadHigherResolution() {
		final Photo photo = getCurrentPhoto();
		final TouchWebImageView imageView = getCurrentImageView();

		if (photo.getSrcFull() != null) {
			imageView.clearImage();
			imageView.setUrl(photo.getSrcFull());
		} else {
			AppUtils.showToast(getActivity(), getString(R.string.no_higher_res_available), true);
		}
	}
}
