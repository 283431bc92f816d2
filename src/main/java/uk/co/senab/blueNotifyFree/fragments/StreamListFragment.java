/*
 * Shows a news feed of posts in a list, loads it page by page through FacebookRequestService, and
 * lets the user like, filter ("zip"), save, share, copy, remove and open posts. A load starts in
 * loadPosts. Its PageCallback first copies nextPageCursor into pendingCursor, then passes the
 * StreamPage to onPageLoaded. onPageLoaded replaces or appends items, sorts them and derives the
 * next cursor; reaching the last row repeats this when the three cursor fields allow it.
 * zippedItems is the shared filter map: loadZippedItems refills it before each load, and addPosts,
 * the context menus, openPost and PostListAdapter.getView all test posts against it. The static
 * callback classes reach the fragment through getFragment and skip their work when it returns
 * null.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.support.v4.view.MenuItem;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.util.DisplayUtils;
import com.dafruits.android.library.widgets.ExtendedListView;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.model.NewsFeedCategory;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.PostMedia;
import uk.co.senab.blueNotifyFree.model.StreamPage;
import uk.co.senab.blueNotifyFree.model.ZippedItem;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * Keeps its posts in the inherited items list, which PostListAdapter renders. It serves as the
 * click, long-click and scroll-position listener for its own rows, and as the SelectionListener
 * that keeps comment and like counts in step with other screens.
 */
