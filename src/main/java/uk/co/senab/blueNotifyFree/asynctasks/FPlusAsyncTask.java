package uk.co.senab.blueNotifyFree.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;

/**
 * Common AsyncTask implementation for the app. Simplifies the process of
 * showing a progress dialog, and checking the network connection.
 */
public abstract class FPlusAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context context;
	protected ProgressDialog progressDialog;
	/**
	 * Starts true, so the no-connection toast appears only after checkConnection has run and found
	 * no network.
	 */
	private boolean connected = true;

	public FPlusAsyncTask(Context context, boolean showDialog, String message) {
		this.context = context;
		if (showDialog) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage(message);
		}
	}

	public FPlusAsyncTask(Context context) {
		this(context, false, null);
	}

	/**
	 * Shows the progress dialog if there is one, and then calls beforeTask().
	 */
	@Override
	protected final void onPreExecute() {
		// BadTokenException is ignored so that a dialog which cannot attach to its window does not
		// stop beforeTask.
		if (progressDialog != null) {
			try {
				progressDialog.show();
			} catch (WindowManager.BadTokenException e) {}
		}
		
		beforeTask();
	}

	/**
	 * Calls afterTask(), and then dismisses the progress dialog. If a network
	 * connection wasn't available, a Toast is shown.
	 */
	@Override
	protected void onPostExecute(Result result) {
		// afterTask runs before the dialog is dismissed, and failures while dismissing are
		// ignored.
		afterTask();

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}

		if (!connected) {
			AppUtils.showToast(context, context.getString(R.string.toast_err_no_connection), false);
		}
	}


	/**
	 * Call this from the task so onPostExecute knows whether to show the no-connection toast.
	 */
	protected final boolean checkConnection() {
		connected = AppUtils.isNetworkAvailable(context);
		return connected;
	}

	/**
	 * Called before AsyncTask is executed. Should be implemented to perform
	 * various tasks. Called in onPreExecute, which is called on the UI thread.
	 */
	protected abstract void beforeTask();

	/**
	 * Called after AsyncTask has been executed. Should be implemented to handle
	 * the completion of the task.
	 */
	protected abstract void afterTask();

}
