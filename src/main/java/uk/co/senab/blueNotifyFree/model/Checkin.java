/*
 * Holds check-in posts with their author, message, place and coordinates. parseCheckins reads them
 * from a JSON feed string. saveCheckins replaces every stored check-in with a new list in one
 * transaction, and loadCheckins returns them newest first. Timestamps are seconds, and
 * getTimeMillis converts them.
 */
package uk.co.senab.blueNotifyFree.model;

import android.location.Location;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

public class Checkin implements Serializable {
    private static final long serialVersionUID = 8411531436463866574L;

    /**
     * Post id used as the primary key.
     */
    @DatabaseField(columnName = "id", id = true)
    private String postId;

    @DatabaseField(columnName = "author_id", canBeNull = false)
    private String authorId;

    @DatabaseField(columnName = "author_name")
    private String authorName;

    @DatabaseField(columnName = "message")
    private String message;

    @DatabaseField(columnName = "place_name")
    private String placeName;

    /**
     * Seconds since the epoch; getTimeMillis multiplies by 1000.
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    /**
     * latitude and longitude stay at -1 when the place carries no "location" object.
     */
    @DatabaseField(columnName = "lat", canBeNull = false)
    private double latitude;

    @DatabaseField(columnName = "long", canBeNull = false)
    private double longitude;

    public Checkin() {
    }

    public Checkin(String id, String authorId, String authorName, String place, String summary,
            long timestamp, double latitude, double longitude) {
        this.postId = id;
        this.authorId = authorId;
        this.authorName = authorName;
        this.placeName = place;
        this.message = summary;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    final public String getAuthorId() {
        return authorId;
    }

    /**
     * Builds "message - place", or the place alone when there is no message. For example, "Lunch"
     * at "Cafe" gives "Lunch - Cafe". A null placeName is appended by StringBuilder as the text
     * "null".
     */
    final public String getSummary() {
        String update = message;
        StringBuilder title = new StringBuilder();

        if (null != update) {
            title.append(update).append(" - ");
        }
        title.append(placeName);

        return title.toString();
    }

    final public long getTimeMillis() {
        return timestamp * 1000;
    }

    final public Location getLocation() {
        // The provider string only labels the Location, which carries just the stored coordinates.
        Location loc = new Location("FriendCasterCheckin");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    final public String getAuthorName() {
        return authorName;
    }

    final public String getPostId() {
        return postId;
    }

    /**
     * Util.parseJson may throw FacebookError, which is passed on. An empty "data" array gives
     * null, not an empty list. A missing "data" array is caught and returns an empty list. Entries
     * that fail to parse are skipped.
     */
    public static ArrayList<Checkin> parseCheckins(final String JSON) throws FacebookError {
        ArrayList<Checkin> checkins = new ArrayList<Checkin>();
        try {
            JSONObject feedObj = Util.parseJson(JSON);
            JSONArray dataArray = feedObj.getJSONArray("data");

            if (dataArray.length() == 0) {
                checkins = null;
            } else {
                int len = dataArray.length();
                for (int i = 0; i < len; i++) {
                    Checkin checkin = parseCheckin(dataArray.getJSONObject(i));
                    if (null != checkin) {
                        checkins.add(checkin);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return checkins;
    }

    /**
     * Requires "id" and a created time. "from", "place" and the place's "location" are optional.
     * Any JSONException makes the whole check-in null.
     */
    private static Checkin parseCheckin(JSONObject json) {
        Checkin checkin = null;
        try {
            String id = null;
            long time = 0;
            String message = null;
            String authorId = null;
            String authorName = null;
            String placeName = null;
            double latitude = -1;
            double longitude = -1;

            id = json.getString("id");
            time = AppUtils.parseCreatedTime(json, false);
            // A null default keeps a missing message distinct from an empty one, so getSummary
            // adds no " - " separator.
            message = json.optString("message", null);

            if (json.has("from")) {
                JSONObject fromObj = json.optJSONObject("from");
                authorId = fromObj.getString("id");
                authorName = fromObj.getString("name");
            }

            if (json.has("place")) {
                JSONObject placeObj = json.optJSONObject("place");
                placeName = placeObj.getString("name");

                JSONObject locObj = placeObj.optJSONObject("location");
                if (null != locObj) {
                    latitude = locObj.getDouble("latitude");
                    longitude = locObj.getDouble("longitude");
                }
            }

            checkin = new Checkin(id, authorId, authorName, placeName, message,
                    time, latitude, longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkin;
    }

    /**
     * Returns null when helper is null. Otherwise it returns all check-ins ordered by timestamp,
     * largest first.
     */
    public static List<Checkin> loadCheckins(final DatabaseHelper helper) throws SQLException {
        if (null == helper) {
            return null;
        }

        Dao<Checkin, String> dao = helper.getCheckinDao();
        QueryBuilder<Checkin, String> qb = dao.queryBuilder();
        qb.orderBy("timestamp", false);

        return dao.query(qb.prepare());
    }

    /**
     * Deletes every stored check-in and then inserts each given one, all in one
     * helper.runInTransaction call, so the table ends up mirroring the list.
     */
    public static void saveCheckins(final DatabaseHelper helper,
                                    final List<Checkin> checkins) throws SQLException {
        if (null != helper) {
            final Dao<Checkin, String> dao = helper.getCheckinDao();
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    // First remove all existing checkins
                    DeleteBuilder<Checkin, String> db = dao.deleteBuilder();
                    dao.delete(db.prepare());

                    for (Checkin checkin : checkins) {
                        dao.create(checkin);
                    }

                    return null;
                }
            });
        }
    }
}
