/*
 * Lists the user's favourites from the request service and passes the chosen one to the host
 * activity before closing. refresh starts FavouriteLoadTask, which shows progress, fetches the
 * favourites off the main thread, and on success stores them in items and rebuilds the adapter.
 * Each row shows the favourite's picture and name, with the bottom line hidden. Both
 * onItemSelected overloads funnel into finishWithFavourite.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.Favourite;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class PickFavouriteListFragment extends FPlusListFragment {

	public interface OnFavouriteClickListener {
		void onFavouriteClick(Favourite favourite);
	}

	/**
	 * Set by onAttach only when the host activity implements the interface, and otherwise null, in
	 * which case a pick just dismisses without a callback.
	 */
	OnFavouriteClickListener mListener;

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);

		// A host without the listener is accepted: the ClassCastException is ignored and mListener
		// is left unchanged.
		try {
			mListener = (OnFavouriteClickListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHeaderTitle(R.string.fave);
	}

	@Override
	public final void refresh(boolean isManualPullRefresh) {
		// The flag arrives in doInBackground as params[0]; true, a manual pull, makes the load
		// depend on checkConnection.
		new FavouriteLoadTask(getActivity()).execute(new Boolean[] { isManualPullRefresh });
	}

	@Override
	protected final void setupAdapter() {

		super.setAdapter(new FPlusListAdapter() {

			// Image cache name, read once from the fragment title when the adapter is built.
			private final String cacheName = getTitle();

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				AsyncImageView iconSmall = null;
				// A recycled row without a left_icon belongs to another layout, so it is dropped
				// and a fresh normal_list_item is inflated.
				if (convertView != null) {
					iconSmall = (AsyncImageView) convertView.findViewById(R.id.left_icon);
					if (iconSmall == null) {
						convertView = null;
					}
				}

				if (convertView == null) {
					// With no inflater a row cannot be built, so null is returned.
					if (getInflater() == null)
						return null;

					convertView = getInflater().inflate(R.layout.normal_list_item, null);

					iconSmall = (AsyncImageView) convertView.findViewById(R.id.left_icon);
				}

				final Favourite group = (Favourite) getItemAt(position);
				final String url = AppUtils.getPictureUrl(true, group.getId(), 1);

				registerImage(iconSmall);

				if (url != null) {
					iconSmall.setUrl(url, cacheName, false);
				}

				((TextView) convertView.findViewById(R.id.topLine)).setText(group.getName());
				((TextView) convertView.findViewById(R.id.bottomLine)).setVisibility(View.GONE);

				return convertView;
			}

		});

	}

	@Override
	public final void onItemSelected(Serializable item) {
		finishWithFavourite((Favourite) item);
	}

	@Override
	public final void onItemSelected(Object item) {
		finishWithFavourite((Favourite) item);
	}

	/**
	 * The listener, if any, is notified first; dismiss runs either way.
	 */
	private void finishWithFavourite(Favourite favourite) {
		if (mListener != null) {
			mListener.onFavouriteClick(favourite);
		}

		dismiss();
	}

	private final class FavouriteLoadTask extends FPlusAsyncTask {

		public FavouriteLoadTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Loads when this is not a manual pull, or when it is and checkConnection passes;
			// otherwise, or with no service, the result is null.
			if (!((Boolean[]) params)[0] || checkConnection()) {
				final FacebookRequestService service = getRequestService();
				if (service != null) {
					return service.getFavourites();
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			final List<Favourite> favourites = (List<Favourite>) result;

			// The base class sees the result first; a null result leaves items and the adapter as
			// they were.
			super.onPostExecute(favourites);

			if (favourites != null) {
				items = favourites;
				// The adapter is rebuilt, not just notified, so it is built on the new list.
				setupAdapter();
			}
		}
	}

}
