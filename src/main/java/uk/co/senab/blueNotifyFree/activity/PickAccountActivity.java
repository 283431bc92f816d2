/*
 * Lets the user choose which account a home-screen widget shows, reusing the login screen's
 * account list with its edit buttons hidden. The result starts as cancelled. Only choosing an
 * account stores that account for the widget, broadcasts a widget update, returns RESULT_OK with
 * the widget id and finishes.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.receivers.WidgetProvider;

public class PickAccountActivity extends LoginActivity {

	/**
	 * Stays 0 when the intent has no extras; with extras but no widget id it becomes
	 * INVALID_APPWIDGET_ID.
	 */
	private int appWidgetId = 0;

	{
		// An instance initializer, so the flag is set before any inherited lifecycle code runs.
		showEditButtons = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With RESULT_CANCELED set first, leaving without a choice leaves the widget unconfigured.
		setResult(Activity.RESULT_CANCELED);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		long accountCount = AccountLookup.getAccountCount(this);

		// With no accounts the user is sent to HomeActivity; with exactly one, that account is
		// chosen at once without waiting for a tap.
		if (accountCount == 0L) {
			Intent i = new Intent(this, HomeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else if (accountCount == 1L) {
			onAccountSelected(AccountLookup.getActiveAccount(this));
		}

		reloadAccounts();
	}

	@Override
	protected final void onAccountSelected(Account2 account) {
		AppUtils.showToast(this, "Starting widget for account: " + account.getName(), false);

		// The widget-to-account mapping is saved before the update broadcast, so the widgets
		// redraw with the new account.
		WidgetProvider.saveAccountForWidget(this, appWidgetId, account.getId());
		sendBroadcast(new Intent("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS"));

		Intent resultValue = getIntent();
		resultValue.putExtra("extra_result_account_id", account.getId());
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		setResult(Activity.RESULT_OK, resultValue);

		finish();
	}

	@Override
	protected final void showTapHint() {
		TextView tapHintTxt = (TextView) findViewById(R.id.tap_on_user_text);
		tapHintTxt.setVisibility(View.VISIBLE);
		tapHintTxt.setText("Tap on a user to set the widget");

	}

}