public class StreamListFragment extends FPlusListFragment<Post> implements View.OnClickListener, View.OnLongClickListener,
                ExtendedListView.OnPositionChangedListener, uk.co.senab.blueNotifyFree.fragments.helpers.SelectionListener
{

        /**
         * Static, so one progress dialog slot is shared by every instance of this fragment.
         * onClick creates and shows it before requesting like names, and LikesCallback dismisses
         * it when the names arrive.
         */
        private static ProgressDialog likesDialog;

        /**
         * Category handed to loadStreamPageAsync; null means the plain news feed (see
         * isNewsFeedFilter). Each reload setter clears the other filter field, so setUserAndReload
         * and setCategoryAndReload never leave both userId and this set.
         */
        protected NewsFeedCategory feedCategory = null;

        /**
         * True when Wi-Fi was enabled at the last onResume or setupAdapter. getView reads it on
         * every row to decide whether a media post gets its full photo URL as well as the
         * thumbnail.
         */
        private boolean preferFullImages;

        /**
         * Id of the wall owner whose stream is shown. When non-null, loadPosts asks for that
         * user's stream instead of a category, and onActivityCreated sets the wall title. It is
         * saved under "uid".
         */
        private String userId = null;

        /**
         * Set in onAttach only when the host activity implements OnPostClickListener; openPost
         * hands clicks to it instead of calling showPost.
         */
        private OnPostClickListener postClickListener;

        /**
         * Set in onAttach when the host implements OnFilteredPostListener. refreshZipState then
         * lets the host react to a zip change instead of reloading filters here.
         */
        private OnFilteredPostListener filteredPostListener;

        /**
         * Set in onAttach when the host implements OnSavedPostListener; setPostSaved notifies it
         * after each save or unsave.
         */
        private OnSavedPostListener savedPostListener;

        /**
         * Zip filter entries keyed by string. loadZippedItems refills this map, and
         * Post.matchesFilter and Post.findMatchingKey read it to decide whether a post is hidden,
         * collapsed or unzippable.
         */
        private HashMap<String, ZippedItem> zippedItems;

        /**
         * Cursor whose page was last applied. onPageLoaded copies pendingCursor into it. The
         * load-more guard compares it with the other two cursors, so a page whose cursor was
         * already requested is not asked for twice.
         */
        private String lastRequestedCursor = null;

        /**
         * Copy of nextPageCursor taken by snapshotCursor when a request starts. It tells
         * onPageLoaded which cursor produced the page that arrives.
         */
        private String pendingCursor = null;

        /**
         * Cursor for the next page, computed by addPosts from the last sorted post. Null means the
         * next load is a full refresh: loadPosts then calls refreshNow, and onPageLoaded clears
         * items before adding.
         */
        private String nextPageCursor = null;

        /**
         * Loading row inside the list footer. It is invisible except while a further page is being
         * fetched. It is created in onListViewCreated, so it is null until the list view exists.
         */
        private ViewGroup loadingLayout;

        /**
         * Stops the last-item listener from starting a second page load. It is set when load-more
         * begins and cleared at the end of every onPageLoaded call, including calls with a null or
         * ignored page.
         */
        private boolean loadingMore = false;

        // Set once a page has been loaded; later pages are then handled
        // even while the fragment is not added
        private boolean hasLoadedPage = false;

        // Number of comments to show
        private static int commentPreviewLimit = 2;

        // Callback shortcut
        @Override
        public final void onItemSelected(Post item) {
                // Opens the reported post by the same zip, listener and fallback rules that
                // openPost applies to any open.
                openPost((Post) item);
        }

        /**
         * Creates the list and the filter map before any view, load or callback can touch them;
         * 256 is only an initial capacity, not a cap on posts.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // use items from FPlusListFragment
                items = new ArrayList<Post>(256);
                // Filled later by loadZippedItems; until then no post matches a filter.
                zippedItems = new HashMap<String, ZippedItem>();
        }

        /**
         * Writes the new comment count into the first post whose id matches and redraws visible
         * rows. With no match nothing changes. With no view yet, only the model is updated and the
         * next getView shows the count.
         */
        @Override
        public final void onSelected(String id, int commentCount) {
                // Refresh ListView if currently showing
                for (Post post : items) {
                        if (post.getId().equals(id)) {
                                post.setCommentCount(commentCount);

                                if (getView() != null) {
                                        getListView().invalidateViews();
                                }
                                break;
                        }
                }
        }

        /**
         * Same search as onSelected, but writes the like count; only the first post with the id is
         * touched.
         */
        @Override
        public final void onDeselected(String id, int likeCount) {
                // Refresh ListView if currently showing
                for (Post post : items) {
                        if (post.getId().equals(id)) {
                                post.setLikeCount(likeCount);

                                if (getView() != null) {
                                        getListView().invalidateViews();
                                }
                                break;
                        }
                }
        }

        /**
         * Set the filtering category, but do not reload posts.
         */
        public final void setFeedCategory(NewsFeedCategory category) {
                // Leaves userId and all three cursors untouched, so the next loadPosts keeps the
                // current paging and only the category argument changes.
                feedCategory = category;
        }

        /**
         * Set the filtering category and reload posts.
         */
        public final void setCategoryAndReload(NewsFeedCategory category) {
                // Clearing userId lets loadPosts reach the category branches. Nulling all three
                // cursors makes the next load a full refresh, which calls refreshNow and makes
                // onPageLoaded drop the old items.
                userId = null;
                feedCategory = category;
                lastRequestedCursor = null;
                pendingCursor = null;
                nextPageCursor = null;

                // If we're currently attached to a service, refresh
                if (getRequestService() != null) {
                        // Without a service nothing loads now; the new category is picked up the
                        // next time loadPosts runs.
                        refresh();
                }
        }

        /**
         * Set a user ID to filter on and reload posts.
         */
        public final void setUserAndReload(String uid) {
                // Mirrors setCategoryAndReload. userId takes priority in loadPosts, and
                // feedCategory is cleared so onSaveInstanceState stores only the user filter.
                userId = uid;
                feedCategory = null;
                lastRequestedCursor = null;
                pendingCursor = null;
                nextPageCursor = null;

                // If we're currently attached to a service, refresh
                if (getRequestService() != null) {
                        refresh();
                }
        }

        /**
         * Each cast is tried on its own, so a host may implement any subset of the three
         * interfaces. A failed cast leaves that field unchanged, and wherever a listener is null
         * the fragment uses its own handling.
         */
        @Override
        public void onAttach(SupportActivity activity) {
                super.onAttach(activity);

                // Post selection listener
                try {
                        postClickListener = (OnPostClickListener) activity;
                } catch (ClassCastException ee) {
                }

                // Filtered post selection listener
                try {
                        filteredPostListener = (OnFilteredPostListener) activity;
                } catch (ClassCastException ee) {
                }

                // Saved post listener
                try {
                        savedPostListener = (OnSavedPostListener) activity;
                } catch (ClassCastException ee) {
                }
        }

        /**
         * Saved ids are restored only into fields that are still null, so a user or category set
         * through the setters before this call takes precedence over the saved state.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);

                // If available, get the user id
                if (savedInstanceState != null) {
                        if (userId == null) {
                                userId = savedInstanceState.getString("uid");
                        }
                        if (feedCategory == null) {
                                feedCategory = (NewsFeedCategory) savedInstanceState.getSerializable("filter");
                        }
                }

                // Get The Theme Drawable
                Drawable drawable = getActivity().getTheme().obtainStyledAttributes(
                                new int[] { R.attr.streamListDivider }).getDrawable(0);

                // Set the divider
                ExtendedListView extendedListView = (ExtendedListView) getListView();
                // Uses a 2-pixel divider drawn with the theme's streamListDivider drawable, so the
                // divider follows the active theme.
                extendedListView.setDividerHeight(2);
                extendedListView.setDivider(drawable);

                // Registers this fragment so the list calls its a method with each position and
                // the panel's time label.
                extendedListView.setOnPositionChangedListener(this);

                // The scroll bar panel that shows a post time is attached only when this
                // preference is on, and it defaults to on; otherwise the listener above has no
                // label to fill.
                if (preferences.getBoolean("pref_news_feed_time_stamp", true)) {
                        extendedListView.setScrollBarPanel(R.layout.scrollbarpanel);
                }

                // Give list context menu
                registerForContextMenu(extendedListView);

                // Converts the dimension resource to whole pixels with Math.round, because
                // setFadingEdgeLength takes an int.
                extendedListView.setFadingEdgeLength(Math.round(getActivity()
                                .getResources()
                                .getDimension(R.dimen.stream_fading_edge_length)));

                /** setup the listener to enable load more */
                setLastItemListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                        // Fires when the last row becomes visible. It starts a load-more only
                        // after the guards below pass.
                        @Override
                        public final void onLastItemVisible() {
                                // Ensure we don't trigger multiple times
                                if (loadingMore == false) {
                                        // Loads a further page only when no request is in flight
                                        // and a fresh cursor exists. Example: after the first
                                        // page, pendingCursor and lastRequestedCursor are null and
                                        // nextPageCursor is "89", so the test passes. At request
                                        // start pendingCursor becomes "89", which differs from
                                        // lastRequestedCursor, so triggers are refused until
                                        // onPageLoaded sets lastRequestedCursor to "89". If that
                                        // page was empty, nextPageCursor stays "89", equals
                                        // lastRequestedCursor, and paging stops.
                                        if ((pendingCursor == null || pendingCursor.equals(lastRequestedCursor))
                                                        && nextPageCursor != null
                                                        && !nextPageCursor.equals(lastRequestedCursor)) {
                                                // Set before the request so a second visibility
                                                // event during the load is ignored; onPageLoaded
                                                // resets it.
                                                loadingMore = true;
                                                loadingLayout.setVisibility(View.VISIBLE);
                                                // Selecting the adapter count, which includes the
                                                // footer, scrolls to the end so the now-visible
                                                // loading row is on screen.
                                                getListView().setSelection(getListView().getAdapter().getCount());
                                                // nextPageCursor is non-null here, so loadPosts
                                                // skips refreshNow and onPageLoaded appends instead
                                                // of clearing; true is passed as the
                                                // alwaysRefreshFromFb argument.
                                                loadPosts(true);
                                        }
                                }
                        }
                });

                // If we have a user id then set the correct title
                if (userId != null) {
                        // A wall view titles the header with R.string.wall instead of the default
                        // title.
                        setHeaderTitle(R.string.wall);
                }

                // If a scroll to top view is visible then attach a listener to it
                View scrollToTopView = getHeader();
                // getHeader can return null; only an existing header gets the scroll-to-top click.
                if (scrollToTopView != null) {
                        scrollToTopView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                        scrollToTop();
                                }
                        });
                }
        }

        /**
         * Maps the chosen context menu item to an action on the post that was long-pressed. Rows
         * outside the posts, such as headers and the footer, return false before any action runs.
         */
        @Override
        public boolean onContextItemSelected(MenuItem item) {
                // Retrieve the item that was clicked on
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                // List positions include header rows, so they are shifted back to items indices.
                // Example: with one header, row 3 maps to items.get(2); the header at row 0 gives
                // -1, and the footer gives items.size(); both fail the range test and reach return
                // false.
                int posn = info.position - getListView().getHeaderViewsCount();
                if (posn >= 0 && posn < items.size()) {

                        final Post post = items.get(posn);

                        switch (item.getItemId()) {
                                case R.id.menu_context_like:
                                        // Toggles the like. The count and flag on the post change
                                        // only after LikeCallback gets a success result.
                                        if (post.isLikedByUser()) {
                                                unlikePost(post);
                                        } else {
                                                likePost(post);
                                        }
                                        return true;

                                case R.id.menu_context_profile:
                                        // Opens the sender's profile with false as the second
                                        // intent argument, the same form used for avatar clicks.
                                        startActivity(IntentFactory.createProfileIntent(post.getSenderId(), false));
                                        return true;

                                // Chooses what to zip by which ids the post carries: both ids ask
                                // the user, a single id is applied directly, and neither does
                                // nothing. onCreateContextMenu already removes this item in that
                                // last case.
                                case R.id.menu_context_filter: {
                                        String attributionId = post.getAttributionId();
                                        String senderId = post.getSenderId();

                                        // With both ids, the dialog offers the attribution on the
                                        // neutral button (zip type 0) and the sender on the
                                        // positive button (zip type 1), each labelled with the
                                        // attribution or sender name.
                                        if (attributionId != null && senderId != null) {
                                                // It contains an attributed message

                                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                                alert.setIcon(R.drawable.ic_ab_filter);
                                                alert.setTitle(R.string.popup_zip_it);
                                                alert.setMessage(R.string.filter_text);
                                                if (post.getAttributionId() != null) {
                                                        alert.setNeutralButton(post.getAttribution(),
                                                                        new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog,
                                                                                                int which) {
                                                                                        // refreshZipState runs only when applyZipAction
                                                                                        // returns true, that is, when the service reports
                                                                                        // that updatePost changed something.
                                                                                        if (applyZipAction(post, 0)) {
                                                                                                // If the zip action was updated
                                                                                                // then call refresh zip state
                                                                                                refreshZipState();
                                                                                        }
                                                                                        dialog.dismiss();
                                                                                }
                                                                        });
                                                }
                                                if (post.getSenderId() != null) {
                                                        alert.setPositiveButton(post.getSenderName(),
                                                                        new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog,
                                                                                                int which) {
                                                                                        if (applyZipAction(post, 1)) {
                                                                                                // If the zip action was updated
                                                                                                // then call refresh zip state
                                                                                                refreshZipState();
                                                                                        }
                                                                                        dialog.dismiss();
                                                                                }
                                                                        });
                                                }
                                                // The dialog is shown and the method returns true at
                                                // once; the zip itself happens later in the button
                                                // handlers.
                                                alert.create().show();

                                        } else if (senderId != null) {
                                                // Only a sent from message, so filter on that
                                                if (applyZipAction(post, 1)) {
                                                        // If the zip action was updated then call refresh zip state
                                                        refreshZipState();
                                                }

                                        } else if (attributionId != null) {
                                                // Only an attribution, so filter on that
                                                if (applyZipAction(post, 0)) {
                                                        // If the zip action was updated then call refresh zip state
                                                        refreshZipState();
                                                }
                                        }

                                        return true;
                                }

                                case R.id.menu_context_share: {
                                        // Sharing is delegated to PostFragment.sharePost, so the
                                        // stream and the detail screen share in the same way.
                                        PostFragment.sharePost(getActivity(), post);
                                        return true;
                                }

                                case R.id.menu_context_copy: {
                                        // Copies only the post message text, not the sender or
                                        // attachments.
                                        copyToClipboard(post.getMessage());
                                        return true;
                                }

                                // Removal needs a yes in a confirmation dialog; no cancels it. The
                                // row leaves the list only after the service reports success.
                                case R.id.menu_context_remove: {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(R.string.dialog_sure)
                                                        .setPositiveButton(R.string.yes,
                                                                        new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                        String postId = post.getId();
                                                                                        // The post id is read when the user confirms.
                                                                                        // RemoveCallback keeps it and calls removePostById
                                                                                        // only when the async result is true.
                                                                                        getRequestService().removeAsync(postId,
                                                                                                        new RemoveCallback(
                                                                                                                        StreamListFragment.this,
                                                                                                                        postId));
                                                                                }
                                                                        })
                                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                        dialog.cancel();
                                                                }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();

                                        return true;
                                }

                                case R.id.menu_context_save_post: {
                                        // Saving goes through setPostSaved, which updates the
                                        // service, shows a toast and notifies savedPostListener.
                                        setPostSaved(post, true);
                                        return true;
                                }

                                case R.id.menu_context_unsave_post: {
                                        setPostSaved(post, false);
                                        return true;
                                }

                                // Opens the zipped items screen for the user to manage filters;
                                // the post itself is not used.
                                case R.id.menu_context_manage_zipped: {
                                        // Show the zipped items screen
                                        startActivity(IntentFactory.createZippedItemsIntent(0));

                                        return true;
                                }

                                // Looks up the filter entry this post matches and passes it to
                                // saveZippedItem. refreshZipState then runs even when no entry was
                                // found, so rows are redrawn against the service's current
                                // filters.
                                case R.id.menu_context_unzip: {
                                        // Indicate that the post was updated
                                        if (post != null) {
                                                FacebookRequestService service = getRequestService();
                                                String key = post.findMatchingKey(zippedItems);
                                                if (service != null && key != null) {
                                                        service.saveZippedItem(zippedItems.get(key));
                                                }
                                        }
                                        // The post has changed so refresh the zipped
                                        // state of the posts
                                        refreshZipState();

                                        return true;
                                }

                                // Ids this fragment does not handle go to the superclass, which
                                // may handle items it added itself.
                                default:
                                        return super.onContextItemSelected(item);
                        }
                }

                // Reached only when the position is not a post row.
                return false;
        }

        /**
         * Builds the menu for a long-pressed post. A post that matches a zip filter gets the short
         * zipped menu; any other post gets the full menu, trimmed to fit this post.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int position = info.position - getListView().getHeaderViewsCount();
                // Same header shift as in onContextItemSelected: menu positions count header rows,
                // items does not.
                Post post = items.get(position);

                // Check to see if this post matches a zip filter
                if (post.matchesFilter(zippedItems)) {
                        // The zipped menu skips all trimming below, so its items stay as inflated.
                        getActivity().getMenuInflater().inflate(R.menu.stream_zipped_context_menu, menu);
                } else {

                        getActivity().getMenuInflater().inflate(R.menu.stream_context_menu, menu);
                        String title = post.getMessage();
                        if (title != null) {
                                menu.setHeaderTitle(title);
                        }

                        // This local userId is the signed-in account id. It hides the wall-owner
                        // field of the same name only inside this method.
                        Account2 account = getSession();
                        String userId = null;
                        if (account != null) {
                                userId = account.getId();
                        }
                        // Both checks are null-safe. A post with no recipient gives false, and
                        // with no session userId stays null and both flags are false.
                        boolean recipientIsMe = post.getRecipientId() != null && post.getRecipientId().equals(userId);
                        boolean senderIsMe = userId != null && userId.equals(post.getSenderId());

                        String attributionId = post.getAttributionId();
                        String sender = post.getAttribution();

                        // With neither an attribution nor a sender there is nothing to zip, so the
                        // filter item is removed.
                        if (attributionId == null && post.getSenderId() == null) {
                                menu.removeItem(R.id.menu_context_filter);
                        }

                        // Removal is offered only when the attribution text contains a fixed app
                        // name, compared case-insensitively, and the signed-in user sent or
                        // received the post. Example: a post with no attribution is never
                        // removable.
                        boolean removable = sender != null && sender.toLowerCase().contains("friendcaster")
                                        && (senderIsMe || recipientIsMe);
                        if (!removable) {
                                menu.removeItem(R.id.menu_context_remove);
                        }

                        if (post.isLikedByUser()) {
                                // A post the user already likes relabels the like item as unlike;
                                // onContextItemSelected picks the action from the same
                                // isLikedByUser flag.
                                menu.findItem(R.id.menu_context_like).setTitle(R.string.act_comment_unlike);
                        }

                        // remove the save to memory item if the post is already saved
                        if (post.isSaved()) {
                                // Exactly one of the save and unsave items stays in the menu,
                                // matching the post's saved state.
                                menu.removeItem(R.id.menu_context_save_post);
                        } else {
                                menu.removeItem(R.id.menu_context_unsave_post);
                        }
                }
                // The superclass runs after this menu is built, so anything it adds comes after
                // these items.
                super.onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public void onResume() {
                super.onResume();
                // Wi-Fi is checked again on each resume, so rows drawn after a connection change
                // pick the right image size.
                preferFullImages = AppUtils.isWifiEnabled(getAppContext());
        }

        /**
         * Only empties the model; the adapter is not notified here.
         */
        public final void clearPosts() {
                if (items != null) {
                        items.clear();
                }
        }

        @Override
        public void refresh(boolean showErrors) {
                // All three cursors are reset, so loadPosts treats this as a first page.
                // showErrors is passed on as loadPosts' alwaysRefreshFromFb argument.
                nextPageCursor = null;
                lastRequestedCursor = null;
                pendingCursor = null;
                loadPosts(showErrors);
        }

        public void refresh() {
                // Plain refresh passes true, and loadPosts receives it as alwaysRefreshFromFb.
                refresh(true);
        }

        @Override
        protected final void onListViewCreated(ListView listView, LayoutInflater inflater) {
                // Inflates the loading footer once per list view and keeps a handle on its inner
                // loading_layout, which the load-more path shows and hides.
                ViewGroup newLayout = (ViewGroup) inflater.inflate(R.layout.loading, null);
                loadingLayout = (ViewGroup) newLayout.findViewById(R.id.loading_layout);
                // INVISIBLE keeps the footer's space, so showing the spinner does not change the
                // list length.
                loadingLayout.setVisibility(View.INVISIBLE);
                // The footer has null data and is not selectable. getItemAtPosition therefore
                // returns null for it, which is the case a() tests for.
                listView.addFooterView(newLayout, null, false);
        }

        /**
         * Adds a page of posts, then re-sorts the whole list and moves the paging cursor.
         */
        protected void addPosts(List<Post> posts) {
                // With the zipper shown (the default), every post is kept and getView draws zipped
                // ones as collapsed rows; with it off, zipped posts are dropped here and never
                // reach the list.
                if (preferences.getBoolean("pref_zip_it_show_zipper", true)) {
                        // Just add the posts
                        items.addAll(posts);
                } else {
                        // Check to see if each post should be added
                        // or filtered
                        for (Post post : posts) {
                                if (!post.matchesFilter(zippedItems)) {
                                        items.add(post);
                                }
                        }
                }

                // Sorting happens after every add, so appended pages are merged into the list by
                // Post.timeComparator. The cursor is taken from the last sorted post: a time of
                // 90500 ms gives 90500 / 1000 = 90 seconds, minus 1 gives "89". An empty list
                // keeps the previous cursor.
                if (!items.isEmpty()) {
                        // Sort the posts
                        Collections.sort(items, Post.timeComparator());

                        // Save the cursor from the last item
                        nextPageCursor = Long.toString(((items.get(items.size() - 1).getTime() / 1000) - 1));
                }
        }

        /**
         * Linear scan that returns the first index whose id matches, or -1 when the id is absent;
         * removePostById relies on the -1.
         */
        protected final int indexOfPost(String id) {
                int totalPosts = items.size();
                for (int i = 0; i < totalPosts; i++) {
                        Post post = items.get(i);
                        if (post.getId().equals(id)) {
                                return i;
                        }
                }
                return -1;
        }

        /**
         * True for no category and for a category whose id is "nf".
         */
        protected final boolean isNewsFeedFilter() {
                return feedCategory == null || "nf".equals(feedCategory.getId());
        }

        /**
         * Header and footer views make the list wrap the adapter in HeaderViewListAdapter, so the
         * inner FPlusListAdapter is unwrapped before it is notified. Any exception, for example
         * when there is no list view yet or the adapter has another type, is swallowed and nothing
         * is redrawn.
         */
        protected final void notifyListChanged() {
                try {
                        ((FPlusListFragment.FPlusListAdapter) ((HeaderViewListAdapter) getListView()
                                        .getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                }
        }

        /**
         * Hook that subclasses override to return true and turn off the 30-minute reload in
         * onPageLoaded; here the reload stays on.
         */
        protected boolean isAutoRefreshDisabled() {
                return false;
        }

        @Override
        protected final void setupAdapter() {
                // Reads Wi-Fi before the adapter exists, because the new adapter's getView reads
                // preferFullImages from its first row. PostListAdapter also reads preferences and
                // the session id once, when it is created.
                preferFullImages = AppUtils.isWifiEnabled(getAppContext());
                super.setAdapter(new PostListAdapter());
        }

        /**
         * Applies a loaded page. A null page is ignored, and so is a page that arrives while the
         * fragment is not added unless a page has loaded before. loadingMore is cleared in every
         * case.
         */
        final void onPageLoaded(StreamPage streamPage) {
                if (streamPage != null && (isAdded() || hasLoadedPage)) {

                        // Clear out any items if we're not appending items
                        if (nextPageCursor == null || streamPage.isSavedPostsStream()) {
                                items.clear();
                        }

                        // Records which cursor this page answered; the load-more guard compares it
                        // with nextPageCursor.
                        lastRequestedCursor = pendingCursor;
                        // Check that we have posts to add/show
                        if (!streamPage.isEmpty()) {

                                // Append/Set the posts
                                addPosts(streamPage.getPosts());

                                // The adapter is notified only after addPosts has sorted, so rows
                                // never show the unsorted order.
                                notifyListChanged();

                                // From now on, pages that arrive while the fragment is detached
                                // are still applied.
                                hasLoadedPage = true;

                                // if the stream was not refreshed from facebook, the list isn't empty
                                // and the top post is older than 30 minutes then reload
                                if (!streamPage.isRefreshFromFb() && !isAutoRefreshDisabled() &&
                                                !items.isEmpty() && AppUtils.hasElapsed(items.get(0).getDate().getTime(), 30 * 60000)) {
                                        // 30 * 60000 = 1,800,000 ms. A page that was not refreshed
                                        // from the server, whose first post is older than 30
                                        // minutes, triggers refresh(true), which resets the
                                        // cursors and reloads. Pages marked as refreshed from the
                                        // server skip this check.
                                        refresh(true);
                                }

                        } else {
                                // An empty page still notifies the adapter, so a list cleared
                                // above shows as empty instead of keeping stale rows.
                                notifyListChanged();
                        }

                        if (loadingLayout != null) {
                                // Hides the loading row whichever branch ran; it is null only
                                // before onListViewCreated.
                                loadingLayout.setVisibility(View.INVISIBLE);
                        }
                }

                // Runs even for ignored pages, so a failed or discarded load-more can be triggered
                // again.
                loadingMore = false;
        }

        /**
         * Removes one post after a successful delete. It does nothing when the fragment is not
         * added or the id is not in the list.
         */
        final void removePostById(String postId) {
                if (!isAdded()) {
                        return;
                }

                int index = indexOfPost(postId);
                if (index != -1) {
                        items.remove(index);
                        notifyListChanged();
                }
        }

        /**
         * Runs at request start, from PageCallback.onRequestStart, so pendingCursor holds the
         * cursor of the request in flight.
         */
        final void snapshotCursor() {
                pendingCursor = nextPageCursor;
        }

        /**
         * Starts one stream request and does nothing without a service. Zip filters are reloaded
         * before the request, so addPosts filters the arriving page against current filters.
         */
        private void loadPosts(boolean alwaysRefreshFromFb) {
                FacebookRequestService service = getRequestService();
                if (service != null) {
                        // Load the current zip filters
                        loadZippedItems(service);

                        if (nextPageCursor == null) {
                                // Only a full refresh, with no next cursor, calls the inherited
                                // refreshNow; load-more requests skip it.
                                refreshNow();
                        }
                        // userId wins over any category, a wall-only category comes next, and
                        // anything else non-combined goes to loadStreamPageAsync.
                        if (userId != null) {
                                service.loadStreamAsync(alwaysRefreshFromFb, userId, nextPageCursor,
                                                new PageCallback(this));
                        } else if (feedCategory != null && feedCategory.isWallOnly()) {
                                // The home stream request carries neither the cursor nor the
                                // alwaysRefreshFromFb flag.
                                service.loadHomeStreamAsync(new PageCallback(this));
                        } else if (feedCategory == null || !feedCategory.isCombined()) {
                                // Reached for a null or non-combined category. A combined category
                                // that is not wall-only sends no request from this method.
                                service.loadStreamPageAsync(alwaysRefreshFromFb, null, nextPageCursor, feedCategory,
                                                new PageCallback(this));
                        }
                }
        }

        /**
         * The map is cleared first, so filters deleted elsewhere disappear. The ids {1, 0} are the
         * two zip types applyZipAction writes: 1 for sender and 0 for attribution in the filter
         * menu. A null result leaves the map empty.
         */
        protected final void loadZippedItems(FacebookRequestService service) {
                zippedItems.clear();
                HashMap<String, ZippedItem> currentZipItems = service.getZippedItemMapByIds(new int[] { 1, 0 });
                if (currentZipItems != null) {
                        zippedItems.putAll(currentZipItems);
                }
        }

        /**
         * Returns updatePost's answer, or false when there is no post or service, so callers run
         * refreshZipState only after a real update.
         */
        private boolean applyZipAction(Post post, int zipType) {
                // Set the zip filter for this post
                if (post != null) {
                        FacebookRequestService service = getRequestService();
                        if (service != null) {
                                return service.updatePost(post, zipType);
                        }
                }
                return false;
        }

        private void likePost(final Post post) {
                // Sends the like; the post's count and flag are updated only when LikeCallback
                // sees success.
                getRequestService().setPostFlagAsync(post.getId(), true, new LikeCallback(this, post, true));
        }

        /**
         * When the host listens for zip changes it takes over entirely. Otherwise filters are
         * reloaded and the rows redrawn here, so zipped rows collapse or expand at once.
         */
        final void refreshZipState() {
                if (filteredPostListener != null) {
                        // If a zip filter listener is available then call it, rather than
                        // internally
                        // handling the zip state
                        filteredPostListener.onFilterApplied();
                } else {
                        loadZippedItems(getRequestService());
                        notifyListChanged();
                }
        }

        /** The comment choice opens the post, whose screen holds the comment box; nothing is needed first. */
        private void onCommentSelected() {
        }

        private void unlikePost(final Post post) {
                // Same request as likePost with the flag false; LikeCallback lowers the count on
                // success.
                getRequestService().setPostFlagAsync(post.getId(), false, new LikeCallback(this, post, false));
        }

        /**
         * Lists the names of people who liked the post; picking one opens that person's profile.
         */
        private void showLikesDialog(final Post post) {
                if (post != null) {
                        // The names are the keys of the likes map and the values are profile ids.
                        // Because names is a fixed array, the dialog index which maps back to the
                        // same key when the id is looked up.
                        final CharSequence names[] = post.getLikes().keySet().toArray(new CharSequence[0]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.dialog_likes_title));

                        builder.setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = IntentFactory.createProfileIntent(post.getLikes().get(names[which]),
                                                        false);
                                        // A missing profile activity is ignored and the dialog
                                        // simply closes.
                                        try {
                                                startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                        }
                                }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                }
        }

        /**
         * Dispatches row clicks by view id. Every view routed here had its Post stored as the tag
         * by getView, which is why the tag is cast to Post without a check.
         */
        @Override
        public void onClick(View v) {
                final Post tag = (Post) v.getTag();
                switch (v.getId()) {
                        case R.id.profilePic:
                                // The avatar opens the sender's profile.
                                startActivity(IntentFactory.createProfileIntent(tag.getSenderId(), false));
                                break;

                        // The link card and the picture both open the media link. Any failure
                        // while building or starting the intent shows the no-activity toast.
                        case R.id.link_layout:
                        case R.id.linkPic: {
                                // Open a Browser
                                try {
                                        Intent intent = PostFragment.getUrlIntent(getActivity(), tag.getMedia().getLink(),
                                                        tag.getType());
                                        getActivity().startActivity(intent);
                                } catch (Exception e) {
                                        AppUtils.showToast(getActivity(), getString(R.string.toast_err_no_activity), false);
                                }
                                break;
                        }

                        // The dialog's second choice always does the opposite of the current
                        // state, because the item array is picked by isLikedByUser. The first
                        // choice opens the post through getCallback.
                        case R.id.comment_or_like_picture:
                        case R.id.comment_or_like: {
                                // Show a dialog that allows a person to choose to comment
                                // or unlike the current selected post
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setIcon(R.drawable.icon);
                                builder.setTitle(tag.getMessage());

                                if (tag.isLikedByUser()) {
                                        builder.setItems(R.array.comment_or_unlike_dialog,
                                                        new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int item) {
                                                                        switch (item) {
                                                                        // comment
                                                                                case 0:
                                                                                        onCommentSelected();
                                                                                        if (getCallback() != null) {
                                                                                                getCallback().onItemSelected(tag);
                                                                                        }
                                                                                        break;
                                                                                // unlike
                                                                                case 1:
                                                                                        unlikePost(tag);
                                                                                        break;
                                                                                default:
                                                                                        break;
                                                                        }
                                                                }
                                                        });
                                } else {
                                        builder.setItems(R.array.comment_or_like_dialog,
                                                        new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int item) {
                                                                        switch (item) {
                                                                        // comment
                                                                                case 0:
                                                                                        onCommentSelected();
                                                                                        if (getCallback() != null) {
                                                                                                getCallback().onItemSelected(tag);
                                                                                        }
                                                                                        break;
                                                                                // like
                                                                                case 1:
                                                                                        likePost(tag);
                                                                                        break;
                                                                                default:
                                                                                        break;
                                                                        }
                                                                }
                                                        });
                                }

                                AlertDialog alert = builder.create();
                                alert.show();

                                break;
                        }
                        case R.id.likes_count_text:
                        case R.id.comments_and_likes_count_text: {

                                // Check to see if the likes names are already saved in this post
                                HashMap<String, String> likes = tag.getLikes();

                                // Uses the cached names when the map's size equals the like count.
                                // Example: 3 likes with a map of 3 names opens the dialog at once;
                                // a null map or one with 2 names fetches the list first.
                                if (likes != null && likes.entrySet().size() == tag.getLikeCount()) {
                                        showLikesDialog(tag);
                                } else {
                                        // we need to retrieve the likes details
                                        likesDialog = new ProgressDialog(getActivity());
                                        likesDialog.setMessage("Retrieving Likes");
                                        likesDialog.show();
                                        // loadSettingsAsync gets the post id, and LikesCallback
                                        // stores the returned map on the post, dismisses the
                                        // progress dialog and opens the names list.
                                        getRequestService().loadSettingsAsync(tag.getId(), new LikesCallback(this, tag));
                                }
                                break;
                        }
                        default:
                                break;
                }
        }

        // Updates the time shown in the scroll bar panel
        @Override
        public final void a(int position, View timeLabel) {
                // getItemAtPosition counts header and footer rows itself. The footer was added
                // with null data, so it returns null there and the label is left unchanged.
                Post post = (Post) getListView().getItemAtPosition(position);
                if (post != null) {
                        ((TextView) timeLabel)
                                        .setText(AppUtils.formatTime(getAppContext(), post.getDate()));
                }
        }

        /**
         * Long-pressing a picture opens the list's context menu for it. Returning true consumes
         * the event, so no click follows.
         */
        @Override
        public boolean onLongClick(View v) {
                getActivity().openContextMenu(v);
                return true;
        }

        /**
         * Moves the list one row per volume key press; other key codes are ignored.
         */
        public final void scrollByKey(final KeyEvent event) {
                switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                                int position2 = getListView().getFirstVisiblePosition();
                                // Example: first visible row 5 in a list of 20 selects row 6. When
                                // the first visible row is already the last index, nothing moves.
                                // clearFocus then drops the focus that setSelection can leave on
                                // the row.
                                if (position2 != getListView().getCount() - 1) {
                                        getListView().setSelection(position2 + 1);
                                        getListView().clearFocus();
                                }
                                break;

                        case KeyEvent.KEYCODE_VOLUME_UP:
                                int position3 = getListView().getFirstVisiblePosition();
                                // Row 0 cannot move up; otherwise the row above the first visible
                                // one is selected.
                                if (position3 != 0) {
                                        getListView().setSelection(position3 - 1);
                                        getListView().clearFocus();
                                }
                                break;
                }
        }

        /**
         * Saves or unsaves the post and reports it. Nothing happens at all without a service.
         */
        private void setPostSaved(Post post, boolean saved) {
                FacebookRequestService service = getRequestService();
                if (service != null) {
                        // Update the post state
                        service.updatePostState(post, saved, getActivity() instanceof ProfileActivity);

                        String msg;
                        if (saved) {
                                msg = getString(R.string.saved_post_message);
                        } else {
                                msg = getString(R.string.unsaved_post_message);
                        }
                        AppUtils.showToast(getActivity(), msg, false);

                        if (savedPostListener != null) {
                                // Call the saved post listener if it is set
                                savedPostListener.onPostSaved();
                        }
                }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // Keys must match those read in onActivityCreated; a null userId or feedCategory
                // is stored as null and restores as null.
                outState.putString("uid", userId);
                outState.putSerializable("filter", feedCategory);
        }

        /**
         * Opens a post. A zipped post goes to the zipped items screen when the launch preference
         * is not "show_post"; otherwise the host listener gets the click, and showPost is the
         * fallback.
         */
        private void openPost(Post post) {
                // The preference defaults to "show_post", so by default zipped posts open like any
                // other.
                boolean showPost = preferences.getString("pref_zip_it_launch_behavior", "show_post").equals("show_post");
                if (post.matchesFilter(zippedItems) && !showPost) {
                        startActivity(IntentFactory.createZippedItemsIntent(0));
                } else if (postClickListener != null) {
                        postClickListener.onPostClicked(post);
                } else {
                        showPost(post.getId());
                }
        }

        /**
         * Request callback for stream pages. Being static, it holds the fragment only through
         * FragmentTask and asks for it again on each event.
         */
        private static final class PageCallback extends FragmentTask {

                public PageCallback(StreamListFragment fragment) {
                        super(fragment);
                }

                @Override
                protected final void onRequestStart() {
                        // The superclass start handling runs first; then the cursor is copied so
                        // onPageLoaded can record what this request asked for.
                        super.onRequestStart();
                        StreamListFragment fragment = (StreamListFragment) getFragment();
                        if (fragment != null) {
                                fragment.snapshotCursor();
                        }
                }

                @Override
                protected final void onResult(Object result) {
                        // A null result passes through unchanged; onPageLoaded ignores null pages
                        // but still clears loadingMore.
                        StreamPage page = (StreamPage) result;

                        StreamListFragment fragment = (StreamListFragment) getFragment();
                        if (fragment != null) {
                                fragment.onPageLoaded(page);
                        }
                }
        }

        /**
         * Callback for a delete request. It carries the post id so the matching row can be removed
         * once the request returns.
         */
        private static final class RemoveCallback extends FragmentTask {
                final String postId;

                public RemoveCallback(StreamListFragment fragment, String postId) {
                        super(fragment);
                        this.postId = postId;
                }

                @Override
                protected final void onResult(Object result) {
                        // The result is cast to Boolean; only true removes the row, so a failed
                        // delete leaves the list as it was.
                        if ((Boolean) result) {
                                StreamListFragment fragment = (StreamListFragment) getFragment();
                                if (fragment != null) {
                                        fragment.removePostById(postId);
                                }
                        }
                }
        }

        /**
         * Inner, non-static adapter, so it reads the fragment's preferences, filter map and
         * preferFullImages directly. Its final fields are evaluated once, when setupAdapter
         * creates it.
         */
        private final class PostListAdapter extends FPlusListAdapter {

                /**
                 * avatarSize and maxLength come from getAccentColor and getPrimaryTextColor and
                 * are passed on unchanged: avatarSize to buildPlaceText and getPostText, and
                 * maxLength to getParticipantsText.
                 */
                final int avatarSize = getAccentColor();

                final int maxLength = getPrimaryTextColor();

                /**
                 * The session id is passed as the second argument of setUrl for avatar and graph
                 * images. This needs a session when the adapter is built.
                 */
                final String avatarTag = getSession().getId();

                /**
                 * Shared content description for both comment-or-like icons.
                 */
                final String postDesc = getString(R.string.comment) + " or " + getString(R.string.like);

                final String profileDesc = getString(R.string.view_profile_for);

                final String viewAllText = getString(R.string.view_all);

                final String commentsText = getString(R.string.comments);

                /**
                 * Both zip preferences are read once. A change takes effect only when setupAdapter
                 * builds a new adapter.
                 */
                final boolean showZipper = preferences.getBoolean("pref_zip_it_show_zipper", true);

                final boolean showZippedDetails = preferences.getBoolean("pref_zip_it_show_zipped_details", true);

                /**
                 * Binds one post row. It either collapses the row for a zipped post or fills in
                 * avatar, text, attachment, comment previews and the like or comment controls.
                 */
                @Override
                public final View getView(final int position, View convertView, ViewGroup parent) {
                        View view = convertView;
                        ViewHolder holder;
                        // A recycled view without a holder tag is inflated again rather than
                        // reused, so every bound view has a ViewHolder.
                        if (view == null || view.getTag() == null) {
                                view = getInflater().inflate(R.layout.stream_list_item, parent, false);

                                holder = new ViewHolder();
                                holder.profilePic = (AsyncImageView) view.findViewById(R.id.profilePic);
                                holder.profilePicMask = view.findViewById(R.id.profilePicMask);
                                holder.post = (TextView) view.findViewById(R.id.post);
                                holder.postTime = (TextView) view.findViewById(R.id.postTime);
                                holder.participants = (TextView) view.findViewById(R.id.post_participants);
                                holder.checkinTags = (TextView) view.findViewById(R.id.checkin_tags);

                                holder.attachmentLayout = (RelativeLayout) view.findViewById(R.id.attachmentLayout);
                                holder.linkPic = (AsyncImageView) view.findViewById(R.id.linkPic);

                                holder.linkLayout = (RelativeLayout) view.findViewById(R.id.link_layout);
                                holder.linkPicture = (AsyncImageView) view.findViewById(R.id.link_picture);
                                holder.linkHeadline = (TextView) view.findViewById(R.id.link_headline_name);
                                holder.linkCaption = (TextView) view.findViewById(R.id.link_caption);

                                holder.picNameDescLayout = view.findViewById(R.id.ll_pic_name_desc);
                                holder.picName = (TextView) view.findViewById(R.id.tv_pic_name);
                                holder.picDesc = (TextView) view.findViewById(R.id.tv_pic_desc);

                                holder.commentsAndLikesText = (TextView) view
                                                .findViewById(R.id.comments_and_likes_count_text);
                                holder.comment1Layout = (RelativeLayout) view
                                                .findViewById(R.id.comment_1_layout);
                                holder.comment2Layout = (RelativeLayout) view
                                                .findViewById(R.id.comment_2_layout);
                                holder.viewAllCommentsLayout = (RelativeLayout) view
                                                .findViewById(R.id.view_all_comments_layout);
                                holder.viewAllCommentsText = (TextView) view
                                                .findViewById(R.id.view_all_comments_text);
                                holder.likesCountText = (TextView) view
                                                .findViewById(R.id.likes_count_text);
                                holder.commentOrLikeIcon = (ImageView) view.findViewById(R.id.comment_or_like);
                                holder.commentOrLikePictureIcon = (ImageView) view
                                                .findViewById(R.id.comment_or_like_picture);
                                holder.comment1Text = (TextView) view
                                                .findViewById(R.id.comment_text_1);
                                holder.comment1Time = (TextView) view
                                                .findViewById(R.id.comment_post_time_1);
                                holder.comment1Likes = (TextView) view
                                                .findViewById(R.id.comment_likes_1);
                                holder.comment2Text = (TextView) view
                                                .findViewById(R.id.comment_text_2);
                                holder.comment2Time = (TextView) view
                                                .findViewById(R.id.comment_post_time_2);
                                holder.comment2Likes = (TextView) view
                                                .findViewById(R.id.comment_likes_2);

                                holder.zippedDetail = (TextView) view.findViewById(R.id.zipped_detail);
                                holder.zipperImage = (ImageView) view.findViewById(R.id.zipper_image);

                                view.setTag(holder);
                        } else {
                                holder = (ViewHolder) view.getTag();
                        }

                        // position counts data rows only; the list's header offset has already
                        // been removed by the wrapping adapter.
                        Post post = (Post) getItemAt(position);

                        // A collapsed row is drawn only when the zipper preference is on. With it
                        // off, addPosts has already dropped posts that matched the filters at load
                        // time.
                        if (showZipper && post.matchesFilter(zippedItems)) {

                                // Every content view is hidden explicitly, because a recycled row
                                // may still show a full post.
                                holder.profilePic.setVisibility(View.GONE);
                                holder.profilePicMask.setVisibility(View.GONE);
                                holder.post.setVisibility(View.GONE);
                                holder.postTime.setVisibility(View.GONE);
                                holder.participants.setVisibility(View.GONE);
                                holder.checkinTags.setVisibility(View.GONE);
                                holder.attachmentLayout.setVisibility(View.GONE);
                                holder.linkPic.setVisibility(View.GONE);
                                holder.linkLayout.setVisibility(View.GONE);
                                holder.linkPicture.setVisibility(View.GONE);
                                holder.linkHeadline.setVisibility(View.GONE);
                                holder.linkCaption.setVisibility(View.GONE);
                                holder.picNameDescLayout.setVisibility(View.GONE);
                                holder.picName.setVisibility(View.GONE);
                                holder.picDesc.setVisibility(View.GONE);
                                holder.commentsAndLikesText.setVisibility(View.GONE);
                                holder.comment1Layout.setVisibility(View.GONE);
                                holder.comment2Layout.setVisibility(View.GONE);
                                holder.viewAllCommentsLayout.setVisibility(View.GONE);
                                holder.viewAllCommentsText.setVisibility(View.GONE);
                                holder.likesCountText.setVisibility(View.GONE);
                                holder.commentOrLikeIcon.setVisibility(View.GONE);
                                holder.commentOrLikePictureIcon.setVisibility(View.GONE);
                                holder.comment1Text.setVisibility(View.GONE);
                                holder.comment1Time.setVisibility(View.GONE);
                                holder.comment1Likes.setVisibility(View.GONE);
                                holder.comment2Text.setVisibility(View.GONE);
                                holder.comment2Time.setVisibility(View.GONE);
                                holder.comment2Likes.setVisibility(View.GONE);

                                holder.zipperImage.setVisibility(View.VISIBLE);
                                // The zipped row shows the sender name only when the details
                                // preference is on.
                                if (showZippedDetails) {
                                        // Show the username as the zipped detail
                                        holder.zippedDetail.setText(post.getSenderName());
                                        holder.zippedDetail.setVisibility(View.VISIBLE);
                                } else {
                                        holder.zippedDetail.setVisibility(View.GONE);
                                }

                                // A collapsed row uses the theme's list_item_bg with an even 6dp
                                // padding. The TypedArray is recycled right after the drawable is
                                // read.
                                final int padding = DisplayUtils.dpToPx(getActivity(), 6);

                                // Get The Theme Drawable
                                TypedArray background = getActivity().getTheme().obtainStyledAttributes(
                                                new int[] { R.attr.list_item_bg });
                                view.setBackgroundDrawable(background.getDrawable(0));
                                background.recycle();
                                view.setPadding(padding, padding, padding, padding);
                        } else {
                                // Zip widgets are hidden, because the view may be recycled from a
                                // collapsed row.
                                holder.zippedDetail.setVisibility(View.GONE);
                                holder.zipperImage.setVisibility(View.GONE);

                                // User profile image
                                String url = AppUtils.getPictureUrl(true, post.getSenderId(), 3);

                                // restore from layout being gone
                                holder.profilePicMask.setVisibility(View.VISIBLE);
                                // Show profile pic
                                holder.profilePic.setVisibility(View.VISIBLE);
                                // The avatar URL comes from AppUtils.getPictureUrl for the sender;
                                // the session tag goes along with it.
                                holder.profilePic.setUrl(url, avatarTag);
                                // The Post tag and the click listener send avatar taps to
                                // onClick's profilePic case.
                                holder.profilePic.setTag(post);
                                holder.profilePic.setContentDescription(profileDesc + post.getSenderName());
                                holder.profilePic.setOnClickListener(StreamListFragment.this);

                                // Show time label
                                String dateStr = AppUtils.formatTime(getAppContext(), post.getDate());
                                holder.postTime.setText(dateStr);
                                holder.postTime.setVisibility(View.VISIBLE);

                                // Participants
                                holder.participants.setVisibility(View.VISIBLE);
                                // Auto-linking is turned off so the spannable text built by
                                // PostFragment keeps its own spans.
                                holder.participants.setAutoLinkMask(0);
                                holder.participants.setText(
                                                PostFragment.getParticipantsText(getActivity(),
                                                                post,
                                                                false, maxLength),
                                                TextView.BufferType.SPANNABLE);

                                // Show message if available
                                if (post.getPlace() != null) {
                                        // Posts with a place show the place text, hidden when it
                                        // is null or empty, plus any check-in tags.
                                        Spannable msg = PostFragment.buildPlaceText(getActivity(),
                                                        post, false, avatarSize);
                                        if (msg != null && msg.length() > 0) {
                                                holder.post.setText(msg);
                                                holder.post.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.post.setVisibility(View.GONE);
                                        }

                                        String tags = post.getTagsText();
                                        if (tags != null) {
                                                holder.checkinTags.setText(tags);
                                                holder.checkinTags.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.checkinTags.setVisibility(View.GONE);
                                        }
                                } else {

                                        // Without a place, the message is shown only when
                                        // non-empty, and the check-in tags line is always hidden.
                                        if (post.getMessage() != null && post.getMessage().length() > 0) {
                                                // We need to turn of linkifying
                                                holder.post.setAutoLinkMask(0);
                                                holder.post.setText(
                                                                PostFragment.getPostText(getActivity(),
                                                                                post, false, avatarSize),
                                                                TextView.BufferType.SPANNABLE);
                                                holder.post.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.post.setVisibility(View.GONE);
                                        }

                                        holder.checkinTags.setVisibility(View.GONE);
                                }

                                // Check to see if this post contains media
                                PostMedia media = post.getMedia();

                                // Check for attachments and set media in post or link layout
                                // standard type media
                                holder.picNameDescLayout.setVisibility(View.GONE);
                                // Exactly one attachment style is set up: standard media in
                                // linkPic, a link card in linkLayout, or neither. The later
                                // choices read linkPic's visibility, so it must be settled here
                                // first.
                                if (post.isStandardMedia(media)) {
                                        // Standard (media) type media
                                        String thumbnailUrl = media.getPicture();
                                        // Show the thumbnail
                                        if (thumbnailUrl != null) {
                                                // Graph-host URLs load with the session tag. On
                                                // Wi-Fi a media post loads the full photo with the
                                                // thumbnail as its fallback argument. Anything else
                                                // loads the plain thumbnail.
                                                if (thumbnailUrl.contains("graph.facebook.com")) {
                                                        holder.linkPic.setUrl(thumbnailUrl,
                                                                        avatarTag);
                                                } else if (preferFullImages && post.isMediaPost()) {
                                                        holder.linkPic.setUrl(post.getPhotoUrl(),
                                                                        thumbnailUrl,
                                                                        avatarTag);
                                                } else {
                                                        holder.linkPic.setUrl(thumbnailUrl);
                                                }
                                                // The picture is clickable and long-clickable only
                                                // when the media has a link. Otherwise both
                                                // listeners are cleared, so a recycled row does not
                                                // open an old link.
                                                if (media.getLink() != null) {
                                                        holder.linkPic
                                                                        .setOnClickListener(StreamListFragment.this);
                                                        holder.linkPic
                                                                        .setOnLongClickListener(StreamListFragment.this);
                                                        holder.linkPic.setTag(post);
                                                } else {
                                                        holder.linkPic.setOnClickListener(null);
                                                        holder.linkPic.setOnLongClickListener(null);
                                                }
                                                holder.linkPic.setVisibility(View.VISIBLE);
                                                registerImage(holder.linkPic);
                                        } else {
                                                holder.linkPic.setVisibility(View.GONE);
                                                holder.linkPic.setOnClickListener(null);
                                                holder.linkPic.setOnLongClickListener(null);
                                        }

                                        // check the values
                                        String name = media.getName();
                                        // The name and description block appears if either text
                                        // exists; it was hidden above, so a media post with
                                        // neither keeps it hidden.
                                        if (name != null) {
                                                holder.picName.setText(name);
                                                holder.picNameDescLayout.setVisibility(View.VISIBLE);
                                                holder.picName.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.picName.setVisibility(View.GONE);
                                        }

                                        String description = media.getDescription();
                                        if (description != null) {
                                                holder.picDesc.setText(description);
                                                holder.picNameDescLayout.setVisibility(View.VISIBLE);
                                                holder.picDesc.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.picDesc.setVisibility(View.GONE);
                                        }

                                        // Media attachments get a fixed width
                                        ViewGroup.LayoutParams params = holder.attachmentLayout.getLayoutParams();
                                        // Media attachments are 240dp wide, converted to pixels
                                        // for the layout params.
                                        int dpToPx = (int) DisplayUtils.dpToPx(getAppContext(), 240);
                                        params.width = dpToPx;
                                        holder.attachmentLayout.setLayoutParams(params);
                                        holder.linkLayout.setVisibility(View.GONE);
                                } else if (post.isLinkMedia(media)) {
                                        // Check if this is just a link post
                                        String pictureUrl = media.getPicture();
                                        // Show the thumbnail
                                        if (pictureUrl != null) {
                                                // The link card thumbnail uses the session tag only
                                                // for graph-host URLs.
                                                if (pictureUrl.contains("graph.facebook.com")) {
                                                        holder.linkPicture.setUrl(pictureUrl,
                                                                        avatarTag);
                                                } else {
                                                        holder.linkPicture.setUrl(pictureUrl);
                                                }
                                                holder.linkPicture.setVisibility(View.VISIBLE);
                                                registerImage(holder.linkPicture);
                                        } else {
                                                holder.linkPicture.setVisibility(View.GONE);
                                        }
                                        // Get the title and set it in the respective label
                                        String title = media.getName();
                                        if (title != null) {
                                                holder.linkHeadline.setText(title);
                                                holder.linkHeadline.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.linkHeadline.setVisibility(View.GONE);
                                        }
                                        // The card's second line falls back to the raw link when
                                        // there is no caption; with neither, it is hidden.
                                        String subTitle = media.getCaption();
                                        if (subTitle == null) {
                                                subTitle = media.getLink();
                                        }
                                        if (subTitle != null) {
                                                holder.linkCaption.setText(subTitle);
                                                holder.linkCaption.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.linkCaption.setVisibility(View.GONE);
                                        }

                                        // Link attachments fill the width
                                        ViewGroup.LayoutParams params = holder.attachmentLayout.getLayoutParams();
                                        // Link cards stretch to the parent's width, unlike the
                                        // fixed 240dp of media.
                                        params.width = ViewGroup.LayoutParams.FILL_PARENT;
                                        holder.attachmentLayout.setLayoutParams(params);

                                        // The click listener and tag are set only when the card
                                        // has a link target.
                                        if (media.getLink() != null) {
                                                holder.linkLayout
                                                                .setOnClickListener(StreamListFragment.this);
                                                holder.linkLayout.setTag(post);
                                        }
                                        holder.linkLayout.setVisibility(View.VISIBLE);
                                        // linkPic is hidden, so the comment and like layout below
                                        // treats a link card as a row without a picture.
                                        holder.linkPic.setVisibility(View.GONE);
                                } else {
                                        // With no attachment, both attachment views are hidden and
                                        // the link listener cleared. The width is reset in case
                                        // this view was recycled from a media row.
                                        holder.picNameDescLayout.setVisibility(View.GONE);
                                        // no media or link attachment to show
                                        holder.linkPic.setVisibility(View.GONE);
                                        holder.linkLayout.setVisibility(View.GONE);
                                        holder.linkLayout.setOnClickListener(null);

                                        ViewGroup.LayoutParams params = holder.attachmentLayout.getLayoutParams();
                                        params.width = ViewGroup.LayoutParams.FILL_PARENT;
                                        holder.attachmentLayout.setLayoutParams(params);
                                        holder.picNameDescLayout.setVisibility(View.GONE);

                                        holder.picName.setVisibility(View.GONE);
                                        holder.picDesc.setVisibility(View.GONE);
                                }

                                // At most two comment previews come with a post. The code below
                                // uses them together with the total comment and like counts to
                                // choose among four layouts.
                                Post firstComment = post.getFirstComment();
                                Post secondComment = post.getSecondComment();

                                int commentCount = post.getCommentCount();
                                int likeCount = post.getLikeCount();

                                // Show the comment previews and the comment/like counts
                                if (commentCount > 0 && firstComment == null && secondComment == null) {
                                        // hide the first layout
                                        holder.comment1Layout.setVisibility(View.GONE);
                                        // Comments exist but none were sent with the post: only
                                        // the combined count text is shown, with no previews or
                                        // view-all row.
                                        holder.comment2Layout.setVisibility(View.GONE);
                                        holder.viewAllCommentsLayout.setVisibility(View.GONE);
                                        holder.commentsAndLikesText.setText(post
                                                        .getCommentsText(getAppContext()));
                                        holder.commentsAndLikesText.setVisibility(View.VISIBLE);
                                } else if (commentCount > 0
                                                && (firstComment != null || secondComment != null)) {
                                        // Setup the total number of comments and likes label
                                        holder.commentsAndLikesText.setText(post
                                                        .getCommentsText(getAppContext()));
                                        holder.commentsAndLikesText.setVisibility(View.VISIBLE);

                                        // Comment layout 1
                                        // First Comment
                                        if (firstComment != null) {
                                                // Each preview is shown only when present; a post
                                                // with only a second comment shows just the second
                                                // layout.
                                                holder.comment1Layout.setVisibility(View.VISIBLE);
                                                holder.comment1Text.setVisibility(View.VISIBLE);
                                                holder.comment1Time.setVisibility(View.VISIBLE);
                                                // Turn the users name into bold
                                                Spannable comment1SpannedText = SpannableStringBuilder
                                                                .valueOf(firstComment.getSenderName() +
                                                                                ": " +
                                                                                firstComment.getMessage());
                                                // Only the sender name is bold. Example: "Ann: hi"
                                                // gets a bold span over characters 0 to 3.
                                                comment1SpannedText
                                                                .setSpan(
                                                                                new StyleSpan(
                                                                                                android.graphics.Typeface.BOLD),
                                                                                0,
                                                                                firstComment.getSenderName()
                                                                                                .length(),
                                                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                holder.comment1Text.setText(comment1SpannedText);
                                                // Likes
                                                if (firstComment.getLikeCount() > 0) {
                                                        // When the comment has likes, the time gets a " - "
                                                        // suffix and the like text appears beside it;
                                                        // otherwise only the time shows.
                                                        holder.comment1Time.setText(AppUtils
                                                                        .formatTime(getAppContext(),
                                                                                        firstComment
                                                                                                        .getDate())
                                                                        + " - ");
                                                        // Show the number of likes
                                                        holder.comment1Likes.setText(firstComment
                                                                        .getLikesText(getAppContext()));
                                                        holder.comment1Likes.setVisibility(View.VISIBLE);
                                                } else {
                                                        holder.comment1Time.setText(AppUtils
                                                                        .formatTime(getAppContext(),
                                                                                        firstComment
                                                                                                        .getDate()));
                                                        holder.comment1Likes.setVisibility(View.GONE);
                                                }
                                        } else {
                                                holder.comment1Layout.setVisibility(View.GONE);
                                        }
                                        // Second Comment
                                        if (secondComment != null) {
                                                holder.comment2Layout.setVisibility(View.VISIBLE);
                                                holder.comment2Text.setVisibility(View.VISIBLE);
                                                holder.comment2Time.setVisibility(View.VISIBLE);
                                                // Turn the users name into bold
                                                Spannable comment2SpannedText = SpannableStringBuilder
                                                                .valueOf(secondComment.getSenderName() +
                                                                                ": " +
                                                                                secondComment.getMessage());
                                                comment2SpannedText
                                                                .setSpan(
                                                                                new StyleSpan(
                                                                                                android.graphics.Typeface.BOLD),
                                                                                0,
                                                                                secondComment.getSenderName()
                                                                                                .length(),
                                                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                holder.comment2Text.setText(comment2SpannedText);
                                                // Likes
                                                if (secondComment.getLikeCount() > 0) {
                                                        holder.comment2Time.setText(AppUtils
                                                                        .formatTime(getAppContext(),
                                                                                        secondComment
                                                                                                        .getDate())
                                                                        + " - ");
                                                        // Show the number of likes
                                                        holder.comment2Likes.setText(secondComment
                                                                        .getLikesText(getAppContext()));
                                                        holder.comment2Likes.setVisibility(View.VISIBLE);
                                                } else {
                                                        holder.comment2Time.setText(AppUtils
                                                                        .formatTime(getAppContext(),
                                                                                        secondComment
                                                                                                        .getDate()));
                                                        holder.comment2Likes.setVisibility(View.GONE);
                                                }
                                        } else {
                                                holder.comment2Layout.setVisibility(View.GONE);
                                        }

                                        // if we have more than two comments, we should show the 'view
                                        // all' option
                                        if (commentCount > commentPreviewLimit) {
                                                // The view-all row appears above
                                                // commentPreviewLimit. Example: 5 comments against a
                                                // limit of 2 builds viewAllText + " 5 " +
                                                // commentsText.
                                                String viewAll = viewAllText
                                                                + " "
                                                                + commentCount
                                                                + " " + commentsText;
                                                holder.viewAllCommentsText.setText(viewAll);
                                                holder.viewAllCommentsLayout.setVisibility(View.VISIBLE);
                                                holder.viewAllCommentsText.setVisibility(View.VISIBLE);
                                        } else {
                                                holder.viewAllCommentsLayout.setVisibility(View.GONE);
                                                holder.viewAllCommentsText.setVisibility(View.GONE);
                                        }
                                } else if (commentCount <= 0 && likeCount > 0
                                                && holder.linkPic.getVisibility() == View.VISIBLE) {
                                        // No comments, some likes and a visible picture: the like
                                        // text goes in commentsAndLikesText, which is made
                                        // clickable to list the names.
                                        holder.commentsAndLikesText.setText(post
                                                        .getLikesText(getAppContext()));
                                        // Show the likes information including the number of likes
                                        holder.commentsAndLikesText.setTag(post);
                                        holder.commentsAndLikesText
                                                        .setOnClickListener(StreamListFragment.this);
                                        holder.commentsAndLikesText.setVisibility(View.VISIBLE);
                                        holder.comment1Layout.setVisibility(View.GONE);
                                        holder.comment2Layout.setVisibility(View.GONE);
                                        holder.viewAllCommentsLayout.setVisibility(View.GONE);
                                } else {
                                        // Nothing to count: the count text and all previews are
                                        // hidden.
                                        holder.commentsAndLikesText.setVisibility(View.GONE);
                                        holder.comment1Layout.setVisibility(View.GONE);
                                        holder.comment2Layout.setVisibility(View.GONE);
                                        holder.viewAllCommentsLayout.setVisibility(View.GONE);
                                }

                                // show the likes that have been made
                                if (commentCount <= 0 && likeCount > 0
                                                && holder.linkPic.getVisibility() == View.GONE) {
                                        // Show the likes information including the number of
                                        // likes
                                        holder.likesCountText.setText(post.getLikesText(getAppContext()));
                                        // The opposite case of the branch above: no comments, some
                                        // likes, but no picture, so the likes go in likesCountText
                                        // instead. Example: 0 comments and 4 likes with a photo
                                        // uses commentsAndLikesText; without a photo, this line.
                                        holder.likesCountText.setTag(post);
                                        holder.likesCountText.setOnClickListener(StreamListFragment.this);
                                        holder.likesCountText.setVisibility(View.VISIBLE);
                                } else {
                                        holder.likesCountText.setVisibility(View.GONE);
                                }

                                // Comment + Like icon button
                                holder.commentOrLikeIcon.setTag(post);
                                // Both icon variants get the tag and listener; only the visibility
                                // below decides which one the user can tap.
                                holder.commentOrLikeIcon.setContentDescription(postDesc);
                                holder.commentOrLikeIcon.setOnClickListener(StreamListFragment.this);
                                holder.commentOrLikePictureIcon.setTag(post);
                                holder.commentOrLikePictureIcon
                                                .setContentDescription(postDesc);
                                holder.commentOrLikePictureIcon
                                                .setOnClickListener(StreamListFragment.this);

                                // If a picture is attached to this post then we need to change the
                                // position of the icon
                                if (holder.linkPic.getVisibility() == View.VISIBLE) {
                                        // A visible picture moves the comment-or-like button to
                                        // the picture variant; otherwise the plain icon shows.
                                        holder.commentOrLikeIcon.setVisibility(View.GONE);
                                        holder.commentOrLikePictureIcon
                                                        .setVisibility(View.VISIBLE);
                                } else {
                                        holder.commentOrLikeIcon.setVisibility(View.VISIBLE);
                                        holder.commentOrLikePictureIcon.setVisibility(View.GONE);
                                }

                                // Check to see if we are using only the profile pic and message
                                // (without any media or likes)
                                if (holder.linkPic.getVisibility() == View.VISIBLE
                                                || holder.commentsAndLikesText.getVisibility() == View.VISIBLE) {
                                        // The attachment area stays visible only when it holds a
                                        // picture or the count text, so a bare message row has no
                                        // empty block.
                                        holder.attachmentLayout.setVisibility(View.VISIBLE);
                                } else {
                                        holder.attachmentLayout.setVisibility(View.GONE);
                                }

                                // A full row uses 14dp on left, top and bottom and 6dp on the
                                // right, against the even 6dp of a collapsed row.
                                final int paddingRight = DisplayUtils.dpToPx(getActivity(), 6);
                                final int paddingLeft = DisplayUtils.dpToPx(getActivity(), 14);

                                // Get The Theme Drawable
                                TypedArray background = getActivity().getTheme().obtainStyledAttributes(
                                                new int[] { R.attr.stream_item_bg });
                                view.setBackgroundDrawable(background.getDrawable(0));
                                background.recycle();
                                // setPadding takes left, top, right, bottom, so paddingLeft also
                                // sets the top and bottom.
                                view.setPadding(paddingLeft, paddingLeft, paddingRight, paddingLeft);
                        }

                        return view;
                }
        }

        /**
         * Lookups of every subview of one row, stored as the row's tag so a recycled view skips
         * findViewById.
         */
        static final class ViewHolder {
                AsyncImageView profilePic;
                View profilePicMask;
                TextView post;
                TextView postTime;
                TextView participants;
                TextView checkinTags;
                RelativeLayout attachmentLayout;
                AsyncImageView linkPic;
                RelativeLayout linkLayout;
                AsyncImageView linkPicture;
                TextView linkHeadline;
                TextView linkCaption;
                View picNameDescLayout;
                TextView picName;
                TextView picDesc;
                TextView commentsAndLikesText;
                RelativeLayout comment1Layout;
                RelativeLayout comment2Layout;
                RelativeLayout viewAllCommentsLayout;
                TextView viewAllCommentsText;
                TextView likesCountText;
                ImageView commentOrLikeIcon;
                ImageView commentOrLikePictureIcon;
                TextView comment1Text;
                TextView comment1Time;
                TextView comment1Likes;
                TextView comment2Text;
                TextView comment2Time;
                TextView comment2Likes;
                ImageView zipperImage;
                TextView zippedDetail;
        }

        /**
         * Callback for a like or unlike request. It updates the same Post object held in items, so
         * the change shows after a redraw.
         */
        private static final class LikeCallback extends FragmentTask {
                final Post post;

                final boolean liked;

                public LikeCallback(StreamListFragment fragment, Post post, boolean liked) {
                        super(fragment);
                        this.post = post;
                        this.liked = liked;
                }

                @Override
                protected final void onResult(Object result) {
                        // The result is cast to Boolean; a failed request leaves the count and
                        // flag unchanged.
                        if ((Boolean) result) {
                                // Success updating likes/unlike the post
                                int likeCount = post.getLikeCount();
                                // The count moves by one each way. Example: 4 likes become 5 after
                                // a like, or 3 after an unlike.
                                if (liked) {
                                        // Liked
                                        post.setLikeCount(++likeCount);
                                        post.setUserLikes(true);
                                } else {
                                        // Unliked
                                        post.setLikeCount(--likeCount);
                                        post.setUserLikes(false);
                                }

                                // refresh the list
                                StreamListFragment fragment = (StreamListFragment) getFragment();
                                if (fragment != null) {
                                        ListView list = fragment.getListView();
                                        if (list != null) {
                                                // invalidateViews redraws visible rows from the
                                                // changed post; it is skipped when the fragment or
                                                // list is gone.
                                                list.invalidateViews();
                                        }
                                }
                        }
                }
        }

        /**
         * Optional host hook: when the activity implements it, openPost hands clicks to it instead
         * of calling showPost.
         */
        public interface OnPostClickListener {
                void onPostClicked(Post post);
        }

        /**
         * Optional host hook: when implemented, refreshZipState calls it instead of reloading
         * filters in this fragment.
         */
        public interface OnFilteredPostListener {
                void onFilterApplied();
        }

        /**
         * Optional host hook: setPostSaved calls it after every save or unsave that reached the
         * service.
         */
        public interface OnSavedPostListener {
                void onPostSaved();
        }

        /**
         * Callback for the like-names request. It caches the names on the post and shows them in a
         * dialog.
         */
        private static final class LikesCallback extends FragmentTask {
                final Post post;

                public LikesCallback(StreamListFragment fragment, Post post) {
                        super(fragment, false);
                        this.post = post;
                }

                @Override
                protected final void onResult(Object result) {
                        // The map goes from each name to that person's profile id; showLikesDialog
                        // uses the keys as labels and the values for profile intents.
                        HashMap<String, String> likes = (HashMap<String, String>) result;
                        // update the like information in the post class
                        post.setLikes(likes);

                        // The shared progress dialog is dismissed before the names dialog opens,
                        // even when the fragment itself is gone.
                        likesDialog.dismiss();
                        // show the like list
                        StreamListFragment fragment = (StreamListFragment) getFragment();
                        if (fragment != null) {
                                fragment.showLikesDialog(post);
                        }
                }
        }
}
