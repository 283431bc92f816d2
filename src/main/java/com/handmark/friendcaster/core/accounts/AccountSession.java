/*
 * Wraps an ORMLite SQLite helper for accounts.db and creates the Account2 DAO on the first
 * getDao() call. SessionHelper builds one instance and calls close() when its open count reaches
 * zero.
 */
package com.handmark.friendcaster.core.accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * An open handle on the accounts database ("accounts.db"). Obtained from SessionHelper.
 */
public class AccountSession {

	private static final String DATABASE_NAME = "accounts.db";
	private static final int DATABASE_VERSION = 1;

	private final Helper helper;
	private Dao<Account2, String> dao;

	AccountSession(Context context) {
		// The application context, when there is one, keeps the helper from holding an activity.
		helper = new Helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	Dao<Account2, String> getDao() throws SQLException {
		if (dao == null) {
			dao = helper.getDao(Account2.class);
		}
		return dao;
	}

	<T> T runInTransaction(Callable<T> callable) throws SQLException {
		// Account2.setPrimary clears every primary flag and sets the new one in here, so both
		// steps are rolled back together if the callable throws.
		return TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
	}

	void close() {
		helper.close();
	}

	private static final class Helper extends OrmLiteSqliteOpenHelper {

		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			try {
				TableUtils.createTable(connectionSource, Account2.class);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
			try {
				// Any version change drops and recreates the table, losing the stored accounts;
				// true ignores drop errors such as a missing table.
				TableUtils.dropTable(connectionSource, Account2.class, true);
				TableUtils.createTable(connectionSource, Account2.class);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
