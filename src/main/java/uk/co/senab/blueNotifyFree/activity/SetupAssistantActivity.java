/*
 * Runs the first-run setup screens as a title-less activity whose first fragment is a
 * SetupAssistantDialogFragment with its header hidden. Settings are applied through AppUtils when
 * the activity is destroyed or when a restart is confirmed, and the application's foreground flag
 * follows resume and pause. It also offers two dialogs: one restarts into HomeActivity, the other
 * sends the user to LoginActivity.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.view.Window;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.FPlusApplication;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.SetupAssistantDialogFragment;

public class SetupAssistantActivity extends FPlusActivity {

	/**
	 * applyTheme is cleared in the constructor, so it is already false before any lifecycle
	 * callback runs.
	 */
	public SetupAssistantActivity() {
		applyTheme = false;
	}

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_setup_assistant);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppUtils.applySettings(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		FPlusApplication app = (FPlusApplication) getApplicationContext();
		app.setInForeground(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		FPlusApplication app = (FPlusApplication) getApplicationContext();
		app.setInForeground(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected final Fragment createFirstFragment() {
		SetupAssistantDialogFragment fragment = new SetupAssistantDialogFragment();
		fragment.setHeaderShown(false);
		return fragment;
	}

	@Override
	protected final int getNavIndex() {
		return 0;
	}

	public final void showRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.restart_app);
		builder.setMessage(R.string.restart_app_summary);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// OK applies settings, starts HomeActivity with CLEAR_TOP, which removes
				// activities above an existing HomeActivity in the task, and then finishes this
				// one; Cancel only dismisses.
				AppUtils.applySettings(SetupAssistantActivity.this);

				Intent intent = new Intent(SetupAssistantActivity.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public final void showC2dmLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.c2dm_login);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SetupAssistantActivity.this, LoginActivity.class);
				// Both extras are the string "true", not booleans, so the receiver has to read
				// them as strings; this activity stays open underneath.
				intent.putExtra("c2dm", "true");
				intent.putExtra("extra_from_setup_assistant", "true");
				startActivity(intent);
			}
		});
		builder.show();
	}
}
