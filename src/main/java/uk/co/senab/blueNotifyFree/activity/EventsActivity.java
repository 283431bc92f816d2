/*
 * Shows events and birthdays for the active account. Single-pane screens get an events tab and a
 * birthday tab in a view pager; other screens get the two lists as first and second panes. A
 * refresh reaches only the visible tab in single-pane mode but both panes otherwise. Stopping the
 * activity re-enables the keyguard.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.ScreenLock;
import uk.co.senab.blueNotifyFree.fragments.BirthdayListFragment;
import uk.co.senab.blueNotifyFree.fragments.EventsListFragment;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.TabPagerAdapter;

public class EventsActivity extends FPlusActivity {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected final void initAccount(Bundle savedInstanceState, Account2 account) {

        setContentView(R.layout.activity_events);

        // Headers are hidden on both tab fragments, and the events tab is added selected so it
        // opens first.
        if (isSinglePane()) {
            findViewById(R.id.titles).setVisibility(View.GONE);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.removeAllTabs();

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), actionBar, viewPager);

            EventsListFragment eventsFragment = new EventsListFragment();
            eventsFragment.setHeaderShown(false);
            pagerAdapter.addFragmentTab(actionBar.newTab().setText(R.string.events), eventsFragment, true);
            BirthdayListFragment birthdayFragment = new BirthdayListFragment();
            birthdayFragment.setHeaderShown(false);
            pagerAdapter.addFragmentTab(actionBar.newTab().setText(R.string.birthday), birthdayFragment, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The post item from the inherited menu is dropped for this screen.
        menu.removeItem(R.id.menu_post);
        return true;
    }

    @Override
    public final void refresh(boolean force) {
        if (isSinglePane()) {
            // Only the page at viewPager.getCurrentItem() is refreshed; the other tab keeps its
            // data until it is refreshed while showing.
            FPlusFragment eventsFragment = (FPlusFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (eventsFragment != null) {
                eventsFragment.refresh(force);
            }
        } else {
            super.refresh(force);

            // The birthday pane is refreshed here after super.refresh, and a null pane is skipped.
            FPlusFragment birthdayFragment = (FPlusFragment) getSecondPane();
            if (birthdayFragment != null) {
                birthdayFragment.refresh(force);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        ScreenLock.reenableKeyguard();
    }

    @Override
    protected final Fragment createFirstFragment() {
        return new EventsListFragment();
    }

    @Override
    protected final Fragment createSecondFragment() {
        return new BirthdayListFragment();
    }

    @Override
    protected final int getNavIndex() {
        return 7;
    }

}
