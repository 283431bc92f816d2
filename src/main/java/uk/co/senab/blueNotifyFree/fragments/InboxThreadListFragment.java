/*
 * Shows the messages of one inbox thread as chat bubbles and lets the user reply from a footer
 * input. setThread stores the thread and refreshes; loadMessagesFrom then runs LoadMessagesTask,
 * which fetches the thread's messages, replaces the shared items list, updates the header with
 * recipient names and moves the list position. Scrolling to the top loads older messages using the
 * first message's created time. A reply goes through SendMessageTask when another recipient id is
 * found, or through a hidden Facebook web dialog driven by LoginDialogHandler otherwise, and both
 * paths reload the messages when they succeed.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.FbDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import greendroid.widget.AsyncImageView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.List;
import java.util.regex.Pattern;

import org.a.a.t;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.ProgressLoginDialogListener;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.chat.FacebookChatClient;
import uk.co.senab.blueNotifyFree.model.InboxThread;
import uk.co.senab.blueNotifyFree.model.InboxThreadMessage;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;
import com.handmark.friendcaster.core.accounts.Account2;

public class InboxThreadListFragment extends FPlusListFragment<InboxThreadMessage> {

	/**
	 * Nothing loads while this is null; loadMessagesFrom returns without starting a task.
	 */
	InboxThread thread;

	private FPlusListAdapter adapter;
	private ViewGroup footerLayout;
	private EditText commentInput;
	private ImageButton submitButton;
	/**
	 * -1 means no older-page load is pending; 0 means one started from the top and blocks repeats
	 * until it finishes.
	 */
	int lastScrollPosition = -1;

	/**
	 * Shared by every row; the row tag holds the message author's id.
	 */
	View.OnClickListener profileClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {

			String userId = (String) v.getTag();
			if (userId != null) {
				startActivity(IntentFactory.createProfileIntent(userId, false));
			}
		}
	};

	/**
	 * Shared by link previews; the tag holds the attachment's link URL.
	 */
	View.OnClickListener linkClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			String url = (String) v.getTag();
			if (url != null) {
				Intent linkIntent = new Intent(Intent.ACTION_VIEW);
				linkIntent.setData(Uri.parse(url));
				startActivity(linkIntent);
			}
		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadItems(boolean fromCache) {
		// -1 asks for the latest messages and makes the finished load jump to the last item.
		loadMessagesFrom(fromCache, -1);
	}

	public final void loadMessagesFrom(boolean fromCache, long fromWhen) {
		if (thread != null) {
			new LoadMessagesTask(getActivity(), fromWhen).execute(fromCache);
		}
	}

	public final void setThread(InboxThread thread) {
		this.thread = thread;
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// The footer is added below the list rather than as a list footer, so it stays fixed while
		// the messages scroll.
		footerLayout = (ViewGroup) inflater.inflate(R.layout.comment_post_footer, null);
		submitButton = (ImageButton) footerLayout.findViewById(R.id.commentSubmitButton);
		// Enabled only once LoadMessagesTask has shown messages, so nothing can be sent before the
		// thread is loaded.
		submitButton.setEnabled(false);
		commentInput = (EditText) footerLayout.findViewById(R.id.commentEditText);
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// Only the IME send action is handled; other actions return false and keep default
				// behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String message = commentInput.getText().toString();
					if (message != null && message.length() > 0) {
						AnalyticsHelper.trackEvent("message_reply", true, false);

						Account2 account = getSession();
						// Another participant's id is looked up against the current account id;
						// null sends the reply through the web dialog instead.
						String recipientId = thread.findOtherRecipient(account.getId());
						if (recipientId != null) {
							new SendMessageTask(getActivity()).execute(new String[] { recipientId, message });
						} else {
							// The login page's next parameter is the encoded address of this
							// thread's mobile read page, where the message form is filled in.
							String fbUrl = "https://m.facebook.com/login.php?next="
									+ URLEncoder.encode("https://m.facebook.com/messages/read?tid=id." + thread.getId());
							FbDialog fbWebDialog = new FbDialog(getActivity(), fbUrl, new LoginDialogHandler(InboxThreadListFragment.this, message));
							fbWebDialog.b();
							fbWebDialog.a();
							fbWebDialog.show();
							// Showing and then hiding the dialog leaves its window created but out
							// of sight.
							fbWebDialog.hide();
						}
					}

					// The input is cleared even when nothing was sent.
					commentInput.getText().clear();

					handled = true;
				}

				return handled;
			}
		});
		// Same send path as the editor's send action, started by the button.
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String message = commentInput.getText().toString();
				if (message != null && message.length() > 0) {
					AnalyticsHelper.trackEvent("message_reply", true, false);
					
					Account2 account = getSession();
					String recipientId = thread.findOtherRecipient(account.getId());
					if (recipientId != null) {
						new SendMessageTask(getActivity()).execute(new String[] { recipientId, message });
					} else {
						String fbUrl = "https://m.facebook.com/login.php?next="
								+ URLEncoder.encode("https://m.facebook.com/messages/read?tid=id." + thread.getId());
						FbDialog fbWebDialog = new FbDialog(getActivity(), fbUrl, new LoginDialogHandler(InboxThreadListFragment.this, message));
						fbWebDialog.b();
						fbWebDialog.a();
						fbWebDialog.show();
						fbWebDialog.hide();
					}
				}

				commentInput.getText().clear();
			}
			
		});
		((FrameLayout) rootView.findViewById(R.id.below_list_layout)).addView(footerLayout);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHeaderTitle(R.string.message);

		// Pull up refreshes, while older messages come from the scroll listener below.
		setPullMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		setScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Reaching the top loads older messages
				if (visibleItemCount > 0 && firstVisibleItem == 0 && firstVisibleItem != lastScrollPosition) {
					lastScrollPosition = firstVisibleItem;
					InboxThreadMessage ibm = items.get(firstVisibleItem);
					if (ibm != null) {
						// The first message's created time becomes sinceId, so LoadMessagesTask
						// takes the keep-position branch afterwards.
						loadMessagesFrom(true, ibm.getCreatedTime());
					}
				}

			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void setupAdapter() {

		// Zero divider height, since each message has its own bubble background.
		this.getListView().setDividerHeight(0);

		final DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity());
		final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

		adapter = new FPlusListAdapter() {

			final String iconKey = getTitle();
			// The subtitle is compared with each author id to decide whether a message is the
			// user's own.
			final String selfId = getSubtitle();

			@Override
			public final View getView(final int position, final View convertView, final ViewGroup parent) {
				View view = null;
				AsyncImageView myIcon = null;
				AsyncImageView theirIcon = null;

				if (convertView != null) {
					myIcon = (AsyncImageView) convertView.findViewById(R.id.myPic);
					theirIcon = (AsyncImageView) convertView.findViewById(R.id.theirPic);
					// A recycled view is reused only if it has both icons, otherwise the bubble
					// layout is inflated fresh.
					if (myIcon != null && theirIcon != null) {
						view = convertView;
					}
				}

				if (view == null) {
					if (getInflater() == null)
						return null; // Return null if no Inflater

					view = getInflater().inflate(R.layout.inbox_bubble_list_item, null);
					myIcon = (AsyncImageView) view.findViewById(R.id.myPic);
					theirIcon = (AsyncImageView) view.findViewById(R.id.theirPic);
				}

				InboxThreadMessage threadMessage = (InboxThreadMessage) getItemAt(position);
				String pic = AppUtils.getPictureUrl(true, threadMessage.getAuthorId(), 1);
				ViewGroup messageLayout = (ViewGroup) view.findViewById(R.id.messageLayout);
				// Own messages show myPic with the right-hand bubble; all others show theirPic
				// with the left-hand bubble, and the unused icon is hidden.
				if (selfId.equals(threadMessage.getAuthorId())) {
					theirIcon.setVisibility(View.GONE);
					myIcon.setVisibility(View.VISIBLE);
					myIcon.setUrl(pic, iconKey);
					registerImage(myIcon);
					TypedArray messageIcon = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.chatBubbleRight});
					messageLayout.setBackgroundDrawable(messageIcon.getDrawable(0));
					// The TypedArray is recycled once its drawable has been taken.
					messageIcon.recycle();

				} else {
					myIcon.setVisibility(View.GONE);
					theirIcon.setVisibility(View.VISIBLE);
					theirIcon.setUrl(pic, iconKey);
					registerImage(theirIcon);
					TypedArray messageIcon = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.chatBubbleLeft});
					messageLayout.setBackgroundDrawable(messageIcon.getDrawable(0));
					messageIcon.recycle();
				}

				TextView message = (TextView) view.findViewById(R.id.messageText);
				message.setText(threadMessage.getBody());
				// Linkify turns web addresses, emails, phone numbers and map addresses in the body
				// into links.
				Linkify.addLinks(message, Linkify.ALL);

				TextView text = (TextView) view.findViewById(R.id.last_updated_text);
				text.setText(dateFormat.format(threadMessage.getCreatedTime()) + " " + timeFormat.format(threadMessage.getCreatedTime()));

				text = (TextView) view.findViewById(R.id.message_author_text);
				text.setText(threadMessage.getAuthorName());

				RelativeLayout linkLayout = (RelativeLayout) view.findViewById(R.id.link_layout);
				// Only attachments of type "link" get a preview; any other attachment hides the
				// block.
				if (threadMessage.getAttachment() != null && "link".equals(threadMessage.getAttachment().getType())) {
					AsyncImageView picture = (AsyncImageView) linkLayout.findViewById(R.id.link_picture);
					picture.setUrl(threadMessage.getAttachment().getPicture());
					text = (TextView) linkLayout.findViewById(R.id.link_headline_name);
					text.setText(threadMessage.getAttachment().getName());
					text = (TextView) linkLayout.findViewById(R.id.link_caption);
					text.setText(threadMessage.getAttachment().getCaption());
					linkLayout.setVisibility(View.VISIBLE);
					linkLayout.setOnClickListener(linkClickListener);
					linkLayout.setTag(threadMessage.getAttachment().getLink());
				} else {
					linkLayout.setVisibility(View.GONE);
					// The listener is cleared because recycled rows may still hold one from an
					// earlier link message.
					linkLayout.setOnClickListener(null);
				}

				view.setOnClickListener(profileClickListener);
				// The tag set here is the author id profileClickListener reads.
				view.setTag(threadMessage.getAuthorId());

				return view;
			}

		};

		super.setAdapter(adapter);
	}

	/**
	 * Unlike the inbox version, it shows no progress, and a successful send reloads the thread.
	 */
	private final class SendMessageTask extends FPlusAsyncTask {

		@Override
		protected final void beforeTask() {
		}

		@Override
		protected final Object doInBackground(Object... params) {

			String[] args = (String[]) params;
			String threadId, text;
			Boolean result = false;

			// The first element is the recipient id from findOtherRecipient, which is what
			// sendMessage receives.
			threadId = args[0];
			text = args[1];

			Account2 account = getSession();

			if (threadId != null && text != null && account != null) {

				FacebookChatClient client = new FacebookChatClient(
						account.getAccessToken());

				// result becomes true only if every step finishes; an exception of type t is
				// printed, and disconnect runs in either case.
				try {
					client.connect();
					client.login();
					client.sendMessage(threadId, text);
					result = true;
				} catch (t e) {
					e.printStackTrace();
				} finally {
					client.disconnect();
				}
			}
			return result;
		}

		@Override
		protected final void afterTask() {
		}

		public SendMessageTask(Context context) {
			super(context, true, getString(R.string.loading));
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if ((Boolean) result) {
				AppUtils.showToast(context, "Message sent", false);
				// Reloads so the sent message appears in the thread.
				loadItems(true);
			} else {
				AppUtils.showToast(context, "Unable to send message", false);
			}
		}

	}

	/**
	 * sinceId -1 loads the latest messages; any other value is a created time and keeps the
	 * reading position after the load.
	 */
	private final class LoadMessagesTask extends FPlusAsyncTask {

		private boolean refreshing = true;
		private long sinceId = -1;

		public LoadMessagesTask(Context context, long sinceId) {
			super(context);
			this.sinceId = sinceId;
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final Object doInBackground(Object... params) {

			List<InboxThreadMessage> messages = null;

			// Same two-pass scheme as the inbox load: false skips the connection check and leads
			// to a second load with true.
			refreshing = (Boolean) params[0];

			if (!refreshing || checkConnection()) {
				FacebookRequestService service = getRequestService();
				if (service != null) {
					messages = service.getInboxMessages(thread.getId(), sinceId, refreshing);

					// An empty or null first result retries with true right away, and the second
					// pass is not scheduled.
					if (!refreshing && (messages == null || messages.size() == 0)) {
						//We were offline, or an invalid token. So try online
						refreshing = true;
						messages = service.getInboxMessages(thread.getId(), sinceId, refreshing);
					}
				}
			}
			return messages;
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			List<InboxThreadMessage> messages = (List<InboxThreadMessage>) result;
			if (messages != null && isAdded()) {

				// Counts before and after replacing the list give the scroll position for an
				// older-page load.
				int oldThreadMessageCount = items.size();
				items.clear();
				items.addAll(messages);
				int threadMessageCount = items.size();
				adapter.notifyDataSetChanged();

				submitButton.setEnabled(true);
				Account2 account = getSession();
				// The header lists the thread's recipients without the current account.
				setHeaderTitle(InboxListFragment.buildRecipientNames(context, thread, account.getId()));

				if (sinceId == -1) {
					// items.size() - 1 selects the last message; for an empty list this is -1.
					getListView().setSelection(items.size() - 1);
				} else {
					// Example: 20 messages before, 40 after and 1 header view gives selection 40 -
					// 20 + 1 = 21.
					int scrollPosition = threadMessageCount - oldThreadMessageCount + getListView().getHeaderViewsCount();
					getListView().setSelection(scrollPosition);
					// Re-arms the scroll listener so reaching the top again loads another page.
					lastScrollPosition = -1;
				}

				if (!refreshing) {
					loadItems(true);
				}
			}
		}
	}

	/**
	 * Drives the web dialog reply: fills in the message on the loaded thread page, submits it and
	 * reloads when a success page appears.
	 */
	private static final class LoginDialogHandler extends ProgressLoginDialogListener {

		public LoginDialogHandler(InboxThreadListFragment frag, String comment) {
			super(frag, comment, false);
		}

		@Override
		protected final String getLoadUrl(String step2Data) {
			// URLEncoder writes spaces as "+", which unescape leaves alone, so "hi there" becomes
			// "hi+there" and then "hi%20there" before the script decodes it.
			return new StringBuffer("javascript:{").append("var message = unescape(decodeURI('")
					.append(URLEncoder.encode(step2Data).replaceAll(Pattern.quote("+"), "%20")).append("'));")
					.append("document.getElementById('composerInput').value=message;")
					.append("for(i=0,z=document.forms.length;i<z;i++){if(document.forms[i].action.indexOf('messages/send')!=-1){document.forms[i].submit();break;}}")
					.append("}").toString();
		}

		@Override
		protected final boolean isSuccessUrl(String url) {
			Uri uri = Uri.parse(url);
			List<String> pathSegments = uri.getPathSegments();

			// Example: a URL whose path is /messages/read gives segments ["messages", "read"] and
			// counts as success; a path with fewer than two segments never does.
			return pathSegments.size() >= 2 && "messages".equals(pathSegments.get(0)) && "read".equals(pathSegments.get(1));
		}

		@Override
		protected final void onLoginComplete(DialogFragment frag) {
			((InboxThreadListFragment) frag).loadItems(true);
		}

	}
}
