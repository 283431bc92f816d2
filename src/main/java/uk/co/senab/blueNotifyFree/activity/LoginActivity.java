/*
 * Lists the stored accounts and sends the user into a chosen account, or through Facebook
 * authorization, depending on the launch intent's extras. handleIntent runs first in onCreate and
 * again in onNewIntent. It sets the shared fields facebook, nextIntent and the from* flags, and
 * returns false once it has already started another activity and finished. Authorization results
 * come back through SessionManager: LoginDialogListener reports ready or error, and onSessionReady
 * either refreshes the primary account's token and registers for push, or runs FacebookLoginTask
 * to fetch the profile and store a new account. loginWithAccount then marks the account active,
 * broadcasts the change, restores its cookies, starts nextIntent and finishes. Background tasks
 * remove accounts or log them out, then reload the list.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.util.AndroidVersion;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.flurry.android.FlurryAgent;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.handmark.friendcaster.core.accounts.AccountSession;
import com.handmark.friendcaster.core.accounts.SessionHelper;

import greendroid.widget.AsyncImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.AppConstants;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.CookieHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.FacebookDialogListener;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.SessionManager;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.platform.SDK5;

/**
 * Registered with SessionManager in onCreate and removed in onDestroy, so onSessionReady and
 * onLoginError reach this instance only while it exists.
 */
public class LoginActivity extends FragmentActivity implements SessionManager.SessionListener {

	/**
	 * Assigned in handleIntent, and lazily in LogoutTask when still null; loginFlow, the menu
	 * handler, onActivityResult and the authorize helpers use it as is.
	 */
	private Facebook facebook;
	/**
	 * Null until reloadAccounts runs; the adapter treats null as an empty list.
	 */
	private List<Account2> accounts = null;

	private LocalBroadcastManager localBroadcastManager;
	private TextView messageText;

	/**
	 * Recomputed from extras on every handleIntent call. fromC2dm picks the token-refresh path in
	 * onSessionReady, fromMessages changes how FacebookLoginTask treats an existing account, and
	 * fromSetupAssistant or fromMessages suppresses the account-changed broadcast.
	 */
	private boolean fromC2dm = false, fromSetupAssistant = false, fromMessages = false;

	/**
	 * Where loginWithAccount goes after login; null means HomeActivity. It is cleared after use,
	 * so a later login does not reuse an old destination.
	 */
	private Intent nextIntent = null;
	/**
	 * Request code handed to facebook.authorize. Each authorize helper overwrites it before
	 * calling, and onSaveInstanceState persists it so a recreated activity can resume the same
	 * authorization.
	 */
	private int facebookRequestCode = 32665;

	/**
	 * When false, every row hides the edit icon and separator and detaches the edit listener.
	 */
	protected boolean showEditButtons = true;

	/**
	 * Id of the account most recently removed by SwitchAccountTask; loginWithAccount compares
	 * against it to record a re-login of that same user, then clears it.
	 */
	private String lastUserId = null;

	/**
	 * Kept so removeAddAccountFooter can remove exactly this view from the list.
	 */
	private View footerView;

	/**
	 * Reads the outer accounts field directly rather than holding a copy, so changes show only
	 * after reloadAccounts followed by notifyDataSetChanged.
	 */
	public class AccountsAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AccountsAdapter(final Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (accounts != null) ? accounts.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			return (accounts != null) ? accounts.get(position) : null;
		}

