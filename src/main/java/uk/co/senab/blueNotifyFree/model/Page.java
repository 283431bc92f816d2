package uk.co.senab.blueNotifyFree.model;

import android.location.Location;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.DatabaseHelper;

/**
 * A Facebook page, either liked (type 0, me/likes) or managed by the account (type 1, me/accounts,
 * with the page's access token). A page can be stored once per type, so rows are keyed by
 * "type:id".
 */
@DatabaseTable(tableName = "page")
public class Page implements IGraphObject {

	private static final long serialVersionUID = -2209745187442153316L;

	public static final int TYPE_LIKED = 0;
	public static final int TYPE_MANAGED = 1;

	@DatabaseField(id = true, columnName = "page_key")
	private String key;

	@DatabaseField(columnName = "id", index = true)
	private String id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "category")
	private String category;

	@DatabaseField(columnName = "likes")
	private int likes = -1;

	@DatabaseField(columnName = "has_location")
	private boolean hasLocation;

	@DatabaseField(columnName = "latitude")
	private double latitude;

	@DatabaseField(columnName = "longitude")
	private double longitude;

	@DatabaseField(columnName = "access_token")
	private String accessToken;

	@DatabaseField(columnName = "type")
	private int type;

	public Page() {
		// Needed by ORMLite
	}

	public Page(String id, String name, String category, int likes,
			Double latitude, Double longitude, String accessToken, int type) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.likes = likes;
		this.hasLocation = latitude != null && longitude != null;
		this.latitude = hasLocation ? latitude.doubleValue() : 0;
		this.longitude = hasLocation ? longitude.doubleValue() : 0;
		this.accessToken = accessToken;
		setType(type);
	}

	private void setType(int type) {
		this.type = type;
		this.key = type + ":" + id;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final String getCategory() {
		return category;
	}

	/** The number of likes, or -1 when unknown. */
	public final int getLikes() {
		return likes;
	}

	/** A new Location for the page's coordinates, or null when it has none. */
	public final Location getLocation() {
		if (!hasLocation) {
			return null;
		}
		Location location = new Location("facebook");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** The page's own access token; only managed pages have one. */
	public final String getAccessToken() {
		return accessToken;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Reads the "data" array of me/likes or me/accounts. An empty array gives an empty list, and
	 * entries parsePage rejects are skipped.
	 */
	public static List<Page> parsePages(JSONObject graphResponse, int type)
			throws JSONException {
		JSONArray data = graphResponse.getJSONArray("data");
		List<Page> pages = new ArrayList<Page>(data.length());
		for (int i = 0, z = data.length(); i < z; i++) {
			Page page = parsePage(data.optJSONObject(i), type);
			if (page != null) {
				pages.add(page);
			}
		}
		return pages;
	}

	/**
	 * "id" and "name" are required, so a missing one returns null. "category", "likes" (a
	 * number, else -1), "location" {latitude, longitude} and "access_token" are optional.
	 */
	public static Page parsePage(JSONObject page, int type) {
		if (page == null) {
			return null;
		}
		try {
			String id = page.getString("id");
			String name = page.getString("name");
			String category = page.optString("category", null);
			Object likesValue = page.opt("likes");
			int likes = likesValue instanceof Number ? ((Number) likesValue).intValue() : -1;
			Double latitude = null, longitude = null;
			JSONObject location = page.optJSONObject("location");
			if (location != null && location.has("latitude") && location.has("longitude")) {
				latitude = location.getDouble("latitude");
				longitude = location.getDouble("longitude");
			}
			String accessToken = page.optString("access_token", null);
			return new Page(id, name, category, likes, latitude, longitude,
					accessToken, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The stored pages of one type, sorted by name. */
	public static List<Page> loadByType(DatabaseHelper helper, int type)
			throws SQLException {
		if (helper == null) {
			return null;
		}
		Dao<Page, String> dao = helper.getPageDao();
		QueryBuilder<Page, String> qb = dao.queryBuilder();
		qb.orderBy("name", true);
		qb.where().eq("type", type);
		return dao.query(qb.prepare());
	}

	/** A stored page with this id, of either type (a managed copy first), or null. */
	public static Page getById(DatabaseHelper helper, String id)
			throws SQLException {
		if (helper == null || id == null) {
			return null;
		}
		Dao<Page, String> dao = helper.getPageDao();
		QueryBuilder<Page, String> qb = dao.queryBuilder();
		qb.orderBy("type", false);
		qb.where().eq("id", id);
		return dao.queryForFirst(qb.prepare());
	}

	/** The stored managed page (type 1) with this id, or null. */
	public static Page findManagedPage(DatabaseHelper helper, String id)
			throws SQLException {
		if (helper == null || id == null) {
			return null;
		}
		return helper.getPageDao().queryForId(TYPE_MANAGED + ":" + id);
	}

	/**
	 * In one transaction, replaces all stored pages of the type with the given list. Each page is
	 * stored as that type.
	 */
	public static void saveAll(final DatabaseHelper helper,
			final List<Page> pages, final int type) throws SQLException {
		if (helper == null || pages == null) {
			return;
		}
		final Dao<Page, String> dao = helper.getPageDao();
		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				DeleteBuilder<Page, String> db = dao.deleteBuilder();
				db.where().eq("type", type);
				dao.delete(db.prepare());
				for (Page page : pages) {
					page.setType(type);
					dao.createOrUpdate(page);
				}
				return null;
			}
		});
	}

}
