/*
 * Covers friends, friend lists and the two pickers, driven through real screens. The helpers share
 * one pattern: idle the main looper, lay the decor view out at 480 by 1600, collect its text, and
 * poll with Seed.until until the wanted strings appear. Clicks look for the shown adapter view
 * that holds a text and click the child row that shows it. Each next call consumes one started
 * intent from the activity's queue, so calls must follow the order in which screens asked.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.FriendsActivity;
import uk.co.senab.blueNotifyFree.activity.PickFriendActivity;
import uk.co.senab.blueNotifyFree.activity.PickFriendsActivity;
import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** Friends (home tile → grid → profile) and the friend pickers. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTest {

	/** Signs Ann in from the app's start and returns the home screen. */
	static Activity signedInHome() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann");
		Activity home = Launch.signInToHome();
		// Emptying the queue keeps the setup assistant's intent from being the one that tile's
		// next call takes.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the first-run setup assistant is not part of these jobs
		}
		return home;
	}

	/** Stores an object at a Graph connection of the stand-in server as the signed-in user; returns its id. */
	static String graph(String path, String form) throws Exception {
		// optString gives an empty string rather than throwing when the reply has no id.
		return new JSONObject(Seed.graph(path, form)).optString("id");
	}

	/** Taps the home tile of that type and starts the screen it asks for. */
	static Activity tile(Activity home, int type) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewflow);
		// Laying out first lets the pager create its grid pages as children before they are
		// searched.
		text(home);
		for (int p = 0; p < pager.getChildCount(); p++) {
			GridView grid = (GridView) pager.getChildAt(p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each grid item is a HomeIcon, matched by its type constant such as
				// HomeIcon.EVENTS rather than by its position.
				if (((HomeIcon) grid.getAdapter().getItem(i)).getType() == type) {
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
					return next(home);
				}
			}
		}
		throw new AssertionError("no tile " + type);
	}

	/** Starts the screen the activity asked for last. */
	static Activity next(Activity from) {
		return Launch.startIntent(shadowOf(from).getNextStartedActivity());
	}

	/** Lays the screen out and returns its visible text. */
	static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	static String text(View root) {
		// Idles first so that posted work such as adapter updates appears before measuring; the
		// fixed 480 by 1600 size gives lists room to create their rows.
		shadowOf(Looper.getMainLooper()).idle();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		StringBuilder out = new StringBuilder();
		Launch.collectText(root, out);
		return out.toString();
	}

	/** Waits for background loads until the screen shows every part; returns its text. */
	static String shows(Activity activity, String... parts) throws Exception {
		return shows(activity.getWindow().getDecorView(), parts);
	}

	static String shows(View root, String... parts) throws Exception {
		// A holder that lets the catch report the last text the lambda saw.
		String[] shown = new String[1];
		try {
			Seed.until(() -> {
				shown[0] = text(root);
				for (String part : parts) {
					if (!shown[0].contains(part)) {
						return false;
					}
				}
				return true;
			});
		} catch (AssertionError e) {
			// Replaces the timeout's error with the missing parts and the last screen text, such
			// as "not shown: Cy in" followed by that text.
			throw new AssertionError("not shown: " + String.join(", ", parts) + " in\n" + shown[0]);
		}
		return shown[0];
	}

	/** Selects the action bar tab with this title. */
	static void tab(Activity activity, String title) {
		ActionBar bar = activity.getActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// contentEquals compares directly with the tab's CharSequence text.
			if (title.contentEquals(bar.getTabAt(i).getText())) {
				bar.selectTab(bar.getTabAt(i));
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** Clicks the row of an adapter view that shows this text. */
	static void click(Activity activity, String rowText) {
		click(activity.getWindow().getDecorView(), rowText);
	}

	static void click(View root, String rowText) {
		// Laying out first gives the adapter views child rows to search.
		text(root);
		AdapterView<?> list = find(root, rowText);
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			Launch.collectText(list.getChildAt(i), row);
			if (row.toString().contains(rowText)) {
				// Children cover only the visible rows, so the adapter position is the first
				// visible position plus the child index.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row " + rowText);
	}

	private static AdapterView<?> find(View view, String rowText) {
		// A match must be a shown adapter view whose text contains the row text; otherwise the
		// search goes depth-first through view groups and returns the first match, or null.
		if (view instanceof AdapterView && view.isShown()) {
			StringBuilder all = new StringBuilder();
			Launch.collectText(view, all);
			if (all.toString().contains(rowText)) {
				return (AdapterView<?>) view;
			}
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = find(((android.view.ViewGroup) view).getChildAt(i), rowText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void friendsTileListsFriendsAndOpensOne() throws Exception {
		Activity home = signedInHome();
		graph("me/friends", "name=Bob+Friend&type=user");

		Activity friends = tile(home, HomeIcon.FRIEND_LIST);

		assertEquals(FriendsActivity.class, friends.getClass());
		shows(friends, "Bob Friend");
		click(friends, "Bob Friend");
		Activity profile = next(friends);
		assertEquals(ProfileActivity.class, profile.getClass());
		shows(profile, "Bob Friend", home.getString(R.string.info), home.getString(R.string.wall));
	}

	@Test
	public void aFriendListNarrowsTheGridToItsMembers() throws Exception {
		Activity home = signedInHome();
		graph("me/friends", "name=Bob&type=user");
		// Family's only member is Cy, who is not a friend, so narrowing to it must drop Ann and
		// Bob from the grid.
		String family = graph("me/friendlists", "name=Family");
		graph(family + "/members", "name=Cy&type=user");

		Activity friends = tile(home, HomeIcon.FRIEND_LIST);
		shows(friends, "Ann", "Bob");
		// Waits for both navigation entries to load before choosing index 1, the Family list.
		Seed.until(() -> friends.getActionBar().getNavigationItemCount() == 2);
		friends.getActionBar().setSelectedNavigationItem(1);

		String shown = shows(friends, "Cy");
		assertFalse(shown, shown.contains("Bob") || shown.contains("Ann"));
	}

	@Test
	public void friendsThatCannotBeLoadedShowTheEmptyState() throws Exception {
		Activity home = signedInHome();
		// Expiring the token on the server makes the friends load fail, so the grid must end on
		// the empty text and not on loading.
		Seed.post("/api.facebook.com/restserver.php", "method=auth.expireSession&access_token="
				+ AccountLookup.getActiveAccount(home).getAccessToken());

		String shown = shows(tile(home, HomeIcon.FRIEND_LIST), home.getString(R.string.list_empty));

		assertFalse(shown, shown.contains(home.getString(R.string.loading)));
	}

	@Test
	public void pickedFriendGoesBackToTheScreenThatAsked() throws Exception {
		Activity home = signedInHome();
		String bob = graph("me/friends", "name=Bob+Friend&type=user");
		// A photo tag asks with the tag's place, which comes back with the friend.
		Intent ask = new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://pickfriend")).putExtra("extra_result_tag_x", 0.25f);

		Activity picker = Launch.startIntent(ask);
		shows(picker, "Bob Friend");
		click(picker, "Bob Friend");

		assertEquals(PickFriendActivity.class, picker.getClass());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(bob, shadowOf(picker).getResultIntent().getStringExtra("extra_result_friend_id"));
		assertEquals("Bob Friend", shadowOf(picker).getResultIntent().getStringExtra("extra_result_friend_name"));
		// The tag's x of 0.25 comes back unchanged with the friend.
		assertEquals(0.25f, shadowOf(picker).getResultIntent().getFloatExtra("extra_result_tag_x", 0), 0);
	}

	@Test
	public void pickedFriendsGoBackTogether() throws Exception {
		Activity home = signedInHome();
		String bob = graph("me/friends", "name=Bob&type=user");
		String cy = graph("me/friends", "name=Cy&type=user");

		Activity picker = Launch.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://pickfriends")));
		shows(picker, "Bob", "Cy");
		click(picker, "Bob");
		click(picker, "Cy");
		picker.findViewById(R.id.done_button).performClick();

		assertEquals(PickFriendsActivity.class, picker.getClass());
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		String ids = result.getStringExtra("extra_result_friend_id");
		String names = result.getStringExtra("extra_result_friend_name");
		// The picked order is not fixed, so either order of ids passes, but the names must follow
		// the same order as the ids.
		assertEquals(ids.startsWith(bob) ? bob + "," + cy : cy + "," + bob, ids);
		assertEquals(ids.startsWith(bob) ? "Bob,Cy" : "Cy,Bob", names);
	}
}
