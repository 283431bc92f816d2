package com.handmark.friendcaster.core.accounts;

import android.content.Context;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the stored accounts. The active account's id is kept in the default preferences;
 * without one, the primary account is active, then any account.
 */
public final class AccountLookup {

	static final String ACTION_ACCOUNT_CHANGED = "com.handmark.friendcaster.core.account.ACTION_ACCOUNT_CHANGED";
	static final String EXTRA_ACCOUNT_ID = "com.handmark.friendcaster.core.accounts.ACCOUNT_ID";

	private static final String PREF_ACTIVE_ACCOUNT = "active_account_id";

	private AccountLookup() {
	}

	public static IntentFilter getAccountChangedFilter() {
		return new IntentFilter(ACTION_ACCOUNT_CHANGED);
	}

	public static Account2 getActiveAccount(Context context) {
		String id = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ACTIVE_ACCOUNT, null);
		Account2 account = id != null ? getAccount(context, id) : null;
		if (account == null) {
			account = getPrimaryAccount(context);
		}
		if (account == null) {
			List<Account2> accounts = getAccounts(context);
			account = accounts.isEmpty() ? null : accounts.get(0);
		}
		return account;
	}

	/** Makes the account active. Callers announce the change themselves (Account2.activate(.., true)). */
	public static void setActiveAccount(Context context, Account2 account) {
		account.activate(context, false);
	}

	static void storeActiveId(Context context, String id) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_ACTIVE_ACCOUNT, id).commit();
	}

	public static Account2 getPrimaryAccount(Context context) {
		AccountSession session = SessionHelper.openSession(context);
		try {
			return session.getDao().queryBuilder().where().eq(Account2.COL_PRIMARY, true).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			SessionHelper.closeSession();
		}
	}

	/** Stores the account (with any changed token) as the only primary one. */
	public static void setPrimaryAccount(Context context, Account2 account) {
		AccountSession session = SessionHelper.openSession(context);
		try {
			Account2.setPrimary(session, account);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SessionHelper.closeSession();
		}
	}

	public static Account2 getAccount(Context context, String id) {
		AccountSession session = SessionHelper.openSession(context);
		try {
			return Account2.fromId(session, id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			SessionHelper.closeSession();
		}
	}

	/** All accounts, the primary one first, then by name. */
	public static List<Account2> getAccounts(Context context) {
		AccountSession session = SessionHelper.openSession(context);
		try {
			return session.getDao().queryBuilder().orderBy(Account2.COL_PRIMARY, false)
					.orderBy(Account2.COL_NAME, true).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Account2>();
		} finally {
			SessionHelper.closeSession();
		}
	}

	public static long getAccountCount(Context context) {
		AccountSession session = SessionHelper.openSession(context);
		try {
			return Account2.count(session);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		} finally {
			SessionHelper.closeSession();
		}
	}

	/**
	 * Deletes the account and its preferences. If it was primary, the first remaining account
	 * becomes primary; if it was active, the (new) primary account becomes active and that is
	 * announced.
	 */
	public static void removeAccount(Context context, Account2 account) {
		Account2 active = getActiveAccount(context);
		AccountSession session = SessionHelper.openSession(context);
		try {
			session.getDao().deleteById(account.getId());
			account.getPreferences(context).edit().clear().commit();

			if (account.isPrimary()) {
				Account2 next = session.getDao().queryBuilder().orderBy(Account2.COL_NAME, true).queryForFirst();
				if (next != null) {
					Account2.setPrimary(session, next);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			SessionHelper.closeSession();
		}

		if (active != null && active.isSameAccount(account)) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_ACTIVE_ACCOUNT).commit();
			Account2 next = getActiveAccount(context);
			if (next != null) {
				next.activate(context, true);
			}
		}
	}
}
