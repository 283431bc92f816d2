/*
 * Shows one event's guests grouped by reply (attending, maybe, declined, no reply), each group
 * under its own header, and opens a guest's profile when a row is picked. The event comes from
 * setEvent or from the saved-state bundle, and setupAdapter turns its four attendee maps into one
 * merged list. refresh does nothing and pull-to-refresh is switched off, so the list only shows
 * the event as it was given. Rows load avatars asynchronously and register them in the base
 * class's weak image set, which onDestroy walks.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.Event;

public class EventAttendeeFragment extends FPlusListFragment {

	/**
	 * Event being shown, saved under the "event" bundle key; while it is null, setupAdapter builds
	 * no list at all.
	 */
	private Event event;

	/**
	 * Both selection overloads cast to Event.Attendee, the type returned by
	 * AttendeeAdapter.getItem; the header rows are added with enabled set to false.
	 */
	@Override
	public final void onItemSelected(Serializable item) {
		openProfile((Event.Attendee) item);
	}

	@Override
	public final void onItemSelected(Object item) {
		openProfile((Event.Attendee) item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the event written by onSaveInstanceState; a later setEvent call replaces it.
		if (savedInstanceState != null && savedInstanceState.containsKey("event")) {
			event = (Event) savedInstanceState.getSerializable("event");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written only when present, which matches the containsKey check in onCreate.
		if (event != null) {
			outState.putSerializable("event", event);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The event object is the only data source, so there is nothing to pull.
		disablePullToRefresh();
	}

	/**
	 * Left empty: the list is built only by setupAdapter from the event already held.
	 */
	@Override
	public final void refresh(boolean showDialog) {
	}

	public final void setEvent(Event event) {
		this.event = event;
	}

	@Override
	protected final void setupAdapter() {
		// Without an event no adapter is set, so the list keeps whatever it showed before.
		if (event != null) {
			MergeAdapter list = new MergeAdapter();
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// Each of the four sections repeats the same steps: inflate a fresh header (one view
			// cannot appear twice in the list), set its title, add it as a row that is not
			// enabled, then add an adapter over that map. A null map drops both the header and the
			// section, while an empty map still shows its header with no rows.
			HashMap<String, Event.Attendee> attending = event.getAttendingAttendees();
			if (attending != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				TextView title = (TextView) header.findViewById(R.id.fragment_header_title);
				title.setText(R.string.rsvp_attending);
				list.addView(header, false);
				list.addAdapter(new AttendeeAdapter(attending));
			}

			HashMap<String, Event.Attendee> maybe = event.getMaybeAttendees();
			if (maybe != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				TextView title = (TextView) header.findViewById(R.id.fragment_header_title);
				title.setText(R.string.rsvp_maybe);
				list.addView(header, false);
				list.addAdapter(new AttendeeAdapter(maybe));
			}

			HashMap<String, Event.Attendee> declined = event.getDeclinedAttendees();
			if (declined != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				TextView title = (TextView) header.findViewById(R.id.fragment_header_title);
				title.setText(R.string.rsvp_declined);
				list.addView(header, false);
				list.addAdapter(new AttendeeAdapter(declined));
			}

			HashMap<String, Event.Attendee> noreply = event.getNoReplyAttendees();
			if (noreply != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				TextView title = (TextView) header.findViewById(R.id.fragment_header_title);
				title.setText(R.string.rsvp_noReply);
				list.addView(header, false);
				list.addAdapter(new AttendeeAdapter(noreply));
			}
			
			setAdapter(list);
		}
	}

	/**
	 * Opens the profile screen for the attendee's id, using the same intent factory as the events
	 * list.
	 */
	private void openProfile(Event.Attendee attendee) {
		Intent profile = IntentFactory.createProfileIntent(attendee.getId(), false);
		startActivity(profile);
	}

	/**
	 * Adapter over a single reply group, used once per non-null map in setupAdapter.
	 */
	private final class AttendeeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Event.Attendee> attendees;

		public AttendeeAdapter(HashMap<String, Event.Attendee> hashMap) {
			// Copies the map values into a list presized to the map so rows can be read by
			// position; the order follows HashMap iteration, so it is neither sorted nor stable
			// across maps.
			attendees = new ArrayList<Event.Attendee>(hashMap.size());
			attendees.addAll(hashMap.values());
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public final int getCount() {
			return attendees.size();
		}

		@Override
		public final Object getItem(int position) {
			return getAttendee(position);
		}

		private Event.Attendee getAttendee(int position) {
			return attendees.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The position is the id, so ids only mean something within one adapter.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			View root = convertView;
			if (root == null) {
				// A row is inflated only when there is no convertView; recycled rows are refilled
				// below.
				root = (LinearLayout) inflater.inflate(R.layout.event_attendee_list_item, null);
			}

			Event.Attendee attendee = getAttendee(position);

			AsyncImageView avatar = (AsyncImageView) root.findViewById(R.id.icon);
			// The URL is set on every call, so a recycled row shows this attendee's picture and
			// not the previous one's.
			avatar.setUrl(AppUtils.getPictureUrl(false, attendee.getId(), 1));
			registerImage(avatar);

			TextView textView = (TextView) root.findViewById(R.id.name);
			textView.setText(attendee.getName());

			return root;
		}
	}
}
