/*
 * Keeps the fragment's set of chosen friend-list ids in step with the multi-choice dialog built in
 * showLists.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotifyFree.model.FriendList;

final class PostToFeedFragment$6 implements DialogInterface.OnMultiChoiceClickListener {

	PostToFeedFragment$6(PostToFeedFragment fragment) {
		this.fragment = fragment;
	}

	final PostToFeedFragment fragment;

	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The index points into friendLists, the same list whose names filled the dialog rows.
		// Ticking adds the list's id and unticking removes it.
		FriendList friendList = (FriendList) fragment.friendLists.get(which);
		if (isChecked) {
			fragment.selectedFriendIds.add(friendList.getId());
		} else {
			fragment.selectedFriendIds.remove(friendList.getId());
		}
	}
}
