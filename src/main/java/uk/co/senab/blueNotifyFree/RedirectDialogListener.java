package uk.co.senab.blueNotifyFree;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.lang.ref.WeakReference;

/**
 * Listener of a web dialog (FbDialog) that ends when its pages reach a success URL. The web
 * dialog reports each page through onPageStarted / onPageFinished; the first page the subclass's
 * isSuccessUrl accepts closes the dialog and calls onSuccess with the fragment that opened it
 * (held weakly, so a closed fragment is not kept alive). The dialog's own success redirect
 * (onComplete) counts as success too. Errors are shown and end the dialog like a cancel.
 */
public abstract class RedirectDialogListener implements Facebook.DialogListener {

	private final WeakReference<DialogFragment> fragment;
	private boolean finished;

	public RedirectDialogListener(DialogFragment fragment) {
		this.fragment = new WeakReference<DialogFragment>(fragment);
	}

	protected DialogFragment getFragment() {
		return fragment.get();
	}

	protected abstract boolean isSuccessUrl(String url);

	protected abstract void onSuccess(DialogFragment fragment, String url);

	/** Whether url ends the dialog; subclasses may hold success back until their work is done. */
	protected boolean endsDialog(String url) {
		return isSuccessUrl(url);
	}

	/** A page starts loading in the dialog's web view; true when it ended the dialog. */
	public boolean onPageStarted(Dialog dialog, WebView view, String url) {
		if (finished || url == null || !endsDialog(url)) {
			return false;
		}
		finish(dialog);
		DialogFragment f = getFragment();
		if (f != null) {
			onSuccess(f, url);
		}
		return true;
	}

	/** A page finished loading in the dialog's web view. */
	public void onPageFinished(Dialog dialog, WebView view, String url) {
	}

	/** Marks the dialog done and closes it. */
	protected void finish(Dialog dialog) {
		finished = true;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onComplete(Bundle values) {
		if (finished) {
			return;
		}
		finish(null);
		Uri.Builder url = Uri.parse("fbconnect://success").buildUpon();
		for (String key : values.keySet()) {
			url.appendQueryParameter(key, values.getString(key));
		}
		DialogFragment f = getFragment();
		if (f != null) {
			onSuccess(f, url.build().toString());
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
		showError(e.getMessage());
		onCancel();
	}

	@Override
	public void onDialogError(DialogError e) {
		showError(e.getMessage());
		onCancel();
	}

	@Override
	public void onCancel() {
		finished = true;
	}

	private void showError(String message) {
		DialogFragment f = getFragment();
		if (f != null && f.getActivity() != null && message != null) {
			AppUtils.showToast(f.getActivity(), message, false);
		}
	}
}
