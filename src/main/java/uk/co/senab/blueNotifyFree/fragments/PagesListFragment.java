/*
 * Lists pages of one kind, chosen by the "type" argument, which also picks the header title (likes
 * for 0, managed for 1). Each load starts a LoadPagesTask that carries the manual-refresh flag. In
 * the background the task asks the request service for pages of that type. The results replace the
 * items in place, and the adapter created by setupAdapter is notified. Selecting a page opens its
 * profile.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.Page;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class PagesListFragment extends FPlusListFragment {

	private final class LoadPagesTask extends FPlusAsyncTask {

		public LoadPagesTask(Context context) {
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
		protected final Object doInBackground(Object... args) {
			// The flag arrives as the only element of the Boolean array passed to execute. A
			// forced refresh needs a connection, but a normal load asks the service without
			// checking.
			Boolean forceRefresh = (Boolean) ((Boolean[]) args)[0];
			if (!forceRefresh || checkConnection()) {
				final FacebookRequestService service = getRequestService();
				if (service != null) {
					return service.getPages(forceRefresh, pageType);
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List<Page> pages = (List<Page>) result;
			super.onPostExecute(pages);

			// Skips the update when the fragment is no longer added by the time the task ends. The
			// items are changed in place, so the existing adapter only needs notifying.
			if (pages != null && isAdded()) {
				items.clear();
				items.addAll(pages);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Set by setupAdapter, and notified by LoadPagesTask when new pages arrive.
	 */
	private FPlusListAdapter adapter;

	/**
	 * Read from the arguments in onActivityCreated and passed to getPages, so the header and the
	 * loaded data always use the same type.
	 */
	private int pageType;

	@Override
	public final void onItemSelected(Serializable item) {
		Page page = (Page) item;
		openPage(page);
	}

	@Override
	public final void onItemSelected(Object item) {
		Page page = (Page) item;
		openPage(page);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Missing arguments fall back to type 0.
		pageType = getArguments() == null ? 0 : getArguments().getInt("type");

		switch (pageType) {
			case 0:
				setHeaderTitle(R.string.likes);
				break;
			case 1:
				setHeaderTitle(R.string.managed);
				break;
			// Any other type keeps whatever header title was already set.
			default:
				break;
		}
	}

	@Override
	public final void loadItems(boolean isManualPullRefresh) {
		// Fire a task which will do the loading
		new LoadPagesTask(getActivity()).execute(new Boolean[] { isManualPullRefresh });
	}

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {
			// The fragment title is read once, when the adapter is built, and given to setUrl as
			// its second argument for every row.
			private final String placeholderUrl = getTitle();

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;

				// Try to use recycled view
				AsyncImageView icon = null;
				// A recycled view without a left_icon has another layout, so it is dropped and a
				// new row is inflated.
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
				Page page = (Page) getItemAt(position);

				// Bind AsycImageView
				String iconUrl = AppUtils.getPictureUrl(true, page.getId(), 1);
				registerImage(icon);
				if (iconUrl != null) {
					icon.setUrl(iconUrl, placeholderUrl);
				}

				((TextView) v.findViewById(R.id.topLine)).setText(page.getName());
				((TextView) v.findViewById(R.id.bottomLine)).setText(page.getCategory());

				return v;
			}
		};

		// The adapter is stored in a field before being installed, so LoadPagesTask can notify
		// this same instance later.
		super.setAdapter(adapter);
	}

	private void openPage(Page page) {
		startActivity(IntentFactory.createProfileIntent(page.getId(), false));
	}

}
