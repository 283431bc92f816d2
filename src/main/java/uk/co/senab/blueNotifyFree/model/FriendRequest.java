/*
 * Caches friend requests by sender id, each with two unread flags: unreadOnFb mirrors the server's
 * unread value and unreadOnFc is a local flag. parseRequests reads a JSON response, updates the
 * shared static unread count from its summary, and merges each entry into its stored row, saving
 * as it goes. countBothUnread counts requests unread on both flags, and markAllReadOnFc clears the
 * local flag on every stored row.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "friend_request")
public class FriendRequest implements IGraphObject {

    private static final long serialVersionUID = -8651895380503198760L;

    /**
     * Static and shared by every instance. Only parseRequests writes it, and it keeps its old
     * value when a response has no summary object.
     */
    private static int numberOfUnreadOnFb = 0;

    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "unread_on_fb")
    private boolean unreadOnFb = false;

    /**
     * Local flag. It is set from the server's unread value when a request is first seen and is
     * kept across later merges until markAllReadOnFc clears it.
     */
    @DatabaseField(columnName = "unread_on_fc")
    private boolean unreadOnFc = false;

    @DatabaseField(columnName = "last_updated")
    private long lastUpdated;

    public FriendRequest() {
    }

    public FriendRequest(String id, String name, long lastUpdated, boolean unreadOnFb) {
        this.id = id;
        this.name = name;
        this.lastUpdated = lastUpdated;
        this.unreadOnFb = unreadOnFb;
    }

    public FriendRequest(String id, String name, long lastUpdated, boolean unreadOnFb, boolean unreadOnFc) {
        this.id = id;
        this.name = name;
        this.lastUpdated = lastUpdated;
        this.unreadOnFb = unreadOnFb;
        this.unreadOnFc = unreadOnFc;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final long getLastUpdated() {
        return lastUpdated;
    }

    public static int getUnreadOnFbCount() {
        return numberOfUnreadOnFb;
    }

    /**
     * Returns null for an empty data array. If data is missing, the exception is printed and the
     * empty list is returned. Entries that parseRequest cannot read are skipped.
     */
    public static ArrayList<FriendRequest> parseRequests(DatabaseHelper helper, JSONObject json) {
        ArrayList<FriendRequest> list = null;
        try {
            JSONObject summaryJson = null;
            if (json.has("summary")) {
                summaryJson = json.optJSONObject("summary");
            }
            if (summaryJson != null) {
                numberOfUnreadOnFb = summaryJson.optInt("unread_count", 0);
            }

            list = new ArrayList<FriendRequest>();
            JSONArray rawList = json.getJSONArray("data");
            if (rawList == null || rawList.length() == 0) {
                list = null;
            } else {
                for (int i = 0, l = rawList.length(); i < l; i++) {
                    FriendRequest item = parseRequest(helper, rawList.getJSONObject(i));
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Merges one entry with the cached row for the sender id: name, lastUpdated and unreadOnFb are
     * overwritten, while unreadOnFc keeps its stored value. A new request starts with both flags
     * equal to unread. The result is saved before returning, and a JSON or database error yields
     * null.
     */
    private static FriendRequest parseRequest(DatabaseHelper helper, JSONObject obj) {
        FriendRequest item = null;
        try {
            String userId = null, name = null;
            if (obj.has("from")) {
                JSONObject fromObj = obj.getJSONObject("from");
                userId = fromObj.getString("id");
                name = fromObj.getString("name");
            }
            long lastUpdated = AppUtils.parseUpdatedTime(obj, true);
            boolean unread = obj.optBoolean("unread", false);

            // Try and get matching FriendRequest from local cache
            if (userId != null) {
                item = helper.getFriendRequestDao().queryForId(userId);
            }
            if (item != null) {
                item.name = name;
                item.lastUpdated = lastUpdated;
                item.unreadOnFb = unread;
            } else {
                item = new FriendRequest(userId, name, lastUpdated, unread, unread ? true : false);
            }

            saveRequest(helper, item);

            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createOrUpdate inserts the row or overwrites it by id, in its own transaction. A null helper
     * or request is ignored.
     */
    private static void saveRequest(final DatabaseHelper helper, final FriendRequest request) throws SQLException {
        if (helper != null && request != null) {
            final Dao<FriendRequest, String> dao = helper.getFriendRequestDao();
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    dao.createOrUpdate(request);
                    return null;
                };
            });
        }
    }

    /**
     * For example, three requests flagged (fb, fc) as (true, true), (true, false) and (false,
     * true) count 1. Null entries and a null list add nothing.
     */
    public static int countBothUnread(List<FriendRequest> items) {
        int result = 0;
        if (items != null) {
            for (FriendRequest request : items) {
                if (request != null && request.unreadOnFb && request.unreadOnFc) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Loads every stored row and saves each one with unreadOnFc set to false, in a separate
     * transaction per row. unreadOnFb is left untouched.
     */
    public static void markAllReadOnFc(DatabaseHelper helper) throws SQLException {
        if (helper != null) {

            List<FriendRequest> items = null;

            if (helper != null) {
                Dao<FriendRequest, String> dao = helper.getFriendRequestDao();
                QueryBuilder<FriendRequest, String> queryBuilder = dao.queryBuilder();
                items = dao.query(queryBuilder.prepare());
            }

            for (FriendRequest request : items) {
                request.unreadOnFc = false;
                saveRequest(helper, request);
            }

        }
    }

    @Override
    public String toString() {
        return "FriendRequest [id=" + id + ", unreadOnFb=" + unreadOnFb + ", unreadOnFc=" + unreadOnFc + "]";
    }
}
