/*
 * Hosts one post-composing fragment in a dialog-styled activity and lets the user choose where the
 * post goes. createFragments builds the fragment from the launching intent's extras. Later intents
 * either answer a launcher shortcut request or go to that fragment. Picking a favourite starts an
 * asynchronous graph-object load, and its task sets the fragment's post target. When the object is
 * an event, a second load fetches the event and sets the target again. Both tasks reach the
 * activity through getActivity and do nothing if it is gone or the result is null.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.os.Bundle;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.ActivityTask;
import uk.co.senab.blueNotifyFree.fragments.PickFavouriteListFragment;
import uk.co.senab.blueNotifyFree.fragments.PostToFeedFragment;
import uk.co.senab.blueNotifyFree.model.Event;
import uk.co.senab.blueNotifyFree.model.Favourite;
import uk.co.senab.blueNotifyFree.model.Group;
import uk.co.senab.blueNotifyFree.model.IGraphObject;
import uk.co.senab.blueNotifyFree.model.Page;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

public class PostToFeedActivity extends FPlusDialogFragmentActivity
        implements PickFavouriteListFragment.OnFavouriteClickListener {

    /**
     * Set in createFragments and used by handleIntent and both result tasks, so they rely on
     * createFragments having run first.
     */
    PostToFeedFragment fragment;

    public PostToFeedActivity() {
        // Set in the constructor so the inherited flag already holds before any lifecycle callback
        // runs.
        showAsDialog = true;
    }

    /**
     * Loading changes are ignored; this activity shows no progress state of its own.
     */
    @Override
    public final void onLoadingChanged(boolean value) {
    }

    @Override
    protected final void createFragments() {
        fragment = new PostToFeedFragment();

        Bundle b = getIntent().getExtras();
        // Extras can be absent, for example when launched from the shortcut built in handleIntent,
        // which adds none; the fragment then gets no arguments.
        if (b != null) {
            fragment.setArguments(b);
        }

        // commitAllowingStateLoss lets the add proceed even after state was saved, at the cost of
        // losing it if the activity is then restored.
        getSupportFragmentManager().beginTransaction().add(R.id.content_pane, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected final void handleIntent(Intent intent) {
        String action = intent.getAction();
        // A shortcut-creation request is answered with a result and the activity finishes without
        // posting anything.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            // The shortcut relaunches this same activity by class name, as a new task with
            // ACTION_MAIN.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(this, PostToFeedActivity.class.getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.post));
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            // Any other action is forwarded to the fragment, which must already exist.
            fragment.handleIntent(intent);
        }
    }

    @Override
    public final void onFavouriteClick(Favourite favourite) {
        // Without a bound service the click is dropped silently.
        if (getService() != null) {
            getService().loadGraphObjectAsync(favourite.getId(), false,
                    new PostToFeedObjectTask(this));
        }
    }

    /**
     * Maps the object's runtime type to the post type code passed to setPostTarget: Event 4, Group
     * 2, Page 3, anything else 1. For example, a Page yields 3. ProfileActivity.openPost uses the
     * same codes for Event, Group and Page.
     */
    private static int getPostTypeForGraphObject(IGraphObject graphObject) {
        if (graphObject instanceof Event) {
            return 4;
        } else if (graphObject instanceof Group) {
            return 2;
        } else if (graphObject instanceof Page) {
            return 3;
        } else {
            return 1;
        }
    }

    private static final class PostToFeedObjectTask extends ActivityTask {

        public PostToFeedObjectTask(PostToFeedActivity activity) {
            super(activity);
        }

        @Override
        protected final void onResult(Object result) {
            IGraphObject graphObject = (IGraphObject) result;
            if (graphObject != null) {
                PostToFeedActivity activity = (PostToFeedActivity) getActivity();
                if (activity != null) {
                    // The target is set at once from the first load, so the fragment has a name
                    // and id even if the event load below never returns.
                    activity.fragment.setPostTarget(graphObject.getName(), graphObject.getId(),
                            getPostTypeForGraphObject(graphObject));

                    // For events, the loaded Event later overwrites the same target through
                    // PostToFeedEventTask.
                    if (graphObject instanceof Event) {
                        FacebookRequestService service = activity.getService();
                        if (service != null) {
                            service.loadEventAsync(graphObject.getId(),
                                    new PostToFeedEventTask(activity));
                        }
                    }
                }
            }
        }
    }

    private static final class PostToFeedEventTask extends ActivityTask {

        public PostToFeedEventTask(PostToFeedActivity activity) {
            super(activity);
        }

        @Override
        protected final void onResult(Object result) {
            Event event = (Event) result;
            if (event != null) {
                PostToFeedActivity activity = (PostToFeedActivity) getActivity();
                if (activity != null) {
                    activity.fragment.setPostTarget(event.getName(), event.getId(),
                            getPostTypeForGraphObject(event));
                }
            }
        }
    }

}
