/*
 * Runs searches through a list fragment in the first pane and opens the results as profiles.
 * handleIntent passes a search intent's query to that fragment, or keeps it in pendingQuery when
 * the fragment isn't there yet. initAccount hands over a pending query once the layout is set. In
 * two-pane landscape a clicked result is shown in the second pane; otherwise a profile activity is
 * started.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.ProfileInfoFragment;
import uk.co.senab.blueNotifyFree.fragments.SearchListFragment;
import uk.co.senab.blueNotifyFree.model.SearchResult;

public class SearchActivity extends FPlusActivity implements SearchListFragment.OnSearchResultClickListener {

    /**
     * A query that arrived before the first pane existed; it is cleared once delivered.
     */
    private String pendingQuery;

    @Override
    protected final void initAccount(Bundle savedInstanceState, Account2 account) {
        setContentView(R.layout.activity_search);
        // Delivers a query that handleIntent could not hand over because the fragment was not
        // there yet.
        if (pendingQuery != null) {
            ((SearchListFragment) getFirstPane()).setQuery(pendingQuery);
            pendingQuery = null;
        }
    }

    @Override
    protected final Fragment createFirstFragment() {
        return new SearchListFragment();
    }

    @Override
    protected final int getNavIndex() {
        return -1;
    }

    @Override
    protected final void applyConfiguration(Configuration newConfig) {
        // The second pane is shown only in landscape. Single-pane layouts lack it, so the null
        // check skips them.
        ViewGroup secondPane = (ViewGroup) findViewById(R.id.second_pane);
        if (secondPane != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                secondPane.setVisibility(View.VISIBLE);
            } else {
                secondPane.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                SearchListFragment fragment = (SearchListFragment) getFirstPane();
                if (fragment != null) {
                    fragment.setQuery(query);
                } else {
                    // Held until initAccount sets the layout and can reach the fragment.
                    pendingQuery = query;
                }
            }
        }
    }

    @Override
    public final void onSearchResultClick(SearchResult result) {
        // Show the profile beside the results on a two pane layout in landscape
        if (!isSinglePane() && AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            ProfileInfoFragment infoFragment = (ProfileInfoFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.second_pane);
            if (infoFragment == null) {
                infoFragment = new ProfileInfoFragment();
                showFragment(R.id.second_pane, infoFragment, false);
            }
            // The search result is bound directly as the graph object, and an existing second-pane
            // fragment is reused rather than replaced.
            infoFragment.setGraphObject(result);
        } else {
            startActivity(IntentFactory.createProfileIntent(result.getId(), false));
        }
    }

}
