/*
 * Holds one photo album as a row of the "album" table. Albums are built either from a Graph-style
 * JSON object (parseAlbumsFromResponse, parseAlbum) or from an array of rows with different key
 * names (parseAlbumsFromArray, parseOwnedAlbum). syncAlbums then writes a freshly parsed list over
 * one user's stored rows. The photo list lives only in memory: loadAlbum fills it through
 * Photo.loadByAlbum, and saveAlbum writes it through Photo.saveAll. Times are kept in seconds and
 * only turned into milliseconds by getUpdatedDate.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "album")
public class Album implements Serializable, Comparable {
    private static final long serialVersionUID = -5879015460491427919L;

    // Most recently updated albums sort first
    @Override
    public int compareTo(Object other) {
        // The subtraction gives the descending order. For example, with this.updated = 100 and
        // other.updated = 200 the result is 100, which is positive, so this album sorts after the
        // newer one.
        return (int) (((Album) other).updated - updated);
    }

    /**
     * This is the photo count reported by the source. It is separate from getPhotoCount, which
     * counts only the photos loaded into memory.
     */
    @DatabaseField(canBeNull = false, columnName = "count")
    private int fbCount = 0;

    /**
     * The primary key. syncAlbums matches incoming albums against stored rows by this value.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(canBeNull = false, columnName = "name")
    private String name;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(canBeNull = false, columnName = "created_time")
    private long created;

    /**
     * Seconds since the epoch. It drives the sort order, the query order in loadAlbumsForUser and
     * the change check in syncAlbums.
     */
    @DatabaseField(canBeNull = false, columnName = "updated_time")
    private long updated;

    @DatabaseField(canBeNull = false, columnName = "user_id")
    private String uid;

    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "can_upload")
    private boolean canUpload;

    /**
     * This is not a DatabaseField, so it is never stored. loadAlbum resets it to false.
     */
    private boolean updatedFromFb = false;

    /**
     * Not stored in the album table. It stays null until setPhotos or loadAlbum assigns it.
     */
    private List<Photo> photos = null;

    public Album() {
    }

    public Album(String id, String name, String description, String userId, int count, long created,
          long updated, String type, boolean canUpload) {
        this.id = id;
        this.name = name;
        this.created = created;
        fbCount = count;
        this.description = description;
        this.updated = updated;
        uid = userId;
        photos = null;
        this.type = type;
        this.canUpload = canUpload;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name){
        this.name = name;
    }

    public final int getFbCount() {
        return fbCount;
    }

    public final String getDescription() {
        return description;
    }

    public final int getPhotoCount() {
        // Gives 0 while photos are not loaded, even when fbCount is non-zero.
        return photos != null ? photos.size() : 0;
    }

    public final Date getUpdatedDate() {
        // Converts stored seconds to the milliseconds Date expects; 1000 s becomes 1,000,000 ms.
        return new Date(updated * 1000);
    }

    public final List<Photo> getPhotos() {
        return photos;
    }

    public final void setPhotos(final List<Photo> photos) {
        this.photos = photos;
    }

    public final boolean isUpdatedFromFb() {
        return updatedFromFb;
    }

    public final void markUpdatedFromFb() {
        updatedFromFb = true;
    }

    public final String getType() {
        return type;
    }

    public final boolean isCanUpload() {
        return canUpload;
    }

    /**
     * Expects an object holding a "data" array and skips entries that parseAlbum rejects. The list
     * is created before "data" is read, so a missing array yields an empty list rather than null.
     * A failure part way through the loop returns the albums parsed so far.
     */
    public static List<Album> parseAlbumsFromResponse(JSONObject response) {
        ArrayList<Album> albums = null;
        try {
            albums = new ArrayList<Album>();
            JSONArray data = response.getJSONArray("data");
            int len = data.length();
            for (int i = 0; i < len; i++) {
                Album album = parseAlbum(data.getJSONObject(i));
                if (album != null) {
                    albums.add(album);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return albums;
    }

    /**
     * Needs "id", and also "name" unless the type is friends_walls. A missing required key is
     * caught and gives null. "created_time" also sets updated as a fallback, and "updated_time"
     * overrides it when present.
     */
    public static Album parseAlbum(JSONObject json) {
        Album a = null;
        try {
            String id = null;
            String name = null;
            String description = null;
            String userId = null;
            String type = null;
            long created = 0;
            long updated = 0;
            int count = 0;

            if (json.has("from")) {
                JSONObject childObj = json.getJSONObject("from");
                userId = childObj.getString("id");
            }

            id = json.getString("id");

            if (json.has("type")) {
                type = json.getString("type");
            }

            // friends_walls albums get a fixed display name, and their "name" key is never read.
            if (null != type && "friends_walls".equals(type)) {
                name = "Posts on Friends' Walls";
            } else {
                name = json.getString("name");
            }

            if (json.has("description")) {
                description = json.getString("description");
            }

            if (json.has("created_time")) {
                created = AppUtils.parseCreatedTime(json, false);
                updated = created;
            }

            if (json.has("updated_time")) {
                updated = AppUtils.parseUpdatedTime(json, false);
            }

            // A missing "count" leaves fbCount at 0.
            count = json.optInt("count", 0);

            boolean canUpload = false;
            // Albums of type wall, mobile and profile always count as uploadable, whatever
            // "can_upload" says. Every other type falls back to that key, defaulting to false.
            if (null != type && ("wall".equals(type) || "mobile".equals(type) || "profile".equals(type))) {
                canUpload = true;
            } else {
                canUpload = json.optBoolean("can_upload", false);
            }

            a = new Album(id, name, description,
                    userId, count, created, updated, type, canUpload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Works like parseAlbumsFromResponse, but takes a bare array and reads each entry with the
     * owned-album key names.
     */
    public static List<Album> parseAlbumsFromArray(JSONArray response) {
        ArrayList<Album> albums = null;
        try {
            albums = new ArrayList<Album>();
            int len = response.length();
            for (int i = 0; i < len; i++) {
                Album album = parseOwnedAlbum(response.getJSONObject(i));
                if (album != null) {
                    albums.add(album);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return albums;
    }

    /**
     * Reads "owner", "object_id", "created", "size" and "modified_major" in place of the Graph
     * keys. "owner" and "object_id" are required, and so is "name" except for friends_walls.
     * optString returns an empty string for a missing description, where parseAlbum would leave it
     * null.
     */
    private static Album parseOwnedAlbum(JSONObject json) {
        Album a = null;
        try {
            String id = null;
            String name = null;
            String description = null;
            String userId = null;
            String type = null;
            long created = 0;
            long updated = 0;
            int count = 0;

            userId = json.getString("owner");

            id = json.getString("object_id");

            // optLong gives 0 when "created" is absent. updated copies it, so that without
            // "modified_major" both times match.
            created = json.optLong("created");

            updated = created;

            count = json.optInt("size");

            description = json.optString("description");

            if (json.has("modified_major")) {
                updated = json.optLong("modified_major");
            }

            if (json.has("type")) {
                type = json.getString("type");
            }

            if (null != type && "friends_walls".equals(type)) {
                name = "Posts on Friends' Walls";
            } else {
                name = json.getString("name");
            }

            boolean canUpload = false;
            if (null != type && ("wall".equals(type) || "mobile".equals(type) || "profile".equals(type))) {
                canUpload = true;
            } else {
                canUpload = json.optBoolean("can_upload", false);
            }

            a = new Album(id, name, description,
                    userId, count, created, updated, type, canUpload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a;
    }

    /**
     * Returns null when helper is null. Otherwise it returns the user's albums, newest
     * updated_time first, with photos left unloaded.
     */
    public static List<Album> loadAlbumsForUser(
            final DatabaseHelper helper, final String userId) throws SQLException {
        if (null == helper) {
            return null;
        }

        Dao<Album, String> dao = helper.getAlbumDao();
        QueryBuilder<Album, String> qb = dao.queryBuilder();
        qb.orderBy("updated_time", false)
                .where().eq("user_id", userId);

        return dao.query(qb.prepare());
    }

    public final String getUserId() {
        return uid;
    }

    /**
     * Looks the album up by primary key and gives null if there is no row. A found album gets its
     * photos attached, and its updatedFromFb flag is cleared.
     */
    public static Album loadAlbum(final DatabaseHelper helper, final String id) throws SQLException {
        if (null == helper) {
            return null;
        }

        Dao<Album, String> dao = helper.getAlbumDao();
        Album a = dao.queryForId(id);

        if (a != null) {
            a.photos = Photo.loadByAlbum(helper, a.id);
            a.updatedFromFb = false;
        }

        return a;
    }

    /**
     * Runs in one helper.runInTransaction call. Stored albums are mapped by id. Each incoming
     * album is created if it is new, or updated if its updated time differs. Its id is then
     * removed from the map, and whatever stays in the map is deleted. For example, stored {A, B}
     * and incoming {A with a new time, C} update A, create C and delete B. Photos are not touched.
     */
    public static void syncAlbums(final DatabaseHelper helper, final String userId,
                                  final List<Album> albums) throws SQLException {
        if (null != helper) {
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    List<Album> dbAlbums = loadAlbumsForUser(helper, userId);
                    Dao<Album, String> dao = helper.getAlbumDao();

                    Map<String, Album> map = new HashMap<String, Album>();
                    for (Album album : dbAlbums) {
                        map.put(album.getId(), album);
                    }

                    String id;
                    for (Album album : albums) {
                        id = album.getId();

                        if (map.containsKey(id)) {
                            // Only the updated time is compared. A changed name or count with the
                            // same time is not written.
                            if (album.updated != map.get(id).updated) {
                                dao.update(album);
                            }
                        } else {
                            dao.create(album);
                        }

                        // Removing matched ids leaves the map holding exactly the stored albums
                        // missing from the incoming list.
                        map.remove(id);
                    }

                    for (Album album : map.values()) {
                        // These albums mean that they were not returned, so therefore have been removed
                        dao.delete(album);
                    }

                    return null;
                }
            });
        }
    }

    /**
     * Writes the album row with createOrUpdate, then its photos through Photo.saveAll, both inside
     * one helper.runInTransaction call.
     */
    public static void saveAlbum(final DatabaseHelper helper, final Album album) throws SQLException {
        if (null != helper) {
            final Dao<Album, String> dao = helper.getAlbumDao();
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    dao.createOrUpdate(album);
                    Photo.saveAll(helper, album.getId(), album.getPhotos());
                    return null;
                }
            });
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
