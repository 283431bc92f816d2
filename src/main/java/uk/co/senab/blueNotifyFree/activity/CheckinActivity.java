/*
 * Shows the check-in fragment as a dialog-style activity, and answers shortcut-creation requests
 * with a launcher shortcut pointing back to itself.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.support.v4.view.Menu;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.CheckinFragment;

public class CheckinActivity extends FPlusDialogFragmentActivity {
	CheckinFragment checkinFragment;
	
	public CheckinActivity() {
		super();
		// Set in the constructor, so it is in place before onCreate or any other lifecycle method
		// runs.
		showAsDialog = true;
	}

	@Override
	protected final void handleIntent(Intent intent) {
		// Intercept if we have a shortcut intent
		String action = intent.getAction();
		if (action != null && Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			// Create the intent that launches this activity
			Intent newi = new Intent(Intent.ACTION_MAIN); 
			newi.setClassName(this, CheckinActivity.class.getName());
			newi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Result intent for the shortcut
			Intent returnIntent = new Intent();
			// Set the final intent and resource
			returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newi);
			returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.checkin));
			returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					ShortcutIconResource.fromContext(this, R.drawable.icon_home_checkins) );
					
			// Return result
			setResult(RESULT_OK, returnIntent);
			finish();
			return;
		}
	}
	
	@Override
	protected final void createFragments() {
		checkinFragment = new CheckinFragment();
		// commitAllowingStateLoss lets the add go through even if state has already been saved.
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, checkinFragment).commitAllowingStateLoss();
	}

    @Override
    public final void refresh(boolean force) {
        // No-op
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
