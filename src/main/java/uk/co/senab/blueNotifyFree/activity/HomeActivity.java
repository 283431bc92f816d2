package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.friendcaster.core.accounts.AccountLookup;

/**
 * The launcher. A user without an account goes to the account screen; otherwise the home screen
 * opens with STARTUP set, so that it arms the background alarms.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent next;
		if (AccountLookup.getActiveAccount(getApplicationContext()) == null) {
			next = new Intent(this, LoginActivity.class);
		} else {
			next = new Intent(this, PhonesHomeActivity.class).putExtra("STARTUP", true);
		}
		startActivity(next);
		finish();
	}
}
