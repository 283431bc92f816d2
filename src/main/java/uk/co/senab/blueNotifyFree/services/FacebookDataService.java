/*
 * Serves one account's Facebook data to the app by combining a local database cache with Graph API
 * and FQL requests. Most getters read the account's DatabaseHelper first. When forced, empty or
 * stale, they call a private fetch method and write the result back to the cache. Actions such as
 * posting, commenting, liking, tagging and deleting go through the request helpers, and
 * parseBooleanResponse reduces each JSON reply to a boolean. Each of the four request helpers
 * checks connectivity first and either restores the account session onto the facebook client or
 * sets a page token on it. Most failures are not thrown; they are logged and passed to the
 * optional ServiceCallback, and the method returns null, false or whatever was cached.
 */
package uk.co.senab.blueNotifyFree.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountSession;
import com.handmark.friendcaster.core.accounts.SessionHelper;
import com.turbomanage.httpclient.HttpRequestException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.DatabaseHelperProvider;
import uk.co.senab.blueNotifyFree.FPlusApplication;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.ads.AdConfig;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.Checkin;
import uk.co.senab.blueNotifyFree.model.Event;
import uk.co.senab.blueNotifyFree.model.Favourite;
import uk.co.senab.blueNotifyFree.model.FbApp;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.FriendList;
import uk.co.senab.blueNotifyFree.model.FriendRequest;
import uk.co.senab.blueNotifyFree.model.Group;
import uk.co.senab.blueNotifyFree.model.GroupMember;
import uk.co.senab.blueNotifyFree.model.IGraphObject;
import uk.co.senab.blueNotifyFree.model.InboxThread;
import uk.co.senab.blueNotifyFree.model.InboxThreadMessage;
import uk.co.senab.blueNotifyFree.model.MutualFriend;
import uk.co.senab.blueNotifyFree.model.NewsFeedCategory;
import uk.co.senab.blueNotifyFree.model.NewsFeedCategoryFilter;
import uk.co.senab.blueNotifyFree.model.Page;
import uk.co.senab.blueNotifyFree.model.Photo;
import uk.co.senab.blueNotifyFree.model.PhotoTag;
import uk.co.senab.blueNotifyFree.model.PhotoUpload;
import uk.co.senab.blueNotifyFree.model.Place;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.SearchResult;
import uk.co.senab.blueNotifyFree.model.StatusUpdate;
import uk.co.senab.blueNotifyFree.model.StreamPage;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.model.Video;
import uk.co.senab.blueNotifyFree.model.ZippedItem;

public final class FacebookDataService {

	/**
	 * Lets the caller react to failures. onNetworkUnavailable fires when a request helper skips a
	 * call because the network is down. onError receives every Throwable passed to reportError,
	 * after it has been logged.
	 */
	public static interface ServiceCallback {
		public void onNetworkUnavailable();

		public void onError(Throwable t);
	}

	private final Context context;
	private final DatabaseHelper dbHelper;
	/**
	 * Per-account preferences. They hold the last-fetch timestamps for friends and managed pages,
	 * the cover photo URL and time, and the last simple post privacy choice.
	 */
	private final SharedPreferences prefs;
	/**
	 * May be null; reportError and notifyNoNetwork both check it before calling.
	 */
	private final ServiceCallback callback;
	/**
	 * The account whose id picks the database and the owner id. refreshAccessToken reads its
	 * tokens and replaces them in memory.
	 */
	private final Account2 session;
	/**
	 * Client taken from AppUtils.getFacebook. Before each request it has either the account
	 * session restored onto it or a page access token set on it.
	 */
	private final Facebook facebook;

	/**
	 * The database helper and the preferences both come from the account, so one instance serves
	 * one account for its whole life.
	 */
	public FacebookDataService(Context context, Account2 account, ServiceCallback callback) {
		this.context = context;
		prefs = account.getPreferences(context);
		session = account;
		dbHelper = DatabaseHelperProvider.getHelper(context, account.getId());
		facebook = AppUtils.getFacebook();
		this.callback = callback;
	}

	/**
	 * If parentPost is given, its id replaces parentId. When its sender is a page the user
	 * manages, or failing that its recipient is, the comment is sent with that page's token.
	 * Otherwise it is sent with the user's session.
	 */
	public boolean commentOnPost(String parentId, Post parentPost, String comment) {
		Bundle params = new Bundle();
		params.putString("message", comment);

		String pageToken = null;
		if (parentPost != null) {
			pageToken = getPageId(parentPost.getSenderId());
			if (pageToken == null) {
				pageToken = getPageId(parentPost.getRecipientId());
			}
			parentId = parentPost.getId();
		}

		// Both branches POST to parentId/comments. Only the token differs, so the reply is parsed
		// the same way.
		String response = pageToken == null ? requestGraphWithMethod(parentId + "/comments", params, "POST")
				: requestGraphWithToken(parentId + "/comments", params, "POST", pageToken);
		return parseBooleanResponse(response);
	}

	/**
	 * A database failure is reported, not thrown, so the caller cannot tell whether the favourite
	 * was stored.
	 */
	public void saveFavourite(IGraphObject graphObject) {
		try {
			Favourite.addGraphObjectAsFavourite(dbHelper, graphObject);
		} catch (Exception e) {
			reportError(e);
		}
	}

	/**
	 * Sends the tag's uid and its x and y percentages as strings. For example, a tag at 25.5 and
	 * 40.0 sends x='25.5' and y='40.0'. Returns false, with no request, when either argument is
	 * null.
	 */
	public boolean tagPhoto(String albumObjectId, PhotoTag tag) {
		boolean success = false;
		if (tag != null && albumObjectId != null) {
			Bundle args = new Bundle();
			args.putString("to", tag.getUid());
			args.putString("x", String.valueOf(tag.getXPerc()));
			args.putString("y", String.valueOf(tag.getYPerc()));

			String response = requestGraphWithMethod(albumObjectId + "/tags", args, "POST");

			if (response != null) {
				success = parseBooleanResponse(response);
			}
		}
		return success;
	}

	/**
	 * Place, latitude and longitude are required, or false is returned without a request. Message
	 * and friend tags are added only when non-null.
	 */
	public boolean checkIn(String placeId, String message, String friends, String latitude, String longitude) {

		boolean success = false;
		if (placeId != null && latitude != null && longitude != null) {
			Bundle params = new Bundle();
			params.putString("place", placeId);
			if (message != null) {
				params.putString("message", message);
			}
			if (friends != null) {
				params.putString("tags", friends);
			}

			// Latitude and longitude go into the JSON as strings, not numbers. For example, '51.5'
			// and '-0.1' serialise as {"latitude":"51.5","longitude":"-0.1"}.
			JSONObject coordinates = new JSONObject();
			try {
				coordinates.put("latitude", latitude);
				coordinates.put("longitude", longitude);
			} catch (Exception e) {
				reportError(e);
			}

			params.putString("coordinates", coordinates.toString());

			String response = requestGraphWithMethod("me/checkins", params, "POST");
			success = parseBooleanResponse(response);
		}
		return success;
	}

