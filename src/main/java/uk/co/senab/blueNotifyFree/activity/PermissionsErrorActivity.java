/*
 * Shows one dialog over an untitled window that tells the user to log in again, then closes.
 * onCreate requests the dialog by id and onCreateDialog builds it. Confirming opens LoginActivity
 * with forced authorisation; cancelling just finishes.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

import uk.co.senab.blueNotifyFree.R;

/**
 * Asks the user to log in again and offers to open the login screen with a
 * forced re-authorisation.
 */
public class PermissionsErrorActivity extends TrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before any content is attached, so it comes
		// right after the superclass call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Id 1234 is the only id that onCreateDialog builds itself; any other id goes to the
		// superclass.
		showDialog(1234, null);
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog;
		switch (id) {
			case 1234:
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Facebook Permissions");
				builder.setMessage("Unfortunately, due to changes in Facebook's application authorization page," +
						" you must login again.");
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dialog) {
						// Back or an outside touch closes the activity without opening the login
						// screen.
						finish();
					}
				});
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialog, final int which) {
						Intent intent = new Intent(PermissionsErrorActivity.this, LoginActivity.class);
						// LoginActivity reads this flag to force re-authorisation instead of
						// reusing the stored login.
						intent.putExtra("force_auth", true);
						startActivity(intent);
						dialog.dismiss();
						finish();
					}
				});
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
}
