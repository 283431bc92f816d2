/*
 * Robolectric tests of albums and photos: the albums tile, an album's grid, a full-screen photo
 * with its comments and tags, saving to a chosen or default folder, and editing a saved copy. Data
 * is seeded through graph(), which parses the answer and keeps only JSON objects. Views are
 * located with find(), a depth-first search of the view tree. Clicks that post work to the main
 * looper are followed by idle(), and activities started by the app are launched by hand with
 * Launch.startIntent.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import uk.co.senab.blueNotify.views.TouchWebImageView;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.HomeIcon;
import uk.co.senab.blueNotifyFree.model.Photo;

/** Albums and photos: the albums tile, an album's grid, a photo full screen, saving it to a chosen folder. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted so that saving a photo can write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Signs in Ann and starts the app: the home screen. */
	static Activity home() throws Exception {
		ManageAccountsTest.addAccount("100001", "Ann");
		return Launch.start();
	}

	/** Calls the Graph stand-in as the signed-in account (method=get reads); returns its answer. */
	static JSONObject graph(String path, String form) throws Exception {
		// nextValue parses whatever the answer is; an array, string or number gives null, which
		// makes a later getString call fail.
		Object answer = new JSONTokener(Seed.graph(path, form)).nextValue();
		return answer instanceof JSONObject ? (JSONObject) answer : null;
	}

	/** Two albums of two photos each. */
	static void seedAlbums() throws Exception {
		// Makes albums "Album 0" and "Album 1", with photos "Photo 00", "Photo 01", "Photo 10" and
		// "Photo 11".
		for (int a = 0; a < 2; a++) {
			String album = graph("me/albums", "name=Album+" + a + "&type=normal&can_upload=true").getString("id");
			for (int p = 0; p < 2; p++) {
				graph(album + "/photos", "name=Photo+" + a + p);
			}
		}
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Checks the view itself before its children, so the first match in pre-order, child by
		// child, is returned. A tree without a match gives null.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/** Starts the activity that the manifest's filters pick for an implicit intent. */
	static Activity open(Intent intent) {
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		// The copy keeps the action and data and only adds the class the manifest chose.
		return Launch.startIntent(new Intent(intent).setClassName(target.packageName, target.name));
	}

	static void idle() {
		// Runs the tasks posted to the main looper, so the work a click posted has finished before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRow(ListView list, int row) {
		// Passes the row as both position and id, with no row view.
		list.performItemClick(null, row, row);
		idle();
	}

	@Test
	public void browseAlbumsOpenAPhotoAndSaveItToAChosenFolder() throws Exception {
		Activity home = home();
		seedAlbums();
		String bob = graph("me/friends", "name=Bob").getString("id");
		// Seeds Bob's album directly as a stored row, with size 3 and a modification time in epoch
		// seconds.
		Seed.post("/_rows/album", "object_id=900&owner=" + bob + "&name=Bob%27s+trip&size=3&modified_major=1700000000");

		// The albums tile lists a friend's recent album, then both albums under "Your albums".
		Activity albums = FriendsTest.tile(home, HomeIcon.PHOTOS);
		ListView list = find(albums, ListView.class);
		// The list holds six rows once loaded; the test reads Bob's album at position 2 and the
		// two own albums at positions 4 and 5, with Album 1 before Album 0.
		Seed.until(() -> list.getAdapter().getCount() == 6);
		View friends = list.getAdapter().getView(2, null, list);
		assertEquals("Bob's trip", ((TextView) friends.findViewById(R.id.topLine)).getText().toString());
		assertTrue(((TextView) friends.findViewById(R.id.bottomLine)).getText().toString().startsWith("Bob ("));
		assertEquals("Album 1", ((Album) list.getAdapter().getItem(4)).getName());
		assertEquals("Album 0", ((Album) list.getAdapter().getItem(5)).getName());

		// An album shows its two photos; a photo opens full screen.
		clickRow(list, 5);
		GridView grid = find(albums, GridView.class);
		Seed.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// The photo is taken before the click because its id names the saved file checked at the
		// end.
		Photo shown = (Photo) grid.getAdapter().getItem(1);
		grid.performItemClick(null, 1, 1);
		Activity photo = Launch.startIntent(shadowOf(albums).getNextStartedActivity());
		Seed.until(() -> find(photo, TouchWebImageView.class).hasImage());

		// Save: the first time asks for a folder; the picker walks to the storage and makes one.
		shadowOf(photo).clickMenuItem(R.id.menu_save);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The folder picker is started for a result, and this same intent is handed back with the
		// result below.
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		Activity picker = Launch.startIntent(pick);
		ListView folders = find(picker, ListView.class);
		File storage = Environment.getExternalStorageDirectory();
		// Splits the storage path, without its leading slash, into folder names and clicks the row
		// matching each one in turn, going down one level per click. A name with no matching row
		// is passed over.
		for (String name : storage.getAbsolutePath().substring(1).split("/")) {
			for (int i = 0; i < folders.getAdapter().getCount(); i++) {
				if (((File) folders.getAdapter().getItem(i)).getName().equals(name)) {
					clickRow(folders, i);
					break;
				}
			}
		}
		// Makes a folder named "Saved" inside the storage folder and selects it, which finishes
		// the picker.
		picker.findViewById(R.id.new_folder_button).performClick();
		AlertDialog named = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) named.findViewById(R.id.comment_input)).setText("Saved");
		named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		picker.findViewById(R.id.select_folder_button).performClick();
		assertTrue(picker.isFinishing());
		// The picker's OK result is delivered to the photo screen by hand.
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, null);

		// The saved file is named after the account id and the photo id, for example "100001_"
		// followed by the id and ".jpg".
		File saved = new File(storage, "Saved/100001_" + shown.getId() + ".jpg");
		Seed.until(() -> saved.length() > 0);
	}

	@Test
	public void aPhotoShowsItsCaptionCommentsAndTagsThenIsSavedAndShared() throws Exception {
		home();
		String album = graph("me/albums", "name=Trip").getString("id");
		String id = graph(album + "/photos", "name=Beach").getString("id");
		// Tags Bob at x 50 and y 40 and adds one comment, so the counts checked below are 1.
		graph(id + "/tags", "name=Bob&x=50&y=40");
		graph(id + "/comments", "message=Nice+one");

		Activity photo = open(new Intent(Intent.ACTION_VIEW, Uri.parse(IntentFactory.createPhotoUrl(id))));
		Seed.until(() -> find(photo, TouchWebImageView.class) != null && find(photo, TouchWebImageView.class).hasImage());
		assertEquals("Beach", ((TextView) photo.findViewById(R.id.captionText)).getText().toString());
		FragmentManager fragments = ((FragmentActivity) photo).getSupportFragmentManager();

		// The comment drawer counts and lists the photo's comments.
		TextView comments = (TextView) photo.findViewById(R.id.num_comment_text);
		Seed.until(() -> "1".equals(comments.getText().toString()));
		ListView drawer = ((PostFragment) fragments.findFragmentById(R.id.fragment_post)).getListView();
		// The first comment row comes after the drawer's header views, so its index is the header
		// count.
		View comment = drawer.getAdapter().getView(drawer.getHeaderViewsCount(), null, drawer);
		assertEquals("Nice one", ((TextView) comment.findViewById(R.id.bottomLine)).getText().toString());

		// The tags item draws each tagged name over the photo.
		shadowOf(photo).clickMenuItem(R.id.menu_photo_tags);
		ViewGroup tags = (ViewGroup) photo.findViewById(R.id.tagLayout);
		Seed.until(() -> tags.getChildCount() == 1);
		assertEquals("Bob", ((TextView) tags.findViewById(R.id.photo_tag_layout)).getText().toString());

		// Saving asks for a folder the first time only; the default one is the photo folder.
		File saved = new File(ImageUtils.getPhotoDirectory(), "100001_" + id + ".jpg");
		shadowOf(photo).clickMenuItem(R.id.menu_save);
		AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button keeps the default folder, so the photo is saved straight to the
		// photo directory.
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Seed.until(() -> saved.length() > 0);
		// The file is deleted so that the next wait sees a new write, not the old file.
		assertTrue(saved.delete());
		shadowOf(photo).clickMenuItem(R.id.menu_save);
		Seed.until(() -> saved.length() > 0);
		// The same dialog object still being the latest shows that the second save did not ask
		// again.
		assertSame(asked, ShadowAlertDialog.getLatestDialog());

		// Edit shares the saved copy (once the device's media scanner has it) to the upload screen.
		assertTrue(saved.delete());
		photo.findViewById(R.id.edit_photo_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Editing saves a copy first; the test then reports the scan as complete to the photo
		// fragment.
		Seed.until(() -> saved.length() > 0);
		((MediaScanner.MediaScanListener) fragments.findFragmentById(R.id.fragment_photo)).onScanCompleted(saved.getPath(), Uri.fromFile(saved));
		// The share intent is resolved through the manifest, and one item in the upload list shows
		// the copy arrived.
		Activity upload = open(shadowOf(photo).getNextStartedActivity());
		Seed.until(() -> ((ViewGroup) upload.findViewById(R.id.photo_uploads_items)).getChildCount() == 1);
	}
}
