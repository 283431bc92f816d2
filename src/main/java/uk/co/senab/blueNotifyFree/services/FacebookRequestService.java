/*
 * Exposes a bound service through which screens reach Facebook data. Each public method forwards
 * to the current FacebookDataService: plain methods call it directly on the caller's thread, while
 * the ...Async methods wrap the call in a ResultTask. That task runs on a thread pool and posts
 * its start and result callbacks back to the callback's handler. An account-change broadcast
 * replaces the data service, so later calls go to the new account. The first bind starts the
 * service and the last unbind schedules stopSelf 20 seconds later, unless another bind cancels it;
 * errors and lost connections reported by the data service become UI broadcasts or a toast.
 */
package uk.co.senab.blueNotifyFree.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.Checkin;
import uk.co.senab.blueNotifyFree.model.Event;
import uk.co.senab.blueNotifyFree.model.Favourite;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.FriendList;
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
import uk.co.senab.blueNotifyFree.model.StreamPage;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.model.Video;
import uk.co.senab.blueNotifyFree.model.ZippedItem;

public class FacebookRequestService extends Service {

	/**
	 * Created while the service object is constructed, so it posts to that thread's looper, the
	 * main thread for a service; it carries the delayed stop and the connection toast.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted by onUnbind and removed by onBind, onUnbind and onDestroy, so a stop only takes
	 * effect if no bind happens in between.
	 */
	private final Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {
			stopSelf();
		}

	};
	/**
	 * Five core threads take tasks first, then up to 10 tasks wait in the queue, and only a full
	 * queue makes the pool grow, up to 128 threads. For example, the 16th task submitted while 15
	 * are running or queued starts a sixth thread. With 128 threads busy and 10 queued, the
	 * default policy rejects the next submit with RejectedExecutionException. Threads above the
	 * core five end after one idle second.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(10));

	/**
	 * Volatile because onAccountChanged swaps it on the main thread while pool threads read it
	 * inside ResultSupplier.compute, so each read may see a different account.
	 */
	private volatile FacebookDataService accountService;
	/**
	 * The same binder is returned from every onBind; it is released and dropped in onDestroy.
	 */
	private WeakServiceBinder<FacebookRequestService> binder;
	/**
	 * Count of onBind calls not yet matched by onUnbind; reaching 1 starts the service and
	 * reaching 0 schedules its stop.
	 */
	private int bindCount;
	private BroadcastReceiver accountReceiver;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Read once from the active account's preferences in onCreate and not refreshed on account
	 * change; when set, showError also surfaces errors that are not FacebookErrors.
	 */
	private boolean showErrors;
	private NotificationManager notificationManager;

	private Notification errorNotification;

	/**
	 * One toast built in onCreate and reused by showConnectionToast for every network failure.
	 */
	private Toast toast;

	/**
	 * Both callbacks run on the handler passed in, never on the executor thread. onStart always
	 * comes before onSuccess for the same task.
	 */
	public abstract static class ResultCallback<T> {
		private final Handler handler;

		public ResultCallback(Handler handler) {
			this.handler = handler;
		}

		public final Handler getHandler() {
			return handler;
		}

		public abstract void onStart();

		public abstract void onSuccess(T object);
	}

	/**
	 * Work run on a pool thread; its return value is what ResultCallback.onSuccess receives.
	 */
	private interface ResultSupplier<T> {
		public T compute();
	}

	/**
	 * Runnable handed to the executor: it posts onStart, runs the supplier on the pool thread,
	 * then posts onSuccess with the result. A null callback, or one built with a null handler,
	 * only runs the work. If compute throws, onSuccess is never posted and the exception stays in
	 * the Future that submit discards.
	 */
	private static final class ResultTask<T> implements Runnable {

		private final ResultCallback<T> callback;
		private final ResultSupplier<T> work;
		private final Handler handler;

		public ResultTask(ResultCallback<T> callback, ResultSupplier<T> work) {
			this.callback = callback;
			this.work = work;
			if (callback != null) {
				this.handler = callback.getHandler();
			} else {
				this.handler = null;
			}
		}

		@Override
		public final void run() {
			if (callback != null && handler != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onStart();
					}
				});
			}

			// Runs on the pool thread; both posts go to the same handler in order, which is what
			// queues onStart ahead of onSuccess.
			final T result = work.compute();

			if (callback != null && handler != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onSuccess(result);
					}
				});
			}
		}

	}

	/**
	 * The weak reference lets the local broadcast manager hold this receiver without keeping a
	 * destroyed service reachable; broadcasts arriving after the service is collected are dropped.
	 */
	static final class AccountChangeReceiver extends BroadcastReceiver {
		WeakReference<FacebookRequestService> service;

		public AccountChangeReceiver(FacebookRequestService service) {
			this.service = new WeakReference<FacebookRequestService>(service);
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			FacebookRequestService s = service.get();

			if (s != null) {
				s.onAccountChanged(intent);
			}
		}
	}

	/**
	 * Given to each FacebookDataService so its errors and network loss reach this service; it
	 * holds the service weakly and does nothing once the service is gone.
	 */
	static final class ServiceListener implements FacebookDataService.ServiceCallback {

		WeakReference<FacebookRequestService> service;

		public ServiceListener(final FacebookRequestService service) {
			this.service = new WeakReference<FacebookRequestService>(service);
		}

		@Override
		public final void onError(Throwable ex) {
			FacebookRequestService service = this.service.get();

			if (service != null) {
				service.showError(ex);
			}
		}

		@Override
		public final void onNetworkUnavailable() {
			FacebookRequestService service = this.service.get();

			if (service != null) {
				service.showConnectionToast();
			}
		}
	}

	public final void postAsync(final String accountId, final Post post, final String comment,
			ResultCallback<Boolean> callback) {
		submit(callback, new ResultSupplier<Boolean>() {
			@Override
			public Boolean compute() {
				return accountService.commentOnPost(accountId, post, comment);
			}
		});
	}

	/**
	 * Synchronous methods like this one run the data-service call on the caller's thread and read
	 * accountService once, at call time.
	 */
	public final void storeGraphObject(IGraphObject graphObject) {
		accountService.saveFavourite(graphObject);
	}

	public final boolean savePhotoTag(String string, PhotoTag tag) {
		return (accountService.tagPhoto(string, tag));
	}

	public final boolean storeRecord(String owner, String text, String selectedPrivacy, String location,
			String appIdBluenotify) {
		return accountService.checkIn(owner, text, selectedPrivacy, location, appIdBluenotify);
	}

	public final void removeAsync(final String postId, ResultCallback<Boolean> callback) {
		submit(callback, new ResultSupplier<Boolean>() {
			@Override
			public Boolean compute() {
				return (accountService.deletePost(postId));
			}
		});
	}

	public final Album getAlbum(String string, boolean update) {
		return (accountService.loadAlbum(string, update));
	}

	public final String getAlbumIdForPhoto(String photoId) {
		return (accountService.getAlbumIdForPhoto(photoId));
	}

	public final void loadAlbumsAsync(final String owner, final boolean command, ResultCallback<List<Album>> callback) {
		submit(callback, new ResultSupplier<List<Album>>() {
			@Override
			public List<Album> compute() {
				return (accountService.getAlbums(owner, command));
			}
		});
	}

	/**
	 * Returns the String from refreshCoverPhotoUrl, computed on the caller's thread.
	 */
	public final String getAccountId() {
		return (accountService.refreshCoverPhotoUrl());
	}

	public final boolean saveNotification(final FbNotification notification) {
		return (accountService.zipNotification(notification));
	}

	public final boolean updatePost(final Post newPost, final int update) {
		return (accountService.zipPost(newPost, update));
	}

	public final boolean saveUser(final User user) {
		return (accountService.zipUser(user));
	}

	public final void saveZippedItem(final ZippedItem item) {
		accountService.saveZippedItem(item);
	}

	public final List<ZippedItem> getZippedItems() {
		return (accountService.getZippedItems());
	}

	public final List<ZippedItem> getZippedItemsPage(final int itemType) {
		return (accountService.getZippedItemsOfType(itemType));
	}

	public final HashMap<String, ZippedItem> getZippedItemMap() {
		return (accountService.getCachedZippedItems());
	}

	public final HashMap<String, ZippedItem> getZippedItemMapByIds(final int[] ids) {
		return (accountService.getZippedItemsByIds(ids));
	}

	public final List<PhotoUpload> getPhotoUploads() {
		return (accountService.getPhotoUploads());
	}

	public final List<NewsFeedCategoryFilter> getNewsFeedFilters() {
		return (accountService.getNewsFeedFilters());
	}

	public final HashMap<String, NewsFeedCategoryFilter> getNewsFeedFilterMap() {
		return (accountService.getCachedNewsFeedFilters());
	}

	/**
	 * Fetches the post's comments as Post objects through getComments; onSuccess receives that
	 * list.
	 */
	public final void loadPostsAsync(final String postId, ResultCallback<List<Post>> callback) {
		submit(callback, new ResultSupplier<List<Post>>() {
			@Override
			public List<Post> compute() {
				return accountService.getComments(postId);
			}
		});
	}

	public final void loadEventAsync(final String eventId, ResultCallback<Event> callback) {
		submit(callback, new ResultSupplier<Event>() {
			@Override
			public Event compute() {
				return accountService.getEvent(eventId);
			}
		});
	}

	public final List<Event> getEvents() {
		return (accountService.getUpcomingEvents());
	}

	public final List<Favourite> getFavourites() {
		return (accountService.getFavourites());
	}

	public final List<FriendList> getFriendLists(final boolean update) {
		return (accountService.getFriendLists(update));
	}

	/**
	 * A null friend list asks getFriends for all friends; loadFriendListMembersAsync passes a
	 * specific list instead.
	 */
	public final void loadFriendsAsync(final boolean update, ResultCallback<List<User>> callback) {
		submit(callback, new ResultSupplier<List<User>>() {
			@Override
			public List<User> compute() {
				return accountService.getFriends(null, update);
			}
		});
	}

	public final void loadFriendListMembersAsync(final FriendList list, final boolean update,
			ResultCallback<List<User>> callback) {
		submit(callback, new ResultSupplier<List<User>>() {
			@Override
			public List<User> compute() {
				return accountService.getFriends(list, update);
			}
		});
	}

	public final List<Checkin> getCheckins(final boolean refresh) {
		return (accountService.getCheckins(refresh));
	}

	public final void loadMyAlbumsAsync(ResultCallback<List<Album>> callback) {
		submit(callback, new ResultSupplier<List<Album>>() {
			@Override
			public List<Album> compute() {
				return accountService.getFriendsAlbums();
			}
		});
	}

	public final List<User> getUsers() {
		return (accountService.getCachedFriends());
	}

	public final void loadGraphObjectAsync(final String objectId, final boolean didLoad,
			ResultCallback<IGraphObject> callback) {
		submit(callback, new ResultSupplier<IGraphObject>() {
			@Override
			public IGraphObject compute() {
				return (accountService.getGraphObject(objectId, didLoad));
			}
		});
	}

	public final void loadGroupMembersAsync(final String groupId, ResultCallback<List<GroupMember>> callback) {
		submit(callback, new ResultSupplier<List<GroupMember>>() {
			@Override
			public List<GroupMember> compute() {
				return accountService.getGroupMembers(groupId);
			}
		});
	}

	public final List<Group> getGroups(final boolean refresh) {
		return (accountService.getGroups(refresh));
	}

	public final List<InboxThread> getInboxThreads(final boolean refresh) {
		return (accountService.getInboxThreads(refresh));
	}

	public final List<InboxThreadMessage> getInboxMessages(final String arg1, final long arg2, final boolean arg3) {
		return (accountService.getInboxMessages(arg1, arg2, arg3));
	}

	public final void loadSettingsAsync(final String nodeId, ResultCallback<HashMap<String, String>> callback) {
		submit(callback, new ResultSupplier<HashMap<String, String>>() {
			@Override
			public HashMap<String, String> compute() {
				return accountService.getLikes(nodeId);
			}
		});
	}

	public final List<MutualFriend> getMutualFriends(final String userId) {
		return (accountService.getMutualFriends(userId));
	}

	public final List<NewsFeedCategory> getNewsFeedCategories(final boolean refresh) {
		return (accountService.getNewsFeedCategories(refresh));
	}

	public final FbNotification getNotification(final String notId) {
		return (accountService.getNotification(notId));
	}

	public final List<FbNotification> getNotifications() {
		return (accountService.getNotifications());
	}

	public final List<Page> getPages(final boolean onlyPages, final int pageSize) {
		return (accountService.getPages(onlyPages, pageSize));
	}

	public final Photo getPhoto(final String photoId) {
		return (accountService.getPhoto(photoId));
	}

	public final List<PhotoTag> getPhotoTags(final String photoId) {
		return (accountService.getPhotoTags(photoId));
	}

	public final List<Place> getPlacesNear(final String location, final double latitude, final double longitude) {
		return (accountService.searchPlaces(location, latitude, longitude));
	}

	/**
	 * A null user id makes loadPostsForUserAsync look the post up by postId alone.
	 */
	public final void loadUserPostAsync(String postId, final boolean useCache, ResultCallback<Post> callback) {
		this.loadPostsForUserAsync(null, postId, useCache, callback);
	}

	public final void loadPostsForUserAsync(final String userId, final String postId, final boolean useCache,
			ResultCallback<Post> callback) {
		submit(callback, new ResultSupplier<Post>() {
			@Override
			public Post compute() {
				User user = null;
				// With a user id, the post is fetched as the user's own id, an underscore, and
				// postId; for example, user 12 and post 34 give "12_34". A null userId, or a user
				// getUser cannot find, falls back to postId unchanged.
				if (userId != null) {
					user = accountService.getUser(userId);
				}

				return (user != null ? accountService.getPost(user.getId() + "_" + postId, useCache) : accountService
						.getPost(postId, useCache));
			}
		});
	}

	public final void loadStreamPageAsync(final boolean update, final String type, final String command,
			final NewsFeedCategory category, ResultCallback<StreamPage> callback) {
		submit(callback, new ResultSupplier<StreamPage>() {
			@Override
			public StreamPage compute() {
				return (accountService.loadStreamPage(update, type, command, category));
			}
		});
	}

	/**
	 * Returns the data service's cached stream; no update is requested.
	 */
	public final void loadHomeStreamAsync(ResultCallback<StreamPage> callback) {
		submit(callback, new ResultSupplier<StreamPage>() {
			@Override
			public StreamPage compute() {
				return (accountService.getCachedStream());
			}
		});
	}

	public final void updatePostState(final Post post, final boolean isSaved, final boolean isFromWall) {
		accountService.updatePostFlags(post, isSaved, isFromWall);
	}

	public final void loadAllItemsAsync(ResultCallback<List<IGraphObject>> callback) {
		submit(callback, new ResultSupplier<List<IGraphObject>>() {
			@Override
			public List<IGraphObject> compute() {
				// Use one data service for all lookups, even if the account changes meanwhile
				final FacebookDataService dataService = accountService;
				// Gathers friends, pages for the arguments 0 and 1, and groups, in that order and
				// all without refresh. Null or empty results are skipped, so an account with
				// nothing yields an empty list, never null; the capacity of 512 only presizes the
				// backing array.
				List<IGraphObject> list = new ArrayList<IGraphObject>(512);
				List<? extends IGraphObject> temp;

				temp = dataService.getFriends(null, false);
				if (temp != null && !temp.isEmpty()) {
					list.addAll(temp);
				}

				temp = dataService.getPages(false, 0);
				if (temp != null && !temp.isEmpty()) {
					list.addAll(temp);
				}

				temp = dataService.getPages(false, 1);
				if (temp != null && !temp.isEmpty()) {
					list.addAll(temp);
				}

				temp = dataService.getGroups(false);
				if (temp != null && !temp.isEmpty()) {
					list.addAll(temp);
				}

				return list;
			}
		});
	}

	public final List<Photo> getPhotosByAlbum(final String albumId) {
		return (accountService.getPhotos(albumId));
	}

	public final List<Photo> getPhotoList(final String query) {
		return (accountService.getGroupPhotos(query));
	}

	public final List<FbNotification> getUnreadNotifications() {
		return (accountService.getCachedNotifications());
	}

	public final User getUser(final String argument) {
		return (accountService.getUser(argument));
	}

	public final List<Video> getVideos(final boolean refresh, final String argument) {
		return (accountService.getVideos(refresh, argument));
	}

	public final Video getVideo(final String videoId) {
		return (accountService.getVideo(videoId));
	}

	public final void loadStreamAsync(final boolean update, final String type, final String command,
			ResultCallback<StreamPage> callback) {
		submit(callback, new ResultSupplier<StreamPage>() {
			@Override
			public StreamPage compute() {
				return (accountService.getWallPage(type, command));
			}
		});
	}

	public final boolean saveCategory(final NewsFeedCategory newFeedCategory) {
		return (accountService.addNewsFeedFilter(newFeedCategory));
	}

	/**
	 * Answers through isFavourite for the given id.
	 */
	public final boolean isNotificationRead(final String notId) {
		return (accountService.isFavourite(notId));
	}

	/**
	 * isLike is passed straight to likePost; onSuccess gets its Boolean result.
	 */
	public final void setPostFlagAsync(final String objectId, final boolean isLike, ResultCallback<Boolean> callback) {
		submit(callback, new ResultSupplier<Boolean>() {
			@Override
			public Boolean compute() {
				return (accountService.likePost(objectId, isLike));
			}
		});
	}

	@Override
	public IBinder onBind(Intent i) {
		// Remove the stop runnable
		handler.removeCallbacks(stopRunnable);

		// onCreate resets the count to zero, so this is the first client. The extra startService
		// makes the service started as well as bound, so it outlives the last unbind until
		// stopRunnable calls stopSelf.
		if (++bindCount == 1) {
			// Start the service
			startService(new Intent(this, FacebookRequestService.class));
		}

		return binder;
	}

	/**
	 * The system calls onCreate before the first onBind, so accountService and the receiver exist
	 * before any client can reach the public methods.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Create the binder
		binder = new WeakServiceBinder<FacebookRequestService>(this);

		// Register account change receiver
		accountReceiver = new AccountChangeReceiver(this);
		broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		broadcastManager.registerReceiver(accountReceiver, AccountLookup.getAccountChangedFilter());

		// Get current account
		final Account2 acc = AccountLookup.getActiveAccount(getApplicationContext());
		// With no active account, showErrors stays false and the data service is still built with
		// a null account.
		if (acc != null) {
			// Hold on to 'show errors' flag
			showErrors = acc.getPreferences(getApplicationContext()).getBoolean("pref_show_fb_errors", false);
		}

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		errorNotification = new Notification(android.R.drawable.stat_notify_error,
				getString(R.string.notification_error_title), System.currentTimeMillis());
		errorNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Create the service listener
		ServiceListener listener = new ServiceListener(this);

		// Create DataService with current account
		accountService = new FacebookDataService(this, acc, listener);

		// Reset bind count
		bindCount = 0;

		toast = Toast.makeText(this, R.string.toast_err_no_connection, Toast.LENGTH_LONG);
	}

	/**
	 * Tears down roughly in reverse of setup. Tasks still queued after shutdown run and read
	 * accountService after its caches have been cleared below.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Remove the stop runnable
		handler.removeCallbacks(stopRunnable);

		// Let the worker threads finish once queued tasks are done
		executor.shutdown();

		// Clear caches in Data Services
		accountService.clearCaches();

		// Release the binder
		binder.release();
		binder = null;

		// Destroy account receiver
		broadcastManager.unregisterReceiver(accountReceiver);
	}

	/**
	 * Only reached through onBind's startService. If the process is killed, the system does not
	 * recreate the service until something binds or starts it again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start as a non-sticky service
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Remove the stop runnable
		handler.removeCallbacks(stopRunnable);

		// A client that unbinds and another that binds within 20000 ms keep the same service and
		// its caches, because onBind removes the pending stop.
		if (--bindCount == 0) {
			// There are no more Service Connections, so delay self stop by 20s
			handler.postDelayed(stopRunnable, 20000);
		}

		// super.onUnbind returns false, so the system does not call onRebind for later binds.
		return super.onUnbind(intent);
	}

	public final boolean saveAccountRecord(String aboutURI, String from, String linkURI, String pictureURI,
			int privacyType, String urlOfContent) {
		return accountService.postToWall(aboutURI, from, linkURI, pictureURI, privacyType, urlOfContent);
	}

	public final void saveNewsFeedFilter(NewsFeedCategoryFilter filter) {
		accountService.saveNewsFeedFilter(filter);
	}

	public final NewsFeedCategoryFilter getNewsFeedFilter(NewsFeedCategory category) {
		return accountService.getNewsFeedFilter(category);
	}

	public final void deleteCache(String uid) {
		accountService.removeFavourite(uid);
	}

	public final boolean updateCount(String eventId, int response) {
		return (accountService.respondToEvent(eventId, response));
	}

	public final List<SearchResult> search(String query, int offset, int limit) {
		return (accountService.searchResults(query, offset, limit));
	}

	public final boolean refreshAccessToken() {
		return accountService.refreshAccessToken();
	}

	/**
	 * Delivered on the main thread by the local broadcast manager. It builds a data service for
	 * the account named in the broadcast and swaps it in, and only then clears the old one's
	 * caches. New tasks therefore never pick up the cleared service, while tasks already running
	 * keep their old reference. Other actions, a missing id or an unknown account leave the
	 * current service in place.
	 */
	final void onAccountChanged(Intent intent) {
		// Check that this is a ACTION_ACCOUNT_CHANGED intent with ACCOUNT_ID
		if (intent.getAction().equals("com.handmark.friendcaster.core.account.ACTION_ACCOUNT_CHANGED")
				&& intent.hasExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID")) {
			// Get current account
			final Account2 acc = AccountLookup.getAccount(getApplicationContext(),
					intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID"));
			if (acc != null) {
				// Create the service listener
				ServiceListener listener = new ServiceListener(this);

				// Create DataService with current account
				FacebookDataService newDataService = new FacebookDataService(this, acc, listener);

				// Set as the DataService for this Service
				FacebookDataService oldDataService = accountService;
				accountService = newDataService;

				// Clear caches from old DataService
				oldDataService.clearCaches();
			}
		}
	}

	/**
	 * A FacebookError is always shown; any other exception is shown only when showErrors is set
	 * and it is not a java.sql.SQLException. An OAuthException error type is shown as the summary
	 * string, otherwise the exception message is used, and a null message shows nothing. The stack
	 * trace is printed in every case.
	 */
	final void showError(Throwable exception) {
		String msg = null;
		FacebookError e = null;

		boolean isDatabaseError = exception instanceof SQLException;
		boolean isFacebookError = exception instanceof FacebookError;

		if (isFacebookError) {
			e = (FacebookError) exception;
		}

		if (isFacebookError || (showErrors && !isDatabaseError)) {

			if (isFacebookError && "OAuthException".equals(e.getErrorType())) {
				msg = getString(R.string.notification_error_summary);
			} else {
				msg = exception.getMessage();
			}

			if (msg != null) {
				// Broadcast the error to the UI
				Intent alert = IntentFactory.createErrorIntent(getString(R.string.notification_error_title), msg);
				LocalBroadcastManager.getInstance(this).sendBroadcast(alert);

				// A permission error also opens the permissions screen; FLAG_ACTIVITY_NEW_TASK is
				// required to start an activity from a service context.
				if (msg.contains("Requires extended permission")) {
					Intent permErrorIntent = new Intent("uk.co.senab.blueNotifyFree.action.PERMISSIONS_ERROR");
					permErrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(permErrorIntent);
				}
			}
		}

		// Log the error
		exception.printStackTrace();
	}

	/**
	 * Posting to the handler shows the toast on the service's looper thread, whatever thread
	 * reports the network failure.
	 */
	final void showConnectionToast() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				toast.show();

			}
		});
	}

	/**
	 * Shared by every Async method; each call wraps its work in a new ResultTask.
	 */
	private <T> void submit(ResultCallback<T> callback, ResultSupplier<T> work) {
		executor.submit(new ResultTask<T>(callback, work));
	}

	/**
	 * Binder handed to clients, who call get to reach the service. The weak reference stops a
	 * binder held by a client or by the system from keeping the destroyed service reachable; get
	 * returns null once the service has been collected.
	 */
	public static final class WeakServiceBinder<S> extends Binder {

		private WeakReference<S> reference;

		public WeakServiceBinder(S service) {
			reference = new WeakReference<S>(service);
		}

		public final void release() {
			reference.clear();
			reference = null;
		}

		public final S get() {
			return reference.get();
		}
	}
}
