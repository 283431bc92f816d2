/*
 * Checks the refresh triggers other than the alarm by delivering their broadcasts straight to the
 * app's manifest receivers and then running the services they start. setUp signs in and seeds one
 * unread notification, so each trigger that really polls posts exactly one notification. The push
 * tests also read the device list back from the notify server, and change the per-account
 * "pref_refresh_type" that picks the trigger. The mail tests add a K-9 message provider served
 * from an in-memory inbox, and a GreenMail IMAPS server whose port and TLS settings are passed
 * through system properties, which are cleared again in a finally block.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Flags;
import org.json.JSONObject;
import standin.StandIn;
import uk.co.senab.blueNotifyFree.activity.C2DMFollowActivity;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;

/** What starts a notifications poll besides the alarm: a push message (C2DM), a K-9 mail, a Gmail unread count. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RefreshTriggersTest extends AppTest {

	/**
	 * The Robolectric application, used as the context for every delivery and every preference
	 * read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The account signed in by setUp; its preferences hold the refresh settings each test sets or
	 * checks.
	 */
	private Account2 account;

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		Launch.signIn();
		account = AccountLookup.getActiveAccount(app);
		// Its updated_time is the current time in seconds, so the row counts as new when a poll
		// reads it.
		Seed.post("/_rows/notifications.getList", "notification_id=n1&title_text=Bob+commented.&is_unread=1"
				+ "&href=http://www.facebook.com/permalink.php?story_fbid=501&recipient_id=100001&object_type=stream&body_text="
				+ "&updated_time=" + System.currentTimeMillis() / 1000);
	}

	/**
	 * The host's part of a broadcast: each receiver of the manifest whose filter matches gets it
	 * (Robolectric's sendBroadcast matches manifest receivers by action alone).
	 */
	private void deliver(Intent intent) throws Exception {
		// Robolectric's package manager matches the intent against the manifest's full filters
		// here, including category and data.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Fails at once when no receiver matches, so a filter mismatch does not pass quietly as
		// "nothing happened".
		assertFalse(receivers.isEmpty());
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		// Receivers only start services; running them is what makes the poll and its notification
		// happen before the asserts.
		NotificationsTest.runServices();
	}

	private void fromC2dm(String action, String key, String value) throws Exception {
		// C2DM broadcasts carry the app's package name as a category, which the manifest filters
		// need in order to match.
		deliver(new Intent(action).addCategory(app.getPackageName()).putExtra(key, value));
	}

	/** The devices the notify stand-in keeps. */
	private JSONObject devices() throws Exception {
		// Reads the device list kept by the notify server, a JSON object keyed by the device uid.
		try (InputStream in = new URL(StandIn.base() + "/notify.example/v2/devices/").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void pushRegistersWithTheNotifyServerPollsOnAMessageAndDeregisters() throws Exception {
		// OK on the settings' push notice signs in again and asks C2DM for a registration.
		shadowOf(app).clearStartedServices();
		LoginActivity login = (LoginActivity) Launch.startIntent(new Intent(app, LoginActivity.class).putExtra("c2dm", "true"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Seed.until(() -> login.isFinishing());
		Intent register = shadowOf(app).getNextStartedService();
		// Skips explicit service intents, which have a component, until the implicit REGISTER
		// request addressed to the Google services package.
		while (register.getComponent() != null) {
			register = shadowOf(app).getNextStartedService();
		}
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());

		fromC2dm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "REG-1");
		// The device uid is written by the app when it registers, and is the key of its entry in
		// the server's device list.
		String uid = account.getPreferences(app).getString("pref_c2dm_device_uid", null);
		assertEquals("REG-1", devices().getJSONObject(uid).getString("regid"));
		assertEquals("100001", devices().getJSONObject(uid).getString("userid"));
		assertEquals("c2dm", account.getPreferences(app).getString("pref_refresh_type", null));

		// A RECEIVE with data "notifications" starts a poll, which finds the one row seeded in
		// setUp.
		fromC2dm("com.google.android.c2dm.intent.RECEIVE", "data", "notifications");
		assertEquals(1, NotificationsTest.posted().size());

		fromC2dm("com.google.android.c2dm.intent.REGISTRATION", "unregistered", app.getPackageName());
		assertFalse(devices().has(uid));
		// The default "polling" means a removed preference also passes, as well as one set back to
		// "polling".
		assertEquals("polling", account.getPreferences(app).getString("pref_refresh_type", "polling"));
	}

	@Test
	public void aNotifyServerThatTakesNoNewDevicesLeadsToTheFollowPage() throws Exception {
		// The server refuses new devices, so registration must lead to the follow page instead of
		// turning push on.
		Seed.post("/notify.example/v2/accepting/", "false");
		account.getPreferences(app).edit().putString("pref_refresh_type", "c2dm").commit();
		shadowOf(app).clearNextStartedActivities();
		fromC2dm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "REG-1");
		Intent follow = shadowOf(app).getNextStartedActivity();
		assertEquals(C2DMFollowActivity.class.getName(), follow.getComponent().getClassName());
		assertFalse(Launch.startIntent(follow).isFinishing());
		// The refresh type is removed altogether, not set back to polling.
		assertNull(account.getPreferences(app).getString("pref_refresh_type", null));
	}

	/** K-9's message provider: its inbox rows, and deleting one by its delUri. */
	public static class K9Provider extends ContentProvider {
		/**
		 * Shared by all provider instances and the test; the test clears it before use, since it
		 * outlives each test.
		 */
		static final List<String[]> inbox = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Ignores the query's columns, selection and order and returns every row in these four
			// columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "sender", "senderAddress", "delUri" });
			for (String[] row : inbox) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes each row whose delUri equals the whole URI and answers 1 when any row went,
			// however many did.
			return inbox.removeIf(row -> row[3].equals(uri.toString())) ? 1 : 0;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aK9MailFromTheNetworkPollsAndIsDeleted() throws Exception {
		account.getPreferences(app).edit().putString("pref_refresh_type", "k9").commit();
		// Registers the provider under K-9's authority, so the app's content queries reach the
		// inbox list above.
		Robolectric.setupContentProvider(K9Provider.class, "com.fsck.k9.messageprovider");
		String del = "content://com.fsck.k9.messageprovider/delete_message/0/INBOX/";
		K9Provider.inbox.clear();
		// Only the first mail comes from the network's notification address; the second must
		// survive the cleanup.
		K9Provider.inbox.add(new String[] { "1", "Facebook", "notification+x@facebookmail.com", del + "1" });
		K9Provider.inbox.add(new String[] { "2", "Bob", "bob@mail.example", del + "2" });

		deliver(new Intent("com.fsck.k9.intent.action.EMAIL_RECEIVED", Uri.parse("email://messages/0/INBOX/1"))
				.putExtra("com.fsck.k9.intent.extra.FROM", "Facebook <notification+x@facebookmail.com>"));

		assertEquals(1, NotificationsTest.posted().size());
		assertEquals(1, K9Provider.inbox.size());
		assertEquals("bob@mail.example", K9Provider.inbox.get(0)[2]);
	}

	@Test
	public void aGmailUnreadCountPollsAndMarksTheNetworksMailsRead() throws Exception {
		// A dynamic port keeps the IMAPS server from clashing with ports already in use.
		GreenMail mail = new GreenMail(ServerSetupTest.IMAPS.dynamicPort());
		mail.start();
		try {
			// Tells the app where the IMAP server listens, in place of the real Gmail host.
			System.setProperty(StandIn.IMAP_PROPERTY, "127.0.0.1:" + mail.getImaps().getPort());
			// javax.mail's own settings: trust GreenMail's certificate, and TLS 1.2 (1.4.2 asks for TLS 1.0, which Java 17 refuses).
			System.setProperty("mail.imaps.ssl.socketFactory.class", "com.icegreen.greenmail.util.DummySSLSocketFactory");
			System.setProperty("mail.imaps.ssl.protocols", "TLSv1.2");
			GreenMailUser user = mail.setUser("ann@gmail.com", "secret");
			for (String from : new String[] { "notification@facebookmail.com", "update@facebook.com", "bob@mail.example" }) {
				user.deliver(GreenMailUtil.createTextEmail("ann@gmail.com", from, "Hi", "Text", mail.getImaps().getServerSetup()));
			}
			// Switches the account to Gmail triggers and stores the login the app uses on the IMAP
			// server.
			account.getPreferences(app).edit().putString("pref_refresh_type", "gmail")
					.putString("pref_gmail_account", "ann@gmail.com").putString("pref_gmail_account_pwd", "secret").commit();

			// Offline, the check waits for the network.
			ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
			NetworkInfo online = cm.getActiveNetworkInfo();
			// With no active network the unread-count broadcast must not poll.
			shadowOf(cm).setActiveNetworkInfo(null);
			deliver(new Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://gmail-ls/unread/^i"))
					.putExtra("account", "ann@gmail.com").putExtra("count", 3));
			assertEquals(0, NotificationsTest.posted().size());
			shadowOf(cm).setActiveNetworkInfo(online);
			// Restoring the network and sending the connectivity broadcast runs the check that was
			// put off.
			deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

			assertEquals(1, NotificationsTest.posted().size());
			MailFolder inbox = mail.getManagers().getImapHostManager().getInbox(user);
			for (StoredMessage message : inbox.getMessages()) {
				// Of the three seeded mails, the two from network addresses must now be read and
				// the one from "bob" must stay unread.
				boolean fromNetwork = !message.getMimeMessage().getFrom()[0].toString().startsWith("bob");
				assertEquals(fromNetwork, message.isSet(Flags.Flag.SEEN));
			}

			// With "archive" set, the next ones leave the inbox.
			user.deliver(GreenMailUtil.createTextEmail("ann@gmail.com", "notification@facebookmail.com", "Hi", "Text",
					mail.getImaps().getServerSetup()));
			account.getPreferences(app).edit().putBoolean("pref_gmail_archive", true).commit();
			deliver(new Intent(Intent.ACTION_PROVIDER_CHANGED, Uri.parse("content://gmail-ls/unread/^i"))
					.putExtra("account", "ann@gmail.com").putExtra("count", 2));
			// A fourth mail made the inbox four; with archive on, the count of three means one
			// network mail left the inbox.
			assertEquals(3, inbox.getMessageCount());
		} finally {
			// Clears every property set above so later tests in the same JVM don't reach this
			// stopped server.
			System.clearProperty(StandIn.IMAP_PROPERTY);
			System.clearProperty("mail.imaps.ssl.socketFactory.class");
			System.clearProperty("mail.imaps.port");
			System.clearProperty("mail.imaps.ssl.protocols");
			mail.stop();
		}
	}
}
