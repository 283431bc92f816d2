/*
 * Supplies the widget's collection views with a PostWidgetFactory built from the application
 * context and request intent.
 */
package uk.co.senab.blueNotifyFree.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new PostWidgetFactory(getApplicationContext(), intent);
	}

}
