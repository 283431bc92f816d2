package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.FPlusActivity;
import uk.co.senab.blueNotifyFree.activity.FPlusMapActivity;
import uk.co.senab.blueNotifyFree.model.Checkin;

/**
 * Friends' recent check-ins. The host activity loads them and hands them over with setCheckins; a
 * pull on the list asks the host to load again, and a tap goes to the host's OnCheckinClickListener.
 */
public class CheckinsListFragment extends FPlusListFragment<Checkin> {

	public interface OnCheckinClickListener {
		void onCheckinClick(Checkin checkin);
	}

	private OnCheckinClickListener checkinClickListener;
	private FPlusListAdapter adapter;
	/** The last list handed over; shown once the list view exists. */
	private List<Checkin> checkins;
	private boolean loaded;

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		if (activity instanceof OnCheckinClickListener) {
			checkinClickListener = (OnCheckinClickListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.friends_recent_checkins);
		if (loaded) {
			setLoaded(true);
		}
	}

	@Override
	public final void onItemSelected(Checkin checkin) {
		if (checkinClickListener != null) {
			checkinClickListener.onCheckinClick(checkin);
		}
	}

	/** The host loads the check-ins; only a pull on the list asks it for a fresh load. */
	@Override
	public final void refresh(boolean isManualPullRefresh) {
		if (!isManualPullRefresh) {
			return;
		}
		Activity activity = getActivity();
		if (activity instanceof FPlusActivity) {
			((FPlusActivity) activity).refresh(true);
		} else if (activity instanceof FPlusMapActivity) {
			((FPlusMapActivity) activity).refreshContent();
		}
	}

	public final void setCheckins(List<Checkin> checkins) {
		this.checkins = checkins;
		if (items != null && adapter != null) {
			items.clear();
			if (checkins != null) {
				items.addAll(checkins);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** Ends the pull-to-refresh state and lets an empty list show its "nothing here" page. */
	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
		View root = getView();
		if (root == null) {
			return;
		}
		View pull = root.findViewById(R.id.pull_to_refresh_listview);
		if (loaded && pull instanceof PullToRefreshListView) {
			((PullToRefreshListView) pull).onRefreshComplete();
		}
		ListView list = getListView();
		if (list != null && list.getEmptyView() instanceof ViewFlipper) {
			((ViewFlipper) list.getEmptyView()).setDisplayedChild(loaded ? 0 : 1);
		}
	}

	/** Beside a second pane, the tapped check-in stays marked. */
	public final void setMultiPane(boolean multiPane) {
		setPersistentSelection(multiPane);
	}

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {

			private final String imageKey = getTitle();

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				Checkin checkin = getItemAt(position);
				return PictureRow.bind(CheckinsListFragment.this, getInflater(), convertView, imageKey,
						checkin.getAuthorId(), checkin.getAuthorName(), checkin.getSummary() + "\n"
								+ AppUtils.formatDate("MMM dd, yyyy h:mmaa", checkin.getTimeMillis()));
			}
		};
		if (checkins != null && items.isEmpty()) {
			items.addAll(checkins);
		}
		super.setAdapter(adapter);
	}
}
