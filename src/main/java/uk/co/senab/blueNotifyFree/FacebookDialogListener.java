/*
 * Reports failures of the social network's dialogs to the user as toasts. Subclasses can override
 * the empty success and cancel callbacks.
 */
package uk.co.senab.blueNotifyFree;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/** The default listener of the social network's dialogs: errors are shown as toasts. */
public class FacebookDialogListener implements Facebook.DialogListener {

	private final Context context;

	public FacebookDialogListener(Context context) {
		// The application context lets a late toast avoid holding on to a closed screen.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onComplete(Bundle values) {
	}

	@Override
	public void onFacebookError(FacebookError e) {
		AppUtils.showToast(context, e.getMessage(), false);
	}

	@Override
	public void onDialogError(DialogError e) {
		AppUtils.showToast(context, e.getMessage(), false);
	}

	@Override
	public void onCancel() {
	}
}
