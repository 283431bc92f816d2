// Stand-in for the ActionBar-fork support library's DialogFragment: a fragment that, when shown with
// show(), puts its view into a Dialog that follows the fragment's lifecycle; added to a container it
// behaves as a plain fragment.
package android.support.v4.app;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

public class DialogFragment extends Fragment {

	public static final int STYLE_NO_TITLE = android.app.DialogFragment.STYLE_NO_TITLE;

	private int style;
	private int theme;
	private boolean showsDialog;
	private int backStackId = -1;
	private Dialog dialog;
	private boolean dismissing;

	public void setStyle(int style, int theme) {
		this.style = style;
		this.theme = theme;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public boolean getShowsDialog() {
		return showsDialog;
	}

	public int show(FragmentTransaction transaction, String tag) {
		showsDialog = true;
		backStackId = transaction.add(this, tag).commitAllowingStateLoss();
		return backStackId;
	}

	public void dismiss() {
		if (dismissing) {
			return;
		}
		dismissing = true;
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			FragmentManager fm = getSupportFragmentManager();
			if (fm != null && added) {
				if (backStackId >= 0) {
					fm.popBackStackTo(backStackId);
					backStackId = -1;
				} else {
					fm.beginTransaction().remove(this).commitAllowingStateLoss();
				}
			}
		} finally {
			dismissing = false;
		}
	}

	@Override
	void performCreateView(LayoutInflater inflater, ViewGroup parent) {
		if (!showsDialog) {
			super.performCreateView(inflater, parent);
			return;
		}
		dialog = new Dialog(activity, theme);
		if (style == STYLE_NO_TITLE) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setOwnerActivity(activity);
		dialog.setOnDismissListener(d -> {
			// Closed by the user (back key, touch outside): the fragment goes too.
			if (d == dialog && !dismissing) {
				dismiss();
			}
		});
		view = onCreateView(LayoutInflater.from(dialog.getContext()), null, savedState);
		if (view != null) {
			dialog.setContentView(view);
		}
	}

	@Override
	void performStart() {
		super.performStart();
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	void performStop() {
		super.performStop();
		if (dialog != null) {
			dialog.hide();
		}
	}

	@Override
	void performDestroyView() {
		if (dialog != null) {
			Dialog d = dialog;
			dialog = null;
			d.dismiss();
		}
		super.performDestroyView();
	}
}
