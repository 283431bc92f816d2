/*
 * Checks a single post and its comments, both as the overlay opened by tapping a post in the news
 * feed and as the post screen started by its own intent. comments() renders every adapter row and
 * keeps only rows that have a comment icon, so the post header and other rows are skipped.
 * tapComment lays the feed out first so that on-screen children exist to click. Each test seeds a
 * post and a comment through NewsFeedTest.seedPost, then waits with Seed.until for the
 * asynchronous loads and server round trips.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotifyFree.activity.PostActivity;
import uk.co.senab.blueNotifyFree.activity.StreamActivity;

/** One post opened from the news feed: its comments, commenting, liking, removing a comment. */
@RunWith(RobolectricTestRunner.class)
public class PostTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		Seed.post("/_rows/stream_filter", "filter_key=nf&name=News+Feed&rank=0");
	}

	/** The comments shown under the post, as "name: text" lines. */
	private static String comments(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows that are null or lack comment_icon are skipped, leaving only comment rows.
			if (row != null && row.findViewById(R.id.comment_icon) != null) {
				text.append(((TextView) row.findViewById(R.id.topLine)).getText()).append(": ")
						.append(((TextView) row.findViewById(R.id.bottomLine)).getText()).append('\n');
			}
		}
		return text.toString();
	}

	/** Taps the shown comment row of that author, which opens the comment's menu. */
	private static void tapComment(StreamActivity feed, ListView list, String author) {
		// Laying out the feed gives the list child views, and getChildAt covers only rows on
		// screen.
		Launch.layout(feed);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.topLine);
			if (name != null && author.equals(name.getText().toString())) {
				// Children are counted from the first visible row, so the adapter position is that
				// offset plus i; with first visible position 2 and child 1 it is 3.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
			}
		}
		// Idling lets the menu dialog that the click opens appear before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postShowsItsCommentAndTakesCommentsAndLikes() throws Exception {
		String postId = NewsFeedTest.seedPost("100001/home", "200", "Bob Jones", "message=Hello+from+Bob");
		NewsFeedTest.seedPost(postId + "/comments", "300", "Cy Lee", "message=Welcome+back");

		StreamActivity feed = NewsFeedTest.openFeed();
		Seed.until(() -> NewsFeedTest.posts(feed) > 0);
		// Clicking row 0 of the feed opens the post in the overlay pane, which must then be
		// visible.
		NewsFeedTest.page(feed, 0).performItemClick(null, 0, 0);
		View overlay = feed.findViewById(R.id.fragment_pager_overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ListView list = (ListView) overlay.findViewById(android.R.id.list);
		Seed.until(() -> comments(list).equals("Cy Lee: Welcome back\n"));
		assertEquals("Hello from Bob", ((TextView) overlay.findViewById(R.id.post)).getText().toString());

		// A new comment reaches the server and shows under the post.
		((EditText) overlay.findViewById(R.id.commentEditText)).setText("Good to see you");
		overlay.findViewById(R.id.commentSubmitButton).performClick();
		// The new comment must show in the list and be stored on the server.
		Seed.until(() -> comments(list).contains("Ann Example: Good to see you\n"));
		assertTrue(Seed.graph(postId + "/comments", "method=get").contains("Good to see you"));

		// Like, then unlike: the server keeps the user among the post's likes, and the post says so.
		Button like = (Button) overlay.findViewById(R.id.likeButton);
		// Like toggles: after the first click the button reads Unlike and the text credits the
		// user; the second click empties the server's likes list.
		like.performClick();
		Seed.until(() -> like.getText().toString().equals(feed.getString(R.string.act_comment_unlike)));
		assertEquals(feed.getString(R.string.you) + " " + feed.getString(R.string.like_this),
				((TextView) overlay.findViewById(R.id.likeText)).getText().toString());
		assertTrue(Seed.graph(postId + "/likes", "method=get").contains("\"Ann Example\""));
		like.performClick();
		Seed.until(() -> like.getText().toString().equals(feed.getString(R.string.act_comment_like)));
		assertEquals("{\"data\":[]}", Seed.graph(postId + "/likes", "method=get"));


		// The user's own comment offers Remove; confirmed, it leaves the server and the post.
		tapComment(feed, list, "Ann Example");
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// The menu item is picked by its Remove text, then the confirmation that follows is
			// accepted with its positive button.
			if (feed.getString(R.string.remove).equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the seeded comment remains on screen, and the removed one is gone from the server.
		Seed.until(() -> comments(list).equals("Cy Lee: Welcome back\n"));
		assertFalse(Seed.graph(postId + "/comments", "method=get").contains("Good to see you"));
	}

	@Test
	public void postScreenOpenedByItsLinkFetchesThePostAndItsComment() throws Exception {
		// The post is seeded on the user's own feed, and the post screen fetches it by its id.
		String postId = NewsFeedTest.seedPost("100001/feed", "200", "Bob Jones", "message=On+your+wall");
		NewsFeedTest.seedPost(postId + "/comments", "300", "Cy Lee", "message=Nice");
		HomeScreenTest.openHome();

		// The home screen is opened first, then the post screen is started from its intent with
		// the post id, without going through the feed.
		PostActivity post = (PostActivity) Launch.startIntent(IntentFactory.createPostDialogIntent(postId, false));
		ListView list = (ListView) post.findViewById(android.R.id.list);
		Seed.until(() -> comments(list).equals("Cy Lee: Nice\n"));
		assertEquals("On your wall", ((TextView) post.findViewById(R.id.post)).getText().toString());
		assertEquals("Bob Jones", ((TextView) post.findViewById(R.id.post_participants)).getText().toString());
	}
}
