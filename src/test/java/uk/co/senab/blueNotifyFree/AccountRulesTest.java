/*
 * Tests the stored-account rules under Robolectric, with each test seeding accounts through
 * store() and then reading them back only through AccountLookup. store() opens a session, inserts
 * the account, updates it, optionally marks it primary, and closes the session in a finally block.
 * The three tests cover three rules: signing in again keeps the primary flag, removing the primary
 * active account hands both roles to the remaining account, and a partial permission set calls for
 * a new sign-in.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.handmark.friendcaster.core.accounts.AccountSession;
import com.handmark.friendcaster.core.accounts.SessionHelper;

/** The rules of the stored accounts that signing in and the account screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call opens and closes its own session, so a failing insert or update still releases it.
	 * The token is "token-" plus the id, for example "token-1".
	 */
	private Account2 store(String id, String name, boolean primary) throws Exception {
		Account2 account = new Account2(id, name, "token-" + id, 0);
		AccountSession session = SessionHelper.openSession(context);
		try {
			Account2.insert(session, account);
			Account2.update(session, account);
			if (primary) {
				Account2.setPrimary(session, account);
			}
		} finally {
			SessionHelper.closeSession();
		}
		return account;
	}

	@Test
	public void signingInAgainKeepsThePrimaryAccountPrimary() throws Exception {
		store("1", "Ann", true);
		store("2", "Bob", false);

		// Storing id "1" again with primary false stands for a second sign-in of Ann. The count of
		// 2 asserted below shows that this call replaced her row rather than adding a third.
		store("1", "Ann", false);

		assertTrue(AccountLookup.getAccount(context, "1").isPrimary());
		assertFalse(AccountLookup.getAccount(context, "2").isPrimary());
		assertEquals(2, AccountLookup.getAccountCount(context));
	}

	@Test
	public void removingThePrimaryActiveAccountHandsBothRolesOn() throws Exception {
		Account2 ann = store("1", "Ann", true);
		store("2", "Bob", false);
		AccountLookup.setActiveAccount(context, ann);

		// The account is read back from AccountLookup instead of reusing ann, so the removal acts
		// on the stored row.
		AccountLookup.removeAccount(context, AccountLookup.getAccount(context, "1"));

		assertNull(AccountLookup.getAccount(context, "1"));
		assertEquals("Bob", AccountLookup.getPrimaryAccount(context).getName());
		assertEquals("Bob", AccountLookup.getActiveAccount(context).getName());
		// After Bob goes too, no account is left, so there must be no active account.
		AccountLookup.removeAccount(context, AccountLookup.getAccount(context, "2"));
		assertNull(AccountLookup.getActiveAccount(context));
	}

	@Test
	public void anAccountMissingALoginPermissionMustSignInAgain() throws Exception {
		Account2 ann = store("1", "Ann", true);

		ann.setPermissions(context, AppConstants.LOGIN_PERMISSIONS);
		assertFalse(ann.needsNewPermissions(context));

		// Keeping only the first login permission, a one-element array, must be enough to demand
		// new permissions.
		ann.setPermissions(context, new String[] { AppConstants.LOGIN_PERMISSIONS[0] });
		assertTrue(ann.needsNewPermissions(context));
	}
}
