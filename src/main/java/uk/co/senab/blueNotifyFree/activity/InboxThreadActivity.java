/*
 * Hosts an inbox thread list in a dialog-style activity. Once the account loads, it checks for
 * chat permission. createFragments adds the list fragment to the content pane, and handleIntent
 * hands the serialized "thread" extra to that fragment. handleIntent dereferences listFragment, so
 * it relies on createFragments having run first.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.InboxThreadListFragment;
import uk.co.senab.blueNotifyFree.model.InboxThread;

public class InboxThreadActivity extends FPlusDialogFragmentActivity {

	InboxThreadListFragment listFragment;

	public InboxThreadActivity() {
		// Sets the inherited requiresAccount flag in the constructor, before any lifecycle
		// callback runs.
		requiresAccount = true;
	}

	@Override
	protected final void onLoadData(Account2 account) {
		// Without chat permission a dialog offers to re-authenticate. OK opens LoginActivity with
		// force_auth set, and cancelling finishes this activity instead of leaving it open without
		// access.
		if (account.needsChatPermission(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.new_chat_permission_message);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog,
								final int which) {
							// Let them allow the new permissions
							Intent i = new Intent(InboxThreadActivity.this,
									LoginActivity.class);
							i.putExtra("force_auth", true);
							i.putExtra("extra_from_messages", "true");
							startActivity(i);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public final void onCancel(DialogInterface dialog) {
					InboxThreadActivity.this.finish();
				}
			});
			builder.show();
		}
	}

	@Override
	public final void refresh(final boolean fromPTR) {
		// Empty
	}

	@Override
	protected final void createFragments() {
		listFragment = new InboxThreadListFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_pane, listFragment).commitAllowingStateLoss();
	}

	@Override
	protected final void handleIntent(final Intent intent) {
		// Get thread
		InboxThread thread = (InboxThread) getIntent().getSerializableExtra(
				"thread");

		if (thread != null) {
			listFragment.setThread(thread);
		}
	}

}
