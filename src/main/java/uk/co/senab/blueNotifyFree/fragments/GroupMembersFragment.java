/*
 * List of a group's members, loaded from the request service and opened as profiles when tapped.
 * setGroup must be called before a refresh, since refresh does nothing without a group or a
 * service. MembersTask delivers the result, which setMembers copies into the shared items list
 * before notifying the adapter created in setupAdapter.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.Group;
import uk.co.senab.blueNotifyFree.model.GroupMember;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

@SuppressWarnings("rawtypes")
public class GroupMembersFragment extends FPlusListFragment {

	private Group group;
	private MemberAdapter adapter;
	
	@Override
	public final void onItemSelected(Serializable member) {
		onMemberSelected((GroupMember) member);
	}
	
	public final void setGroup(Group group) {
		this.group = group;
	}
	
	final void setMembers(List<GroupMember> members) {
		// The existing list is refilled rather than replaced, because MemberAdapter reads items
		// through the base adapter; the notification then redraws the rows.
		items.clear();
		items.addAll(members);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void setupAdapter() {
		adapter = new MemberAdapter();
		setAdapter(adapter);
	}
	
	@Override
	public final void refresh(boolean loadMore) {
		FacebookRequestService request = getRequestService();
		
		if (group != null && request != null) {
			request.loadGroupMembersAsync(group.getId(), new MembersTask(this));
		}
	}
	
	private void onMemberSelected(GroupMember member) {
		// A tapped member opens a profile intent built from the member id.
		startActivity((IntentFactory.createProfileIntent(member.getId(), false)));
	}
	
	private static final class MembersTask extends FragmentTask {
		
		MembersTask(GroupMembersFragment fragment) {
			super(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onResult(Object results) {
			List<GroupMember> members = (List<GroupMember>) results;
			GroupMembersFragment fragment = (GroupMembersFragment) getFragment();
			
			// A null result, or a task whose fragment is gone, leaves the list as it is.
			if (fragment != null && members != null) {
				fragment.setMembers(members);
			}
		}
	}
	

	private final class MemberAdapter extends FPlusListFragment.FPlusListAdapter {

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			// Only a missing recycled row is inflated, from the attendee item layout.
			if (row == null) {
				row = (LinearLayout) super.getInflater().inflate(R.layout.event_attendee_list_item, null);
			}

			// The item's id builds the picture URL, and its name fills the row.
			GroupMember item = (GroupMember) super.getItemAt(position);
			AsyncImageView icon = ((AsyncImageView) row.findViewById(R.id.icon));

            final String profilePicUrl = AppUtils.getPictureUrl(false, item.getId(), 1);
			icon.setUrl(profilePicUrl);
			registerImage(icon);
			
			TextView name = (TextView) row.findViewById(R.id.name);
			name.setText(item.getName());

			return row;
		}
	}
}
