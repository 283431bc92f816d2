/*
 * Composes a post, with an optional link, a privacy setting and tagged friends, for the user's
 * feed or for a chosen friend, group or event target. When no name is tagged or the message is
 * empty, PostTask sends the post through FacebookRequestService in the background. Otherwise the
 * text is rewritten with @[id:name] mentions and posted by a hidden web dialog whose script fills
 * in and submits the mobile form. A type-1 target instead opens a feed dialog page. Intents,
 * arguments and picker results set the target and text, while friend lists and tag suggestions
 * load asynchronously. targetId, targetType and selectedFriendIds are shared with the listener
 * classes and read at posting time.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.facebook.android.Facebook;
import com.facebook.android.FbDialog;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import greendroid.widget.AsyncImageView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.blueNotify.views.FPlusAutoCompleteTextView;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.ProgressLoginDialogListener;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.RedirectDialogListener;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.FriendList;
import uk.co.senab.blueNotifyFree.model.IGraphObject;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.PostMedia;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class PostToFeedFragment extends FPlusFragment implements AdapterView.OnItemClickListener {

	/**
	 * Watches the feed-dialog page opened by showLoginDialog. Reaching a URL under the redirect
	 * prefix ends it, and cancelling ends it the same way.
	 */
	private static final class RedirectPostListener extends RedirectDialogListener {

		public RedirectPostListener(final PostToFeedFragment fragment) {
			super(fragment);
		}

		@Override
		protected boolean isSuccessUrl(final String url) {
			return url != null && url.startsWith("http://redirect.example/redirect/");
		}

		@Override
		protected void onSuccess(final DialogFragment fragment, final String url) {
			PostToFeedFragment actualFragment = (PostToFeedFragment) fragment;
			Activity activity = actualFragment.getActivity();
			// The success toast appears only when the redirect carries post_id, but the screen
			// below is closed either way.
			if (activity != null && url != null && url.contains("post_id")) {
				AppUtils.showToast(activity, actualFragment.getString(R.string.facebook_post_successful), true);
			}

			// Shown as a dialog, the fragment dismisses itself; embedded in an activity, it
			// finishes the host. An IllegalStateException from dismiss is ignored, so closing
			// cannot crash the redirect.
			if (actualFragment.getShowsDialog()) {
				try {
					fragment.dismiss();
				} catch (IllegalStateException e) {
				}
			} else if (activity != null) {
				activity.finish();
			}
		}

		@Override
		public void onCancel() {
			// Cancelling closes the composer the same way, using the fragment the base listener
			// holds, which may be null.
			super.onCancel();

			PostToFeedFragment fbFragment = (PostToFeedFragment) this.getFragment();
			if (fbFragment != null) {
				if (fbFragment.getShowsDialog()) {
					try {
						fbFragment.dismiss();
					} catch (IllegalStateException e) {
					}
				} else {
					Activity activity = fbFragment.getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			}
		}

	}

	/**
	 * Drives the hidden mobile-site dialog for tagged posts. It turns the message into a
	 * javascript: URL, and it judges success per target type from the page reached afterwards.
	 */
	private static final class ScriptPostListener extends ProgressLoginDialogListener {

		String targetId = null;
		int targetType;

		public ScriptPostListener(PostToFeedFragment fragment, String message, String targetId, int targetType) {
			super(fragment, message, true);
			this.targetId = targetId;
			this.targetType = targetType;
		}

		// Builds a script that fills in the message field and submits the form for the target
		@Override
		protected String getLoadUrl(String message) {
			String inputField, path;
			// The target type picks the name of the input field to fill and a fragment of the form
			// action to submit. Types 1 and 3 use /wall.php and types 2 and 4 use /group. Any
			// other type fills the status field of the /home.php form.
			switch (targetType) {
				case 1:
					inputField = "message";
					path = "/wall.php";
					break;
				case 2:
				case 4:
					inputField = "message";
					path = "/group";
					break;
				case 3:
					inputField = "message";
					path = "/wall.php";
					break;
				default:
					inputField = "status";
					path = "/home.php";
			}
			// URLEncoder writes spaces as '+', so they are rewritten as %20, which
			// decodeURI/unescape turn back into spaces. For example, 'hi there' becomes
			// 'hi%20there'. Encoding also turns quotes into %27, so the text cannot end the
			// JavaScript string literal.
			message = URLEncoder.encode(message).replaceAll(Pattern.quote("+"), "%20");
			StringBuilder builder = new StringBuilder();
			builder.append("javascript:{");
			builder.append("var message = unescape(decodeURI('");
			builder.append(message);
			builder.append("'));");
			builder.append("var array = document.getElementsByName('");
			builder.append(inputField);
			builder.append("');");
			// Only the first element with that name gets the message. With no such element, the
			// forms are still searched and submitted.
			builder.append("if(array.length>0){array[0].value=message;}");
			// Every form whose action contains the path is submitted, not only the first.
			builder.append("for(i=0,z=document.forms.length;i<z;i++){");
			builder.append("var action = document.forms[i].action;");
			builder.append("if(action.indexOf('");
			builder.append(path);
			builder.append("')!=-1){");
			builder.append("document.forms[i].submit();}}}");
			return builder.toString();
		}

		@Override
		protected boolean isSuccessUrl(String url) {
			boolean success = false;
			// Success is judged from the first path segment of the page loaded after submitting.
			// An empty path counts as success for every type.
			List<String> pathSegments = Uri.parse(url).getPathSegments();
			switch (targetType) {
				case 1:
					success = pathSegments.isEmpty() || "wall.php".equals(pathSegments.get(0))
							|| "profile.php".equals(pathSegments.get(0));
					break;
				case 2:
					success = pathSegments.isEmpty() || "groups".equals(pathSegments.get(0))
							|| "profile.php".equals(pathSegments.get(0));
					break;
				// For type 3 any page counts except one under /a or login.php. For example,
				// /profile.php passes but /login.php fails.
				case 3:
					success = pathSegments.isEmpty() || "wall.php".equals(pathSegments.get(0))
							|| !("a".equals(pathSegments.get(0)) || "login.php".equals(pathSegments.get(0)));
					break;
				case 4:
					success = pathSegments.isEmpty() || "events".equals(pathSegments.get(0));
					break;
				default:
					success = pathSegments.isEmpty() || "home.php".equals(pathSegments.get(0));
			}
			return success;
		}

		@Override
		protected void onLoginComplete(DialogFragment fragment) {
			PostToFeedFragment actualFragment = (PostToFeedFragment) fragment;
			Activity activity = actualFragment.getActivity();
			if (activity != null) {
				AppUtils.showToast(activity, actualFragment.getString(R.string.facebook_post_successful), true);
			}

			if (actualFragment.getShowsDialog()) {
				try {
					fragment.dismiss();
				} catch (IllegalStateException e) {
				}
			} else if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Posts through the request service off the UI thread, with showProgress toggled around the
	 * work. doInBackground returns a Boolean, and onPostExecute turns it into a toast and, on
	 * success, into the follow-up steps.
	 */
	private final class PostTask extends FPlusAsyncTask {

		public PostTask(Context context) {
			super(context, true, getString(R.string.posting));
		}

		@Override
		protected void beforeTask() {
			showProgress(false);
		}

		@Override
		protected void afterTask() {
			showProgress(true);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			boolean posted = false;
			boolean connected = this.checkConnection();
			if (connected) {
				FacebookRequestService service = getRequestService();
				if (service != null) {
					// Privacy positions 4 and above are the custom list options. Only for these,
					// and only when at least one list is ticked, are ids sent as the allow value.
					int selection = privacySpinner.getSelectedItemPosition();
					String allowed = null;
					if (selection >= 4 && !(selectedFriendIds.isEmpty())) {
						StringBuilder builder = new StringBuilder();
						for (String friendId : selectedFriendIds) {
							builder.append(friendId);
							builder.append(",");
						}
						// Drops the trailing comma, so ids 12 and 34 give "12,34". HashSet order
						// is not fixed, so the order of ids may vary.
						allowed = builder.substring(0, builder.length() - 1);
					}
					// Without a connection or a service, posted stays false and the failure toast
					// is shown.
					posted = service.saveAccountRecord(targetId, message, linkUrl, linkName, selection, allowed);
				}
			}
			return posted;
		}

		@Override
		protected void onPostExecute(Object resultObject) {
			Boolean result = (Boolean) resultObject;
			super.onPostExecute(result);
			if (result) {
				AppUtils.showToast(getActivity(), getString(R.string.facebook_post_successful), false);
			} else {
				AppUtils.showToast(getActivity(), getString(R.string.facebook_post_failed), false);
			}
			// The follow-ups run only on success and while the fragment is attached, because they
			// need its activity and resources.
			if (result && isAdded()) {
				// Posting exactly the promotional link stores, once per account, a time one month
				// ahead under pref_end_30_days. An existing value is never moved.
				if (linkUrl != null
						&& linkUrl.equals("http://www.promo.example/applications/app/?action=get&utm_source=facebook&utm_medium=actionlink&utm_campaign=getapp")) {
					Context applicationContext = getAppContext();
					Account2 account = AccountLookup.getActiveAccount(applicationContext);
					if (account != null) {
						SharedPreferences prefs = account.getPreferences(applicationContext);
						if (!prefs.contains("pref_end_30_days")) {
							// For example, posting on 15 March stores 15 April as epoch
							// milliseconds.
							Calendar cal = Calendar.getInstance();
							cal.add(Calendar.MONTH, 1);
							prefs.edit().putLong("pref_end_30_days", cal.getTimeInMillis()).commit();
						}
					}
				}

				// The same text is handed to PostFragment.sharePostTo, and the link is attached as
				// media only when one is set.
				if (shareAgainCheckBox.isChecked()) {
					PostMedia media = null;
					if (linkUrl != null) {
						media = new PostMedia(null, linkUrl, linkName, null, null, null);
					}
					Post post = Post.createFromText(message, media);
					PostFragment.sharePostTo(getAppContext(), post, false);
				}

				if (getShowsDialog()) {
					dismiss();
				} else {
					getActivity().finish();
				}
			}
		}

	}

	/**
	 * Fetches the user's friend lists for the custom privacy dialog, then calls showLists again
	 * with the allow/deny flag it was created with.
	 */
	private final class FriendListTask extends FPlusAsyncTask {

		private boolean allowSelection;

		public FriendListTask(Context context, boolean allowSelection) {
			super(context, true, getString(R.string.getting_friendlist));
			this.allowSelection = allowSelection;
		}

		@Override
		protected void beforeTask() {
			showProgress(false);
		}

		@Override
		protected void afterTask() {
			showProgress(true);
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			boolean connected = this.checkConnection();
			if (connected) {
				FacebookRequestService service = getRequestService();
				if (service != null) {
					return service.getFriendLists(false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			@SuppressWarnings("unchecked")
			List<FriendList> friendLists = (List<FriendList>) result;
			super.onPostExecute(friendLists);

			// If we got valid friendLists
			if (friendLists != null && !friendLists.isEmpty()) {
				// The lists are cached so later showLists calls open the dialog without fetching.
				// An empty result is not cached, so the next attempt fetches again.
				PostToFeedFragment.this.friendLists = friendLists;
				showLists(allowSelection);
			} else {
				AppUtils.showToast(getActivity(), getString(R.string.toast_err_no_friendlists), false);
			}
		}
	}

	/**
	 * Receives the service's item list used for mention suggestions. The list is dropped if the
	 * fragment is gone or detached from its activity.
	 */
	private static final class FriendsLoader extends FragmentTask {

		public FriendsLoader(PostToFeedFragment fragment) {
			super(fragment);
		}

		@Override
		protected void onResult(Object friends) {
			@SuppressWarnings("unchecked")
			List<IGraphObject> friendTargets = (List<IGraphObject>) friends;
			PostToFeedFragment f = (PostToFeedFragment) getFragment();
			if (f != null && f.getActivity() != null) {
				f.showFriendTargets(friendTargets);
			}
		}

	}

	/**
	 * Ids of the friend lists ticked in the privacy dialog. PostToFeedFragment$6 writes them,
	 * PostTask joins them, and each handled intent starts a fresh set.
	 */
	HashSet<String> selectedFriendIds = new HashSet<String>();

	private String message = null;
	/**
	 * Maps each tagged friend's display name to their id. A repeated name overwrites the earlier
	 * id, and a non-empty map sends the post down the script path.
	 */
	private HashMap<String, String> friendIdsByName = new HashMap<String, String>();

	private EditText linkNameField;

	private EditText linkUrlField;

	private Spinner privacySpinner;

	private CheckBox shareAgainCheckBox;

	private String linkName = null;
	private String linkUrl = null;

	FPlusAutoCompleteTextView messageInput;
	List<FriendList> friendLists;
	/**
	 * friendTargets holds the tag suggestions. While it is null, suggestions have not loaded and
	 * the tag button is used instead.
	 */
	List<IGraphObject> friendTargets;

	String targetId = null;
	// How we know the target's name (i.e. what they are called) before they're
	// displayed on the button
	private String pendingTargetName = null;
	/**
	 * 0 is the default feed target. Values 1 to 4 select the per-type URLs, form paths and success
	 * checks used when posting.
	 */
	private int targetType = 0;

	ImageButton tagFriendButton;

	Button targetButton;

	/**
	 * The active account, read in onActivityCreated. It restores the web session before the script
	 * post and is passed with each suggestion picture load.
	 */
	private Account2 sessionManager;

	/**
	 * An intent that arrived before the fragment had its views; onActivityCreated replays it.
	 */
	private Intent pendingIntent;

	private FbDialog loginDialog = null;

	@Override
	public final void refresh(boolean forceRefresh) {
	}

	/**
	 * Before the views exist, the intent is kept and replayed from onActivityCreated, because the
	 * steps below write into the views.
	 */
	public final void handleIntent(Intent intent) {
		if (getView() == null) {
			pendingIntent = intent;
			return;
		}
		boolean update_link = false;
		String message = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (message != null) {

			// The first URL in the shared text becomes the link and the intent's subject becomes
			// the link name. For example, "see <url>" leaves the message "see" and sets the link.
			Pattern urlPattern = Pattern.compile(
					"\\b(https?|ftp|file|market)://[-a-zA-Z0-9+&@#/%?=~_|!\\-:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = urlPattern.matcher(message);
			if (matcher.find()) {
				try {
					linkUrl = matcher.group();
				} catch (Exception e) {
				}
			}
			// Check if it was android passed url
			// of the promoter
			if (linkUrl != null) {
				linkUrlField.setText(linkUrl);
				// The promotional link disables the target button further down, so the target
				// cannot be changed for that post.
				update_link = linkUrl
						.equals("http://www.promo.example/applications/app/?action=get&utm_source=facebook&utm_medium=actionlink&utm_campaign=getapp");

				// replaceAll strips every URL match, not only the first, and then trims the ends.
				message = matcher.replaceAll("").trim();
				linkName = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				if (linkName != null) {
					linkNameField.setText(linkName);
				}

			}

			// The text is appended, so anything already typed is kept.
			messageInput.append(message);
		}
		// Each handled intent resets the privacy list selection.
		selectedFriendIds = new HashSet<String>();
		String parsedFriendId = intent.getStringExtra("extra_result_friend_id");
		String parsedFriendName = intent.getStringExtra("extra_result_friend_name");
		int parsedPostToType = intent.getIntExtra("extra_result_post_to_type", 0);
		// Only when there is no promotional link can the intent's friend extras set the target.
		if (update_link) {
			targetButton.setEnabled(false);
		} else if (parsedFriendId != null && parsedFriendName != null) {
			setPostTarget(parsedFriendName, parsedFriendId, parsedPostToType);
		}
		pendingIntent = null;
	}

	/**
	 * Replays any kept intent first, then applies a target from the arguments. Because the
	 * arguments come second, their target overrides one from the intent.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.post);
		if (pendingIntent != null) {
			handleIntent(pendingIntent);
		}

		sessionManager = AccountLookup.getActiveAccount(getAppContext());

		Bundle args = getArguments();
		if (args != null) {
			String name = args.getString("extra_result_friend_name");
			String id = args.getString("extra_result_friend_id");
			int type = args.getInt("extra_result_post_to_type", 0);
			if (name != null && id != null) {
				setPostTarget(name, id, type);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 returns one friend chosen as the target. Code 1 returns friends to tag, as
		// comma-separated ids and names that must pair up.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					String parsedFriendId = data.getStringExtra("extra_result_friend_id");
					String parsedFriendName = data.getStringExtra("extra_result_friend_name");
					if (parsedFriendId != null && parsedFriendName != null) {
						// Switches to type 1 and opens the feed dialog for that friend straight
						// away.
						targetId = parsedFriendId;
						targetType = 1;
						targetButton.setText(parsedFriendName);
						tagFriendButton.setVisibility(View.GONE);
						showLoginDialog(targetId);
					}
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					String parsedFriendId = data.getStringExtra("extra_result_friend_id");
					String parsedFriendName = data.getStringExtra("extra_result_friend_name");
					if (parsedFriendId != null && parsedFriendName != null) {
						String[] parsedFriendIds = parsedFriendId.split(",");
						String[] parsedFriendNames = parsedFriendName.split(",");
						// If the counts differ, for example because a name contains a comma, the
						// whole result is dropped.
						if (parsedFriendIds.length > 0 && parsedFriendIds.length == parsedFriendNames.length) {
							if (messageInput.getText().length() > 0) {
								messageInput.append(" ");
							}
							int num = parsedFriendIds.length;
							// The names are written as "A, B, C", and addFriendTag highlights each
							// one.
							for (int i = 0; i < num; i++) {
								addFriendTag(parsedFriendIds[i], parsedFriendNames[i], true);
								if (i < num - 1) {
									messageInput.append(", ");
								}
							}
						}
					}
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_post_feed, container, false);

		messageInput = (FPlusAutoCompleteTextView) contentView.findViewById(R.id.linkMessageValue);
		linkNameField = (EditText) contentView.findViewById(R.id.linkNameValue);
		linkUrlField = (EditText) contentView.findViewById(R.id.linkURL);
		privacySpinner = (Spinner) contentView.findViewById(R.id.privacy_selector);
		shareAgainCheckBox = (CheckBox) contentView.findViewById(R.id.share_again_checkbox);

		// The message box copies the link-name field's text colours.
		messageInput.setTextColor(linkNameField.getTextColors());

		targetButton = (Button) contentView.findViewById(R.id.user_id_button);
		targetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(R.drawable.icon);
				builder.setTitle(R.string.post_to);
				builder.setItems(R.array.post_to_dialog, new PostToFeedFragment$7(PostToFeedFragment.this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		tagFriendButton = (ImageButton) contentView.findViewById(R.id.tagFriendButton);
		tagFriendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("fplusfree://pickfriends")), 1);
			}
		});
		// A target set before the views existed is applied now. The privacy spinner is hidden, so
		// no privacy choice is offered for that target.
		if (pendingTargetName != null && targetId != null) {
			// If we have pending target, update target button and hide privacy
			// settings
			setPostTarget(pendingTargetName, targetId, targetType);
			privacySpinner.setVisibility(View.GONE);
		} else {
			// Populate privacy spinner
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.post_privacy,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			privacySpinner.setAdapter(adapter);
			privacySpinner.setSelection(preferences.getInt("last_post_privacy", 2));
			privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Picking position 4 or 5 opens the list dialog, fetching the lists first if
					// none are cached.
					if (pos == 4) {
						// Custom 'allow'
						showLists(true);
					} else if (pos == 5) {
						// 'deny'
						showLists(false);
					}
				}
			
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		Button postStatusButton = (Button) contentView.findViewById(R.id.post_status_button);
		postStatusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are read again at tap time, so edits made after prefilling are
				// included.
				message = messageInput.getText().toString();
				linkUrl = AppUtils.cleanText(linkUrlField.getText().toString());
				linkName = AppUtils.cleanText(linkNameField.getText().toString());

				// Untagged or empty messages go through the service. The script path below runs
				// only when names were tagged and there is text.
				if (!bindToService() || friendIdsByName.isEmpty() || message == null || !(message.length() > 0)) {
					new PostTask(getActivity()).execute();
					return;
				}
				Set<Map.Entry<String, String>> entries = friendIdsByName.entrySet();
				String scriptMessage = message;
				// Each tagged name becomes @[id:name]. If the full name is no longer in the text,
				// the first of its space-separated words found there is tagged instead. For
				// example, "Ann Lee" with id 7 in "hi Ann" gives "hi @[7:Ann]".
				for (Map.Entry<String, String> entry : entries) {
					String name = entry.getKey();
					String id = entry.getValue();
					if (message.contains(name)) {
						scriptMessage = scriptMessage.replace(name, "@[" + id + ":" + name + "]");
					} else {
						String[] names = name.split(" ");
						for (int i = 0, z = names.length; i < z; i++) {
							String currentName = names[i];
							if (message.contains(currentName)) {
								scriptMessage = scriptMessage.replace(currentName, "@[" + id + ":" + currentName + "]");
								break;
							}
						}
					}
				}

				StringBuilder builder = new StringBuilder(scriptMessage != null ? scriptMessage : message);
				// The script fills only one text field, so the link is appended after a blank
				// line.
				if (linkUrl != null && linkUrl.length() > 0) {
					builder.append("\n\n");
					builder.append(linkUrl);
				}
				scriptMessage = builder.toString();

				final Facebook facebook = AppUtils.getFacebook();
				sessionManager.restoreSession(getAppContext(), facebook);

				String referrerUrl = null;
				// The login page's next parameter points at the target's mobile page, so after
				// sign-in the dialog lands on the form that the script looks for.
				switch (targetType) {
					case 1:
						referrerUrl = "https://m.facebook.com/wall.php?id=" + targetId;
						break;
					case 2:
						referrerUrl = "https://m.facebook.com/groups/" + targetId;
						break;
					case 3:
						referrerUrl = "https://m.facebook.com/wall.php?id=" + targetId;
						break;
					case 4:
						referrerUrl = "https://m.facebook.com/events/" + targetId;
						break;
					default:
						referrerUrl = "https://m.facebook.com/home.php";
				}
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append("https://m.facebook.com/login.php?next=");
				urlBuilder.append(URLEncoder.encode(referrerUrl));
				String url = urlBuilder.toString();
				// The dialog is shown and then hidden straight away, so the user never sees the
				// page.
				FbDialog dialog = new FbDialog(getActivity(), url, new ScriptPostListener(PostToFeedFragment.this, scriptMessage,
						targetId, targetType));
				dialog.a();
				dialog.b();
				dialog.a("Mozilla/5.0 Linux U Android 4.0.4 Galaxy Nexus Build/IMM76D AppleWebKit/534.30 KHTML, like Gecko Version/4.0 Mobile Safari/534.30");
				dialog.show();
				dialog.hide();
			}
		});
		return contentView;
	}

	private void showLists(boolean allowSelection) {
		// Only act while a custom privacy option is still selected
		if (privacySpinner.getSelectedItemPosition() < 4 || isRemoving()) {
			return;
		}
		if (friendLists != null) {
			// First clear selection
			selectedFriendIds.clear();

			int size = friendLists.size();
			CharSequence[] listNames = new CharSequence[size];
			boolean[] checkedItems = new boolean[size];
			for (int i = 0; i < size; i++) {
				FriendList friendList = friendLists.get(i);
				listNames[i] = friendList.getName();
				// The set was cleared just above, so every row starts unticked.
				checkedItems[i] = selectedFriendIds.contains(friendList.getId());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon);
			String[] privacyOptions = getResources().getStringArray(R.array.post_privacy);
			if (allowSelection) {
				// The title reuses the spinner's own labels for positions 4 and 5.
				builder.setTitle(privacyOptions[4]);
			} else {
				builder.setTitle(privacyOptions[5]);
			}
			builder.setMultiChoiceItems(listNames, checkedItems, new PostToFeedFragment$6(this));
			builder.create().show();

			if (allowSelection) {
				AppUtils.showToast(getActivity(), getString(R.string.privacy_allow_help), true);
			} else {
				AppUtils.showToast(getActivity(), getString(R.string.privacy_deny_help), true);
			}
		} else {
			// Try and load lists
			new FriendListTask(getActivity(), allowSelection).execute();
		}
	}

	/**
	 * A null list leaves tagging to the picker activity behind the tag button. A real list hides
	 * that button and feeds the suggestions in the message box instead.
	 */
	final void showFriendTargets(List<IGraphObject> friendTargets) {
		if (friendTargets == null) {
			tagFriendButton.setVisibility(View.VISIBLE);
		} else {
			tagFriendButton.setVisibility(View.GONE);
			this.friendTargets = friendTargets;
			messageInput.setAdapter(new ArrayAdapter<IGraphObject>(getActivity(), R.layout.tag_dropdown, android.R.id.text1,
					this.friendTargets) {
				// The account id is read once, when the adapter is built, and passed with each
				// picture load.
				private final String accountId;
				{
					accountId = (sessionManager != null) ? sessionManager.getId() : null;
				}

				@Override
				public IGraphObject getItem(int position) {
					return (IGraphObject) this.getGraphObject(position);
				}

				private IGraphObject getGraphObject(int position) {
					return super.getItem(position);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					AsyncImageView imageView = (AsyncImageView) v.findViewById(R.id.left_icon);
					// Each row loads the friend's picture by id.
					String url = AppUtils.getPictureUrl(true, (getGraphObject(position)).getId(), 3);
					imageView.setUrl(url, accountId);
					registerImage(imageView);
					return v;
				}
			});
			// Picking a suggestion goes to onItemClick, which records the tag without appending
			// the name again.
			messageInput.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IGraphObject obj = (IGraphObject) parent.getItemAtPosition(position);
		addFriendTag(obj.getId(), obj.getName(), false);
	}

	/**
	 * Records the name-to-id pair for the script path. With appendName set, it also writes the
	 * name and highlights it. For example, "hi" plus "Ann" becomes "hi Ann", with the mention at
	 * offset 3 and length 3.
	 */
	private void addFriendTag(String friendId, String friendName, boolean appendName) {
		friendIdsByName.put(friendName, friendId);
		if (appendName) {
			Editable textBuffer = messageInput.getText();
			// No space is added to empty text or after a trailing space.
			if (textBuffer.length() > 0 && textBuffer.charAt(textBuffer.length() - 1) != ' ') {
				messageInput.append(" ");
			}
			// The offset is taken after any added space, so only the name is highlighted.
			int mentionStart = textBuffer.length();
			messageInput.append(friendName);
			messageInput.highlightMention(mentionStart, friendName.length());
		}
	}

	/**
	 * Stores the target even before the views exist, so onCreateView can apply it later. Type 1
	 * opens the feed dialog instead of relabelling the button.
	 */
	public final void setPostTarget(String name, String id, int typeNum) {
		targetId = id;
		pendingTargetName = name;
		targetType = typeNum;
		
		if (typeNum == 1) {
			showLoginDialog(targetId);
		} else if (targetButton != null) {
			targetButton.setText(name);
			tagFriendButton.setVisibility(View.GONE);
			if (!bindToService()) {
				messageInput.setAutoCompleteEnabled(false);
			}
		}
	}

	private void showLoginDialog(final String targetId) {
		final Facebook facebook = AppUtils.getFacebook();
		// Nothing happens unless the stored session restores. A dialog that is already showing is
		// not opened a second time.
		if (getSession().restoreSession(getAppContext(), facebook)) {
			if (loginDialog == null || !loginDialog.isShowing()) {
				linkUrl = AppUtils.cleanText(linkUrlField.getText().toString());
				linkName = AppUtils.cleanText(linkNameField.getText().toString());
				// The current link fields go into the feed-dialog URL, which is wrapped in the
				// mobile login page so sign-in comes first.
				String postUrl = facebook.getFeedDialogUrl(targetId, linkUrl, linkName);
				postUrl = "https://m.facebook.com/login.php?next=" + URLEncoder.encode(postUrl);
				// Open regular login dialog
				loginDialog = new FbDialog(getActivity(), postUrl, new RedirectPostListener(this));
				loginDialog.c();
				loginDialog.show();

			}
		}
	}

	@Override
	protected final void onServiceBound() {
		super.onServiceBound();
		// Suggestions are fetched only while none are held. A null result leaves friendTargets
		// null, so a later bind fetches again.
		if (friendTargets == null) {
			getRequestService().loadAllItemsAsync(new FriendsLoader(this));
		}
	}

	private boolean bindToService() {
		return (targetType == 0 || targetType == 1 || targetType == 4 || targetType == 2 || targetType == 3);
	}
}
