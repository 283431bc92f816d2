/*
 * App widget provider that links widget ids to accounts through default preferences under
 * "app_widget_<id>" keys. It hands updates to a handler chosen by platform version. onReceive
 * falls back to AppWidgetProvider's own dispatch only when the handler leaves the intent
 * unhandled, and that dispatch is what calls onUpdate. Deleting widgets removes their stored
 * account ids.
 */
package uk.co.senab.blueNotifyFree.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.android.util.AndroidVersion;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.widgets.LegacyWidgetUpdater;
import uk.co.senab.blueNotifyFree.widgets.WidgetUpdateDispatcher;
import uk.co.senab.blueNotifyFree.widgets.WidgetUpdateHandler;

public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * Replaced on every onReceive. onUpdate relies on it being set there first, since the base
	 * dispatch into onUpdate happens only after the assignment.
	 */
	private WidgetUpdateHandler widgetUpdater = null;
	
	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		//clean the preferences too
		
		int length=widgetIds.length;
		for (int i=0;i<length;i++) {
			// Each id is removed with its own commit; e.g. ids {4, 7} remove app_widget_4 and
			// app_widget_7.
			defaultSharedPreferences.edit().remove("app_widget_"+widgetIds[i]).commit();
		}
		
		super.onDeleted(context, widgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// API 11 and later use WidgetUpdateDispatcher; earlier versions use LegacyWidgetUpdater.
		if (AndroidVersion.SDK_INT >= 11) {
			widgetUpdater = new WidgetUpdateDispatcher();
		}
		else {
			widgetUpdater = new LegacyWidgetUpdater();
		}
		
		boolean handledIntent = widgetUpdater.handleIntent(context, intent);
		if (!handledIntent) {
			super.onReceive(context, intent);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Uses the handler set by the onReceive call that dispatched here. If it reports the ids
		// unhandled, the base onUpdate runs.
		boolean handledIntent = widgetUpdater.handleWidgetIds(context, appWidgetIds);
		if (!handledIntent) {
			super.onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}
	
	/**
	 * e.g. widget 4 with account "abc" stores app_widget_4 = "abc", which loadAccountForWidget
	 * reads back.
	 */
	public static void saveAccountForWidget(Context context, int widgetId, String accountId) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		defaultSharedPreferences.edit().putString("app_widget_"+widgetId, accountId).commit();
	}
	
	/**
	 * With no stored id the active account is returned. With a stored id, whatever getAccount
	 * returns for it is passed through.
	 */
	public static Account2 loadAccountForWidget(Context context, int widgetId) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String string = defaultSharedPreferences.getString("app_widget_"+widgetId, null);
		if (string != null) {
			return AccountLookup.getAccount(context, string);
		}
		else {
			return AccountLookup.getActiveAccount(context);
		}
	}

}
