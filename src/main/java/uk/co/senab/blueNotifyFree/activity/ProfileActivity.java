/*
 * Shows one graph object (user, page, group, event or app) as a set of pages: info, wall, albums,
 * photos, members, attendees and videos, picked by the object's type. handleIntent reads the
 * profile id from a custom-scheme URI or from a content URI's cursor. onServiceReady then loads
 * the object asynchronously, and the result tasks store it through setGraphObject, which rebuilds
 * the pages in onPostSaved. Events get a second load for their details, which rebuilds again.
 * Pages appear as action-bar tabs, or as list navigation when applyConfiguration sets
 * useStackedLayout. The object and the current tab survive recreation through the saved state
 * bundle.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.ScreenLock;
import uk.co.senab.blueNotifyFree.asynctasks.ActivityTask;
import uk.co.senab.blueNotifyFree.fragments.AlbumGridFragment;
import uk.co.senab.blueNotifyFree.fragments.AlbumsListFragment;
import uk.co.senab.blueNotifyFree.fragments.EventAttendeeFragment;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragment;
import uk.co.senab.blueNotifyFree.fragments.FPlusFragmentInterface;
import uk.co.senab.blueNotifyFree.fragments.GroupMembersFragment;
import uk.co.senab.blueNotifyFree.fragments.ProfileInfoFragment;
import uk.co.senab.blueNotifyFree.fragments.StreamListFragment;
import uk.co.senab.blueNotifyFree.fragments.VideosListFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.ActionBarPagerAdapter;
import uk.co.senab.blueNotifyFree.fragments.helpers.SpinnerTextAdapter;
import uk.co.senab.blueNotifyFree.fragments.helpers.TabPagerAdapter;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.Event;
import uk.co.senab.blueNotifyFree.model.FbApp;
import uk.co.senab.blueNotifyFree.model.Group;
import uk.co.senab.blueNotifyFree.model.IGraphObject;
import uk.co.senab.blueNotifyFree.model.Page;
import uk.co.senab.blueNotifyFree.model.Photo;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class ProfileActivity extends FPlusActivity implements AlbumGridFragment.OnAlbumPhotoClickListener,
        AlbumsListFragment.OnAlbumClickListener {

    /**
     * Null until a load or a restore supplies it; onPostSaved does nothing while it is null.
     */
    private IGraphObject graphObject;

    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;

    /**
     * Set only by handleIntent; onServiceReady loads this id when graphObject is missing or
     * carries a different id.
     */
    private String profileId = null;
    /**
     * Tab to select when building tabs, taken from the "tab" query parameter. Defaults to 1
     * (wall). It holds createFragment position numbers, not indexes among the visible tabs: 3
     * always means photos.
     */
    private int tabIndex = 1;
    /**
     * Pager position restored from saved state, or -1 when there is none. onPostSaved applies it
     * only when it is below the rebuilt page count.
     */
    private int savedTab = -1;

    /**
     * True selects list navigation fed by collected titles and fragments; false selects tabs
     * through tabAdapter.
     */
    private boolean useStackedLayout = false;

    // Fragments
    private ProfileInfoFragment infoFragment = null;
    /**
     * Each page fragment is created once and reused by createFragment, which rebinds it to the
     * current graphObject on every rebuild.
     */
    private AlbumsListFragment albumsFragment = null;
    private AlbumGridFragment albumGridFragment = null;
    private EventAttendeeFragment attendeeFragment = null;
    private GroupMembersFragment membersFragment = null;
    private VideosListFragment videosFragment = null;
    private StreamListFragment streamFragment = null;

    public ProfileActivity() {
        // Called in the constructor so it is in effect before any lifecycle callback runs.
        enableBinding();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // The Integer stored here is read back in initAccount with getInt under the same key.
            outState.putSerializable("current_tab", viewPager.getCurrentItem());
        }
        if (graphObject != null) {
            // The whole object is saved so that, after recreation, onServiceReady can skip the
            // load when the id still matches.
            outState.putSerializable("extra_graph_object", graphObject);
        }
    }

    @Override
    public final void onServiceReady() {
        // Reload when nothing is held or when the intent now names a different profile; otherwise
        // just rebuild the pages from the restored object.
        if (graphObject == null || !graphObject.getId().equals(profileId)) {
            getService().loadGraphObjectAsync(profileId, false, new ProfileObjectTask(this));
        } else {
            onPostSaved();
        }
    }

    @Override
    public final void refresh(boolean force) {
        // In single pane the first pane holds the content, otherwise the second. If that pane is
        // empty, the pager's current page is refreshed instead.
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                isSinglePane() ? R.id.first_pane : R.id.second_pane);
        if (fragment == null && tabAdapter != null && viewPager != null) {
            fragment = tabAdapter.getItem(viewPager.getCurrentItem());
        }

        // Fragments that don't implement FPlusFragmentInterface are skipped.
        if (fragment != null && fragment instanceof FPlusFragmentInterface) {
            ((FPlusFragmentInterface) fragment).refresh(force);
        }
    }

    /**
     * Called by both result tasks; every call rebuilds all pages.
     */
    final void setGraphObject(IGraphObject graphObject) {
        this.graphObject = graphObject;
        onPostSaved();
    }

    /**
     * The result arrives in ProfileEventTask, which replaces the object with the loaded Event and
     * triggers another rebuild.
     */
    final void loadEventDetails(IGraphObject graphObject) {
        FacebookRequestService service = getService();
        if (service != null) {
            service.loadEventAsync(graphObject.getId(), new ProfileEventTask(this));
        }
    }

    @Override
    protected final int getNavIndex() {
        return 1;
    }

    @Override
    protected final void applyConfiguration(Configuration newConfig) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The action bar title is shown only in landscape.
            bar.setDisplayShowTitleEnabled(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        // Only tablets without the extra-large flag switch modes: portrait uses list navigation
        // and landscape uses tabs, then the pages are rebuilt. Other devices keep useStackedLayout
        // false.
        if (AppUtils.isTablet(this)) {
            if (!getResources().getBoolean(R.bool.x_large_screen)) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    useStackedLayout = false;
                } else {
                    useStackedLayout = true;
                }
                onPostSaved();
            }
        }
    }

    @Override
    protected final void initAccount(Bundle savedInstanceState, Account2 account) {
        setContentView(R.layout.activity_profile);

        // The pager must be found before onPostSaved runs, since both navigation modes drive it.
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Restore the graph object if we were passed it
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("extra_graph_object")) {
                graphObject = (IGraphObject) savedInstanceState
                        .getSerializable("extra_graph_object");
            }
            if (savedInstanceState.containsKey("current_tab")) {
                // The -1 default matches the "no saved tab" value.
                savedTab = savedInstanceState.getInt("current_tab", -1);
            }
        }

        // An intent flagged with a failed upload shows a dialog. OK closes it, and Help opens a
        // help page through a view intent before closing.
        if (getIntent().getBooleanExtra("upload_failed", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.upload_failed).setMessage(R.string.upload_failed_message)
                    .setIcon(R.drawable.icon);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            builder.setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://www.helpsite.example/v5inapp/help-photos.htm"));

                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on finish, so the keyguard is re-enabled whenever the
        // activity leaves view.
        ScreenLock.reenableKeyguard();
    }

    @Override
    protected final void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // Two URI forms are accepted. The app's own scheme carries the id and tab as query
            // parameters. Any other URI is queried as content, and the id is read from the data1
            // column of the first row.
            String scheme = data.getScheme();

            if (scheme.equals("fplusfree")) {
                profileId = data.getQueryParameter("id");
                // A missing or non-numeric tab parameter makes parseInt throw, which leaves
                // tabIndex at its previous value.
                try {
                    tabIndex = Integer.parseInt(data.getQueryParameter("tab"));
                } catch (Exception e) {
                }
            } else {

                // With no rows, profileId keeps its previous value.
                Cursor cursor = managedQuery(data, null, null, null, null);
                if (cursor.moveToNext()) {
                    profileId = cursor.getString(cursor.getColumnIndex("data1"));
                }
                // The cursor is unmanaged before it is closed, so the activity no longer handles
                // it afterwards.
                stopManagingCursor(cursor);
                cursor.close();
            }
        }
    }

    @Override
    protected final void openPost() {
        // Nothing happens until the object has loaded.
        if (graphObject != null) {
            Intent i = IntentFactory.createPostToFeedIntent();
            i.putExtra("extra_result_friend_name", graphObject.getName());
            i.putExtra("extra_result_friend_id", graphObject.getId());

            // Post type codes: User 1, Event 4, Group 2, Page 3; any other type, such as FbApp, is
            // sent as 0.
            int type = 0;
            if (graphObject instanceof User) {
                type = 1;
            } else if (graphObject instanceof Event) {
                type = 4;
            } else if (graphObject instanceof Group) {
                type = 2;
            } else if (graphObject instanceof Page) {
                type = 3;
            }
            i.putExtra("extra_result_post_to_type", type);

            startActivity(i);
        }
    }

    @Override
    protected final void shareMedia(Uri mediaUri, int mediaType) {
        // Media is shared to the loaded object's id and ignored before loading.
        if (graphObject != null) {
            shareMediaTo(mediaUri, graphObject.getId(), mediaType);
        }
    }

    /**
     * Position numbers: 0 info, 1 wall, 2 albums, 3 photos, 4 attendees, 5 videos, 6 members. The
     * same numbers serve as tab tags and tabIndex values, and any other position returns null.
     * Cases 4 and 6 cast graphObject to Event and Group, so callers request them only for those
     * types, as onPostSaved does.
     */
    private FPlusFragment createFragment(int position) {
        FPlusFragment f = null;
        switch (position) {
            case 0:
                // Info
                if (infoFragment == null) {
                    infoFragment = new ProfileInfoFragment();
                }
                infoFragment.setGraphObject(graphObject);
                f = infoFragment;
                break;
            case 1:
                // Stream
                if (streamFragment == null) {
                    streamFragment = new StreamListFragment();
                }
                // The selection is kept highlighted only when a second pane exists to show it.
                streamFragment.setPersistentSelection(!isSinglePane());
                streamFragment.setUserAndReload(graphObject.getId());
                f = streamFragment;
                break;
            case 2:
                // Albums
                if (albumsFragment == null) {
                    albumsFragment = new AlbumsListFragment();
                }
                albumsFragment.setUserId(graphObject.getId());
                f = albumsFragment;
                break;
            case 3:
                // Photos
                if (albumGridFragment == null) {
                    albumGridFragment = new AlbumGridFragment();
                }
                // Groups load their photos by group id, everything else by user id.
                if (graphObject instanceof Group) {
                    albumGridFragment.setGroupId(graphObject.getId());
                } else {
                    albumGridFragment.setUserId(graphObject.getId());
                }
                f = albumGridFragment;
                break;

            case 4:
                // Event Attendees
                if (attendeeFragment == null) {
                    attendeeFragment = new EventAttendeeFragment();
                }
                attendeeFragment.setEvent((Event) graphObject);
                f = attendeeFragment;
                break;

            case 5:
                // Videos
                if (videosFragment == null) {
                    videosFragment = new VideosListFragment();
                }
                videosFragment.setQuery(graphObject.getId());
                f = videosFragment;
                break;

            case 6:
                // Group Members
                if (membersFragment == null) {
                    membersFragment = new GroupMembersFragment();
                }
                membersFragment.setGroup((Group) graphObject);
                f = membersFragment;
                break;
        }

        if (f != null) {
            // The header is hidden because the tab or list title already names the page.
            f.setHeaderShown(false);
        }

        return f;
    }

    @Override
    public final void onPhotoClick(List<Photo> photos, int index) {
        // The whole photo list goes along with the clicked index, so the viewer gets both the set
        // and the starting position.
        Intent i = new Intent(this, PhotoActivity.class);
        i.putExtra("extra_album", (Serializable) photos);
        i.putExtra("extra_photo_pos", index);
        startActivity(i);
    }

    /**
     * Rebuilds the whole navigation from graphObject. It runs after each load, on a tablet
     * configuration change, and when a restored object is reused. Pages are added in a fixed
     * order: info (single pane only), wall, albums, photos, members, attendees, videos, each only
     * if its flag holds. For example, a Group in single pane gets info, wall, photos and members;
     * an Event gets info, wall and attendees.
     */
    private void onPostSaved() {
        IGraphObject o = graphObject;

        if (o != null) {
            try {
                FragmentManager fm = getSupportFragmentManager();

                final boolean showAlbums = !(graphObject instanceof Event || graphObject instanceof Group || graphObject instanceof FbApp);
                final boolean showPhotos = !(graphObject instanceof Event || graphObject instanceof FbApp);
                final boolean showEvents = graphObject instanceof Event;
                final boolean showGroups = graphObject instanceof Group;
                final boolean showVideos = !(graphObject instanceof Event || graphObject instanceof FbApp || graphObject instanceof Group);
                final ActionBar bar = getSupportActionBar();

                // Cleared first; in stacked mode it stays null, which refresh checks before using
                // it.
                tabAdapter = null;
                ArrayList<String> titles = new ArrayList<String>();
                ArrayList<Fragment> fragments = new ArrayList<Fragment>();

                // Set the nav mode for the ActionBar
                if (useStackedLayout) {
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                } else {
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    // Old tabs are removed so that repeated rebuilds don't pile up duplicates.
                    bar.removeAllTabs();
                    tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), bar, viewPager);
                }

                // In single pane, info is one of the pages. In two-pane layout it lives in the
                // first pane, where it is found or created and then rebound.
                if (isSinglePane()) {
                    setTitle(graphObject.getName());

                    if (useStackedLayout) {
                        titles.add(getString(R.string.info));
                        fragments.add(createFragment(0));
                    } else {
                        // The last argument selects this tab when its position number equals
                        // tabIndex.
                        tabAdapter.addFragmentTab(
                                bar.newTab().setText(R.string.info).setTag(0), createFragment(0),
                                tabIndex == 0);
                    }

                } else {
                    // Info
                    ProfileInfoFragment infoFragment = (ProfileInfoFragment) fm
                            .findFragmentById(R.id.first_pane);
                    if (infoFragment == null) {
                        infoFragment = new ProfileInfoFragment();
                        fm.beginTransaction().replace(R.id.first_pane, infoFragment)
                                .commitAllowingStateLoss();
                    }
                    infoFragment.setGraphObject(graphObject);
                }

                // Stream
                if (useStackedLayout) {
                    titles.add(getString(R.string.wall));
                    fragments.add(createFragment(1));
                } else {
                    tabAdapter.addFragmentTab(
                            bar.newTab().setText(R.string.wall).setTag(1), createFragment(1),
                            tabIndex == 1);
                }

                // Albums
                if (showAlbums) {
                    if (useStackedLayout) {
                        titles.add(getString(R.string.albums));
                        fragments.add(createFragment(2));
                    } else {
                        tabAdapter.addFragmentTab(
                                bar.newTab().setText(R.string.albums).setTag(2),
                                createFragment(2), tabIndex == 2);
                    }
                }

                // Photos
                if (showPhotos) {
                    if (useStackedLayout) {
                        titles.add(getString(R.string.photos));
                        fragments.add(createFragment(3));
                    } else {
                        tabAdapter.addFragmentTab(
                                bar.newTab().setText(R.string.photos).setTag(3),
                                createFragment(3), tabIndex == 3);
                    }
                }

                // Group Members Option
                if (showGroups) {
                    if (useStackedLayout) {
                        titles.add(getString(R.string.members));
                        fragments.add(createFragment(6));
                    } else {
                        tabAdapter.addFragmentTab(
                                bar.newTab().setText(R.string.members).setTag(6),
                                createFragment(6), tabIndex == 6);
                    }
                }

                // Event Attendees Option
                if (showEvents) {
                    if (useStackedLayout) {
                        titles.add(getString(R.string.attendees));
                        fragments.add(createFragment(4));
                    } else {
                        tabAdapter.addFragmentTab(
                                bar.newTab().setText(R.string.attendees).setTag(4),
                                createFragment(4), tabIndex == 4);
                    }
                }

                // Videos
                if (showVideos) {
                    if (useStackedLayout) {
                        titles.add(getString(R.string.videos));
                        fragments.add(createFragment(5));
                    } else {
                        tabAdapter.addFragmentTab(
                                bar.newTab().setText(R.string.videos).setTag(5),
                                createFragment(5), tabIndex == 5);
                    }
                }

                // Hook the collected pages up to the list navigation
                if (useStackedLayout) {
                    // Titles and fragments were added in the same order, so entry n in the spinner
                    // shows page n in the pager.
                    bar.setListNavigationCallbacks(new SpinnerTextAdapter(this, titles),
                            new ActionBarPagerAdapter(getSupportFragmentManager(), bar, viewPager, fragments));
                }

                // The saved tab is applied only if it is a valid index for the pages just built.
                // For example, a saved 4 is dropped for an Event, which shows three pages in
                // single pane.
                int count = viewPager.getAdapter().getCount();
                if (savedTab != -1 && savedTab < count) {
                    viewPager.setCurrentItem(savedTab);
                }

            } catch (IllegalStateException e) {
            }
        }

    }

    /**
     * Returns profileId, which is still null until handleIntent sets it.
     */
    public final String onFiltersChanged() {
        return profileId;
    }

    /**
     * Opens the album's photo grid as a dialog on the back stack, removing any earlier one tagged
     * albumFrag first.
     */
    @Override
    public final void onAlbumClick(Album album) {
        String albumId = album.getId();
        AlbumGridFragment f = new AlbumGridFragment();
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("albumFrag");
            if (prev != null && prev.isAdded()) {
                ft.remove(prev);
            }
            // A back press then dismisses the dialog by popping this transaction.
            ft.addToBackStack(null);
            f.show(ft, "albumFrag");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // show only queues an asynchronous commit, so the id set here is already in place when the
        // fragment attaches.
        f.setAlbumId(albumId);
    }

    /**
     * Receives the object loaded for profileId in onServiceReady.
     */
    private static final class ProfileObjectTask extends ActivityTask {

        public ProfileObjectTask(ProfileActivity activity) {
            super(activity);
        }

        @Override
        protected final void onResult(Object result) {
            IGraphObject graphObject = (IGraphObject) result;
            if (graphObject != null) {
                ProfileActivity a = (ProfileActivity) getActivity();
                if (a != null) {
                    a.setGraphObject(graphObject);

                    // An event is stored and shown at once, then loaded again for its details.
                    if (graphObject instanceof Event) {
                        a.loadEventDetails(graphObject);
                    }
                }
            }
        }

    }

    /**
     * Receives the event details requested by loadEventDetails.
     */
    private static final class ProfileEventTask extends ActivityTask {

        public ProfileEventTask(ProfileActivity activity) {
            super(activity);
        }

        @Override
        protected final void onResult(Object result) {
            Event updated = (Event) result;
            if (updated != null) {
                ProfileActivity a = (ProfileActivity) getActivity();
                if (a != null) {
                    a.setGraphObject(updated);
                }
            }
        }

    }

}
