/*
 * Ties a request callback to a fragment held by a weak reference. When showProgress is set, it
 * calls the fragment's showProgress(false) on start and showProgress(true) before the result. It
 * skips either call if the fragment is gone.
 */
package uk.co.senab.blueNotifyFree.asynctasks;

import java.lang.ref.WeakReference;

import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;

public abstract class FragmentTask<T, F extends FPlusFragment> extends DialogRequestTask<T> {

	final WeakReference<F> fragmentRef;
	final boolean showProgress;

	public FragmentTask(F fragment) {
		this(fragment, true);
	}

	public FragmentTask(F fragment, boolean showProgress) {
		// getHandler is called on the fragment right away, so a null fragment cannot be passed in.
		super(fragment.getHandler());
		fragmentRef = new WeakReference<F>(fragment);
		this.showProgress = showProgress;
	}

	/**
	 * Not final, unlike onPrepareResult, so subclasses may add their own start handling.
	 */
	@Override
	protected void onRequestStart() {
		if (showProgress) {
			F fragment = getFragment();
			if (fragment != null) {
				fragment.showProgress(false);
			}
		}
	}

	protected final F getFragment() {
		return fragmentRef.get();
	}


	@Override
	protected final void onPrepareResult() {
		if (showProgress) {
			F fragment = getFragment();
			if (fragment != null) {
				fragment.showProgress(true);
			}
		}
	}
}
