/*
 * Maps group records between JSON responses and the ORMLite "group" table. parseGroups walks the
 * "data" array and hands each element to parseGroup, which marks every group it builds as a
 * membership. saveGroups reconciles such a list with the stored member rows that getMemberGroups
 * returns, inside one transaction. getGroupById reads a single row by primary key, and
 * getPhotosQuery builds a query string for photos tagged with a group, whose rows parsePhotos
 * reads from the same "data" array shape.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.AppUtils;

@DatabaseTable(tableName = "group")
public class Group implements IGraphObject {

	private static final long serialVersionUID = -7176127829695738745L;

	/**
	 * Primary key, so queryForId and the update and delete calls in saveGroups all match rows on
	 * it.
	 */
	@DatabaseField(id = true, columnName = "id")
	private String id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "owner_id")
	private String ownerId;

	@DatabaseField(columnName = "desc")
	private String description;

	/**
	 * Compared in saveGroups to decide whether a stored row needs rewriting; it is 0 when the JSON
	 * had no "updated_time".
	 */
	@DatabaseField(columnName = "last_updated")
	private long updatedTime;

	/**
	 * getMemberGroups filters on this column, and parseGroups sets it to true on each group it
	 * builds.
	 */
	@DatabaseField(columnName = "isMember")
	private boolean isMember;

	public Group() {
		// Needed by ORMLite
	}

	public Group(String id, String name,
			String ownerId, String description,
			long updatedTime, boolean isMember) {
		this.id = id;
		this.name = name;
		this.ownerId = ownerId;
		this.description = description;
		this.updatedTime = updatedTime;
		this.isMember = isMember;
	}

	public final String getDescription() {
		return description;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final long getUpdatedTime() {
		return updatedTime;
	}

	@Override
	public String toString() {
		return name;
	}


	/**
	 * Three outcomes: a missing "data" array gives an empty list, because the list exists before
	 * the lookup; an empty array gives null; a failure partway through gives the groups parsed so
	 * far. Elements parseGroup can't read come back null and are skipped.
	 */
	public static List<Group> parseGroups(JSONObject graphResponse) {
		List<Group> list = null;
		JSONArray groups;
		try {
			list = new ArrayList<Group>();
			groups = graphResponse.getJSONArray("data");
			if (groups.length() == 0) {
				return null;
			}
			int size = groups.length();
			for (int i = 0; i < size; i++) {
				// Passing true flags every group in this response as one the user belongs to.
				final Group group = parseGroup(groups.getJSONObject(i), true);
				if (group != null) {
					list.add(group);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Requires "id" and "name"; if either is missing, the exception is caught and null is
	 * returned. The "owner" object (its "id"), "description" and "updated_time" are optional and
	 * default to null, null and 0.
	 */
	public static Group parseGroup(JSONObject group, boolean member) {
		Group obj = null;
		try {
			String ownerId = null;
			if (group.has("owner")) {
				JSONObject ownerObj = group.getJSONObject("owner");
				ownerId = ownerObj.getString("id");
			}
			String id = group.getString("id");
			String name = group.getString("name");
			String description = null;
			if (group.has("description")) {
				description = group.getString("description");
			}
			long updatedTime = 0;
			if (group.has("updated_time")) {
				updatedTime = AppUtils.parseUpdatedTime(group, true);
			}
			obj = new Group(id, name, ownerId, description, updatedTime,
					member);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Same outcomes as parseGroups: an empty list without "data", null for an empty array, and a
	 * partial list when an element fails.
	 */
	public static List<Photo> parsePhotos(JSONObject graphResponse) {
		List<Photo> list = null;
		JSONArray groups;
		try {
			list = new ArrayList<Photo>();
			groups = graphResponse.getJSONArray("data");
			if (groups.length() == 0) {
				return null;
			}
			int size = groups.length();
			for (int i = 0; i < size; i++) {
				final Photo photo = parsePhoto(groups.getJSONObject(i));
				if (photo != null) {
					list.add(photo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * All six keys are required, and any missing one makes this return null, which parsePhotos
	 * skips. The last constructor argument is always null here.
	 */
	private static Photo parsePhoto(JSONObject photo) {
		Photo obj = null;
		try {
			String aid = photo.getString("aid");
			String objectId = photo.getString("object_id");
			String caption = photo.getString("caption");
			String srcSmall = photo.getString("src_small");
			String srcBig = photo.getString("src_big");
			String owner = photo.getString("owner");
			obj = new Photo(aid, objectId, caption, srcSmall, srcBig, owner,
					null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static List<Group> getMemberGroups(DatabaseHelper helper)
			throws SQLException {
		if (helper == null) {
			return null;
		}
		Dao<Group, String> groupDao = helper.getGroupDao();
		QueryBuilder<Group, String> qb = groupDao.queryBuilder();
		// Sorted by name ascending and limited to rows where isMember is true.
		qb.orderBy("name", true);
		qb.where().eq("isMember", true);
		return groupDao.query(qb.prepare());
	}

	public static Group getGroupById(DatabaseHelper helper,
			String id) throws SQLException {
		// A null helper or id returns null without querying.
		if(helper == null || id == null){
			return null;
		}
		return helper.getGroupDao().queryForId(id);
	}

	public static void saveGroups(final DatabaseHelper helper,
			final List<Group> groups) throws SQLException {
		if (helper == null) {
			return;
		}

		final Dao<Group, String> groupDao = helper.getGroupDao();
		// The read, the comparison and all writes run in one transaction, so the stored set is
		// replaced as a unit.
		helper.runInTransaction(new Callable<Void>() {
			@Override
			@SuppressWarnings({ "synthetic-access" })
			public Void call() throws SQLException {
				// Only member rows form the baseline, so non-member rows are never deleted here.
				List<Group> currentGroups = Group.getMemberGroups(helper);
				Map<String, Group> groupsMap = new HashMap<String, Group>();
				for (Group g : currentGroups) {
					groupsMap.put(g.getId(), g);
				}
				for (Group g : groups) {
					String id = g.getId();
					// An existing row is rewritten only when updatedTime changed: stored 100 and
					// incoming 100 skips the update, while incoming 200 rewrites it.
					if (groupsMap.containsKey(id)) {
						if (g.getUpdatedTime() != groupsMap.get(id)
								.getUpdatedTime()) {
							groupDao.update(g);
						}
					} else {
						groupDao.create(g);
					}
					// Removing each incoming id leaves in the map only the stored groups missing
					// from the new list, and the next loop deletes those.
					groupsMap.remove(id);
				}
				for (Group g : groupsMap.values()) {
					groupDao.delete(g);
				}
				return null;
			}
		});

	}

	/**
	 * The subquery picks object ids from photo_tag rows whose subject is the group id, and the
	 * outer query returns the fields parsePhoto reads.
	 */
	public static String getPhotosQuery(String groupId) {
		String hql = "SELECT object_id,src_big,src_small,aid,caption,owner FROM photo WHERE object_id IN (SELECT object_id FROM photo_tag WHERE subject=%GROUP_ID%)";
		hql = hql.replaceAll("%GROUP_ID%", groupId);
		return hql;
	}

}
