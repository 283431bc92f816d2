package uk.co.senab.blueNotifyFree;

import android.content.Context;

import java.util.HashMap;

/**
 * Shares one DatabaseHelper per account id. Every getHelper is matched by a releaseHelper; the
 * database is closed when the last user releases it.
 */
public final class DatabaseHelperProvider {

	private static final HashMap<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();
	private static final HashMap<String, Integer> users = new HashMap<String, Integer>();

	private DatabaseHelperProvider() {
	}

	public static synchronized DatabaseHelper getHelper(Context context, String accountId) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DatabaseHelper helper = helpers.get(accountId);
		if (helper != null && helper.context != app) {
			// left open by a previous application instance
			helper.close();
			helper = null;
		}
		if (helper == null) {
			helper = new DatabaseHelper(app, accountId);
			helpers.put(accountId, helper);
			users.put(accountId, 0);
		}
		users.put(accountId, users.get(accountId) + 1);
		return helper;
	}

	public static synchronized void releaseHelper(Context context, String accountId) {
		Integer count = users.get(accountId);
		if (count == null) return;
		if (count > 1) {
			users.put(accountId, count - 1);
		} else {
			users.remove(accountId);
			helpers.remove(accountId).close();
		}
	}

	public static synchronized void releaseHelper(Context context, DatabaseHelper helper) {
		if (helper != null && helpers.get(helper.accountId) == helper) {
			releaseHelper(context, helper.accountId);
		}
	}

	/** Closes the account's database, whoever still holds it, and deletes its file. */
	public static synchronized void deleteDatabase(Context context, String accountId) {
		DatabaseHelper helper = helpers.remove(accountId);
		users.remove(accountId);
		if (helper != null) {
			helper.close();
		}
		context.deleteDatabase(DatabaseHelper.getDatabaseName(accountId));
	}
}
