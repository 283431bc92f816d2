/*
 * Exercises first sign-in from the login screen against a seeded owner record. signIn taps the
 * add-account button, gets past an optional permissions notice, then accepts or cancels the
 * sign-in dialog, and both tests share it. The main looper is idled after each tap so dialog
 * callbacks and their follow-on work run before the next step. The accepting test then checks the
 * stored account, the system account manager entry and the home screen it opens. The cancelling
 * test checks that nothing was stored and that a toast says so.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.HomeActivity;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.PhonesHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// The fake server's owner record supplies the id and display name; the name asserted after
		// sign-in matches this record.
		Seed.post("/_owner", "id=100001&name=Ann+Example");
	}

	/** Taps "add an account", accepts the permissions notice, then answers the sign-in dialog. */
	static void signIn(LoginActivity login, boolean accept) throws Exception {
		login.findViewById(R.id.add_account_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The first dialog may be a notice rather than the sign-in dialog. Only when its title is
		// not "Log in" is it accepted and the newest dialog fetched, so the helper works whether
		// or not the notice appears.
		if (!"Log in".contentEquals(shadowOf(dialog).getTitle())) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		}
		// accept chooses the button: true presses positive, false presses negative, which the
		// cancel test relies on.
		dialog.getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signingInStoresTheAccountAndOpensHome() throws Exception {
		LoginActivity login = (LoginActivity) Launch.start();

		signIn(login, true);
		// Sign-in finishes asynchronously, so accounts are read only once the login activity is
		// finishing.
		Seed.until(() -> login.isFinishing());

		List<Account2> accounts = AccountLookup.getAccounts(RuntimeEnvironment.getApplication());
		assertEquals(1, accounts.size());
		assertEquals("Ann Example", accounts.get(0).getName());
		assertTrue(accounts.get(0).isPrimary());
		assertEquals(1, AccountManager.get(login).getAccountsByType("com.handmark.friendcaster.account").length);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Starting the home intent yields a further start; launching that one gives the screen
		// whose class and name text are checked.
		Activity home = Launch.startIntent(shadowOf(Launch.startIntent(next)).getNextStartedActivity());
		assertEquals(PhonesHomeActivity.class, home.getClass());
		assertEquals("Ann Example", ((TextView) home.findViewById(R.id.name_text)).getText().toString());
	}

	@Test
	public void cancelledSignInLeavesNoAccountAndSaysSo() throws Exception {
		LoginActivity login = (LoginActivity) Launch.start();

		signIn(login, false);

		assertEquals(0, AccountLookup.getAccountCount(login));
		assertEquals("Action Canceled", ShadowToast.getTextOfLatestToast());
		assertNull(AccountLookup.getActiveAccount(login));
		ListView list = (ListView) login.findViewById(R.id.accounts_list_view);
		// With no account stored, the list still reports one entry, so the adapter count here
		// includes a row that is not an account.
		assertEquals(1, list.getAdapter().getCount());
	}
}
