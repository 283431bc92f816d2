package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.base.FPlusBaseThemedDialogActivity;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * Host of one fragment in R.id.content_pane, shown as a dialog when showAsDialog is set. The
 * subclass adds its fragment in createFragments and reads its intent in handleIntent; it gets the
 * active account in onLoadData and FacebookRequestService through getService; once the service is
 * bound, loadData makes the first load and refresh(false) follows.
 */
public abstract class FPlusDialogFragmentActivity extends FPlusBaseThemedDialogActivity implements
		FPlusActivityInterface {

	/** The screen keeps the dialog window of its theme. */
	protected boolean showAsDialog;
	/** The fragment draws its own title, so the window has none. */
	protected boolean hasCustomContent;
	/** Without an active account the user is sent to the account screen. */
	protected boolean requiresAccount;

	private final ScreenSupport support = new ScreenSupport(new Runnable() {
		@Override
		public void run() {
			loadData();
			refresh(false);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Account2 account = ScreenSupport.activeAccount(this, requiresAccount);
		if (account == null && requiresAccount) {
			return;
		}

		if (hasCustomContent) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.activity_dialog_fragment);
		// The manifest gives these screens a dialog theme; unless shown as a dialog they fill the screen.
		if (!showAsDialog) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		if (getSupportFragmentManager().findFragmentById(R.id.content_pane) == null) {
			createFragments();
		}
		handleIntent(getIntent());

		if (account != null) {
			onLoadData(account);
		}
		support.bind(this);
	}

	@Override
	protected void onDestroy() {
		support.unbind(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/** Adds the screen's fragment to R.id.content_pane. */
	protected abstract void createFragments();

	protected void handleIntent(Intent intent) {
	}

	protected void onLoadData(Account2 account) {
	}

	protected void loadData() {
	}

	public void refresh(boolean force) {
	}

	public void onLoadingChanged(boolean loading) {
	}

	public final void onLoadFinished() {
		support.resetLoads();
		onLoadingChanged(false);
	}

	public final FacebookRequestService getService() {
		return support.getService();
	}

	public final boolean isActive() {
		return !isFinishing() && !isDestroyed();
	}

	@Override
	public final Handler getHandler() {
		return support.handler;
	}

	@Override
	public final void updateProgress(boolean isEnding) {
		onLoadingChanged(support.countLoad(isEnding));
	}

	@Override
	public void hideNavBar() {
	}
}
