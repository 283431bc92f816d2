/*
 * Keeps bookmarked objects in the "faves" table, keyed by id. addFavourite checks for an existing
 * row first, so adding an id twice stores it once. Favourites are removed by id and loaded in
 * ascending name order. Every method does nothing, or returns false or null, when helper is null.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "faves")
public class Favourite implements Serializable {
    private static final long serialVersionUID = 4818445278545345733L;

    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Set in milliseconds by addGraphObjectAsFavourite, unlike the second-based times in the other
     * models.
     */
    @DatabaseField(columnName = "date_added")
    private long dateAdded;

    public Favourite() {
    }

    public Favourite(String id, String name, long dateAdded) {
        this.id = id;
        this.name = name;
        this.dateAdded = dateAdded;
    }

    final public String getId() {
        return this.id;
    }

    final public String getName() {
        return this.name;
    }

    public static boolean isFavourite(final DatabaseHelper helper, final String id) throws SQLException {
        // Gives false when helper is null, otherwise true only if a row with this id exists.
        return (null != helper && null != helper.getFavouriteDao().queryForId(id));
    }

    public static void removeFavourite(final DatabaseHelper helper, final String id) throws SQLException {
        if (null != helper) {
            HashSet<String> ids = new HashSet<String>();
            ids.add(id);
            // Deletes through a one-element id set. An id with no row deletes nothing.
            helper.getFavouriteDao().deleteIds(ids);
        }
    }

    public static void addFavourite(final DatabaseHelper helper, final Favourite favourite) throws SQLException {
        // A favourite whose id is already stored is left as it was, so a changed name is not
        // saved.
        if (null != helper && null != favourite && !Favourite.isFavourite(helper, favourite.id)) {
            helper.getFavouriteDao().create(favourite);
        }
    }

    public static void addGraphObjectAsFavourite(final DatabaseHelper helper, final IGraphObject fb)
            throws SQLException {
        // The object's current id and name are copied, and the date is stamped with the time of
        // the call.
        Favourite ff = new Favourite(fb.getId(), fb.getName(), System.currentTimeMillis());
        Favourite.addFavourite(helper, ff);
    }

    public static List<Favourite> loadFavourites(final DatabaseHelper helper) throws SQLException {
        if (null == helper) {
            return null;
        }

        Dao<Favourite, String> dao = helper.getFavouriteDao();
        QueryBuilder<Favourite, String> qb = dao.queryBuilder();
        qb.orderBy("name", true);

        return dao.query(qb.prepare());
    }
}
