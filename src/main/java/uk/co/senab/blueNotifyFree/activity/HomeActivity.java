package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.services.FacebookIntentRequestService;

/**
 * The launcher. A user without an account goes to the account screen; otherwise the home screen
 * opens with STARTUP set, so that it arms the background alarms, and the open is counted for the
 * rating prompt. Each start also has the ad config loaded (the service fetches it again once a day)
 * and, once a day, the update check run.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startService(new Intent("uk.co.senab.blueNotifyFree.FETCH_AD_CONFIG").setClass(this,
				FacebookIntentRequestService.class));
		if (AppUtils.hasElapsed(PreferenceManager.getDefaultSharedPreferences(this).getLong(
				"new_version_update_last_check", 0), 86280000)) {
			startService(new Intent("uk.co.senab.blueNotifyFree.APP_UPDATE_CHECK").setClass(this,
					FacebookIntentRequestService.class));
		}

		Intent next;
		Account2 account = AccountLookup.getActiveAccount(getApplicationContext());
		if (account == null) {
			next = new Intent(this, LoginActivity.class);
		} else {
			// Counts the opens for the home screen's rating prompt, in the preferences it reads them from.
			SharedPreferences prefs = account.getPreferences(this);
			prefs.edit().putLong("pref_number_times_app_opened", prefs.getLong("pref_number_times_app_opened", 0) + 1).commit();
			next = new Intent(this, PhonesHomeActivity.class).putExtra("STARTUP", true);
		}
		startActivity(next);
		finish();
	}
}
