/*
 * Hosts a single UploadMediaFragment in the content pane and passes each incoming intent to it.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.UploadMediaFragment;

/**
 * The Class UploadPhotoVideoActivity.
 */
public class UploadPhotoVideoActivity extends FPlusDialogFragmentActivity {

	/** The media upload fragment. */
	private UploadMediaFragment uploadFragment;

	/**
	 * Instantiates a new upload photo video activity.
	 */
	public UploadPhotoVideoActivity() {
		hasCustomContent = true;
	}

	@Override
	public final void onLoadingChanged(boolean isSinglePane) {

	}

	@Override
	protected final void createFragments() {
		uploadFragment = new UploadMediaFragment();
		// commitAllowingStateLoss lets the add proceed even after the activity state has been
		// saved, at the cost of the transaction possibly not being restored.
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, uploadFragment).commitAllowingStateLoss();
	}

	@Override
	protected final void handleIntent(Intent intent) {
		// uploadFragment is set only in createFragments, so an intent handled before that throws a
		// NullPointerException.
		uploadFragment.handleIntent(intent);
	}
}
