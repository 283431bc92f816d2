package com.handmark.friendcaster.core.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.android.Facebook;
import com.handmark.friendcaster.common.preferences.PreferencesHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotifyFree.AppConstants;

/**
 * One signed-in Facebook account: a row of the accounts database plus its own SharedPreferences
 * file (named after the account id), which also holds its web cookies and granted permissions.
 */
@DatabaseTable(tableName = "accounts")
public class Account2 implements PreferencesHelper {

	static final String COL_ID = "id";
	static final String COL_NAME = "name";
	static final String COL_PRIMARY = "is_primary";

	private static final String PREF_COOKIES = "pref_account_cookies";
	private static final String PREF_PERMISSIONS = "pref_account_permissions";
	private static final String CHAT_PERMISSION = "xmpp_login";

	@DatabaseField(columnName = COL_ID, id = true)
	private String id;

	@DatabaseField(columnName = COL_NAME)
	private String name;

	@DatabaseField(columnName = "access_token")
	private String accessToken;

	/** Milliseconds since the epoch; 0 never expires. */
	@DatabaseField(columnName = "access_expires")
	private long accessExpires;

	@DatabaseField(columnName = "c2dm_access_token")
	private String c2dmAccessToken;

	@DatabaseField(columnName = COL_PRIMARY)
	private boolean primary;

	@DatabaseField(columnName = "logged_in")
	private boolean loggedIn = true;

	Account2() {
		// for ORMLite
	}

	public Account2(String id, String name, String accessToken, long accessExpires) {
		this.id = id;
		this.name = name;
		this.accessToken = accessToken;
		this.accessExpires = accessExpires;
	}

	// ---- identity ----

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The key under which this account's images are cached. */
	public String getHost() {
		return id;
	}

	/** The image key list adapters use: the account id. */
	public String getTitle() {
		return id;
	}

	/** The signed-in user's own id, which list adapters compare with item authors. */
	public String getSubtitle() {
		return id;
	}

	public boolean isPrimary() {
		return primary;
	}

	public boolean isSameAccount(Account2 other) {
		return other != null && id != null && id.equals(other.id);
	}

	// ---- tokens ----

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		if (accessToken != null) loggedIn = true;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	public String getC2dmAccessToken() {
		return c2dmAccessToken;
	}

	public void setC2dmAccessToken(String c2dmAccessToken) {
		this.c2dmAccessToken = c2dmAccessToken;
	}

	public String getCookies(Context context) {
		return getPreferences(context).getString(PREF_COOKIES, null);
	}

	public void setCookies(Context context, String cookies) {
		getPreferences(context).edit().putString(PREF_COOKIES, cookies).commit();
	}

	/** Stores the permissions granted at sign-in (Facebook.e()). */
	public void setPermissions(Context context, String[] permissions) {
		getPreferences(context).edit()
				.putString(PREF_PERMISSIONS, permissions != null ? TextUtils.join(",", permissions) : null).commit();
	}

	private List<String> getPermissions(Context context) {
		String stored = getPreferences(context).getString(PREF_PERMISSIONS, null);
		return Arrays.asList(stored != null ? stored.split(",") : new String[0]);
	}

	// ---- preferences ----

	public SharedPreferences getPreferences(Context context) {
		return getPreferences(context, Context.MODE_PRIVATE);
	}

	@Override
	public SharedPreferences getPreferences(Context context, int mode) {
		return context.getSharedPreferences(id, mode);
	}

	// ---- Facebook binding ----

	/** Puts this account's token into the SDK object; true when that makes a valid session. */
	public boolean restoreSession(Context context, Facebook facebook) {
		facebook.setAccessToken(accessToken);
		facebook.setAccessExpires(accessExpires);
		return facebook.isSessionValid();
	}

	/** Binds the session for the log-out call and forgets the account's web cookies. */
	public void prepareLogout(Context context, Facebook facebook) {
		restoreSession(context, facebook);
		setCookies(context, null);
	}

	/** Binds the session for a web action that goes through the login page; true when it can run. */
	public boolean needsLogin(Context context, Facebook facebook) {
		return restoreSession(context, facebook);
	}

	public boolean needsChatPermission(Context context) {
		return !getPermissions(context).contains(CHAT_PERMISSION);
	}

	/** True when a permission the app asks for at sign-in has not been granted to this account. */
	public boolean needsNewPermissions(Context context) {
		return !getPermissions(context).containsAll(Arrays.asList(AppConstants.LOGIN_PERMISSIONS));
	}

	/** Single sign-on (the default authorization) only suits a device with one account. */
	public boolean useDefaultAuthorization(Context context) {
		return AccountLookup.getAccountCount(context) <= 1;
	}

	// ---- state ----

	/** Logged in, and its token is valid for the given app. */
	public boolean isSessionValid(Context context, String appId) {
		return !isLoggedOut(context, false) && restoreSession(context, new Facebook(appId));
	}

	/** Logged out explicitly; with checkToken also when the token is missing or expired. */
	public boolean isLoggedOut(Context context, boolean checkToken) {
		if (!loggedIn) return true;
		return checkToken && (accessToken == null || (accessExpires != 0 && accessExpires < System.currentTimeMillis()));
	}

	public void setLoggedIn(AccountSession session, boolean loggedIn) throws SQLException {
		this.loggedIn = loggedIn;
		session.getDao().update(this);
	}

	/** Popups act on the account's notifications, so they need a signed-in account. */
	public boolean isPopupEnabled() {
		return loggedIn && accessToken != null;
	}

	/** Realtime push is registered for the main account only. */
	public boolean canUseRealtime() {
		return primary;
	}

	/** Makes this the active account; with notify, tells listeners of the change. */
	public void activate(Context context, boolean notify) {
		AccountLookup.storeActiveId(context, id);
		if (notify) {
			Intent intent = new Intent(AccountLookup.ACTION_ACCOUNT_CHANGED);
			intent.putExtra(AccountLookup.EXTRA_ACCOUNT_ID, id);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	// ---- persistence ----

	public static Account2 fromId(AccountSession session, String id) throws SQLException {
		return id != null ? session.getDao().queryForId(id) : null;
	}

	public static long count(AccountSession session) throws SQLException {
		return session.getDao().countOf();
	}

	/** Adds the account; if it is already stored, it keeps the stored primary flag and C2DM token. */
	public static void insert(AccountSession session, Account2 account) throws SQLException {
		Account2 stored = session.getDao().queryForId(account.id);
		if (stored == null) {
			session.getDao().create(account);
		} else {
			account.primary = stored.primary;
			if (account.c2dmAccessToken == null) account.c2dmAccessToken = stored.c2dmAccessToken;
		}
	}

	public static void update(AccountSession session, Account2 account) throws SQLException {
		session.getDao().createOrUpdate(account);
	}

	/** Makes the account the only primary one and stores it. */
	public static void setPrimary(AccountSession session, final Account2 account) throws SQLException {
		final Dao<Account2, String> dao = session.getDao();
		session.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				UpdateBuilder<Account2, String> clear = dao.updateBuilder();
				clear.updateColumnValue(COL_PRIMARY, false);
				clear.update();
				account.primary = true;
				dao.createOrUpdate(account);
				return null;
			}
		});
	}
}
