/*
 * Acts on the choice made in the post-target dialog that the target button opens. The choice
 * either resets the target to the news feed, picks one friend through another activity, or shows a
 * favourite-list picker.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import uk.co.senab.blueNotifyFree.R;

final class PostToFeedFragment$7 implements DialogInterface.OnClickListener {

	PostToFeedFragment$7(PostToFeedFragment fragment) {
		this.fragment = fragment;
	}

	final PostToFeedFragment fragment;

	public final void onClick(DialogInterface dialog, int selection) {
		switch (selection) {
			case 0:
				// A null targetId means the post goes to the user's own feed. The tag button comes
				// back only once friend targets have loaded.
				fragment.targetId = null;
				fragment.targetButton.setText(R.string.newsfeed);
				fragment.messageInput.setAutoCompleteEnabled(true);
				if (fragment.friendTargets != null) {
					fragment.tagFriendButton.setVisibility(0);
				}
				break;
			case 1:
				// Request code 0 routes the picked friend to the single-target branch of
				// onActivityResult.
				fragment.startActivityForResult((new Intent("android.intent.action.VIEW", Uri.parse("fplusfree://pickfriend")))
						, 0);
				break;
			case 2: {
				PickFavouriteListFragment newFragment = new PickFavouriteListFragment();
				FragmentTransaction ft = fragment.getSupportFragmentManager().beginTransaction();
				// Any earlier picker under the same tag is removed, so only one is on screen.
				Fragment prev = fragment.getSupportFragmentManager().findFragmentByTag("favedialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				newFragment.show(ft, "favedialog");
				break;
			}
		}
	}
}
