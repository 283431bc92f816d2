package uk.co.senab.blueNotifyFree.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.FriendsGridFragment;
import uk.co.senab.blueNotifyFree.model.User;

/**
 * The friends grid (fplusfree://friends). A friend opens their profile; PickFriendActivity
 * returns the friend instead.
 */
public class FriendsActivity extends FPlusActivity implements FriendsGridFragment.OnFriendClickListener {

	@Override
	protected void initAccount(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_friends);
	}

	@Override
	public void onFriendClick(User friend) {
		startActivity(IntentFactory.createProfileIntent(friend.getId(), false));
	}

	/** The grid loads itself once bound; a forced refresh reloads it from the network. */
	@Override
	public void refresh(boolean force) {
		Fragment grid = getSupportFragmentManager().findFragmentById(R.id.fragment_friends);
		if (grid instanceof FPlusFragment) {
			if (force) {
				((FPlusFragment) grid).refresh(true);
			} else {
				((FPlusFragment) grid).refreshIfBound();
			}
		}
	}

	@Override
	protected int getNavIndex() {
		return 2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.menu_post);
		return true;
	}
}
