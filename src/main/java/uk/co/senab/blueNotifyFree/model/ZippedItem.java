/*
 * Stores filter entries in the "zipped_item" table through ORMLite and tests posts against them.
 * Each row has a type code, a display name, an optional body and sender id, and a filtered id that
 * must be unique across the table. Type 0 entries match a post's attribution id and type 1 entries
 * match its sender id. Type 2 entries hold notification targets, which matches never accepts. The
 * static helpers build rows from posts, notifications and users, read them back sorted by name,
 * and turn them into maps keyed by filtered id for lookups.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "zipped_item")
public class ZippedItem implements Serializable {

	private static final long serialVersionUID = 5293188321452685764L;

	private static final String COL_FILTERED_ID = "filtered_id";

	private static final String COL_ID = "id";

	private static final String COL_FILTER_TYPE = "type";

	private static final String COL_FILTERED_NAME = "filtered_name";

	private static final String COL_FILTERED_BODY = "filtered_body";

	private static final String COL_NOTIFICATION_SENDER_ID = "notification_sender_id";

	/**
	 * ORMLite fills this in when the row is created, so unsaved items keep 0.
	 */
	@DatabaseField(columnName = COL_ID, generatedId = true)
	private int id;

	@DatabaseField(columnName = COL_FILTER_TYPE)
	private int type;

	@DatabaseField(columnName = COL_FILTERED_NAME)
	private String name;

	@DatabaseField(columnName = COL_FILTERED_BODY)
	private String body;

	/**
	 * This column is unique, so creating a second row with an id already present makes the DAO
	 * throw SQLException instead of adding a duplicate.
	 */
	@DatabaseField(columnName = COL_FILTERED_ID, unique = true)
	private String filteredId;

	@DatabaseField(columnName = COL_NOTIFICATION_SENDER_ID)
	private String notificationSenderId;

	/**
	 * ORMLite needs this no-argument constructor to build objects from rows it reads.
	 */
	public ZippedItem() {

	}

	/**
	 * Short form for attribution and sender entries, which leaves body and sender id null.
	 */
	public ZippedItem(int type, String name, String filteredId) {
		this(type, name, null, filteredId, null);
	}

	public ZippedItem(int type, String name, String body, String filteredId, String notificationSenderId) {
		this.type = type;
		this.name = name;
		this.body = body;
		this.filteredId = filteredId;
		this.notificationSenderId = notificationSenderId;
	}

	public final String getName() {
		return name;
	}

	public final String getFilteredId() {
		return filteredId;
	}

	public final int getType() {
		return type;
	}

	public final String getBody() {
		return body;
	}

	public final String getNotificationSenderId() {
		return notificationSenderId;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final void setNotificationSenderId(String notificationSenderId) {
		this.notificationSenderId = notificationSenderId;
	}

	/**
	 * A null id on the post gives false, and the comparison is exact; for example, type 1 with
	 * filteredId "42" matches only a post whose sender id is "42".
	 */
	public final boolean matches(Post post) {
		boolean result;

		switch (type) {
			// Filtered by attribution
			case 0: {
				String postAttr = post.getAttributionId();
				result = (postAttr != null && postAttr.equals(filteredId));
				break;
			}
			// Filtered by sender
			case 1: {
				String sid = post.getSenderId();
				result = (sid != null && sid.equals(filteredId));
				break;
			}
			// Type 2 notification entries and any other code fall through to false.
			default:
				result = false;
		}

		return result;
	}

	// STATIC METHODS

	public static void delete(DatabaseHelper helper, ZippedItem item) throws SQLException {
		if (helper == null) return;

		helper.getZippedItemDao().delete(item);
	}

	public static boolean addFromPost(DatabaseHelper helper, Post post, int type) throws SQLException {
		if (helper == null || post == null) return false;

		ZippedItem item = null;

		String postAttr;

		// Types other than 0 and 1 leave item null, so the method returns false without touching
		// the database.
		switch (type) {
			case 0: {
				postAttr = post.getAttributionId();
				if (postAttr != null) {
					item = new ZippedItem(type, post.getAttribution(), postAttr);
				}
				break;
			}
			case 1: {
				postAttr = post.getSenderId();
				if (postAttr != null) {
					item = new ZippedItem(type, post.getSenderName(), postAttr);
				}
				break;
			}
		}

		if (item != null) {
			// create returns the number of rows inserted, so true means the row was added.
			return helper.getZippedItemDao().create(item) > 0;
		}

		return false;
	}

	public static boolean addFromNotification(DatabaseHelper helper, FbNotification notification) throws SQLException {
		if (helper == null || notification == null) return false;

		ZippedItem item = null;

		String id = notification.getTargetId();
		String title = notification.getText();
		String subText = notification.getBody();
		String senderId = notification.getSender();

		if (id != null) {
			// The notification text becomes the name, with its body and sender stored alongside
			// the target id; a null target id stores nothing.
			item = new ZippedItem(2, title, subText, id, senderId);
		}

		if (item != null) {
			return helper.getZippedItemDao().create(item) > 0;
		}

		return false;
	}

	public static boolean addFromUser(DatabaseHelper helper, User user) throws SQLException {
		if (helper == null || user == null) return false;

		ZippedItem item = null;

		String id = user.getId(), name = user.getName();

		if (id != null && name != null) {
			// A user becomes a type 1 entry, so matches compares the user id with a post's sender
			// id; both id and name must be non-null.
			item = new ZippedItem(1, name, id);
		}

		if (item != null) {
			return helper.getZippedItemDao().create(item) > 0;
		}

		return false;
	}

	public static List<ZippedItem> getAll(DatabaseHelper helper) throws SQLException {
		if (helper == null) return null;

		Dao<ZippedItem, String> dao = helper.getZippedItemDao();
		QueryBuilder<ZippedItem, String> queryBuilder = dao.queryBuilder();
		// Sorting ascending by filtered name returns the entries alphabetically by display name.
		queryBuilder.orderBy(COL_FILTERED_NAME, true);

		return dao.query(queryBuilder.prepare());
	}

	public static List<ZippedItem> getByType(DatabaseHelper helper, int type) throws SQLException {
		if (helper == null) return null;

		Dao<ZippedItem, String> dao = helper.getZippedItemDao();
		QueryBuilder<ZippedItem, String> queryBuilder = dao.queryBuilder();

		queryBuilder.orderBy(COL_FILTERED_NAME, true).where().eq(COL_FILTER_TYPE, type);

		return dao.query(queryBuilder.prepare());
	}

	public static void replaceAll(final DatabaseHelper helper, final List<ZippedItem> items) throws SQLException {
		if (helper == null) return;

		// The table is cleared and refilled within one runInTransaction call; a null items list
		// throws when the loop starts, after the delete.
		helper.runInTransaction(new Callable<Object>() {
			public Object call() throws SQLException {
				Dao<ZippedItem, String> dao = helper.getZippedItemDao();

				// Delete all
				DeleteBuilder<ZippedItem, String> deleteBuilder = dao.deleteBuilder();
				dao.delete(deleteBuilder.prepare());

				for (ZippedItem item : items) {
					dao.create(item);
				}
				return null;
			}
		});
	}

	public static void update(final DatabaseHelper helper, final ZippedItem item) throws SQLException {
		if (helper == null) return;

		helper.runInTransaction(new Callable<Object>() {
			public Object call() throws SQLException {
				Dao<ZippedItem, String> dao = helper.getZippedItemDao();
				dao.update(item);
				return null;
			}
		});
	}

	public static HashMap<String, ZippedItem> getNotificationMap(DatabaseHelper helper) throws SQLException {
		List<ZippedItem> zippedItems = getByType(helper, 2);

		HashMap<String, ZippedItem> map;
		// An empty result gives null rather than an empty map, so callers must check for null.
		if (zippedItems != null && zippedItems.size() > 0) {
			map = new HashMap<String, ZippedItem>();
			for (ZippedItem item : zippedItems) {
				map.put(item.getFilteredId(), item);
			}
		} else {
			map = null;
		}

		return map;
	}

	public static HashMap<String, ZippedItem> getMapForTypes(DatabaseHelper helper, int[] types) throws SQLException {
		List<ZippedItem> zippedItems;
		// Unlike getNotificationMap, this returns an empty map when nothing is found or the helper
		// is null, because a null result from getByType is skipped. For example, types {0, 1}
		// merge attribution and sender entries into one map.
		HashMap<String, ZippedItem> map = new HashMap<String, ZippedItem>();

		for (int type : types) {
			zippedItems = getByType(helper, type);

			if (zippedItems != null && zippedItems.size() > 0) {
				for (ZippedItem item : zippedItems) {
					map.put(item.getFilteredId(), item);
				}
			}
		}

		return map;
	}

}
