/*
 * Shows one post with its comment thread. The post is fetched through the request service, and its
 * comments and likes load after it. A chain of asynchronous FragmentTask callbacks feeds each
 * result back into the fragment. Every callback first checks that the fragment is still reachable,
 * and the comment and like callbacks also check that the post has not changed. From the list the
 * user can comment, like or unlike the post or a comment, and remove a comment. When a post cannot
 * be loaded, the fragment retries with ids built from a matching notification and then hands off
 * to an external view. The static helpers build linked Spannable text and share or view intents
 * that other screens reuse.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItem;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.common.android.util.DisplayUtils;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import greendroid.widget.AsyncImageView;

import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.asynctasks.FragmentTask;
import uk.co.senab.blueNotifyFree.fragments.helpers.SelectionListener;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.Place;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.Post.PostTag;
import uk.co.senab.blueNotifyFree.model.PostMedia;
import uk.co.senab.blueNotifyFree.services.FacebookRequestService;

/**
 * List fragment whose items are the comments of currentPost. The post itself is drawn in a
 * non-selectable list header, a hidden loading row sits in the list footer, and the comment input
 * is placed below the list.
 */
public class PostFragment extends FPlusListFragment<Post> implements OnClickListener {

    /**
     * Loads the comments of one post. It shows the loading row while the request runs, then stores
     * the comments on the captured post and hands it to the fragment if the fragment is still
     * reachable.
     */
    private static final class CommentsLoadTask extends FragmentTask {

        /**
         * Captured at creation so the comments land on the post that was asked for, even if the
         * fragment has since moved to a different post.
         */
        final Post post;

        public CommentsLoadTask(final PostFragment fragment, final Post post) {
            super(fragment);
            this.post = post;
        }

        @Override
        protected final void onRequestStart() {
            super.onRequestStart();
            // getFragment is checked for null before every use in these tasks, so a result
            // arriving after the fragment has gone is ignored.
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                fragment.showLoading();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onResult(final Object result) {
            // Unchecked cast: the request is expected to deliver a List of Post, and any other
            // type fails here with a ClassCastException.
            final List<Post> comments = (List<Post>) result;
            // The comments are stored before the fragment check, so the Post keeps them even when
            // no fragment is left to show them.
            post.setComments(comments);
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                fragment.onCommentsLoaded(post);
            }
        }
    }

    /**
     * Result handler for comment removal. It reloads the comment list only when the request
     * reports Boolean.TRUE.
     */
    private static final class CommentsRefreshTask extends FragmentTask {
        public CommentsRefreshTask(final PostFragment fragment) {
            super(fragment);
        }

        @Override
        protected final void onResult(final Object result) {
            final Boolean socialMeNotifications = (Boolean) result;
            // Null-safe unboxing: a null or false result leaves the list as it is.
            if (socialMeNotifications != null && socialMeNotifications) {
                final PostFragment fragment = (PostFragment) getFragment();
                if (fragment != null) {
                    fragment.loadComments();
                }
            }
        }
    }

    /**
     * Result handler for submitting a comment. It locks the input box and button while the request
     * runs and unlocks them when the result arrives.
     */
    private static final class CommentLikeTask extends FragmentTask {
        public CommentLikeTask(final PostFragment fragment) {
            super(fragment);
        }

        @Override
        protected final void onRequestStart() {
            super.onRequestStart();
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                fragment.setInputEnabled(false, false);
            }
        }

