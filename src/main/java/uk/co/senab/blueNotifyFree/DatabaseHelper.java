/*
 * Opens the per-account SQLite database through OrmLite, with the file named from the account id.
 * The first open builds a table for every class in TABLES and seeds the home-screen tiles. A
 * version change drops and rebuilds every table, and clearAll does the same on demand. The DAO
 * getters hand out OrmLite's DAOs on the same connection source, and runInTransaction groups their
 * calls into one commit.
 */
package uk.co.senab.blueNotifyFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotifyFree.model.Album;
import uk.co.senab.blueNotifyFree.model.AppFilter;
import uk.co.senab.blueNotifyFree.model.Checkin;
import uk.co.senab.blueNotifyFree.model.Favourite;
import uk.co.senab.blueNotifyFree.model.FbApp;
import uk.co.senab.blueNotifyFree.model.FbNotification;
import uk.co.senab.blueNotifyFree.model.FriendList;
import uk.co.senab.blueNotifyFree.model.FriendRequest;
import uk.co.senab.blueNotifyFree.model.Group;
import uk.co.senab.blueNotifyFree.model.HomeIcon;
import uk.co.senab.blueNotifyFree.model.InboxThread;
import uk.co.senab.blueNotifyFree.model.InboxThreadMessage;
import uk.co.senab.blueNotifyFree.model.NewsFeedCategory;
import uk.co.senab.blueNotifyFree.model.NewsFeedCategoryFilter;
import uk.co.senab.blueNotifyFree.model.Page;
import uk.co.senab.blueNotifyFree.model.Photo;
import uk.co.senab.blueNotifyFree.model.PhotoUpload;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.User;
import uk.co.senab.blueNotifyFree.model.Video;
import uk.co.senab.blueNotifyFree.model.ZippedFbNotification;
import uk.co.senab.blueNotifyFree.model.ZippedItem;

