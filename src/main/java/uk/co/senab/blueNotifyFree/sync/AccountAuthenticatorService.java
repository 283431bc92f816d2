/*
 * Exposes an account authenticator to the system account manager through a bound service. onBind
 * returns the authenticator's binder only for the authenticator intent action, and the
 * authenticator is created once and kept in a static field. Adding an account opens the login
 * screen only while no account of the app's type exists, and every other authenticator operation
 * returns null.
 */
package uk.co.senab.blueNotifyFree.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import uk.co.senab.blueNotifyFree.activity.LoginActivity;

public class AccountAuthenticatorService extends Service {

	/**
	 * Shared by all instances of the service; created lazily by getAuthenticator with the context
	 * of the first service that binds.
	 */
	private static StubAuthenticator authenticator = null;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		// A bind with any other action gets a null binder, so only the account manager's
		// authenticator binding is served.
		if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
			ret = getAuthenticator().getIBinder();
		return ret;
	}

	private StubAuthenticator getAuthenticator() {
		if (authenticator == null)
			authenticator = new StubAuthenticator(this);
		return authenticator;
	}

	private static final class StubAuthenticator extends AbstractAccountAuthenticator {

		private Context context;

		public StubAuthenticator(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures,
				Bundle options) {
			final Bundle ret = new Bundle();
			// When an account of this type already exists, an empty bundle comes back and no login
			// screen is started.
			if (AccountManager.get(context).getAccountsByType("com.handmark.friendcaster.account").length == 0) {
				final Intent intent = new Intent(context, LoginActivity.class);
				// The response goes under the platform's standard response key, so the started
				// activity holds the object it must answer through.
				intent.putExtra("accountAuthenticatorResponse", response);
				ret.putParcelable(AccountManager.KEY_INTENT, intent);
			}
			return ret;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
			return null;
		}

	}
}
