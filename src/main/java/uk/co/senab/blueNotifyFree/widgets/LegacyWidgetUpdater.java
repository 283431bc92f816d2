/*
 * Keeps the app's widgets up to date for both broadcast intents and explicit widget id lists. For
 * each widget whose account has a valid session, it starts OlderWidgetIntentService with a post
 * position and can also request a stream refresh. A widget whose account fails the session check
 * is drawn as a prompt to configure it. handleIntent stores the target widget id and post index in
 * fields that updateWidgets reads, so handleWidgetIds reuses whatever the last intent set (0 at
 * first).
 */
package uk.co.senab.blueNotifyFree.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.MainPreferenceActivity;
import uk.co.senab.blueNotifyFree.receivers.WidgetProvider;
import uk.co.senab.blueNotifyFree.services.OlderWidgetIntentService;

import com.handmark.friendcaster.core.accounts.Account2;

public final class LegacyWidgetUpdater implements WidgetUpdateHandler {

	private int configuredWidgetId = 0;
	private int postIndex = 0;

	@Override
	public boolean handleIntent(Context ctx, Intent intent) {
		String action = intent.getAction();

		boolean doStreamUpdate = action
				.equals("uk.co.senab.blueNotifyFree.STREAM_UPDATE"), doWidgetUpdate = action
				.equals("uk.co.senab.blueNotifyFree.WIDGET_UPDATE_VIEWS");
		boolean handled = false;

		// Both default to 0 when the extra is absent. A widget id of 0 means no single widget is
		// targeted.
		postIndex = intent.getIntExtra("extra_index", 0);
		configuredWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		if (doStreamUpdate || doWidgetUpdate) {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);
			ComponentName thisWidget = new ComponentName(ctx,
					WidgetProvider.class);
			int[] allWidgetIds = widgetManager.getAppWidgetIds(thisWidget);

			// A stream refresh is requested only for WIDGET_UPDATE_VIEWS that is not aimed at one
			// widget. STREAM_UPDATE only redraws.
			updateWidgets(ctx, allWidgetIds, doWidgetUpdate
					&& configuredWidgetId == 0);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean handleWidgetIds(Context context, int[] widgetIds) {
		return updateWidgets(context, widgetIds, true);
	}

	private boolean updateWidgets(Context ctx, int[] widgetIds,
			boolean startStream) {
		Account2 acct;
		// A targeted widget replaces the whole id list, so only that widget is updated.
		if (configuredWidgetId != 0) {
			widgetIds = new int[] { configuredWidgetId };
		}
		
		int maxIdx = widgetIds.length;
		for (int idx = 0; idx < maxIdx; idx++) {
			acct = WidgetProvider.loadAccountForWidget(ctx, widgetIds[idx]);

			// A widget with no stored account gets neither a view nor a service.
			if (acct != null) {
				if (acct != null
						&& acct.isSessionValid(ctx, AppUtils.getApplicationId())) {
					// A negative index skips starting the drawing service for that widget.
					if (postIndex >= 0) {
						Intent i = new Intent(ctx,
								OlderWidgetIntentService.class);
						i.putExtra("extra_post_position", postIndex);
						i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
								widgetIds[idx]);
						ctx.startService(i);
					}
				} else {
					// Build the widget views asking the user to configure it
					RemoteViews mView = new RemoteViews(ctx.getPackageName(),
							R.layout.widget_layout);

					final Intent mIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("fplusfree://home"));
					mView.setOnClickPendingIntent(R.id.button_home,
							IntentFactory.createActivityPendingIntent(
									ctx.getApplicationContext(), mIntent));

					final Intent tIntent = new Intent();
					final PendingIntent gPendingIntent = IntentFactory
							.createActivityPendingIntent(
									ctx.getApplicationContext(), tIntent);
					mView.setOnClickPendingIntent(R.id.button_take_photo,
							gPendingIntent);
					mView.setOnClickPendingIntent(R.id.button_checkin,
							gPendingIntent);
					mView.setOnClickPendingIntent(R.id.button_post,
							gPendingIntent);
					mView.setOnClickPendingIntent(R.id.button_refresh,
							gPendingIntent);

					final Intent cIntent = new Intent(ctx,
							MainPreferenceActivity.class);
					mView.setOnClickPendingIntent(R.id.tap_configure_btn,
							IntentFactory.createActivityPendingIntent(
									ctx.getApplicationContext(), cIntent));

					// The post area is hidden and the configure area shown, so the configure
					// button is what the user sees.
					mView.setViewVisibility(R.id.post_layout, View.GONE);
					mView.setViewVisibility(R.id.configure_layout,
							View.VISIBLE);

					AppWidgetManager.getInstance(ctx).updateAppWidget(
							widgetIds[idx], mView);
				}

				// This is checked once per widget, so two widgets on the same account each start a
				// stream update service.
				if (acct != null && acct.isSessionValid(ctx, AppUtils.getApplicationId()) && startStream && acct != null) {
					Intent i = new Intent("uk.co.senab.blueNotifyFree.DO_STREAM_UPDATE").setPackage(ctx.getPackageName());
					i.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", acct.getId());
					ctx.startService(i);
				}
			}
		}
		return true;
	}

}