/**
 * One account's cache database ("fplus_<accountId>.db"), one table per stored model. Obtain it
 * through DatabaseHelperProvider.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this makes the next open run onUpgrade, which discards every cached row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The one list that onCreate, onUpgrade and clearAll walk: a model class left out gets no
	 * table, and a new stored model must be added here.
	 */
	private static final Class<?>[] TABLES = { Album.class, AppFilter.class, Checkin.class, Favourite.class,
			FbApp.class, FbNotification.class, FriendList.class, FriendRequest.class, Group.class, HomeIcon.class,
			InboxThread.class, InboxThreadMessage.class, NewsFeedCategory.class, NewsFeedCategoryFilter.class,
			Page.class, Photo.class, PhotoUpload.class, Post.class, User.class, Video.class,
			ZippedFbNotification.class, ZippedItem.class };

	/**
	 * Kept for seeding the default tiles, and compared by DatabaseHelperProvider to spot a helper
	 * made from an earlier application object.
	 */
	final Context context;
	/**
	 * The key under which DatabaseHelperProvider shares and releases this helper.
	 */
	final String accountId;

	/**
	 * Package-private, so code outside the package has to go through DatabaseHelperProvider's use
	 * counting.
	 */
	DatabaseHelper(Context context, String accountId) {
		super(context, getDatabaseName(accountId), null, DATABASE_VERSION);
		this.context = context;
		this.accountId = accountId;
	}

	/**
	 * Account "123" gives fplus_123.db, and the provider's deleteDatabase uses the same name to
	 * find the file.
	 */
	static String getDatabaseName(String accountId) {
		return "fplus_" + accountId + ".db";
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Tables come first, since the tiles below are written into one of them.
			createTables(connectionSource);
			// A new account's home screen starts with the default tiles, in their default order.
			Dao<HomeIcon, String> homeIcons = DaoManager.createDao(connectionSource, HomeIcon.class);
			List<HomeIcon> defaults = HomeIcon.getDefaultIcons(context);
			// Each tile's order is its index in the default list, so the third default gets order
			// 2.
			for (int i = 0; i < defaults.size(); i++) {
				defaults.get(i).setOrder(i);
				homeIcons.create(defaults.get(i));
			}
		} catch (SQLException e) {
			// onCreate cannot throw a checked exception, so a failure is rethrown unchecked and
			// the open fails.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Versions are not compared: any change drops every table, with its rows, and creates
			// them empty.
			dropTables(connectionSource);
			createTables(connectionSource);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void createTables(ConnectionSource connectionSource) throws SQLException {
		for (Class<?> table : TABLES) {
			TableUtils.createTableIfNotExists(connectionSource, table);
		}
	}

	private static void dropTables(ConnectionSource connectionSource) throws SQLException {
		for (Class<?> table : TABLES) {
			// The true asks OrmLite to ignore errors, so a missing table does not stop the rest
			// from being dropped.
			TableUtils.dropTable(connectionSource, table, true);
		}
	}

	/** Empties the database: drops every table and creates them again. */
	public void clearAll() {
		try {
			ConnectionSource connectionSource = getConnectionSource();
			dropTables(connectionSource);
			createTables(connectionSource);
		} catch (SQLException e) {
			// The error is only printed, and the caller is not told whether the tables were
			// rebuilt.
			e.printStackTrace();
		}
	}

	public <T> T runInTransaction(Callable<T> callable) throws SQLException {
		// OrmLite commits when the callable returns and rolls back when it throws, passing the
		// failure on as a SQLException.
		return TransactionManager.callInTransaction(getConnectionSource(), callable);
	}

	/** The notifications table; querying it opens (and if needed creates) the database. */
	public Dao<?, String> getDefaultDao() throws SQLException {
		return getFbNotificationDao();
	}

	/**
	 * Each getter returns OrmLite's DAO for one table of TABLES, with String ids.
	 */
	public Dao<Album, String> getAlbumDao() throws SQLException {
		return getDao(Album.class);
	}

	public Dao<AppFilter, String> getAppFilterDao() throws SQLException {
		return getDao(AppFilter.class);
	}

	public Dao<Checkin, String> getCheckinDao() throws SQLException {
		return getDao(Checkin.class);
	}

	public Dao<Favourite, String> getFavouriteDao() throws SQLException {
		return getDao(Favourite.class);
	}

	public Dao<FbApp, String> getFbAppDao() throws SQLException {
		return getDao(FbApp.class);
	}

	public Dao<FbNotification, String> getFbNotificationDao() throws SQLException {
		return getDao(FbNotification.class);
	}

	public Dao<FriendList, String> getFriendListDao() throws SQLException {
		return getDao(FriendList.class);
	}

	public Dao<FriendRequest, String> getFriendRequestDao() throws SQLException {
		return getDao(FriendRequest.class);
	}

	public Dao<Group, String> getGroupDao() throws SQLException {
		return getDao(Group.class);
	}

	public Dao<HomeIcon, String> getHomeIconDao() throws SQLException {
		return getDao(HomeIcon.class);
	}

	public Dao<InboxThread, String> getInboxThreadDao() throws SQLException {
		return getDao(InboxThread.class);
	}

	public Dao<InboxThreadMessage, String> getInboxThreadMessageDao() throws SQLException {
		return getDao(InboxThreadMessage.class);
	}

	public Dao<NewsFeedCategory, String> getNewsFeedCategoryDao() throws SQLException {
		return getDao(NewsFeedCategory.class);
	}

	public Dao<NewsFeedCategoryFilter, String> getNewsFeedCategoryFilterDao() throws SQLException {
		return getDao(NewsFeedCategoryFilter.class);
	}

	public Dao<Page, String> getPageDao() throws SQLException {
		return getDao(Page.class);
	}

	public Dao<Photo, String> getPhotoDao() throws SQLException {
		return getDao(Photo.class);
	}

	public Dao<PhotoUpload, String> getPhotoUploadDao() throws SQLException {
		return getDao(PhotoUpload.class);
	}

	public Dao<Post, String> getPostDao() throws SQLException {
		return getDao(Post.class);
	}

	public Dao<User, String> getUserDao() throws SQLException {
		return getDao(User.class);
	}

	public Dao<Video, String> getVideoDao() throws SQLException {
		return getDao(Video.class);
	}

	public Dao<ZippedItem, String> getZippedItemDao() throws SQLException {
		return getDao(ZippedItem.class);
	}
}
