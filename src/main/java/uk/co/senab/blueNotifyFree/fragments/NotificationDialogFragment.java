/*
 * Shows stored notifications from the request service, and can also run as a dialog. A header
 * shows the last attempted and last completed update times. This fragment does not fetch data:
 * requestNotifications sends a request through AppUtils. Receivers registered in onResume react
 * when an update finishes (they refresh the header and reload from the service) and when mark-read
 * finishes (they request again). reloadNotifications rebuilds the items from the service, leaves
 * out zipped notifications when the zipper preference is off, and rebuilds the adapter. Opening a
 * notification either broadcasts a press intent or opens the zipped items screen, depending on
 * whether it is zipped and on the launch preference.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItem;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.util.DisplayUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.ZippedItem;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class NotificationDialogFragment extends FPlusListFragment {

	/**
	 * Set in onActivityCreated. requestNotifications passes it to AppUtils, so it must not be
	 * called earlier.
	 */
	private Activity activity = null;

	private TextView headerText;

	/**
	 * Built in onActivityCreated, which the fragment lifecycle runs before onResume registers the
	 * receivers.
	 */
	private IntentFilter updateFinishedFilter, markReadFilter;

	@Override
	public final void onItemSelected(Serializable item) {
		FbNotification notif = (FbNotification) item;
		openNotification(notif);
	}

	@Override
	public final void onItemSelected(Object item) {
		FbNotification notif = (FbNotification) item;
		openNotification(notif);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		setHeaderTitle(R.string.notifications);

		// Register for context Menu
		registerForContextMenu(getListView());

		updateFinishedFilter = new IntentFilter();
		updateFinishedFilter.addAction("uk.co.senab.blueNotify.UPDATE_FINISHED");
		markReadFilter = new IntentFilter();
		markReadFilter.addAction("uk.co.senab.blueNotify.MARK_READ_FINISHED");
	}

	public final void requestNotifications(boolean isManualPullRefresh) {
		AppUtils.sendRequest(activity, 2101, getSession().getId(), isManualPullRefresh);
	}

	@Override
	protected final void onListViewCreated(ListView listView, LayoutInflater inflater) {
		// The 7dp header padding is converted to pixels for this screen's density.
		int padding = DisplayUtils.dpToPx(getActivity(), 7);

		headerText = new TextView(getActivity());
		headerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		headerText.setPadding(padding, padding, padding, padding);
		// The header is not selectable. The context menu code subtracts getHeaderViewsCount to
		// turn list positions back into item indexes.
		listView.addHeaderView(headerText, null, false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.notifications_context_menu, menu);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

		// Adjust for header view
		FbNotification notif = (FbNotification) items.get(info.position - getListView().getHeaderViewsCount());

		// Only type 0 notifications that have a target id keep the "zip it" option.
		if ((notif.type != 0)
				|| notif.getTargetId() == null) {
			menu.removeItem(R.id.menu_context_zip_it);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handledEvent = false;

		// Adjust for header view
		int position = ((AdapterContextMenuInfo) item.getMenuInfo()).position - getListView().getHeaderViewsCount();

		// Rejects positions outside items, for example the header row, which maps to -1.
		if (position >= 0 && position < items.size()) {

			final FbNotification notification = (FbNotification) items.get(position);

			switch (item.getItemId()) {
				case R.id.menu_context_view:
					// "View" sends the same press broadcast that openNotification uses for a
					// notification that is not zipped.
					sendNotificationBroadcast(notification.getNotificationId());
					handledEvent = true;
					break;
				case R.id.menu_context_zip_it:
					AlertDialog.Builder navigateAlert = new AlertDialog.Builder(getActivity());
					navigateAlert.setTitle(R.string.popup_zip_it);
					navigateAlert.setMessage(R.string.turn_off_notifications_message);
					navigateAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							FacebookRequestService service = getRequestService();
							// Confirming saves the notification through the service and then
							// refreshes the list.
							if(service!=null && notification!=null)
								service.saveNotification(notification);
							refresh();
						}
					});
					navigateAlert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

					navigateAlert.show();
					handledEvent = true;
					break;
				default:
					handledEvent = super.onContextItemSelected(item);
					break;
			}

		}
		return handledEvent;
	}

	@Override
	public void onStart() {
		super.onStart();
		updateHeaderText();
	}

	@Override
	public void onPause() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The exception is swallowed so onPause always reaches super.onPause().
		try {
			getActivity().unregisterReceiver(updateReceiver);
			getActivity().unregisterReceiver(markReadReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		getActivity().registerReceiver(updateReceiver, updateFinishedFilter);
		getActivity().registerReceiver(markReadReceiver, markReadFilter);
		// Reloading on every resume makes the list show whatever the service stored while the
		// fragment was paused.
		reloadNotifications();
		super.onResume();
	}

	/**
	 * Zipped items from the service, replaced on every successful reload and null before the first
	 * one. getView and openNotification pass it to containsItem.
	 */
	HashMap<String, ZippedItem> zippedItems = null;


	public final void markSelectedAsRead() {

		if (items != null) {
			// Builds a comma-separated id list of unread items, such as "a,b,". The substring
			// below drops the last comma to give "a,b".
			StringBuilder unreadReq = new StringBuilder();
			int count = 0;
			for (FbNotification item : (List<FbNotification>) items) {
				if (item.isUnread()) {
					unreadReq.append(item.getNotificationId()).append(",");
					count++;
				}
			}

			// Nothing is sent when no item is unread, which also avoids taking a substring of an
			// empty builder.
			if(count>0) {
				String notificationIds = unreadReq.substring(0, unreadReq.length()-1);

				getActivity().sendBroadcast(IntentFactory.createNotifPressIntent(notificationIds, getSession().getId(), false, false));

				// The progress shown here is ended by showProgress(true) in reloadNotifications,
				// which runs after the mark-read and update broadcasts come back.
				showProgress(false);
			}
		}
	}


	public final void updateHeaderText() {
		if (headerText != null) {
			StringBuilder sb = new StringBuilder();
			// Both preferences default to 0, and a line is left out when its value is 0. If only
			// the completed time exists, the text begins with the <br/>. If neither exists, the
			// header is empty.
			long attempted = preferences.getLong("last_attempted", 0), completed = preferences
					.getLong("last_update_notifications", 0);

			if (attempted > 0) {
				sb.append("<b>").append(getString(R.string.last_attempted_update)).append("</b>");
				sb.append(" ").append(AppUtils.formatDateTime(getAppContext(), new Date(attempted)));
			}
			if (completed > 0) {
				sb.append("<br/>").append("<b>").append(getString(R.string.last_completed_update)).append("</b>");
				sb.append(" ").append(AppUtils.formatDateTime(getAppContext(), new Date(completed)));
			}

			headerText.setText(Html.fromHtml(sb.toString()));
		}
	}

	@Override
	public final void loadItems(boolean isManualPullRefresh) {
		showProgress(false);

		// For an automatic load, stored notifications are reloaded first and the method stops if
		// there are any. A network request is made only when the store is empty or the user pulled
		// to refresh.
		if (!isManualPullRefresh) {
			reloadNotifications();
			if (items != null && !items.isEmpty()) {
				return;
			}
			showProgress(false);
		}

		// Request Notifications and then show them when finished
		requestNotifications(true);
	}

	@Override
	protected final void setupAdapter() {
		super.setAdapter(new FPlusListAdapter() {
			// The application context is captured once, when the adapter is built, and later used
			// to format each row's date.
			private Context context = null;
			{
				context = getAppContext();
			}

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				FbNotification item = (FbNotification) getItemAt(position);
				View v = convertView;

				// When the zipper preference is on (the default), zipped notifications are drawn
				// with the zipped_stream_item layout instead of the normal row.
				if (preferences.getBoolean("pref_zip_it_show_zipper", true) && item.containsItem(zippedItems)) {
					RelativeLayout zipperView = null;
					// A recycled view is reused only if it contains a zipper_view. Otherwise a
					// zipped row is inflated into the parent without being attached to it.
					if (v == null
							|| ((zipperView = (RelativeLayout) v.findViewById(R.id.zipper_view))) == null) {
						zipperView = null;
					}

					if (zipperView == null) {
						LayoutInflater inflater = getInflater();
						if (inflater == null) {
							return null;
						}
						v = inflater.inflate(R.layout.zipped_stream_item, parent, false);
					}

					final TextView detailView = (TextView) v.findViewById(R.id.zipped_detail);
					// The zipped detail text is shown unless the zipped-details preference is
					// turned off (default on).
					if (preferences.getBoolean("pref_zip_it_show_zipped_details", true)) {
						detailView.setText(item.getText());
						detailView.setVisibility(View.VISIBLE);
					} else {
						detailView.setVisibility(View.GONE);
					}

				} else {

					ImageView iconView = null;
					// Try to use recycled view
					if (v != null) {
						iconView = (ImageView) v.findViewById(R.id.icon);
						if (iconView == null) {
							v = null;
						}
					}

					// If were aren't re-using a view, inflate a new one
					if (v == null) {
						LayoutInflater inflater = getInflater();
						if (inflater == null) {
							return null;
						}
						v = inflater.inflate(R.layout.notification_list_item, null);
						iconView = (ImageView) v.findViewById(R.id.notif_icon);
					}

					// Icon by notification type
					switch (item.type) {
						case 0:
							iconView.setImageResource(R.drawable.notification);
							break;
						case 1:
							iconView.setImageResource(R.drawable.message);
							break;
						case 2:
							iconView.setImageResource(R.drawable.bday);
							break;
						case 3:
							iconView.setImageResource(R.drawable.friend);
							break;
						case 4:
							iconView.setImageResource(R.drawable.group);
							break;
						case 5:
							iconView.setImageResource(R.drawable.event);
							break;
						default:
							break;
					}

					// Bind Item to View
					TextView topLine = (TextView) v.findViewById(R.id.topLine);
					View unreadIndicator = v.findViewById(R.id.unread_indicator);
					// An unread notification gets a bold top line and a visible unread indicator.
					// Both are reset for read items so recycled rows do not carry the old state.
					if (item.isUnread()) {
						topLine.setTypeface(Typeface.DEFAULT_BOLD);
						unreadIndicator.setVisibility(View.VISIBLE);
					} else {
						topLine.setTypeface(Typeface.DEFAULT);
						unreadIndicator.setVisibility(View.GONE);
					}
					TextView bottomLine = (TextView) v.findViewById(R.id.bottomLine);


					topLine.setText(item.getText());
					bottomLine.setText(AppUtils.formatDateTime(context, item.getDate()));

					// Bind extra line (if we need to)
					TextView extraLine = (TextView) v.findViewById(R.id.extraLine);
					String body = item.getBody();
					// The extra line appears only when the notification has a body, and is hidden
					// otherwise so a recycled row does not show an old body.
					if (body != null) {
						extraLine.setText(body);
						extraLine.setVisibility(View.VISIBLE);
					} else {
						extraLine.setVisibility(View.GONE);
					}
				}

				return v;
			}
		});

	}

	/**
	 * Fires when mark-read finishes and asks for fresh notifications, so the updated read state is
	 * shown.
	 */
	private BroadcastReceiver markReadReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			requestNotifications(true);
		}
	};

	/**
	 * Fires when an update finishes. It refreshes the header times and reloads the list from the
	 * service.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			updateHeaderText();
			reloadNotifications();
		}
	};

	private void reloadNotifications() {
		FacebookRequestService service = getRequestService();
		if (service != null) {
			// Items are cleared before being refilled. If there is no service, the items stay as
			// they are and only the progress is ended.
			items.clear();

			// Make sure to update the zipped items
			zippedItems = service.getZippedItemMap();

			// Get the latest notifications
			List<FbNotification> data = service.getNotifications();
			// With the zipper preference on, every notification is kept and zipped ones get the
			// zipper layout. With it off, zipped ones are left out.
			if (preferences.getBoolean("pref_zip_it_show_zipper", true)) {
				// Show Zipper everywhere, so show all notifications
				items.addAll(data);
			} else {
				// Only show notifications which don't have zipper items
				Iterator<FbNotification> iterator = data.iterator();
				FbNotification notification;
				while(iterator.hasNext()) {
					notification = iterator.next();
					if(!notification.containsItem(zippedItems)) {
						items.add(notification);
					}
				}
			}

			setupAdapter();
		}

		showProgress(true);
	}

	private void sendNotificationBroadcast(String notificationId)
	{
		Intent intent = IntentFactory.createNotifPressIntent(notificationId, getSession().getId(), true, false);
		getActivity().sendBroadcast(intent);
	}

	private void openNotification(FbNotification notification) {
		// The launch behaviour defaults to "show_post" when the preference is not set.
		boolean showOnClick = preferences.getString("pref_zip_it_launch_behavior", "show_post").equals(
				"show_post");

		// A notification that is not zipped always sends a press broadcast. A zipped one does so
		// only under "show_post", and otherwise opens the zipped items screen.
		if (!notification.containsItem(zippedItems) || showOnClick) {
			// Notify the notification of it's press
			sendNotificationBroadcast(notification.getNotificationId());
		} else {
			startActivity(IntentFactory.createZippedItemsIntent(2));
		}

		// If we're a dialog then dismiss
		if (getShowsDialog()) {
			dismiss();
		}
	}

}
