/*
 * Hosts an album browser: a list of albums in the first pane and, per album, a grid of its photos.
 * Clicking an album shows the grid beside the list in two-pane landscape, or in place of the list
 * otherwise. Clicking a photo hands the photo list and its position to PhotoActivity. The second
 * pane is visible only in landscape, and initAccount puts the list back in the first pane if a
 * grid was left there.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.AlbumGridFragment;
import uk.co.senab.blueNotifyFree.fragments.AlbumsListFragment;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.Photo;

public class AlbumsActivity extends FPlusActivity implements AlbumGridFragment.OnAlbumPhotoClickListener,
        AlbumsListFragment.OnAlbumClickListener {
    @Override
    protected final void initAccount(Bundle savedInstanceState, Account2 account) {
        setContentView(R.layout.activity_album);
        
        Fragment frag = getFirstPane();
        AlbumsListFragment f;
        // A grid in the first pane means it was stacked over the list before recreation; popping
        // it synchronously makes getFirstPane return the list again, which the cast below relies
        // on.
        if (frag instanceof AlbumGridFragment) {
            getSupportFragmentManager().popBackStackImmediate();
            f = (AlbumsListFragment) getFirstPane();
        } else {
            f = (AlbumsListFragment) frag;
        }
        f.setUserId((String) null);
        // Selection persists only when list and grid can be seen together.
        f.setPersistentSelection(!isSinglePane());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // removeItem does nothing if the item is absent.
        menu.removeItem(R.id.menu_post);
        return true;
    }

    @Override
    protected final Fragment createFirstFragment() {
        return new AlbumsListFragment();
    }

    @Override
    protected final int getNavIndex() {
        return 10;
    }
    
    @Override
    protected final void applyConfiguration(Configuration config) {
        // findViewById returns null when the inflated layout has no second pane, so the visibility
        // switch is skipped.
        ViewGroup secondPane = (ViewGroup) findViewById(R.id.second_pane);

        if (secondPane != null) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                secondPane.setVisibility(View.VISIBLE);
            } else {
                secondPane.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onPhotoClick(List<Photo> photoList, int photoPos) {
        Intent i = new Intent(this, PhotoActivity.class);
        // The cast throws ClassCastException unless the list's runtime class is Serializable.
        i.putExtra("extra_album", (Serializable) photoList);
        i.putExtra("extra_photo_pos", photoPos);
        startActivity(i);
    }

    @Override
    public final void onAlbumClick(Album album) {
    	// Create AlbumGridFragment
        AlbumGridFragment gridFragment;
        FragmentManager fm = getSupportFragmentManager();
        
        // Check that we're not single paned, and in landscape
        if (!isSinglePane() && AppUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
        	// New fragment if we can't find existing
	    	gridFragment = (AlbumGridFragment) fm.findFragmentById(R.id.second_pane);
	    	// Reusing the grid already in the pane keeps repeated clicks from stacking grids;
	    	// commitAllowingStateLoss avoids the exception a plain commit throws after state has
	    	// been saved.
	    	if (gridFragment == null) {
	    		gridFragment = new AlbumGridFragment();
	    		fm.beginTransaction().add(R.id.second_pane, gridFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
	    	}
        } else {
        	// Create new gridFragment
        	gridFragment = new AlbumGridFragment();
        	showFirstFragment(gridFragment, true);
        }

    	// Set the album id
		gridFragment.setAlbumId(album.getId());
	}
}
