/*
 * Drives the app's notification features under Robolectric against a seeded server. setUp signs
 * the owner in, seeds three unread notifications and a friend whose birthday falls today, then
 * starts the app so its alarms get armed. Tests fire those alarms through the shadow AlarmManager,
 * and runServices then runs each IntentService the app started until it stops itself, so the
 * server calls and status-bar posts are done before any assertion. posted() and lines() read what
 * NotificationManager holds, and unreadOnServer() asks the server which notifications it still
 * counts as unread. Screens that bind FacebookRequestService need serveRequestService() called
 * before they start, and tearDown destroys that service afterwards.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.FPlusActivity;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.NotificationPostActivity;
import uk.co.senab.blueNotifyFree.activity.PopupActivity;
import uk.co.senab.blueNotifyFree.fragments.NotificationDialogFragment;
import uk.co.senab.blueNotifyFree.fragments.ZippedListFragment;
import uk.co.senab.blueNotifyFree.model.ZippedItem;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/** Notifications of a signed-in account: polling, status-bar alerts, tapping, the screen, popup, zip it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTest {

	/**
	 * The Robolectric application, used by every helper to reach system services and the shadow's
	 * queues of started activities and services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The active account after signing in; tests read its access token and its preferences.
	 */
	private Account2 account;
	/**
	 * Set only by serveRequestService(), so it stays null in tests that never bind the service.
	 */
	private ServiceController<FacebookRequestService> requestService;

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		Launch.signIn();
		// Read after Launch.signIn() so that an active account exists to be returned.
		account = AccountLookup.getActiveAccount(app);

		// Three unread notifications about posts of Bob (200002), and Cat's birthday today.
		long now = System.currentTimeMillis() / 1000;
		// Builds a JSON array of three rows, n1 to n3, each unread and pointing at a post of
		// sender 200002; for i = 2 the row is n2 with story_fbid and object_id 502 and
		// updated_time now - 2, so n1 is the newest.
		StringBuilder rows = new StringBuilder("[");
		for (int i = 1; i <= 3; i++) {
			// A comma goes before every row but the first, which keeps the array valid JSON.
			rows.append(i > 1 ? "," : "").append("{\"notification_id\":\"n").append(i)
					.append("\",\"title_text\":\"Bob commented on post ").append(i)
					.append(".\",\"href\":\"http://www.facebook.com/permalink.php?story_fbid=50").append(i)
					.append("&id=200002\",\"object_id\":\"50").append(i)
					.append("\",\"recipient_id\":\"100001\",\"sender_id\":\"200002\",\"is_unread\":1,")
					.append("\"object_type\":\"stream\",\"body_text\":\"\",\"updated_time\":").append(now - i).append("}");
		}
		// The closing bracket is added here, so all three rows go to the server in one seed call.
		Seed.post("/_rows/notifications.getList", rows.append("]").toString());
		// EventsTest.birthday(0) supplies the date; the birthday alarm later reports this friend's
		// birthday as today.
		Seed.graph("me/friends", "name=Cat+Example&birthday=" + EventsTest.birthday(0));

		// The home screen arms the alarms at start-up.
		Launch.start();
	}

	@After
	public void tearDown() {
		// Only tests that served the request service hold a controller, so the null check keeps
		// the others from failing in tearDown.
		if (requestService != null) {
			requestService.destroy();
		}
	}

	/** The app's alarm with that request code. */
	private ScheduledAlarm alarm(int request) {
		// Matches on the PendingIntent's request code rather than on trigger time or position, so
		// the alarm is found however many others are scheduled.
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == request) {
				return alarm;
			}
		}
		// Throwing here turns a missing alarm into a clear test failure instead of a null handed
		// to fireAlarm.
		throw new AssertionError("no alarm for request " + request);
	}

	/** Fires the app's alarm with that request code, then runs the services it started. */
	private void fireAlarm(int request) throws Exception {
		// Firing only sends the alarm's PendingIntent; the work it starts runs in services, which
		// is why runServices follows.
		shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(request));
		runServices();
	}

	/** Runs the IntentServices the app asked for, as the host would, each until it stops itself. */
	static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Idling the main looper first lets pending broadcasts and handlers queue their service
		// starts before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// getNextStartedService is read again on every pass, so a service started while another
		// runs is picked up by a later pass.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Only services that extend IntentService are run; any other started service is taken
			// off the queue and skipped.
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				// startCommand(0, 1) delivers the intent; an IntentService handles it on its own
				// worker and stops itself when done, so Seed.until waits for isStoppedBySelf.
				Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
				Seed.until(() -> shadowOf(service).isStoppedBySelf());
			}
		}
	}

	static List<Notification> posted() {
		// Only notifications still posted are returned, so a cancelled or tapped one drops out of
		// the list.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private static List<CharSequence> lines(Notification n) {
		// Inbox-style notifications carry their lines in EXTRA_TEXT_LINES; a notification without
		// them yields an empty list, so contains() just answers false.
		CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		return lines != null ? Arrays.asList(lines) : new ArrayList<CharSequence>();
	}

	@Test
	public void pollAlarmPostsTheUnreadNotificationsAndTheBirthday() throws Exception {
		// Fires the poll alarm (request code 2101); with default preferences the three unread
		// notifications fold into one notification whose number is 3.
		fireAlarm(2101);

		assertEquals(1, posted().size());
		Notification grouped = posted().get(0);
		assertEquals(3, grouped.number);
		assertTrue(lines(grouped).contains("Bob commented on post 1."));

		// The birthday alarm (7856) adds to that same grouped notification, raising its number
		// from 3 to 4 and adding the birthday line.
		fireAlarm(7856);
		grouped = posted().get(0);
		assertEquals(4, grouped.number);
		assertTrue(lines(grouped).contains("It's Cat Example's birthday today"));

		// Birthdays are told once a day.
		app.getSystemService(NotificationManager.class).cancelAll();
		// With the status bar cleared, a second birthday run on the same day posts nothing, so
		// posted() is empty.
		fireAlarm(7856);
		assertEquals(0, posted().size());
	}

	/** The notifications the server still holds as unread. */
	private String unreadOnServer() throws Exception {
		// Calls the REST method notifications.getList with the account's token; the reply lists
		// the ids still unread, and the tests search it for them.
		return Seed.post("/api.facebook.com/restserver.php", "method=notifications.getList&format=json&access_token="
				+ account.getAccessToken());
	}

	@Test
	public void tappingANotificationOpensItsTargetAndMarksItReadOnTheServer() throws Exception {
		// With pref_alert_one_notif off the poll posts one notification per item, so three are
		// posted to pick from.
		account.getPreferences(app).edit().putBoolean("pref_alert_one_notif", false).commit();
		fireAlarm(2101);
		assertEquals(3, posted().size());

		Notification first = null;
		for (Notification n : posted()) {
			// contentEquals compares the text characters whatever the CharSequence class, so a
			// styled title still matches.
			if ("Bob commented on post 1.".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) {
				first = n;
			}
		}
		// Sending the content intent queues both a service and the target activity; runServices
		// finishes the server call that marks n1 read.
		first.contentIntent.send();
		runServices();

		// Only the tapped notification leaves the status bar (3 to 2), and only n1 leaves the
		// server's unread list.
		assertEquals(2, posted().size());
		assertFalse(unreadOnServer().contains("\"n1\""));
		assertTrue(unreadOnServer().contains("\"n2\""));
		// The target opens through the account screen: the notification's post.
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login activity, once started, forwards to the post screen, which must receive
		// post_id 501, the object of n1.
		Intent target = shadowOf(Launch.startIntent(login)).getNextStartedActivity();
		assertEquals(NotificationPostActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("501", target.getStringExtra("post_id"));
	}

	/** The screens bind FacebookRequestService: the host answers with the app's own service. */
	private void serveRequestService() {
		// Creates the real service and registers its binder for that component, so any bindService
		// call from the screens reaches this instance.
		requestService = Robolectric.buildService(FacebookRequestService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FacebookRequestService.class),
				requestService.get().onBind(new Intent()));
	}

	@Test
	public void theNotificationsScreenListsThemAndMarksAllReadOnTheServer() throws Exception {
		fireAlarm(2101);
		// The poll runs first so there is a grouped notification to tap, and the service is served
		// before any screen binds it.
		serveRequestService();

		// Tapping the grouped notification opens the notifications screen through the account screen.
		posted().get(0).contentIntent.send();
		Activity login = Launch.startIntent(shadowOf(app).getNextStartedActivity());
		// The account screen is launched from the tap's queued intent, and the notifications
		// screen from the intent the account screen queued in turn.
		Activity screen = Launch.startIntent(shadowOf(login).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationDialogFragment fragment = (NotificationDialogFragment) ((FPlusActivity) screen).getFirstPane();
		ListView list = fragment.getListView();
		// Header rows are subtracted so that only notification rows are counted.
		assertEquals(3, list.getCount() - list.getHeaderViewsCount());

		// Pulling the list fetches a new one from the server.
		Seed.post("/_rows/notifications.getList", "notification_id=n4&title_text=Dan+likes+your+photo.&is_unread=1"
				+ "&href=http://www.facebook.com/photo.php?fbid=601&recipient_id=100001&object_type=photo&body_text=");
		// onRefresh asks for a fresh list; runServices completes the fetch, and the newly seeded
		// n4 brings the rows to four.
		fragment.onRefresh();
		runServices();
		assertEquals(4, list.getCount() - list.getHeaderViewsCount());

		// Mark-all-read works through a service, so the toast and the empty unread list are
		// checked only after runServices.
		shadowOf(screen).clickMenuItem(R.id.menu_mark_all_read);
		runServices();

		assertEquals("All notifications marked as read", ShadowToast.getTextOfLatestToast());
		assertFalse(unreadOnServer().contains("notification_id"));
	}

	/** Starts the popup that the poll asked for (action POPUP). */
	private Activity startPopup() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The poll's intent carries an action rather than a class, so the package manager resolves
		// it to the handling activity and a copy of the intent gets that class set explicitly.
		String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		return Launch.startIntent(new Intent(intent).setClassName(app, name));
	}

	@Test
	public void thePopupPagesThroughRepliesAndMarksTheShownOnesReadOnClose() throws Exception {
		fireAlarm(2101);
		Activity popup = startPopup();
		ViewPager pager = (ViewPager) popup.findViewById(R.id.viewflow);
		// The popup has one page per unread notification, three here.
		assertEquals(3, pager.getAdapter().getCount());

		// Reply on the second page: the comment goes to its post.
		pager.setCurrentItem(1);
		// Page 1 shows n2, whose object is post 502, so the reply has to land in 502/comments.
		popup.findViewById(R.id.button_reply).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment_input)).setText("Thanks Bob");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Posting the comment is asynchronous; its success toast shows that the server call
		// finished.
		Seed.until(() -> "Comment posted".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Seed.graph("502/comments", "method=get").contains("Thanks Bob"));

		// Closing marks the shown notifications read through a service, which runServices
		// completes before the server is asked.
		popup.findViewById(R.id.button_close).performClick();
		runServices();
		assertTrue(popup.isFinishing());
		assertFalse(unreadOnServer().contains("notification_id"));
	}

	@Test
	public void aPopupOpenedAfterItsAccountWasRemovedCloses() throws Exception {
		fireAlarm(2101);
		// The popup intent is taken before the account is removed, so the activity starts with an
		// intent whose account no longer exists.
		Intent intent = shadowOf(app).getNextStartedActivity();
		AccountLookup.removeAccount(app, account);
		// As on a device, an activity that finishes in onCreate is neither started nor resumed.
		Activity popup = Launch.track(Robolectric.buildActivity(PopupActivity.class, intent)).create().get();
		assertTrue(popup.isFinishing());
	}

	/** Opens the zip-it manager on that tab; returns the tab's list. */
	private ListView zipped(int tab) {
		// The manager's tabs bind FacebookRequestService, so it is served before the activity
		// starts.
		serveRequestService();
		Activity manager = Launch.startIntent(IntentFactory.createZippedItemsIntent(tab));
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager tabs = (ViewPager) manager.findViewById(R.id.view_pager);
		// The fragment for that tab comes from the pager's adapter; the tests use tab 0 for people
		// and tab 2 for notifications.
		return ((ZippedListFragment) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab)).getListView();
	}

	@Test
	public void aZippedNotificationIsLeftOutAndListedInTheManager() throws Exception {
		fireAlarm(2101);
		// Turn off notifications about post 501 from the popup's first page.
		Activity popup = startPopup();
		// Turn off on the first page targets post 501, the object of n1; the confirmation and
		// runServices record it as zipped.
		popup.findViewById(R.id.button_turn_off).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		// Clearing the status bar leaves only what the next poll posts, so posted().get(0) is that
		// poll's notification.
		app.getSystemService(NotificationManager.class).cancelAll();

		// Two new ones: about the zipped post and about another post.
		Thread.sleep(1000);
		// After the one-second sleep, this seconds-resolution updated_time is later than every
		// timestamp taken before it.
		String now = "&updated_time=" + System.currentTimeMillis() / 1000;
		// n5 points at zipped post 501, while n6 below points at post 507, which is not zipped.
		Seed.post("/_rows/notifications.getList", "notification_id=n5&title_text=Eve+also+commented+on+post+1.&is_unread=1"
				+ "&href=http://www.facebook.com/permalink.php?story_fbid=501&recipient_id=100001&object_type=stream&body_text=" + now);
		Seed.post("/_rows/notifications.getList", "notification_id=n6&title_text=Eve+commented+on+post+7.&is_unread=1"
				+ "&href=http://www.facebook.com/permalink.php?story_fbid=507&recipient_id=100001&object_type=stream&body_text=" + now);
		// The poll leaves out n5 because its post is zipped, and shows n6.
		fireAlarm(2101);
		assertTrue(lines(posted().get(0)).contains("Eve commented on post 7."));
		assertFalse(lines(posted().get(0)).contains("Eve also commented on post 1."));

		// The manager's Notifications tab lists the zipped post.
		ListView list = zipped(2);
		// The zipped list fills asynchronously, so the test waits for its single item.
		Seed.until(() -> list.getCount() == 1);
		// The latest notification about it names the item; removing it unzips the post.
		assertEquals("Eve also commented on post 1.", ((ZippedItem) list.getItemAtPosition(0)).getName());
		// Clicking remove_image in the row's view unzips the post; the list empties once the
		// change lands.
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove_image).performClick();
		Seed.until(() -> list.getCount() == 0);
	}

	@Test
	public void aPollMissedOfflineIsReplayedWhenTheNetworkReturns() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// The current network info is saved so it can be restored later; setting null makes the
		// app see no connection, so the poll posts nothing.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		fireAlarm(2101);
		assertEquals(0, posted().size());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Restoring the network and broadcasting CONNECTIVITY_ACTION replays the missed poll;
		// runServices completes it and the three notifications are grouped again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runServices();
		assertEquals(3, posted().get(0).number);
	}

	@Test
	public void bootArmsThePollInAnHourAndTheBirthdaysAtTheirHour() throws Exception {
		// pref_birthday_time holds the hour as a string; "8" should put the birthday alarm at 08
		// local time.
		account.getPreferences(app).edit().putString("pref_birthday_time", "8").commit();
		// The boot broadcast re-arms both alarms; idling lets its receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		long inAnHour = System.currentTimeMillis() + 3600000L;
		// The poll alarm must fall an hour ahead, within a minute either way to allow for time
		// passing during the test.
		assertTrue(Math.abs(alarm(2101).triggerAtTime - inAnHour) < 60000L);
		Calendar birthdays = Calendar.getInstance();
		birthdays.setTimeInMillis(alarm(7856).triggerAtTime);
		assertEquals(8, birthdays.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void aPersonPickedInTheManagerIsZipped() throws Exception {
		ListView people = zipped(0);
		Activity manager = (Activity) people.getContext();
		// Before anything is picked, the people list's single row is the footer that picks
		// friends.
		Seed.until(() -> people.getCount() == 1);

		// The footer picks friends; the picker answers with Bob.
		people.getAdapter().getView(0, null, people).performClick();
		Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals("fplusfree://pickfriends", pick.getDataString());
		// The result carries a friend id and name as the picker would send them; the person then
		// heads the list with the footer after it, which makes two rows.
		shadowOf(manager).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("extra_result_friend_id", "200002").putExtra("extra_result_friend_name", "Bob"));
		Seed.until(() -> people.getCount() == 2);
		assertEquals("Bob", ((ZippedItem) people.getItemAtPosition(0)).getName());
	}
}
