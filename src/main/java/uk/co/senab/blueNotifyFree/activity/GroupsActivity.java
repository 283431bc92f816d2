package uk.co.senab.blueNotifyFree.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.GroupsListFragment;
import uk.co.senab.blueNotifyFree.model.Group;

/**
 * The user's groups (fplusfree://groups). A group opens its profile (wall, photos, members).
 */
public class GroupsActivity extends FPlusActivity implements GroupsListFragment.OnGroupClickListener {

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_groups);
	}

	@Override
	protected final Fragment createFirstFragment() {
		return new GroupsListFragment();
	}

	@Override
	public final void onGroupSelected(Group group) {
		startActivity(IntentFactory.createProfileIntent(group.getId(), false));
	}

	@Override
	protected final int getNavIndex() {
		return 6;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.menu_post);
		return true;
	}
}
