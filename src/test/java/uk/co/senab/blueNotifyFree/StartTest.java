/*
 * Starts the launcher with no stored account and checks that it shows the account screen: no
 * account rows, the add-an-account prompt and a clickable add button. Destroying all launched
 * activities after the test keeps its screens from leaking into later tests.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.blueNotifyFree.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		Launch.destroyAll();
	}

	@Test
	public void launcherWithoutAccountShowsTheAccountScreen() {
		Activity activity = Launch.start();

		assertEquals(LoginActivity.class, activity.getClass());
		ListView list = (ListView) activity.findViewById(R.id.accounts_list_view);
		// The adapter counts footer rows too, so they are subtracted to count only accounts.
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
		TextView message = (TextView) activity.findViewById(R.id.message);
		assertEquals(activity.getString(R.string.add_an_account), message.getText().toString());
		assertTrue(activity.findViewById(R.id.add_account_button).isClickable());
	}
}
