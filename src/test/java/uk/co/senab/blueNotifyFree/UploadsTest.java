/*
 * Drives picture and video uploads end to end against the fake server. Helpers write small PNGs,
 * share them into the upload screen, pick an album and tap Upload. A bound PhotoUploadService is
 * handed each queued start by hand and run until its queue is empty and its notification is no
 * longer ongoing. Results are read back through the notification's intent, the completed tab of
 * the uploads list and the server's album and video listings. bindUploadService must be called
 * before uploading, and runUploads consumes one started-service intent, so each upload needs its
 * own call.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import uk.co.senab.blueNotify.views.TouchWebImageView;
import uk.co.senab.blueNotifyFree.activity.UploadPhotoVideoActivity;
import uk.co.senab.blueNotifyFree.fragments.UploadsListFragment;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.HomeIcon;
import uk.co.senab.blueNotifyFree.model.Photo;
import uk.co.senab.blueNotifyFree.services.PhotoUploadService;

/** Uploading pictures: the upload screen, PhotoUploadService's queue, the uploads list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadsTest extends AppTest {

	/** A small picture in the app's files, as a gallery would share it. */
	static Uri picture(String name, int color) throws Exception {
		// A 40x30 size lets the album check later tell a fetched picture from a placeholder by its
		// intrinsic width of 40.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// Files are named only by name, so a second call with the same name overwrites the first
		// picture.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Another app shares the pictures. */
	static Activity share(Uri... pictures) {
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png");
		// ACTION_SEND_MULTIPLE carries its streams as an ArrayList extra, so the varargs are
		// copied into one.
		return AlbumsTest.open(send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(pictures))));
	}

	/**
	 * The host's part for the upload service: the test stays bound to it (so it outlives the
	 * upload screen) and hands it each startService, as the device would.
	 */
	static PhotoUploadService bindUploadService() throws Exception {
		// A one-element array lets the anonymous connection hand the service back, since inner
		// classes capture only effectively final locals.
		final PhotoUploadService[] bound = new PhotoUploadService[1];
		Context app = RuntimeEnvironment.getApplication();
		// The binding is never released, which keeps the service alive after the upload screen
		// closes; BIND_AUTO_CREATE creates it if needed.
		app.bindService(new Intent(app, PhotoUploadService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = ((PhotoUploadService.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is delivered through the looper, so the method waits for it
		// before returning.
		Seed.until(() -> bound[0] != null);
		return bound[0];
	}

	/** Hands the service its startService and waits until its run has ended with a result notification. */
	static void runUploads(PhotoUploadService service) throws Exception {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The intent is delivered with flags 0 and start id 1, so each call hands the service a
		// plain start.
		service.onStartCommand(started, 0, 1);
		// Done means both conditions hold: the queue is empty and the notification has dropped
		// FLAG_ONGOING_EVENT, so the progress state has given way to a result.
		Seed.until(() -> service.getQueue().isEmpty() && (notification().flags & Notification.FLAG_ONGOING_EVENT) == 0);
	}

	static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Every helper reads the one notification posted under id 4540; a later post under that id
		// replaces the earlier one.
		return shadowOf(manager).getNotification(4540);
	}

	/** Taps the upload notification; returns the screen it opens. */
	static Activity openNotification() {
		return Launch.startIntent(shadowOf(notification().contentIntent).getSavedIntent());
	}

	/** Picks the album of that name in the upload screen's spinner and taps Upload. */
	static void uploadTo(Activity upload, String albumName) throws Exception {
		Spinner albums = (Spinner) upload.findViewById(R.id.photo_upload_album_spinner);
		// The spinner becomes enabled only after its albums have loaded; selecting earlier would
		// search an empty list.
		Seed.until(() -> albums.isEnabled());
		for (int i = 0; i < albums.getCount(); i++) {
			// Every position is checked, so if two albums share the name the last one wins; with
			// no match the selection is left unchanged.
			if (albumName.equals(((Album) albums.getItemAtPosition(i)).getName())) {
				albums.setSelection(i);
			}
		}
		upload.findViewById(R.id.start_upload_btn).performClick();
	}

	/** Taps the result notification: the uploads list, on its completed tab (loaded). */
	static ListView completedList() throws Exception {
		Activity uploads = openNotification();
		ViewPager tabs = (ViewPager) uploads.findViewById(R.id.view_pager);
		// The result notification must open the uploads screen on its second tab, index 1, which
		// holds completed uploads.
		assertEquals(1, tabs.getCurrentItem());
		ListView completed = ((UploadsListFragment) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1)).getListView();
		// The list loads asynchronously, so the method waits for at least one row.
		Seed.until(() -> completed.getAdapter().getCount() > 0);
		return completed;
	}

	/** Each completed upload's state line, newest first. */
	static List<String> completedRows() throws Exception {
		ListView completed = completedList();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < completed.getAdapter().getCount(); i++) {
			// Passing a null convert view builds each row fresh, so rows can be read even though
			// the list was never laid out.
			View row = completed.getAdapter().getView(i, null, completed);
			rows.add(((TextView) row.findViewById(R.id.bottom_line)).getText().toString());
		}
		return rows;
	}

	@Test
	public void twoPicturesAreQueuedSentAndListedDone() throws Exception {
		Activity home = AlbumsTest.home();
		AlbumsTest.graph("me/albums", "name=Holiday&type=normal&can_upload=true");
		PhotoUploadService service = bindUploadService();

		// The first picture gets a caption.
		Activity upload = share(picture("red", Color.RED), picture("blue", Color.BLUE));
		ViewGroup items = (ViewGroup) upload.findViewById(R.id.photo_uploads_items);
		// One item view appears for each shared picture, and they are added asynchronously.
		Seed.until(() -> items.getChildCount() == 2);
		((EditText) items.getChildAt(0).findViewById(R.id.caption_edit_text)).setText("Sunset");
		uploadTo(upload, "Holiday");
		// The two pictures are queued as separate entries before the service runs.
		assertEquals(2, service.getQueue().size());
		runUploads(service);
		assertEquals(Arrays.asList("Uploaded to Holiday", "Uploaded to Holiday"), completedRows());

		// A done upload opens full screen.
		ListView completed = completedList();
		// A null view with id 0 only fires the list's click handling for position 0, the newest
		// upload.
		completed.performItemClick(null, 0, 0);
		Activity photo = AlbumsTest.open(shadowOf((Activity) completed.getContext()).getNextStartedActivity());
		Seed.until(() -> AlbumsTest.find(photo, TouchWebImageView.class).hasImage());

		// The album now shows the two pictures, fetched back from the server (40x30, not placeholders).
		ListView list = AlbumsTest.find(FriendsTest.tile(home, HomeIcon.PHOTOS), ListView.class);
		// Waits until the albums list reaches four rows, then taps the last one, index 3.
		Seed.until(() -> list.getAdapter().getCount() == 4);
		AlbumsTest.clickRow(list, 3);
		GridView grid = AlbumsTest.find((Activity) list.getContext(), GridView.class);
		Seed.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			ImageView cell = (ImageView) grid.getAdapter().getView(i, null, grid);
			// Each cell must hold a drawable 40 pixels wide, the size of the uploaded bitmap, so a
			// placeholder of another size keeps the wait going.
			Seed.until(() -> cell.getDrawable() != null && cell.getDrawable().getIntrinsicWidth() == 40);
		}
		// The captioned photo, opened from the album's grid, shows its caption.
		List<String> captions = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			captions.add(((Photo) grid.getAdapter().getItem(i)).getCaption());
		}
		// The grid's order is not assumed; the captioned photo's position is found from the
		// captions collected above.
		grid.performItemClick(null, captions.indexOf("Sunset"), 0);
		Activity captioned = AlbumsTest.open(shadowOf((Activity) grid.getContext()).getNextStartedActivity());
		Seed.until(() -> {
			StringBuilder shown = new StringBuilder();
			Launch.collectText(captioned.getWindow().getDecorView(), shown);
			return shown.toString().contains("Sunset\n");
		});
	}

	@Test
	public void aRefusedUploadShowsFailedAndSendingItAgainWorks() throws Exception {
		AlbumsTest.home();
		AlbumsTest.graph("me/albums", "name=Holiday&type=normal&can_upload=true");
		// graph returns the created album as JSON, and its id is kept so the album can be deleted
		// on the server later.
		String trip = AlbumsTest.graph("me/albums", "name=Trip&type=normal&can_upload=true").getString("id");
		PhotoUploadService service = bindUploadService();
		Uri picture = picture("green", Color.GREEN);

		// The album is deleted on the site while the upload screen is open: the server refuses.
		Activity upload = share(picture);
		Spinner albums = (Spinner) upload.findViewById(R.id.photo_upload_album_spinner);
		Seed.until(() -> albums.isEnabled());
		// The album is deleted after the spinner has loaded, so Trip is still offered on screen
		// while the server no longer has it.
		AlbumsTest.graph(trip, "method=delete");
		uploadTo(upload, "Trip");
		runUploads(service);
		assertEquals(Arrays.asList("Upload failed"), completedRows());

		// Sent again, to an album that exists, it is done; the failed one stays listed.
		uploadTo(share(picture), "Holiday");
		runUploads(service);
		// The new success is listed above the earlier failure, which is kept.
		assertEquals(Arrays.asList("Uploaded to Holiday", "Upload failed"), completedRows());
	}

	@Test
	public void twoPicturesForANewAlbumMakeOneAlbum() throws Exception {
		AlbumsTest.home();
		PhotoUploadService service = bindUploadService();

		Activity upload = share(picture("red", Color.RED), picture("blue", Color.BLUE));
		Spinner albums = (Spinner) upload.findViewById(R.id.photo_upload_album_spinner);
		Seed.until(() -> albums.isEnabled());
		// With no albums on the server, the field for naming a new album is shown.
		assertEquals(View.VISIBLE, upload.findViewById(R.id.photo_upload_album_edittext).getVisibility());
		((EditText) upload.findViewById(R.id.photo_upload_album_edittext)).setText("Party");
		upload.findViewById(R.id.start_upload_btn).performClick();
		runUploads(service);

		// One album named Party with a count of 2 shows that both pictures went into a single new
		// album instead of each making its own.
		JSONArray made = AlbumsTest.graph("me/albums", "method=get").getJSONArray("data");
		assertEquals(1, made.length());
		assertEquals("Party", made.getJSONObject(0).getString("name"));
		assertEquals(2, made.getJSONObject(0).getInt("count"));
	}

	@Test
	public void aSharedVideoGoesToTheUsersVideos() throws Exception {
		AlbumsTest.home();
		PhotoUploadService service = bindUploadService();
		File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
		// The share only needs a file of video type to exist, so a few bytes under an .mp4 name
		// are written.
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });

		Activity upload = AlbumsTest.open(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip)));
		// Videos get no quality choice, so the selector is hidden.
		assertEquals(View.GONE, upload.findViewById(R.id.quality_selector).getVisibility());
		upload.findViewById(R.id.start_upload_btn).performClick();
		runUploads(service);

		// A video's row reads "Upload complete" rather than naming an album, and the server's
		// video listing gains one entry.
		assertEquals(Arrays.asList("Upload complete"), completedRows());
		assertEquals(1, AlbumsTest.graph("me/videos", "method=get").getJSONArray("data").length());
	}

	@Test
	public void aPhotoTakenWithTheCameraOpensTheUploadScreen() throws Exception {
		AlbumsTest.home();
		// Reports a camera on the device before the take-photo action is opened.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

		// The camera app writes the picture where it is asked to, and answers OK.
		Activity camera = AlbumsTest.open(new Intent("uk.co.senab.blueNotifyFree.action.TAKE_PHOTO").putExtra("camera_from_launcher", false));
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The picture is copied to the path given in the capture intent's EXTRA_OUTPUT, which is
		// where the activity looks for it after the result.
		File taken = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File(picture("shot", Color.GRAY).getPath()).toPath(), taken.toPath());
		// Delivers RESULT_OK with no data intent, because the picture already sits at the output
		// path.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

		// The device's media scanner answers with the picture's address; the upload screen opens with it.
		assertEquals(taken.getAbsolutePath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		((MediaScanner.MediaScanListener) camera).onScanCompleted(taken.getAbsolutePath(), Uri.fromFile(taken));
		Activity upload = AlbumsTest.open(shadowOf(camera).getNextStartedActivity());
		assertEquals(UploadPhotoVideoActivity.class, upload.getClass());
		Seed.until(() -> ((ViewGroup) upload.findViewById(R.id.photo_uploads_items)).getChildCount() == 1);
		// The camera activity finishes once it has handed the picture to the upload screen.
		assertTrue(camera.isFinishing());
	}
}
