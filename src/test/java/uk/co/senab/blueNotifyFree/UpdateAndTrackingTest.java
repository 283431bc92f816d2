/*
 * Covers two background paths against the fake server. When the update site serves a newer
 * version, running the started services posts a notification whose intent opens the app's market
 * page. A second start within the day must not start the update-check service. An install-referrer
 * broadcast must lead to a request to the tracking endpoint that carries both the referrer and the
 * package name.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The update check from the app's start, and install tracking from the market's referrer broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndTrackingTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aNewerVersionPostsANotificationThatOpensTheMarketOnceADay() throws Exception {
		Seed.post("/updates.example/flow_free_latest", "2");
		Launch.start();
		// Starting the app only queues services; running them performs the check that posts the
		// notification read next.
		AdsTest.runServices();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(4541);
		assertEquals("market://details?id=uk.co.senab.blueNotifyFree",
				shadowOf(notification.contentIntent).getSavedIntent().getDataString());

		// Checked: the next start within the day does not ask again.
		Launch.start();
		// Drains every queued service start and fails if any of them is the update check.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertNotEquals("uk.co.senab.blueNotifyFree.APP_UPDATE_CHECK", started.getAction());
		}
	}

	@Test
	public void anInstallReferrerReachesTheTrackingSite() throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friends"));
		// The broadcast is handled asynchronously, so the test waits until the fake server has
		// logged a query at that path.
		Seed.until(() -> server.lastQuery("/ads.appia.com/installAd.jsp") != null);
		String hit = server.lastQuery("/ads.appia.com/installAd.jsp");
		assertTrue(hit, hit.contains("referrer=utm_source=friends"));
		assertTrue(hit, hit.contains("packageName=uk.co.senab.blueNotifyFree"));
	}
}
