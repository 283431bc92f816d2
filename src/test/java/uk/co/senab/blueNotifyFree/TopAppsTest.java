package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.blueNotifyFree.activity.TopAppsActivity;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** The top apps tile of the home screen opens the SDK's app wall, whose entries the wall site serves. */
@RunWith(RobolectricTestRunner.class)
public class TopAppsTest extends AppTest {

	@Test
	public void topAppsTileShowsTheWallEntries() throws Exception {
		// The wall site answers GETs of the wall URL (UrlBuilder.getAppWallUrl) with this body.
		Seed.post("/appwall.example/v1/wall", "{\"apps\":[{\"title\":\"Star Notes\",\"description\":\"Notes with stars\","
				+ "\"url\":\"market://details?id=example.notes\"}]}");
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		Activity topApps = FriendsTest.tile(Launch.signInToHome(), HomeIcon.TOP_APPS);

		assertEquals(TopAppsActivity.class, topApps.getClass());
		ViewGroup page = (ViewGroup) ((TopAppsActivity) topApps).getFirstPane().getView();
		ListView wall = (ListView) page.getChildAt(page.getChildCount() - 1);
		Seed.until(() -> wall.getAdapter().getCount() == 1);
		assertEquals("Star Notes\nNotes with stars", wall.getAdapter().getItem(0));
	}
}
