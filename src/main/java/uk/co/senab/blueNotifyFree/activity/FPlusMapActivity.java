package uk.co.senab.blueNotifyFree.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItem;
import android.view.View;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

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

	private final Handler handler = new Handler();
	private boolean bound;
	private FacebookRequestService service;
	private int loadingCount;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((FacebookRequestService.WeakServiceBinder<FacebookRequestService>) binder).get();
			loadCheckins(false);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Account2 account = AccountLookup.getActiveAccount(getApplicationContext());
		if (account == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		prefs = account.getPreferences(this);

		setUpContent();
		bound = bindService(new Intent(this, FacebookRequestService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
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
		if (service != null) {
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
		return service;
	}

	@Override
	public final Handler getHandler() {
		return handler;
	}

	@Override
	public final void updateProgress(boolean isEnding) {
		loadingCount = isEnding ? Math.max(0, loadingCount - 1) : loadingCount + 1;
		setProgressBarIndeterminateVisibility(loadingCount > 0);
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
