/*
 * Reuses the friends list as a picker: the second pane is hidden when the layout has one, and
 * tapping a friend returns that friend's id and name to the caller as RESULT_OK and closes.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.User;

public class PickFriendActivity extends FriendsActivity {

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		super.initAccount(savedInstanceState, account);

		// The null check covers layouts that have no second pane.
		final ViewGroup v = (ViewGroup) findViewById(R.id.second_pane);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onFriendClick(User friend) {
		Intent resultValue = getIntent();
		resultValue.putExtra("extra_result_friend_id", friend.getId());
		resultValue.putExtra("extra_result_friend_name", friend.getName());

		setResult(Activity.RESULT_OK, resultValue);

		finish();
	}
}
