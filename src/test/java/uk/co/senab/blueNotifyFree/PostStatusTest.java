/*
 * Exercises the status screen against a seeded server, opened three ways: from the home screen's
 * status area, from a text share intent, and by an intent aimed at a page. Each test reads the
 * stored post back from the graph feed of the target's wall, where wall() with no argument means
 * the owner's own wall. The first test also opens the news feed through NewsFeedTest's helpers to
 * see the new status there.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotifyFree.activity.PhonesHomeActivity;
import uk.co.senab.blueNotifyFree.activity.PostToFeedActivity;
import uk.co.senab.blueNotifyFree.activity.StreamActivity;

/** Posting a status from the home screen's status button, and sharing a link into the app. */
@RunWith(RobolectricTestRunner.class)
public class PostStatusTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// Seeds the owner and a News Feed filter, which the feed opened at the end of the first
		// test needs for its first page.
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		Seed.post("/_rows/stream_filter", "filter_key=nf&name=News+Feed&rank=0");
	}

	/** The posts on the user's wall at the stand-in server. */
	private static JSONArray wall() throws Exception {
		return wall("100001");
	}

	private static JSONArray wall(String id) throws Exception {
		// Reads id/feed with method=get and returns its data array; each test posts at most once
		// to a wall, so index 0 is that post.
		return new JSONObject(Seed.graph(id + "/feed", "method=get")).getJSONArray("data");
	}

	private static PostToFeedActivity statusScreen(PhonesHomeActivity home) {
		// Clearing started activities first makes getNextStartedActivity return the status screen
		// just launched rather than an earlier one.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.status_linear_layout).performClick();
		return (PostToFeedActivity) Launch.startIntent(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void statusFromTheHomeScreenReachesTheServerAndTheFeed() throws Exception {
		PhonesHomeActivity home = HomeScreenTest.openHome();

		// An empty status is refused: the server answers with an error and the screen stays.
		PostToFeedActivity empty = statusScreen(home);
		// Posting with no text brings the failure toast; the screen must stay open and the wall
		// must stay empty.
		empty.findViewById(R.id.post_status_button).performClick();
		Seed.until(() -> home.getString(R.string.facebook_post_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(empty.isFinishing());
		assertEquals(0, wall().length());

		// A fresh status screen is opened for the real post, because the refused one is left open.
		PostToFeedActivity post = statusScreen(home);
		((EditText) post.findViewById(R.id.linkMessageValue)).setText("Off to the beach");
		post.findViewById(R.id.post_status_button).performClick();
		Seed.until(() -> post.isFinishing());
		assertEquals(home.getString(R.string.facebook_post_successful), ShadowToast.getTextOfLatestToast());
		JSONObject stored = wall().getJSONObject(0);
		assertEquals("Off to the beach", stored.getString("message"));
		// A post to the user's own wall is stored with privacy value ALL_FRIENDS.
		assertEquals("ALL_FRIENDS", stored.getJSONObject("privacy").getString("value"));

		StreamActivity feed = (StreamActivity) Launch.startIntent(IntentFactory.createStreamIntent(true));
		Seed.until(() -> NewsFeedTest.posts(feed) > 0);
		assertEquals("Ann Example: Off to the beach\n", NewsFeedTest.rows(NewsFeedTest.page(feed, 0)));
	}

	@Test
	public void sharedLinkIsPostedWithItsName() throws Exception {
		HomeScreenTest.openHome();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Look at this http://cats.example/best").putExtra(Intent.EXTRA_SUBJECT, "Best cats");
		PostToFeedActivity post = (PostToFeedActivity) Launch.startIntent(share);
		// The shared text is split: the words before the URL fill the message, and the URL fills
		// the link field.
		assertEquals("Look at this", ((EditText) post.findViewById(R.id.linkMessageValue)).getText().toString());
		assertEquals("http://cats.example/best", ((EditText) post.findViewById(R.id.linkURL)).getText().toString());

		post.findViewById(R.id.post_status_button).performClick();
		Seed.until(() -> post.isFinishing());
		JSONObject stored = wall().getJSONObject(0);
		assertEquals("Look at this", stored.getString("message"));
		assertEquals("http://cats.example/best", stored.getString("link"));
		// The share's subject becomes the stored link's name.
		assertEquals("Best cats", stored.getString("name"));
	}

	@Test
	public void postAimedAtAPageGoesToItsWallWithoutTheUsersPrivacy() throws Exception {
		HomeScreenTest.openHome();
		// As a page's profile opens it: the target's id, name and type (3, a page).
		Intent intent = IntentFactory.createPostToFeedIntent().putExtra("extra_result_friend_id", "500")
				.putExtra("extra_result_friend_name", "Cat Lovers").putExtra("extra_result_post_to_type", 3);
		PostToFeedActivity post = (PostToFeedActivity) Launch.startIntent(intent);
		// The recipient button shows the target's name taken from the intent extra.
		assertEquals("Cat Lovers", ((Button) post.findViewById(R.id.user_id_button)).getText().toString());

		((EditText) post.findViewById(R.id.linkMessageValue)).setText("Hello cat people");
		post.findViewById(R.id.post_status_button).performClick();
		Seed.until(() -> post.isFinishing());
		// The post lands on the page's wall (500) with no privacy field, and the user's own wall
		// stays empty.
		JSONObject stored = wall("500").getJSONObject(0);
		assertEquals("Hello cat people", stored.getString("message"));
		assertFalse(stored.has("privacy"));
		assertEquals(0, wall().length());
	}
}
