/*
 * Maps a friend list to the friendlist table as an id and name pair. parseList turns the data
 * array of a JSON object into instances, and replaceAll swaps the whole stored set for a new one
 * in a single transaction. getAll reads the set back sorted by name ascending.
 * createAllFriendsEntry builds an extra entry whose fixed id is not read from JSON.
 */
package uk.co.senab.blueNotifyFree.model;

import android.content.Context;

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
import uk.co.senab.blueNotifyFree.R;

@DatabaseTable(tableName = "friendlist")
public class FriendList {

    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * No-argument constructor that ORMLite needs to build objects from rows.
     */
    public FriendList() {

    }

    public FriendList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public static FriendList createAllFriendsEntry(Context context) {
        return new FriendList("friendcaster-all-friends", context.getString(R.string.friends));
    }

    /**
     * Returns null for an empty data array. If data is missing, the exception is printed and the
     * empty list is returned. If a later entry cannot be read, the list built so far is returned.
     */
    public static List<FriendList> parseList(JSONObject json) {
        List<FriendList> list = new ArrayList<FriendList>();
        try {
            JSONArray rawList = json.getJSONArray("data");
            if (rawList.length() == 0) {
                list = null;
            } else {
                for (int i = 0, l = rawList.length(); i < l; i++) {
                    // parseFriend returns null for an entry lacking id or name, and that null is
                    // added to the list as is.
                    list.add(parseFriend(rawList.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static FriendList parseFriend(JSONObject obj) {
        FriendList item = null;
        try {
            String userId = obj.getString("id");
            String name = obj.getString("name");

            item = new FriendList(userId, name);
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every row, then inserts each item, both inside one transaction. Does nothing when
     * helper is null.
     */
    public static void replaceAll(final DatabaseHelper helper, final List<FriendList> list) throws SQLException {
        if (helper != null) {
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    Dao<FriendList, String> dao = helper.getFriendListDao();

                    DeleteBuilder<FriendList, String> deleteBuilder = dao.deleteBuilder();
                    dao.delete(deleteBuilder.prepare());

                    for (FriendList item : list) {
                        dao.create(item);
                    }
                    return null;
                };
            });
        }
    }

    /**
     * Returns null when helper is null.
     */
    public static List<FriendList> getAll(DatabaseHelper helper) throws SQLException {
        List<FriendList> result = null;

        if (helper != null) {
            Dao<FriendList, String> dao = helper.getFriendListDao();
            QueryBuilder<FriendList, String> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("name", true);

            result = dao.query(queryBuilder.prepare());
        }

        return result;
    }
}
