/*
 * Runs a paged search through the request service and lists the results under a spinner that picks
 * the search type, passing a tapped result to the host activity. setQuery or a type change resets
 * paging and loads the first page, and reaching the last item loads the next one. SearchLoadTask
 * records the offset and searchGeneration when it starts and applies its result only if both still
 * match, so results for an older query, type or page are dropped. The list adapter is a
 * MergeAdapter with the spinner view ahead of SearchResultAdapter.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.SearchResult;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class SearchListFragment extends FPlusListFragment {

	private String searchQuery;

	private MergeAdapter sectionAdapter;

	/**
	 * nextOffset is the offset of the next page to request and loadedOffset the offset of the last
	 * request started; searchType is the spinner position passed to the search.
	 */
	private int nextOffset = 0, loadedOffset = 0, searchType = 0;

	/**
	 * Raised on each new query or reset; tasks compare it to discard stale results.
	 */
	private int searchGeneration = 0;

	public interface OnSearchResultClickListener {
		void onSearchResultClick(SearchResult result);
	}

	private OnSearchResultClickListener mListener;

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);

		try {
			mListener = (OnSearchResultClickListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		disablePullToRefresh();
		setLastItemListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public final void onLastItemVisible() {
				// Loads while nextOffset is 0, or once the last started page has come back and
				// advanced nextOffset. Example: after page 0 returns, next is 25 and loaded 0, so
				// a scroll starts the load at 25; until it returns both are 25 and further scrolls
				// are ignored.
				if (nextOffset == 0 || loadedOffset != nextOffset) {
					new SearchLoadTask(getActivity()).execute(new Boolean[] { false });
				}
			}
		});

	}

	public final void setQuery(String query) {
		this.searchQuery = query;
		searchGeneration++;

		setHeaderTitle(query);

		// Clears old results at once so the previous query's rows are not shown while the new one
		// loads.
		if (items != null && items.isEmpty() == false) {
			items.clear();
			refreshAdapter();
		}

		// Without a request service no load starts here.
		if (getRequestService() != null) {
			refresh(true);
		}
	}

	@Override
	public final void refresh(boolean fromCache) {
		if (searchQuery != null) {

			// fromCache restarts paging at the first page and invalidates running tasks; false
			// requests the page at nextOffset again.
			if (fromCache) {
				nextOffset = 0;
				loadedOffset = 0;
				searchGeneration++;
			}

			new SearchLoadTask(getActivity()).execute(new Boolean[] { true });
		}
	}

	@Override
	protected final void setupAdapter() {

		sectionAdapter = new MergeAdapter();

		final Spinner spinner = new Spinner(getActivity());
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.search_type));

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes R.array.search_type and is sent as is to the search.
				searchType = position;

				items.clear();
				refreshAdapter();

				refresh(true);
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The spinner is an enabled header row ahead of the results.
		sectionAdapter.addView(spinner, true);

		sectionAdapter.addAdapter(new SearchResultAdapter());

		super.setAdapter(sectionAdapter);

	}

	private void refreshAdapter() {
		if (sectionAdapter != null) {
			sectionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onItemSelected(Serializable item) {
		onResultSelected((SearchResult) item);
	}

	@Override
	public final void onItemSelected(Object item) {
		onResultSelected((SearchResult) item);
	}

	private void onResultSelected(SearchResult result) {
		if (mListener != null) {
			mListener.onSearchResultClick(result);
		}
	}

	/**
	 * Rows use normal_list_item; a recycled view without left_icon is discarded and inflated anew.
	 */
	private final class SearchResultAdapter extends FPlusListAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AsyncImageView iconSmall = null;
			if (convertView != null) {
				iconSmall = (AsyncImageView) convertView.findViewById(R.id.left_icon);
				if (iconSmall == null) {
					convertView = null;
				}
			}

			if (convertView == null) {
				if (getInflater() == null)
					return null;

				convertView = getInflater().inflate(R.layout.normal_list_item, null);

				iconSmall = (AsyncImageView) convertView.findViewById(R.id.left_icon);
			}

			final SearchResult group = (SearchResult) getItemAt(position);
			final String url = AppUtils.getPictureUrl(false, group.getId(), 1);

			registerImage(iconSmall);

			if (url != null) {
				iconSmall.setUrl(url);
			}

			((TextView) convertView.findViewById(R.id.topLine)).setText(group.getName());
			((TextView) convertView.findViewById(R.id.bottomLine)).setVisibility(View.GONE);

			return convertView;
		}

	}

	private final class SearchLoadTask extends FPlusAsyncTask {

		/**
		 * Taken from the task argument; true makes the search depend on checkConnection.
		 */
		private boolean refreshing = false;

		private int taskOffset, taskGeneration;

		public SearchLoadTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
			// Marks nextOffset as started and records it, with the current generation, for the
			// staleness check in onPostExecute.
			loadedOffset = nextOffset;
			taskOffset = loadedOffset;
			taskGeneration = searchGeneration;
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			refreshing = ((Boolean[]) params)[0];

			if (!refreshing || checkConnection()) {
				final FacebookRequestService service = getRequestService();
				if (service != null && searchQuery != null) {
					return service.search(searchQuery, searchType, nextOffset);
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			final List<SearchResult> groups = (List<SearchResult>) result;

			super.onPostExecute(groups);

			// A null result, a newer generation, or a newer page started since this task leaves
			// items alone.
			if (groups != null && taskGeneration == searchGeneration && taskOffset == loadedOffset) {
				// Pages step by 25: after a load at 0 the next request uses 25. A first page
				// replaces the results (the bind and the type spinner both load it), later pages
				// are appended.
				nextOffset = loadedOffset + 25;
				if (loadedOffset == 0) {
					items.clear();
				}
				items.addAll(groups);
				refreshAdapter();
			}
		}
	}

}
