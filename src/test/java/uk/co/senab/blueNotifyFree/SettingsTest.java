/*
 * Drives the settings screen opened from the signed-in home screen's menu, and checks each choice
 * by what it changes elsewhere: the poll alarm, the account's preferences, the theme of the
 * restarted home screen, the account database, and a folder on external storage. choose() taps a
 * preference and, for a list, picks an entry from its dialog; pollAlarm() reads back the time the
 * account's poll alarm is set for. The dash-clock test opens its own preference screen instead,
 * and reads the default shared preferences rather than the account's.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.DashClockPreferenceActivity;
import uk.co.senab.blueNotifyFree.activity.HomeActivity;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.MainPreferenceActivity;
import uk.co.senab.blueNotifyFree.activity.PhonesHomeActivity;

/** The settings screen, opened from the home screen's menu with a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Every test signs in as this owner, so the account id is "100001".
	 */
	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
	}

	/**
	 * Signs in to the home screen, picks Settings from its menu and starts the activity the menu
	 * asked for.
	 */
	static MainPreferenceActivity openSettings() throws Exception {
		PhonesHomeActivity home = (PhonesHomeActivity) Launch.signInToHome();
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		return (MainPreferenceActivity) Launch.startIntent(shadowOf(home).getNextStartedActivity());
	}

	/** Taps the preference; with a list, then picks the entry at that position. */
	static void choose(PreferenceActivity settings, String key, int entry) {
		// The main looper runs after the tap so the list dialog, or the dialog or activity the tap
		// opens, exists before it is used.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		// A negative entry only taps, for preferences that open a dialog or an activity rather
		// than a list.
		if (entry >= 0) {
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** When the poll alarm (request 2101) of the account rings, in ms. */
	static long pollAlarm(Context context, String accountId) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Matches the saved intent's data exactly, so a poll alarm for a different account is
			// skipped.
			if (intent.getData().toString().equals("?request=2101&accountid=" + accountId)) {
				return alarm.triggerAtTime;
			}
		}
		// Fails as an assertion, not with null, when the account has no poll alarm.
		throw new AssertionError("no poll alarm for " + accountId);
	}

	@Test
	public void intervalReArmsThePollAndThemeRestarts() throws Exception {
		MainPreferenceActivity settings = openSettings();

		// The stored value is in minutes: "60" here is one hour, so the alarm must ring about
		// 3600000 ms from now, within 5 s.
		choose(settings, "pref_interval", 4); // 1 hour
		assertEquals("60", AccountLookup.getActiveAccount(settings).getPreferences(settings).getString("pref_interval", null));
		assertEquals(System.currentTimeMillis() + 3600 * 1000L, pollAlarm(settings, "100001"), 5000);

		choose(settings, "pref_color_theme", 4); // Sunlight orange
		assertEquals("Sunlight orange", settings.findPreference("pref_color_theme").getSummary());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The restarted home activity starts another screen, and that second one is the one
		// carrying the theme.
		Activity home = Launch.startIntent(shadowOf(Launch.startIntent(restart)).getNextStartedActivity());
		assertEquals(R.style.Theme_FPlus_Color_SunlightOrange, (int) shadowOf(home).callGetThemeResId());
	}

	@Test
	public void resetClearsTheAccountsDataAndReturnsToTheStart() throws Exception {
		MainPreferenceActivity settings = openSettings();
		String database = DatabaseHelper.getDatabaseName("100001");
		// The account database must exist before the reset, so the check after it shows the reset
		// deleted it.
		assertTrue(settings.getDatabasePath(database).exists());

		choose(settings, "pref_clear_prefs", -1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, AccountLookup.getAccountCount(settings));
		assertFalse(settings.getDatabasePath(database).exists());
		assertTrue(settings.getSharedPreferences("100001", 0).getAll().isEmpty());
		// The reset starts the app's start screen, which has no account left and so sends the user
		// on to sign in.
		Activity start = Launch.startIntent(shadowOf(settings).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedImagesFolderIsChosenByBrowsing() throws Exception {
		// The folder picker needs mounted external storage to browse.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainPreferenceActivity settings = openSettings();
		choose(settings, "pref_saved_images_location", -1);
		Activity picker = Launch.startIntent(shadowOf(settings).getNextStartedActivity());
		File target = Environment.getExternalStorageDirectory();
		ListView list = (ListView) picker.findViewById(android.R.id.list);

		// From the root, open the folder on the way to the storage until there.
		Button select = (Button) picker.findViewById(R.id.select_folder_button);
		// Each pass goes one folder deeper until the select button names the storage folder
		// itself.
		while (!select.getText().toString().equals("Use " + target.getName())) {
			Seed.until(() -> list.getAdapter().getCount() > 0);
			int row = 0;
			// Adding "/" to both paths stops a sibling such as "/sd" matching "/sdcard"; e.g.
			// target "/a/b" matches row "/a", since "/a/b/" starts with "/a/".
			while (!(target.getPath() + "/").startsWith(((File) list.getItemAtPosition(row)).getPath() + "/")) {
				row++;
			}
			list.performItemClick(null, row, row);
			shadowOf(Looper.getMainLooper()).idle();
		}
		picker.findViewById(R.id.new_folder_button).performClick();
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.comment_input)).setText("Saved");
		// Confirming the name dialog creates "Saved" inside the folder being shown.
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		select.performClick();

		File chosen = new File(target, "Saved");
		// The new folder must exist on disk, and choosing it closes the picker and stores its
		// path.
		assertTrue(chosen.isDirectory() && picker.isFinishing());
		assertEquals(chosen.getPath(), AccountLookup.getActiveAccount(settings).getPreferences(settings)
				.getString("pref_saved_images_location", null));
	}

	@Test
	public void dashClockShowsTheChosenAccount() throws Exception {
		// Two accounts are added, so the list has two entries and entry 0 is the first one.
		ManageAccountsTest.addAccount("100001", "Ann");
		ManageAccountsTest.addAccount("100002", "Bob");
		PreferenceActivity dashClock = Launch.track(Robolectric.buildActivity(DashClockPreferenceActivity.class)).setup().get();

		choose(dashClock, "pref_dashboard_choose_account", 0);

		ListPreference account = (ListPreference) dashClock.findPreference("pref_dashboard_choose_account");
		assertEquals("Ann", account.getEntry());
		// This choice goes to the default shared preferences, not to the preferences of an
		// account.
		assertEquals("100001", PreferenceManager.getDefaultSharedPreferences(dashClock).getString("pref_dashboard_choose_account", null));
	}
}
