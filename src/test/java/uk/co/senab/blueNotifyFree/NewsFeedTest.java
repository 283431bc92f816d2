package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.time.Duration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotifyFree.activity.PhonesHomeActivity;
import uk.co.senab.blueNotifyFree.activity.StreamActivity;

/** The news feed, opened from the home screen's first tile. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		Seed.post("/_rows/stream_filter", "filter_key=nf&name=News+Feed&rank=0");
	}

	/** A token for seeding (the stand-in's sign-in dialog issues it for the owner). */
	static String token() throws Exception {
		return Seed.post("/m.facebook.com/dialog/oauth", "").replaceFirst("access_token=([^&]*).*", "$1");
	}

	/** Stores a post or comment by another user at a connection; returns its id. */
	static String seedPost(String connection, String fromId, String fromName, String fields) throws Exception {
		String from = URLEncoder.encode("{\"id\":\"" + fromId + "\",\"name\":\"" + fromName + "\"}", "UTF-8");
		String answer = Seed.post("/graph.facebook.com/" + connection, "access_token=" + token() + "&from=" + from + "&" + fields);
		return answer.replaceFirst(".*\"id\":\"([^\"]*)\".*", "$1");
	}

	/** Opens the feed through the home screen's news feed tile. */
	static StreamActivity openFeed() throws Exception {
		PhonesHomeActivity home = HomeScreenTest.openHome();
		GridView tiles = (GridView) ((ViewPager) home.findViewById(R.id.viewflow)).getChildAt(0);
		shadowOf(home).clearNextStartedActivities();
		tiles.performItemClick(null, 0, 0);
		return (StreamActivity) Launch.startIntent(shadowOf(home).getNextStartedActivity());
	}

	static ListView page(StreamActivity feed, int index) {
		return (ListView) ((ViewPager) feed.findViewById(R.id.view_pager)).getChildAt(index).findViewById(android.R.id.list);
	}

	/** How many posts the feed's first page shows (0 while it has none or is not there yet). */
	static int posts(StreamActivity feed) {
		ViewPager pager = (ViewPager) feed.findViewById(R.id.view_pager);
		return pager.getChildCount() == 0 ? 0 : page(feed, 0).getAdapter().getCount() - 1;
	}

	/** The texts of the rows' author and message lines, top to bottom. */
	static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.post) != null) {
				text.append(((TextView) row.findViewById(R.id.post_participants)).getText()).append(": ")
						.append(((TextView) row.findViewById(R.id.post)).getText()).append('\n');
			}
		}
		return text.toString();
	}

	@Test
	public void feedShowsPostsAndItsCategoriesAndRefreshes() throws Exception {
		Seed.post("/_rows/stream_filter", "filter_key=app_2305272732&name=Photos&rank=1");
		seedPost("100001/home", "200", "Bob Jones", "message=Hello+from+Bob&created_time=1700000000");
		seedPost("100001/home", "300", "Cy Lee", "message=Our+new+cat&created_time=1700000100&filter_key=app_2305272732");

		StreamActivity feed = openFeed();
		ViewPager pager = (ViewPager) feed.findViewById(R.id.view_pager);
		Seed.until(() -> pager.getChildCount() == 2 && posts(feed) == 2);

		assertEquals("Cy Lee: Our new cat\nBob Jones: Hello from Bob\n", rows(page(feed, 0)));
		com.viewpagerindicator.TitleProvider titles = (com.viewpagerindicator.TitleProvider) pager.getAdapter();
		assertEquals("News Feed", titles.getTitle(0));
		assertEquals("Photos", titles.getTitle(1));
		Seed.until(() -> page(feed, 1).getAdapter().getCount() > 1);
		assertEquals("Cy Lee: Our new cat\n", rows(page(feed, 1)));

		// Refresh from the menu brings in a newer post.
		seedPost("100001/home", "200", "Bob Jones", "message=Later+news");
		shadowOf(feed).clickMenuItem(R.id.menu_refresh);
		Seed.until(() -> rows(page(feed, 0)).startsWith("Bob Jones: Later news\n"));
	}

	@Test
	public void scrollingToTheEndLoadsOlderPosts() throws Exception {
		// One more post than a page (25) holds: the oldest comes with the next page.
		for (int i = 0; i < 26; i++) {
			seedPost("100001/home", "200", "Bob Jones", "message=Post+" + i + "&created_time=" + (1700000000 + i * 60));
		}
		StreamActivity feed = openFeed();
		Seed.until(() -> posts(feed) == 25);
		ListView list = page(feed, 0);
		assertEquals(26, list.getAdapter().getCount()); // 25 posts and the loading row

		// Scrolled to the last post, the list asks for the page before it.
		list.setSelection(24);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Seed.until(() -> list.getAdapter().getCount() == 27);
		assertTrue(rows(list).endsWith("Bob Jones: Post 1\nBob Jones: Post 0\n"));
	}

	/** Long-presses a shown row and returns the context menu it opens. */
	private static AlertDialog longPress(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(row).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void likeFromAPostsLongPressMenuReachesTheServerAndShows() throws Exception {
		String postId = seedPost("100001/home", "200", "Bob Jones", "message=Hello+from+Bob");
		StreamActivity feed = openFeed();
		Seed.until(() -> posts(feed) > 0);
		ListView list = page(feed, 0);

		AlertDialog menu = longPress(list, 0);
		assertEquals(feed.getString(R.string.act_comment_like), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		String oneLike = "1 " + feed.getString(R.string.like);
		Seed.until(() -> oneLike.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.likes_count_text))
				.getText().toString()));
		assertTrue(Seed.graph(postId + "/likes", "method=get").contains("Ann Example"));
		assertEquals(feed.getString(R.string.act_comment_unlike), longPress(list, 0).getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void categoryUntickedInTheFilterEditorLeavesThePager() throws Exception {
		Seed.post("/_rows/stream_filter", "filter_key=app_2305272732&name=Photos&rank=1");
		StreamActivity feed = openFeed();
		ViewPager pager = (ViewPager) feed.findViewById(R.id.view_pager);
		Seed.until(() -> pager.getAdapter().getCount() == 2);

		// Long press on the page titles, Edit, untick Photos, OK.
		feed.findViewById(R.id.titles).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
		filters.getListView().performItemClick(null, 1, 1);
		filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getAdapter().getCount());

		// The choice is kept: the feed opened again has only the news feed page.
		Launch.destroyAll();
		StreamActivity again = (StreamActivity) Launch.startIntent(IntentFactory.createStreamIntent(true));
		ViewPager pages = (ViewPager) again.findViewById(R.id.view_pager);
		Seed.until(() -> pages.getAdapter().getCount() == 1);
		assertEquals("News Feed", ((com.viewpagerindicator.TitleProvider) pages.getAdapter()).getTitle(0));
	}
}
