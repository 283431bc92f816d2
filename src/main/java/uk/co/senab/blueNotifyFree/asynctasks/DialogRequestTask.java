/*
 * Turns the callback's onStart and onSuccess into template hooks. onStart calls onRequestStart.
 * onSuccess calls onPrepareResult, dismisses the dialog if it is showing, and then calls onResult.
 * Both are final, so subclasses work only through the hooks.
 */
package uk.co.senab.blueNotifyFree.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public abstract class DialogRequestTask<T> extends FacebookRequestService.ResultCallback<T> {
	
	protected final ProgressDialog progressDialog;

	public DialogRequestTask(Handler h, Context context, boolean showDialog, String message) {
		super(h);
		
		// A dialog exists only when one is requested and a context is given. Otherwise the field
		// is null and onSuccess skips dismissal.
		if (showDialog && context != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
		} else {
			progressDialog = null;
		}
	}

	public DialogRequestTask(Handler h) {
		this(h, null, false, null);
	}

	@Override
	public final void onStart() {
		onRequestStart();
	}
	
	protected abstract void onRequestStart();

	@Override
	public final void onSuccess(T result) {
		onPrepareResult();

		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
		
		onResult(result);
	}
	
	protected abstract void onResult(T result);
	
	protected void onPrepareResult() {}
}