		@Override
		public long getItemId(final int position) {
			// The row position doubles as the id; there is no stable per-account id here.
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Rows are recycled through convertView, so every visibility, listener and tag below
			// is set in both branches to avoid showing a previous account's state.
			View rv = convertView;
			if (rv == null) {
				rv = inflater.inflate(R.layout.account_list_item, null);
			}

			// Non-null here: getCount returns 0 when accounts is null, so the list never asks for
			// a row then.
			final Account2 account = (Account2) getItem(position);

			final TextView nameText = (TextView) rv.findViewById(R.id.name_text);
			nameText.setText(account.getName());

			final AsyncImageView iconView = (AsyncImageView) rv.findViewById(R.id.profile_icon_image);
			iconView.setUrl(AppUtils.getPictureUrl(false, account.getId(), 3));

			final TextView primaryUserText = (TextView) rv.findViewById(R.id.primary_user_text);
			final ImageView primaryUserStar = (ImageView) rv.findViewById(R.id.primary_user_star_image);

			// Only the primary account shows the star and its label.
			if (account.isPrimary()) {
				primaryUserText.setVisibility(View.VISIBLE);
				primaryUserStar.setVisibility(View.VISIBLE);
			} else {
				primaryUserText.setVisibility(View.GONE);
				primaryUserStar.setVisibility(View.GONE);
			}

			final ImageView editSettings = (ImageView) rv.findViewById(R.id.edit_user_button);
			
			final View separator = rv.findViewById(R.id.separator);
			
			if (showEditButtons) {
				separator.setVisibility(View.VISIBLE);
				editSettings.setVisibility(View.VISIBLE);
				editSettings.setOnClickListener(editClickListener);
				// A single shared listener serves all rows; the tag tells it which account the
				// tapped icon belongs to.
				editSettings.setTag(account);
			} else {
				separator.setVisibility(View.GONE);
				editSettings.setVisibility(View.GONE);
				// Clearing both the listener and the tag stops a recycled row from still acting on
				// the account it showed before.
				editSettings.setOnClickListener(null);
				editSettings.setTag(null);
			}

			final RelativeLayout button = (RelativeLayout) rv.findViewById(R.id.left_layout_button);
			button.setOnClickListener(itemClickListener);
			// The left area of the row opens the account, and the tag supplies which one.
			button.setTag(account);

			return rv;
		}

		/**
		 * Shows one of two menus. The primary account's list has no "make primary" entry, so its
		 * indices are shifted by one; each case number must match the item order in its array
		 * resource.
		 */
		private final View.OnClickListener editClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				final Account2 account = (Account2) v.getTag();
				
