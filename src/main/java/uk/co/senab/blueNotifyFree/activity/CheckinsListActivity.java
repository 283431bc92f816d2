/*
 * Lists the user's check-ins and opens a chosen one as a post, either beside the list in two-pane
 * landscape or as a separate dialog activity otherwise. Loading runs in CheckinsTask through the
 * service bound by the activity. onServiceReady triggers a refresh: a first unforced pass shows
 * stored check-ins, then a forced pass fetches fresh ones. The options menu opens a check-in
 * dialog fragment, replacing any one already showing.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotifyFree.fragments.CheckinFragment;
import uk.co.senab.blueNotifyFree.fragments.CheckinsListFragment;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;
import uk.co.senab.blueNotifyFree.model.Checkin;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class CheckinsListActivity extends FPlusActivity implements CheckinsListFragment.OnCheckinClickListener {
	
	/**
	 * Last list handed to the fragment; written only in onPostExecute.
	 */
	private List<Checkin> checkins;
	
	public CheckinsListActivity() {
		// The check-ins load through the activity's own service binding.
		enableBinding();
	}
	
	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
        setContentView(R.layout.activity_checkins);
        CheckinsListFragment f = (CheckinsListFragment) getFirstPane();
        f.setMultiPane(!isSinglePane());
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.places_menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_checkin:
                // Open post dialog for checkin
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Removing a dialog already tagged "checkin" in the same transaction keeps two
                // from stacking; addToBackStack lets Back close the new one.
                Fragment prev = fm.findFragmentByTag("checkin");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create dialog and display
                CheckinFragment frag = new CheckinFragment();
                frag.show(ft, "checkin");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
	
	@Override
	public final void refresh(boolean force) {
		// The boolean arrives as params[0] in doInBackground and decides whether the service
		// fetches fresh data.
		new CheckinsTask(this).execute(force);
	}

	@Override
	protected final Fragment createFirstFragment() {
		return new CheckinsListFragment();
	}

	@Override
	protected final int getNavIndex() {
		return 4;
	}
	
	@Override
	protected final void applyConfiguration(Configuration config) {
        ViewGroup secondPane = (ViewGroup) findViewById(R.id.second_pane);

        if (secondPane != null) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                secondPane.setVisibility(View.VISIBLE);
            } else {
                secondPane.setVisibility(View.GONE);
            }
        }
    }	
	
	private final class CheckinsTask extends FPlusAsyncTask {
		/**
		 * Starts as the requested flag but is set true when the unforced load comes back empty;
		 * onPostExecute reads it to decide on a second pass.
		 */
		private boolean forceRefresh = false;
		
		public CheckinsTask(Context context) {
			super(context);
		}

		@Override
		protected final void beforeTask() {
			updateProgress(false);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			forceRefresh = (Boolean) params[0];
			
			// Only forced loads require a connection; an unforced load goes straight to the
			// service.
			if (!forceRefresh || checkConnection()) {
				FacebookRequestService service = getService();
				if (service != null) {
					List<Checkin> checkins = service.getCheckins(forceRefresh);
					
					// Example: refresh(false) gets an empty list, so the service is asked again
					// with true; forceRefresh is then true and onPostExecute starts no further
					// pass.
					if (!forceRefresh && (checkins == null || checkins.size() == 0)) {
						forceRefresh = true;
						checkins = service.getCheckins(forceRefresh);
					}
					
					return checkins;
				}
			}
			
			// Null is returned when there is no service or a forced load finds no connection;
			// onPostExecute then leaves the list unchanged.
			return null;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			List<Checkin> res = (List<Checkin>) result;
			super.onPostExecute(res);
			
			if (res != null) {
				// Store checkins
				checkins = res;
				
				// Show the checkins in the list fragment
				CheckinsListFragment f = (CheckinsListFragment) getFirstPane();
				f.setCheckins(checkins);
				
				// After stored check-ins are shown, a forced pass follows; forced passes never
				// start another, so the chain stops at two.
				if (!forceRefresh) refresh(true);
			}
		}
		
		@Override
		protected final void afterTask() {
			CheckinsListFragment f = (CheckinsListFragment) getFirstPane();
			// The null check skips the update when no first pane is found.
			if (f != null) f.setLoaded(true);
			updateProgress(true);
		}
	}

	@Override
	public final void onServiceReady() {
		refreshIfBound();
	}
	
	@Override
	public final void onCheckinClick(Checkin checkin) {
		// applyConfiguration shows the second pane only in landscape, so two-pane portrait also
		// opens the separate activity.
		if (!isSinglePane()&& AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			PostFragment frag = new PostFragment();
			showFragment(R.id.second_pane, frag, false);
			// The fragment is given no post object, only the check-in's post id.
			frag.setPost((Post) null, checkin.getPostId());
        } else {
			startActivity(IntentFactory.createPostDialogIntent(checkin.getPostId(), false));
        }
	}
}
