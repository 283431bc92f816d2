/*
 * Builds the settings screen for the active account, storing its preferences in a file named after
 * that account, and sends the user to login when no account is active. onCreate finds the
 * preferences and attaches two shared listeners; onResume works out again which controls are
 * enabled from the stored refresh type, the token, and the screen size. The click listener opens
 * dialogs, activities and background tasks, while the change listener checks or rejects new
 * values, reschedules polling alarms and starts or ends C2DM use. C2DM status is fetched by
 * CheckC2dmTask and cached in c2dmRegistered, so a first check runs checkC2dmRegistration twice:
 * once to start the task and once from its result.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;

import com.common.android.util.AndroidVersion;
import com.google.android.apps.analytics.easytracking.TrackedPreferenceActivity;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.util.Date;
import java.util.HashMap;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.GmailAccountGetter;
import uk.co.senab.blueNotifyFree.ImageUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.NotifyServerClient;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.platform.SDK5;

public class MainPreferenceActivity extends TrackedPreferenceActivity {
	/**
	 * Found in onCreate and switched on or off by the apply*RefreshState and enable/disable
	 * helpers, so they must be set before onResume or either listener runs.
	 */
	ListPreference refreshTypePreference;
	ListPreference intervalPreference;
	CheckBoxPreference birthdaysPreference;

	PreferenceScreen gmailScreen;
	ListPreference gmailAccountPreference;

	SharedPreferences prefs;
	/**
	 * True when the active account is the primary account; it gates contact sync in onCreate and
	 * the c2dm refresh type in the change listener.
	 */
	private boolean mainUser;

	/**
	 * Three states: null means the server has not been asked yet, while true or false is the
	 * cached answer that checkC2dmRegistration acts on.
	 */
	private Boolean c2dmRegistered = null;

	// Handler for UI Modification messages via a Message
	final Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			// Each message must carry an "op" string in its data bundle; without one, getString
			// returns null and the equals call below throws.
			String op = message.getData().getString("op");

			if (op.equals("enable")) {
				// Disable All Options
				disableNotificationOptions();

				// Show a Toast
				AppUtils.showToast(getApplicationContext(),
						getString(R.string.toast_success_logged_out), false);
			} else if (op.equals("disable")) {
				// Enable All Options
				enableNotificationOptions();

				// Show a Toast
				AppUtils.showToast(getApplicationContext(),
						getString(R.string.toast_success_logged_in), false);
			} else if (op.equals("toast")) {
				// The "toast" op shows the text sent under the "message" key as it is.
				AppUtils.showToast(getApplicationContext(), message.getData()
						.getString("message"), false);
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Get the logged in account
		Account2 a = AccountLookup.getActiveAccount(getApplicationContext());
		// With no active account nothing below can be set up, so the user is sent to login with
		// this activity's own intent attached under "account_launch_intent".
		if (a == null) {
			// If no logged in account, start LoginActivity with intent to come
			// back here
			Intent intent = new Intent("uk.co.senab.blueNotifyFree.action.LOGIN");
			intent.putExtra("account_launch_intent", getIntent());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Calling finish() inside onCreate makes the framework skip onResume, which would
			// otherwise use fields that were never set.
			finish();
		} else {
			// Get the Main account
			Account2 mainAccount = AccountLookup
					.getPrimaryAccount(getApplicationContext());

			// Set the preferences file to the logged in account's
			PreferenceManager prefMgr = getPreferenceManager();
			// This must come before addPreferencesFromResource, so the preferences it inflates
			// read and write the account's own file and not the app's default one.
			prefMgr.setSharedPreferencesName(a.getId());
			prefMgr.setSharedPreferencesMode(MODE_PRIVATE);

			// Check whether the logged in account is the Main Account
			mainUser = a.isSameAccount(mainAccount);

			// Add the preferences from XML
			addPreferencesFromResource(R.xml.main_preferences);

			// Get Account Specific Preferences
			prefs = a.getPreferences(getApplicationContext(),
					Context.MODE_MULTI_PROCESS);

			// Get Birthdays Preference
			birthdaysPreference = (CheckBoxPreference) findPreference("pref_alert_birthdays");

			// Get Gmail Preference Screen (For De/Activating it)
			gmailScreen = (PreferenceScreen) findPreference("scr_gmail");

			// Get Refresh Type Preference
			refreshTypePreference = (ListPreference) findPreference("pref_refresh_type");

			// Get Polling Interval Preference
			intervalPreference = (ListPreference) findPreference("pref_interval");

			// Get Gmail Account Preference
			gmailAccountPreference = (ListPreference) findPreference("pref_gmail_account");

			// Add Click Listeners to various preferences
			findPreference("pref_login_logout").setOnPreferenceClickListener(
					clickListener);
			findPreference("pref_setup_assistant")
					.setOnPreferenceClickListener(clickListener);
			findPreference("pref_saved_images_location")
					.setOnPreferenceClickListener(clickListener);

			// Sync Contacts Preferences
			Preference p = (Preference) findPreference("scr_sync");

			// Contact sync needs API 5 or later and the primary account; listeners for the sync
			// controls are attached only in this branch.
			if (AndroidVersion.SDK_INT >= 5 && mainUser) {
				p.setEnabled(true);

				// Get Sync Contacts Preference
				CheckBoxPreference cbp = (CheckBoxPreference) findPreference("p_sync_contacts");
				// The checkbox shows the system's current auto-sync setting rather than a stored
				// value.
				cbp.setChecked(SDK5.getSyncAutomatically(getApplicationContext()));
				cbp.setOnPreferenceChangeListener(changeListener);

				// Get Manual Sync Contacts button
				findPreference("p_sync_contacts_remove")
						.setOnPreferenceClickListener(clickListener);
				findPreference("p_sync_contacts_now")
						.setOnPreferenceClickListener(clickListener);
			} else {
				p.setEnabled(false);
			}

			// Check that one or more Gmail accounts are present on this device
			String[] gmailAccounts = GmailAccountGetter
					.getAccountNames(MainPreferenceActivity.this);
			// A null or empty result is handled like a device with no accounts: the selector is
			// disabled and pre_eclair_device is stored as true.
			if (gmailAccounts != null && gmailAccounts.length > 0) {
				prefs.edit().putBoolean("pre_eclair_device", false).commit();

				// Set the Gmail Account Preference for the Accounts present on
				// this device
				gmailAccountPreference.setEntries(gmailAccounts);
				// Entries and values are the same array, so the stored value is the account name
				// itself.
				gmailAccountPreference.setEntryValues(gmailAccounts);
			} else {
				prefs.edit().putBoolean("pre_eclair_device", true).commit();
				gmailAccountPreference.setEnabled(false);
				gmailAccountPreference
						.setSummary(R.string.p_gmail_account_summary_donut);
			}

			// Set various OnPreferenceClick & Change listeners
			refreshTypePreference.setOnPreferenceClickListener(clickListener);
			refreshTypePreference.setOnPreferenceChangeListener(changeListener);
			intervalPreference.setOnPreferenceChangeListener(changeListener);
			findPreference("pref_clear_prefs").setOnPreferenceClickListener(
					clickListener);
			findPreference("pref_clear_image_cache")
					.setOnPreferenceClickListener(clickListener);
			((CheckBoxPreference) findPreference("pref_popup_lockscreen"))
					.setOnPreferenceChangeListener(changeListener);
			((ListPreference) findPreference("pref_color_theme"))
					.setOnPreferenceChangeListener(changeListener);
			findPreference("pref_increase_font").setOnPreferenceChangeListener(
					changeListener);
			((CheckBoxPreference) findPreference("acra.disable"))
					.setOnPreferenceChangeListener(changeListener);
			findPreference("pref_zip_it_manage").setOnPreferenceClickListener(
					clickListener);

			// Remove Split Action Bar option from News Feed below API 14 or
			// when hasSplitActionBar() reports true
			if (AndroidVersion.SDK_INT < 14
					|| AppUtils.hasSplitActionBar(MainPreferenceActivity.this)) {
				// Only the split action bar checkbox is removed; the rest of the news feed screen
				// stays.
				PreferenceScreen ps = (PreferenceScreen) findPreference("scr_news_feed");
				ps.removePreference((CheckBoxPreference) ps
						.findPreference("pref_news_feed_split_action_bar"));
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, because logging in or out happens in another activity and the
		// token may have changed since onCreate.
		Account2 account = AccountLookup.getActiveAccount(getApplicationContext());
		if (account != null && account.getAccessToken() != null) {
			// If the current account has a token, enable notification options
			enableNotificationOptions();
		} else {
			// else it's useless
			disableNotificationOptions();
		}

		if (getResources().getBoolean(R.bool.large_screen)) {
			// On large screens, allow the user to hide the tab navigation bar
			findPreference("pref_hide_tab_nav_bar").setEnabled(true);
		}

		// A missing value counts as "polling", the same default the change listener uses, so the
		// two stay in step.
		String refreshType = prefs.getString("pref_refresh_type", "polling");
		if ("polling".equals(refreshType)) {
			applyPollingRefreshState();
		} else if ("k9".equals(refreshType)) {
			applyK9RefreshState();
		} else if ("gmail".equals(refreshType)) {
			applyGmailRefreshState();
		} else {
			applyOtherRefreshState();
		}

		applyColorTheme(prefs.getString("pref_color_theme", "facebook_blue"));

		findPreference("pref_saved_images_location").setSummary(
				prefs.getString("pref_saved_images_location",
						ImageUtils.getPhotoDirectory().getAbsolutePath()));

		// Check when account(s) were synced
		Preference p = (Preference) findPreference("p_sync_contacts_now");
		// -1 marks that no sync has been recorded, and the summary is left as it is.
		long lastSync = prefs.getLong("pref_last_sync", -1);
		if (lastSync != -1) {
			String date = (String) AppUtils.formatDate(getApplicationContext(),
					(new Date(lastSync)));
			// The first "%" in the string is replaced by the formatted date.
			p.setSummary(getString(R.string.last_sync).replaceFirst("%", date));
		}

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the setup assistant launch in the click listener; the screen is
		// restarted only when that activity reports changed preferences.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1
				&& data.getBooleanExtra("prefs_changed", false)) {
			// Relaunching the same intent and finishing reloads every preference and its enabled
			// state from storage.
			startActivity(getIntent());
			finish();
		}
	}

	/**
	 * Checks the device's registration with the Google C2DM server. Will show
	 * status or start registration activity
	 */
	private void checkC2dmRegistration() {
		// If we already have an answer
		if (c2dmRegistered != null) {

			// A true answer shows a note and opens LoginActivity with the "c2dm" extra when OK is
			// pressed.
			if (c2dmRegistered) {
				// Show a message informing the user of a setting which is
				// pertinent to C2DM functionality
				AlertDialog.Builder b = new AlertDialog.Builder(
						MainPreferenceActivity.this);
				b.setMessage(R.string.c2dm_login);
				b.setPositiveButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(MainPreferenceActivity.this,
								LoginActivity.class);
						i.putExtra("c2dm", "true");
						startActivity(i);
					}
				});
				b.show();

			} else {
				// If we need to register, remove the stored refresh type value
				refreshTypePreference.getEditor().remove("pref_refresh_type").commit();

				// Start C2DMFollowActivity to prompt the user to register with
				// C2DM
				Intent i = new Intent(MainPreferenceActivity.this,
						C2DMFollowActivity.class);
				startActivity(i);
			}
		} else {
			// If no answer yet, get one
			new CheckC2dmTask(MainPreferenceActivity.this).execute();
		}
	}

	/**
	 * Sets the state of the preferences for when Refresh Type is 'polling'
	 */
	private void applyPollingRefreshState() {
		// Only polling uses the interval; the Gmail screen stays disabled.
		intervalPreference.setEnabled(true);
		gmailScreen.setEnabled(false);
	}

	/**
	 * Sets the state of the preferences for any other Refresh Type
	 */
	private void applyOtherRefreshState() {
		intervalPreference.setEnabled(false);
		gmailScreen.setEnabled(false);
	}

	/**
	 * Re-enables all notification options
	 */
	private void enableNotificationOptions() {
		intervalPreference.setEnabled(true);
		// The notifications category holds its child preferences, so its state covers all of them.
		findPreference("cat_notifications").setEnabled(true);
		birthdaysPreference.setEnabled(true);
	}

	/**
	 * Sets the state of the preferences for when Refresh Type is 'k9'
	 */
	private void applyK9RefreshState() {
		intervalPreference.setEnabled(false);
		gmailScreen.setEnabled(false);
	}

	/**
	 * Sets the state of the preferences for when Refresh Type is 'gmail'
	 */
	private void applyGmailRefreshState() {
		// Gmail-based refresh needs the Gmail screen and has no use for the polling interval.
		intervalPreference.setEnabled(false);
		gmailScreen.setEnabled(true);
	}

	/**
	 * Disables all notification options
	 */
	private void disableNotificationOptions() {
		intervalPreference.setEnabled(false);
		findPreference("cat_notifications").setEnabled(false);
		birthdaysPreference.setEnabled(false);
	}

	/**
	 * Shows a dialog to the user to inform them that some settings will not be
	 * applied until you next restart the app. Prompts the user to restart the
	 * app.
	 */
	private void showRestartDialog() {
		// Every way out of the dialog (OK, cancel button or dismissal) sends the widget update
		// broadcast; only OK also restarts HomeActivity.
		AlertDialog.Builder b = new AlertDialog.Builder(
				MainPreferenceActivity.this);
		b.setTitle(R.string.restart_app);
		b.setMessage(R.string.restart_app_summary);
		b.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Update Widget
				sendBroadcast(new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS"));

				Intent i = new Intent(MainPreferenceActivity.this,
						HomeActivity.class);
				// CLEAR_TOP together with finish() removes this screen from the stack, so the next
				// screens are built under the new settings.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Update Widget
				sendBroadcast(new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS"));
			}
		});
		b.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Update Widget
				sendBroadcast(new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS"));
			}
		});
		b.show();
	}

	/**
	 * Shows the label of the selected color theme as its summary
	 */
	private void applyColorTheme(String value) {
		// The values and labels arrays must be parallel: the index of a value in the first picks
		// its label in the second.
		String[] themes = getResources().getStringArray(
				R.array.color_theme_values);
		String[] themeLabels = getResources().getStringArray(
				R.array.color_theme_labels);

		// For example, if value is the third entry in color_theme_values, the map gives 2 and the
		// summary becomes the third entry in color_theme_labels.
		HashMap<String, Integer> themeHash = new HashMap<String, Integer>();
		int count = themes.length;
		for (int a = 0; a < count; a++) {
			themeHash.put(themes[a], a);
		}

		int pos = themeHash.get(value);
		findPreference("pref_color_theme").setSummary(themeLabels[pos]);
	}

	/**
	 * Removes any Contacts synced by this app
	 */
	final class RemoveContactsTask extends FPlusAsyncTask {
		public RemoveContactsTask(Context context) {
			super(context, true, MainPreferenceActivity.this.getString(R.string.loading));
		}

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			ContentResolver cr = getApplicationContext().getContentResolver();

			// This first delete runs as a normal app, so the provider only flags matching raw
			// contacts as deleted.
			cr.delete(ContactsContract.RawContacts.CONTENT_URI,
					"account_type = ?",
					new String[] { "com.handmark.friendcaster.account" });
			// Repeating the delete with CALLER_IS_SYNCADAPTER=true makes the provider remove the
			// rows outright.
			cr.delete(
					ContactsContract.RawContacts.CONTENT_URI
							.buildUpon()
							.appendQueryParameter(
									ContactsContract.CALLER_IS_SYNCADAPTER,
									"true").build(), "account_type = ?",
					new String[] { "com.handmark.friendcaster.account" });

			// The result is always true; onPostExecute casts it to Boolean and shows the done
			// toast.
			return true;

		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Boolean) result);

			AppUtils.showToast(context,
					getString(R.string.synced_contacts_removed), false);
		}

		@Override
		protected final void afterTask() {
		}
	}

	/**
	 * Class used to clear the disk image cache
	 */
	private final class CacheClearTask extends FPlusAsyncTask {
		public CacheClearTask(Context context) {
			super(context, true, MainPreferenceActivity.this.getString(R.string.delete_cache));
		}

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			MainPreferenceActivity.this.getApplicationContext();

			return greendroid.a.c.a().b();
		}

		@Override
		protected final void onPostExecute(Object result) {
			Integer i = (Integer) result;
			super.onPostExecute(i);

			// The Integer the background call returns is shown as a count after the "deleted"
			// text.
			AppUtils.showToast(MainPreferenceActivity.this,
					getString(R.string.deleted) + " " + i.intValue(), false);
		}

		@Override
		protected final void afterTask() {
		}
	}

	/**
	 * Class used to check this device's registration with the C2DM server
	 */
	private final class CheckC2dmTask extends FPlusAsyncTask {
		public CheckC2dmTask(Context context) {
			super(context, true, MainPreferenceActivity.this.getString(R.string.c2dm_checking_new_registrations));
		}

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// With no primary account the server is not asked and the answer is false, which sends
			// the user toward registration.
			if (AccountLookup
					.getPrimaryAccount(MainPreferenceActivity.this
							.getApplicationContext()) != null) {

				String uid = NotifyServerClient
						.getDeviceUid(getApplicationContext());

				// Ask the server about this device's registration
				return NotifyServerClient.isAccepting(uid);
			}
			return false;
		}

		@Override
		protected final void onPostExecute(Object result) {
			Boolean b = (Boolean) result;
			super.onPostExecute(b);

			// A null answer is not cached and starts no second check, so the next request asks the
			// server again.
			if (b != null) {
				c2dmRegistered = b;
				// Now that c2dmRegistered is set, this call takes the cached branch instead of
				// starting another task.
				checkC2dmRegistration();
			}
		}

		@Override
		protected final void afterTask() {
		}
	}

	// Listens for preference clicks...
	private OnPreferenceClickListener clickListener = new OnPreferenceClickListener() {
		@Override
		public final boolean onPreferenceClick(Preference clickedPreference) {

			final String key = clickedPreference.getKey();

			if ("pref_login_logout".equals(key)) {
				Intent intent = new Intent("uk.co.senab.blueNotifyFree.action.LOGIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// CLEAR_TOP brings an existing login activity to the front rather than stacking
				// another one.
				MainPreferenceActivity.this.startActivity(intent);
				return true;
			}

			// Setup Assistant Preference Clicked
			if ("pref_setup_assistant".equals(key)) {
				// Request code 1 is the one onActivityResult checks before restarting this screen.
				MainPreferenceActivity.this.startActivityForResult(
						IntentFactory.createSetupAssistantIntent(),
						1);
				return true;
			}

			if ("p_sync_contacts_remove".equals(key)) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						MainPreferenceActivity.this)
						.setTitle(R.string.p_contact_sync_remove_all_title)
						.setIcon(R.drawable.icon)
						.setMessage(R.string.p_contact_sync_remove_all_text)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										// Contacts are removed only after the user confirms; the
										// task shows its own progress text while it runs.
										new RemoveContactsTask(
												MainPreferenceActivity.this)
												.execute();
									}
								})
						.setNegativeButton(R.string.quit_button,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
									}
								});
				AlertDialog ad = b.create();
				ad.show();
				return true;
			}

			if ("p_sync_contacts_now".equals(key)) {
				// The flag is written before the sync request, so it is already stored when the
				// sync starts.
				prefs.edit()
						.putBoolean("pref_sync_started_by_user", true).commit();

				// Request a sync now
				SDK5.requestSync(getApplicationContext());

				return true;
			}

			// Handle refresh type preference click event
			if ("pref_refresh_type".equals(key)) {
				final AlertDialog.Builder b = new AlertDialog.Builder(
						MainPreferenceActivity.this)
						.setTitle(R.string.p_refresh_type_title)
						.setMessage(R.string.p_refresh_type_help)
						.setIcon(R.drawable.icon);

				// The help dialog gives a Yes option that opens a help page in the browser.
				b.setPositiveButton(R.string.yes, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Open Browser with Help URL
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://www.app-help.example/notification-options/"));
						startActivity(i);

						dialog.dismiss();
					}
				});
				b.setNegativeButton(R.string.no, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				b.create().show();

				// Return false so the click isn't treated as handled
				return false;
			}

			// Clear Prefs Preference Clicked
			if ("pref_clear_prefs".equals(key)) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						MainPreferenceActivity.this);

				// Handle "Reset Preferences" task
				alert.setTitle(R.string.p_reset_friendcaster_title);
				alert.setMessage(R.string.reset_friendcaster_message);
				alert.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								// For each account, in order: the account is removed, its database
								// is cleared and then deleted, and its preference file is emptied.
								for (Account2 a : AccountLookup
										.getAccounts(getApplicationContext())) {
									AccountLookup.removeAccount(
											getApplicationContext(), a);
									DatabaseHelperProvider.getHelper(
											getApplicationContext(), a.getId())
											.clearAll();
									DatabaseHelperProvider.deleteDatabase(
											getApplicationContext(), a.getId());
									a.getPreferences(getApplicationContext())
											.edit().clear().commit();
								}

								// Default preferences are cleared as well, since some settings,
								// such as acra.disable, are copied there.
								PreferenceManager
										.getDefaultSharedPreferences(
												getApplicationContext()).edit()
										.clear().commit();

								AppUtils.showToast(getApplicationContext(),
										getString(R.string.toast_reset_friendcaster),
										false);

								// Home is restarted after the reset, because this screen's account
								// no longer exists.
								Intent i = new Intent(
										MainPreferenceActivity.this,
										HomeActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						});

				alert.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						});
				alert.show();
				return true;
			}

			// Clear Image Cache Preference Clicked
			if ("pref_clear_image_cache".equals(key)) {
				new CacheClearTask(MainPreferenceActivity.this).execute();
				return true;
			}

			if ("pref_zip_it_manage".equals(key)) {
				// Show Zipped Items List
				startActivity(IntentFactory.createZippedItemsIntent(0));
				return true;
			} else if ("pref_saved_images_location".equals(key)) {
				startActivity(IntentFactory.createSavedImagesIntent());
				return true;
			} else {
				// Keys with no handler leave the click unconsumed.
				return false;
			}
		}
	};

	// Listens for preference value changes...
	private Preference.OnPreferenceChangeListener changeListener = new OnPreferenceChangeListener() {
		@Override
		public final boolean onPreferenceChange(
				final Preference preference,
				final Object newValue) {
			// Returning true lets the preference store the new value; any branch that returns
			// false leaves the old value in place.
			boolean result = true;

			final String key = preference.getKey();

			if ("p_sync_contacts".equals(key)) {
				boolean setting = (Boolean) newValue;

				// Only turning sync on records that the user started it; turning it off just
				// updates the system setting.
				if (setting) {
					prefs.edit().putBoolean("pref_sync_started_by_user", true)
							.commit();
				}

				SDK5.setSyncAutomatically(getApplicationContext(), setting);
			}

			else if ("pref_refresh_type".equals(key)) {
				String refreshType = (String) newValue;
				// Each refresh type first sets the enabled state of the related controls; k9 and
				// gmail are refused unless their app package is installed.
				if (refreshType.equals("polling")) {
					applyPollingRefreshState();
				} else if (refreshType.equals("k9")) {
					if (AppUtils.isPackageInstalled(getApplicationContext(),
							"com.fsck.k9")) {
						applyK9RefreshState();
					} else {
						AppUtils.showToast(MainPreferenceActivity.this,
								getString(R.string.k9_not_installed), true);
						return false;
					}
				} else if (refreshType.equals("gmail")) {
					if (AppUtils.isPackageInstalled(getApplicationContext(),
							"com.google.android.gm")) {
						applyGmailRefreshState();
					} else {
						AppUtils.showToast(MainPreferenceActivity.this,
								getString(R.string.gmail_not_installed), true);
						return false;
					}
				} else if (refreshType.equals("c2dm")) {
					// Refreshes using C2DM

					// Requires API 8+ and the Market app
					if (AndroidVersion.SDK_INT < 8
							|| !AppUtils.isPackageInstalled(
									getApplicationContext(),
									"com.android.vending")) {
						AppUtils.showToast(MainPreferenceActivity.this,
								getString(R.string.c2dm_froyo_above), true);
						return false;
					}

					// C2DM is only available for the main user
					if (!mainUser) {
						AppUtils.showToast(
								MainPreferenceActivity.this,
								getString(R.string.main_user_only_function_message),
								false);
						return false;
					}

					// Check device's registration with the C2DM server
					checkC2dmRegistration();

				} else {
					applyOtherRefreshState();
				}

				// If not using C2DM anymore
				if (!refreshType.equals("c2dm")
						&& prefs.getString("pref_refresh_type", "polling")
								.equals("c2dm")) {
					// Unregister from C2DM
					Intent C2DMIntent = new Intent(
							"com.google.android.c2dm.intent.UNREGISTER").setPackage("com.google.android.gsf");
					// The "app" extra carries a PendingIntent built in this app's context, which
					// the service uses to tell which app is unregistering.
					C2DMIntent.putExtra(
							"app",
							PendingIntent.getBroadcast(
									MainPreferenceActivity.this, 0,
									new Intent(), PendingIntent.FLAG_IMMUTABLE));
					startService(C2DMIntent);

				}
			}

			else if ("pref_interval".equals(key)) {
				// The value is in minutes and is turned into seconds below: "30" gives 1800.
				String value = (String) newValue;
				Account2 account = AccountLookup
						.getActiveAccount(getApplicationContext());

				boolean alerts = prefs.getBoolean("pref_alert_notifications",
						true);
				String type = prefs.getString("pref_refresh_type", "polling");

				boolean hybrid;
				// Hybrid applies only when the gmail_hybrid option is on and the stored type is
				// gmail; it fixes the alarm at 3600 seconds whatever interval is chosen.
				if (prefs.getBoolean("pref_gmail_hybrid", false)
						&& "gmail".equals(type)) {
					hybrid = true;
				} else {
					hybrid = false;
				}

				int newInterval;
				if (hybrid) {
					newInterval = 3600;
				} else {
					// The type checked here is the stored refresh type, not one being chosen in
					// the same change.
					newInterval = Integer.parseInt(value) * 60;
				}

				// An alarm is scheduled only if alerts are on and the type is polling or hybrid;
				// an interval of "0" gives 0 seconds and schedules nothing.
				if (alerts && (hybrid || "polling".equals(type))) {
					if (newInterval > 0) {
						AppUtils.scheduleAlarm(
								MainPreferenceActivity.this,
								2101,
								account.getId(),
								AppUtils.calendarAfterSeconds(newInterval));
					}
				}
			}

			else if ("pref_popup_lockscreen".equals(key)) {
				// Check if the user tried to turn on the pref_popup_lockscreen
				// setting
				boolean set = (Boolean) newValue;

				// A warning is shown only when the option is turned on; in both cases the value is
				// accepted.
				if (set) {
					AlertDialog.Builder b = new AlertDialog.Builder(
							MainPreferenceActivity.this)
							.setTitle(
									R.string.p_notification_popup_over_lockscreen_title)
							.setMessage(
									R.string.p_notification_popup_over_lockscreen_sense_warning)
							.setIcon(R.drawable.icon);

					b.setNeutralButton(R.string.ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					b.create().show();
				}
			}

			else if ("pref_color_theme".equals(key)) {
				// The summary is updated at once from the new value, since onResume only reads the
				// stored one.
				applyColorTheme((String) newValue);
				showRestartDialog();
			}

			else if ("pref_increase_font".equals(key)) {
				showRestartDialog();
			}

			else if ("acra.disable".equals(key)) {
				// This screen writes to the account's file, so the value is also copied to the
				// default preferences, where it can be read without an account.
				Boolean b = (Boolean) newValue;
				PreferenceManager
						.getDefaultSharedPreferences(
								MainPreferenceActivity.this).edit()
						.putBoolean("acra.disable", b).commit();
			}

			else {
				// Changes to keys with no handler are refused and not stored.
				result = false;
			}

			return result;
		}
	};
}
