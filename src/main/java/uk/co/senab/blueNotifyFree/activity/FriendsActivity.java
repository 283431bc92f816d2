package uk.co.senab.blueNotifyFree.activity;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.FriendsGridFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.SpinnerTextAdapter;
import uk.co.senab.blueNotifyFree.model.FriendList;
import uk.co.senab.blueNotifyFree.model.User;

/**
 * The friends grid (fplusfree://friends). A friend opens their profile; PickFriendActivity
 * returns the friend instead. When the user has friend lists, the action bar offers them after
 * "all friends", and the grid shows the chosen list.
 */
public class FriendsActivity extends FPlusActivity implements FriendsGridFragment.OnFriendClickListener {

	public FriendsActivity() {
		enableBinding();
	}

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
	public void onServiceReady() {
		super.onServiceReady();
		new FriendListsTask().execute();
	}

	final void showFriendLists(final List<FriendList> lists) {
		ArrayList<String> names = new ArrayList<String>();
		for (FriendList list : lists) {
			names.add(list.getName());
		}
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		bar.setListNavigationCallbacks(new SpinnerTextAdapter(this, names), new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				Fragment grid = getSupportFragmentManager().findFragmentById(R.id.fragment_friends);
				if (grid instanceof FriendsGridFragment) {
					((FriendsGridFragment) grid).setFriendList(lists.get(position));
				}
				return true;
			}
		});
	}

	private final class FriendListsTask extends FPlusAsyncTask<Void, Void, List<FriendList>> {

		FriendListsTask() {
			super(FriendsActivity.this);
		}

		@Override
		protected void beforeTask() {
		}

		@Override
		protected List<FriendList> doInBackground(Void... params) {
			return getService() != null ? getService().getFriendLists(false) : null;
		}

		@Override
		protected void onPostExecute(List<FriendList> lists) {
			super.onPostExecute(lists);
			// Without friend lists there is nothing to choose from.
			if (lists != null && !lists.isEmpty() && !isFinishing()) {
				List<FriendList> choices = new ArrayList<FriendList>(lists.size() + 1);
				choices.add(FriendList.createAllFriendsEntry(FriendsActivity.this));
				choices.addAll(lists);
				showFriendLists(choices);
			}
		}

		@Override
		protected void afterTask() {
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
