package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.TopAppsActivity;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** The top apps tile of the home screen opens the SDK's app wall, whose entries the wall site serves. */
@RunWith(RobolectricTestRunner.class)
public class TopAppsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		Launch.destroyAll();
		server.stop();
	}

	@Test
	public void topAppsTileShowsTheWallEntries() throws Exception {
		// The wall site answers GETs of the wall URL (UrlBuilder.getAppWallUrl) with this body.
		Seed.post("/appwall.example/v1/wall", "{\"apps\":[{\"title\":\"Star Notes\",\"description\":\"Notes with stars\","
				+ "\"url\":\"market://details?id=example.notes\"}]}");
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		LoginActivity login = (LoginActivity) Launch.start();
		SignInTest.signIn(login, true);
		Seed.until(() -> login.isFinishing());
		Activity home = Launch.startIntent(shadowOf(Launch.startIntent(shadowOf(login).getNextStartedActivity())).getNextStartedActivity());

		ViewPager pages = (ViewPager) home.findViewById(R.id.viewflow);
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView grid = (GridView) pages.getChildAt(p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((HomeIcon) grid.getAdapter().getItem(i)).getType() == HomeIcon.TOP_APPS) {
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				}
			}
		}
		Activity topApps = Launch.startIntent(shadowOf(home).getNextStartedActivity());

		assertEquals(TopAppsActivity.class, topApps.getClass());
		ViewGroup page = (ViewGroup) ((TopAppsActivity) topApps).getFirstPane().getView();
		ListView wall = (ListView) page.getChildAt(page.getChildCount() - 1);
		Seed.until(() -> wall.getAdapter().getCount() == 1);
		assertEquals("Star Notes\nNotes with stars", wall.getAdapter().getItem(0));
	}
}
