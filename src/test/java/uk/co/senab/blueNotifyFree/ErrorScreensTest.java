/*
 * Covers two failures a user can meet. The server answers the inbox's load with a permission
 * error, which shows an error dialog on the inbox and starts the permissions error screen, whose
 * positive button leads to a forced sign-in. And with no active network, a load ends in a toast.
 * The started helper drains an activity's started intents until one has the wanted action, polling
 * while background work runs.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.PermissionsErrorActivity;

/** What the user sees when the server refuses a request. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreensTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// Both tests need an owner on the server before the app signs in.
		Seed.post("/_owner", "id=100001&name=Ann+Example");
	}

	/** The next activity started with that action (the ones before it are passed over). */
	static Intent started(Activity from, String action) throws Exception {
		// A one-element array lets the lambda keep the match, since a lambda may only capture
		// effectively final locals.
		Intent[] found = new Intent[1];
		Seed.until(() -> {
			// Every intent taken here is consumed; a non-matching one leaves found[0] null, so the
			// loop goes on, and polling repeats until a matching intent appears.
			for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null;) {
				found[0] = action.equals(next.getAction()) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void aMissingPermissionOpensTheErrorScreenWhoseButtonLeadsToSignIn() throws Exception {
		// Seeds the thread rows with an error object instead of data, so the inbox's load fails
		// with this code and message.
		Seed.post("/_rows/thread", "{\"error_code\":200,\"error_msg\":\"Requires extended permission: read_mailbox\"}");
		AdsTest.home();
		Activity inbox = Launch.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://messages")));

		Intent errorScreen = started(inbox, "uk.co.senab.blueNotifyFree.action.PERMISSIONS_ERROR");
		// Idling runs the main-looper work that shows the error dialog on the inbox.
		shadowOf(Looper.getMainLooper()).idle();
		// The screen the user was on shows the server's error too.
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(inbox.getString(R.string.notification_error_title), shadowOf(shown).getTitle().toString());
		assertEquals("Requires extended permission: read_mailbox", shadowOf(shown).getMessage().toString());

		// The error screen shows its own dialog, which stays until the user answers it.
		Activity screen = Launch.startIntent(errorScreen);
		assertTrue(screen instanceof PermissionsErrorActivity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Facebook Permissions", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click is handled through the main looper, which must run before the screen reports
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue(signIn.getBooleanExtra("force_auth", false));
		Launch.startIntent(signIn);
		assertEquals("Log in", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void withoutAConnectionALoadShowsTheConnectionToast() throws Exception {
		AdsTest.home();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow connectivity manager reports no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Launch.startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://messages")));
		Seed.until(() -> "No network connection".equals(ShadowToast.getTextOfLatestToast()));
	}
}
