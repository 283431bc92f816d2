package uk.co.senab.blueNotifyFree;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import java.util.List;

/**
 * Listener of a web dialog opened on the mobile site's login page (login.php?next=<page>). Once
 * past the login, on the first page that loads it runs the subclass's getLoadUrl(data) (usually a
 * javascript: URL that fills in and submits a form), optionally under a progress dialog; the next
 * page isSuccessUrl accepts after that closes the dialog and calls onLoginComplete.
 */
public abstract class ProgressLoginDialogListener extends RedirectDialogListener {

	private final String data;
	private final boolean showProgress;
	private boolean loaded;
	private ProgressDialog progress;

	public ProgressLoginDialogListener(DialogFragment fragment, String data, boolean showProgress) {
		super(fragment);
		this.data = data;
		this.showProgress = showProgress;
	}

	protected abstract String getLoadUrl(String data);

	protected abstract void onLoginComplete(DialogFragment fragment);

	@Override
	protected final void onSuccess(DialogFragment fragment, String url) {
		onLoginComplete(fragment);
	}

	@Override
	protected boolean endsDialog(String url) {
		return loaded && isSuccessUrl(url);
	}

	@Override
	public void onPageFinished(Dialog dialog, WebView view, String url) {
		if (loaded || url == null || isLoginPage(url)) {
			return;
		}
		loaded = true;
		DialogFragment fragment = getFragment();
		Activity activity = fragment != null ? fragment.getActivity() : null;
		if (showProgress && activity != null) {
			progress = ProgressDialog.show(activity, null, activity.getString(R.string.posting), true);
		}
		view.loadUrl(getLoadUrl(data));
	}

	@Override
	protected void finish(Dialog dialog) {
		super.finish(dialog);
		dismissProgress();
	}

	@Override
	public void onCancel() {
		super.onCancel();
		dismissProgress();
	}

	private void dismissProgress() {
		if (progress != null) {
			if (progress.isShowing()) {
				progress.dismiss();
			}
			progress = null;
		}
	}

	private static boolean isLoginPage(String url) {
		List<String> segments = Uri.parse(url).getPathSegments();
		return !segments.isEmpty() && "login.php".equals(segments.get(0));
	}
}
