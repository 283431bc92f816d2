package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.DatabaseHelper;

/**
 * A news-feed tab. Stream filters from FQL stream_filter are keyed by their filter_key ("nf" is the
 * main news feed), which becomes the "filter" of me/home. Type 0 pages make no feed request of
 * their own (the "tap to edit filters" placeholder); type 2 shows the saved posts.
 */
@DatabaseTable(tableName = "news_feed_category")
public class NewsFeedCategory implements Serializable {

	private static final long serialVersionUID = 3395829213452806425L;

	public static final int TYPE_COMBINED = 0;
	public static final int TYPE_STREAM_FILTER = 1;
	public static final int TYPE_SAVED_POSTS = 2;

	static final String PLACEHOLDER_ID = "fc_tap_for_filters_id";

	@DatabaseField(id = true, columnName = "id")
	private String id; // filter_key

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "rank")
	private int rank;

	@DatabaseField(columnName = "type")
	private int type;

	public NewsFeedCategory() {
		// Needed by ORMLite
	}

	public NewsFeedCategory(String id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final boolean isCombined() {
		return type == TYPE_COMBINED;
	}

	/** Wall-only pages show the saved posts from the cache rather than a feed request. */
	public final boolean isWallOnly() {
		return type == TYPE_SAVED_POSTS;
	}

	public final boolean isSavedPosts() {
		return type == TYPE_SAVED_POSTS;
	}

	public final boolean isFilterPlaceholder() {
		return PLACEHOLDER_ID.equals(id);
	}

	@Override
	public String toString() {
		return name;
	}

	/** True when the user has hidden this category. */
	public static boolean isFiltered(NewsFeedCategory category,
			HashMap<String, NewsFeedCategoryFilter> filters) {
		if (category == null || filters == null) {
			return false;
		}
		NewsFeedCategoryFilter filter = filters.get(category.getId());
		return filter != null && filter.isHidden();
	}

	/**
	 * Reads the fql.query reply, an array of {filter_key, name, rank}, in rank order. Rows
	 * without filter_key or name are skipped. Anything but an array (e.g. an error object) throws.
	 */
	public static List<NewsFeedCategory> parseList(String json)
			throws JSONException {
		JSONArray rows = new JSONArray(json);
		List<NewsFeedCategory> categories = new ArrayList<NewsFeedCategory>(rows.length());
		for (int i = 0, z = rows.length(); i < z; i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row == null) {
				continue;
			}
			String key = row.optString("filter_key", null);
			String name = row.optString("name", null);
			if (key == null || name == null) {
				continue;
			}
			NewsFeedCategory category = new NewsFeedCategory(key, name, TYPE_STREAM_FILTER);
			category.rank = row.optInt("rank", i);
			categories.add(category);
		}
		Collections.sort(categories, new Comparator<NewsFeedCategory>() {
			@Override
			public int compare(NewsFeedCategory lhs, NewsFeedCategory rhs) {
				return lhs.rank < rhs.rank ? -1 : (lhs.rank == rhs.rank ? 0 : 1);
			}
		});
		return categories;
	}

	/** The stored categories in rank order. */
	public static List<NewsFeedCategory> loadAll(DatabaseHelper helper)
			throws SQLException {
		if (helper == null) {
			return null;
		}
		Dao<NewsFeedCategory, String> dao = helper.getNewsFeedCategoryDao();
		QueryBuilder<NewsFeedCategory, String> qb = dao.queryBuilder();
		qb.orderBy("rank", true);
		return dao.query(qb.prepare());
	}

	/** In one transaction, replaces the stored categories with the given list. */
	public static void saveAll(final DatabaseHelper helper,
			final List<NewsFeedCategory> categories) throws SQLException {
		if (helper == null || categories == null) {
			return;
		}
		final Dao<NewsFeedCategory, String> dao = helper.getNewsFeedCategoryDao();
		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				dao.delete(dao.deleteBuilder().prepare());
				for (NewsFeedCategory category : categories) {
					dao.createOrUpdate(category);
				}
				return null;
			}
		});
	}

}
