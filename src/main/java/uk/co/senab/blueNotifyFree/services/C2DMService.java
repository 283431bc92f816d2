/*
 * Handles C2DM work for the active account on the service's worker thread. It finishes a
 * registration by telling the notify server about it, undoes a deregistration, reports
 * registration errors, and sends periodic keep-alive heartbeats. startWithWakeLock keeps the CPU
 * awake from the hand-off until onDestroy lets go. A Handler made in onCreate shows toasts on the
 * main thread. The account's "pref_refresh_type" ends up as "c2dm" after a successful
 * registration, and clearRefreshType removes it on failure or deregistration.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.turbomanage.httpclient.HttpRequestException;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.NotifyServerClient;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.C2DMFollowActivity;

public class C2DMService extends IntentService {

	/**
	 * One lock is shared by every start of this service. It is created lazily by startWithWakeLock
	 * and set back to null in onDestroy.
	 */
	private static volatile PowerManager.WakeLock wakeLock = null;

	public static void startWithWakeLock(Context context, Intent intent) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C2DMService");
			// With reference counting off, repeated acquire calls don't stack, so the single
			// release in onDestroy fully frees the lock.
			wakeLock.setReferenceCounted(false);
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		// The lock is taken before startService, so the device can't sleep between this call and
		// the moment the worker begins.
		context.startService(intent);
	}

	private Account2 account;

	private Handler toastHandler;

	public C2DMService() {
		super("C2DMService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The account is captured once per service instance and read later by clearRefreshType,
		// the refresh-type update and the heartbeat.
		account = AccountLookup.getActiveAccount(getApplicationContext());
		// The Handler is built in onCreate, on the main looper, so sendEmptyMessage calls from the
		// onHandleIntent worker thread still show toasts there. msg.what carries a string resource
		// id.
		toastHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				Toast.makeText(getApplicationContext(), msg.what, Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			// Setting the field to null makes the next startWithWakeLock build a fresh lock.
			wakeLock = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Two kinds of input arrive here. One is a wrapped C2DM broadcast under "original_intent";
		// the other is a plain intent with a "method" extra, handled in the else branch.
		Intent event = intent.getParcelableExtra("original_intent");
		String action;
		if (event != null) {
			action = event.getAction();
			if (action != null && action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				String registrationId = event.getStringExtra("registration_id");
				String error = event.getStringExtra("error");
				String unregistered = event.getStringExtra("unregistered");
				// An error wins over "unregistered" and "registration_id". A recognised error gets
				// a toast, except SERVICE_NOT_AVAILABLE, and unrecognised codes get none. Every
				// error clears the refresh type.
				if (error != null) {
					AnalyticsHelper.trackEvent(("c2dm_error_" + error), true, true);
					// Registration failed
					if (!error.equals("SERVICE_NOT_AVAILABLE")) {
						if (error.equals("ACCOUNT_MISSING")) {
							toastHandler.sendEmptyMessage(R.string.c2dm_account_missing);
						} else if (error.equals("AUTHENTICATION_FAILED")) {
							toastHandler.sendEmptyMessage(R.string.c2dm_account_auth);
						} else if (error.equals("TOO_MANY_REGISTRATIONS")) {
							toastHandler.sendEmptyMessage(R.string.c2dm_too_many_registrations);
						}
					}
					clearRefreshType();
				} else if (unregistered != null && account != null) {
					// The server is only asked to deregister when a device uid exists. A failed
					// request is just logged, and the local registration id is cleared either way.
					String uuid = NotifyServerClient.getDeviceUid(getApplicationContext());
					if (uuid != null) {
						try {
							NotifyServerClient.httpGet("http://notify.example/v2/deregister/?uuid=" + uuid);
						} catch (HttpRequestException e) {
							e.printStackTrace();
						}
					}
					NotifyServerClient.saveRegistrationId(getApplicationContext(), null);
					clearRefreshType();
				} else if (registrationId != null && account != null) {
					String userId = account.getId();
					String token = account.getAccessToken();
					String uuid = NotifyServerClient.getDeviceUid(getApplicationContext());
					String version = null;
					try {
						// The version name gets an "f" suffix, so "2.1" is sent as "2.1f". It
						// stays null if the package lookup fails.
						version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "f";
					} catch (PackageManager.NameNotFoundException e) {
						// Leave version as null
					}
					String device = AppUtils.isTablet(getApplicationContext()) ? "android-tablet" : "android-phone";
					// Without both a token and a user id, nothing is saved and the upgrade flag is
					// left as it is.
					if (token != null && userId != null) {
						NotifyServerClient.saveRegistrationId(getApplicationContext(), registrationId);

						String newUuid;
						final Account2 account = AccountLookup.getActiveAccount(getApplicationContext());
						// The "pref_c2dm_upgrade_needed" flag picks upgrade; otherwise register is
						// called with the existing device uid.
						if (account != null
								&& account.getPreferences(getApplicationContext()).getBoolean(
										"pref_c2dm_upgrade_needed", false)) {
							newUuid = NotifyServerClient.upgrade(token, userId, registrationId, version, device);
						} else {
							newUuid = NotifyServerClient.register(token, userId, registrationId, version, device, uuid);
						}

						// A non-null uid means the server accepted the device. The uid is stored,
						// the refresh type becomes "c2dm", and a success toast is shown. A null
						// uid reverts the refresh type and the saved id, then opens the follow
						// activity.
						if (newUuid != null) {
							final Context context = getApplicationContext();
							final Account2 newAccount = AccountLookup.getActiveAccount(context);
							if (newAccount != null) {
								newAccount.getPreferences(context).edit().putString("pref_c2dm_device_uid", newUuid)
										.commit();
							}

							if (this.account != null) {
								this.account.getPreferences(getApplicationContext()).edit()
										.putString("pref_refresh_type", "c2dm").commit();
							}

							toastHandler.sendEmptyMessage(R.string.c2dm_registration_success);
						} else {
							clearRefreshType();
							NotifyServerClient.saveRegistrationId(getApplicationContext(), null);
							Intent followIntent = new Intent(this, C2DMFollowActivity.class);
							// NEW_TASK is required when a Service context starts an activity.
							followIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(followIntent);
						}

						// Clear the upgrade flag
						NotifyServerClient.setUpgradeNeeded(getApplicationContext(), false);
					}
				}
			}
		} else {
			// A heartbeat sends the saved device uid and registration id to the server.
			action = intent.getStringExtra("method");
			if (action != null && "method_heartbeat".equals(action)) {
				String deviceUid = NotifyServerClient.getDeviceUid(getApplicationContext());
				String registrationId = NotifyServerClient.getRegistrationId(getApplicationContext());
				try {
					// The timestamp is recorded only when sendKeepAlive returns true. Any
					// exception instead shows the re-register notification.
					if (account != null && NotifyServerClient.sendKeepAlive(deviceUid, registrationId)) {
						account.getPreferences(getApplicationContext()).edit()
								.putLong("pref_c2dm_last_heartbeat", System.currentTimeMillis()).commit();
					}
				} catch (Exception e) {
					NotifyServerClient.showReregisterNotification(this);
				}
			}
		}
	}

	/**
	 * The key is removed only while it holds "c2dm". Any other value, such as the default
	 * "polling" or a user's own choice, is kept.
	 */
	private void clearRefreshType() {
		if (account != null) {
			SharedPreferences prefs = account.getPreferences(getApplicationContext());
			if ("c2dm".equals(prefs.getString("pref_refresh_type", "polling"))) {
				prefs.edit().remove("pref_refresh_type").commit();
			}
		}
	}
}
