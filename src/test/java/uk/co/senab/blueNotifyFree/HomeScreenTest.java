/*
 * Exercises the home screen that sign-in leads to: every tile and quick button must start its
 * screen, the tile editor's hide and drag must change the tile order after a restart, the tablet
 * layout must show the tiles beside the feed, and opening home must exchange the account's access
 * token. Every test has the owner seeded in setUp before signing in. openHome signs in, destroys
 * what sign-in started and relaunches, so the launcher reaches home with an account. The token
 * tests read the exchange from the server's recorded query and the account's stored refresh time.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.friendcaster.core.accounts.AccountLookup;

import greendroid.widget.AsyncImageView;
import uk.co.senab.blueNotifyFree.activity.CameraActivity;
import uk.co.senab.blueNotifyFree.activity.CheckinActivity;
import uk.co.senab.blueNotifyFree.activity.HomeActivityList;
import uk.co.senab.blueNotifyFree.activity.PhonesHomeActivity;
import uk.co.senab.blueNotifyFree.activity.PostToFeedActivity;
import uk.co.senab.blueNotifyFree.activity.StreamActivity;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;

/** The home screen after sign-in: its tiles, quick buttons, tile editor and daily token exchange. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so sign-in finds an owner; tests that need more rows post them
		// after this and before opening home.
		Seed.post("/_owner", "id=100001&name=Ann+Example");
	}

	/** Signs in from the app's start and returns the home screen it opens. */
	static PhonesHomeActivity openHome() throws Exception {
		Launch.signIn();
		// Sign-in leaves its screens registered; destroying them before start lets the relaunch
		// reach the home screen, which the cast then requires.
		Launch.destroyAll();
		return (PhonesHomeActivity) Launch.start();
	}

	/** Starts the screen the home screen asked for last; it must be declared and stay open. */
	private static Activity next(Activity from) {
		// Reads the next intent recorded for this activity, so callers click one thing and call
		// next before the next click; null means the click started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		Activity started = Launch.startIntent(intent);
		// A screen that finishes during setup would otherwise count as opened; its class name is
		// the failure message.
		assertFalse(started.getClass().getSimpleName(), started.isFinishing());
		return started;
	}

	@Test
	public void eachTileAndQuickButtonOpensItsScreen() throws Exception {
		// The cover JSON is URL-encoded because it travels as one form field; the cover becomes
		// visible only once its image has loaded.
		Seed.post("/_rows/user", "pic_cover=" + URLEncoder.encode("{\"source\":\"https://graph.facebook.com/100001/picture\"}", "UTF-8"));
		PhonesHomeActivity home = openHome();
		assertEquals("Ann Example", ((TextView) home.findViewById(R.id.name_text)).getText().toString());
		AsyncImageView cover = (AsyncImageView) home.findViewById(R.id.cover_pic);
		Seed.until(() -> cover.getDrawable() != null);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// Drops intents started so far, so the loop below reads only the ones its own clicks
		// cause.
		shadowOf(home).clearNextStartedActivities();

		ViewPager pages = (ViewPager) home.findViewById(R.id.viewflow);
		StringBuilder opened = new StringBuilder();
		// Clicks every tile on every pager page by position; each click must start one screen,
		// read through next.
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView tiles = (GridView) pages.getChildAt(p);
			for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
				tiles.performItemClick(null, i, i);
				// The first tile of the second page is chat, which opens a store intent instead of
				// a screen of this app, so it is checked on its own and kept out of the list.
				if (p == 1 && i == 0) {
					// Chat is another app: without it, its store page opens.
					assertEquals("market://details?id=com.handmark.friendcaster.chat",
							shadowOf(home).getNextStartedActivity().getDataString());
					continue;
				}
				opened.append(next(home).getClass().getSimpleName()).append(' ');
			}
		}
		// Screens are listed in page then tile order, each followed by a space, so a moved,
		// missing or extra tile changes the string.
		assertEquals("StreamActivity ProfileActivity FriendsActivity AlbumsActivity CheckinsListActivity "
				+ "MessagesActivity NotificationPostActivity GroupsActivity EventsActivity PagesActivity TopAppsActivity ",
				opened.toString());

		home.findViewById(R.id.status_linear_layout).performClick();
		assertEquals(PostToFeedActivity.class, next(home).getClass());
		home.findViewById(R.id.checkin_linear_layout).performClick();
		assertEquals(CheckinActivity.class, next(home).getClass());
		home.findViewById(R.id.photo_linear_layout).performClick();
		// The photo button opens a chooser dialog; its first item leads to the camera, and the
		// looper must idle before that start is queued.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tilesHiddenAndMovedInTheEditorChangeTheHomeScreen() throws Exception {
		PhonesHomeActivity home = openHome();
		shadowOf(home).clickMenuItem(R.id.menu_edit);
		HomeActivityList editor = (HomeActivityList) next(home);

		// A tap hides "News feed"; "Friends" is dragged by its grabber to the top.
		ListView rows = (ListView) editor.findViewById(android.R.id.list);
		assertEquals("News feed", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.label)).getText());
		// Tapping row 0 hides News feed; the 100 ms idle lets the list settle before child
		// positions are read.
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child 2 is Friends in the editor's initial order (News feed, My profile, Friends);
		// pressing its middle and releasing just below row 0's top moves it to the top.
		View friends = rows.getChildAt(2);
		touch(rows, MotionEvent.ACTION_DOWN, friends.getTop() + friends.getHeight() / 2);
		touch(rows, MotionEvent.ACTION_UP, rows.getChildAt(0).getTop() + 1);
		// The editor must report RESULT_OK once its order has changed.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// Restarting from the launcher rebuilds the grid from the saved order: with News feed
		// hidden and Friends moved up, the first two tiles become Friends then My profile.
		Launch.destroyAll();
		home = (PhonesHomeActivity) Launch.start();
		GridView tiles = (GridView) ((ViewPager) home.findViewById(R.id.viewflow)).getChildAt(0);
		assertEquals("Friends", ((TextView) tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.home_btn_title)).getText());
		assertEquals("My profile", ((TextView) tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.home_btn_title)).getText());
	}

	private static void touch(View view, int action, int y) {
		// Down and up share an x of 4, so the gesture moves only vertically.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 4, y, 0);
		view.dispatchTouchEvent(event);
		// recycle hands the event back to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onTabletsTheFeedHasTheTilesAtItsSideAndPostsInTheSecondPane() throws Exception {
		Seed.post("/_rows/stream_filter", "filter_key=nf&name=News+Feed&rank=0");
		NewsFeedTest.seedPost("100001/home", "200", "Bob Jones", "message=Hello+from+Bob");
		StreamActivity feed = NewsFeedTest.openFeed();
		Seed.until(() -> NewsFeedTest.posts(feed) > 0);

		NewsFeedTest.page(feed, 0).performItemClick(null, 0, 0);
		// On a large landscape screen a tapped post opens in the feed's second pane instead of a
		// new screen.
		assertTrue(feed.getSecondPane() instanceof PostFragment);

		View nav = feed.findViewById(R.id.fragment_nav);
		ListView tiles = (ListView) nav.findViewById(android.R.id.list);
		int count = tiles.getAdapter().getCount();
		// The side list starts with the feed tile and ends with Edit then one more entry; Edit at
		// count − 2 opens the editor, and the last entry at count − 1 hides the side list.
		assertEquals("News feed", ((TextView) tiles.getAdapter().getView(0, null, tiles)).getText().toString());
		assertEquals("Edit", ((TextView) tiles.getAdapter().getView(count - 2, null, tiles)).getText().toString());
		tiles.performItemClick(null, count - 2, 0);
		assertEquals(HomeActivityList.class, next(feed).getClass());
		tiles.performItemClick(null, count - 1, 0);
		assertEquals(View.GONE, nav.getVisibility());
	}

	/**
	 * Path of the token exchange request, as the server records it.
	 */
	private static final String EXCHANGE = "/graph.facebook.com/oauth/access_token";

	/** Signs in with the app keys in the ad config; returns the account's token. */
	private static String signInWithAppKeys() throws Exception {
		// The ad config carries the app secrets; the exchange test expects free_app's value to be
		// sent as client_secret.
		Seed.post("/config.example/ad_config.json", "{\"api\":{\"free_app\":\"free-secret-1\",\"c2dm_app\":\"c2dm-secret-2\"}}");
		Launch.signIn();
		Launch.destroyAll();
		// Home is not started here, so the token returned is the one from before any exchange.
		return AccountLookup.getActiveAccount(RuntimeEnvironment.getApplication()).getAccessToken();
	}

	private static long lastRefresh() {
		Application app = RuntimeEnvironment.getApplication();
		// Reads 0 when the preference was never written, which the tests take to mean no exchange
		// succeeded.
		return AccountLookup.getActiveAccount(app).getPreferences(app).getLong("pref_access_token_last_refresh", 0);
	}

	@Test
	public void openingHomeExchangesTheTokenForANewOne() throws Exception {
		String signedIn = signInWithAppKeys();
		Launch.start();
		// The stored refresh time turns non-zero only after the exchange succeeds, so waiting on
		// it waits for the new token.
		Seed.until(() -> lastRefresh() > 0);
		assertTrue(server.lastQuery(EXCHANGE).contains("client_secret=free-secret-1"));
		assertNotEquals(signedIn, AccountLookup.getActiveAccount(RuntimeEnvironment.getApplication()).getAccessToken());
		assertTrue(Seed.graph("me", "method=get").contains("Ann Example"));
	}

	@Test
	public void aRefusedExchangeKeepsTheTokenAndStampsNothing() throws Exception {
		String signedIn = signInWithAppKeys();
		// Ending the session for the signed-in token makes the server refuse the next exchange of
		// that token.
		Seed.post("/api.facebook.com/restserver.php", "method=auth.expireSession&access_token=" + signedIn);
		Launch.start();
		// A refused exchange changes no state to wait on, so the test waits for queued tasks and
		// then checks the request carried the old token, the token stayed and no time was stored.
		Seed.untilQueuedTasksRan();
		assertTrue(server.lastQuery(EXCHANGE).contains("fb_exchange_token=" + signedIn));
		assertEquals(signedIn, AccountLookup.getActiveAccount(RuntimeEnvironment.getApplication()).getAccessToken());
		assertEquals(0, lastRefresh());
	}
}
