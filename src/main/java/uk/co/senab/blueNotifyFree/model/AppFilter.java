/*
 * Stores user-defined filter entries in the "appfilter" table. loadFilters returns every entry in
 * order of its database-generated id, which matches insertion order. replaceFilters empties the
 * table and inserts the given list within one helper.runInTransaction call.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "appfilter")
public class AppFilter implements Serializable {
    private static final long serialVersionUID = 5293188321452685764L;

    private static final String COL_ID = "id";
    private static final String COL_FILTER_TYPE = "type";
    private static final String COL_FILTERED_NAME = "filtered_name";
    private static final String COL_FILTERED_ID = "filtered_id";

    /**
     * Assigned by the database when the row is created. loadFilters orders by it.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COL_FILTER_TYPE)
    private int type;

    @DatabaseField(columnName = COL_FILTERED_NAME)
    private String name;

    /**
     * The unique constraint means two filters with the same filteredId cannot both be inserted, so
     * a duplicate in the list passed to replaceFilters makes dao.create fail.
     */
    @DatabaseField(columnName = COL_FILTERED_ID, unique = true)
    private String filteredId;

    public AppFilter() {
    }

    public AppFilter(int type, String name, String id) {
        this.type = type;
        this.name = name;
        this.filteredId = id;
    }

    public static List<AppFilter> loadFilters(final DatabaseHelper helper) throws SQLException {
        if (null == helper) {
            return null;
        }

        Dao<AppFilter, String> dao = helper.getAppFilterDao();
        QueryBuilder<AppFilter, String> qb = dao.queryBuilder();
        qb.orderBy(COL_ID, true);

        return dao.query(qb.prepare());
    }

    public static void replaceFilters(final DatabaseHelper helper,
                                      final List<AppFilter> filters) throws SQLException {
        if (null != helper) {
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    Dao<AppFilter, String> dao = helper.getAppFilterDao();

                    // First delete the old filters
                    dao.delete(dao.deleteBuilder().prepare());

                    for (AppFilter filter : filters) {
                        dao.create(filter);
                    }

                    return null;
                }
            });
        }
    }
}
