/*
 * Robolectric tests of the home screen's ad, the fetched sponsorship, the in-app purchase check,
 * server messages, the rating prompt and the share promo. setUp seeds the owner before each test,
 * and tearDown clears the upgrade purchase afterwards. The static helpers are shared: home() signs
 * in in touch mode, runServices() runs the started IntentServices one after another on the test
 * thread, and ad() finds the ad view. Several tests restart the app with destroyAll() and start()
 * to check what the next home shows.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.cysario.adlib.AdView;
import com.cysario.oms.AppResources;
import com.cysario.oms.PreferenceStore;

import net.robotmedia.billing.BillingController;
import uk.co.senab.blueNotifyFree.activity.PostToFeedActivity;
import uk.co.senab.blueNotifyFree.activity.ShareAppAdActivity;
import uk.co.senab.blueNotifyFree.activity.TopAppsActivity;
import uk.co.senab.blueNotifyFree.receivers.CheckInAppPurchaseReceiver;

/** Ads on the home screen, the ad config behind its sponsorship, the purchase check, server messages, the share promo. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
	}

	@After
	public void tearDown() {
		// Resets the purchase so that a test which bought the upgrade cannot leave the ad hidden
		// in later tests.
		BillingController.setPurchasedForTest("fc_pro_upgrade", false);
	}

	/** Signs in from the app's start, in touch mode as a user's tap leaves it; returns the home screen. */
	static Activity home() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Launch.signInToHome();
	}

	/** The host's part: runs each IntentService the app started, in turn. */
	static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Polls the started-service queue until it is empty, so a service started while another
		// one runs is also picked up in this loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			try {
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				// Only IntentService subclasses are run; any other started service is taken off
				// the queue and skipped.
				if (IntentService.class.isAssignableFrom(type)) {
					// Creates the service and calls handleIntent directly, so its work is finished
					// before the loop goes on.
					Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
				}
			} catch (ClassNotFoundException e) {
				// A class named by a started intent that cannot be loaded fails the test with an
				// unchecked exception.
				throw new IllegalStateException(e);
			}
		}
	}

	static AdView ad(Activity home) {
		return (AdView) home.findViewById(R.id.fragment_ad);
	}

	@Test
	public void unpaidHomeShowsTheAdAndTheFetchedSponsorship() throws Exception {
		// The sponsorship window starts one day (86400000 ms) before now and ends one day after,
		// formatted to the minute in the US locale, so the current time always falls inside it.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
		Seed.post("/config.example/ad_config.json", "{\"refresh_rate\":60,\"show_hide_button\":false,"
				+ "\"phones\":{\"usa\":\"smaato\",\"row\":\"admarvel\"},\"tablets\":{\"usa\":\"smaato\",\"row\":\"smaato\"},"
				+ "\"sponsorship\":{\"enabled\":true,\"start\":\"" + day.format(new Date(System.currentTimeMillis() - 86400000L))
				+ "\",\"end\":\"" + day.format(new Date(System.currentTimeMillis() + 86400000L))
				+ "\",\"file\":\"http://graph.facebook.com/sponsor/picture\",\"icon_color\":\"#FF3300\"}}");
		// The first home runs before the config is fetched, so it shows only the plain "Ad" text.
		Activity first = home();
		assertEquals(View.VISIBLE, ad(first).getVisibility());
		assertEquals("Ad", ad(first).getText().toString());

		// The app's start asked for the ad config; it is fetched, cached, and the next home shows its sponsorship.
		runServices();
		assertNotNull(AppUtils.readFile(first, "ad_config"));
		// Restarting makes the new home read the cached config written by the services.
		Launch.destroyAll();
		Activity home = Launch.start();
		View sponsor = home.findViewById(R.id.sponsor_image);
		Seed.until(() -> sponsor.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, ad(home).getVisibility());
	}

	@Test
	public void thePurchaseCheckAnswersNotUpgradedAndABoughtUpgradeHidesTheAd() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The one-element array lets the anonymous receiver pass the broadcast intent back to the
		// test.
		final Intent[] answer = new Intent[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answer[0] = intent;
			}
		}, new IntentFilter("com.handmark.friendcaster.chat.action.VERIFY_INAPP_PURCHASE"));
		// The explicit component sends this broadcast straight to the purchase-check receiver; its
		// answer arrives on the VERIFY_INAPP_PURCHASE action registered above.
		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, CheckInAppPurchaseReceiver.class)));
		Seed.until(() -> answer[0] != null);
		// The default of true makes a missing extra fail the check, so passing proves the answer
		// said false.
		assertFalse(answer[0].getBooleanExtra("upgraded", true));

		// Once the upgrade counts as bought, a fresh home must hide the ad entirely with GONE, not
		// just leave it empty.
		BillingController.setPurchasedForTest("fc_pro_upgrade", true);
		assertEquals(View.GONE, ad(home()).getVisibility());
	}

	@Test
	public void aServerMessageShowsOnTheNextHomeAndItsButtonOpensTopApps() throws Exception {
		Seed.post("/oms.example/oms/events", "{\"events\":[{\"eventId\":\"e1\",\"messageId\":\"m1\",\"type\":\"seldania\","
				+ "\"content\":\"<b>Top apps this week</b>\",\"buttonText\":\"See them\",\"alwaysShow\":true}]}");
		home();
		Application app = RuntimeEnvironment.getApplication();
		// The last-check preference becomes positive once the events were fetched.
		Seed.until(() -> PreferenceStore.getLong(app, "pref_oms_update_last_check") > 0);
		// No upgrade is bought here, so the events request must report pro=false.
		assertTrue(server.lastQuery("/oms.example/oms/events").contains("pro=false"));

		Launch.destroyAll();
		Activity home = Launch.start();
		// The message dialog is looked up on the restarted home, as the latest dialog shown.
		Button action = ShadowDialog.getLatestDialog().findViewById(AppResources.ViewId.action_button);
		assertEquals("See them", action.getText().toString());
		action.performClick();
		assertEquals(TopAppsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Whether the rating prompt is the dialog showing last. */
	static boolean asksForRating(Activity home) {
		// Any other latest dialog, a hidden one, or a title different from the rating title gives
		// false.
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest instanceof AlertDialog && latest.isShowing()
				&& home.getString(R.string.add_rating_dialog_title).equals(shadowOf((AlertDialog) latest).getTitle().toString());
	}

	@Test
	public void theTenthOpenAsksOnceForARatingWhoseButtonOpensTheMarketPage() throws Exception {
		assertFalse(asksForRating(home()));
		// Covers opens two through nine, so the app has been opened nine times before the tenth
		// start below.
		for (int open = 2; open < 10; open++) {
			Launch.destroyAll();
			assertFalse(asksForRating(Launch.start()));
		}
		Launch.destroyAll();
		Activity tenth = Launch.start();
		assertTrue(asksForRating(tenth));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button must open the market page named by the app's package.
		assertEquals("market://details?id=" + tenth.getPackageName(), ErrorScreensTest.started(tenth, Intent.ACTION_VIEW).getDataString());

		Launch.destroyAll();
		// An eleventh open must not ask again.
		assertFalse(asksForRating(Launch.start()));
	}

	@Test
	public void theSharePromoOpensThePostScreenWithTheAppsLink() {
		Application app = RuntimeEnvironment.getApplication();
		Activity promo = Launch.startIntent(new Intent(app, ShareAppAdActivity.class));
		// The promo screen finishes as soon as it has started the share.
		assertTrue(promo.isFinishing());
		Intent share = shadowOf(promo).getNextStartedActivity();
		// The share intent is resolved through the package manager, so this checks which activity
		// it actually reaches.
		assertEquals(PostToFeedActivity.class.getName(), share.resolveActivity(app.getPackageManager()).getClassName());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith(app.getString(R.string.share_app_message)));
		assertTrue(text.contains("http://www.appvendor.example/applications/friendcaster/"));
	}
}
