/*
 * Tests the home-screen widget hosted by Robolectric's AppWidgetManager, and the DashClock
 * extension. runServices plays the system: it takes each started service intent in turn, resolves
 * its class, builds the service and, for IntentServices, runs onHandleIntent on the main thread,
 * idling the looper after each so that widget views it sends are applied. The widget test binds a
 * widget id, opens the configuration activity named in the provider XML, and reads rows through
 * rows(). The DashClock test poses as the host by installing a package with the library's expected
 * signature under a calling uid, binds the extension and collects each published update.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.StreamActivity;
import uk.co.senab.blueNotifyFree.dashclock.FPlusDashClockExtension;
import uk.co.senab.blueNotifyFree.listeners.InviteResponseHandler;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.receivers.WidgetProvider;
import uk.co.senab.blueNotifyFree.services.HoneycombWidgetIntentService;

/** The home-screen widget with Robolectric's AppWidgetManager as its host, and the DashClock extension bound by its host. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann");
	}

	/**
	 * Signing in and then destroying every launched activity leaves only the stored account, with
	 * no open screens, for the widget and extension to use.
	 */
	private Account2 signIn() throws Exception {
		Launch.signIn();
		Launch.destroyAll();
		return AccountLookup.getActiveAccount(app);
	}

	/**
	 * The system's part: runs each service the app started, in turn, until none is left. An
	 * IntentService's work runs here on the main thread, where Robolectric's widget host applies
	 * the views it sends.
	 */
	private void runServices() throws Exception {
		// onHandleIntent is protected, so it is reached by reflection and run directly instead of
		// on the IntentService's worker thread.
		Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		work.setAccessible(true);
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			// An implicit intent has no component, so the package manager resolves its class; an
			// intent that resolves to nothing would make this line throw.
			ComponentName name = next.getComponent() != null ? next.getComponent()
					: app.getPackageManager().resolveService(next, 0).getComponentInfo().getComponentName();
			Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), next)
					.create().get();
			// Services that are not IntentServices are only created; no start command is passed to
			// them.
			if (service instanceof IntentService) {
				work.invoke(service, next);
			}
			// Idling after each service lets posted work finish, and any services it starts are
			// picked up by the same loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<String> rows(View widget) {
		ListView list = (ListView) widget.findViewById(R.id.list_view);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder text = new StringBuilder();
			// Each row is built fresh from the adapter and all of its text is gathered, so the
			// checks below can match the author and the message together.
			Launch.collectText(adapter.getView(i, null, list), text);
			texts.add(text.toString());
		}
		return texts;
	}

	@Test
	public void widgetShowsTheFeedAndRedrawsAfterARefresh() throws Exception {
		Account2 account = signIn();
		Seed.graph("me/home", "message=First");
		Seed.graph("me/home", "message=Second");

		// The host adds the widget and opens the configuration activity its provider XML names.
		ComponentName provider = new ComponentName(app, WidgetProvider.class);
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		// Each update rebuilds the list, as a launcher reloads it on notifyAppWidgetViewDataChanged.
		host.setAlwaysRecreateViewsDuringUpdate(true);
		// Widget id 7 is the same id passed to the configure intent and to getViewFor.
		host.bindAppWidgetId(7, provider);
		ActivityInfo info = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
		XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Advances the parser to the root element so that its attributes can be read.
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		Launch.startIntent(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
				.setClassName(app, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure")));
		// Configuring starts the widget's update work, and running it fills the list that is read
		// next.
		runServices();
		View widget = host.getViewFor(7);
		List<String> rows = rows(widget);
		assertEquals(2, rows.size());
		// Two seeded posts give two rows, with the newest, Second, first, together with the
		// owner's name.
		assertTrue(rows.get(0), rows.get(0).contains("Ann") && rows.get(0).contains("Second"));

		// Each button of the bar acts; home opens the feed through the login of this account.
		for (int button : new int[] { R.id.button_home, R.id.button_checkin, R.id.button_post, R.id.button_take_photo, R.id.button_refresh }) {
			// Each button on the widget's bar must have a click handler.
			assertTrue(widget.findViewById(button).hasOnClickListeners());
		}
		widget.findViewById(R.id.button_home).performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), home.getComponent().getClassName());
		// Home goes through the login screen, which carries the stream screen as the intent to
		// launch for this account.
		assertEquals(StreamActivity.class.getName(),
				((Intent) home.getParcelableExtra("account_launch_intent")).getComponent().getClassName());

		// Refresh fetches the new post, and the widget redraws with it.
		Seed.graph("me/home", "message=Third");
		widget.findViewById(R.id.button_refresh).performClick();
		runServices();
		rows = rows(host.getViewFor(7));
		// After Third is seeded and refresh runs, there are three rows and the new post is on top.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Third"));

		// A notifications check (notifications.get) asks the widgets to update as well.
		new InviteResponseHandler(app, account).handleResponse(
				"{\"messages\":{\"unread\":0,\"most_recent\":0},\"group_invites\":[],\"event_invites\":[]}");
		shadowOf(Looper.getMainLooper()).idle();
		// Even a response with nothing unread starts the widget's update service.
		assertEquals(HoneycombWidgetIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void dashClockPublishesTheUnreadNotifications() throws Exception {
		Account2 account = signIn();

		// The host, DashClock (its signature), binds the extension and asks for an update.
		PackageInfo dashClock = new PackageInfo();
		dashClock.packageName = "net.nurik.roman.dashclock";
		// The private signature constant is read by reflection so that the fake host package
		// carries the signature the extension checks.
		Field signature = DashClockExtension.class.getDeclaredField("DASHCLOCK_SIGNATURE");
		signature.setAccessible(true);
		dashClock.signatures = new Signature[] { (Signature) signature.get(null) };
		shadowOf(app.getPackageManager()).installPackage(dashClock);
		// uid 10123 is mapped to the host's package and set as the binder's calling uid, so the
		// extension's caller check finds the signed package.
		shadowOf(app.getPackageManager()).setPackagesForUid(10123, dashClock.packageName);
		ShadowBinder.setCallingUid(10123);
		final List<ExtensionData> published = new ArrayList<ExtensionData>();
		IExtension extension = IExtension.Stub.asInterface(Robolectric.buildService(FPlusDashClockExtension.class).create().get()
				.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
		extension.onInitialize(new IExtensionHost.Stub() {
			public void publishUpdate(ExtensionData data) {
				published.add(data);
			}

			public void addWatchContentUris(String[] uris) {
			}

			public void setUpdateWhenScreenOn(boolean on) {
			}

			public void removeAllWatchContentUris() {
			}
		}, false);
		extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
		Seed.until(() -> published.size() == 1);
		// Before any notification is stored, the first update is published as not visible.
		assertFalse(published.get(0).visible());

		// Two unread notifications and a read one are stored; the watched URI changes.
		DatabaseHelper helper = DatabaseHelperProvider.getHelper(app, account.getId());
		String[] texts = { "Old news", "Bob likes your post", "Cy commented" };
		for (int i = 0; i < 3; i++) {
			// Index i gives timestamps 0, 1000 and 2000, and the flag i > 0 marks entries 1 and 2,
			// so two are unread. Newest first, that yields the status "2 notifications" and the
			// body "Cy commented" then "Bob likes your post".
			FbNotification.save(helper, new FbNotification(Integer.toString(i), null, null, null, texts[i], null, 1000 * i, 0,
					"http://www.facebook.com/permalink.php?story_fbid=1" + i, null, i > 0, null));
		}
		// The helper is released before the extension is told to update and reads the stored
		// notifications.
		DatabaseHelperProvider.releaseHelper(app, account.getId());
		extension.onUpdate(DashClockExtension.UPDATE_REASON_CONTENT_CHANGED);
		Seed.until(() -> published.size() == 2);
		ExtensionData data = published.get(1);
		assertTrue(data.visible());
		assertEquals("2 notifications", data.status());
		assertEquals("Cy commented\nBob likes your post", data.expandedBody());

		// A click opens the notifications through the login of this account.
		LoginActivity login = (LoginActivity) Launch.startIntent(data.clickIntent());
		// The click intent opens the login screen for this account, which then starts the
		// notifications activity.
		assertEquals("uk.co.senab.blueNotifyFree.activity.NotificationPostActivity",
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
