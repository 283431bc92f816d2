/*
 * Shows a picker fragment for a saved-images path in a dialog-styled activity. Back presses are
 * offered to the fragment first.
 */
package uk.co.senab.blueNotifyFree.activity;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.SavedImagesPickerListFragment;

public class SavedImagesPathPickerActivity extends FPlusDialogFragmentActivity {

    SavedImagesPickerListFragment fragment;

    public SavedImagesPathPickerActivity() {
        showAsDialog = true;
    }

    @Override
    public final void onLoadingChanged(boolean value) {
    }

    @Override
    protected final void createFragments() {
        fragment = new SavedImagesPickerListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content_pane, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // A false result means the fragment has nowhere left to go back to, so the activity
        // handles back as usual and closes.
        if (!fragment.navigateBack()) {
            super.onBackPressed();
        }
    }
}
