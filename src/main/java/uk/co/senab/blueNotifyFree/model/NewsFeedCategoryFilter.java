package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotifyFree.DatabaseHelper;

/**
 * The user's choice to show or hide one news-feed category, keyed by the category id. A category
 * without a row is shown.
 */
@DatabaseTable(tableName = "news_feed_category_filter")
public class NewsFeedCategoryFilter implements Serializable {

	private static final long serialVersionUID = -1719473127625786932L;

	@DatabaseField(id = true, columnName = "id")
	private String categoryId;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "hidden")
	private boolean hidden;

	public NewsFeedCategoryFilter() {
		// Needed by ORMLite
	}

	public NewsFeedCategoryFilter(NewsFeedCategory category, boolean hidden) {
		this.categoryId = category.getId();
		this.name = category.getName();
		this.hidden = hidden;
	}

	public final String getCategoryId() {
		return categoryId;
	}

	public final boolean isHidden() {
		return hidden;
	}

	@Override
	public String toString() {
		return name + " (" + categoryId + "): " + (hidden ? "hidden" : "shown");
	}

	public static List<NewsFeedCategoryFilter> loadAll(DatabaseHelper helper)
			throws SQLException {
		if (helper == null) {
			return null;
		}
		return helper.getNewsFeedCategoryFilterDao().queryForAll();
	}

	/** All stored filters keyed by category id. */
	public static HashMap<String, NewsFeedCategoryFilter> loadMap(DatabaseHelper helper)
			throws SQLException {
		if (helper == null) {
			return null;
		}
		HashMap<String, NewsFeedCategoryFilter> map = new HashMap<String, NewsFeedCategoryFilter>();
		for (NewsFeedCategoryFilter filter : loadAll(helper)) {
			map.put(filter.categoryId, filter);
		}
		return map;
	}

	/** The stored filter of the category, or null when it has none. */
	public static NewsFeedCategoryFilter findByCategory(DatabaseHelper helper,
			NewsFeedCategory category) throws SQLException {
		if (helper == null || category == null) {
			return null;
		}
		return helper.getNewsFeedCategoryFilterDao().queryForId(category.getId());
	}

	/** Hides the category (creating its filter if needed). Returns true once stored. */
	public static boolean addCategory(DatabaseHelper helper, NewsFeedCategory category)
			throws SQLException {
		if (helper == null || category == null) {
			return false;
		}
		Dao.CreateOrUpdateStatus status = helper.getNewsFeedCategoryFilterDao()
				.createOrUpdate(new NewsFeedCategoryFilter(category, true));
		return status.isCreated() || status.isUpdated();
	}

	/**
	 * Stores the filter with its category shown again. The filter chooser passes the filter it
	 * looked up when the user ticks a hidden category.
	 */
	public static void save(DatabaseHelper helper, NewsFeedCategoryFilter filter)
			throws SQLException {
		if (helper == null || filter == null) {
			return;
		}
		filter.hidden = false;
		helper.getNewsFeedCategoryFilterDao().createOrUpdate(filter);
	}

}
