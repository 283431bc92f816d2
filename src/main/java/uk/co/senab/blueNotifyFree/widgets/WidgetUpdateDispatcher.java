/*
 * Updates widgets by starting HoneycombWidgetIntentService once for every widget id. For widgets
 * whose account has a valid session, it can also start a stream update for that account. It keeps
 * no state, so broadcast and id-list calls behave the same apart from the startStream flag.
 */
package uk.co.senab.blueNotifyFree.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.receivers.WidgetProvider;
import uk.co.senab.blueNotifyFree.services.HoneycombWidgetIntentService;

import com.handmark.friendcaster.core.accounts.Account2;

public final class WidgetUpdateDispatcher implements WidgetUpdateHandler {

	@Override
	public boolean handleWidgetIds(Context context, int[] ids) {
		// Explicit id lists always request a stream refresh.
		return startServiceUpdates(context, ids, true);
	}

	private static boolean startServiceUpdates(Context ctx, int[] widgetIds,
			boolean startStream) {
		int maxIdx = widgetIds.length;
        Account2 acct;
		for (int idx = 0; idx < maxIdx; idx++) {
			acct = WidgetProvider.loadAccountForWidget(ctx, widgetIds[idx]);

			// The drawing service is started even when the account is null or its session is
			// invalid. The check only guards the stream request.
			Intent i = new Intent(ctx, HoneycombWidgetIntentService.class);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetIds[idx]);
			ctx.startService(i);

			if (acct != null && acct.isSessionValid(ctx, AppUtils.getApplicationId()) && startStream && acct != null) {
				i = new Intent("uk.co.senab.blueNotifyFree.DO_STREAM_UPDATE").setPackage(ctx.getPackageName());
				i.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", acct.getId());
				ctx.startService(i);
			}
		}
		return true;
	}

	@Override
	public boolean handleIntent(Context context, Intent intent) {
		final String action = intent.getAction();
		// See whether we should update all Widgets
		boolean doStreamUpdate = action
				.equals("uk.co.senab.blueNotifyFree.STREAM_UPDATE");
		boolean doWidgetUpdate = action
				.equals("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS");
		boolean handled = false;

		AppWidgetManager widgetManager;
		ComponentName thisWidget;
		int[] allWidgetIds;

		if (doStreamUpdate || doWidgetUpdate) {
			widgetManager = AppWidgetManager.getInstance(context);
			thisWidget = new ComponentName(context, WidgetProvider.class);
			allWidgetIds = widgetManager.getAppWidgetIds(thisWidget);

			// Update the widgets via the service
			startServiceUpdates(context, allWidgetIds, doWidgetUpdate);
			handled = true;
		}
		return handled;
	}

}
