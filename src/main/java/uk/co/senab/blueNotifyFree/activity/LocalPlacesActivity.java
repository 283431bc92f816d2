/*
 * Lets the user pick a nearby place from a list built around the device's position. onLoadData
 * looks up the enabled network and GPS providers and seeds lastLocation from the last known fix.
 * refresh starts updates from whichever providers exist, and each better fix a listener accepts
 * triggers a background places search around lastLocation. Results are stored in places and pushed
 * into the list fragment, and tapping a place returns its id, name and coordinates to the caller.
 * Location updates stop in onPause, or once a fix is accurate and recent enough.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.fragments.LocalPlacesListFragment;
import uk.co.senab.blueNotifyFree.model.Place;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class LocalPlacesActivity extends FPlusDialogFragmentActivity implements
		LocalPlacesListFragment.OnPlaceClickListener {
	/**
	 * Best fix so far, written by both listeners and read by the search task. It is null until a
	 * last known location or the first update arrives.
	 */
	private Location lastLocation;
	private LocationManager locationManager;
	private LocationProvider gpsProvider;

	/**
	 * Each provider gets its own listener, and both use a 300 m accuracy threshold for stopping
	 * updates.
	 */
	private final LocationListener gpsListener = new LocationUpdateListener(
			300);

	private LocationProvider networkProvider;

	private final LocationListener networkListener = new LocationUpdateListener(
			300);

	private List<Place> places;

	private LocalPlacesListFragment listFragment;

	public LocalPlacesActivity() {
		requiresAccount = true;
	}

	@Override
	protected final void onLoadData(final Account2 account) {
		initLocationProviders();
		lastLocation = AppUtils.getLastKnownLocation(this);
	}

	@Override
	public final void refresh(final boolean fromPTR) {
		requestLocationUpdates();
	}

	public final void searchPlaces(final String query) {
		new PlacesSearchTask(this).execute(query);
	}

	@Override
	protected final void createFragments() {
		listFragment = new LocalPlacesListFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_pane, listFragment).commitAllowingStateLoss();
	}

	/**
	 * A provider is only fetched when enabled, so the field for a disabled one stays null.
	 * Exceptions from the manager are swallowed, leaving both fields as they were before the call.
	 */
	private void initLocationProviders() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		try {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkProvider = locationManager
						.getProvider(LocationManager.NETWORK_PROVIDER);
			}

			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsProvider = locationManager
						.getProvider(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
		}

		// With neither provider available, a dialog offers the location settings screen under
		// request code 32, which onActivityResult handles. Cancelling finishes the activity
		// instead.
		if (networkProvider == null && gpsProvider == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.enable_location_message);
			builder.setTitle(R.string.enable_location);
			builder.setIcon(R.drawable.icon);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(
								final DialogInterface dialog, final int which) {
							try {
								// If it's possible, show location settings
								startActivityForResult(
										new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS),
										32);

								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(
								final DialogInterface dialog, final int which) {
							dialog.dismiss();
							LocalPlacesActivity.this.finish();
						}
					});
			builder.show();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any return from the settings screen re-checks the providers and starts updates. Every
		// other result goes to the superclass.
		if (requestCode == 32) {
			// Try and initiate location providers again
			initLocationProviders();

			// Try and request location updates
			requestLocationUpdates();
		} else {
			// If we didn't get spoken too, just pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Make sure we remove location listeners
		removeLocationUpdates();
	}

	@Override
	protected final void loadData() {
		// A search runs here only when a last known fix exists; otherwise the list waits for the
		// first location update. onLoadFinished is called in both cases.
		if (lastLocation != null) {
			searchPlaces(null);
		}

		onLoadFinished();
	}

	/**
	 * A minimum time and distance of zero ask for every update a provider produces. A null
	 * provider is skipped, so nothing is requested when initLocationProviders found none.
	 */
	private void requestLocationUpdates() {
		try {
			if (networkProvider != null) {
				locationManager.requestLocationUpdates(
						networkProvider.getName(), 0l, 0, networkListener);
			}
			if (gpsProvider != null) {
				locationManager.requestLocationUpdates(gpsProvider.getName(),
						0l, 0, gpsListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both listeners are removed together whichever provider was active. locationManager stays
	 * null until initLocationProviders has run, hence the check.
	 */
	protected final void removeLocationUpdates() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(networkListener);
				locationManager.removeUpdates(gpsListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the accuracy limit in meters, compared against Location.getAccuracy, below which a fix
	 * is good enough to stop listening.
	 */
	private final class LocationUpdateListener implements LocationListener {
		private int accuracyMeters;

		public LocationUpdateListener(final int accuracyMeters) {
			this.accuracyMeters = accuracyMeters;
		}

		@Override
		public final void onLocationChanged(final Location location) {
			// A fix replaces the stored one if its accuracy radius is smaller, or if it is newer
			// and the stored one is no longer recent. Every accepted fix starts a new search.
			if (lastLocation == null
					|| (location.getAccuracy() < lastLocation.getAccuracy())
					|| (AppUtils.hasElapsed(lastLocation.getTime(), 450000L)
							&& location.getTime() > lastLocation.getTime())) {
				lastLocation = location;

				AppUtils.log("Got new location (" + location.getLatitude() + ","
						+ location.getLongitude() + "). Accuracy: "
						+ location.getAccuracy());

				// Try to load data with new location
				searchPlaces(null);

				// Stop listening once the fix is accurate and recent enough
				if (location.getAccuracy() <= accuracyMeters
						&& !AppUtils.hasElapsed(location.getTime(), 450000L)) {
					// removeLocationUpdates drops both listeners, so a good fix from either
					// provider ends updates from both. Example: a 50 m fix that has not aged past
					// the limit passes 50 <= 300 and stops listening.
					removeLocationUpdates();
					AppUtils.showToast(LocalPlacesActivity.this, getString(R.string.accuracy)
							+ ": " + Integer.toString((int) lastLocation.getAccuracy()) + "m.",
							true);
				} else {
					// Otherwise updates continue, and the toast shows the current accuracy and
					// asks the user to wait.
					AppUtils.showToast(LocalPlacesActivity.this, getString(R.string.accuracy)
							+ ": " + Integer.toString((int) lastLocation.getAccuracy()) + "m. "
							+ getString(R.string.toast_flow_wait_location),
							true);
				}
			}
		}

		@Override
		public final void onProviderDisabled(final String provider) {
			// Empty Implementation
		}

		@Override
		public final void onProviderEnabled(final String provider) {
			// Empty Implementation
		}

		@Override
		public final void onStatusChanged(final String provider,
				final int status, final Bundle extras) {
			// Empty Implementation
		}
	}

	/**
	 * Runs getPlacesNear off the UI thread, using lastLocation as it stands when the background
	 * step runs. Callers in this file pass a null query.
	 */
	private final class PlacesSearchTask extends FPlusAsyncTask {

		public PlacesSearchTask(final Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			LocalPlacesActivity.this.updateProgress(false);
		}

		@Override
		protected final Object doInBackground(final Object... args) {
			String arg = (String) args[0];

			List<Place> result = null;
			// Yields null, which leaves the list unchanged, when the task is inactive, the service
			// is missing or no fix is known yet.
			if (isActive()) {
				FacebookRequestService service = LocalPlacesActivity.this.getService();
				if (service != null && lastLocation != null) {
					result = service.getPlacesNear(arg,
							lastLocation.getLatitude(),
							lastLocation.getLongitude());
				}
			}
			return result;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			// A null result keeps the previous places. A non-null one is stored and handed to the
			// list fragment only while that fragment is attached.
			List<Place> places = (List<Place>) result;

			super.onPostExecute(places);

			// Update the result
			if (places != null) {
				LocalPlacesActivity.this.places = places;

				if (listFragment != null && listFragment.isAdded()) {
					listFragment.setPlaces(LocalPlacesActivity.this.places);
				}
			}
		}

		@Override
		protected final void afterTask() {
			LocalPlacesActivity.this.updateProgress(true);
		}

	}

	@Override
	public final void onPlaceClick(final Place place) {
		// We need to setResult to return the result
		Intent intent = new Intent();
		// Returns the place to the calling activity. Latitude and longitude are sent as strings
		// via Double.toString, so the receiver has to parse them.
		intent.putExtra("extra_result_friend_id",
				place.getId());
		intent.putExtra(
				"extra_result_friend_name",
				place.getName());
		intent.putExtra("extra_result_loc_lat",
				Double.toString(place.toLocation()
						.getLatitude()));
		intent.putExtra("extra_result_loc_long",
				Double.toString(place.toLocation()
						.getLongitude()));
		setResult(RESULT_OK, intent);
		finish();
	}
}
