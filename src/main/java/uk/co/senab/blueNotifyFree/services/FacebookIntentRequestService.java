/*
 * Handles three independent actions on a worker thread. It refreshes the stream for one account,
 * compares the installed version code with the server's and posts an update notification, and
 * loads the cached ad config, refetching it when missing or stale. Timestamps for the update check
 * and the ad config fetch are kept in the default SharedPreferences. Exceptions in each branch are
 * caught and logged or ignored, so a failure never stops the service.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.FPlusApplication;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.ads.AdConfig;
import uk.co.senab.blueNotifyFree.model.StreamPage;

public class FacebookIntentRequestService extends IntentService {

	public FacebookIntentRequestService() {
		super("FacebookIntentRequestService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		if (action != null) {

			/* Do Stream update */
			if (action.equals("uk.co.senab.blueNotifyFree.DO_STREAM_UPDATE")) {

				String id = intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID");
				// With no id, or an id that matches no account, the stream update does nothing.
				Account2 account = (id != null) ? AccountLookup.getAccount(getApplicationContext(), id) : null;

				if (account != null) {
					FacebookDataService dataService = new FacebookDataService(this, account, null);

					StreamPage top = null;
					String bottom = null;

					// Short-circuit evaluation means the first page is fetched only when
					// "pref_save_position" is on. Its getSince value then becomes the bottom for
					// the second fetch; otherwise bottom stays null.
					if (account.getPreferences(this).getBoolean("pref_save_position", false)
							&& (top = dataService.getStreamPage(false, null)) != null) {
						bottom = top.getSince();
					}

					dataService.getStreamPage(true, bottom);
				}

				/* Do update check */
			} else if (action.equals("uk.co.senab.blueNotifyFree.APP_UPDATE_CHECK")) {
				// Check our version number vs. the one on the server
				try {
					final int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

					com.turbomanage.httpclient.android.AndroidHttpClient client = new com.turbomanage.httpclient.android.AndroidHttpClient();
					// The server body is trimmed and parsed as an integer version code. A bad body
					// throws and is caught below, before the check time is saved.
					final int latestVersion = Integer.parseInt(client.get("http://updates.example/flow_free_latest").getBodyAsString()
							.trim());

					// Update shared prefs
					SharedPreferences.Editor editor = prefs.edit();
					// The check time is saved once the server version is read, whether or not it
					// is newer.
					editor.putLong("new_version_update_last_check", System.currentTimeMillis());
					editor.commit();

					// If later version, send notification
					if (latestVersion > currentVersion) {
						final String notifyTitle = new StringBuilder(getString(R.string.app_name)).append(" ")
								.append(getString(R.string.new_version_title)).toString();

						// Create / get Notification Manager
						final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

						// Build the notification
						final NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
						notification.setSmallIcon(R.drawable.icon);
						notification.setTicker(notifyTitle);
						notification.setContentTitle(notifyTitle);
						notification.setContentText(getString(R.string.new_version_message));
						notification.setAutoCancel(true);
						notification.setOnlyAlertOnce(true);
						notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
						// The intent opens the app's market page. FLAG_UPDATE_CURRENT refreshes an
						// existing PendingIntent, and FLAG_IMMUTABLE fixes its contents.
						notification.setContentIntent(PendingIntent.getActivity(this, 0,
								IntentFactory.createMarketIntent(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

						// Post the notification
						notificationManager.notify(4541, notification.build());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/* Ad Config Check */
			} else if (action.equals("uk.co.senab.blueNotifyFree.FETCH_AD_CONFIG")) {
				// A value of 0 means the config has never been fetched from the network.
				long lastCheck = prefs.getLong("last_ad_config_update", 0);

				final FPlusApplication application = (FPlusApplication) getApplicationContext().getApplicationContext();
				AdConfig adConfig = null;

				// Always load the cached ad config
				try {
					// Any parse or read failure leaves adConfig null, which forces a network fetch
					// below.
					adConfig = AdConfig.parse(AppUtils.readFile(getApplicationContext(), "ad_config"));

					// If ad was loaded on first parse, preload it
					if (adConfig != null && lastCheck == 0) {
						adConfig.getSponsorship().load();
					}
					// If we have an adConfig, at least put that in the
					// application variable
					application.setAdConfig(adConfig);
				} catch (Exception e) {
				}

				// Now we check whether the config is stale
				if (adConfig == null || AppUtils.hasElapsed(lastCheck, 86280000)) {
					try {
						com.turbomanage.httpclient.android.AndroidHttpClient client = new com.turbomanage.httpclient.android.AndroidHttpClient();
						String configStr = client.get("https://config.example/ad_config.json").getBodyAsString().trim();

						AdConfig newAdConfig = AdConfig.parse(configStr);

						// Try and write the contents to file
						Context context = getApplicationContext();

						Writer writer = null;
						try {
							// The file is written before the timestamp and setAdConfig. If the
							// write fails, neither changes and the next run retries the fetch.
							writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(
									"ad_config", Context.MODE_PRIVATE), "UTF-8"));
							writer.write(configStr);
						} finally {
							if (writer != null) {
								try {
									// The flush sits inside try/finally, so the writer is closed
									// even when the flush throws.
									writer.flush();
								} finally {
									writer.close();
								}
							}
						}

						// Update shared prefs
						prefs.edit().putLong("last_ad_config_update", System.currentTimeMillis()).commit();
						application.setAdConfig(newAdConfig);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
