/*
 * Shows the top-apps screen, whose first fragment is a TopAppsFragment, but only while AppUtils
 * reports the feature enabled; otherwise the activity closes itself during account setup. The
 * SeldaNia SDK is initialized on first use, and the orientation decides whether the second pane is
 * shown.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.seldania.sdk.SeldaNia;
import com.seldania.sdk.StoreType;
import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.TopAppsFragment;

/**
 * The Class TopAppsActivity.
 */
public class TopAppsActivity extends FPlusActivity {

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {

		// Finishing and returning here skips setContentView, so no layout is inflated when the
		// feature is off.
		if (!AppUtils.isTopAppsEnabled()) {
			finish();
			return;
		}
		// The isInitialized guard makes later launches reuse the existing SDK setup instead of
		// initializing it again.
		if (AppUtils.isTopAppsEnabled() && !SeldaNia.isInitialized()) {
			SeldaNia.initWithAppId("YOUR_SELDANIA_APP_ID", StoreType.GOOGLE_PLAY, this);
		}

		setContentView(R.layout.activity_top_apps);

		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu built by the base class is kept except for the post and refresh items, which
		// this screen does not offer.
		menu.removeItem(R.id.menu_post);
		menu.removeItem(R.id.menu_refresh);
		return true;
	}

	@Override
	protected final Fragment createFirstFragment() {
		return new TopAppsFragment();
	}

	@Override
	protected final int getNavIndex() {
		return 11;
	}

	@Override
	protected final void applyConfiguration(Configuration config) {
		// Layouts without a second_pane give null, and then nothing changes.
		ViewGroup secondPane = (ViewGroup) findViewById(R.id.second_pane);
		if (secondPane != null) {
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				secondPane.setVisibility(View.VISIBLE);
			} else {
				secondPane.setVisibility(View.GONE);
			}
		}
	}
}
