package uk.co.senab.blueNotifyFree;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that Robolectric's activity shadow lacks: as on a device, showDialog(id, args)
 * creates the dialog through onCreateDialog(id, args) once per id, prepares it each time and shows
 * it. Registered for every run in robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceActivityShadow extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Map<Integer, Dialog> dialogs = reflector(Dialogs.class, this).getDialogForId();
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = reflector(ActivityDialogs.class, realActivity).onCreateDialog(id, args);
			if (dialog == null) {
				return false;
			}
			dialogs.put(id, dialog);
		}
		reflector(Dialogs.class, this).setLastShownDialogId(id);
		reflector(ActivityDialogs.class, realActivity).onPrepareDialog(id, dialog, args);
		dialog.show();
		return true;
	}

	@ForType(ShadowActivity.class)
	interface Dialogs {
		@Accessor("dialogForId")
		Map<Integer, Dialog> getDialogForId();

		@Accessor("lastShownDialogId")
		void setLastShownDialogId(Integer id);
	}

	@ForType(Activity.class)
	interface ActivityDialogs {
		Dialog onCreateDialog(int id, Bundle args);

		void onPrepareDialog(int id, Dialog dialog, Bundle args);
	}
}
