/*
 * Runs the contacts sync end to end against the in-memory provider of ContactsHost. An alarm
 * intent to the notification service leads to a sync request, ContactsHost.sync then runs that
 * request on the app's sync adapter, and the test reads raw contacts and data rows back by
 * mimetype. A second sync, with the friend cache made stale and the user flag set, fills in
 * e-mails, and then the settings' remove task clears every contact. The steps must come in this
 * order, since each one checks the request count or the rows left by the one before.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.MainPreferenceActivity;
import uk.co.senab.blueNotifyFree.platform.SDK5;
import uk.co.senab.blueNotifyFree.services.FacebookNotificationService;

/** Contacts sync: the signed-in user's friends become raw contacts under the app's account. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest extends AppTest {

	/**
	 * Mimetype of the app's own profile rows, whose data3 column holds each contact's full name.
	 */
	private static final String PROFILE = "vnd.android.cursor.item/vnd.handmark.friendcaster.android.profile";

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		// Routes every ContactsContract URI of this test to ContactsHost's SQLite tables.
		Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
	}

	/** One column of the data rows of a kind, in row order. */
	private static List<String> rows(Context context, String mimetype, String column) {
		List<String> values = new ArrayList<String>();
		// Ordering by _id returns rows in the order the sync inserted them.
		try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { column },
				"mimetype=?", new String[] { mimetype }, "_id")) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}

	private static int rawContacts(Context context) {
		// Counts only raw contacts of the app's account type; rows merely marked deleted still
		// count, since the query does not filter on that column.
		try (Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
				"account_type=?", new String[] { "com.handmark.friendcaster.account" }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void syncWritesFriendsALaterSyncAddsTheirEmailsAndRemoveAllClears() throws Exception {
		LoginActivity login = Launch.signIn();
		Account2 ann = AccountLookup.getActiveAccount(login);
		// The device account that sign-in created, under which the shadow resolver counts sync
		// requests.
		Account device = AccountManager.get(login).getAccountsByType("com.handmark.friendcaster.account")[0];
		String[][] friends = { { "Bob", "Brown" }, { "Cat", "Cole" }, { "Dan", "Dale" } };
		List<String> ids = new ArrayList<String>();
		for (String[] f : friends) {
			// Each friend gets an e-mail and a 03/14/1990 birthday; ids are kept in seeding order,
			// so ids.get(0) is Bob.
			ids.add(new JSONObject(Seed.graph("me/friends", "name=" + f[0] + "+" + f[1] + "&first_name=" + f[0] + "&last_name=" + f[1]
					+ "&email=" + f[0] + "@example.com&birthday=03/14/1990")).getString("id"));
		}
		// A status for Bob dated now in epoch seconds, later expected in status_updates.
		Seed.post("/_rows/status", "uid=" + ids.get(0) + "&time=" + System.currentTimeMillis() / 1000 + "&message=Hello");

		// Alarm 5451: the notification service runs SyncTask, which asks the host for a sync.
		Robolectric.buildService(FacebookNotificationService.class, new Intent(Intent.ACTION_SYNC,
				Uri.parse("fplusfree://service?request=5451&accountid=100001"))).create().startCommand(0, 1);
		// The request is only counted here; nothing runs it until ContactsHost.sync drives the
		// adapter.
		Seed.until(() -> ShadowContentResolver.getStatus(device, ContactsContract.AUTHORITY, true).syncRequests == 1);
		ContactsHost.sync(device);

		// The owner comes first in the friend list, so four raw contacts: Ann and her three friends.
		assertEquals(4, rawContacts(login));
		// Name rows and birthdays go to the three friends only, while profile and photo rows cover
		// all four; the first sync writes no e-mail rows, and birthdays are stored as 1990-03-14.
		assertEquals(List.of("Bob", "Cat", "Dan"), rows(login, "vnd.android.cursor.item/name", "data2"));
		assertEquals(List.of("Ann Example", "Bob Brown", "Cat Cole", "Dan Dale"), rows(login, PROFILE, "data3"));
		assertEquals(List.of(), rows(login, "vnd.android.cursor.item/email_v2", "data1"));
		assertEquals(4, rows(login, "vnd.android.cursor.item/photo", "_id").size());
		assertEquals(Collections.nCopies(3, "1990-03-14"), rows(login, "vnd.android.cursor.item/contact_event", "data1"));
		try (Cursor c = login.getContentResolver().query(ContactsContract.StatusUpdates.CONTENT_URI, null, null, null, null)) {
			c.moveToFirst();
			assertEquals("Hello", c.getString(c.getColumnIndex("status")));
		}

		// Three days on (the friend cache's age), she taps "sync now": the existing contacts get their e-mails.
		ann.getPreferences(login).edit().putLong("pref_last_update_friends", 0).commit();
		ann.getPreferences(login, Context.MODE_MULTI_PROCESS).edit().putBoolean("pref_sync_started_by_user", true).commit();
		// requestSync adds the second counted request, and the sync is again driven by hand.
		SDK5.requestSync(login);
		assertEquals(2, ShadowContentResolver.getStatus(device, ContactsContract.AUTHORITY, true).syncRequests);
		ContactsHost.sync(device);
		// Still four contacts, so the e-mails went onto the existing raw contacts rather than new
		// ones.
		assertEquals(4, rawContacts(login));
		assertEquals(List.of("Bob@example.com", "Cat@example.com", "Dan@example.com"),
				rows(login, "vnd.android.cursor.item/email_v2", "data1"));
		// The user-started sync leaves a notification under id 4543, whose title is read from its
		// extras.
		assertEquals("Contacts sync completed", shadowOf((NotificationManager) login.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(4543).extras.getString("android.title"));

		// Settings' "remove all" (its dialog's OK runs RemoveContactsTask).
		MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class).get();
		// The remove task is a private inner class reached by reflection; its constructor takes
		// the outer activity and a context, both given as the settings activity, which is built
		// but never created.
		java.lang.reflect.Constructor<?> task = Class.forName(MainPreferenceActivity.class.getName() + "$RemoveContactsTask")
				.getDeclaredConstructor(MainPreferenceActivity.class, Context.class);
		task.setAccessible(true);
		((AsyncTask<?, ?, ?>) task.newInstance(settings, settings)).execute();
		Seed.until(() -> "Synced contacts removed".equals(ShadowToast.getTextOfLatestToast()));
		// Zero means the rows were deleted outright, since the host only marks rows deleted for
		// callers that are not sync adapters, and this count ignores that mark.
		assertEquals(0, rawContacts(login));
	}
}
