/*
 * Supplies the rows of a home-screen collection widget that lists feed posts for the account bound
 * to one widget id. onCreate and onDataSetChanged both reopen the database for that account and
 * then reload the posts, so session, databaseHelper, posts and zippedItems are refreshed together
 * before the host calls getCount and getViewAt. Each row is a RemoteViews built from one post:
 * either a collapsed zipped placeholder or the full post with text, profile picture, attachment,
 * time and like and comment counts. Every row carries a fill-in intent that opens a login step
 * wrapping the post dialog, with the post itself attached as an extra.
 */
package uk.co.senab.blueNotifyFree.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.PostMedia;
import uk.co.senab.blueNotifyFree.model.ZippedItem;
import uk.co.senab.blueNotifyFree.receivers.WidgetProvider;

final class PostWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	
	private Context context = null;
	/**
	 * Account bound to this widget; null when the lookup finds none, in which case no database
	 * helper is opened and the post list stays empty.
	 */
	private Account2 session;
	/**
	 * Read once from the launching intent; INVALID_APPWIDGET_ID when the extra is absent, and that
	 * value is still passed to the account lookup.
	 */
	private int appWidgetId;
	
	private DatabaseHelper databaseHelper;
	/**
	 * Rows shown by the widget, indexed by position; cleared and refilled in place by loadPosts.
	 */
	private List<Post> posts = new ArrayList<Post>();
	/**
	 * Used both to filter posts in loadPosts and to pick the collapsed row in getViewAt; replaced
	 * on each load that gets past the feed query.
	 */
	private HashMap<String, ZippedItem> zippedItems = new HashMap<String, ZippedItem>();
	
    public PostWidgetFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

	@Override
	public void onCreate() {
		// The database must be reopened first because loadPosts reads through the helper it sets.
		reopenDatabase();
		loadPosts();	
	}

	@Override
	public void onDestroy() {
		// The helper is null when no account was found for this widget, so there is nothing to
		// release.
		if (databaseHelper != null) {
			DatabaseHelperProvider.releaseHelper(context, databaseHelper);
		}
		posts.clear();
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// The host asks only for positions below getCount, so this indexes the list filled by the
		// last loadPosts.
		Post post = posts.get(position);
		
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_stream_item);
		// Both preferences default to true when unset, so an account with no settings shows the
		// zipper with details.
		boolean zipItShow = session.getPreferences(context).getBoolean("pref_zip_it_show_zipper", true);
		boolean zipItShowDetails = session.getPreferences(context).getBoolean("pref_zip_it_show_zipped_details", true);
		
		final int linkColor = context.getResources().getColor(R.color.text_facebook_blue);
		
		// The collapsed row needs the zipper preference on and a matching zipped item; with the
		// preference off, loadPosts has already dropped matching posts, so they never reach this
		// branch.
		if (zipItShow && post.matchesFilter(zippedItems)) {
			
			if (zipItShowDetails) {
				rv.setTextViewText(R.id.zipped_detail, PostFragment.getParticipantsText(context, post, false, linkColor));
				rv.setViewVisibility(R.id.zipped_detail, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.zipped_detail, View.GONE);
			}
			
			// Every part of the normal row is hidden here, whatever the layout's defaults, so only
			// the zipper image and the optional details remain.
			rv.setViewVisibility(R.id.zipper_image, View.VISIBLE);
			rv.setViewVisibility(R.id.post_participants, View.GONE);
			rv.setViewVisibility(R.id.postTime, View.GONE);
			rv.setViewVisibility(R.id.post, View.GONE);
			rv.setViewVisibility(R.id.profilePic, View.GONE);
			rv.setViewVisibility(R.id.attachmentLayout, View.GONE);
			rv.setViewVisibility(R.id.comment_like_layout, View.GONE);
		} else {
			rv.setViewVisibility(R.id.zipped_detail, View.GONE);
			rv.setViewVisibility(R.id.zipper_image, View.GONE);
			rv.setTextViewText(R.id.post_participants, PostFragment.getParticipantsText(context, post, false, linkColor));
			rv.setViewVisibility(R.id.post_participants, View.VISIBLE);
			
			// A null message hides the post text; the same null later lets a checkin show its
			// tagged users in place of the link description.
			String postString = post.getMessage();
			if (postString != null) {
				rv.setTextViewText(R.id.post, PostFragment.getPostText(context, post, false, linkColor));
				rv.setViewVisibility(R.id.post, View.VISIBLE);
				
			} else {
				rv.setViewVisibility(R.id.post, View.GONE);
			}
			
			// Only an already cached picture is used and nothing is fetched here; with no cached
			// bytes the profile picture keeps the layout's visibility.
			String picUrl = AppUtils.getPictureUrl(false, post.getSenderId(), 3);
			byte[] b = AppUtils.getCachedImage(picUrl);
			if (b != null) {
				rv.setImageViewBitmap(R.id.profilePic, BitmapFactory.decodeByteArray(b, 0, b.length));
				rv.setViewVisibility(R.id.profilePic, View.VISIBLE);
			}
			
			PostMedia postMedia = post.getMedia();
			
			if (postMedia != null) {
				String picURI = postMedia.getPicture();
				if (picURI != null) {
					b = AppUtils.getCachedImage(picURI);
					if (b != null) {
						rv.setImageViewBitmap(R.id.linkPic, BitmapFactory.decodeByteArray(b, 0, b.length));
						rv.setViewVisibility(R.id.linkPic, View.VISIBLE);
					} else {
						rv.setViewVisibility(R.id.linkPic, View.GONE);
					}
				} else {
					rv.setViewVisibility(R.id.linkPic, View.GONE);
				}
				
				String linkName = postMedia.getName();
				if (linkName != null) {
					rv.setTextViewText(R.id.linkName, linkName);
					rv.setViewVisibility(R.id.linkName, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.linkName, View.GONE);
				}
				
				String linkCaption = postMedia.getCaption();
				if (linkCaption != null) {
					rv.setTextViewText(R.id.linkCaption, linkCaption);
					rv.setViewVisibility(R.id.linkCaption, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.linkCaption, View.GONE);
				}
				
				String linkDescription = postMedia.getDescription();
				String postType = post.getType();
				// Checkin posts without a message list their tagged users instead of the media
				// description.
				if (postType != null && postString == null && "checkin".equals(postType)) {
					List<Post.PostTag> postTags = post.getPostTags();
					if (postTags != null && !postTags.isEmpty()) {
						// Builds "label: A, B, " and cuts the last two characters, so tags A and B
						// give "label: A, B"; with a null or empty tag list the description view
						// is left as the layout has it.
						StringBuilder sb = new StringBuilder(context.getString(R.string.tagged_users));
						sb.append(": ");
						for (Post.PostTag pt : postTags) {
							sb.append(pt.tagName).append(", ");
						}
						rv.setTextViewText(R.id.linkDescription, sb.substring(0, sb.length() - 2));
						rv.setViewVisibility(R.id.linkDescription, View.VISIBLE);
					}
				} else {
					if (linkDescription != null) {
						rv.setTextViewText(R.id.linkDescription, linkDescription);
						rv.setViewVisibility(R.id.linkDescription, View.VISIBLE);
					} else {
						rv.setViewVisibility(R.id.linkDescription, View.GONE);
					}
				}				
				
				rv.setViewVisibility(R.id.attachmentLayout, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.attachmentLayout, View.GONE);
				rv.setViewVisibility(R.id.linkPic, View.GONE);
				rv.setViewVisibility(R.id.linkName, View.GONE);
				rv.setViewVisibility(R.id.linkDescription, View.GONE);
				rv.setViewVisibility(R.id.linkCaption, View.GONE);
			}
			
			
			// Formatted with abbreviated month, date and time in the device locale's style.
			rv.setTextViewText(R.id.postTime, DateUtils.formatDateTime(context, post.getDate().getTime(), 
					DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
			rv.setViewVisibility(R.id.postTime, View.VISIBLE);
					
			
			// Set when either count is positive, so the shared like and comment block is hidden
			// only when both are zero.
			boolean showLikeContainer = false;
			
			
			int numComments = post.getLikeCount();
			if (numComments > 0) {
				showLikeContainer = true;
				// The count is passed twice: once to choose the plural form and once as the format
				// argument.
				String commentsText = context.getResources().getQuantityString(R.plurals.number_stream_likes, numComments, numComments);
				rv.setTextViewText(R.id.num_like_text, commentsText);
				rv.setViewVisibility(R.id.num_like_text, View.VISIBLE);
			}  else {
				rv.setViewVisibility(R.id.num_like_text, View.GONE);
			}
	
			numComments = post.getCommentCount();
			if (numComments > 0) {
				showLikeContainer = true;
				String commentsText = context.getResources().getQuantityString(R.plurals.number_stream_comments, numComments, numComments);
				rv.setTextViewText(R.id.num_comment_text, commentsText);
				rv.setViewVisibility(R.id.num_comment_text, View.VISIBLE);
			}  else {
				rv.setViewVisibility(R.id.num_comment_text, View.GONE);
			}
			
			if (!showLikeContainer) {
				rv.setViewVisibility(R.id.comment_like_layout, View.GONE);
			} else {
				rv.setViewVisibility(R.id.comment_like_layout, View.VISIBLE);
			}
		}

		// The whole post travels as a serializable extra next to the post id already inside the
		// dialog intent.
		Bundle extras = new Bundle();
		extras.putSerializable("post", post);

		Intent dialogIntent = IntentFactory.createPostDialogIntent(post.getId(), true);		
		Intent loginIntent = IntentFactory.createLoginIntent(session.getId(), dialogIntent);
		loginIntent.putExtras(extras);

		// A fill-in intent only takes effect when merged with a pending intent template set on the
		// collection view.
		rv.setOnClickFillInIntent(R.id.widget_item, loginIntent);

		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and hasStableIds reports false, so the host does not tie rows to
		// posts across reloads.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
		// Reopening first picks up a changed widget account before the posts are reloaded.
		reopenDatabase();
		loadPosts();
	}
	
	private void loadPosts() {		
		// Without an account there is no helper to read from, so the widget shows no rows.
		if (session == null) {
			posts.clear();
			return;
		}
		try {
			List<Post> postList = Post.loadFeed(databaseHelper);
			// If the feed query returns null, the map is still replaced but the posts keep their
			// previous content.
			zippedItems = ZippedItem.getMapForTypes(databaseHelper, new int[]{1, 0});
			
			if (postList != null) {
				posts.clear();
				// With the zipper shown, all posts are kept and getViewAt collapses the matches;
				// with it hidden, matching posts are dropped here.
				if (session.getPreferences(context).getBoolean("pref_zip_it_show_zipper", true)) {
					posts.addAll(postList);
				} else {
					for (Post post : postList) {
						if (!post.matchesFilter(zippedItems)) {
							posts.add(post);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void reopenDatabase() {
		// The earlier helper is released first, so each reopen holds at most one helper from the
		// provider.
		if (databaseHelper != null) {
			DatabaseHelperProvider.releaseHelper(context, databaseHelper);
			databaseHelper = null;
		}
		session = WidgetProvider.loadAccountForWidget(context, appWidgetId);
		if (session != null) {
			databaseHelper = DatabaseHelperProvider.getHelper(context, session.getId());
		}
	}

}
