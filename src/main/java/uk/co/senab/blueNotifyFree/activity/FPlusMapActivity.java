package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItem;
import android.view.View;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.base.FPlusBaseThemedMapActivity;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * The map counterpart of FPlusActivity (list and map of check-ins). It resolves the active
 * account, lets the subclass lay out its screen in setUpContent, fills first_pane with the list
 * and second_pane with the map, binds FacebookRequestService and loads the check-ins once it is
 * bound: from the cache first (loadCheckins(false)), fresh on refreshContent().
 */
public abstract class FPlusMapActivity extends FPlusBaseThemedMapActivity implements FPlusActivityInterface {

	protected SharedPreferences prefs;

	private final ScreenSupport support = new ScreenSupport(new Runnable() {
		@Override
		public void run() {
			loadCheckins(false);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Account2 account = ScreenSupport.activeAccount(this, true);
		if (account == null) {
			return;
		}
		prefs = account.getPreferences(this);

		setUpContent();
		support.bind(this);
	}

	@Override
	protected void onDestroy() {
		support.unbind(this);
		super.onDestroy();
	}

	/** Lays out the screen (setContentView). */
	protected abstract void setUpContent();

	protected abstract Fragment createListFragment();

	protected abstract Fragment createMapFragment();

	/** Loads the check-ins: false reads the cache first, true asks the network. */
	public abstract void loadCheckins(boolean fromCache);

	/** What the refresh menu item does; by default a fresh load. */
	protected void reloadContent() {
		refreshContent();
	}

	/** A fresh load, once the service is bound. */
	public final void refreshContent() {
		if (support.getService() != null) {
			loadCheckins(true);
		}
	}

	/** After the layout is set, the panes it holds get the list and the map. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		FragmentManager fm = getSupportFragmentManager();
		if (findViewById(R.id.first_pane) != null && fm.findFragmentById(R.id.first_pane) == null) {
			fm.beginTransaction().add(R.id.first_pane, createListFragment()).commitAllowingStateLoss();
		}
		if (findViewById(R.id.second_pane) != null && fm.findFragmentById(R.id.second_pane) == null) {
			fm.beginTransaction().add(R.id.second_pane, createMapFragment()).commitAllowingStateLoss();
		}
	}

	public final Fragment getFirstPane() {
		return getSupportFragmentManager().findFragmentById(R.id.first_pane);
	}

	public final Fragment getSecondPane() {
		return getSupportFragmentManager().findFragmentById(R.id.second_pane);
	}

	/** One pane when the layout has no visible second pane. */
	public final boolean isSinglePane() {
		View second = findViewById(R.id.second_pane);
		return second == null || second.getVisibility() != View.VISIBLE;
	}

	public final FacebookRequestService getService() {
		return support.getService();
	}

	@Override
	public final Handler getHandler() {
		return support.handler;
	}

	@Override
	public final void updateProgress(boolean isEnding) {
		setProgressBarIndeterminateVisibility(support.countLoad(isEnding));
	}

	@Override
	public void hideNavBar() {
		View nav = findViewById(R.id.fragment_nav);
		if (nav != null) {
			nav.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				startActivity(new Intent("uk.co.senab.blueNotifyFree.action.LOGIN"));
				return true;
			case R.id.menu_refresh:
				reloadContent();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