        @Override
        protected final void onResult(final Object result) {
            final Boolean socialMeNotifications = (Boolean) result;
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                // A TRUE result also makes setInputEnabled reload the comments, clear the box and
                // hide the keyboard.
                fragment.setInputEnabled(true, socialMeNotifications != null && socialMeNotifications);
            }
        }
    }

    /**
     * Variant of LikesLoadTask that refreshes the header like text and button instead of opening
     * the likers dialog.
     */
    private static final class LikesRefreshTask extends LikesLoadTask {
        public LikesRefreshTask(final PostFragment fragment, final Post post) {
            super(fragment, post);
        }

        @Override
        protected final void onLikesLoaded(final Post post) {
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                fragment.onLikesChanged(post);
            }
        }
    }

    /**
     * Loads the likers of a post as a map from display name to id and stores it on the captured
     * post. The overridable onLikesLoaded hook then decides what to do with it; by default it
     * opens the likers dialog.
     */
    private static class LikesLoadTask extends FragmentTask {

        final Post post;

        public LikesLoadTask(final PostFragment fragment, final Post post) {
            super(fragment, false);
            this.post = post;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onResult(final Object result) {
            // Keys are shown to the user in showLikers; values are the ids passed to
            // createProfileIntent and matched against the account id in updateLikeButton.
            final HashMap<String, String> likes = (HashMap<String, String>) result;
            post.setLikes(likes);
            onLikesLoaded(post);
        }

        protected void onLikesLoaded(final Post post) {
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                fragment.showLikers(post);
            }
        }

    }

    /**
     * Result handler for liking or unliking. Its refreshing flag is true when the header post
     * itself was toggled and false when a comment in the list was toggled.
     */
    private static final class LikeToggleTask extends FragmentTask {

        /**
         * Set once in the constructor; it selects both the spinner handling at start and the
         * follow-up action in onResult.
         */
        boolean refreshing;

        public LikeToggleTask(final PostFragment fragment, final boolean refreshing) {
            super(fragment);
            this.refreshing = refreshing;
        }

        @Override
        protected final void onRequestStart() {
            super.onRequestStart();
            // Only header toggles show the liking spinner next to the like button.
            if (refreshing) {
                final PostFragment fragment = (PostFragment) getFragment();
                if (fragment != null) {
                    fragment.setLoadingVisible(true);
                }
            }
        }

        @Override
        protected final void onResult(final Object result) {
            final Boolean socialMeNotifications = (Boolean) result;
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                // A header toggle hides the spinner and reloads the likes, which rewrites the like
                // text. A comment toggle reloads the comments on a TRUE result, because each row
                // shows its own like count.
                if (refreshing) {
                    fragment.setLoadingVisible(false);
                    fragment.loadLikes();
                } else if (socialMeNotifications != null && socialMeNotifications) {
                    fragment.loadComments();
                }
            }
        }
    }

    /**
     * Delivers the loaded Post, or null, to onPostLoaded, which drives the retry chain when it is
     * null.
     */
    private static final class PostLoadTask extends FragmentTask {

        public PostLoadTask(final PostFragment fragment) {
            super(fragment, false);
        }

        @Override
        protected final void onResult(final Object result) {
            final Post post = (Post) result;
            final PostFragment fragment = (PostFragment) getFragment();
            if (fragment != null) {
                fragment.onPostLoaded(post);
            }
        }
    }

    public static Intent getUrlIntent(final Activity activity, final String url, final String type) {
        Intent intent;
        if (url.contains("facebook.com/event.php")) {
            final String eid = Uri.parse(url).getQueryParameter("eid");
            if (eid != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(IntentFactory.buildProfileUrl(eid, -1)));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (url.contains("facebook.com/group.php")) {
            final String gid = Uri.parse(url).getQueryParameter("gid");
            if (gid != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(IntentFactory.buildProfileUrl(gid, -1)));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (type != null && "video".equals(type)) {
            if (url.contains("fbcdn")) {
                final String newUrl = url.replace("https", "http");
                final Intent vidIntent = new Intent(Intent.ACTION_VIEW);
                vidIntent.setDataAndType(Uri.parse(newUrl), "video/mp4");
                intent = Intent.createChooser(vidIntent, activity.getString(R.string.videos));
            } else {
                intent = IntentFactory.createVideoIntent(activity, url);
            }
        } else if (url.startsWith("fplusfree")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = IntentFactory.createVideoIntent(activity, url);
        }
        return intent;
    }

    /**
     * Builds "Sender > Recipient", or only the sender when there is no recipient. Each name is
     * linked to its profile by searching for it in the built text. For example, in "Ann > Bob" the
     * sender span covers 0..3, and indexOf finds the recipient at 6.
     */
    public static Spannable getParticipantsText(final Context context, final Post post, final boolean clickable,
            final int linkColor) {
        final StringBuilder text = new StringBuilder(32);
        final String sender = post.getSenderName();
        text.append(sender);
        final String recipient = post.getRecipientName();
        if (recipient != null) {
            text.append(" > ").append(recipient);
        }
        // valueOf wraps the plain string in a mutable builder, so addLinkSpanByText can attach
        // spans to it in place.
        Spannable span = addLinkSpanByText(context,
                SpannableStringBuilder.valueOf(text.toString()),
                sender,
                post.getSenderId(),
                clickable,
                linkColor);
        if (recipient != null) {
            span = addLinkSpanByText(context, span, recipient, post.getRecipientId(), clickable, linkColor);
        }
        return span;
    }

    /**
     * Returns null when the message is null or empty. Tags with offset -1 are appended as a list
     * after the trimmed message. For example, "Hi " with such tags Ann and Bob gives "Hi - Ann,
     * Bob". The text stays the original untrimmed message unless at least one such tag was
     * appended.
     */
    public static Spannable getPostText(final Context context, final Post post, final boolean clickable,
            final int linkColor) {
        Spannable span = null;
        String text = post.getMessage();
        if (text != null && text.length() > 0) {
            final List<PostTag> tags = post.getPostTags();
            if (tags != null && !tags.isEmpty()) {
                final StringBuffer buffer = new StringBuffer();
                if (text != null) {
                    buffer.append(text.trim());
                }

                boolean with = false;
                for (final PostTag tag : tags) {
                    if (tag.offset == -1) {
                        if (!with) {
                            with = true;
                            buffer.append(" - ");
                        }
                        buffer.append(tag.tagName).append(", ");
                    }
                }
                if (with) {
                    // Drops the trailing ", " (two characters) left by the last appended tag.
                    text = buffer.substring(0, buffer.length() - 2);
                }
            }
            span = SpannableStringBuilder.valueOf(text);
            if (tags != null && !tags.isEmpty()) {
                for (final PostTag tag : tags) {
                    // A positioned tag is linked at its own offset only if it fits. For example,
                    // span length 13 with offset 9 and length 4 gives 13 <= 13, so it is linked
                    // there. Tags that do not fit, including every offset -1 tag, fall back to a
                    // text search for their name.
                    if (tag.length >= 0 && tag.offset >= 0 && tag.length + tag.offset <= span.length()) {
                        span = addLinkSpan(
                                context,
                                span,
                                tag.offset,
                                tag.length,
                                tag.tagId,
                                clickable,
                                linkColor);
                    } else {
                        span = addLinkSpanByText(context, span, tag.tagName, tag.tagId, clickable, linkColor);
                    }
                }
            }
        }

        return span;
    }

    /**
     * Builds "message - place" or just "place" and links the first occurrence of the place name to
     * the place id. The result is never null; with neither a message nor a place name it is empty.
     */
    public static Spannable buildPlaceText(final Context context, final Post post, final boolean clickable,
            final int linkColor) {
        final String text = post.getMessage();
        final StringBuilder buffer = new StringBuilder();

        if (text != null) {
            buffer.append(text);
            buffer.append(" - ");
        }
        final Place place = post.getPlace();
        String location = null;
        if (place != null && place.getName() != null) {
            location = place.getName();
            buffer.append(location);
        }

        Spannable span = SpannableStringBuilder.valueOf(buffer.toString());
        if (location != null) {
            final String spanText = span.toString();
            final int offset = spanText.indexOf(location);
            // indexOf is at least 0 here because location was appended to the buffer just above.
            span = addLinkSpan(
                    context,
                    span,
                    offset,
                    location.length(),
                    place.getId(),
                    clickable,
                    linkColor);
        }

        return span;
    }

    /**
     * Reads the per-account pref_share_internal flag, which defaults to false. With no active
     * account the post is shared externally.
     */
    public static void sharePost(final Context context, final Post post) {
        boolean shareInternal = false;
        if (AccountLookup.getActiveAccount(context) != null) shareInternal = AccountLookup.getActiveAccount(context)
                .getPreferences(context).getBoolean("pref_share_internal", false);
        sharePostTo(context, post, shareInternal);
    }

    /**
     * Photo posts open their media link with ACTION_VIEW and carry extra_edit_photo plus the share
     * text. All other posts send text/plain. The internal share uses its own action and is started
     * directly; the external share is wrapped in the system chooser.
     */
    public static void sharePostTo(final Context context, final Post post, final boolean shareInternal) {
        // Check for photo intents
        if (post.getMedia() != null && "photo".equals(post.getMedia().getType())) {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(post.getMedia().getLink()));
            intent.putExtra("extra_edit_photo", true);

            // buildShareText never returns null, so the length check is all that is needed before
            // attaching the text.
            final String text = buildShareText(post);
            if (text.length() > 0) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setType("text/plain"); //$NON-NLS-1$

            // The internal share action is fixed, so it skips the chooser further down.
            if (shareInternal) {
                intent.setAction("friendstream.intent.action.SEND");
            } else {
                intent.setAction(Intent.ACTION_SEND);
            }

            final PostMedia postMedia = post.getMedia();
            if (postMedia != null) {
                final String subject = postMedia.getName();
                if (subject != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
            }

            final String text = buildShareText(post);
            if (text.length() > 0) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            if (!shareInternal) {
                final Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
                intent = chooser;
            }

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static String buildShareText(final Post post) {
        final StringBuilder text = new StringBuilder();

        final String message = post.getMessage();
        if (message != null) {
            text.append(message);
        }

        if (post.getSenderName() != null) {
            text.append(" (via ").append(post.getSenderName()).append(")");
        }

        final PostMedia postMedia = post.getMedia();
        if (postMedia != null) {
            final String attachment = postMedia.getLink();
            if (attachment != null && attachment.contains("http")) {
                // The separating space is added only when something precedes the link.
                if (text.length() > 0) text.append(" ");
                text.append(attachment);
            }
        }

        return text.toString();
    }

    /**
     * Marks offset..offset+length of span as a profile link for id and returns the same span
     * object. Out-of-range requests leave the span untouched. With clickable false the text is
     * still coloured, but tapping it does nothing.
     */
    private static Spannable addLinkSpan(final Context context, final Spannable span, int offset, final int length,
            final String id, final boolean clickable, final int linkColor) {
        final boolean bold = false;
        // For example, span length 13 with offset 10 and length 5 gives 15 > 13, so nothing is
        // added.
        if (offset >= 0 && offset + length <= span.length()) {
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public final void onClick(final View widget) {
                    if (clickable) context.startActivity(IntentFactory.createProfileIntent(id, false));
                }

                @Override
                public final void updateDrawState(final TextPaint ds) {
                    // Links are drawn in the caller's colour without an underline.
                    ds.setUnderlineText(false);
                    ds.setColor(linkColor);
                    if (bold) {
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            span.setSpan(clickableSpan, offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    /**
     * Links the first occurrence of textToAdd. If it is missing and has more than one word, the
     * first word is linked instead. For example, "Ann Lee" searched in "Hi Ann" is not found, so
     * "Ann" is linked at 3..6. A single word that is missing leaves the span as it is.
     */
    private static Spannable addLinkSpanByText(final Context context, final Spannable span, final String textToAdd,
            final String id,
            final boolean clickable, final int linkColor) {
        final String spanText = span.toString();
        String tagName = textToAdd;
        int offset = spanText.indexOf(tagName);
        if (offset == -1) {
            // Not found as a whole, so fall back to the first word
            final String[] names = textToAdd.split(" ");
            if (names.length > 1) {
                tagName = names[0];
                offset = spanText.indexOf(tagName);
            }
        }

        if (offset >= 0) {
            return addLinkSpan(context, span, offset, tagName.length(), id, clickable, linkColor);
        }

        return span;
    }

    /**
     * Layout inside the list footer that shows while comments load.
     */
    private ViewGroup loadingView;

    /**
     * The post shown in the header, whose comment list backs the adapter. It is saved and restored
     * through the instance state Bundle.
     */
    private Post currentPost;

    private ViewGroup headerView;
    /**
     * Disabled when the footer is created, and enabled by bindHeader once a post is bound.
     */
    private ImageButton submitButton;

    private EditText commentEdit;

    /**
     * Id used by loadItems for fetching. During retries it differs from any loaded post's id.
     */
    private String postId;

    /**
     * Second key for finding the matching notification when the post id alone finds none.
     */
    private String recipientId;

    /**
     * When set, loadItems fetches through loadPostsForUserAsync instead of loadUserPostAsync; the
     * third retry sets it.
     */
    private String username;

    /**
     * Receives the comment count through onSelected and the like count through onDeselected, both
     * keyed by the post id.
     */
    private SelectionListener countListener;

    private ProgressBar likingProgress;

    private Button likeButton;

    private TextView likeText;

    private ViewGroup footerView;

    /**
     * Set by hideHeader; it stops bindHeader from filling the header views and hides the header
     * again when the list is rebuilt.
     */
    private boolean headerHidden = false;

    /**
     * Created only by hideHeader and keyed by post id, so setPostId can bring back a post already
     * opened in that mode.
     */
    private HashMap<String, Post> postCache = null;

    /**
     * First matching notification found for a failed load, kept for the later retries.
     */
    private FbNotification notification;

    /**
     * Each of these three flags lets one retry step in onPostLoaded run once until resetRetries
     * clears them.
     */
    private boolean recipientRetried = false;

    private boolean senderRetried = false;

    private boolean usernameRetried = false;

    /**
     * Does nothing when the same post is already shown. On a cache hit the cached post is bound at
     * once without a request. Otherwise a placeholder Post carrying only the id is cached and a
     * refresh is requested.
     */
    public final void setPostId(final String pid) {
        if (currentPost == null || !(currentPost.getId().equals(pid))) {
            this.postId = pid;
            if (postCache != null && postCache.containsKey(postId)) {
                currentPost = postCache.get(postId);
                bindHeader();
            } else {
                currentPost = new Post(postId, null, null, null, null, null, 0, null, false, null, null, null, null,
                        null, null, null);
                if (postCache != null) {
                    postCache.put(postId, currentPost);
                }
                refreshIfBound();
            }
        }
    }

    /**
     * A null post makes the next loadItems fetch by pid; the retry steps rely on this.
     */
    public final void setPost(final Post post, final String pid) {
        currentPost = post;
        this.postId = pid;
        refreshIfBound();
    }

    /**
     * Clears the post so the next load fetches it. rid is kept for the notification lookup if that
     * fetch fails.
     */
    public final void setPostAndRecipient(final String pid, final String rid) {
        currentPost = null;
        this.postId = pid;
        recipientId = rid;
        refreshIfBound();
    }

    /**
     * Registers the list for context menus and removes its empty view, so the header stays visible
     * with no comments. Shown as a dialog, the fragment closes on an outside touch. A post
     * restored or set before the view existed is bound here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(getListView());
        getListView().setEmptyView(null);
        getListView().setItemsCanFocus(true);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        setHeaderTitle(R.string.comments);
        final Dialog d = getDialog();
        if (d != null) {
            d.setCanceledOnTouchOutside(true);
        }

        if (currentPost != null) {
            bindHeader();
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

        boolean handled;
        // List positions include header rows. With one header, position 1 maps to comment 0; the
        // header and the loading footer fall outside and are left unhandled.
        final int index = info.position - getListView().getHeaderViewsCount();
        if (index < 0 || index >= items.size()) {
            handled = false;
        } else {
            final Post post = items.get(index);
            switch (item.getItemId()) {

                case R.id.menu_context_comment_profile:
                    startActivity(IntentFactory.createProfileIntent(post.getSenderId(), false));
                    handled = true;
                    break;

                case R.id.menu_context_comment_unlike:
                    unlikeComment(post.getId(), false);
                    handled = true;
                    break;

                case R.id.menu_context_comment_like:
                    likeComment(post.getId(), false);
                    handled = true;
                    break;

                case R.id.menu_context_comment_likes:
                    final HashMap<String, String> likes = post.getLikes();
                    // Likers are fetched only when the stored map has fewer entries than the like
                    // count; otherwise the dialog opens from what is already loaded.
                    if (likes != null && post.getLikeCount() <= likes.size()) {
                        showLikers(post);
                    } else {
                        final FacebookRequestService service = getRequestService();
                        service.loadSettingsAsync(post.getId(), new LikesLoadTask(this, post));
                    }
                    handled = true;
                    break;

                case R.id.menu_context_comment_copy:
                    copyToClipboard(post.getMessage());
                    handled = true;
                    break;

                // Asks for confirmation first. A confirmed removal reloads the comments through
                // CommentsRefreshTask when the request reports TRUE.
                case R.id.menu_context_comment_remove:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_sure).setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialog, final int id) {
                                    final FacebookRequestService service = getRequestService();
                                    // The request service can be null, and the click is then
                                    // dropped without feedback.
                                    if (service != null) {
                                        service.removeAsync(post.getId(),
                                                new PostFragment.CommentsRefreshTask(PostFragment.this));
                                    }
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                    handled = true;
                    break;

                default:
                    // Menu ids not handled here go to the superclass.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenuInfo menuInfo) {
        final AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

        final int index = info.position - getListView().getHeaderViewsCount();
        // The header and footer rows get no menu.
        if (index < 0 || index >= items.size()) return;

        final MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.post_comments_context_menu, menu);

        // Get the Post and set the header to the post message
        final Post post = items.get(index);
        menu.setHeaderTitle(post.getMessage());

        // Work out whether the current account may remove this comment
        boolean isPostSender = false;
        boolean isPostRecipient = false;
        boolean isCommentSender = false;
        // Removal is offered when the account is the post's sender or recipient or the comment's
        // author. currentPost is read without a null check; comment rows exist only after
        // refreshComments copied them from it.
        boolean deletable = false;
        final Account2 account = getSession();
        String currentAccountId = null;
        if (account != null) currentAccountId = account.getId();
        if (currentAccountId != null) {
            if (currentPost.getRecipientId() != null) {
                isPostRecipient = currentAccountId.equals(currentPost.getRecipientId());
            }
            if (currentPost.getSenderId() != null) {
                isPostSender = currentAccountId.equals(currentPost.getSenderId());
            }
            isCommentSender = currentAccountId.equals(post.getSenderId());

            deletable = isPostSender || isPostRecipient || isCommentSender;
        }

        // The likers entry needs at least one like. Exactly one of like and unlike remains, chosen
        // by isLikedByUser.
        if (post.getLikeCount() <= 0) {
            menu.removeItem(R.id.menu_context_comment_likes);
        }
        if (!deletable) {
            menu.removeItem(R.id.menu_context_comment_remove);
        }
        if (post.isLikedByUser()) {
            menu.removeItem(R.id.menu_context_comment_like);
        } else {
            menu.removeItem(R.id.menu_context_comment_unlike);
        }

        // Add the onClick listener to each item
        final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                return PostFragment.this.onContextItemSelected(item);
            }
        };
        // Every inflated item gets the same listener, which forwards to onContextItemSelected.
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final android.view.MenuItem menuItem = menu.getItem(i);
            if (menuItem != null) {
                menuItem.setOnMenuItemClickListener(listener);
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Restores a post saved by onSaveInstanceState before the view is built, so
        // onActivityCreated can bind it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("post")) {
                currentPost = (Post) savedInstanceState.getSerializable("post");
            }
        }

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The comment footer is inflated without a parent and added to below_list_layout at the
        // end of this method.
        footerView = (ViewGroup) inflater.inflate(R.layout.comment_post_footer, null);

        submitButton = (ImageButton) footerView.findViewById(R.id.commentSubmitButton);
        submitButton.setEnabled(false);

        commentEdit = (EditText) footerView.findViewById(R.id.commentEditText);

        commentEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Only the IME send action is consumed; other actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handled = true;
                    final String commentMessage = commentEdit.getText().toString();
                    if (commentMessage != null && commentMessage.length() > 0) {
                        final FacebookRequestService service = getRequestService();
                        if (service != null) {
                            // The comment goes to currentPost's id. CommentLikeTask locks the
                            // input until the result arrives.
                            service.postAsync(currentPost.getId(), currentPost, commentMessage,
                                    new PostFragment.CommentLikeTask(PostFragment.this));
                        }
                    } else {
                        AppUtils.showToast(getActivity(),
                                getString(R.string.toast_err_valid_comment), false);
                    }
                    // The box is cleared right after dispatch, including when the text was empty
                    // or no service was available.
                    commentEdit.getText().clear();
                }
                return handled;
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same submit path as the IME send action above.
                final String commentMessage = commentEdit.getText().toString();
                if (commentMessage != null && commentMessage.length() > 0) {
                    final FacebookRequestService service = getRequestService();
                    if (service != null) {
                        service.postAsync(currentPost.getId(), currentPost, commentMessage,
                                new PostFragment.CommentLikeTask(PostFragment.this));
                    }
                } else {
                    AppUtils.showToast(getActivity(),
                            getString(R.string.toast_err_valid_comment), false);
                }
                commentEdit.getText().clear();

            }
        });

        ((FrameLayout) v.findViewById(R.id.below_list_layout)).addView(footerView);
        return v;

    }

    @Override
    public final void onItemClicked(ListView l, final View v, final int position) {
        // Tapping a comment row opens its context menu rather than a separate screen.
        getActivity().openContextMenu(v);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (currentPost != null) {
            savedInstanceState.putSerializable("post", currentPost);
        }
    }

    /**
     * Shows a toast when offline. With a postId and either no post yet or a refresh request, it
     * fetches the post. With a post already present and no refresh, it rebinds the post and
     * reloads its comments and likes. With neither a postId nor a post it does nothing.
     */
    @Override
    public final void loadItems(final boolean refresh) {
        if (AppUtils.isNetworkAvailable(getAppContext())) {
            if (postId != null && (currentPost == null || refresh)) {
                if (username != null) {
                    getRequestService().loadPostsForUserAsync(username, postId, refresh, new PostFragment.PostLoadTask(this));
                } else {
                    getRequestService().loadUserPostAsync(postId, refresh, new PostFragment.PostLoadTask(this));
                }
            } else if (currentPost != null) {
                bindHeader();
                loadComments();
                loadLikes();
            }
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.toast_err_no_connection), false);
        }
    }

    /**
     * Optional; without a listener the count updates in refreshComments and updateLikeButton are
     * skipped.
     */
    public final void setCountListener(final SelectionListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Hides the header's main layout and starts a post cache. Each call replaces any existing
     * cache with an empty one. If the header has not been inflated yet, onListViewCreated applies
     * the hiding later.
     */
    public final void hideHeader() {
        headerHidden = true;
        if (headerHidden) {
            postCache = new HashMap<String, Post>();
        }
        if (headerView != null) {
            final View headerMain = headerView.findViewById(R.id.headerLayout);
            headerMain.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onListViewCreated(final ListView list, final LayoutInflater inflater) {

        // Add header to list
        headerView = (ViewGroup) inflater.inflate(R.layout.comment_post_header, null);
        if (headerHidden) {
            final View headerMain = headerView.findViewById(R.id.headerLayout);
            headerMain.setVisibility(View.GONE);
        }
        likeText = (TextView) headerView.findViewById(R.id.likeText);
        likeButton = (Button) headerView.findViewById(R.id.likeButton);
        // The like button stays disabled until updateLikeButton sets it up for a post.
        likeButton.setEnabled(false);
        likingProgress = (ProgressBar) headerView.findViewById(R.id.progressBarLiking);

        // Passing false makes the header non-selectable. The header count is what the context menu
        // code subtracts.
        list.addHeaderView(headerView, null, false);

        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.loading, null);
        loadingView = (ViewGroup) v.findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.GONE);

        // The loading row is also a non-selectable footer and starts hidden until showLoading.
        list.addFooterView(v, null, false);
    }

    @Override
    protected final void setupAdapter() {
        super.setAdapter(new CommentAdapter());
    }

    /**
     * Returns early when the fragment is detached, since its views may be gone. The loading row is
     * hidden for any result, but the list is refreshed only for the post that is still current.
     */
    final void onCommentsLoaded(final Post post) {
        if (!isAdded()) return;

        // Update the views
        loadingView.setVisibility(View.GONE);
        // Double check current post is the same
        if (post.equals(currentPost)) {
            refreshComments();
        }
    }

    /**
     * A loaded post is bound and its comments and likes are requested. A null result starts a
     * fallback chain using the notification found by postId or recipientId. For example, recipient
     * 100 and fbId 55 first retry id 100_55, then sender_55, then a fetch by username with postId
     * 55. After that, or when no username exists, the notification is opened externally. Without a
     * notification nothing further happens.
     */
    final void onPostLoaded(final Post post) {
        if (!isAdded()) return;

        if (post != null) {
            currentPost = post;
            bindHeader();
            loadComments();
            loadLikes();
        } else {
            final FacebookRequestService service = getRequestService();
            if (service != null) {
                // The notification is looked up once and kept across the later retry steps.
                if (notification == null) {
                    notification = service.getNotification(postId);
                    if (notification == null && recipientId != null)
                        notification = service.getNotification(recipientId);
                }

                if (notification != null) {
                    if (!recipientRetried) {
                        AppUtils.log("PostFragment, retrying with recipient prefixed");
                        recipientRetried = true;
                        // setPost with null clears the post, so the next load fetches by the
                        // prefixed id.
                        setPost(null, notification.getRecipient() + "_" + notification.getFbId());
                    } else if (!senderRetried) {
                        AppUtils.log("PostFragment, retrying with sender prefixed");
                        senderRetried = true;
                        setPost(null, notification.getSender() + "_" + notification.getFbId());
                    } else if (!usernameRetried) {
                        AppUtils.log("PostFragment, retrying with username");
                        usernameRetried = true;
                        final String usernameString = notification.getPostId();
                        if (usernameString != null) {
                            final String fbId = notification.getFbId();
                            username = usernameString;
                            currentPost = null;
                            postId = fbId;
                            // With username set, the next loadItems uses the per-user request.
                            refresh();
                        } else {
                            openNotification(notification);
                        }
                    } else {
                        openNotification(notification);
                    }
                }
            }
        }
    }

    /**
     * Shows an error toast and removes this fragment, then opens the notification externally: its
     * URL intent when pref_backup_action is desktop, otherwise its mobile intent (web is the
     * default). commitAllowingStateLoss lets the removal go through even after state has been
     * saved.
     */
    private void openNotification(final FbNotification notification) {
        AppUtils.showToast(getAppContext(), getString(R.string.toast_err_post_resp), true);
        final String backupAction = preferences.getString("pref_backup_action", "web");

        Intent intent = null;
        if ("desktop".equals(backupAction)) {
            intent = notification.getUrlIntent();
        } else {
            intent = notification.getMobileIntent();
        }
        getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // setFlags replaces any flags the intent already had with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Refreshes the header only while attached and only for the post still shown, so a late result
     * for an earlier post is dropped.
     */
    final void onLikesChanged(final Post post) {
        // Update the views
        if (isAdded()) {
            // Double check current post is the same
            if (post.equals(currentPost)) {
                updateLikeButton();
            }
        }
    }

    /**
     * The task captures the current post, so the result is stored on that object even if the
     * fragment switches posts meanwhile.
     */
    final void loadComments() {
        final FacebookRequestService service = getRequestService();
        if (currentPost != null && service != null) {
            service.loadPostsAsync(currentPost.getId(),
                    new PostFragment.CommentsLoadTask(this, currentPost));
        }
    }

    /**
     * Uses LikesRefreshTask, so the result updates the header instead of opening the likers
     * dialog.
     */
    final void loadLikes() {
        final FacebookRequestService service = getRequestService();
        if (currentPost != null && service != null) {
            service.loadSettingsAsync(currentPost.getId(), new LikesRefreshTask(this, currentPost));
        }
    }

    /**
     * Both this and setLoadingVisible assume the list header and footer views were created.
     */
    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    final void setLoadingVisible(final boolean visible) {
        likingProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists the liker names in a dialog and opens the profile id mapped to the chosen name. The
     * names array is fixed before the dialog opens, so indices stay matched. Null likes show
     * nothing, and a missing profile activity is ignored.
     */
    final void showLikers(final Post post) {
        if (post != null) {
            final HashMap<String, String> likes = post.getLikes();
            if (likes != null) {
                final CharSequence[] mStrings = likes.keySet().toArray(new CharSequence[0]);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.dialog_likes_title));
                builder.setItems(mStrings, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        final Intent profileIntent = IntentFactory.createProfileIntent(
                                post.getLikes().get(mStrings[which]), false);
                        try {
                            startActivity(profileIntent);
                        } catch (final ActivityNotFoundException e) {
                        }
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Returns early when the fragment is detached. Disabling locks the box and button during a
     * submit. Re-enabling with addComment true reloads the comments, clears the box and hides the
     * keyboard.
     */
    final void setInputEnabled(final boolean enabled, final boolean addComment) {
        if (!isAdded()) return;

        submitButton.setEnabled(enabled);
        commentEdit.setEnabled(enabled);

        // If we're enabling, then update the list
        if (enabled && addComment) {
            loadComments();
            commentEdit.setText("");
            hideKeyboard(commentEdit.getWindowToken());
        }

    }

    /**
     * update true marks the header post and shows the liking spinner. The parameter shadows the
     * postId field.
     */
    private void likeComment(final String postId, final boolean update) {
        final FacebookRequestService service = getRequestService();
        if (service != null) {
            service.setPostFlagAsync(postId, true, new LikeToggleTask(PostFragment.this, update));
        }
    }

    /**
     * Reports the comment count and points items at the post's own comment list before notifying
     * the adapter. currentPost must be non-null.
     */
    private void refreshComments() {
        if (countListener != null) {
            countListener.onSelected(currentPost.getId(), currentPost.getCommentCount());
        }
        items = currentPost.getComments();
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Builds the like line and the like or unlike button. The user counts as a liker when the
     * likes map holds the account id as a value. For example, 3 likes including the user give the
     * you string, the and string and the plural for 2. A single like by the user gives you plus
     * like_this. Without the user, 3 likes give the plural for 3 with a capitalised first letter.
     */
    private void updateLikeButton() {
        boolean like = false;

        if (countListener != null) {
            countListener.onDeselected(currentPost.getId(), currentPost.getLikeCount());
        }

        if (currentPost.getLikeCount() > 0) {
            if (currentPost.getLikes() != null) {
                String name = null;
                final Account2 account = getSession();
                if (account != null) name = account.getId();
                if (name != null && currentPost.getLikes().containsValue(name)) {
                    like = true;
                }

                final StringBuilder likeStr = new StringBuilder();
                int likeCount = currentPost.getLikeCount();
                if (like) {
                    likeCount -= 1;
                    likeStr.append(getString(R.string.you)).append(" ");
                    if (likeCount > 0) {
                        likeStr.append(getString(R.string.and)).append(" ");
                        likeStr.append(getResources().getQuantityString(R.plurals.number_likes, likeCount, likeCount));
                    } else {
                        likeStr.append(getString(R.string.like_this));
                    }
                } else {
                    likeStr.append(getResources().getQuantityString(R.plurals.number_likes, likeCount, likeCount));
                    // Capitalises the first character; this assumes the plural string is not
                    // empty.
                    likeStr.replace(0, 1, likeStr.substring(0, 1).toUpperCase());
                }

                likeText.setText(likeStr.toString());
                likeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        showLikers(currentPost);
                    }
                });
                likeText.setVisibility(View.VISIBLE);
            } else {
                final StringBuilder likeStr = new StringBuilder(getResources().getQuantityString(R.plurals.number_likes,
                        currentPost.getLikeCount(), currentPost.getLikeCount()));
                likeStr.replace(0, 1, likeStr.substring(0, 1).toUpperCase());
                likeText.setText(likeStr.toString());
                likeText.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the line's space so the header layout does not shift.
            likeText.setVisibility(View.INVISIBLE);
        }

        if (like) {
            likeButton.setText(R.string.act_comment_unlike);
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    unlikeComment(currentPost.getId(), true);
                }
            });
        } else {
            likeButton.setText(R.string.act_comment_like);
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    likeComment(currentPost.getId(), true);
                }
            });
        }

        // First enabled here, once a post has been bound.
        likeButton.setEnabled(true);
    }

    /**
     * Fills the header and then enables input, updates the likes and refreshes the list. Returns
     * early without a post or view. When the header is hidden, the header views are skipped but
     * the rest still runs.
     */
    private void bindHeader() {
        if (currentPost == null || getView() == null) return;

        if (!headerHidden) {
            final int linkColor = getAccentColor();
            final int textColor = getPrimaryTextColor();
            // getSession is dereferenced directly, so binding requires an active account.
            final String host = getSession().getHost();
            final Post post = currentPost;
            final AsyncImageView profilePic = (AsyncImageView) headerView.findViewById(R.id.profilePic);
            profilePic.setUrl(
                    AppUtils.getPictureUrl(true, post.getSenderId(), 3),
                    host);
            profilePic.setTag(post);

            final TextView postText = (TextView) headerView.findViewById(R.id.post);
            final TextView postTime = (TextView) headerView.findViewById(R.id.postTime);
            final TextView participant = (TextView) headerView.findViewById(R.id.post_participants);
            final TextView placeTags = (TextView) headerView.findViewById(R.id.checkin_tags);

            postTime.setText(AppUtils.formatTime(getAppContext(), post.getDate()));

            // Set post text
            participant.setMovementMethod(LinkMovementMethod.getInstance());
            // Participant names are linked in the primary text colour, while links in the post
            // text use the accent colour.
            participant.setText(
                    PostFragment.getParticipantsText(getActivity(), post, true, textColor),
                    TextView.BufferType.SPANNABLE);

            // Check-in posts show the message joined with the linked place name, plus their tag
            // text. Other posts show the message with its tags and get no tag line.
            if (post.getPlace() != null) {
                final Spannable place = PostFragment.buildPlaceText(getActivity(), post, true, linkColor);
                if (place != null && place.length() > 0) {
                    postText.setMovementMethod(LinkMovementMethod.getInstance());
                    postText.setText(place, TextView.BufferType.SPANNABLE);
                    postText.setVisibility(View.VISIBLE);
                } else {
                    postText.setVisibility(View.GONE);
                }

                final String tagsText = post.getTagsText();
                if (tagsText != null) {
                    placeTags.setText(tagsText);
                    placeTags.setVisibility(View.VISIBLE);
                } else {
                    placeTags.setVisibility(View.GONE);
                }
            } else {
                if (post.getMessage() != null) {
                    final Activity activity = getActivity();
                    final Spannable message = PostFragment.getPostText(activity, post, true, linkColor);
                    // The link is found in the raw message but located by indexOf in the built
                    // text, which can include the appended tag names.
                    if (message != null && AppUtils.containsLink(activity, post.getMessage())) {
                        final String href = AppUtils.extractLink(post.getMessage());
                        if (href != null) {
                            final int offset = message.toString().indexOf(href);
                            final boolean bold = false;
                            // Guards the span range as addLinkSpan does.
                            if (offset >= 0 && offset + href.length() <= message.length()) {
                                final ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public final void onClick(final View widget) {
                                        if (true) {
                                            final Intent intent = IntentFactory.createVideoIntent(activity, href);
                                            activity.startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public final void updateDrawState(final TextPaint ds) {
                                        ds.setUnderlineText(false);
                                        ds.setColor(linkColor);
                                        if (bold) {
                                            ds.setTypeface(Typeface.DEFAULT_BOLD);
                                        }
                                    }
                                };
                                message.setSpan(clickableSpan, offset, offset + href.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    postText.setText(message, TextView.BufferType.SPANNABLE);
                    postText.setMovementMethod(LinkMovementMethod.getInstance());
                    postText.setVisibility(View.VISIBLE);
                } else {
                    postText.setVisibility(View.GONE);
                }
                placeTags.setVisibility(View.GONE);
            }

            // Set post attachment, either image or link
            final RelativeLayout attachmentLayout = (RelativeLayout) headerView.findViewById(R.id.attachmentLayout);
            final PostMedia media = post.getMedia();

            // Standard - picture, name, description
            final AsyncImageView standardPicture = (AsyncImageView) attachmentLayout.findViewById(R.id.linkPic);
            // Link - preview pic, name, caption
            final RelativeLayout link = (RelativeLayout) headerView.findViewById(R.id.link_layout);
            final AsyncImageView linkPicture = (AsyncImageView) link.findViewById(R.id.link_picture);
            final TextView linkName = (TextView) link.findViewById(R.id.link_headline_name);
            final TextView linkCaption = (TextView) link.findViewById(R.id.link_caption);

            final View pictureName = attachmentLayout.findViewById(R.id.ll_pic_name_desc);
            pictureName.setVisibility(View.GONE);
            final TextView pictureNameTextView = (TextView) pictureName.findViewById(R.id.tv_pic_name);
            final TextView pictureDescTextView = (TextView) pictureName.findViewById(R.id.tv_pic_desc);

            // Standard media shows its picture with a name and description in a 240dp-wide box.
            // Link media shows a preview picture, name and caption. Any other post hides every
            // attachment view.
            if (post.isStandardMedia(media)) {
                final String imgSrc = media.getPicture();
                final String target = media.getLink();

                if (imgSrc != null) {
                    // Images from graph.facebook.com are loaded with the host. A media post over
                    // wifi gets the three-argument call with the photo URL. Everything else loads
                    // the picture URL alone.
                    final boolean previews = AppUtils.isWifiEnabled(getAppContext());
                    if (imgSrc.contains("graph.facebook.com")) {
                        standardPicture.setUrl(imgSrc, host);
                    } else if (previews && post.isMediaPost()) {
                        standardPicture.setUrl(post.getPhotoUrl(), imgSrc, host);
                    } else {
                        standardPicture.setUrl(imgSrc);
                    }

                    if (target != null) {
                        // The fragment handles the click, and the tag carries the post that
                        // onClick reads back.
                        attachmentLayout.setOnClickListener(this);
                        attachmentLayout.setTag(post);
                    }
                    standardPicture.setVisibility(View.VISIBLE);
                } else {
                    standardPicture.setVisibility(View.GONE);
                    standardPicture.setOnClickListener(null);
                }

                final String title = media.getName();
                if (title != null) {
                    pictureNameTextView.setText(title);
                    pictureName.setVisibility(View.VISIBLE);
                    pictureNameTextView.setVisibility(View.VISIBLE);
                } else {
                    pictureNameTextView.setVisibility(View.GONE);
                }

                final String text = media.getDescription();
                if (text != null) {
                    pictureDescTextView.setText(text);
                    pictureName.setVisibility(View.VISIBLE);
                    pictureDescTextView.setVisibility(View.VISIBLE);
                } else {
                    pictureDescTextView.setVisibility(View.GONE);
                }

                final ViewGroup.LayoutParams lp = attachmentLayout.getLayoutParams();
                // 240dp is converted to pixels for the current screen density.
                lp.width = (int) DisplayUtils.dpToPx(getAppContext(), 240);
                attachmentLayout.setLayoutParams(lp);

                link.setVisibility(View.GONE);
            } else if (post.isLinkMedia(media)) {
                final String target = media.getLink();
                final String imgSrc = media.getPicture();

                if (imgSrc != null) {
                    if (imgSrc.contains("graph.facebook.com")) {
                        linkPicture.setUrl(imgSrc, host);
                    } else {
                        linkPicture.setUrl(imgSrc);
                    }
                }

                final String title = media.getName();
                if (title != null) {
                    linkName.setText(title);
                    linkName.setVisibility(View.VISIBLE);
                } else {
                    linkName.setVisibility(View.GONE);
                }

                // The caption falls back to the link itself, so a link with no caption still shows
                // its address.
                String linkDetail = media.getCaption();
                if (linkDetail == null) {
                    linkDetail = media.getLink();
                }

                if (linkDetail != null) {
                    linkCaption.setText(linkDetail);
                    linkCaption.setVisibility(View.VISIBLE);
                } else {
                    linkCaption.setVisibility(View.GONE);
                }

                if (target != null) {
                    link.setOnClickListener(this);
                    link.setTag(post);
                }
                link.setVisibility(View.VISIBLE);
                standardPicture.setVisibility(View.GONE);
            } else {
                pictureName.setVisibility(View.GONE);
                standardPicture.setVisibility(View.GONE);
                link.setVisibility(View.GONE);
                link.setOnClickListener(null);

                pictureName.setVisibility(View.GONE);
                pictureNameTextView.setVisibility(View.GONE);
                pictureDescTextView.setVisibility(View.GONE);
            }

            // The attachment box follows the standard picture alone; the link layout sets its own
            // visibility.
            if (standardPicture.getVisibility() == View.VISIBLE) {
                attachmentLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }
        }

        // Enable as we're ready

        submitButton.setEnabled(true);
        updateLikeButton();
        refreshComments();
    }

    /**
     * Same as likeComment, but reads the request service without a null check.
     */
    private void unlikeComment(final String id, final boolean update) {
        final FacebookRequestService service = getRequestService();
        service.setPostFlagAsync(id, false, new LikeToggleTask(PostFragment.this, update));
    }

    @Override
    public void onClick(final View view) {
        // The tag is set by bindHeader on the link and attachment layouts before this listener is
        // attached.
        final Post taggedPost = (Post) view.getTag();
        switch (view.getId()) {
            case R.id.link_layout:
            case R.id.attachmentLayout:
                // Any exception while building or starting the intent, including a missing media
                // link, ends in the no-activity toast.
                try {
                    final Intent intent = getUrlIntent(getActivity(), taggedPost.getMedia().getLink(),
                            taggedPost.getType());
                    getActivity().startActivity(intent);
                } catch (final Exception e) {
                    AppUtils.showToast(getActivity(),
                            getString(R.string.toast_err_no_activity), false);
                }
                break;
        }
    }

    /**
     * Clears the three retry flags so the fallback chain in onPostLoaded can run again for the
     * next post.
     */
    public final void resetRetries() {
        recipientRetried = false;
        senderRetried = false;
        usernameRetried = false;
    }

    /**
     * Binds comment rows. A recycled view is reused only if it has a comment_icon, so other
     * layouts are inflated fresh. A null inflater returns null.
     */
    private final class CommentAdapter extends FPlusListAdapter {

        @Override
        public final View getView(final int position, final View view, final ViewGroup parent) {
            View v = view;
            AsyncImageView photo = null;

            if (v != null) {
                photo = (AsyncImageView) v.findViewById(R.id.comment_icon);
                if (photo == null) {
                    v = null;
                }
            }

            if (v == null) {
                if (getInflater() == null) return null;

                v = getInflater().inflate(R.layout.comment_list_item, null);
                photo = (AsyncImageView) v.findViewById(R.id.comment_icon);
            }

            try {
                final TextView topLine = (TextView) v.findViewById(R.id.topLine);
                final TextView bottomLine = (TextView) v.findViewById(R.id.bottomLine);

                final Post post = (Post) getItemAt(position);

                topLine.setText(post.getSenderName());
                bottomLine.setText(post.getMessage());

                // Comment pictures load without the host argument used for the header picture.
                photo.setUrl(AppUtils.getPictureUrl(false, post.getSenderId(), 3));

                final TextView numLikes = (TextView) v.findViewById(R.id.num_likes);
                if (post.getLikeCount() > 0) {
                    // The like count follows the message on the same line, prefixed with " - ".
                    numLikes.setText(" - " + post.getLikesText(getAppContext()));
                    numLikes.setVisibility(View.VISIBLE);
                } else {
                    numLikes.setVisibility(View.GONE);
                }

                final TextView postTime = (TextView) v.findViewById(R.id.post_time);
                // The time is left blank when the fragment has no activity.
                postTime.setText(getActivity() != null ? AppUtils.formatTime(getActivity(), post.getDate()) : "");

                postTime.setVisibility(View.VISIBLE);

            } catch (final IllegalStateException e) {
            }

            return v;
        }

        /**
         * Reporting false means the adapter never counts as empty, so the list keeps drawing the
         * header even before any comments load.
         */
        @Override
        public final boolean isEmpty() {
            return false;
        }

    }

}
