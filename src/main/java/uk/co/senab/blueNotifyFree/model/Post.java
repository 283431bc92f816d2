/*
 * Turns feed JSON parsed by the Facebook SDK's Util.parseJson into Post objects and stores them in
 * the "posts" table through OrmLite. parseStreamPage and parsePosts hand each array item to
 * fromJson, which calls itself for nested comments. The constructor flattens PostMedia and Place
 * into plain columns, and getMedia and getPlace rebuild them from those columns. Likes, the
 * comments list and tags are kept only in memory, while the raw inline-comments JSON is stored and
 * parsed again on demand. Static helpers take a DatabaseHelper and load, prune, save, update or
 * delete rows through its post DAO, mostly inside runInTransaction.
 */
package uk.co.senab.blueNotifyFree.model;

import android.content.Context;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;

@DatabaseTable(tableName = "posts")
public class Post implements Serializable {

	private static final long serialVersionUID = -8959297374567938848L;

	/**
	 * Builds a local post that has only text and optional media. The id is null and time is 0, so
	 * getDate returns the epoch, and equals treats every id-less post as equal to every other.
	 */
	public static Post createFromText(String messageText, PostMedia postMedia) {
		return new Post(null, messageText, null, null, null, null, 0, null,
				false, postMedia, null, null, null, null, null, null);
	}

	/**
	 * Sorts in descending time order. getDate wraps the primitive time field, so it never returns
	 * null here.
	 */
	public static Comparator<Post> timeComparator() {
		// Newest first
		return new Comparator<Post>() {
			public int compare(Post o1, Post o2) {
				return o2.getDate().compareTo(o1.getDate());
			}
		};
	}

