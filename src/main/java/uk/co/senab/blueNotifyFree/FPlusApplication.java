package uk.co.senab.blueNotifyFree;

import android.app.Application;
import android.content.Intent;

import uk.co.senab.blueNotifyFree.ads.AdConfig;

/**
 * Process-wide state: the downloaded ad configuration (a default one until the first download), and
 * whether a screen of the app is in front. While one is, a popup is held back and started when the
 * screen leaves.
 */
public class FPlusApplication extends Application {

	private AdConfig adConfig = new AdConfig(null, null, 0, false,
			new AdConfig.Sponsorship(false, null, null, null, 0, 0, null), null, null, "polling");
	private boolean inForeground;
	private Intent pendingIntent;

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public void setAdConfig(AdConfig adConfig) {
		if (adConfig != null) {
			this.adConfig = adConfig;
		}
	}

	public boolean isInForeground() {
		return inForeground;
	}

	public void setInForeground(boolean inForeground) {
		this.inForeground = inForeground;
		if (!inForeground && pendingIntent != null) {
			Intent intent = pendingIntent;
			pendingIntent = null;
			startActivity(intent);
		}
	}

	public void setPendingIntent(Intent intent) {
		pendingIntent = intent;
	}
}
