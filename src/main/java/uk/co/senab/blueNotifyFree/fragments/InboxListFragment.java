/*
 * Shows the signed-in user's inbox threads as a list and lets the user open a thread, view a
 * recipient's profile or send a message to a thread. loadItems starts a LoadThreadsTask, which
 * fetches threads from the request service off the UI thread, replaces the shared items list and
 * tells the adapter to redraw. The adapter built in setupAdapter renders each thread row from that
 * items list, using buildRecipientNames for the recipients line. Thread taps reach the host
 * activity through OnInboxThreadClickListener, which is only set when the activity implements it
 * in onAttach.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.a.a.t;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.chat.FacebookChatClient;
import uk.co.senab.blueNotifyFree.model.InboxThread;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;
import com.handmark.friendcaster.core.accounts.Account2;

public class InboxListFragment extends FPlusListFragment implements View.OnClickListener {

	/**
	 * Callback the host activity implements to learn which thread the user picked.
	 */
	public static interface OnInboxThreadClickListener {
		void onThreadClicked(InboxThread selectedThread);
	}

	/**
	 * Stays null unless the attached activity implements the interface, in which case thread taps
	 * are silently dropped.
	 */
	private OnInboxThreadClickListener threadClickListener;
	private FPlusListAdapter adapter;

	/**
	 * Both overloads cast the item to InboxThread, so any other item type throws
	 * ClassCastException here.
	 */
	@Override
	public final void onItemSelected(Serializable item) {
		notifyThreadClicked((InboxThread) item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onItemSelected(final Object thread) {
		notifyThreadClicked((InboxThread) thread);
	}

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		// If the activity does not implement the interface, the cast throws and the field keeps
		// its previous value.
		try {
			threadClickListener = (OnInboxThreadClickListener) activity;
		} catch (ClassCastException e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadItems(boolean fromCache) {
		// The flag becomes LoadThreadsTask's refreshing value; false fetches without a connection
		// check and then schedules a second load with true.
		new LoadThreadsTask(getActivity()).execute(fromCache);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void setupAdapter() {

		final DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
		final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

		// Rows are drawn from the items list that LoadThreadsTask fills.
		adapter = new FPlusListAdapter() {

			// Read once when the adapter is built: the title is the image cache key and the
			// subtitle is the id left out of the recipients line.
			final String iconKey = getTitle();
			final String excludeId = getSubtitle();

			@Override
			public final View getView(final int position, final View convertView, final ViewGroup parent) {
				View view = null;
				AsyncImageView icon = null;

				// A recycled view is reused only if it has an inbox_icon, so views from another
				// layout are never filled in.
				if (convertView != null) {
					icon = (AsyncImageView) convertView.findViewById(R.id.inbox_icon);
					if (icon != null) {
						view = convertView;
					}
				}

				if (view == null) {
					// Without an inflater no row can be built, so the list gets null for this
					// position.
					if (getInflater() == null)
						return null; // Return null if no Inflater

					view = getInflater().inflate(R.layout.inbox_list_item, null);
					icon = (AsyncImageView) view.findViewById(R.id.inbox_icon);
				}

				InboxThread thread = (InboxThread) getItemAt(position);

				TextView lastMessage = (TextView) view.findViewById(R.id.last_message_text);
				if (thread.getSnippet() != null) {
					lastMessage.setText(thread.getSnippet());
					lastMessage.setVisibility(View.VISIBLE);
				} else {
					lastMessage.setVisibility(View.GONE);
				}

				// The author id stored as the tag is what onClick reads to open that user's
				// profile.
				registerImage(icon);
				icon.setUrl(AppUtils.getPictureUrl(true, thread.getSnippetAuthorId(), 1), iconKey);
				icon.setTag(thread.getSnippetAuthorId());
				icon.setOnClickListener(InboxListFragment.this);

				TextView text = (TextView) view.findViewById(R.id.recipients_text);
				text.setText(buildRecipientNames(getActivity(), thread, excludeId));
				text = (TextView) view.findViewById(R.id.last_updated_text);
				// Date and time are formatted separately with the device's medium-date and time
				// formats and joined with a space.
				text.setText(dateFormat.format(thread.getUpdatedTime()) + " " + timeFormat.format(thread.getUpdatedTime()));

				return view;
			}

		};

		super.setAdapter(adapter);
	}

	/**
	 * Joins up to three recipient names with ", ", skipping the entry whose key equals excludeId,
	 * in HashMap iteration order, which is unspecified. The "others" count leaves out the excluded
	 * entry. Example: 5 recipients with one excluded gives three names plus the plural text for 1.
	 */
	static final String buildRecipientNames(Context context, InboxThread thread, String excludeId) {
		HashMap<String, String> recipients = thread.getRecipients();
		StringBuilder sb = new StringBuilder(32);

		if (recipients != null) {
			// Example: recipients {a, b, c, d} with excludeId "a" gives 4 - 1 = 3; an excludeId
			// not in the map subtracts nothing.
			int recipientCount = recipients.size() - (excludeId != null && recipients.containsKey(excludeId) ? 1 : 0);
			int nameAppended = 0;
			for (Map.Entry<String, String> en : recipients.entrySet()) {
				if (excludeId == null || !en.getKey().equals(excludeId)) {
					sb.append(en.getValue());
					sb.append(", ");
					nameAppended++;
					// Stops after three names even when more recipients remain; those are only
					// counted in the plural text.
					if (nameAppended == 3) {
						break;
					}
				}
			}
			// When more than three remain, the trailing ", " is kept so it separates the last name
			// from the plural text; for four counted recipients otherCount is 1.
			if (recipientCount > 3) {
				int otherCount = recipientCount - 3;
				sb.append(context.getResources().getQuantityString(R.plurals.number_other_message_recipients, otherCount, otherCount));
			} else if (sb.length() >= 2) {
				// Delete last ", "
				sb.replace(sb.length() - 2, sb.length(), "");
			}
		}

		return sb.toString();
	}

	@Override
	public final void refresh() {
		// Skips loading when the service is not yet available or the fragment is detached, since
		// the task needs both.
		if (getRequestService() != null && isAdded()) {
			loadItems(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the author id set in getView; a view without a tag does nothing.
		String userId = (String) v.getTag();
		if (userId != null) {
			startActivity(IntentFactory.createProfileIntent(userId, false));
		}
	}

	public final void showSendDialog(final String threadId, String recipientName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.send_message_dialog, null);
		final EditText messageInput = (EditText) dialogView.findViewById(R.id.message_input);

		builder.setView(dialogView);
		builder.setIcon(android.R.drawable.ic_menu_edit);
		builder.setTitle(getString(R.string.send_inbox_message) + " to " + recipientName);

		builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {

				// Surrounding whitespace is trimmed, so input of only spaces counts as empty and
				// shows the toast instead of sending.
				String message = messageInput.getText().toString().trim();

				if (message != null && message.length() > 0) {
					// Thread id and text travel as a String[], which SendMessageTask reads back as
					// its params array.
					new SendMessageTask(getActivity()).execute(new String[] { threadId, message });
				} else {
					AppUtils.showToast(getActivity(), "Cannot send empty message", false);
				}
			}
		});

		builder.setNegativeButton(R.string.quit_button, null);

		AlertDialog dialog = builder.create();
		// Pan the window so the keyboard does not cover the input
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialog.show();
	}

	private void notifyThreadClicked(InboxThread thread) {
		if (threadClickListener != null) {
			threadClickListener.onThreadClicked(thread);
		}
	}

	private final class SendMessageTask extends FPlusAsyncTask {

		public SendMessageTask(Context context) {
			super(context, true, getString(R.string.loading));
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final Object doInBackground(Object... params) {

			// The cast works because execute is given a String[] directly as the varargs array.
			String[] args = (String[]) params;
			String threadId, text;
			Boolean result = false;

			threadId = args[0];
			text = args[1];

			Account2 account = getSession();

			if (threadId != null && text != null && account != null) {

				FacebookChatClient client = new FacebookChatClient(
						account.getAccessToken());

				// result becomes true only if connect, login and sendMessage all finish; an
				// exception of type t is printed and the result stays false.
				try {
					client.connect();
					client.login();
					client.sendMessage(threadId, text);
					result = true;
				} catch (t e) {
					e.printStackTrace();
				} finally {
					// Disconnect runs whether or not sending failed.
					client.disconnect();
				}
			}
			return result;
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Result is always the Boolean from doInBackground, so this unboxing cannot hit a
			// non-Boolean value.
			if ((Boolean) result) {
				AppUtils.showToast(context, "Message sent", false);
			} else {
				AppUtils.showToast(context, "Unable to send message", false);
			}
		}

	}

	/**
	 * Loads in two passes: a run with refreshing false shows its threads, then onPostExecute
	 * starts a second run with true.
	 */
	private final class LoadThreadsTask extends FPlusAsyncTask {

		private boolean refreshing = true;

		public LoadThreadsTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final Object doInBackground(Object... params) {

			List<InboxThread> threads = null;

			// The execute argument arrives as a Boolean and sets which kind of fetch
			// getInboxThreads performs.
			refreshing = (Boolean) params[0];

			// A connection check is only made when refreshing is true; a false run goes straight
			// to the service.
			if (!refreshing || checkConnection()) {
				FacebookRequestService service = getRequestService();
				if (service != null) {
					threads = service.getInboxThreads(refreshing);

					// A false run that returns null or nothing retries at once with true, which
					// also stops the follow-up load in onPostExecute.
					if (!refreshing && (threads == null || threads.size() == 0)) {
						//We were offline, or an invalid token. So try online
						refreshing = true;
						threads = service.getInboxThreads(refreshing);
					}
				}
			}
			return threads;
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			List<InboxThread> threads = (List<InboxThread>) result;
			// A null result leaves the current list in place, and a detached fragment is not
			// updated.
			if (threads != null && isAdded()) {

				// The whole list is replaced rather than merged, so removed threads disappear.
				items.clear();
				items.addAll(threads);
				adapter.notifyDataSetChanged();

				// Only a run that stayed false starts the second pass, so the chain stops after
				// one extra load.
				if (!refreshing) {
					loadItems(true);
				}
			}
		}
	}

}