	/**
	 * The delete is a POST carrying method=delete, not an HTTP DELETE. The cached post row is
	 * removed only after the reply parses as success.
	 */
	public boolean deletePost(String postId) {
		Bundle params = new Bundle();
		params.putString("method", "delete");

		String response = requestGraphWithMethod(postId, params, "POST");
		boolean success = parseBooleanResponse(response);
		if (success) {
			try {
				Post.deleteById(dbHelper, postId);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return success;
	}

	/**
	 * Releases the provider's helper for this account's id. The dbHelper field is assigned only in
	 * the constructor.
	 */
	public void clearCaches() {
		DatabaseHelperProvider.releaseHelper(context, session.getId());
	}

	/**
	 * Returns null for a null id. A cache hit without forceRefresh skips the network, unless the
	 * cached album has zero photos, in which case only its photos are fetched and it is saved.
	 */
	public Album loadAlbum(String objectId, boolean forceRefresh) {
		if (objectId == null) {
			return null;
		}

		Album album = null;
		boolean albumUpdated = false;
		try {
			album = Album.loadAlbum(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}

		if (forceRefresh || album == null) {
			Album fbAlbum = fetchAlbum(objectId);
			if (fbAlbum != null) {
				// The fetched album replaces the cached one if none was cached, if the photo
				// counts differ, or if the server's updated date is later. For example, a cached
				// 10 photos against a server count of 12 takes the fetched album.
				if (album == null || album.getPhotoCount() != fbAlbum.getFbCount()
						|| fbAlbum.getUpdatedDate().after(album.getUpdatedDate())) {
					albumUpdated = true;
					album = fbAlbum;
				}
				// Marked fresh even when the cached copy is kept, so its last-checked state
				// reflects this request.
				album.markUpdatedFromFb();
			} else {
				// The id may be an album aid, so resolve its object id and load that
				objectId = fetchAlbumObjectId(objectId);
				if (objectId != null) {
					// The recursive call forces a refresh on the resolved object id. A cached
					// album, if one existed, is still returned in preference.
					Album resolvedAlbum = loadAlbum(objectId, true);
					if (album == null) {
						album = resolvedAlbum;
					}
				}
			}
		}

		if (album != null) {
			if (albumUpdated || album.getPhotoCount() == 0) {
				// Uses objectId as it now stands, which may be the resolved object id rather than
				// the argument. Photos are fetched and the album saved only when it changed or
				// holds no photos.
				album.setPhotos(fetchPhotos(objectId));
				album.markUpdatedFromFb();
				try {
					Album.saveAlbum(dbHelper, album);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return album;
	}

	/**
	 * Runs one nested FQL query: photo object id to album aid to album object id. Returns the
	 * first row's object_id, or null if there are no rows. The id is concatenated into the query
	 * text unchanged.
	 */
	public String getAlbumIdForPhoto(String objectId) {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT object_id FROM album WHERE aid IN (SELECT aid FROM photo WHERE object_id = "
				+ objectId + ")");

		String response = requestGraph(params);
		try {
			JSONArray arr = new JSONArray(response);
			if (arr.length() > 0) {
				JSONObject aid = arr.getJSONObject(0);
				return aid.getString("object_id");
			}
		} catch (Exception e) {
			reportError(e);
		}
		return null;
	}

	/**
	 * A null userId means the account owner.
	 */
	public List<Album> getAlbums(String userId, boolean forceRefresh) {
		if (userId == null) {
			userId = session.getId();
		}

		List<Album> albums = null;
		try {
			albums = Album.loadAlbumsForUser(dbHelper, userId);
		} catch (Exception e) {
			reportError(e);
		}

		// The server is also asked whenever fewer than 5 albums are cached. A user with 4 albums
		// therefore triggers a fetch on every call.
		if (forceRefresh || albums == null || albums.size() < 5) {
			albums = fetchAlbums(userId);
			if (albums != null) {
				// Sorted by Album's natural order before syncing, so cache and return value share
				// the same order.
				Collections.sort(albums);
				try {
					Album.syncAlbums(dbHelper, userId, albums);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return albums;
	}

	/**
	 * Stores the URL and the current time only when a URL was found. A failed fetch leaves the
	 * previous preference values in place.
	 */
	public String refreshCoverPhotoUrl() {
		String photoUrl = fetchCoverPhotoUrl();
		if (photoUrl != null) {
			SharedPreferences.Editor e = prefs.edit();
			e.putString("pref_cover_photo_url", photoUrl);
			e.putLong("pref_cover_photo_last_update", System.currentTimeMillis());
			// commit writes the preferences synchronously on the calling thread.
			e.commit();
		}
		return photoUrl;
	}

	/**
	 * Cache-only read; returns null, after reporting, if the database call throws.
	 */
	public List<ZippedItem> getZippedItems() {
		List<ZippedItem> zippedItems = null;
		try {
			zippedItems = ZippedItem.getAll(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return zippedItems;
	}

	/**
	 * Cache-only read filtered by the given type value; null on a database error.
	 */
	public List<ZippedItem> getZippedItemsOfType(int type) {
		List<ZippedItem> zippedItems = null;
		try {
			zippedItems = ZippedItem.getByType(dbHelper, type);
		} catch (Exception e) {
			reportError(e);
		}
		return zippedItems;
	}

	/**
	 * Reads every stored PhotoUpload; null on a database error.
	 */
	public List<PhotoUpload> getPhotoUploads() {
		List<PhotoUpload> uploads = null;
		try {
			uploads = PhotoUpload.loadAll(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return uploads;
	}

	/**
	 * Persists the upload through PhotoUpload.save; failures are reported only.
	 */
	public void savePhotoUpload(PhotoUpload upload) {
		try {
			PhotoUpload.save(dbHelper, upload);
		} catch (Exception e) {
			reportError(e);
		}
	}

	/**
	 * Cache-only read of all stored news feed filters.
	 */
	public List<NewsFeedCategoryFilter> getNewsFeedFilters() {
		List<NewsFeedCategoryFilter> filters = null;
		try {
			filters = NewsFeedCategoryFilter.loadAll(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return filters;
	}

	/**
	 * Passes a very large limit so all comments come back in one reply.
	 */
	public List<Post> getComments(String objectId) {
		Bundle params = new Bundle();
		params.putString("limit", Integer.toString(99999999));

		String response = requestGraphWithDate(objectId + "/comments", params);

		if (response != null) {
			try {
				// The cached parent post's comment count is set to the number returned. For
				// example, 7 parsed comments set it to 7 even if 5 was stored. Posts not in the
				// cache are left alone.
				List<Post> comments = Post.parsePosts(response);
				if (comments != null) {
					try {
						Post parent = Post.getById(dbHelper, objectId);
						if (parent != null) {
							parent.setCommentCount(comments.size());
							Post.updateIfExists(dbHelper, parent);
						}
					} catch (Exception e) {
						reportError(e);
					}
				}
				return comments;
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	/**
	 * Requests the listed fields, with dates as Unix seconds, and parses the single event object.
	 */
	public Event getEvent(String objectId) {
		Bundle params = new Bundle();
		params.putString("fields",
				"owner,name,id,description,start_time,end_time,updated_time,noreply,maybe,attending,declined");

		String response = requestGraphWithDate(objectId, params);

		if (response != null) {
			try {
				JSONObject eventObj = Util.parseJson(response);
				return Event.parseEvent(eventObj);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	public List<Event> getUpcomingEvents() {
		// Only events since one week ago
		Bundle params = new Bundle();
		Calendar oneWeekAgo = Calendar.getInstance();
		oneWeekAgo.add(Calendar.WEEK_OF_YEAR, -1);
		// since is in seconds: the time one week back in milliseconds divided by 1000. For
		// example, 1700000000000 ms becomes 1700000000.
		params.putString("since", Long.toString(oneWeekAgo.getTimeInMillis() / 1000));

		List<Event> events = new ArrayList<Event>();

		// First load all Events
		String response = requestGraphWithDate("me/events", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				List<Event> parsedEvents = Event.parseEvents(object);
				if (parsedEvents != null) {
					events.addAll(parsedEvents);
				}
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}

		// Then load all Unreplied events
		response = requestGraphWithDate("me/events/not_replied", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				List<Event> parsedEvents = Event.parseEvents(object);
				if (parsedEvents != null) {
					events.addAll(parsedEvents);
				}
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}

		// Finally sort the list by event start date
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event lhs, Event rhs) {
				long lhsVal = lhs.getStartTime();
				long rhsVal = rhs.getStartTime();
				return lhsVal > rhsVal ? 1 : lhsVal < rhsVal ? -1 : 0;
			}
		});

		return events;
	}

	/**
	 * Cache-only read; null on a database error.
	 */
	public List<Favourite> getFavourites() {
		List<Favourite> favourites = null;
		try {
			favourites = Favourite.loadFavourites(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return favourites;
	}

	/**
	 * Fetches when forced or when the cache is empty, and replaces every stored list with the
	 * fetched ones. If the fetch yields null, null is returned in place of any cached lists.
	 */
	public List<FriendList> getFriendLists(boolean forceRefresh) {
		List<FriendList> friendLists = null;
		try {
			friendLists = FriendList.getAll(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}

		if (forceRefresh || friendLists == null || friendLists.isEmpty()) {
			friendLists = fetchFriendLists();
			if (friendLists != null) {
				try {
					FriendList.replaceAll(dbHelper, friendLists);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return friendLists;
	}

	public List<User> getFriends(FriendList list, boolean forceRefresh) {
		// The reserved all-friends list id is treated the same as passing no list.
		if (list != null && "friendcaster-all-friends".equals(list.getId())) {
			list = null;
		}

		boolean allFriends = (list == null);
		List<User> friends = null;

		if (allFriends) {
			try {
				friends = User.findAll(dbHelper);
			} catch (Exception e) {
				reportError(e);
			}
			// Only the all-friends set is cached. So only it reads the cache and is also refreshed
			// when pref_last_update_friends is older than the fixed interval checked by
			// AppUtils.hasElapsed. A missing timestamp defaults to -1.
			forceRefresh = forceRefresh || AppUtils.hasElapsed(
					prefs.getLong("pref_last_update_friends", -1), 259080000L);
		}

		// A specific friend list has no cache, so friends is still null here and the list is
		// always fetched.
		if (forceRefresh || friends == null || friends.size() == 0) {
			List<User> fbFriends = fetchFriends(list);
			// An empty or failed fetch keeps whatever the cache returned.
			if (fbFriends != null && !fbFriends.isEmpty()) {
				friends = fbFriends;
				if (allFriends) {
					// The fetch time is stamped before saving, so a failed save still delays the
					// next timed refresh.
					updateLastFetchTime("pref_last_update_friends");
					try {
						User.saveAll(dbHelper, friends);
					} catch (Exception e) {
						reportError(e);
					}
				}
			}
		}

		if (allFriends && friends != null) {
			// The owner goes first, ahead of the sorted friends. For example, 120 friends yield
			// 121 users with the owner at index 0. getOwnerUser may call the network when the
			// owner is not cached.
			ArrayList<User> users = new ArrayList<User>(friends.size() + 5);

			final User user = getOwnerUser();
			if (user != null) {
				users.add(0, user);
			}

			users.addAll(friends);

			friends = users;
		}

		return friends;
	}

	/**
	 * Reads the cache only when not forcing. A forced fetch that is empty or fails returns null
	 * rather than falling back to cached check-ins.
	 */
	public List<Checkin> getCheckins(boolean forceRefresh) {
		List<Checkin> checkins = null;
		if (!forceRefresh) {
			try {
				checkins = Checkin.loadCheckins(dbHelper);
			} catch (Exception e) {
				reportError(e);
			}
		} else {
			List<Checkin> fbCheckins = fetchCheckins();
			if (fbCheckins != null && !fbCheckins.isEmpty()) {
				checkins = fbCheckins;
				try {
					Checkin.saveCheckins(dbHelper, checkins);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return checkins;
	}

	/**
	 * One FQL query returns the 10 most recently modified albums across the user's friends, newest
	 * first. Nothing is cached.
	 */
	public List<Album> getFriendsAlbums() {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query",
				"SELECT object_id, owner, name, modified_major, size FROM album WHERE owner IN "
						+ "(SELECT uid2 FROM friend WHERE uid1 = me()) ORDER BY modified_major DESC LIMIT 10");

		String response = requestGraph(params);
		if (response != null) {
			try {
				JSONArray array = new JSONArray(response);
				return Album.parseAlbumsFromArray(array);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return null;
	}

	/**
	 * Hands dbHelper to FriendRequest.parseRequests with the parsed reply. Only JSONException and
	 * FacebookError are caught.
	 */
	public List<FriendRequest> getFriendRequests() {
		String response = requestGraphWithDate("me/friendrequests", new Bundle());
		if (response != null) {
			try {
				JSONObject obj = Util.parseJson(response);
				return FriendRequest.parseRequests(dbHelper, obj);
			} catch (JSONException e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	public List<StatusUpdate> getStatusUpdates(long timestamp) {
		// Build query
		StringBuilder query = new StringBuilder(
				"SELECT uid, time, message FROM status WHERE (uid = me() OR uid IN (SELECT uid2 FROM friend WHERE uid1 = me()))");
		// Without a timestamp, start from a fixed period before now
		timestamp = timestamp == 0 ? (System.currentTimeMillis() - 862800000L) : timestamp;
		// The FQL time column is in seconds, so the millisecond timestamp is divided by 1000. For
		// example, 1700000000123 becomes 1700000000.
		query.append(" AND time > ").append(timestamp / 1000);
		// Rows come oldest first, capped at 2000.
		query.append(" ORDER BY time LIMIT 2000");

		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", query.toString());

		String response = requestGraph(params);
		if (response != null) {
			try {
				JSONArray array = new JSONArray(response);
				return StatusUpdate.parseList(array);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return null;
	}

	/**
	 * Returns User.findBirthdays from the cache. If that is empty, getFriends is called without
	 * forcing, which fetches and stores all friends on a cache miss, and the query is run again.
	 */
	public List<User> getCachedFriends() {
		List<User> friends = null;
		try {
			friends = User.findBirthdays(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}

		if (friends == null || friends.isEmpty()) {
			getFriends(null, false);
			try {
				friends = User.findBirthdays(dbHelper);
			} catch (Exception e) {
				reportError(e);
			}
		}

		return friends;
	}

	/**
	 * Without forceFetch, the cache is searched in order: user, group, page, app. The first match
	 * wins, and 'me' maps to the stored owner. A miss or forceFetch goes to fetchGraphObject.
	 */
	public IGraphObject getGraphObject(String id, boolean forceFetch) {

		IGraphObject obj = null;
		if (!forceFetch) {
			// Check our cached data first
			try {
				if ("me".equals(id)) {
					obj = User.findOwner(dbHelper);
				} else {
					obj = User.findById(dbHelper, id);
					if (obj == null) {
						obj = Group.getGroupById(dbHelper, id);
					}
					if (obj == null) {
						obj = Page.getById(dbHelper, id);
					}
					if (obj == null) {
						obj = FbApp.loadApp(dbHelper, id);
					}
				}
			} catch (Exception e) {
				reportError(e);
			}

			if (obj != null) {
				return obj;
			}
		}

		// If we get here then we couldn't find it locally, or we've decided to
		// force fetch
		obj = fetchGraphObject(id);

		return obj;

	}

	/**
	 * Network only, capped at 75 photos, with no album id attached.
	 */
	public List<Photo> getPhotos(String albumObjectId) {
		return fetchPhotosLimited(albumObjectId);
	}

	/**
	 * Network only; members come back sorted by name.
	 */
	public List<GroupMember> getGroupMembers(String objectId) {
		return fetchGroupMembers(objectId);
	}

	/**
	 * Fetches when forced or when the cache has no groups, then saves the fetched set. A null
	 * fetch returns null even if groups were cached.
	 */
	public List<Group> getGroups(boolean forceRefresh) {
		List<Group> groups = null;
		try {
			groups = Group.getMemberGroups(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}

		if (forceRefresh || groups == null || groups.isEmpty()) {
			groups = fetchGroups();
			if (groups != null) {
				// String.compareTo is case-sensitive, so 'Zeta' sorts before 'alpha'.
				Collections.sort(groups, new Comparator<Group>() {
					@Override
					public int compare(Group lhs, Group rhs) {
						return lhs.getName().compareTo(rhs.getName());
					}
				});

				try {
					Group.saveGroups(dbHelper, groups);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return groups;
	}

	public List<Photo> getGroupPhotos(String groupId) {
		return fetchGroupPhotos(groupId);
	}

	/**
	 * Same pattern as getCheckins: cache only when not forcing, and a forced fetch that is empty
	 * or fails returns null.
	 */
	public List<InboxThread> getInboxThreads(boolean forceRefresh) {
		List<InboxThread> threads = null;
		if (!forceRefresh) {
			try {
				threads = InboxThread.getThreads(dbHelper);
			} catch (Exception e) {
				reportError(e);
			}
		} else {
			List<InboxThread> fbThreads = fetchInboxThreads();
			if (fbThreads != null && !fbThreads.isEmpty()) {
				threads = fbThreads;
				try {
					InboxThread.saveThreads(dbHelper, threads);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return threads;
	}

	/**
	 * Cache only when not forcing. Otherwise it fetches messages for the thread, starting from
	 * syncTime.
	 */
	public List<InboxThreadMessage> getInboxMessages(final String threadId, long syncTime, boolean forceRefresh) {
		List<InboxThreadMessage> messages = null;
		if (!forceRefresh) {
			try {
				messages = InboxThreadMessage.loadForThread(dbHelper, threadId);
			} catch (Exception e) {
				reportError(e);
			}
		} else {
			List<InboxThreadMessage> fbMessages = fetchInboxMessages(threadId, syncTime);
			if (fbMessages != null && !fbMessages.isEmpty()) {
				messages = fbMessages;
				try {
					InboxThreadMessage.saveForThread(dbHelper, messages, threadId);
					// After saving, the thread is reloaded from the database. The result is then
					// the stored thread as loadForThread returns it, not only the fetched batch.
					messages = InboxThreadMessage.loadForThread(dbHelper, threadId);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return messages;
	}

	/**
	 * Returns the map built by Post.parseNameIdMap and sets the cached post's like count to its
	 * size. For example, 3 entries set the count to 3.
	 */
	public HashMap<String, String> getLikes(final String objectId) {
		Bundle params = new Bundle();
		params.putString("limit", Integer.toString(99999999));

		String response = requestGraphWithDate(objectId + "/likes", params);
		if (response != null) {
			try {
				HashMap<String, String> likes = Post.parseNameIdMap(response);
				if (likes != null) {
					try {
						Post parent = Post.getById(dbHelper, objectId);
						if (parent != null) {
							parent.setLikeCount(likes.size());
							Post.updateIfExists(dbHelper, parent);
						}
					} catch (Exception e) {
						reportError(e);
					}
				}
				return likes;
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	/**
	 * Two requests: the REST friends.getMutualFriends call returns an array of uids, then a single
	 * Graph request loads name and id for all of them. An empty array returns null.
	 */
	public List<MutualFriend> getMutualFriends(String targetUid) {
		Bundle params = new Bundle();
		params.putString("method", "friends.getMutualFriends");
		params.putString("target_uid", targetUid);

		String response = requestGraph(params);
		try {
			try {
				if (response != null) {
					JSONArray arr = new JSONArray(response);
					if (arr.length() == 0) {
						return null;
					}

					// Grab the mutual uid's
					HashSet<String> uids = new HashSet<String>();

					// Pre-sized at 18 characters per id. Ids 1, 2 and 3 become '1,2,3', with the
					// separator skipped after the last one.
					StringBuilder idList = new StringBuilder(arr.length() * 18);
					int arrLen = arr.length();
					for (int i = 0; i < arrLen; i++) {
						String mutualUid = arr.getString(i);
						idList.append(mutualUid);
						// The set drops duplicate ids, so each friend is looked up once.
						uids.add(mutualUid);
						if (i < arrLen - 1) {
							idList.append(",");
						}
					}

					params = new Bundle();
					params.putString("fields", "name,id");
					params.putString("ids", idList.toString());

					// An empty path with an ids parameter asks for several objects at once. The
					// reply is one object keyed by id, which is why optJSONObject is looked up per
					// uid.
					response = requestGraphWithDate("", params);

					final JSONObject obj = Util.parseJson(response);
					List<MutualFriend> mutualFriends = new ArrayList<MutualFriend>();
					for (String mutualUid : uids) {
						// Ids missing from the reply are skipped, not reported.
						JSONObject uidObj = obj.optJSONObject(mutualUid);
						if (uidObj != null) {
							MutualFriend friend = MutualFriend.parse(uidObj);
							if (friend != null) {
								mutualFriends.add(friend);
							}
						}
					}

					// The final order comes from this name sort, not from the HashSet's iteration
					// order.
					Collections.sort(mutualFriends, new Comparator<IGraphObject>() {
						@Override
						public int compare(IGraphObject lhs, IGraphObject rhs) {
							return lhs.getName().compareTo(rhs.getName());
						}
					});
					return mutualFriends;
				}
			} catch (JSONException e) {
				reportError(e);

			}
		} catch (Throwable e) {
			reportError(e);
		}
		return null;
	}

	/**
	 * Fetches when forced or when the cache is empty, then saves the fetched categories. A null
	 * fetch returns null.
	 */
	public List<NewsFeedCategory> getNewsFeedCategories(boolean forceRefresh) {
		List<NewsFeedCategory> categories = null;
		try {
			categories = NewsFeedCategory.loadAll(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}

		if (forceRefresh || categories == null || categories.isEmpty()) {
			categories = fetchNewsFeedCategories();
			if (categories != null) {
				try {
					NewsFeedCategory.saveAll(dbHelper, categories);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return categories;
	}

	/**
	 * Cache-only lookup by Facebook id; null if absent or on error.
	 */
	public FbNotification getNotification(String objectId) {
		FbNotification notification = null;
		try {
			notification = FbNotification.getByFbId(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}
		return notification;
	}

	/**
	 * Returns every stored notification; unread ones are read by getCachedNotifications.
	 */
	public List<FbNotification> getNotifications() {
		List<FbNotification> notifications = null;
		try {
			notifications = FbNotification.getAllNotifications(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return notifications;
	}

	public List<Page> getPages(boolean forceRefresh, int type) {
		List<Page> pages = null;
		try {
			pages = Page.loadByType(dbHelper, type);
		} catch (Exception e) {
			reportError(e);
		}

		/**
		 * Managed pages we refresh periodically
		 */
		if (type == 1) {
			// Type 1 is also refreshed when pref_last_update_managed is older than the fixed
			// interval. The default of 0 when it was never stored goes to AppUtils.hasElapsed.
			forceRefresh = forceRefresh
					|| AppUtils.hasElapsed(prefs.getLong("pref_last_update_managed", 0), 172680000L);
		}

		if (forceRefresh || pages == null || pages.isEmpty()) {
			// fetchPages returns null for types other than 0 and 1. For those types, a fetch
			// returns null and nothing is saved.
			pages = fetchPages(type);
			if (pages != null) {
				Collections.sort(pages, new Comparator<Page>() {
					@Override
					public int compare(Page lhs, Page rhs) {
						return lhs.getName().compareTo(rhs.getName());
					}
				});
				// Pages are saved under their type, so liked and managed pages are stored per
				// type.
				try {
					Page.saveAll(dbHelper, pages, type);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return pages;
	}

	/**
	 * A fetched photo is not written back to the cache, so each miss repeats the request.
	 */
	public Photo getPhoto(String objectId) {
		if (objectId == null) {
			return null;
		}

		Photo photo = null;
		try {
			photo = Photo.loadById(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}

		if (photo == null) {
			photo = fetchPhoto(objectId);
		}

		return photo;
	}

	/**
	 * Returns null without a request for a null id; tags are never cached.
	 */
	public List<PhotoTag> getPhotoTags(String albumObjectId) {
		if (albumObjectId == null) {
			return null;
		}
		return fetchPhotoTags(albumObjectId);
	}

	/**
	 * The center is formatted as 'lat,long', so 51.5 and -0.12 give '51.5,-0.12'. The distance is
	 * a fixed 6000. q is sent only when a query is given.
	 */
	public List<Place> searchPlaces(final String query, double latitude, double longitude) {
		Bundle params = new Bundle();
		if (query != null) {
			params.putString("q", query);
		}
		params.putString("center", latitude + "," + longitude);
		params.putString("distance", "6000");
		params.putString("type", "place");

		String response = requestGraphWithDate("search", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				return Place.parsePlaces(object);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	/**
	 * A post fetched on refresh or a miss is written with updateIfExists, so only posts already in
	 * the cache are changed.
	 */
	public Post getPost(String objectId, boolean refresh) {
		Post post = null;
		try {
			post = Post.getById(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}

		if (post == null || refresh) {
			post = fetchPost(objectId);
			if (post != null) {
				try {
					Post.updateIfExists(dbHelper, post);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}
		return post;
	}

	/**
	 * Loads the newest main feed, with no paging cursor and no category.
	 */
	public StreamPage getStreamPage(boolean forceRefresh, String syncTime) {
		return loadStreamPage(forceRefresh, syncTime, null, null);
	}

	public StreamPage loadStreamPage(boolean forceRefresh, String syncTime, String until, NewsFeedCategory category) {
		StreamPage streamPage = null;

		// A null category and the 'nf' id both mean the main feed, which is the only feed read
		// from the cache.
		final boolean defaultFeed = category == null || "nf".equals(category.getId());
		if (!forceRefresh && defaultFeed) {
			try {
				List<Post> posts = Post.loadFeed(dbHelper);
				if (posts != null && !posts.isEmpty()) {
					streamPage = StreamPage.fromPosts(posts);
					// Marks a cache-served page so the caller can tell it did not come from the
					// server.
					streamPage.setRefreshFromFb(false);
				}
			} catch (Exception e) {
				reportError(e);
			}
		}

		if (streamPage == null) {
			try {
				String response = null;

				// Build API Params
				Bundle params = new Bundle();
				// Incremental syncs ask for up to 300 posts, ordinary loads 25.
				params.putString("limit", Integer.toString(syncTime != null ? 300 : 25));

				if (until != null) {
					params.putString("until", until);
				}
				if (syncTime != null) {
					params.putString("since", syncTime);
				}

				// Any category other than the main feed is sent as the filter key.
				if (category != null && !"nf".equals(category.getId())) {
					params.putString("filter", category.getId());
				}

				response = requestGraphWithDate("me/home", params);

				if (response != null) {
					streamPage = Post.parseStreamPage(response);
				}

				if (streamPage != null && !streamPage.isEmpty()) {
					// If we loaded the default feed, replace the un-saved
					// posts. If not, just save.
					if (until == null && syncTime == null && defaultFeed) {
						try {
							Post.replaceUnsaved(dbHelper, streamPage.getPosts());
						} catch (Exception e) {
							reportError(e);
						}
					} else {
						try {
							Post.saveAllKeepingSaved(dbHelper, streamPage.getPosts());
						} catch (Exception e) {
							reportError(e);
						}
					}

					// Only loads of the newest posts broadcast the update intent. Paging back with
					// until does not.
					if (until == null) {
						context.sendBroadcast(new Intent("uk.co.senab.blueNotifyFree.STREAM_UPDATE"));
					}

				}
			} catch (FacebookError e) {
				reportError(e);
			}
		}

		return streamPage;
	}

	/**
	 * Always builds a page, even with no saved posts, flagged to refresh from the server and
	 * marked as the saved-posts stream. It is null only when the database read throws.
	 */
	public StreamPage getCachedStream() {
		StreamPage streamPage = null;

		try {
			List<Post> posts = Post.loadSaved(dbHelper);
			if (posts != null && !posts.isEmpty()) {
				streamPage = StreamPage.fromPosts(posts);
				streamPage.setRefreshFromFb(true);
				streamPage.markSavedPostsStream();
			} else {
				streamPage = StreamPage.fromPosts(null);
				streamPage.setRefreshFromFb(true);
				streamPage.markSavedPostsStream();
			}
		} catch (Exception e) {
			reportError(e);
		}

		return streamPage;
	}

	/**
	 * Changes the caller's post before saving, so its flags change even if the save fails.
	 */
	public void updatePostFlags(Post post, boolean isSaved, boolean isFromWall) {
		post.setSaved(isSaved);
		post.setFromWall(isFromWall);
		try {
			Post.saveOrUpdate(dbHelper, post);
		} catch (Exception e) {
			reportError(e);
		}
	}

	/**
	 * Reads only unread notifications from the cache.
	 */
	public List<FbNotification> getCachedNotifications() {
		List<FbNotification> notifications = null;
		try {
			notifications = FbNotification.getUnreadNotifications(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return notifications;
	}

	/**
	 * For 'me', the owner is read through getOwnerUser, which fetches and saves on a miss. Other
	 * ids are fetched and saved when not cached.
	 */
	public User getUser(String objectId) {

		final boolean isOwner = "me".equals(objectId);

		User dbUser = null;
		try {
			dbUser = isOwner ? getOwnerUser() : User.findById(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}

		if (dbUser == null && !isOwner) {
			dbUser = fetchUser(objectId);
			try {
				User.save(dbHelper, dbUser);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return dbUser;
	}

	/**
	 * A null objectId means the account owner. Fetches when forced or when the cache is empty. An
	 * empty or failed fetch keeps the cached videos.
	 */
	public List<Video> getVideos(boolean forceRefresh, String objectId) {
		List<Video> videos = null;
		if (objectId == null) {
			objectId = session.getId();
		}

		try {
			videos = Video.findByOwner(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}

		if (forceRefresh || videos == null || videos.size() == 0) {
			List<Video> fbVideos = fetchVideos(objectId);
			if (fbVideos != null && !fbVideos.isEmpty()) {
				videos = fbVideos;
				try {
					Video.saveAll(dbHelper, objectId, videos);
				} catch (Exception e) {
					reportError(e);
				}
			}
		}

		return videos;
	}

	/**
	 * Looks in the cache first, then fetches and saves on a miss.
	 */
	public Video getVideo(String objectId) {
		// First check our cache
		Video video = null;
		try {
			video = Video.findById(dbHelper, objectId);
		} catch (Exception e) {
			// Cache lookup failures are not reported
		}

		if (video == null) {
			// Otherwise fetch from Facebook
			video = fetchVideo(objectId);
			if (video != null) {
				try {
					Video.save(dbHelper, video);
				} catch (Exception e) {
				}
			}
		}

		return video;
	}

	/**
	 * Wall pages are parsed and returned but never cached. until pages back through older posts.
	 */
	public StreamPage getWallPage(String objectId, String until) {
		Bundle params = new Bundle();
		// The page size depends on AppUtils.isFastConnection: 30 or 15.
		params.putString("limit", Integer.toString(AppUtils.isFastConnection(context.getApplicationContext()) ? 30 : 15));
		if (until != null) {
			params.putString("until", until);
		}

		String response = requestGraphWithDate(objectId + "/feed", params);
		if (response != null) {
			try {
				return Post.parseStreamPage(response);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	public boolean refreshAccessToken() {
		// The account session opened here is closed in the finally block on every exit, including
		// the early false returns.
		AccountSession accountSession = SessionHelper.openSession(context);

		try {
			// Refresh main token
			FPlusApplication application = (FPlusApplication) context.getApplicationContext();
			AdConfig config = application.getAdConfig();

			// App credentials come from the ad config. If either is missing, both are replaced by
			// the free_app and c2dm_app values from a JSON document fetched over HTTP.
			String updatedApiKey = config.getFreeAppId();
			String updatedC2dmKey = config.getC2dmAppId();

			// Check our configuration
			if (updatedApiKey == null || updatedC2dmKey == null) {
				// If they're missing, fetch our ad config
				String fetchedJson = new com.turbomanage.httpclient.android.AndroidHttpClient()
						.get("https://config.example/ad_config.json").getBodyAsString();
				JSONObject json = new JSONObject(fetchedJson);

				JSONObject apiObj = json.getJSONObject("api");
				updatedApiKey = apiObj.optString("free_app");
				updatedC2dmKey = apiObj.optString("c2dm_app");
			}

			// Exchanges the current user token for a new one using the main app's credentials.
			Bundle params = new Bundle();
			params.putString("client_id", "YOUR_FREE_APP_ID");
			params.putString("client_secret", updatedApiKey);
			params.putString("grant_type", "fb_exchange_token");
			params.putString("fb_exchange_token", session.getAccessToken());

			// requestGraphWithDate also adds date_format to these params; a null response means no
			// network or an I/O error.
			String response = requestGraphWithDate("oauth/access_token", params);
			// Any reply that contains 'error' counts as failure and returns false.
			if (response != null && !AppUtils.contains(response, "error")) {
				// Prefixing a URL and '?' lets Uri read the form-encoded reply, such as
				// access_token=a&expires=b, as query parameters.
				Uri uri = Uri.parse("http://fakeurl.com?" + response);
				String updatedToken = uri.getQueryParameter("access_token");
				String expires = uri.getQueryParameter("expires");

				if (updatedToken != null) {
					session.setAccessToken(updatedToken);
				}
				if (expires != null) {
					// expires is in seconds from now. For example, '3600' sets the expiry to the
					// current time plus 3600000 ms.
					session.setAccessExpires(System.currentTimeMillis() + (Long.parseLong(expires) * 1000));
				}

				// The C2DM token is exchanged only when the account has one. If that exchange
				// fails, false is returned before anything is persisted, though the new main token
				// is already set on the in-memory session.
				String fbToken = session.getC2dmAccessToken();
				if (fbToken != null) {
					// Then refresh the C2DM app token
					params = new Bundle();
					params.putString("client_id", "YOUR_C2DM_APP_ID");
					params.putString("client_secret", updatedC2dmKey);
					params.putString("grant_type", "fb_exchange_token");
					params.putString("fb_exchange_token", fbToken);

					response = requestGraphWithDate("oauth/access_token", params);
					if (response != null && !AppUtils.contains(response, "error")) {
						uri = Uri.parse("http://fakeurl.com?" + response);
						updatedToken = uri.getQueryParameter("access_token");

						if (updatedToken != null) {
							session.setC2dmAccessToken(updatedToken);
						}
					} else {
						return false;
					}
				}

				// Finally save the new token in our accounts
				Account2.update(accountSession, session);
			} else {
				return false;
			}
		} catch (HttpRequestException e) {
			e.printStackTrace();
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			SessionHelper.closeSession();
		}
		return true;
	}

	/**
	 * Returns false both when the object is not a favourite and when the lookup fails.
	 */
	public boolean isFavourite(String objectId) {
		boolean isFav = false;
		try {
			isFav = Favourite.isFavourite(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}
		return isFav;
	}

	/**
	 * Unliking is a POST to objectId/likes carrying method=delete.
	 */
	public boolean likePost(String objectId, boolean isLike) {
		Bundle params = new Bundle();
		if (!isLike) {
			params.putString("method", "delete");
		}

		boolean success = parseBooleanResponse(requestGraphWithMethod(objectId + "/likes", params, "POST"));
		if (success) {
			try {
				Post post = Post.getById(dbHelper, objectId);
				// The cached count changes only when the stored flag differs from the new state,
				// so repeating a like does not add twice. For example, 4 likes while not liked
				// become 5 after a like.
				if (post != null && post.isLikedByUser() != isLike) {
					post.setUserLikes(isLike);
					int likeCount = post.getLikeCount();
					post.setLikeCount((isLike ? 1 : -1) + likeCount);
					Post.updateIfExists(dbHelper, post);
				}
			} catch (Exception e) {
				reportError(e);
			}
		}
		return success;
	}

	public boolean postToWall(String targetId, String message, String link, String linkName, int privacy,
			String friendIds) {
		Bundle params = new Bundle();
		if (message != null) {
			params.putString("message", message);
		}

		// Posting to our own wall: attach privacy settings and the app action
		if (targetId == null) {
			String[] privacyValues = context.getResources().getStringArray(R.array.post_privacy_values);
			// An out-of-range privacy index skips privacy, the action link and the remembered
			// choice, but the post still goes to 'me'.
			if (privacy >= 0 && privacy < privacyValues.length) {
				try {
					JSONObject privacyObj = new JSONObject();
					// Index 4 allows only friendIds and index 5 denies them. Either one with no
					// ids falls back to index 3, so 4 with an empty string posts with the value at
					// index 3.
					if (4 == privacy) {
						if (friendIds != null && friendIds.length() > 0) {
							privacyObj.put("friends", "SOME_FRIENDS");
							privacyObj.put("allow", friendIds);
						} else {
							privacy = 3;
						}
					} else if (5 == privacy) {
						if (friendIds != null && friendIds.length() > 0) {
							privacyObj.put("friends", "ALL_FRIENDS");
							privacyObj.put("deny", friendIds);
						} else {
							privacy = 3;
						}
					}
					// The value string is read from the post_privacy_values resource at the final
					// index.
					privacyObj.put("value", privacyValues[privacy]);
					params.putString("privacy", privacyObj.toString());
				} catch (Exception e) {
					reportError(e);
				}

				try {
					JSONArray actions = new JSONArray();
					JSONObject action = new JSONObject();
					action.put("name", context.getString(R.string.get_friendcaster));
					action.put("link",
							"http://www.vendor.example/applications/app/?action=get&utm_source=facebook&utm_medium=actionlink&utm_campaign=getapp");
					actions.put(action);
					params.putString("actions", actions.toString());
				} catch (Exception e) {
				}

				// Remember the last simple privacy choice
				if (prefs.getInt("last_post_privacy", -1) != privacy && privacy < 4) {
					prefs.edit().putInt("last_post_privacy", privacy).commit();
				}
			}
			targetId = "me";
		}

		// The link name is sent only with a link and only when it is non-empty.
		if (link != null) {
			if (linkName != null && linkName.length() > 0) {
				params.putString("name", linkName);
			}
			params.putString("link", link);
		}

		// If the target is a managed page, its page token is used so the post comes from the page.
		String pageToken = getPageId(targetId);
		String response = pageToken != null ? requestGraphWithToken(targetId + "/feed", params, "POST", pageToken)
				: requestGraphWithMethod(targetId + "/feed", params, "POST");
		return parseBooleanResponse(response);
	}

	/**
	 * Returns ZippedItem.addFromNotification's result; false for null input or after a reported
	 * error.
	 */
	public boolean zipNotification(FbNotification notification) {
		if (notification != null) {
			try {
				return ZippedItem.addFromNotification(dbHelper, notification);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return false;
	}

	/**
	 * Stores the post under the given type; false for null input or after a reported error.
	 */
	public boolean zipPost(Post post, int type) {
		if (post != null) {
			try {
				return ZippedItem.addFromPost(dbHelper, post, type);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return false;
	}

	/**
	 * Returns ZippedItem.addFromUser's result; false for null input or on error.
	 */
	public boolean zipUser(User user) {
		if (user != null) {
			try {
				return ZippedItem.addFromUser(dbHelper, user);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return false;
	}

	/**
	 * Creates a filter from the category; false for null input or on error.
	 */
	public boolean addNewsFeedFilter(NewsFeedCategory category) {
		if (category != null) {
			try {
				return NewsFeedCategoryFilter.addCategory(dbHelper, category);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return false;
	}

	/**
	 * Removes by object id; failures are reported only.
	 */
	public void removeFavourite(String objectId) {
		try {
			Favourite.removeFavourite(dbHelper, objectId);
		} catch (Exception e) {
			reportError(e);
		}
	}

	/**
	 * Passes the item to ZippedItem.delete; failures are reported only.
	 */
	public void saveZippedItem(ZippedItem item) {
		try {
			ZippedItem.delete(dbHelper, item);
		} catch (Exception e) {
			reportError(e);
		}
	}

	/**
	 * Cache lookup of the filter for a category; null if none or on error.
	 */
	public NewsFeedCategoryFilter getNewsFeedFilter(NewsFeedCategory category) {
		NewsFeedCategoryFilter filter = null;
		try {
			filter = NewsFeedCategoryFilter.findByCategory(dbHelper, category);
		} catch (Exception e) {
			reportError(e);
		}
		return filter;
	}

	/**
	 * Persists the filter; failures are reported only.
	 */
	public void saveNewsFeedFilter(NewsFeedCategoryFilter filter) {
		try {
			NewsFeedCategoryFilter.save(dbHelper, filter);
		} catch (Exception e) {
			reportError(e);
		}
	}

	public boolean respondToEvent(String eventId, int status) {
		boolean success = false;
		Bundle params = new Bundle();
		String action = "noreply";
		// Status 0 maps to attending, 1 to declined, 2 to maybe, and any other value keeps
		// noreply. The RSVP is a POST to eventId/action with no params.
		switch (status) {
			case 0:
				action = "attending";
				break;
			case 1:
				action = "declined";
				break;
			case 2:
				action = "maybe";
		}
		String response = requestGraphWithMethod(eventId + "/" + action, params, "POST");
		if (response != null) {
			// Read with Boolean.parseBoolean, not parseBooleanResponse, so only a body of 'true',
			// in any case, counts as success.
			success = Boolean.parseBoolean(response);
		}
		return success;
	}

	public List<SearchResult> searchResults(final String query, int type, final int offset) {
		Bundle params = new Bundle();
		// Type 3 searches events, 2 groups, 1 pages, and any other value users.
		switch (type) {
			case 3:
				params.putString("type", "event");
				break;
			case 2:
				params.putString("type", "group");
				break;
			case 1:
				params.putString("type", "page");
				break;
			default:
				params.putString("type", "user");
				break;
		}
		params.putString("q", query);
		// Pages of 25 results. offset is the number of results to skip, so the third page uses
		// offset 50.
		params.putString("limit", Integer.toString(25));
		params.putString("offset", Integer.toString(offset));

		String response = requestGraphWithDate("search", params);
		if (response != null) {
			try {
				return SearchResult.parseList(response);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	/**
	 * For REST-style calls such as fql.query, where the method name travels in params rather than
	 * a path. Returns null when offline (after notifying) or on MalformedURLException or
	 * IOException (after reporting).
	 */
	private String requestGraph(Bundle params) {
		String response = null;
		if (!AppUtils.isNetworkAvailable(context)) {
			notifyNoNetwork();
		} else {
			try {
				session.restoreSession(context, facebook);
				response = facebook.request(params);
			} catch (MalformedURLException e) {
				reportError(e);
			} catch (IOException e) {
				reportError(e);
			}
		}
		return response;
	}

	private String requestGraphWithDate(String subUrl, Bundle params) {
		String response = null;
		if (!AppUtils.isNetworkAvailable(context)) {
			notifyNoNetwork();
		} else {
			try {
				// Adds date_format=U to the caller's Bundle, so dates come back as Unix seconds. A
				// Bundle reused by the caller keeps this key.
				params.putString("date_format", "U");

				session.restoreSession(context, facebook);
				response = facebook.request(subUrl, params);
			} catch (MalformedURLException e) {
				reportError(e);
			} catch (IOException e) {
				reportError(e);
			}
		}
		return response;
	}

	/**
	 * No date_format is added, so any dates in the reply use the server's default format.
	 */
	private String requestGraphWithMethod(String subUrl, Bundle params, String method) {
		String response = null;
		if (!AppUtils.isNetworkAvailable(context)) {
			notifyNoNetwork();
		} else {
			try {
				session.restoreSession(context, facebook);
				response = facebook.request(subUrl, params, method);
			} catch (MalformedURLException e) {
				reportError(e);
			} catch (IOException e) {
				reportError(e);
			}
		}
		return response;
	}

	/**
	 * Skips restoring the account session. The given token is set on the facebook field and stays
	 * set after the call.
	 */
	private String requestGraphWithToken(String subUrl, Bundle params, String method, String accessToken) {
		String response = null;
		if (!AppUtils.isNetworkAvailable(context)) {
			notifyNoNetwork();
		} else {
			try {
				facebook.setAccessToken(accessToken);
				response = facebook.request(subUrl, params, method);
			} catch (MalformedURLException e) {
				reportError(e);
			} catch (IOException e) {
				reportError(e);
			}
		}
		return response;
	}

	/**
	 * Returns the access token, not the id, of a managed page matching the identifier. Returns
	 * null for a null identifier, a non-managed one, or on error.
	 */
	private String getPageId(String identifier) {
		String pageId = null;
		if (identifier != null) {
			try {
				Page ownerPage = Page.findManagedPage(dbHelper, identifier);
				if (ownerPage != null) {
					pageId = ownerPage.getAccessToken();
				}
			} catch (Exception e) {
				reportError(e);
			}
		}
		return pageId;
	}

	/**
	 * Requests the same field list as fetchAlbums and marks the parsed album as fresh from the
	 * server.
	 */
	private Album fetchAlbum(String objectId) {
		Album album = null;
		Bundle params = new Bundle();
		params.putString("fields", "from,id,name,description,updated_time,created_time,count,type,can_upload");

		String response = requestGraphWithDate(objectId, params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				album = Album.parseAlbum(object);
				album.markUpdatedFromFb();
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return album;
	}

	/**
	 * Resolves an album aid to its Graph object id with FQL; null when no row matches or on error.
	 */
	private String fetchAlbumObjectId(String objectId) {
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT object_id FROM album WHERE aid = " + objectId);

		String response = requestGraph(params);
		if (response != null) {
			try {
				JSONArray arr = new JSONArray(response);
				if (arr.length() > 0) {
					JSONObject aid = arr.getJSONObject(0);
					return aid.getString("object_id");
				}
			} catch (Exception e) {
				reportError(e);
			}
		}
		return null;
	}

	/**
	 * Passes a very large limit so every photo comes in one reply, each tagged with albumId.
	 * fetchPhotosLimited caps at 75 and passes no album id.
	 */
	private List<Photo> fetchPhotos(final String albumId) {
		List<Photo> photos = null;
		Bundle params = new Bundle();
		params.putString("limit", "9999999");
		params.putString("fields", "from,id,name,source,picture,position,images");

		String response = requestGraphWithDate(albumId + "/photos", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				photos = Photo.parsePhotos(object, albumId);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return photos;
	}

	/**
	 * A null id means 'me'; at most 250 albums are requested.
	 */
	private List<Album> fetchAlbums(String objectId) {
		if (objectId == null) {
			objectId = "me";
		}

		List<Album> albums = null;

		Bundle params = new Bundle();
		params.putString("limit", "250");
		params.putString("fields", "from,id,name,description,updated_time,created_time,count,type,can_upload");

		String serverResponse = requestGraphWithDate(objectId + "/albums", params);
		if (serverResponse != null) {
			try {
				JSONObject object = Util.parseJson(serverResponse);
				albums = Album.parseAlbumsFromResponse(object);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return albums;
	}

	/**
	 * Requests the same fields as fetchUser but parses with mode 2 instead of 0.
	 */
	private User fetchCurrentUser() {
		User user = null;
		try {
			Bundle params = new Bundle();
			params.putString(
					"fields",
					"id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website");

			String response = requestGraphWithDate("me", params);
			if (response != null) {
				JSONObject obj = Util.parseJson(response);
				user = User.parseUser(obj, 2);
			}
		} catch (Exception e) {
			reportError(e);
		} catch (FacebookError e) {
			reportError(e);
		}
		return user;
	}

	private String fetchCoverPhotoUrl() {
		String url = null;
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT pic_cover FROM user WHERE uid=me()");

		String response = requestGraph(params);
		if (response != null) {
			try {
				JSONArray array = new JSONArray(response);
				// The first row is read. If it holds a pic_cover object, source comes from inside
				// it, otherwise from the row itself.
				JSONObject json = array.getJSONObject(0);
				if (json.has("pic_cover")) {
					json = json.getJSONObject("pic_cover");
				}
				if (json.has("source")) {
					url = json.getString("source");
				}
			} catch (Exception e) {
			}
		}
		return url;
	}

	private User fetchUser(String objectId) {
		User user = null;
		Bundle params = new Bundle();
		params.putString(
				"fields",
				"id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website");

		String response = requestGraphWithDate(objectId, params);
		if (response != null) {
			try {
				JSONObject obj = Util.parseJson(response);
				user = User.parseUser(obj, 0);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return user;
	}

	private List<FriendList> fetchFriendLists() {
		List<FriendList> friendLists = null;

		String response = requestGraphWithDate("me/friendlists", new Bundle());
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				friendLists = FriendList.parseList(object);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return friendLists;
	}

	private List<User> fetchFriends(FriendList list) {
		List<User> friends = null;

		String response = null;

		Bundle params = new Bundle();
		// The full profile field list is requested only for all friends. Members of a specific
		// list come back with the server's default fields.
		if (list == null) {
			params.putString(
					"fields",
					"id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website");
		}

		if (list != null) {
			response = requestGraphWithDate(list.getId() + "/members", params);
		} else {
			response = requestGraphWithDate("me/friends", params);
		}

		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				friends = User.parseList(object);
				if (friends != null) {
					// Sorted by User's natural order, the order getFriends returns after the
					// owner.
					Collections.sort(friends);
				}
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return friends;
	}

	/**
	 * Uses the search endpoint with type=checkin; only a FacebookError from parsing is caught.
	 */
	private List<Checkin> fetchCheckins() {
		Bundle params = new Bundle();
		params.putString("fields", "id,from,place,created_time,message");
		params.putString("type", "checkin");

		String response = requestGraphWithDate("search", params);

		if (response != null) {
			try {
				return Checkin.parseCheckins(response);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}

	private IGraphObject fetchGraphObject(String objectId) {
		// Retrieve metadata from the Graph object
		Bundle params = new Bundle();
		// metadata=1 makes the reply carry a metadata object, which holds the type when there is
		// no top-level type field.
		params.putString("metadata", "1");

		String response = requestGraphWithDate(objectId, params);
		try {
			if (response != null) {
				JSONObject object = Util.parseJson(response);
				// optString with a null fallback gives null when the key is absent, which selects
				// the metadata lookup.
				String type = object.optString("type", null);
				if (type == null) {
					type = object.getJSONObject("metadata").getString("type");
				}

				/**
				 * Event object
				 */
				if (type.equals("event")) {
					return Event.parseEvent(object);
				}

				/**
				 * Group object
				 */
				else if (type.equals("group")) {
					return Group.parseGroup(object, false);
				}

				/**
				 * Page Object
				 */
				else if (type.equals("page")) {
					return Page.parsePage(object, 0);
				}

				/**
				 * User object
				 */
				else if (type.equals("user")) {
					// Only users are saved to the cache here. Events, groups, pages and apps are
					// returned uncached, and any other type returns null.
					IGraphObject go = User.parseUser(object, 0);
					if (go != null) {
						try {
							User.save(dbHelper, (User) go);
						} catch (Exception e) {
							reportError(e);
						}
						return go;
					}
				}

				/**
				 * Application object
				 */
				else if (type.equals("application")) {
					return FbApp.parseApp(object);
				}
			}
		} catch (Exception e) {
			reportError(e);
		} catch (FacebookError e) {
			reportError(e);
		}
		return null;
	}

	private List<GroupMember> fetchGroupMembers(String objectId) {
		List<GroupMember> gms = null;

		Bundle params = new Bundle();
		params.putString("limit", Integer.toString(99999999));

		// Asks for all members in one reply with a very large limit.
		String response = requestGraphWithDate(objectId + "/members", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				gms = GroupMember.parseMembers(object);
				if (gms != null) {
					// Case-sensitive name sort, as for groups and pages.
					Collections.sort(gms, new Comparator<GroupMember>() {
						@Override
						public int compare(GroupMember lhs, GroupMember rhs) {
							return lhs.getName().compareTo(rhs.getName());
						}
					});
				}
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return gms;
	}

	private List<Group> fetchGroups() {
		List<Group> groups = null;
		Bundle params = new Bundle();
		// The field list includes owner and version, which getGroups then saves with each group.
		params.putString("fields", "owner,updated_time,name,description,id,version");

		String response = requestGraphWithDate("me/groups", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				groups = Group.parseGroups(object);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return groups;
	}

	private List<InboxThread> fetchInboxThreads() {
		List<InboxThread> threads = null;

		Bundle params = new Bundle();
		params.putString("limit", "100");
		params.putString(
				"q",
				"{\"threads\":\"SELECT thread_id, subject, recipients, updated_time, parent_message_id,parent_thread_id,message_count,snippet,snippet_author,object_id,unread,viewer_id FROM thread WHERE folder_id =0\",\"ids\":\"SELECT id, name FROM profile WHERE id IN (SELECT snippet_author FROM #threads) OR id IN (SELECT object_id FROM #threads) OR id IN (SELECT recipients FROM #threads)\"}");

		String response = requestGraphWithDate("fql", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				threads = InboxThread.parseThreads(object);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return threads;
	}

	private List<InboxThreadMessage> fetchInboxMessages(String threadId, long syncTime) {
		List<InboxThreadMessage> messages = null;

		// A non-positive syncTime is replaced by the current time before the query is built.
		if (syncTime <= 0) {
			syncTime = System.currentTimeMillis();
		}

		Bundle params = new Bundle();
		params.putString("limit", "100");
		params.putString("q", InboxThreadMessage.buildQuery(threadId, syncTime));

		String response = requestGraphWithDate("fql", params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				messages = InboxThreadMessage.parseMessages(object, threadId);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return messages;
	}

	private List<NewsFeedCategory> fetchNewsFeedCategories() {
		List<NewsFeedCategory> categories = null;
		Bundle params = new Bundle();
		params.putString("method", "fql.query");
		params.putString("query", "SELECT filter_key, name, rank FROM stream_filter WHERE uid=me()");

		// Through requestGraph, so no date_format is added; NewsFeedCategory.parseList reads the
		// raw reply.
		String response = requestGraph(params);
		if (response != null) {
			try {
				categories = NewsFeedCategory.parseList(response);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return categories;
	}

	private List<Page> fetchPages(int type) {
		String query;
		switch (type) {
			case 1:
				query = "me/accounts";
				break;
			case 0:
				query = "me/likes";
				break;
			default:
				return null;
		}

		List<Page> pages = null;
		String response = requestGraphWithDate(query, new Bundle());
		if (response != null) {
			try {
				JSONObject obj = Util.parseJson(response);
				// The managed-pages timestamp is written once the reply parses, before
				// Page.parsePages runs, so a later parse failure still delays the next timed
				// refresh.
				if (type == 1) {
					updateLastFetchTime("pref_last_update_managed");
				}
				pages = Page.parsePages(obj, type);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return pages;
	}

	/**
	 * Parsed with a null album id, unlike photos loaded through fetchPhotos.
	 */
	private Photo fetchPhoto(String photoId) {
		Photo photo = null;
		Bundle params = new Bundle();
		params.putString("fields", "from,id,name,source,picture,position,images");

		String response = requestGraphWithDate(photoId, params);
		if (response != null) {
			try {
				JSONObject object = Util.parseJson(response);
				photo = Photo.parsePhoto(object, null);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return photo;
	}

	/**
	 * Returns the parsed tags; only a FacebookError is caught.
	 */
	private List<PhotoTag> fetchPhotoTags(String objectId) {
		String response = requestGraphWithDate(objectId + "/tags", new Bundle());

		if (response != null) {
			try {
				return PhotoTag.parseTags(response);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return null;
	}
	
	/**
	 * Cache-only read of the stored notification map.
	 */
	public HashMap<String, ZippedItem> getCachedZippedItems() {
		HashMap<String, ZippedItem> zippedObjects = null;
		try {
			zippedObjects = ZippedItem.getNotificationMap(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return zippedObjects;
	}
	
	/**
	 * Cache-only map of items whose type is among the given values.
	 */
	public HashMap<String, ZippedItem> getZippedItemsByIds(int[] types) {
		HashMap<String, ZippedItem> zippedObjects = null;
		try {
			zippedObjects = ZippedItem.getMapForTypes(dbHelper, types);
		} catch (Exception e) {
			reportError(e);
		}
		return zippedObjects;
	}

	/**
	 * Cache-only map of the stored news feed filters; null on error.
	 */
	public HashMap<String, NewsFeedCategoryFilter> getCachedNewsFeedFilters() {
		HashMap<String, NewsFeedCategoryFilter> categoryMap = null;
		try {
			categoryMap = NewsFeedCategoryFilter.loadMap(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}
		return categoryMap;
	}
	
	private Post fetchPost(String objectId) {
		Post post = null;
		Bundle params = new Bundle();
		params.putString("metadata", "1");

		String response = requestGraphWithDate(objectId, params);
		if (response != null) {
			try {
				// Unlike most fetchers, parses with the plain JSONObject constructor rather than
				// Util.parseJson.
				JSONObject obj = new JSONObject(response);
				post = Post.fromJson(obj);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return post;
	}
	
	private List<Photo> fetchPhotosLimited(final String albumId) {
		List<Photo> photos = null;
		Bundle params = new Bundle();
		// Capped at 75 photos per request, with no album id passed to the parser.
		params.putString("limit", "75");
		params.putString("fields", "from,id,name,source,picture,position,images");

		String response = requestGraphWithDate(albumId + "/photos", params);
		if (response != null) {
			try {
				JSONObject obj = Util.parseJson(response);
				photos = Photo.parsePhotos(obj, null);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return photos;
	}
	
	private List<Photo> fetchGroupPhotos(String objectId) {
		List<Photo> photos = null;
		Bundle params = new Bundle();
		params.putString("limit", "100");
		// The FQL text comes from Group.getPhotosQuery and is sent to the fql endpoint, with up to
		// 100 rows.
		params.putString("q", Group.getPhotosQuery(objectId));

		String response = requestGraphWithDate("fql", params);
		if (response != null) {
			try {
				JSONObject obj = Util.parseJson(response);
				photos = Group.parsePhotos(obj);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return photos;
	}

	private List<Video> fetchVideos(String objectId) {
		List<Video> videos = null;
		Bundle params = new Bundle();
		params.putString("limit", "75");

		// Only uploaded videos, at most 75.
		String response = requestGraphWithDate(objectId + "/videos/uploaded", params);
		if (response != null) {
			try {
				JSONObject obj = Util.parseJson(response);
				videos = Video.parseList(obj);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		return videos;
	}
	
	private Video fetchVideo(String objectId) {
		Video video = null;
		// Requests the video object with the default fields; dates come back as Unix seconds.
		String response = requestGraphWithDate(objectId, new Bundle());

		if (response != null) {
			try {
				JSONObject obj = Util.parseJson(response);
				video = Video.parseVideo(obj);
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}

		return video;
	}
	
	private boolean parseBooleanResponse(String response) {
		boolean success = false;

		if (response != null) {
			try {
				JSONObject json = Util.parseJson(response);
				// A reply with a value field uses that boolean, so {"value":false} gives false.
				// Any other parsed object, such as {"id":"123"} for a new post, counts as success.
				if (json.has("value")) {
					success = json.getBoolean("value");

				} else {
					success = true;
				}
			} catch (Exception e) {
				reportError(e);
			} catch (FacebookError e) {
				reportError(e);
			}
		}
		// A null or unparseable reply gives false.
		return success;
	}

	/**
	 * Logs first, then notifies the callback. It is called from many catch blocks, so one
	 * operation can raise several errors.
	 */
	private void reportError(Throwable t) {
		AppUtils.logError(context, t);
		if (callback != null) {
			callback.onError(t);
		}
	}

	/**
	 * Only notifies; the calling helper then returns a null response.
	 */
	private void notifyNoNetwork() {
		if (callback != null) {
			callback.onNetworkUnavailable();
		}
	}

	private void updateLastFetchTime(String prefKey) {
		// commit writes synchronously, so the timestamp is stored before the caller goes on.
		prefs.edit().putLong(prefKey, System.currentTimeMillis()).commit();
	}
	
	private User getOwnerUser() {
		User user = null;
		try {
			user = User.findOwner(dbHelper);
		} catch (Exception e) {
			reportError(e);
		}

		// When no owner is stored, 'me' is fetched and the result is saved.
		if (user == null) {
			user = fetchCurrentUser();
			try {
				User.save(dbHelper, user);
			} catch (Exception e) {
				reportError(e);
			}
		}
		return user;
	}
}
