package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * Friends' birthdays, soonest first (today's at the top). A friend opens their profile.
 */
public class BirthdayListFragment extends FPlusListFragment<User> {

	private FPlusListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.birthday);
	}

	@Override
	public void loadItems(boolean isManualPullRefresh) {
		new BirthdaysTask(getActivity()).execute();
	}

	@Override
	public final void onItemSelected(User friend) {
		startActivity(IntentFactory.createProfileIntent(friend.getId(), false));
	}

	@Override
	protected final void setupAdapter() {
		adapter = new FPlusListAdapter() {

			private final String imageKey = getTitle();

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				User friend = getItemAt(position);
				return PictureRow.bind(BirthdayListFragment.this, getInflater(), convertView, imageKey,
						friend.getId(), friend.getName(),
						AppUtils.formatDate("EEEE, MMMM d", nextBirthday(friend, Calendar.getInstance())));
			}
		};
		super.setAdapter(adapter);
	}

	/** The friend's next birthday, at midnight: today if it is today, else later this year or next. */
	static long nextBirthday(User friend, Calendar now) {
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, 0);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		long today = next.getTimeInMillis();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.set(Calendar.MONTH, friend.getBirthMonth() - 1);
		next.set(Calendar.DAY_OF_MONTH, friend.getBirthDayOfMonth());
		if (next.getTimeInMillis() < today) {
			next.add(Calendar.YEAR, 1);
		}
		return next.getTimeInMillis();
	}

	private final class BirthdaysTask extends FPlusAsyncTask {

		BirthdaysTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			showProgress(false);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			FacebookRequestService service = getRequestService();
			List<User> friends = service != null ? service.getUsers() : null;
			if (friends == null) {
				return null;
			}
			final Calendar now = Calendar.getInstance();
			List<User> sorted = new ArrayList<User>(friends);
			Collections.sort(sorted, new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					return Long.compare(nextBirthday(lhs, now), nextBirthday(rhs, now));
				}
			});
			return sorted;
		}

		@Override
		protected final void afterTask() {
			showProgress(true);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null && isAdded()) {
				items.clear();
				items.addAll((List<User>) result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
