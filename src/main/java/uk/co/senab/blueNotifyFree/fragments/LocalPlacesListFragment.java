/*
 * Shows a list of places that the hosting activity supplies, with a search box in the list header
 * that sends cleaned queries back to that activity. The fragment fetches nothing itself: loadItems
 * does nothing, and setPlaces swaps in a new list and rebuilds the adapter. A selected row reaches
 * either onItemSelected overload, is cast to Place and is passed to the activity if it implements
 * OnPlaceClickListener. The search handler casts getActivity() to LocalPlacesActivity, so it needs
 * that activity as its host.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.LocalPlacesActivity;
import uk.co.senab.blueNotifyFree.model.Place;

public class LocalPlacesListFragment extends FPlusListFragment {

	/**
	 * The host activity may implement this callback to receive the Place behind a selected row.
	 */
	public interface OnPlaceClickListener {
		public void onPlaceClick(Place place);
	}

	/**
	 * Stays null when the host activity does not implement the interface, and onPlaceSelected
	 * checks for that.
	 */
	private OnPlaceClickListener mPlaceClickListener;

	private EditText mSearchField;
	private LinearLayout mHeaderView;

	@Override
	public final void onItemSelected(Serializable item) {
		onPlaceSelected((Place) item);
	}

	@Override
	public final void onItemSelected(Object item) {
		onPlaceSelected((Place) item);
	}

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is swallowed and the listener stays null, so selections are ignored
			// and attaching still succeeds.
			mPlaceClickListener = (OnPlaceClickListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	protected final void onListViewCreated(ListView listView, LayoutInflater inflater) {
		// Setup the header view
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.local_places_header, null);

		mSearchField = (EditText) mHeaderView.findViewById(R.id.search);
		mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// identifier of the action. This will be either the identifier you supplied,
				// or {@link EditorInfo#IME_NULL} if being called due to the enter key being
				// pressed.
				boolean processed = false;
				// Only the search IME action is handled. Any other action, including IME_NULL from
				// the enter key, returns false so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String query = view.getText().toString();
					query = AppUtils.cleanText(query);
					((LocalPlacesActivity) getActivity()).searchPlaces(query);
					// After a search the keyboard is closed, using the search field's window
					// token.
					hideKeyboard(mSearchField.getWindowToken());
					processed = true;
				}
				return processed;
			}
		});

		// The header is added as not selectable (false), so tapping the search box never produces
		// an item selection.
		listView.addHeaderView(mHeaderView, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Disable pull to refresh
		disablePullToRefresh();

		setHeaderTitle(R.string.places);
	}

	public final void setPlaces(List<Place> places) {
		// Only the list reference is replaced, and setupAdapter then builds a new adapter over it.
		items = places;
		setupAdapter();
	}

	@Override
	public final void loadItems(boolean isManualPullRefresh) {
		// Don't request anything from the server
	}

	@Override
	protected final void setupAdapter() {
		super.setAdapter(new FPlusListAdapter() {

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;

				// Try to use recycled view
				AsyncImageView icon = null;
				// A recycled view without a left_icon comes from a different layout, so it is
				// discarded and a fresh row is inflated below.
				if (v != null) {
					icon = (AsyncImageView) v.findViewById(R.id.left_icon);
					if (icon == null) {
						v = null;
					}
				}

				// If were aren't re-using a view, inflate a new one
				if (v == null) {
					LayoutInflater inflater = getInflater();
					if (inflater == null) {
						return null;
					}
					v = inflater.inflate(R.layout.normal_list_item, null);
					icon = (AsyncImageView) v.findViewById(R.id.left_icon);
				}

				// Bind Item to View
				Place place = (Place) getItemAt(position);

				// Bind AsycImageView
				String iconUrl = AppUtils.getPictureUrl(false, place.getId(), 1);
				registerImage(icon);
				if (iconUrl != null) {
					icon.setUrl(iconUrl);
				}

				((TextView) v.findViewById(R.id.topLine)).setText(place.getName());
				((TextView) v.findViewById(R.id.bottomLine)).setText(place.getCategory());

				return v;
			}

		});
	}

	private void onPlaceSelected(Place place) {
		if (mPlaceClickListener != null) {
			mPlaceClickListener.onPlaceClick(place);
		}
	}

}
