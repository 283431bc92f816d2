/*
 * Hosts a friend-picking grid fragment and returns the picked id and name to the caller as an OK
 * result. initAccount registers the activity as the grid's listener and hides the third pane. The
 * menu drops the post item, and refresh requests are forwarded to the grid.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.PickFriendsGridFragment;

public class PickFriendsActivity extends FPlusActivity implements PickFriendsGridFragment.FPlusPickFriendsListener {

	private static final int	ID_HOME	= 2;

	@Override
	protected final int getNavIndex() {
		return ID_HOME;
	}

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_pick_friends);
		((PickFriendsGridFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_friends))
				.setListener(this);

		// Unlike PickFriendActivity, there is no null check, so this layout must contain a third
		// pane.
		final ViewGroup v = (ViewGroup) findViewById(R.id.third_pane);
		v.setVisibility(View.GONE);
	}

	@Override
	public final void onFriendsPicked(String id, String name) {
		Intent resultValue = getIntent();
		resultValue.putExtra("extra_result_friend_id", id);
		resultValue.putExtra("extra_result_friend_name", name);

		setResult(Activity.RESULT_OK, resultValue);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The inherited menu is kept except for the post item.
		menu.removeItem(R.id.menu_post);
		return true;
	}

	@Override
	public final void refresh(boolean loadFromCache) {
		((PickFriendsGridFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_friends))
				.refresh(loadFromCache);
	}

}
