/*
 * Seeds an owner, two friends, two threads and their messages, then walks the inbox reached from
 * the home messages tile: its thread rows, a thread's messages, a reply, and the quick-reply
 * dialog. Each list is read from a support fragment by pane id. Data loads asynchronously, so
 * every count check waits and subtracts header rows from the adapter count. Sending must add the
 * reply to the thread and raise the sent toast.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotifyFree.activity.InboxThreadActivity;
import uk.co.senab.blueNotifyFree.activity.MessagesActivity;
import uk.co.senab.blueNotifyFree.fragments.FPlusListFragment;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** The inbox from the home screen's messages tile, a thread, and replies. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		Seed.post("/_owner", "id=100001&name=Ann+Example");
		// Profiles map ids to the names the rows show as recipients.
		Seed.post("/_rows/profile", "[{\"id\":\"100001\",\"name\":\"Ann Example\"},{\"id\":\"200002\",\"name\":\"Bob Brown\"},"
				+ "{\"id\":\"200003\",\"name\":\"Cat Cole\"}]");
		// Thread 7001 has the larger updated_time, so it is expected as the first row; both
		// threads include the owner among their recipients, yet each row shows only the other
		// person.
		Seed.post("/_rows/thread", "[{\"thread_id\":\"7001\",\"subject\":\"\",\"recipients\":[\"100001\",\"200002\"],"
				+ "\"updated_time\":1700000300,\"message_count\":2,\"snippet\":\"See you at noon\",\"snippet_author\":\"200002\","
				+ "\"unread\":1},{\"thread_id\":\"7002\",\"subject\":\"\",\"recipients\":[\"100001\",\"200003\"],"
				+ "\"updated_time\":1700000100,\"message_count\":1,\"snippet\":\"Thanks!\",\"snippet_author\":\"200003\",\"unread\":0}]");
		// Thread 7001's messages are seeded newest first (m2 then m1); the thread screen is
		// expected to show them by created_time, m1 then m2.
		Seed.post("/_rows/message", "[{\"message_id\":\"m2\",\"thread_id\":\"7001\",\"author_id\":\"200002\","
				+ "\"body\":\"See you at noon\",\"created_time\":1700000300},{\"message_id\":\"m1\",\"thread_id\":\"7001\","
				+ "\"author_id\":\"100001\",\"body\":\"Lunch today?\",\"created_time\":1700000200},{\"message_id\":\"m3\","
				+ "\"thread_id\":\"7002\",\"author_id\":\"200003\",\"body\":\"Thanks!\",\"created_time\":1700000100}]");
	}

	/** Signs in from the app's start and taps the home screen's messages tile. */
	private static MessagesActivity openInbox() throws Exception {
		return (MessagesActivity) FriendsTest.tile(Launch.signInToHome(), HomeIcon.MESSAGES);
	}

	private static ListView list(Activity activity, int pane) {
		// The fragment in that pane must be an FPlusListFragment; any other fragment there fails
		// the cast.
		return ((FPlusListFragment<?>) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(pane)).getListView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void inboxListsThreadsAndAReplyShowsInTheThread() throws Exception {
		MessagesActivity inbox = openInbox();
		ListView threads = list(inbox, R.id.first_pane);
		// Header rows come first in the adapter, so count minus headers is the number of threads,
		// 2 here.
		Seed.until(() -> threads.getAdapter().getCount() - threads.getHeaderViewsCount() == 2);
		// Position getHeaderViewsCount() is the first data row, and the one after it the second.
		View first = threads.getAdapter().getView(threads.getHeaderViewsCount(), null, threads);
		assertEquals("See you at noon", text(first, R.id.last_message_text));
		assertEquals("Bob Brown", text(first, R.id.recipients_text));
		View second = threads.getAdapter().getView(threads.getHeaderViewsCount() + 1, null, threads);
		assertEquals("Thanks!", text(second, R.id.last_message_text));
		assertEquals("Cat Cole", text(second, R.id.recipients_text));

		// The first thread opens with its messages, oldest first.
		threads.performItemClick(first, threads.getHeaderViewsCount(), 0);
		// The click only records an intent; starting it here gives the thread screen.
		InboxThreadActivity thread = (InboxThreadActivity) Launch.startIntent(shadowOf(inbox).getNextStartedActivity());
		ListView messages = list(thread, R.id.content_pane);
		Seed.until(() -> messages.getAdapter().getCount() - messages.getHeaderViewsCount() == 2);
		int top = messages.getHeaderViewsCount();
		assertEquals("Lunch today?", text(messages.getAdapter().getView(top, null, messages), R.id.messageText));
		assertEquals("See you at noon", text(messages.getAdapter().getView(top + 1, null, messages), R.id.messageText));

		// A reply goes through the chat client to the stand-in, and the thread then holds it.
		((EditText) thread.findViewById(R.id.commentEditText)).setText("On my way");
		thread.findViewById(R.id.commentSubmitButton).performClick();
		// top is still the header count from before sending, so the reply becomes the third data
		// row at top + 2.
		Seed.until(() -> messages.getAdapter().getCount() - top == 3);
		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		assertEquals("On my way", text(messages.getAdapter().getView(top + 2, null, messages), R.id.messageText));
		StringBuilder shown = new StringBuilder();
		Launch.collectText(thread.getWindow().getDecorView(), shown);
		// No loading text may remain anywhere in the visible window once the reply is shown.
		assertFalse(shown.toString().contains("Loading"));
	}

	/** The inbox's quick reply to a picked friend, typed into its dialog. */
	private static void quickReply(MessagesActivity inbox, String text) {
		shadowOf(inbox).clickMenuItem(R.id.menu_send_message);
		// The send-message menu starts a friend picker for a result; handing back the friend's id
		// and name is what opens the message dialog.
		Intent pick = shadowOf(inbox).getNextStartedActivityForResult().intent;
		shadowOf(inbox).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putExtra("extra_result_friend_id", "200002").putExtra("extra_result_friend_name", "Bob Brown"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.message_input)).setText(text);
		// The positive button sends, and idling runs the posted work so the resulting toast exists
		// before the caller checks it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quickReplyRefusesAnEmptyMessageAndSendsText() throws Exception {
		MessagesActivity inbox = openInbox();
		// Text of only spaces counts as empty and is refused with a toast; the second call then
		// shows that non-blank text is sent.
		quickReply(inbox, "   ");
		assertEquals("Cannot send empty message", ShadowToast.getTextOfLatestToast());
		quickReply(inbox, "Hi Bob");
		Seed.until(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
	}
}
