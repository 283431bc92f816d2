/*
 * Common contract for updating widgets, either from explicit widget ids or from broadcast intents.
 */
package uk.co.senab.blueNotifyFree.widgets;

import android.content.Context;
import android.content.Intent;

public interface WidgetUpdateHandler {

	public boolean handleWidgetIds(Context context, int[] widgetIds);
	
	public boolean handleIntent(Context context, Intent intent);
	
}
