/*
 * Checks the setup wizard both on first run, where the home screen starts it after signing in, and
 * when it is reopened from settings. Spinner positions map to stored preferences, e.g. frequency
 * position 4 stores "60" minutes and position 5 stands for four hours, so each test ties a
 * position to a value, in one direction or the other. The first test follows the wizard's restart
 * into a themed screen and then opens settings, to see the same choices there. The second test
 * returns the wizard's result to the settings screen, which must then restart itself.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.MainPreferenceActivity;
import uk.co.senab.blueNotifyFree.activity.PhonesHomeActivity;
import uk.co.senab.blueNotifyFree.activity.SetupAssistantActivity;

/** The first-run setup wizard, opened by the home screen after a fresh sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupAssistantTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// Every test signs in as this owner, so the poll alarm is checked for "100001".
		Seed.post("/_owner", "id=100001&name=Ann+Example");
	}

	@Test
	public void choicesLandInThePreferencesAndAreApplied() throws Exception {
		PhonesHomeActivity home = (PhonesHomeActivity) Launch.signInToHome();
		// A fresh sign-in makes the home screen start the wizard before anything else.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SetupAssistantActivity.class.getName(), next.getComponent().getClassName());
		SetupAssistantActivity wizard = (SetupAssistantActivity) Launch.startIntent(next);

		wizard.findViewById(R.id.get_started_button).performClick();
		((Spinner) wizard.findViewById(R.id.frequency_spinner)).setSelection(4); // every hour
		((Spinner) wizard.findViewById(R.id.notification_type_spinner)).setSelection(2); // messages only
		// Lets the spinners' selection callbacks run before the next step reads the choices.
		shadowOf(Looper.getMainLooper()).idle();
		wizard.findViewById(R.id.step1_next_button).performClick();
		wizard.findViewById(R.id.radio_button_field_green).performClick();
		wizard.findViewById(R.id.step2_done_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AppUtils.isSetupComplete(wizard));
		android.content.SharedPreferences prefs = AccountLookup.getActiveAccount(wizard).getPreferences(wizard);
		assertEquals("60", prefs.getString("pref_interval", null));
		// "Messages only" turns the other alerts off, so birthday alerts must read false rather
		// than their default of true.
		assertFalse(prefs.getBoolean("pref_alert_birthdays", true));
		// Frequency position 4 is one hour, so the alarm must ring 3600000 ms from now, within 5
		// s.
		assertEquals(System.currentTimeMillis() + 3600 * 1000L, SettingsTest.pollAlarm(wizard, "100001"), 5000);

		// The next screen has the theme, and the settings show both choices.
		Activity restarted = Launch.startIntent(shadowOf(Launch.startIntent(shadowOf(wizard).getNextStartedActivity()))
				.getNextStartedActivity());
		assertEquals(R.style.Theme_FPlus_Color_FieldGreen, (int) shadowOf(restarted).callGetThemeResId());
		shadowOf(restarted).clickMenuItem(R.id.menu_settings);
		PreferenceActivity settings = (PreferenceActivity) Launch.startIntent(shadowOf(restarted).getNextStartedActivity());
		assertEquals("60", ((ListPreference) settings.findPreference("pref_interval")).getValue());
		assertEquals("Field green", settings.findPreference("pref_color_theme").getSummary());
	}

	@Test
	public void reopenedFromSettingsShowsTheStoredChoicesAndReloadsThem() throws Exception {
		MainPreferenceActivity settings = SettingsTest.openSettings();
		// These values stand for four hours and for birthdays being the only alert left on, which
		// the wizard must show.
		AccountLookup.getActiveAccount(settings).getPreferences(settings).edit().putString("pref_interval", "240")
				.putBoolean("pref_alert_messages", false).putBoolean("pref_alert_friend_requests", false)
				.putBoolean("pref_event_invites", false).putBoolean("pref_group_invites", false).commit();
		SettingsTest.choose(settings, "pref_setup_assistant", -1);
		// The wizard is started for a result, which is handed back to settings below.
		Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
		SetupAssistantActivity wizard = (SetupAssistantActivity) Launch.startIntent(request);

		assertEquals(5, ((Spinner) wizard.findViewById(R.id.frequency_spinner)).getSelectedItemPosition()); // 4 hours
		assertEquals(3, ((Spinner) wizard.findViewById(R.id.notification_type_spinner)).getSelectedItemPosition()); // birthdays
		((CheckBox) wizard.findViewById(R.id.notifications_checkbox)).setChecked(false);
		// Closing the wizard saves the cleared notifications box at once, before any result is
		// handed back.
		wizard.findViewById(R.id.close_button).performClick();

		assertFalse(AccountLookup.getActiveAccount(wizard).getPreferences(wizard).getBoolean("pref_alert_notifications", true));
		// Handing back RESULT_OK makes settings finish and start itself again, so it shows the
		// reloaded choices.
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
		assertTrue(settings.isFinishing());
		assertEquals(MainPreferenceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
