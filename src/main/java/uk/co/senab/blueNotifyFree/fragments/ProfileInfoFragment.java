/*
 * Shows an info panel for a Facebook graph object (user, event, page or app) and wires its rows to
 * actions such as messaging, RSVP, maps, calendar and favourites. The object arrives through
 * setGraphObject, saved state or a reload started by refresh, and bindGraphObject rebuilds every
 * row from it. GraphObjectLoader carries async load results back into bindGraphObject, while
 * RsvpTask and SendMessageTask run network work off the UI thread. Favourite state depends on both
 * the bound request service and the inflated icon, so bindToService is called from onServiceBound
 * and from bindGraphObject and only wires the icon once both exist.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.FbDialog;
import com.handmark.friendcaster.core.accounts.Account2;

import greendroid.widget.AsyncImageView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;

import org.a.a.t;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.FacebookDialogListener;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;
import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.chat.FacebookChatClient;
import uk.co.senab.blueNotifyFree.model.Event;
import uk.co.senab.blueNotifyFree.model.FbApp;
import uk.co.senab.blueNotifyFree.model.IGraphObject;
import uk.co.senab.blueNotifyFree.model.Page;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class ProfileInfoFragment extends FPlusFragment {

	/**
	 * Receives the result of loadGraphObjectAsync and forwards it to bindGraphObject. It reaches
	 * the fragment only through getFragment, so a null fragment or a null result is dropped
	 * without touching any views.
	 */
	private static final class GraphObjectLoader extends FragmentTask {

		public GraphObjectLoader(ProfileInfoFragment fragment) {
			super(fragment);
		}

		@Override
		protected void onResult(Object result) {
			final IGraphObject graphObject = (IGraphObject) result;
			final ProfileInfoFragment fragment = (ProfileInfoFragment) getFragment();

			if (fragment != null && graphObject != null) {
				fragment.bindGraphObject(graphObject);
			}
		}
	}

	/**
	 * Sends the RSVP choice picked in the event dialog and then reloads the object, so the status
	 * row shows the new answer.
	 */
	final class RsvpTask extends FPlusAsyncTask {

		public RsvpTask(Context context) {
			super(context, true, getString(R.string.rsvp));
		}

		@Override
		protected void beforeTask() {
			showProgress(false);
		}

		@Override
		protected void afterTask() {
		}

		/**
		 * The params array is the Integer[] built in the RSVP dialog, so the cast holds and
		 * ints[0] is the clicked row index. The result stays false when there is no connection or
		 * no bound request service.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			boolean result = false;
			Integer[] ints = (Integer[]) params;

			if (checkConnection()) {
				FacebookRequestService service = getRequestService();

				if (service != null) {
					result = service.updateCount(graphObject.getId(), ints[0]);
				}
			}

			return result;
		}

		/**
		 * refresh(true) runs whatever the result was, so the row is rebuilt from the server's
		 * current state even if the update failed.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			showProgress(true);
			refresh(true);
		}

	}

	/**
	 * Sends one chat message from the dialog's friend id and text, then reports the outcome with a
	 * toast.
	 */
	private final class SendMessageTask extends FPlusAsyncTask {

		public SendMessageTask(Context context) {
			super(context, true, getString(R.string.loading));
		}

		@Override
		protected void beforeTask() {
		}

		@Override
		protected void afterTask() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return sendMessage((String[]) params);
		}

		/**
		 * params[0] is the friend id and params[1] the message text, in the order built by the
		 * Send button handler. Any null among them or a missing session returns false without
		 * opening a connection.
		 */
		private Boolean sendMessage(String... params) {
			final String friendId = params[0];
			final String message = params[1];
			final Account2 account = getSession();

			boolean result = false;

			// Check we have the info first
			if (friendId != null && message != null && account != null) {
				FacebookChatClient chatClient = new FacebookChatClient(account.getAccessToken());

				// The client must connect, then log in, then send, in that order. disconnect runs
				// in finally, so the connection is closed whether the send succeeds or throws.
				try {
					chatClient.connect();
					chatClient.login();
					chatClient.sendMessage(friendId, message);
					result = true;
				} catch (t e) {
					e.printStackTrace();
				} finally {
					chatClient.disconnect();
				}
			}

			return result;
		}

		/**
		 * The value is always a non-null Boolean from sendMessage, so unboxing it in the if is
		 * sound.
		 */
		@Override
		protected void onPostExecute(Object result) {
			final Boolean success = (Boolean) result;

			super.onPostExecute(success);

			if (success) {
				AppUtils.showToast(context, "Message sent", false);
			} else {
				AppUtils.showToast(context, "Unable to send message", false);
			}
		}

	}

	/**
	 * Rows are added here by addInfoItem and cleared at the start of each bindGraphObject.
	 */
	LinearLayout infoContainer;
	/**
	 * Kept from onCreateView, so addInfoItem only works after the view exists.
	 */
	LayoutInflater inflater;
	IGraphObject graphObject;
	/**
	 * Set once so that the full reload of a Page happens on the first service binding only, not on
	 * every rebind.
	 */
	boolean pageLoaded = false;
	/**
	 * Null until bindGraphObject finds it, which makes bindToService skip wiring until the views
	 * are bound.
	 */
	ImageView favIcon;

	public final void setGraphObject(IGraphObject graphObject) {
		this.graphObject = graphObject;
		refreshIfBound();
	}

	/**
	 * A graph object in saved state replaces any object set before recreation, so after rotation
	 * the restored copy is what gets shown.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey("extra_graph_object")) {
			graphObject = (IGraphObject) savedInstanceState.getSerializable("extra_graph_object");
		}

		setHeaderTitle(R.string.info);

		if (graphObject != null) {
			bindGraphObject(graphObject);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_profile_info, container, false);
		this.inflater = inflater;

		infoContainer = (LinearLayout) root.findViewById(R.id.infoItems);

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only non-null objects are saved, so the restore check in onActivityCreated finds the key
		// only when there was something to show.
		if (graphObject != null) {
			outState.putSerializable("extra_graph_object", graphObject);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs when the request service becomes available. Users, events and apps are shown from the
	 * object already held, while a Page triggers a single full reload here.
	 */
	@Override
	protected final void onServiceBound() {
		if (graphObject != null) {
			// Pages are loaded in full once, when the service is first bound
			if (graphObject instanceof Page && !pageLoaded) {
				pageLoaded = true;
				refresh(true);
			}

			bindToService();
		}
	}

	/**
	 * Reloads the current object by id through the service and hands the result to a
	 * GraphObjectLoader. With no object or no bound service it does nothing.
	 */
	@Override
	public final void refresh(boolean userInvoked) {
		if (graphObject != null) {
			final FacebookRequestService service = getRequestService();
			if (service != null) {
				service.loadGraphObjectAsync(graphObject.getId(), userInvoked, new GraphObjectLoader(this));
			}
		}
	}

	/* Profile Add View Helper Methods */

	private ViewGroup addInfoItem(String name, CharSequence content) {
		return addInfoItem(name, content, null, null, false);
	}

	private ViewGroup addInfoItem(String name, CharSequence content, View.OnClickListener onClick) {
		return addInfoItem(name, content, onClick, null, false);
	}

	private ViewGroup addInfoItem(String name, CharSequence content, View.OnClickListener onClick, String pictureUrl) {
		return addInfoItem(name, content, onClick, pictureUrl, false);
	}

	/**
	 * Inflates one row, appends it to infoContainer and returns it. A null content hides the
	 * content text, a listener makes the whole row clickable, a picture URL shows the small
	 * picture, and linkify turns emails, map addresses, web URLs and phone numbers in the content
	 * into links.
	 */
	private ViewGroup addInfoItem(String name, CharSequence content, View.OnClickListener onClick,
			String pictureUrl, boolean linkify) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.profile_info_item, null);

		if (onClick != null) {
			root.setOnClickListener(onClick);
			root.setClickable(true);
		}

		final TextView mNameTv = (TextView) root.findViewById(R.id.item_name);
		mNameTv.setText(name);

		final TextView mContentTv = (TextView) root.findViewById(R.id.item_content);

		if (content != null) {
			mContentTv.setText(content);
			if (linkify) {
				Linkify.addLinks(mContentTv, Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES
						| Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
			}
		} else {
			mContentTv.setVisibility(View.GONE);
		}

		if (pictureUrl != null) {
			final AsyncImageView mPicture = (AsyncImageView) root.findViewById(R.id.profilePic);
			mPicture.setUrl(pictureUrl);
			mPicture.setVisibility(View.VISIBLE);
		}

		infoContainer.addView(root);

		return root;
	}

	/**
	 * Rebuilds the whole panel from graphObject: header picture and name, favourite icon, then
	 * type-specific rows in a fixed order. It stores the object first, so a later refresh or save
	 * uses it even when the fragment is not added and no views are touched.
	 */
	final void bindGraphObject(final IGraphObject graphObject) {
		this.graphObject = graphObject;

		if (this.graphObject != null && isAdded()) {
			// Clearing first keeps a repeated bind, such as after a refresh, from stacking a
			// second copy of every row.
			infoContainer.removeAllViews();

			ViewGroup pictureLayout = (ViewGroup) getView().findViewById(R.id.profile_pic_layout);

			// Tapping the header opens the full profile, but only outside ProfileActivity, where
			// that profile is already the current screen.
			if (!(getActivity() instanceof ProfileActivity)) {
				final View.OnClickListener profileClick = new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						startActivity(IntentFactory.createProfileIntent(graphObject.getId(), false));
					}
				};

				pictureLayout.setClickable(true);
				pictureLayout.setOnClickListener(profileClick);
			}

			final Account2 account = getSession();

			final AsyncImageView profilePic = (AsyncImageView) pictureLayout.findViewById(R.id.profile_pic);
			// Apps pass -1 as the third argument to getPictureUrl, while every other type passes
			// 2.
			if (this.graphObject instanceof FbApp) {
				profilePic.setUrl(AppUtils.getPictureUrl(true, graphObject.getId(), -1), account.getAccessToken());
			} else {
				profilePic.setUrl(AppUtils.getPictureUrl(true, graphObject.getId(), 2), account.getAccessToken());
			}
			registerImage(profilePic);

			final TextView profileName = (TextView) pictureLayout.findViewById(R.id.profile_name);
			profileName.setText(graphObject.getName());

			favIcon = (ImageView) pictureLayout.findViewById(R.id.fave_icon);

			// The favourite icon was only just found, so this call wires it if the service is
			// already bound.
			bindToService();

			if (this.graphObject instanceof User) {
				final User user = (User) this.graphObject;

				// Add/Remove Friend
				switch (user.getType()) {
				case 1:
					addInfoItem(getString(R.string.remove_friend), null, new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							final Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://m.facebook.com/removefriend.php?friend_id=" + user.getId()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(intent);
						}
					});
					break;
				case 0:
					addInfoItem(getString(R.string.add_friend), null, new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							final Facebook fb = AppUtils.getFacebook();

							// The friend request dialog opens only when needsLogin returns true
							// for the session. Otherwise the tap does nothing.
							if (getSession().needsLogin(getAppContext(), fb)) {
								final String url = "https://m.facebook.com/login.php?next="
								+ URLEncoder.encode(fb.getFriendRequestUrl(user.getId()));
								final FbDialog dialog = new FbDialog(getActivity(), url, new FacebookDialogListener(
										getActivity()));

								// Hardcode a Desktop User Agent
								dialog.a("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
								dialog.show();
							}
						}
					});
					break;
				}
				
				// Birthday
				if(user.getBirthday() != -1){
					final Calendar c = Calendar.getInstance();
					c.setTimeInMillis(user.getBirthday());
					
					final DateFormat sysDateFormat = android.text.format.DateFormat.getDateFormat(getAppContext());
					final DateFormat dateFormat = new SimpleDateFormat("MMMM d");
					
					final String formatted;
					
					// If the user has a birth year which is before the current year
					if(user.getBirthYear() < Calendar.getInstance().get(Calendar.YEAR))
					{
						formatted = sysDateFormat.format(c.getTime());
					}
					else 
					{
						formatted = dateFormat.format(c.getTime());
					}
					
					addInfoItem(getString(R.string.birthday), formatted);
				}
				
				// Relationship
				final String relationshipStatus = user.getRelationshipStatus();
				if(relationshipStatus != null){
					final String name = user.getSignificantOtherName(), id = user.getSignificantOtherId();
								
					// The partner row links to their profile and shows their picture only when
					// both name and id are known. Otherwise the status is shown as a heading with
					// no content.
					if(name != null && id != null) {
						addInfoItem(relationshipStatus, name, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getActivity().startActivity(IntentFactory.createProfileIntent(id, false));
							}
						}, AppUtils.getPictureUrl(false, id, 3));
					} else {
						addInfoItem(relationshipStatus, null);					
					}
				}

				// Mutual Friends
				if (user.getType() != 2) {
					addInfoItem(getString(R.string.mutual_friends), null, new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

							// Check if we already have an dialog to remove
							final Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog");
							if (dialog != null) {
								transaction.remove(dialog);
							}

							transaction.addToBackStack(null);

							final MutualFriendsListFragment fragment = new MutualFriendsListFragment();
							fragment.show(transaction, "dialog");
							fragment.setUserId(user.getId());
						}
					});
				}

				// Email
				final String email = user.getEmailAddress();
				if (email != null) {
					addInfoItem(getString(R.string.email), email, new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
							emailIntent.setData(Uri.parse("mailto:" + email));
							getActivity().startActivity(emailIntent);
						}
					});
				}

				// Send Message
				if (user.getType() != 2) {
					addInfoItem(getString(R.string.message), getString(R.string.send_inbox_message), new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							// Without chat permission the user is sent to LoginActivity with a
							// forced re-auth instead of composing. In both branches the tap itself
							// sends nothing.
							if(getSession().needsChatPermission(getActivity()))
							{
								AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
		 
								// set the message to display
								alertbox.setMessage(R.string.new_chat_permission_message);
		 
								// Set a positive button and its click listener on alert dialog
								alertbox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{
								    public void onClick(DialogInterface dialog, int which)
								    {
								    	Intent intent = new Intent(getActivity(), LoginActivity.class);
										intent.putExtra("force_auth", true);
										intent.putExtra("extra_from_messages", "true");
										startActivity(intent);
								    }
								});
		 
								alertbox.show();
							} else {
								// Id and name are read at tap time from the fragment's current
								// object, not from the user captured when the row was built.
								final String friendId = ProfileInfoFragment.this.graphObject.getId();
								final String friendName = ProfileInfoFragment.this.graphObject.getName();

								final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								final LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
		
								final View dialogView = vi.inflate(R.layout.send_message_dialog, null);
		
								final EditText messageTextView = (EditText) dialogView.findViewById(R.id.message_input);
		
								builder.setView(dialogView);
		
								builder.setIcon(android.R.drawable.ic_menu_edit);
		
								builder.setTitle(getString(R.string.send_inbox_message) + " to " + friendName);
		
								builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The text is trimmed, so a message of only spaces counts
										// as empty and is not sent.
										final String message = messageTextView.getText().toString().trim();
		
										if (message == null || message.length() <= 0) {
											AppUtils.showToast(getActivity(), "Cannot send empty message", false);
										} else {
											new SendMessageTask(getActivity()).execute(new String[] { friendId, message });
										}
									}
								});
		
								builder.setNegativeButton(R.string.quit_button, null);
		
								final AlertDialog alert = builder.create();
								// Pan mode keeps the text field visible above the soft keyboard.
								alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
								alert.show();
							}

						}
					});
				}

				// Website
				final String website = user.getWebsite();
				if (website != null) {
					// Only the website row is linkified.
					addInfoItem(getString(R.string.website), website, null, null, true);
				}

				// About
				final String about = user.getAbout();
				if (about != null) {
					addInfoItem(getString(R.string.about), about);
				}

				// Bio
				final String bio = user.getBio();
				if (bio != null) {
					addInfoItem(getString(R.string.bio), bio);
				}

				// Quotes
				final String quotes = user.getQuotes();
				if (quotes != null) {
					addInfoItem(getString(R.string.quotes), quotes);
				}
			} else if (this.graphObject instanceof Event) {
				final Event event = (Event) this.graphObject;

				// Name
				String name = event.getName();
				if (name != null) {
					addInfoItem(getString(R.string.name), name);
				}

				// It stays null for any attending status other than 0 to 3, and then the RSVP row
				// shows its label with no content.
				String status = null;

				final Account2 currentAccount = getSession();
				// With no session the user id passed to getAttendingStatus is null.
				final String userId = currentAccount != null ? currentAccount.getId() : null;

				// Status
				int eventStatus = event.getAttendingStatus(userId);
				switch (eventStatus) {
				case 0:
					status = getString(R.string.rsvp_attending);
					break;
				case 1:
					status = getString(R.string.rsvp_declined);
					break;
				case 2:
					status = getString(R.string.rsvp_maybe);
					break;
				case 3:
					status = getString(R.string.rsvp_noReply);
					break;
				}

				// Host
				final String eventOwnerName = event.getOwnerName();
				final String eventOwnerId = event.getOwnerId();
				if (eventOwnerId != null && eventOwnerName != null) {
					addInfoItem(getString(R.string.host), eventOwnerName, new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							getActivity().startActivity(IntentFactory.createProfileIntent(eventOwnerId, false));
						}
					}, AppUtils.getPictureUrl(false, eventOwnerId, 3));
				}

				addInfoItem(getString(R.string.rsvp), status, new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.rsvp));
						// The clicked row index of event_rsvp_label goes unchanged to RsvpTask and
						// on to updateCount, so the array's order decides which value is sent.
						builder.setItems(R.array.event_rsvp_label, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								new RsvpTask(getActivity()).execute(new Integer[] { Integer.valueOf(which) });

								dialog.dismiss();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
				});

				// Description
				final String description = event.getDescription();
				if (description != null) {
					addInfoItem(getString(R.string.description), description);
				}

				// Location
				final String location = event.getLocation();
				if (location != null) {
					addInfoItem(getString(R.string.location), location, new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							// ACTION_VIEW on a geo URI throws a RuntimeException when no app
							// handles it. Catching it keeps the tap from crashing the fragment.
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("geo:0,0?q=" + URLEncoder.encode(location))));
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					});
				}

				// 'Add to Calendar'
				final long startTime = event.getStartTime(), endTime = event.getEndTime();

				addInfoItem(getString(R.string.add_to_calendar), null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_EDIT);
						// The calendar app receives the event fields as extras. description,
						// beginTime and endTime are added only when present.
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("title", event.getName());
						intent.putExtra("eventLocation", event.getLocation());

						String description = event.getDescription();
						if (description != null) {
							intent.putExtra("description", description);
						}

						if (startTime > 0) {
							intent.putExtra("beginTime", AppUtils.formatTime(startTime));
						}

						if (endTime > 0) {
							intent.putExtra("endTime", AppUtils.formatTime(endTime));
						}

						ProfileInfoFragment.this.startActivity(intent);
					}
				});

				// Start Date
				if (startTime > 0)
					addInfoItem(getString(R.string.start),
							AppUtils.formatDate("MMMM dd, yyyy h:mmaa", startTime));

				// End Date
				if (endTime > 0)
					addInfoItem(getString(R.string.end),
							AppUtils.formatDate("MMMM dd, yyyy h:mmaa", endTime));
			} else if (graphObject instanceof Page) {
				final Page page = (Page) graphObject;

				// Category is always added. A null value leaves a heading with no content.
				addInfoItem(getString(R.string.category), page.getCategory());

				int likes = page.getLikes();
				// -1 marks an unknown like count. For other counts the plural resource picks the
				// wording from the count itself, e.g. one form for 1 and another for 250.
				if (likes != -1) {
					addInfoItem(getString(R.string.likes),
							getResources().getQuantityString(R.plurals.number_likes, likes, likes));
				}

				final Location location = page.getLocation();
				if (location != null) {
					addInfoItem(getString(R.string.location), null, new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							// Opens a map at the page's exact coordinates, e.g. "geo:51.5,-0.12".
							// This branch does not catch a missing handler the way the event
							// location row does.
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude())));
						}
					});
				}
			} else if (graphObject instanceof FbApp) {
				final FbApp app = (FbApp) graphObject;

				String company = app.getCompany();
				if (company != null) {
					addInfoItem(getString(R.string.company), company);
				}

				String category = app.getCategory();
				if (category != null) {
					addInfoItem(getString(R.string.category), category);
				}

				String subCategory = app.getSubCategory();
				if (subCategory != null) {
					addInfoItem(getString(R.string.subcategory), subCategory);
				}

				String description = app.getDescription();
				if (description != null) {
					addInfoItem(getString(R.string.description), description);
				}
			}
		}
	}

	/**
	 * Sets the favourite icon from service.isNotificationRead for the object's id and attaches a
	 * toggle. It does nothing until the service, the object and the icon all exist, which is why
	 * both binding paths call it.
	 */
	private void bindToService() {
		final FacebookRequestService service = getRequestService();
		if (service != null && graphObject != null && favIcon != null) {
			boolean isFaved = service.isNotificationRead(graphObject.getId());

			if (isFaved) {
				favIcon.setImageResource(R.drawable.tablet_button_fav_on);
				favIcon.setContentDescription(getString(R.string.remove_fave));
			} else {
				favIcon.setImageResource(R.drawable.tablet_button_fav);
				favIcon.setContentDescription(getString(R.string.add_fave));
			}

			favIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The state is read again at tap time, not taken from the value seen when the
					// icon was drawn, so repeated taps alternate correctly.
					final String objectId = graphObject.getId();
					final ImageView faveView = (ImageView) view;

					if (service != null) {
						if (service.isNotificationRead(objectId)) {
							// Only the first "%" in the template is replaced by the name.
							// quoteReplacement keeps a "$" or "\" in a name literal, e.g. the name
							// "A$B" is inserted as "A$B" and is not read as a group reference.
							String removeToast = getString(R.string.toast_removing_fave).replaceFirst("%",
									Matcher.quoteReplacement(graphObject.getName()));
							AppUtils.showToast(getActivity(), removeToast, true);

							// Removing a favourite deletes the cached object by id, and adding one
							// stores the whole object. isNotificationRead then reports the new
							// state on the next tap.
							service.deleteCache(objectId);

							faveView.setImageResource(R.drawable.tablet_button_fav);
							faveView.setContentDescription(getString(R.string.add_fave));
						} else {
							String addToast = getString(R.string.toast_adding_fave).replaceFirst("%",
									Matcher.quoteReplacement(graphObject.getName()));
							AppUtils.showToast(getActivity(), addToast, true);

							service.storeGraphObject(graphObject);

							faveView.setImageResource(R.drawable.tablet_button_fav_on);
							faveView.setContentDescription(getString(R.string.remove_fave));
						}

						// Runs after either branch, so the navigation reflects the added or
						// removed favourite.
						refreshNav();
					}
				}
			});
		}
	}
}
