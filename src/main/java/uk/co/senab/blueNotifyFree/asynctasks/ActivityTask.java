/*
 * Ties a request callback to an activity held only weakly, so a pending request does not keep the
 * activity alive. When showProgress is set, it calls updateProgress(false) on request start and
 * updateProgress(true) before the result is delivered. Both calls are skipped if the activity has
 * already been collected.
 */
package uk.co.senab.blueNotifyFree.asynctasks;

import java.lang.ref.WeakReference;

import uk.co.senab.blueNotifyFree.activity.FPlusActivityInterface;

public abstract class ActivityTask<T, F extends FPlusActivityInterface> extends DialogRequestTask<T> {

	final WeakReference<F> activityRef;
	final boolean showProgress;

	public ActivityTask(F activity) {
		this(activity, true);
	}

	public ActivityTask(F activity, boolean showProgress) {
		// The handler comes from the activity at construction, so the activity must be non-null
		// here even though it is held weakly afterwards.
		super(activity.getHandler());
		activityRef = new WeakReference<F>(activity);
		this.showProgress = showProgress;
	}

	@Override
	protected final void onRequestStart() {
		if (showProgress) {
			F activity = getActivity();
			if (activity != null) {
				activity.updateProgress(false);
			}
		}
	}

	protected final F getActivity() {
		return activityRef.get();
	}


	@Override
	protected final void onPrepareResult() {
		if (showProgress) {
			F activity = getActivity();
			if (activity != null) {
				activity.updateProgress(true);
			}
		}
	}
}
