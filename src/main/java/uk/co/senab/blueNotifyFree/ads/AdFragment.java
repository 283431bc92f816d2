/*
 * Hosts an AdView and passes fragment lifecycle events to it. onCreate makes a static call on
 * AdView with the activity and a raw config resource. onCreateView then creates the view, so
 * adView is null until then and every hook checks for that. Before each resume the view receives
 * purchase state, product name, app version, the active account's email and a phone or tablet
 * placement, and only then is its c() method called.
 */
package uk.co.senab.blueNotifyFree.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;
import com.cysario.adlib.AdView;

import java.sql.SQLException;

import net.robotmedia.billing.BillingController;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.User;

public class AdFragment extends Fragment {

	/** This is an {@link AdView} reference. */
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before onCreateView, so this static call cannot use the adView instance, which does
		// not exist yet.
		AdView.a(getActivity(),
				getActivity().getResources().openRawResource(R.raw.mss_ad_config));
	}

	@Override
	public void onResume() {
		super.onResume();

		// adView is null if onCreateView has not run, and then no lifecycle call reaches the view.
		if (adView != null) {
			Account2 account = AccountLookup.getActiveAccount(getActivity());
			// Stays empty when there is no active account, no stored user, or the query throws.
			String email = "";

			if (account != null) { 
				// Open the db using our helper
				DatabaseHelper dbHelper = DatabaseHelperProvider.getHelper(
						getActivity(), account.getId());

				try {
					User user = User.findById(dbHelper, account.getId());

					if (user != null) {
						email = user.getEmailAddress();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					// Released in finally so it matches the getHelper call even when findById
					// throws.
					DatabaseHelperProvider.releaseHelper(getActivity(), account.getId());
				}
			}

			// Re-read on every resume, so a completed purchase reaches the view the next time the
			// fragment resumes.
			adView.setPurchased(BillingController.isPurchased(getActivity(),
					"fc_pro_upgrade"));
			adView.setProductName("friendcaster");
			adView.setProductVersion(getAppVersion());
			adView.setEmail(email);

			// The placement id is "tablet" or "phone", as AppUtils.isTablet decides.
			if (AppUtils.isTablet(getActivity())) {
				adView.setPlacementId("tablet");
			} else {
				adView.setPlacementId("phone");
			}

			adView.c();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (adView != null) {
			adView.d();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (adView != null) {
			adView.a();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (adView != null) {
			adView.b();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adView != null) {
			adView.e();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		adView = new AdView(getActivity());
		return adView;
	}

	/**
	 * Returns the package's versionName, or "" if the package lookup throws NameNotFoundException.
	 */
	private String getAppVersion() {
		String appVersionName = "";
		try {
			Context context = getActivity().getApplicationContext();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersionName = pInfo.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return appVersionName;
	}
}
