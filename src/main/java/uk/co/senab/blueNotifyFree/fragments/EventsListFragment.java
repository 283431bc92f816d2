/*
 * Lists the user's events, showing each one's picture, name, start time and own reply status, and
 * opens the event's page when one is picked. refresh starts an EventsTask, which fetches events
 * from the bound FacebookRequestService in the background. On the main thread the task then
 * replaces the inherited items and notifies the adapter made in setupAdapter. The task brackets
 * its work with showProgress calls, so the base class's loading counter goes up and back down.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.Event;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class EventsListFragment extends FPlusListFragment {

	/**
	 * Created in setupAdapter and notified in onPostExecute, so setupAdapter must run before any
	 * EventsTask finishes.
	 */
	private FPlusListAdapter adapter;

	@Override
	public final void onItemSelected(Serializable item) {
		openEvent((Event) item);
	}

	@Override
	public final void onItemSelected(Object item) {
		openEvent((Event) item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.events);
	}

	@Override
	public final void refresh(boolean showDialog) {
		// The flag is the task's only parameter; doInBackground reads it to decide whether to
		// check the connection first.
		new EventsTask(getActivity()).execute(new Boolean[] { Boolean.valueOf(showDialog) });
	}

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {

			// Both are read once, when the adapter is built: the title is passed as setUrl's
			// second argument and the subtitle as the key for getAttendingStatus. A null subtitle
			// leaves out the reply status.
			private final String imageKey = getTitle();
			private final String rsvpKey = getSubtitle();

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				AsyncImageView leftIcon = null;
				View root = null;

				// A convertView is reused only if it has a left_icon view, meaning it came from
				// normal_list_item; any other view is replaced by a freshly inflated row.
				if (convertView != null) {
					leftIcon = (AsyncImageView) convertView.findViewById(R.id.left_icon);
					if (leftIcon != null) {
						root = convertView;
					}
				}

				if (root == null) {
					if (getInflater() != null) {
						root = getInflater().inflate(R.layout.normal_list_item, null);
						leftIcon = (AsyncImageView) root.findViewById(R.id.left_icon);
					} else {
						// With no inflater the row cannot be built, and null goes back to the
						// list.
						return null;
					}
				}

				Event event = (Event) getItemAt(position);

				String iconUrl = AppUtils.getPictureUrl(true, event.getId(), 1);
				registerImage(leftIcon);
				// setUrl is skipped when no picture URL can be built for the event id.
				if (iconUrl != null) {
					leftIcon.setUrl(iconUrl, imageKey);
				}

				TextView topLine = (TextView) root.findViewById(R.id.topLine);
				topLine.setText(event.getName());

				TextView bottomLine = (TextView) root.findViewById(R.id.bottomLine);
				StringBuilder builder = new StringBuilder();
				// The pattern gives the month abbreviation, two-digit day, year and 12-hour time
				// with an AM/PM marker.
				builder.append(AppUtils.formatDate("MMM dd, yyyy h:mmaa", event.getStartTime()));

				if (rsvpKey != null) {
					// 0 = attending, 1 = declined, 2 = maybe, 3 = no reply
					int rsvpNumber = event.getAttendingStatus(rsvpKey);
					// A status of 3 (no reply) adds nothing. Statuses 0 to 2 add a separator and a
					// label, and the attending label is wrapped in <b>, which Html.fromHtml below
					// renders as bold.
					if (rsvpNumber != 3) {
						builder.append("  -  ");
						switch (rsvpNumber) {
							case 0:
								builder.append("<b>");
								builder.append(getString(R.string.rsvp_attending));
								builder.append("</b>");
								break;
							case 1:
								builder.append(getString(R.string.rsvp_declined));
								break;
							case 2:
								builder.append(getString(R.string.rsvp_maybe));
								break;
						}
					}
				}

				bottomLine.setText(Html.fromHtml(builder.toString()));

				return root;
			}
		};

		super.setAdapter(adapter);
	}

	/**
	 * Events open through the same profile intent as people, using the event id.
	 */
	private void openEvent(Event event) {
		Intent profile = IntentFactory.createProfileIntent(event.getId(), false);
		startActivity(profile);
	}

	private final class EventsTask extends FPlusAsyncTask {
		public EventsTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			EventsListFragment.this.showProgress(false);
		}

		@Override
		protected final void afterTask() {
			EventsListFragment.this.showProgress(true);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			Boolean[] paramsBool = (Boolean[]) params;
			// A refresh request with no connection returns null at once; a non-refresh request
			// skips the check.
			final boolean requestRefresh = paramsBool[0];

			if (requestRefresh) {
				if (!checkConnection()) {
					return null;
				}
			}

			FacebookRequestService requestService = getRequestService();
			// While the service is unbound the result is null, and onPostExecute leaves the list
			// unchanged.
			if (requestService != null) {
				return requestService.getEvents();
			}

			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			List<Event> events = (List<Event>) result;

			super.onPostExecute(events);

			// isAdded guards against the fragment having been detached while the task ran.
			if (events != null && isAdded()) {
				// items is the inherited list behind the adapter, so it is replaced as a whole
				// before the notification.
				items.clear();
				items.addAll(events);

				adapter.notifyDataSetChanged();
			}
		}
	}
}
