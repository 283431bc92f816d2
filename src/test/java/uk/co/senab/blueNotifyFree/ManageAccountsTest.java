package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.LoginActivity;

/** The account screen (action LOGIN) with two signed-in accounts. */
@RunWith(RobolectricTestRunner.class)
public class ManageAccountsTest extends AppTest {

	private static LoginActivity accountScreen() {
		return Launch.track(Robolectric.buildActivity(LoginActivity.class,
				new Intent("uk.co.senab.blueNotifyFree.action.LOGIN"))).setup().get();
	}

	static void addAccount(String id, String name) throws Exception {
		Seed.post("/_owner", "id=" + id + "&name=" + name);
		LoginActivity login = accountScreen();
		SignInTest.signIn(login, true);
		Seed.until(() -> login.isFinishing());
		Launch.destroyAll();
	}

	/** Opens the edit dialog of the account at that row and picks one of its entries. */
	private static void edit(LoginActivity login, int row, int item) {
		ListView list = (ListView) login.findViewById(R.id.accounts_list_view);
		ListAdapter adapter = list.getAdapter();
		adapter.getView(row, null, list).findViewById(R.id.edit_user_button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String name(Account2 account) {
		return account.getName();
	}

	@Test
	public void addSwitchMakePrimaryLogOutAndRemove() throws Exception {
		addAccount("100001", "Ann");
		addAccount("100002", "Bob");

		// Both are listed, the first one primary, the newest active.
		LoginActivity login = accountScreen();
		ListView list = (ListView) login.findViewById(R.id.accounts_list_view);
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("Ann", name(AccountLookup.getPrimaryAccount(login)));
		assertEquals("Bob", name(AccountLookup.getActiveAccount(login)));

		// Make primary: Bob's row (the second) offers it.
		edit(login, 1, 0);
		assertEquals("Bob", name(AccountLookup.getPrimaryAccount(login)));

		// Switch: tapping Ann's row (now second, primary first) makes her the active account.
		list.getAdapter().getView(1, null, list).findViewById(R.id.left_layout_button).performClick();
		assertTrue(login.isFinishing());
		assertEquals("Ann", name(AccountLookup.getActiveAccount(login)));

		// Log out Ann: the server ends her session, and she stays listed as logged out.
		LoginActivity again = accountScreen();
		edit(again, 1, 2);
		Seed.until(() -> "Logged out".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AccountLookup.getAccount(again, "100001").isLoggedOut(again, false));

		// Remove Ann: one account is left, and the app uses it.
		edit(again, 1, 1);
		Seed.until(() -> AccountLookup.getAccountCount(again) == 1);
		assertEquals("Bob", name(AccountLookup.getActiveAccount(again)));
		assertFalse(AccountLookup.getAccounts(again).isEmpty());
	}

	@Test
	public void loggingOutWithoutAConnectionKeepsTheAccountSignedIn() throws Exception {
		addAccount("100001", "Ann");
		LoginActivity login = accountScreen();
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// The only account is the primary one: its second entry logs out.
		edit(login, 0, 1);
		Seed.until(() -> "No network connection".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AccountLookup.getAccount(login, "100001").isLoggedOut(login, false));
	}
}
