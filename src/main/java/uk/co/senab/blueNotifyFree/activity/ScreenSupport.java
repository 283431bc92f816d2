package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * What FPlusActivity, FPlusDialogFragmentActivity and FPlusMapActivity share beside their different
 * themed parents: the account check, the binding of FacebookRequestService, the count of loads in
 * progress and the handler they hand to their fragments.
 */
final class ScreenSupport {

	final Handler handler = new Handler();
	private final Runnable onBound;
	private FacebookRequestService service;
	private boolean bound;
	private int loadingCount;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((FacebookRequestService.WeakServiceBinder<FacebookRequestService>) binder).get();
			onBound.run();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	/** onBound runs each time the service connects. */
	ScreenSupport(Runnable onBound) {
		this.onBound = onBound;
	}

	/** The active account; without one, when required, the user is sent to the account screen and the screen closes. */
	static Account2 activeAccount(Activity activity, boolean required) {
		Account2 account = AccountLookup.getActiveAccount(activity.getApplicationContext());
		if (account == null && required) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.finish();
		}
		return account;
	}

	void bind(Context context) {
		bound = context.bindService(new Intent(context, FacebookRequestService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	void unbind(Context context) {
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
	}

	FacebookRequestService getService() {
		return service;
	}

	/** Counts a load starting (isEnding false) or ending; true while one runs. */
	boolean countLoad(boolean isEnding) {
		loadingCount = isEnding ? Math.max(0, loadingCount - 1) : loadingCount + 1;
		return loadingCount > 0;
	}

	void resetLoads() {
		loadingCount = 0;
	}
}
