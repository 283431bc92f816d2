/*
 * Drives the check-in flow through real screens: the home screen's check-in tile opens the
 * check-in screen, its place button opens a list of nearby places searched around a simulated GPS
 * fix, and the chosen place comes back as an activity result. Helpers read Graph data back from
 * the server with the signed-in account's token, start whatever activity the previous one asked
 * for, and read the top-line names out of a list's rows. The second test turns both location
 * providers off to reach the "Choose a place" toast and the location prompt.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLocationManager;

import com.handmark.friendcaster.core.accounts.AccountLookup;

import standin.StandIn;
import uk.co.senab.blueNotifyFree.activity.CheckinsMapActivity;
import uk.co.senab.blueNotifyFree.activity.PostActivity;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** Check in at a nearby place from the home screen, then friends' check-ins as a list and a map. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest extends AppTest {

	/**
	 * The intent most recently taken by next; receiveResult needs it so a result can be matched to
	 * the request the check-in screen made.
	 */
	private Intent asked;

	@Before
	public void setUp() throws Exception {
		// Both tests sign in as Ann, id 100001, so places and check-ins below are seeded and read
		// under that id.
		Seed.post("/_owner", "id=100001&name=Ann");
	}

	/**
	 * Reads a Graph path from the server as the active account, so the test sees what the app
	 * actually sent.
	 */
	private static String get(String path) throws Exception {
		String token = AccountLookup.getActiveAccount(RuntimeEnvironment.getApplication()).getAccessToken();
		// The token joins with "&" when the path already has a query, else with "?", so
		// "100001/checkins" becomes "100001/checkins?access_token=" followed by the token.
		try (InputStream in = new URL(StandIn.base() + "/graph.facebook.com/" + path + (path.contains("?") ? "&" : "?") + "access_token=" + token).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Starts what an activity asked for, resolving an implicit intent through the manifest. */
	private Activity next(Activity from) {
		// Each call consumes the next started intent, so repeated calls walk the screens in the
		// order they were asked for.
		asked = shadowOf(from).getNextStartedActivity();
		return AlbumsTest.open(asked);
	}

	private static Location at(double lat, double lon) {
		// A fix from the GPS provider at the given coordinates, for the shadow location manager to
		// report.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Adapter positions include header views, so counting starts after them; each row is built
		// fresh with getView and read from its topLine, giving a string such as "[Park Cafe,
		// Corner Cafe]".
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.topLine)).getText().toString());
		}
		return names.toString();
	}

	@Test
	public void checkInNearbyThenSeeCheckinsListAndMap() throws Exception {
		Activity home = Launch.signInToHome();
		// Two places lie near the fix at 51.5, -0.14 and one lies far off; the list assertion
		// shows that the far one is left out.
		String cafe = new JSONObject(Seed.graph("100001/places", "name=Corner+Cafe&category=Cafe&location={\"latitude\":51.501,\"longitude\":-0.142}")).getString("id");
		String park = new JSONObject(Seed.graph("100001/places", "name=Park+Cafe&location={\"latitude\":51.51,\"longitude\":-0.13}")).getString("id");
		Seed.graph("100001/places", "name=Far+Cafe&location={\"latitude\":48.85,\"longitude\":2.35}");

		home.findViewById(R.id.checkin_linear_layout).performClick();
		Activity checkin = next(home);
		// The fix is set before the place button opens the screen that searches around it.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(51.5, -0.14));
		checkin.findViewById(R.id.place_button).performClick();
		Activity places = next(checkin);
		ListView list = (ListView) places.findViewById(android.R.id.list);
		// Waits for the background search to fill the list with more than one row.
		Seed.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("[Park Cafe, Corner Cafe]", names(list));

		// The place, a message and a friend (handed back as the friend picker does) are checked in.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
		// Header count plus one is the second place, Corner Cafe; picking it finishes the places
		// screen, and its result intent is handed to the check-in screen by hand with
		// receiveResult.
		assertTrue(places.isFinishing());
		shadowOf(checkin).receiveResult(asked, Activity.RESULT_OK, shadowOf(places).getResultIntent());
		assertEquals("Corner Cafe", ((TextView) checkin.findViewById(R.id.place_button)).getText().toString());
		checkin.findViewById(R.id.tag_users_button).performClick();
		Intent pick = shadowOf(checkin).getNextStartedActivity();
		// The tag button asks for the multi-friend picker by its implicit URI; the picker itself
		// is not run, and its answer is given directly as Bob, id 200002.
		assertEquals("fplusfree://pickfriends", pick.getDataString());
		shadowOf(checkin).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_result_friend_id", "200002")
				.putExtra("extra_result_friend_name", "Bob"));
		((TextView) checkin.findViewById(R.id.messageValue)).setText("Coffee");
		checkin.findViewById(R.id.checkin_button).performClick();
		// The check-in screen finishes once the post has gone; the first entry of Ann's check-ins
		// is then that post.
		Seed.until(() -> checkin.isFinishing());
		JSONObject sent = new JSONObject(get("100001/checkins")).getJSONArray("data").getJSONObject(0);
		// Place id, message and tags are joined into one string, such as the cafe id followed by "
		// Coffee 200002".
		assertEquals(cafe + " Coffee 200002", sent.getJSONObject("place").get("id") + " " + sent.get("message") + " " + sent.get("tags"));

		// Friends' check-ins: the list (home tile), then the map; each opens its post.
		Seed.graph("200002/checkins", "from={\"id\":\"200002\",\"name\":\"Bob\"}&place=" + park + "&created_time=1300000000");
		// Bob's check-in at Park Cafe joins Ann's, so the list must reach two rows.
		Activity checkins = FriendsTest.tile(home, HomeIcon.CHECKINS);
		ListView rows = (ListView) checkins.findViewById(android.R.id.list);
		Seed.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("[Ann, Bob]", names(rows));
		// Row 0 is read as Ann's check-in, so this list has no header rows.
		View row = rows.getAdapter().getView(0, null, rows);
		// The bottom line starts with the message, then the place, then a line break before the
		// rest.
		assertTrue(((TextView) row.findViewById(R.id.bottomLine)).getText().toString().startsWith("Coffee - Corner Cafe\n"));
		shadowOf(rows).performItemClick(0);
		Intent post = shadowOf(checkins).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
		// The post screen is addressed by a data URI whose id query parameter is the check-in's
		// id.
		assertEquals(sent.getString("id"), post.getData().getQueryParameter("id"));
		Activity opened = Launch.startIntent(post);
		Seed.until(() -> "Coffee - Corner Cafe".equals(((TextView) opened.findViewById(R.id.post)).getText().toString()));

		// On a tablet the tile opens the map: a dot for each check-in, a tap opens its post.
		RuntimeEnvironment.setQualifiers("+large");
		// With the large qualifier the same tile opens CheckinsMapActivity instead of the list.
		Activity map = FriendsTest.tile(home, HomeIcon.CHECKINS);
		assertEquals(CheckinsMapActivity.class, map.getClass());
		ListView mapRows = (ListView) map.findViewById(android.R.id.list);
		Seed.until(() -> mapRows.getAdapter() != null && mapRows.getAdapter().getCount() == 2);
		// Tab 1 is the map page; laying out gives the pager's second child a real size, so the
		// touch coordinates land inside it.
		map.getActionBar().getTabAt(1).select();
		Launch.layout(map);
		View dots = ((ViewPager) map.findViewById(R.id.view_pager)).getChildAt(1);
		// 24 dp in pixels by the screen density; the tap goes that far in from the left and bottom
		// edges, where the test expects Ann's dot.
		float margin = 24 * map.getResources().getDisplayMetrics().density;
		// Ann's check-in lies south-west of Bob's: the bottom-left dot.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and an up at the same point and time 0 make one tap.
			dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, margin, dots.getHeight() - margin, 0));
		}
		assertEquals(sent.getString("id"), shadowOf(map).getNextStartedActivity().getData().getQueryParameter("id"));
	}

	@Test
	public void withoutPlaceOrLocationTheCodesPromptsShow() throws Exception {
		Activity home = Launch.signInToHome();
		ShadowLocationManager location = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
		// With both GPS and network off, no fix can be had.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		home.findViewById(R.id.checkin_linear_layout).performClick();
		Activity checkin = next(home);
		// Checking in with no place chosen shows a toast and leaves the screen open.
		checkin.findViewById(R.id.checkin_button).performClick();
		assertEquals("Choose a place", ShadowToast.getTextOfLatestToast());
		assertFalse(checkin.isFinishing());
		checkin.findViewById(R.id.place_button).performClick();
		Activity places = next(checkin);

		// With GPS and network location off, the places screen asks to turn them on; cancel closes it.
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Location is off", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The cancel click is handled through the main looper, which must run before the places
		// screen reports finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(places.isFinishing());
	}
}
