/*
 * Checks search by sending the system's ACTION_SEARCH intent to the app and reading the result
 * list it builds. setUp seeds one match per kind, named "Lakeside user", "Lakeside page" and
 * "Lakeside group", and keeps their ids in that order. Row 0 of the result list is a spinner for
 * the result type, and results() reads the names of the rows below it. Loads run in the
 * background, so each check waits on the main looper with Seed.until, or waits for the queued
 * serial tasks.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.activity.SearchActivity;

/** Search from the home screen's menu and the system search UI (ACTION_SEARCH) with a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	/**
	 * Ids of the seeded user, page and group, in that order, filled by setUp.
	 */
	private final List<String> ids = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		Launch.signIn();
		// Closes the activities opened by signing in, so each test starts from the search intent
		// alone.
		Launch.destroyAll();
		for (String kind : new String[] { "user", "page", "group" }) {
			ids.add(new JSONObject(Seed.graph("me/" + kind + "s", "type=" + kind + "&name=Lakeside+" + kind)).getString("id"));
		}
	}

	/** The query as the system search UI sends it, to the activity that the manifest's filter names. */
	private static ListView search(String query) {
		// The package is set but no class, so the manifest's search filter picks the activity.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(SearchManager.QUERY, query);
		return (ListView) Launch.startIntent(intent).findViewById(android.R.id.list);
	}

	/** The names the list shows under its type spinner (row 0). */
	private static List<String> results(ListView list) {
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the spinner row; each row view is built fresh with no view to reuse.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.topLine)).getText().toString());
		}
		return names;
	}

	@Test
	public void eachTypeListsItsMatchAndAResultOpensItsProfile() throws Exception {
		ListView list = search("lakeside");
		Spinner types = (Spinner) list.getAdapter().getView(0, null, list);
		String[] kinds = { "user", "page", "group" };
		for (int type = 0; type < kinds.length; type++) {
			// Each spinner position must show only its own kind's match, e.g. position 2 shows
			// just "Lakeside group".
			types.setSelection(type);
			List<String> expected = Collections.singletonList("Lakeside " + kinds[type]);
			Seed.until(() -> results(list).equals(expected));
		}

		// After the loop the group type is selected, so row 1 is the group and its profile must be
		// for ids.get(2).
		list.performItemClick(null, 1, 1);
		Intent profile = shadowOf((SearchActivity) list.getContext()).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(profile, 0).activityInfo.name);
		assertEquals(IntentFactory.createProfileIntent(ids.get(2), false).getData(), profile.getData());
	}

	@Test
	public void theHomeMenusSearchLeadsToTheTypedQuerysPeople() throws Exception {
		Activity home = Launch.start();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Search", menu.findItem(R.id.menu_search).getTitle().toString());
		// Search asks for the system's search UI, the host's part, which sends the typed query as ACTION_SEARCH.
		assertTrue(home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_search)));
		ListView list = search("lakeside");
		Seed.until(() -> results(list).equals(Collections.singletonList("Lakeside user")));
	}

	@Test
	public void noMatchShowsTheEmptyResult() throws Exception {
		ListView list = search("nowhere");
		// Waits for every load queued so far, so an empty list means no match rather than a load
		// not yet done.
		Seed.untilQueuedTasksRan();
		assertEquals(Collections.emptyList(), results(list));
	}
}
