/*
 * Asks the activity's window to move action bar items to a split bar when the screen is narrow.
 */
package uk.co.senab.blueNotifyFree.platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class SDK14 {

	public static void enableSplitActionbar(Activity a) {
		a.getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
	}

}