	/**
	 * Items that fromJson rejects are skipped. A body without a "data" array throws JSONException,
	 * which is caught, so the method returns null rather than a page. FacebookError from
	 * Util.parseJson is not caught and reaches the caller.
	 */
	public static StreamPage parseStreamPage(String s) throws FacebookError {
		List<Post> posts = new ArrayList<Post>();
		StreamPage page = null;
		try {
			// Parse string into JSONObject
			JSONObject json = Util.parseJson(s);

			// Get data JSONArray
			JSONArray data = json.getJSONArray("data");

			// Loop through each post and parse
			final int len = data.length();
			for (int i = 0; i < len; ++i) {
				Post post = fromJson(data.getJSONObject(i));
				if (post != null)
					posts.add(post);
			}
			page = StreamPage.fromPosts(posts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * Unlike parseStreamPage, a missing "data" array gives null without an exception, and a
	 * NullPointerException while parsing is also turned into null. getComments and
	 * parseInlineComments call this on the stored inline-comments JSON.
	 */
	public static List<Post> parsePosts(String json) throws FacebookError {
		try {
			final JSONArray data = Util.parseJson(json).optJSONArray("data");
			if (data != null) {
				final List<Post> posts = new ArrayList<Post>();
				final int len = data.length();
				for (int i = 0; i < len; ++i) {
					Post post = fromJson(data.getJSONObject(i));
					if (post != null) {
						posts.add(post);
					}
				}
				return posts;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when any required value is missing or has the wrong type, because every
	 * JSONException is caught at the end. Examples are "id", or "name" and "id" inside "from".
	 */
	public static Post fromJson(JSONObject json) {
		Post post = null;
		Place postPlace = null;
		String fbId, message, senderId, senderName, recipientId, recipientName;
		long time;
		String type, attribution, attributionId;
		PostMedia media;
		String icon, objectId, inlineCommentsJSON;
		boolean story;
		List<PostTag> messageTags;

		// Init
		recipientId = recipientName = null;
		time = 0;
		type = attribution = attributionId = null;
		messageTags = null;
		story = false;

		try {
			// Get post id and inline comment json String
			fbId = json.getString("id");
			// Inline comments are kept only when "comments" is an object. A numeric "comments"
			// value leaves this null and is read as a count further down.
			inlineCommentsJSON = json.has("comments") ? json.optJSONObject("comments") != null ? json
					.optJSONObject("comments").toString() : null
					: null;

			// Create stringbuilder and add story if it exists
			final StringBuilder builder = new StringBuilder();
			// The story text goes first. The message is added after a blank line.
			if (json.has("story")) {
				String storyText = AppUtils.cleanText(json.getString("story"));
				if (storyText != null) {
					builder.append(storyText);
				}
			}

			// Now handle message
			if (json.has("message")) {
				String msg = AppUtils.cleanText(json.getString("message"));
				if (msg != null) {
					if (builder.length() > 0) {
						builder.append("\n\n");
						// isStory becomes true only when both texts are present. For example,
						// story "A shared a link" and message "Look" give "A shared a
						// link\n\nLook" with isStory true. A story alone keeps isStory false.
						story = true;
					}

					// Finally append message
					builder.append(msg);
				}
			}
			// The message is never null at this point. It is the empty string when the item has
			// neither story nor message.
			message = builder.toString();

			// Others
			icon = json.optString("icon", null);
			objectId = json.optString("object_id", null);

			// Try and get time (Try created first)
			if (json.has("created_time")) {
				time = AppUtils.parseCreatedTime(json, true);
			} else if (json.has("updated_time")) {
				time = AppUtils.parseUpdatedTime(json, true);
			}

			// Try and get type now
			if (json.has("type")) {
				type = json.getString("type");
			} else if (json.has("metadata")) {
				final JSONObject metaData = json.getJSONObject("metadata");
				type = metaData.optString("type", null);
			}

			// Try and get attribution
			if (json.has("attribution")) {
				attribution = json.getString("attribution");
			} else if (json.has("application")) {
				JSONObject application = json.optJSONObject("application");
				if (application != null) {
					attribution = application.optString("name", null);
					attributionId = application.optString("id", null);
				}
			}

			// Get sender info
			JSONObject senderObj = json.getJSONObject("from");
			senderName = senderObj.getString("name");
			senderId = senderObj.getString("id");

			// Parse message tags if they exist
			{
				final JSONObject messageTagsObject = json
						.optJSONObject("message_tags");
				final JSONObject storyTagsObject = json
						.optJSONObject("story_tags");

				if (messageTagsObject != null && messageTagsObject.length() > 0) {
					messageTags = parseTags(messageTagsObject);
				} else if (storyTagsObject != null
						&& storyTagsObject.length() > 0) {
					messageTags = parseTags(storyTagsObject);
				}
			}

			// Hunt for regular tags (might not have ones from inside message)
			if (messageTags == null
					&& (json.has("tags") || json.has("with_tags"))) {
				JSONObject tagsObject = json.optJSONObject("tags");
				JSONObject withTagsObject = json.optJSONObject("with_tags");

				JSONArray tagsArray = null;

				if (tagsObject != null) {
					tagsArray = tagsObject.getJSONArray("data");
				} else if (withTagsObject != null) {
					tagsArray = withTagsObject.getJSONArray("data");
				}

				if (tagsArray != null && tagsArray.length() > 0) {
					// Loop through JSONObjects, converting to PostTag
					messageTags = new ArrayList<PostTag>();
					for (int i = 0, z = tagsArray.length(); i < z; i++) {
						JSONObject tagObj = tagsArray.getJSONObject(i);
						PostTag tag = new PostTag();
						tag.tagName = tagObj.optString("name", null);
						tag.tagId = tagObj.getString("id");

						messageTags.add(tag);
					}
				}
			}

			// Calculate who the message was to, if it has recipients
			if (json.has("to")) {
				final JSONArray to = json.getJSONObject("to").getJSONArray(
						"data");

				if (messageTags == null && to.length() == 1) {
					final JSONObject recipient = to.getJSONObject(0);
					recipientId = recipient.getString("id");
					recipientName = recipient.getString("name");
				} else if (messageTags != null && to.length() > 0
						&& messageTags.size() != to.length()) {

					// If we have message tags, lets make sure that our
					// receipient isn't already tagged in the message. If they
					// aren't then let's assume
					// they were the original recipient

					final HashSet<String> set = new HashSet<String>();
					for (PostTag tag : messageTags) {
						set.add(tag.tagId);
					}

					for (int i = 0, z = to.length(); i < z; i++) {
						JSONObject recipient = to.optJSONObject(i);
						if (recipient != null) {
							recipientId = recipient.getString("id");

							// If the set doesn't contain the tag id, assume
							// we've found our recipient
							if (!set.contains(recipientId)) {
								recipientName = recipient.getString("name");
								break;
							} else {
								// Else we'll clear recipient
								// Id
								recipientId = null;
							}
						}
					}
				}
			}

			// Now to check if we have media or a place
			JSONObject location = null;
			String placeId = null, placeName = null;
			String imgUrl, videoUrl, videoName, videoDescription, videoCaption;
			String caption = null, description = null, name = null;
			imgUrl = videoUrl = videoName = videoDescription = videoCaption = null;

			if (json.has("picture")) {
				imgUrl = json.optString("picture", null);
			}

			if (json.has("link")) {
				videoUrl = json.optString("link", null);
			}

			if (json.has("caption")) {
				caption = json.optString("caption", null);
				if (caption != null) {
					caption = caption.trim();
				}
			}

			if (json.has("description")) {
				description = json.optString("description", null);
				if (description != null) {
					description = description.trim();
				}
			}

			if (json.has("name")) {
				name = json.optString("name", null);
			}

			// Now if post type is photo, overwrite video url with our photo
			// viewer.
			if (json.has("images") || "photo".equals(type)) {
				// Fall back to the post id when there is no object id
				if (objectId == null) {
					objectId = fbId;
				}
				videoUrl = IntentFactory.createPhotoUrl(objectId);
				// Check if we need to set an imgUrl too
				if (imgUrl == null) {
					imgUrl = AppUtils.getPictureUrl(true, objectId, 4);
				}
			} else if (type != null && "video".equals(type)) {
				// If we've got a video, handle source video
				if (json.has("source")) {
					videoUrl = json.getString("source");
				}
			}

			media = null;

			// If any items are true, create PostMedia object
			if (imgUrl != null || videoUrl != null || caption != null
					|| description != null || name != null) {
				media = new PostMedia(imgUrl, videoUrl, name, description,
						caption, type);
			}

			// Lastly, do we have a place?
			if (json.has("place")) {
				location = json.getJSONObject("place");
				placeId = location.getString("id");
				placeName = location.getString("name");
			}

			// Check place
			if (placeId != null && placeName != null) {
				postPlace = new Place(placeId, placeName, null, null);
			}

			// Now if the media exists and it's a link, try and get rid of
			// the link from the message, as it is shown with the media
			if (media != null && message != null
					&& ("link".equals(type) || "link".equals(media.getType()))) {
				message = AppUtils.removeLinks(message);
			}

			// Finally, create the post
			post = new Post(fbId, message, senderId, senderName, recipientId,
					recipientName, time, type, story, media, attribution,
					attributionId, icon, inlineCommentsJSON, objectId,
					postPlace);

			// Set message tags
			post.postTags = messageTags;

			// setComments first sets the count to the parsed list size. A "count" value then
			// overwrites it. When "comments" is not an object, it must be numeric, or getInt
			// throws and the post is rejected.
			if (json.has("comments")) {
				final JSONObject comments = json.optJSONObject("comments");
				if (comments != null) {
					// Try and create comments
					final JSONArray commentsArray = comments
							.optJSONArray("data");
					if (commentsArray != null && commentsArray.length() > 0) {
						// Create comments list
						List<Post> comments_list = new ArrayList<Post>();

						// Loop through and create posts from json
						for (int i = 0, z = commentsArray.length(); i < z; i++) {
							final Post comment = fromJson(commentsArray
									.getJSONObject(i));
							if (comment != null) {
								comments_list.add(comment);
							}
						}

						// Finally call setComments()
						post.setComments(comments_list);
					}

					// Now set comment count
					if (comments.has("count")) {
						post.numberComments = comments.getInt("count");
					}
				} else {
					// Try get and set comment count
					post.numberComments = json.getInt("comments");
				}
			}

			// Try and get likes for post
			if (json.has("likes")) {
				final JSONObject likesObj = json.optJSONObject("likes");
				final int likes = json.optInt("likes", -1);

				if (likesObj != null) {
					// Finally create and add likes (if they exist)
					final JSONArray likesArray = likesObj.optJSONArray("data");
					if (likesArray != null && likesArray.length() > 0) {
						// The map is keyed by name, so two likers with the same name keep only the
						// last id, and the list-based count drops by one. A "count" value below
						// replaces it.
						HashMap<String, String> likes_map = new HashMap<String, String>();

						// Loop through and add to HashMap
						JSONObject likeObj;
						for (int i = 0, z = likesArray.length(); i < z; i++) {
							likeObj = likesArray.getJSONObject(i);
							likes_map.put(likeObj.getString("name"),
									likeObj.getString("id"));
						}

						// Finally call setLikes()
						post.setLikes(likes_map);
					}

					// Now set like count
					if (likesObj.has("count")) {
						post.numberLikes = likesObj.getInt("count");
					}
				} else if (likes != -1) {
					// Try and get and set like count
					post.numberLikes = json.getInt("likes");
				}
			} else if (json.has("like_count")) {
				post.numberLikes = json.optInt("like_count");
			}

			if (json.has("user_likes")) {
				// Set whether the user likes the post
				post.userLikes = json.optBoolean("user_likes", false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			post = null;
		}

		return post;
	}

	/**
	 * Builds a name-to-id map from a "data" array. Duplicate names keep the last id. Malformed
	 * JSON gives null, while FacebookError propagates.
	 */
	public static HashMap<String, String> parseNameIdMap(String s)
			throws FacebookError {
		try {
			// Parse string into JSONObject
			final JSONObject jsonObj = Util.parseJson(s);
			HashMap<String, String> map = new HashMap<String, String>();

			// Parse data into JSONArray
			JSONArray jsonArr = jsonObj.getJSONArray("data");
			JSONObject item;

			// Loop through adding name/id pairs to HashMap
			final int len = jsonArr.length();
			for (int i = 0; i < len; ++i) {
				item = jsonArr.getJSONObject(i);
				map.put(item.getString("name"), item.getString("id"));
			}

			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Checks the attribution id first, then the sender id. A key that is present but whose
	 * ZippedItem does not match falls through to the next check. A null filter never matches.
	 */
	public final boolean matchesFilter(HashMap<String, ZippedItem> filter) {
		if (filter != null) {
			// First check attribution
			if (attributionId != null && filter.containsKey(attributionId)) {
				ZippedItem zippedItem = filter.get(attributionId);
				if (zippedItem.matches(this)) {
					return true;
				}
			}

			// Then check sender
			if (senderId != null && filter.containsKey(senderId)) {
				ZippedItem zippedItem = filter.get(senderId);
				if (zippedItem.matches(this)) {
					return true;
				}
			}
		}

		// Assume no match
		return false;
	}

	/**
	 * Runs the same two lookups as matchesFilter, but in the opposite order. It is non-null under
	 * the same conditions, and when both ids match it returns the sender id.
	 */
	public final String findMatchingKey(HashMap<String, ZippedItem> filter) {
		if (filter != null) {
			// First check sender
			final String sender = senderId;
			final String attribution = this.attributionId;

			if (sender != null && filter.containsKey(sender)
					&& filter.get(sender).matches(this)) {
				return sender;
			} else if (attribution != null && filter.containsKey(attribution)
					&& filter.get(attribution).matches(this)) {
				return attribution;
			}
		}

		// Assume no match
		return null;
	}

	/**
	 * Only the first object of each key's array is read. List order follows the object's key
	 * iteration, not the tag offsets. A missing name, id, offset or length throws and rejects the
	 * post.
	 */
	private static List<PostTag> parseTags(final JSONObject tagsObject)
			throws JSONException {
		final List<PostTag> tags = new ArrayList<PostTag>();
		final Iterator<String> keys = tagsObject.keys();

		while (keys.hasNext()) {
			final JSONArray array = tagsObject.getJSONArray(keys.next());
			final JSONObject tagObj = array.getJSONObject(0);
			final PostTag tag = new PostTag();

			tag.tagName = tagObj.getString("name");
			tag.tagId = tagObj.getString("id");
			tag.offset = tagObj.getInt("offset");
			tag.length = tagObj.getInt("length");

			tags.add(tag);
		}
		return tags;
	}

	/**
	 * Primary key. equals and hashCode use only this field, so createOrUpdate replaces a stored
	 * row with the same id.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String fb_id;

	@DatabaseField(columnName = "message")
	private String message;

	@DatabaseField(columnName = "sender_id")
	private String senderId;

	@DatabaseField(columnName = "sender_name")
	private String senderName;

	@DatabaseField(columnName = "recipient_id")
	private String recipientId;

	@DatabaseField(columnName = "recipient_name")
	private String recipientName;

	@DatabaseField(columnName = "time")
	private long time;

	/**
	 * -1 means the count is unknown. getLikeCount and getCommentCount can return it, and the text
	 * methods treat any value at or below 0 as nothing to show.
	 */
	@DatabaseField(columnName = "num_comments")
	private int numberComments = -1;

	@DatabaseField(columnName = "num_likes")
	private int numberLikes = -1;

	@DatabaseField(columnName = "icon_url")
	private String icon;

	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "is_story")
	private boolean isStory;

	@DatabaseField(columnName = "attribution")
	private String attribution;

	@DatabaseField(columnName = "attribution_id")
	private String attributionId;

	@DatabaseField(columnName = "user_likes")
	private boolean userLikes = false;

	@DatabaseField(columnName = "saved")
	private boolean saved = false;

	/**
	 * Marks that media was supplied, even when all media columns are null. getMedia returns null
	 * only when this is false.
	 */
	@DatabaseField(columnName = "has_media")
	private boolean hasMedia = false;

	@DatabaseField(columnName = "media_type")
	private String mediaType;

	@DatabaseField(columnName = "thumb_src")
	private String mediaThumbSrc;

	@DatabaseField(columnName = "href")
	private String mediaHref;

	/**
	 * Stores objectId. For photo posts parsed without an object id, this holds the post id.
	 */
	@DatabaseField(columnName = "photo_id")
	private String objectId;

	@DatabaseField(columnName = "name")
	private String mediaName;

	@DatabaseField(columnName = "description")
	private String mediaDescription;

	@DatabaseField(columnName = "caption")
	private String mediaCaption;

	@DatabaseField(columnName = "has_place")
	private boolean hasPlace = false;

	@DatabaseField(columnName = "place_name")
	private String placeName;

	@DatabaseField(columnName = "place_id")
	private String placeId;

	/**
	 * Not persisted. The database copy of a post loses its likes map, and comments come back only
	 * by parsing inlineCommentsJSON.
	 */
	private HashMap<String, String> likes;

	private List<Post> comments;

	@DatabaseField(columnName = "inline_comments_json")
	private String inlineCommentsJSON;

	private List<PostTag> postTags;

	/**
	 * loadFeed excludes rows where this is true. loadSaved ignores it.
	 */
	@DatabaseField(columnName = "from_wall")
	private boolean fromWall = false;

	/**
	 * OrmLite needs the no-argument constructor to build rows. Fields keep their declared
	 * defaults, such as counts of -1.
	 */
	public Post() {
		// Empty constructor for OrmLite
	}

	/**
	 * Copies the PostMedia and Place values into flat columns and sets hasMedia and hasPlace only
	 * when they are non-null. Counts stay at -1 until the parser or a setter changes them.
	 */
	public Post(String fbId, String message, String senderId,
			String senderName, String recipientId, String recipientName,
			long time, String type, boolean story, PostMedia postMedia,
			String attribution, String attributionId, String icon,
			String inlineCommentsJSON, String objectId, Place place) {
		// Init
		this.fb_id = fbId;
		this.message = message;
		this.senderId = senderId;
		this.senderName = senderName;
		this.recipientId = recipientId;
		this.recipientName = recipientName;
		this.type = type;
		this.isStory = story;
		this.time = time;
		this.comments = null;
		this.likes = null;
		this.attribution = attribution;
		this.attributionId = attributionId;
		this.icon = icon;
		this.inlineCommentsJSON = inlineCommentsJSON;
		this.objectId = objectId;

		if (postMedia != null) {
			this.mediaThumbSrc = postMedia.getPicture();
			this.mediaCaption = postMedia.getCaption();
			this.mediaDescription = postMedia.getDescription();
			this.mediaHref = postMedia.getLink();
			this.mediaName = postMedia.getName();
			this.mediaType = postMedia.getType();
			this.hasMedia = true;
		}

		if (place != null) {
			this.placeId = place.getId();
			this.placeName = place.getName();
			this.hasPlace = true;
		}
	}

	/**
	 * Hashes only fb_id, matching equals. A null id hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fb_id == null) ? 0 : fb_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Post))
			return false;
		Post other = (Post) obj;
		if (fb_id == null) {
			if (other.fb_id != null)
				return false;
		} else if (!fb_id.equals(other.fb_id))
			return false;
		return true;
	}

	/**
	 * Parses the stored JSON again on every call. A FacebookError is swallowed, so a parse failure
	 * looks the same as having no comments.
	 */
	private List<Post> parseInlineComments() {
		if (inlineCommentsJSON != null) {
			try {
				return parsePosts(inlineCommentsJSON);
			} catch (FacebookError e) {
			}
		}
		return null;
	}

	/**
	 * Inline JSON takes priority. If it parses to an empty list, the in-memory comments list is
	 * never consulted and the result is null.
	 */
	public final Post getFirstComment() {
		Post post = null;

		// Try and parse inline comments if we have any
		List<Post> inlineComments = parseInlineComments();
		if (inlineComments != null) {
			if (inlineComments.size() > 0) {
				post = inlineComments.get(0);
			}
		} else if (getComments() != null) {
			if (getComments().size() > 0) {
				post = getComments().get(0);
			}
		}
		return post;
	}

	public final Post getSecondComment() {
		Post post = null;

		// Try and parse inline comments if we have any
		List<Post> inlineComments = parseInlineComments();
		if (inlineComments != null) {
			if (inlineComments.size() >= 2) {
				post = inlineComments.get(1);
			}
		} else if (getComments() != null) {
			if (getComments().size() >= 2) {
				post = getComments().get(1);
			}
		}
		return post;
	}

	/**
	 * A non-null list overwrites the stored count with its size. Passing null leaves the count
	 * unchanged.
	 */
	public final void setComments(List<Post> comments) {
		this.comments = comments;
		if (this.comments != null) {
			numberComments = this.comments.size();
		}
	}

	/**
	 * The in-memory list wins. Otherwise the stored JSON is parsed again on each call, and the
	 * result is not cached.
	 */
	public final List<Post> getComments() {
		if (comments != null) {
			return comments;
		} else if (inlineCommentsJSON != null) {
			// Try and load now
			try {
				return parsePosts(inlineCommentsJSON);
			} catch (FacebookError e) {
			}
		}
		return null;
	}

	/**
	 * The post needs an object id and a type of photo or checkin. getPhotoUrl relies on the same
	 * pair.
	 */
	public final boolean isMediaPost() {
		return objectId != null
				&& ("photo".equals(type) || "checkin".equals(type));
	}

	/**
	 * isStandardMedia and isLinkMedia never both return true for the same media. Checkin posts are
	 * neither.
	 */
	public final boolean isStandardMedia(PostMedia postMedia) {
		return postMedia != null && !"link".equals(type)
				&& !"link".equals(postMedia.getType()) && !"checkin".equals(type);
	}

	public final boolean isLinkMedia(PostMedia postMedia) {
		return postMedia != null
				&& ("link".equals(type) || "link".equals(postMedia.getType()))
				&& !"checkin".equals(type);
	}

	/**
	 * The size argument differs between photo and checkin. objectId may still be null, and it is
	 * passed through as is.
	 */
	public final String getPhotoUrl() {
		if ("photo".equals(type)) {
			return AppUtils.getPictureUrl(true, objectId, 1);
		} else if ("checkin".equals(type)) {
			return AppUtils.getPictureUrl(true, objectId, 2);
		}
		return null;
	}

	public final String getId() {
		return fb_id;
	}

	public final HashMap<String, String> getLikes() {
		return likes;
	}

	public final void setLikes(HashMap<String, String> likes) {
		this.likes = likes;
		if (this.likes != null) {
			numberLikes = this.likes.size();
		}
	}

	public final String getMessage() {
		return message;
	}

	public final String getAttribution() {
		return attribution;
	}

	public final String getAttributionId() {
		return attributionId;
	}

	public final String getType() {
		return type;
	}

	/**
	 * Takes the larger of the list size and the stored count, because "count" can exceed the
	 * listed likes. For example, 3 listed likes with a count of 25 give 25.
	 */
	public final int getLikeCount() {
		return likes != null ? Math.max(likes.size(), numberLikes) : numberLikes;
	}

	public final int getCommentCount() {
		return comments != null ? Math.max(comments.size(), numberComments) : numberComments;
	}

	/**
	 * Returns the count, a space, then the singular string for 1 or the plural string otherwise.
	 * Returns null for 0 or the unknown value -1.
	 */
	public final String getLikesText(final Context context) {
		final int count = getLikeCount();
		if (count <= 0) {
			return null;
		} else {
			return count == 1 ? (count + " " + context.getResources().getString(
					R.string.like)) : (count
					+ " " + context.getResources().getString(R.string.likes));
		}
	}

	public String getCommentsText(final Context context) {
		final int count = getCommentCount();
		if (count <= 0) {
			return null;
		} else {
			return count == 1 ? (count + " " + context.getResources().getString(
					R.string.comment)) : (count
					+ " " + context.getResources().getString(R.string.comments));
		}
	}

	/**
	 * Joins both texts with ", " when both counts are positive. Otherwise it returns whichever one
	 * is positive, or null.
	 */
	public final String getSummaryText(final Context context) {
		if (getLikeCount() > 0 && getCommentCount() > 0) {
			return getLikesText(context) + ", " + getCommentsText(context);
		} else if (getLikeCount() > 0 && getCommentCount() <= 0) {
			return getLikesText(context);
		} else if (getLikeCount() <= 0 && getCommentCount() > 0) {
			return getCommentsText(context);
		}
		return null;
	}

	public final void setLikeCount(int count) {
		numberLikes = count;
	}

	public final void setCommentCount(int count) {
		numberComments = count;
	}

	public final List<PostTag> getPostTags() {
		return postTags;
	}

	/**
	 * Builds a new PostMedia on each call. Changes to the returned object do not reach this post.
	 */
	public final PostMedia getMedia() {
		return hasMedia ? new PostMedia(mediaThumbSrc, mediaHref, mediaName,
				mediaDescription, mediaCaption, mediaType) : null;
	}

	public final Place getPlace() {
		return hasPlace ? new Place(placeId, placeName, null, null) : null;
	}

	public final String getSenderId() {
		return senderId;
	}

	public final String getSenderName() {
		return senderName;
	}

	public final long getTime() {
		return time;
	}

	public final Date getDate() {
		return new Date(time);
	}

	public final String getRecipientId() {
		return recipientId;
	}

	public final String getRecipientName() {
		return recipientName;
	}

	public final boolean isLikedByUser() {
		return userLikes;
	}

	public final void setUserLikes(boolean userLikes) {
		this.userLikes = userLikes;
	}

	public final boolean isSaved() {
		return saved;
	}

	public final void setSaved(boolean saved) {
		this.saved = saved;
	}

	public final void setFromWall(boolean fromWall) {
		this.fromWall = fromWall;
	}

	public static Post getById(DatabaseHelper helper, String id)
			throws SQLException {
		return helper.getPostDao().queryForId(id);
	}

	/**
	 * Pruning runs before the query, so the feed never returns stale unsaved rows. Saved rows are
	 * kept regardless of age. A null helper gives null.
	 */
	public static List<Post> loadFeed(DatabaseHelper helper)
			throws SQLException {
		if (helper == null) {
			return null;
		}

		final Dao<Post, String> postDao = helper.getPostDao();

		// First delete unsaved posts older than just under 2 days
		final DeleteBuilder<Post, String> deleteBuilder = postDao
				.deleteBuilder();
		// 172,680,000 ms is 47 hours 58 minutes before the current time.
		deleteBuilder.where()
				.lt("time",
						System.currentTimeMillis() - 172680000L)
				.and().ne("saved", true);
		postDao.delete(deleteBuilder.prepare());

		// Now get all from regular feed
		final QueryBuilder<Post, String> queryBuilder = postDao.queryBuilder();
		// Newest first. Wall posts are left out, while saved feed posts are included.
		queryBuilder.orderBy("time", false).where().eq("from_wall", false);
		return postDao.query(queryBuilder.prepare());
	}

	/**
	 * Returns every saved row, newest first, including wall posts.
	 */
	public static List<Post> loadSaved(DatabaseHelper helper)
			throws SQLException {
		if (helper == null) {
			return null;
		}

		final Dao<Post, String> postDao = helper.getPostDao();

		// Get all from saved feed
		final QueryBuilder<Post, String> queryBuilder = postDao.queryBuilder();
		queryBuilder.orderBy("time", false).where().eq("saved", true);
		return postDao.query(queryBuilder.prepare());
	}

	/**
	 * The existence check and the update share one transaction. A post with no stored row is not
	 * inserted.
	 */
	public static void updateIfExists(DatabaseHelper helper, final Post post)
			throws SQLException {
		if (helper != null) {
			// Create Dao reference here so it can be accessed in anonymous
			// Callable implementation below
			final Dao<Post, String> dao = helper.getPostDao();
			helper.runInTransaction(new Callable<Void>() {
				public Void call() throws SQLException {
					if (dao.queryForId(post.getId()) != null) {
						dao.update(post);
					}
					return null;
				}
			});
		}
	}

	public static void saveOrUpdate(DatabaseHelper helper, final Post post)
			throws SQLException {
		if (helper != null) {
			// Create Dao reference here so it can be accessed in anonymous
			// Callable implementation below
			final Dao<Post, String> dao = helper.getPostDao();
			helper.runInTransaction(new Callable<Void>() {
				public Void call() throws SQLException {
					dao.createOrUpdate(post);
					return null;
				}
			});
		}
	}

	/**
	 * Does nothing when no row has this id.
	 */
	public static void deleteById(final DatabaseHelper helper, final String id)
			throws SQLException {
		if (helper != null) {
			helper.runInTransaction(new Callable<Void>() {
				public Void call() throws SQLException {
					final Dao<Post, String> dao = helper.getPostDao();
					Post post = dao.queryForId(id);
					if (post != null) {
						dao.delete(post);
					}
					return null;
				}
			});
		}
	}

	/**
	 * A stored saved flag is copied onto the incoming post before writing, so refreshing the feed
	 * never unsaves a post. The flag is only ever raised here, never cleared, and the passed posts
	 * are modified.
	 */
	public static void saveAllKeepingSaved(final DatabaseHelper helper,
			final List<Post> posts) throws SQLException {
		if (helper != null) {
			helper.runInTransaction(new Callable<Void>() {
				public Void call() throws SQLException {
					final Dao<Post, String> dao = helper.getPostDao();
					// Now loop through to check and update save state
					for (Post post : posts) {
						Post dbPost = dao.queryForId(post.getId());
						if (dbPost != null && dbPost.isSaved()) {
							post.setSaved(true);
						}
						dao.createOrUpdate(post);
					}

					return null;
				}
			});
		}
	}

	/**
	 * Deletes every unsaved row first, so the lookups that follow find only saved rows. The delete
	 * runs outside the transaction that saveAllKeepingSaved opens.
	 */
	public static void replaceUnsaved(DatabaseHelper helper,
			final List<Post> posts) throws SQLException {
		if (helper != null) {
			final Dao<Post, String> dao = helper.getPostDao();

			// First delete existing non-saved
			DeleteBuilder<Post, String> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().ne("saved", true);
			dao.delete(deleteBuilder.prepare());

			saveAllKeepingSaved(helper, posts);
		}
	}

	/**
	 * Gives text like "with A, B, C", or null when there are no tags. Tag order follows the list
	 * order.
	 */
	public final String getTagsText() {
		String text = null;

		if (postTags != null && !postTags.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append("with ");

			for (int i = 0; i < postTags.size(); i++) {
				builder.append(postTags.get(i).tagName);
				if (i < (postTags.size() - 1)) {
					builder.append(", ");
				}
			}

			text = builder.toString();
		}

		return text;
	}

	/**
	 * offset and length stay -1 for tags taken from "tags" or "with_tags", which carry no text
	 * positions.
	 */
	public static class PostTag implements Serializable {

		private static final long serialVersionUID = -766717642140967587L;

		public String tagName;
		public String tagId;
		public int offset = -1, length = -1;
	}
}