				if(account.isPrimary()) {
					final AlertDialog dialog;
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(R.string.edit_account_title);
					builder.setItems(R.array.edit_account_main_dialog, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							switch (which) {
								// Remove account
								case 0:
									// Index 0 here removes the account: SwitchAccountTask deletes
									// it and its data in the background.
									new SwitchAccountTask(LoginActivity.this).execute(new Account2[] { account });
									break;
								// Log out
								case 1:
									// Logs out only an account that is still logged in; otherwise
									// it just shows a toast.
									if (!account.isLoggedOut(LoginActivity.this, false)) {
										new LogoutTask(LoginActivity.this).execute(new Account2[] { account });
									} else {
										AppUtils.showToast(LoginActivity.this, getString(R.string.toast_already_logged_out), false);
									}
									break;
								default:
									break;
							}
						}
					});
					dialog = builder.create();
					dialog.show();
				} else {
					final AlertDialog dialog;
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(R.string.edit_account_title);
					builder.setItems(R.array.edit_account_not_main_dialog, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							switch (which) {
								// Make Primary
								case 0:
									// Runs on the UI thread. The list is then reloaded so the star
									// moves to the new primary, and widgets are told to refresh.
									AccountLookup.setPrimaryAccount(LoginActivity.this.getApplicationContext(), account);
									reloadAccounts();
									accountsAdapter.notifyDataSetChanged();
									sendWidgetUpdate();
									break;
								// Remove account
								case 1:
									new SwitchAccountTask(LoginActivity.this).execute(new Account2[] { account });
									break;
								// Log out
								case 2:
									if (!account.isLoggedOut(LoginActivity.this, false)) {
										new LogoutTask(LoginActivity.this).execute(new Account2[] { account });
									} else {
										AppUtils.showToast(LoginActivity.this, getString(R.string.toast_already_logged_out), false);
									}
									break;
								default:
									break;
							}
						}
					});
					dialog = builder.create();
					dialog.show();
				}
			}
		};

		/**
		 * Shared by every row; passes the tagged account to onAccountSelected, which picks between
		 * logging in directly and authorizing.
		 */
		private final View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				final Account2 account = (Account2) v.getTag();

				onAccountSelected(account);
			}

		};

	}

	/**
	 * Created only when handleIntent returns true; the tasks and the edit menu call
	 * notifyDataSetChanged on it after reloading accounts.
	 */
	AccountsAdapter accountsAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is hidden for this screen when it is showing.
		final ActionBar ab = getSupportActionBar();
		if (ab != null && ab.isShowing()) {
			ab.hide();
		}

		// Get broadcast instance
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

		// Register as Session listener
		SessionManager.addListener(this);

		// Process from intent. Only build the account list if we're staying here
		if (handleIntent(getIntent())) {
			// Reached on every launch that handleIntent did not forward. That includes the C2DM
			// and forced-auth paths, which start authorization and still build the list behind it.
			setContentView(R.layout.activity_accounts);

			final ListView listView = (ListView) findViewById(R.id.accounts_list_view);

			accountsAdapter = new AccountsAdapter(this);

			// Now the footer view
			footerView = View.inflate(this, R.layout.accounts_footer, null);
			// messageText must be assigned before reloadAccounts, because updateFooterText writes
			// to it.
			messageText = (TextView) footerView.findViewById(R.id.message);

			final RelativeLayout button = (RelativeLayout) footerView.findViewById(R.id.add_account_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null account means "add a new account" in onAccountSelected.
					LoginActivity.this.onAccountSelected(null);
				}
			});

			// The footer is added before setAdapter, which ListView required on older platform
			// versions.
			listView.addFooterView(footerView);

			// Called after setContentView and footer inflation because updateFooterText needs both
			// tap_on_user_text and messageText.
			reloadAccounts();

			listView.setAdapter(accountsAdapter);
			listView.setDivider(new ColorDrawable(Color.rgb(18, 68, 106)));
			listView.setDividerHeight(2);
			// Lets the clickable views inside each row take focus and clicks instead of the row as
			// a whole.
			listView.setItemsCanFocus(true);
		}

		// onSaveInstanceState always writes this key, so after any recreation with a Facebook
		// instance the pending authorization is re-attached with the request code used when it started.
		if (savedInstanceState != null && savedInstanceState.containsKey("fb_request_code")) {
			facebookRequestCode = savedInstanceState.getInt("fb_request_code");
			if (facebook != null) {
				facebook.resumeAuthorize(new LoginDialogListener(this), facebookRequestCode);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("fb_request_code", facebookRequestCode);
	}

	/**
	 * Removes the footer only when one is attached; it assumes the account list layout has been
	 * set.
	 */
	protected final void removeAddAccountFooter() {
		final ListView listView = (ListView) findViewById(R.id.accounts_list_view);
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the Facebook SDK, which finishes the pending authorization and calls
		// the LoginDialogListener passed to authorize.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Checks network first; offline, it only shows a toast. A logged-out account goes to
	 * loginFlow. An account needing new permissions shows a notice and then loginFlow. Any other
	 * account logs straight in. A null account (add account) shows the permissions explanation
	 * once, keyed by pref_viewed_permissions_dialog, before loginFlow.
	 */
	void onAccountSelected(final Account2 account) {
		// Check for network connection and warn user if not connected
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			if (account != null && account.isLoggedOut(getApplicationContext(), false)) {
				loginFlow();
			} else if (account != null && account.needsNewPermissions(getApplicationContext())) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setMessage(R.string.toast_new_permissions);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.markPermissionsViewed(LoginActivity.this);
						dialog.dismiss();
						loginFlow();
					}
				});
				builder.show();
			} else if (account != null && !account.needsNewPermissions(getApplicationContext())) {
				loginWithAccount(account);
			} else if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_viewed_permissions_dialog", false)) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setMessage(R.string.permissions_message);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.markPermissionsViewed(LoginActivity.this);
						dialog.dismiss();
						loginFlow();
					}
				});
				builder.show();
			} else {
				loginFlow();
			}
		} else {
			AppUtils.showToast(this, getString(R.string.toast_err_no_connection), false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Starts the analytics session that onStop ends with FlurryAgent.onEndSession.
		AnalyticsHelper.startSession(this);

		// Broadcasts without an account id each time the screen starts, unless the from* flags
		// suppress it.
		broadcastAccountChanged(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches addListener in onCreate, so session callbacks stop reaching this destroyed
		// instance.
		SessionManager.removeListener(this);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// Check intent that started this Activity
		handleIntent(intent);
	}

	/**
	 * Clears the token and expiry so authorization starts from nothing. With at least one stored
	 * account it uses request code -1 through authorizeWithPermissions; with none it uses 32665.
	 */
	final void loginFlow() {
		// Clear to defaults
		facebook.setAccessExpires(-1L);
		facebook.setAccessToken(null);

		if (AccountLookup.getAccountCount(LoginActivity.this) > 0) {
			authorizeWithPermissions();
		} else {
			authorizeWithDefaultPermissions();
		}
	}

	private void loginWithAccount(final Account2 account) {
		// For example, if an account with id 42 was removed and 42 now logs in again, a
		// "user_relogin" event is recorded once and the marker is cleared.
		if (lastUserId != null && lastUserId.equals(account.getId())) {
			AnalyticsHelper.trackEvent("user_relogin", false, true);
			lastUserId  = null;
		}

		// First set the active User ID
		AccountLookup.getActiveAccount(getApplicationContext());
		// Must precede the broadcast below so receivers that look up the active account see the
		// new one.
		AccountLookup.setActiveAccount(getApplicationContext(), account);

		// Inform Listener that the account has changed
		broadcastAccountChanged(account.getId());

		// First we need to fix the cookies issue
		final String cookies = account.getCookies(this);
		// Id parsed from the cookies currently in the WebView store, used to detect cookies that
		// belong to a different user.
		final String fbCookieUserId = CookieHelper.parseUserId(CookieHelper.getFacebookCookies());

		// Saved cookies for the account replace the whole store. Without saved cookies, the store
		// is wiped only when it holds another user's cookies; matching or unparseable cookies are
		// left alone.
		if (cookies != null) {
			CookieManager.getInstance().removeAllCookie();

			final CookieManager cookieManager = CookieManager.getInstance();

			// Sync cookies
			final String[] cookieArray = (cookies != null) ? cookies.split(";") : null;
			if (cookieArray != null && cookieArray.length > 0) {
				for (final String c : cookieArray) {
					cookieManager.setCookie(".facebook.com", c);
				}
				// Pushes the cookie changes to persistent storage.
				CookieSyncManager.getInstance().sync();
			}
		} else if (fbCookieUserId != null && !fbCookieUserId.equals(account.getId())) {
			// Remove all Cookies
			CookieManager.getInstance().removeAllCookie();
		}

		// Send them back on their way...
		if (nextIntent == null) {
			nextIntent = new Intent(this, HomeActivity.class);
		}

		// Clear stack of any previous Stuff
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			startActivity(nextIntent);
		} catch (final Exception e) {
			// Something went wrong with startActivity()
		}

		// Reset so a later login in this instance falls back to HomeActivity.
		nextIntent = null;

		// Finished so Back does not return to the login screen.
		finish();
	}

	/**
	 * Returns false only when it has already started another activity and finished: either a
	 * forward to popupIntent for the already active account, or a direct login to a known account
	 * id. Otherwise it returns true and the account list is shown.
	 */
	private boolean handleIntent(final Intent intent) {
		// These flags test only whether the string extra is present, not its value; the two
		// boolean extras default to false.
		fromC2dm = intent.getStringExtra("c2dm") != null;
		fromSetupAssistant = intent.getStringExtra("extra_from_setup_assistant") != null;
		fromMessages = intent.getStringExtra("extra_from_messages") != null;

		final boolean fromDashclock = intent.getBooleanExtra("extra_from_dashclock", false);
		final boolean fromAuth = intent.getBooleanExtra("force_auth", false);

		// Forced auth without C2DM reuses the shared Facebook instance and requests full
		// permissions with no network check. The C2DM path needs a network connection, builds a
		// new Facebook instance, and lets the primary account decide between default and full
		// authorization.
		if (fromC2dm || fromAuth) {
			if (fromAuth && !fromC2dm) {
				facebook = AppUtils.getFacebook();
				authorizeWithPermissions();
			} else if (AppUtils.isNetworkAvailable(getApplicationContext())) {
				facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
				if (AccountLookup.getPrimaryAccount(getApplicationContext()).useDefaultAuthorization(getApplicationContext())) {
					authorizeWithDefaultPermissions();
				} else {
					authorizeWithPermissions();
				}
			} else {
				// Offline on the C2DM path, the user only gets a toast; the method still returns
				// true, so the list is built.
				AppUtils.showToast(this, getString(R.string.toast_err_no_connection), false);
			}
		} else {

			final String intentAccountId = intent.getStringExtra("account_login_id");
			final Intent popupIntent = (Intent) intent.getParcelableExtra("account_launch_intent");
			final boolean fromPopupOrNotification = intent.getBooleanExtra("extra_from_popup_or_notification", false);

			// Check to see if we have an account login request from Popup/Notification
			final Account2 active = AccountLookup.getActiveAccount(getApplicationContext());
			// When the intent targets the account that is already active, the stored intent is
			// launched directly with no login step.
			if (active != null && active.getId().equals(intentAccountId) && popupIntent != null) {
				// If we are passing popupIntent, it's from Popup/Notification or from App Shortcut
				popupIntent.putExtra("extra_from_popup_or_notification", fromPopupOrNotification);
				// Just launch and finish if we're logging into same account
				try {
					startActivity(popupIntent);
				} catch (Exception e) {
				}
				finish();
				return false;
			}

			// Next check for returning from an App Shortcut
			if (intentAccountId != null) {
				// A launch intent takes priority; fromDashclock only sets a notifications screen
				// when no intent was passed.
				if (popupIntent != null) {
					// If we are passing popupIntent, it's from Popup/Notification or from App Shortcut
					nextIntent = popupIntent;
				} else if (fromDashclock) {
					// If from Dashclock
					nextIntent = IntentFactory.createNotificationsIntent(false, null, null);
				}

				// An unknown id falls through to the normal list, and nextIntent is kept for
				// whichever account the user picks next.
				final Account2 shortcutAccount = AccountLookup.getAccount(getApplicationContext(), intentAccountId);
				if (shortcutAccount != null) {
					loginWithAccount(shortcutAccount);
					return false;
				}
			} else if (popupIntent != null) {
				// If we are passing popupIntent, it's from Popup/Notification or from App Shortcut
				nextIntent = popupIntent;
			}

			// No shortcut intent, continue loading normal LoginActivity
			facebook = AppUtils.getFacebook();
		}

		// Reached on the C2DM and auth paths and whenever no direct login happened.
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// Manual login: clears the session like loginFlow, but always uses full permissions,
			// whatever the account count.
			case R.id.menu_oauth_login:
				facebook.setAccessExpires(-1L);
				facebook.setAccessToken(null);
				authorizeWithPermissions();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	final void reloadAccounts() {
		// Re-reads the accounts from AccountLookup and refreshes the footer; callers still need
		// notifyDataSetChanged to redraw the rows.
		accounts = AccountLookup.getAccounts(getApplicationContext());
		updateFooterText();
	}

	protected void updateFooterText() {

		final TextView tapText = (TextView) findViewById(R.id.tap_on_user_text);

		// With accounts, the hint is shown and the footer offers another account. With none or
		// null, the hint is hidden but keeps its space (INVISIBLE) and the footer offers a first
		// account.
		if (accounts != null && !accounts.isEmpty()) {
			showTapHint();
			messageText.setText(getString(R.string.add_another_account));
		} else {
			tapText.setVisibility(View.INVISIBLE);
			messageText.setText(getString(R.string.add_an_account));
		}
	}

	/** Shows the hint above the account list. */
	protected void showTapHint() {
		findViewById(R.id.tap_on_user_text).setVisibility(View.VISIBLE);
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get it. The id extra
	 * is left out when id is null, as in onStart.
	 */
	private void broadcastAccountChanged(final String id) {
		// Inform Listener that the account has changed
		Intent broadcastIntent = new Intent("com.handmark.friendcaster.core.account.ACTION_ACCOUNT_CHANGED");

		if (id != null) {
			broadcastIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", id);
		}

		// Launches from the setup assistant or from messages do not broadcast account changes.
		if (!fromSetupAssistant && !fromMessages) {
			localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Uses a global broadcast rather than the local manager, so receivers outside
	 * LocalBroadcastManager can get it.
	 */
	final void sendWidgetUpdate() {
		// Also send update to widgets
		final Intent i = new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS");
		sendBroadcast(i);
	}

	// Login Dialog Listener
	private static final class LoginDialogListener extends FacebookDialogListener {

		public LoginDialogListener(final Context context) {
			super(context);
		}

		@Override
		public void onCancel() {
			// A cancel is reported as a login error, producing a toast and a "login_error_Action
			// Canceled" event.
			SessionManager.notifyLoginError("Action Canceled");
		}

		@Override
		public void onComplete(final Bundle values) {
			SessionManager.notifySessionReady();
		}

		@Override
		public void onDialogError(final DialogError e) {
			SessionManager.notifyLoginError(e.getMessage());
		}

		@Override
		public void onFacebookError(final FacebookError e) {
			SessionManager.notifyLoginError(e.getMessage());
		}
	}

	private void authorizeWithPermissions() {
		// The permission set depends on which app id the Facebook instance was built with.
		final String[] permissions = (facebook.getAppId() == "YOUR_SECONDARY_FACEBOOK_APP_ID") ?
				AppConstants.PERMISSIONS : AppConstants.LOGIN_PERMISSIONS;

		// Stored before authorize so onSaveInstanceState can persist it while the authorization is
		// pending.
		facebookRequestCode = -1;
		facebook.authorize(this, permissions, facebookRequestCode, new LoginDialogListener(this));
	}

	private void authorizeWithDefaultPermissions() {
		final String[] permissions = (facebook.getAppId() == "YOUR_SECONDARY_FACEBOOK_APP_ID") ?
				AppConstants.PERMISSIONS :AppConstants.LOGIN_PERMISSIONS;

		// Same as authorizeWithPermissions, but with the default request code 32665.
		facebookRequestCode = 32665;
		facebook.authorize(this, permissions, facebookRequestCode, new LoginDialogListener(this));
	}

	@Override
	public final void onLoginError(final String error) {
		// The error text is appended to the event name, so each distinct message is tracked as its
		// own event.
		AnalyticsHelper.trackEvent("login_error_" + error, false, true);
		AppUtils.showToast(this, error, true);
	}

	@Override
	public final void onSessionReady() {
		// Save the new credentials
		if (facebook != null && facebook.isSessionValid()) {
			// On the C2DM path the new token only refreshes the primary account; then push
			// registration is requested and the activity finishes, with no profile fetch.
			if (fromC2dm) {
				final Account2 account = AccountLookup.getPrimaryAccount(getApplicationContext());
				if (account != null) {
					account.setAccessToken(facebook.getAccessToken());
					AccountLookup.setPrimaryAccount(getApplicationContext(), account);
				}

				// Now register for Push Notifications
				final Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
				// The immutable PendingIntent wrapping an empty Intent identifies this app to the
				// registration service.
				registrationIntent.putExtra("app", PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				registrationIntent.putExtra("sender", "push-sender@mail.example");

				startService(registrationIntent);

				finish();
			} else {
				// Launch background task to get user info by calling the Graph API
				new FacebookLoginTask(this).execute(new Void[0]);
			}
		}
	}

	/**
	 * Removes an account and its local data. It returns null without changing anything when
	 * checkConnection fails, and true otherwise.
	 */
	private final class SwitchAccountTask extends FPlusAsyncTask {

		public SwitchAccountTask(final Context context) {
			super(context, true, getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(final Object... params) {

			final Account2 account = ((Account2[]) params)[0];
			if (!checkConnection()) return null;

			// Written on the background thread; loginWithAccount later reads it on the UI thread.
			lastUserId = account.getId();

			AccountLookup.removeAccount(getApplicationContext(), account);
            
			// Every getHelper is paired with releaseHelper for the same account id.
			DatabaseHelperProvider.getHelper(getApplicationContext(), account.getId()).clearAll();
			DatabaseHelperProvider.releaseHelper(getApplicationContext(), account.getId());

			account.getPreferences(getApplicationContext()).edit().clear().commit();
			
			// Update number of accounts in default SharedPrefs
			final long num = AccountLookup.getAccountCount(getApplicationContext());
			// Keeps number_of_accounts in default prefs equal to the count left after the removal.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("number_of_accounts", num).commit();
			
			return true;
		}

		@Override
		protected void onPostExecute(final Object result) {
			super.onPostExecute((Boolean) result);
			// The list is reloaded whatever the result, including the null returned when offline.
			reloadAccounts();
			accountsAdapter.notifyDataSetChanged();
		}

		@Override
		protected final void beforeTask() {}

		@Override
		protected final void afterTask() {}

	}

	private final class FacebookLoginTask extends FPlusAsyncTask {

		public FacebookLoginTask(final Context context) {
			super(context, true, getString(R.string.loading));
		}

		@Override
		protected Object doInBackground(final Object... params) {
			// Returns the new account, or null on any failure or when an existing account was
			// reused.
			return loadAccountFromFacebook();
		}

		@Override
		protected void onPostExecute(final Object result) {
			super.onPostExecute((Account2) result);
			
			final Account2 account = (Account2)result;
			// On success the list is refreshed, then loginWithAccount runs and finishes the
			// activity. A null result finishes only on a messages launch; otherwise the list stays
			// open.
			if (account != null) {
				reloadAccounts();
				accountsAdapter.notifyDataSetChanged();
				loginWithAccount(account);
			} else if (fromMessages) {
				finish();
			}
		}

		@Override
		protected final void beforeTask() {}

		@Override
		protected final void afterTask() {}

		private Account2 loadAccountFromFacebook() {
			// Now to get the User info
			Account2 account = null;

			if (!checkConnection()) return null;

			try {
				final Bundle parameters = new Bundle();
				// Asks only for the listed profile fields; the date_format value is passed as is.
				parameters.putString("fields", "id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website");
				parameters.putString("date_format", "U");

				final String response = facebook.request("me", parameters);
				User user = null;

				// Parse JSON to User
				if (null != response) {
					user = User.parseUser(Util.parseJson(response), 2);

					// Open the user's database
					if (user != null) {
						try {
							// Opens the user's database with one query. Errors are only logged and
							// the helper is always released, so a database problem does not stop
							// the login.
							DatabaseHelperProvider.getHelper(getApplicationContext(), user.getId()).getDefaultDao().queryForAll();
						} catch (final SQLException e) {
							e.printStackTrace();
						} finally {
							DatabaseHelperProvider.releaseHelper(getApplicationContext(), user.getId());
						}
					}

				}

				if (null != user) {

					// From messages, a user who already has an account is activated instead of
					// being added again; null makes onPostExecute finish.
					if (fromMessages) {
						// If this is from Messages, only add a new account if we're not logged into that account
						final Account2 existingAccount = AccountLookup.getAccount(getApplicationContext(), user.getId());
						if (existingAccount != null) {
							existingAccount.activate(LoginActivity.this, false);
							return null;
						}
					}

					final AccountSession session = SessionHelper.openSession(getApplicationContext());
					try {
						// Account hasn't been signed into yet
						// First save account information into the account db
						account = new Account2(user.getId(), user.getName(), facebook.getAccessToken(), facebook.getAccessExpires());
						// Set permissions bitmask
						account.setPermissions(getApplicationContext(), facebook.getPermissions());

						// Inserted and then updated in the same session.
						Account2.insert(session, account);

						Account2.update(session, account);

						// Update number of accounts in default SharedPrefs
						final long numAccounts = Account2.count(session);
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("number_of_accounts", numAccounts).commit();

						// The count is taken after the insert. A count of 1 means this is the
						// first account: it becomes primary, a system account is added on SDK 5
						// and up, and widgets refresh. A count of 3 sends "add_secondary_user"
						// with value 3.
						if (numAccounts == 1) {
							// First account get's to be primary account when added
							Account2.setPrimary(session, account);

							AnalyticsHelper.trackEvent("add_first_user", true, true);

							if (AndroidVersion.SDK_INT >= 5) {
								// Add account on API level 5 and up
								SDK5.addAccount(LoginActivity.this, user.getName(), LoginActivity.this.getIntent());
							}

							sendWidgetUpdate();
						} else {
							AnalyticsHelper.sendEvent("add_secondary_user", "", (int) numAccounts, true, true);
						}

						// Grab and save cookies to account
						final String cookies = CookieHelper.getFacebookCookies();

						// Lets check if the cookies are good
						final String newCookieUserId = CookieHelper.parseUserId(cookies);

						// Cookies are saved only when a user id can be parsed from them.
						if (cookies != null && newCookieUserId != null) {
							AppUtils.log("Saving initial cookie for userId: " + account.getId());
							account.setCookies(LoginActivity.this, cookies);
						}

					} catch (final SQLException e) {
						e.printStackTrace();
						account = null;
					} finally {
						SessionHelper.closeSession();
					}
				}
			} catch (final Throwable t) {
				t.printStackTrace();
				account = null;
			}

			return account;
		}
	}

	/**
	 * Logs out one account. The result is null when offline, true when the server replied "true",
	 * and false otherwise.
	 */
	private final class LogoutTask extends FPlusAsyncTask {

		public LogoutTask(final Context context) {
			super(context, true, getString(R.string.loading));
		}

		@Override
		protected final Object doInBackground(final Object... params) {
			return logout((Account2[]) params);
		}

		@Override
		protected final void onPostExecute(final Object result) {
			super.onPostExecute((Boolean) result);

			// TRUE shows success and reloads the list. FALSE shows "already logged out". Null
			// (offline) shows nothing.
			if (Boolean.TRUE.equals(result)) {
				AppUtils.showToast(context, getString(R.string.toast_success_logged_out), false);
				reloadAccounts();
				accountsAdapter.notifyDataSetChanged();
			} else if (result != null) {
				AppUtils.showToast(context, getString(R.string.toast_already_logged_out), false);
			}
		}

		@Override
		protected final void beforeTask() {}

		@Override
		protected final void afterTask() {}

		private Boolean logout(final Account2... params) {

			final Account2 account = params[0];

			if (!checkConnection()) return null;

			// A LogoutTask can run before facebook is set, so the shared instance is fetched here.
			if (facebook == null) facebook = AppUtils.getFacebook();

			try {
				final AccountSession session = SessionHelper.openSession(getApplicationContext());

				// Runs before facebook.logout, so the account can prepare the Facebook instance
				// for the logout request.
				account.prepareLogout(context, facebook);

				// Log-out account
				final String response = facebook.logout(context);

				// The account is marked logged out locally even when the server reply is not
				// "true"; that case only changes the toast shown.
				account.setLoggedIn(session, false);

				return (response != null && response.equals("true"));

			} catch (final MalformedURLException e) {
				// I/O and database failures are logged and end in false, which shows the "already
				// logged out" toast.
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				// Closes the session on every path, whether logout succeeds or throws.
				SessionHelper.closeSession();
			}

			return false;
		}
	}
}
