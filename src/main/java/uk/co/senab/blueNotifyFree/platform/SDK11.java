/*
 * Static wrappers over the API level 11 View methods for system UI visibility and layer type.
 */
package uk.co.senab.blueNotifyFree.platform;

import android.view.View;

public class SDK11 {

	public static void setSystemUiVisibility(View view, int value) {
		view.setSystemUiVisibility(value);
	}

	public static int getSystemUiVisibility(View view) {
		return view.getSystemUiVisibility();
	}

	/**
	 * A software layer turns off hardware drawing for this view only.
	 */
	public static void disableHWAcceleration(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

}
