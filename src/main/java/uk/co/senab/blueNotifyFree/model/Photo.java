/*
 * Maps photo entries from a Graph API JSON response into Photo objects and keeps them in the
 * ORMLite "photo" table, keyed by photo id. parsePhotos walks the "data" array and hands each
 * element to parsePhoto, which drops entries that lack required keys. loadByAlbum and loadById
 * read rows back through the helper's photo DAO. saveAll reconciles one album's stored rows with a
 * freshly parsed list by updating, creating and deleting inside helper.runInTransaction. Tags live
 * only in memory and are attached by callers through setTags.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "photo")
public class Photo implements Serializable {
    private static final long serialVersionUID = -8651895380503198760L;

    /**
     * The photo id from the JSON is the table's primary key, so loadById and saveAll's choice
     * between update and create both depend on it.
     */
    @DatabaseField(id = true, columnName = "id")
    private String id;

    @DatabaseField(canBeNull = false, columnName = "album_id")
    private String aid;

    @DatabaseField(columnName = "caption")
    private String caption;

    @DatabaseField(canBeNull = false, columnName = "thumb_url")
    private String srcThumb;

    @DatabaseField(canBeNull = false, columnName = "photo_url")
    private String srcNormal;

    @DatabaseField(canBeNull = false, columnName = "owner_id")
    private String ownerId;

    @DatabaseField(columnName = "full_size_url")
    private String srcFull;

    /**
     * Not a DatabaseField, so tags are never written to or read from the table; a loaded Photo has
     * null here until setTags is called.
     */
    private List<PhotoTag> tags = null;

    /**
     * For ORMLite
     */
    public Photo() {
    }

    /**
     * The album id comes first, unlike the field order. The caption passes through
     * AppUtils.cleanText before it is stored, while every other value is kept as given.
     */
    public Photo(String aid, String id, String caption, String srcThumb, String srcNormal, String ownerId,
            String srcFull) {
        this.id = id;
        this.aid = aid;
        this.caption = AppUtils.cleanText(caption);
        this.srcThumb = srcThumb;
        this.srcNormal = srcNormal;
        this.ownerId = ownerId;
        this.srcFull = srcFull;
    }

    public final String getAid() {
        return aid;
    }

    public final String getId() {
        return id;
    }

    public final String getCaption() {
        return caption;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final String getSrcThumb() {
        return srcThumb;
    }

    public final String getSrcNormal() {
        return srcNormal;
    }

    public final String getSrcFull() {
        return srcFull;
    }

    public final List<PhotoTag> getTags() {
        return tags;
    }

    public final void setTags(List<PhotoTag> tags) {
        this.tags = tags;
    }

    /**
     * The two kinds of empty result differ. An empty "data" array yields null, but a missing or
     * non-array "data" throws before the loop and yields the empty list created just above. A
     * JSONException in the loop, such as a non-object element, returns the photos parsed so far.
     */
    public static List<Photo> parsePhotos(JSONObject graphResponse, String aid) {
        List<Photo> photos = null;
        try {
            photos = new ArrayList<Photo>();
            JSONArray results = graphResponse.getJSONArray("data");

            if (results.length() == 0) {
                // Return null
                photos = null;
            } else {
                for (int i = 0, count = results.length(); i < count; i++) {
                    Photo photo = parsePhoto(results.getJSONObject(i), aid);
                    // parsePhoto returns null for entries that lack id, source or picture, so
                    // those entries are skipped rather than ending the whole list.
                    if (photo != null) {
                        photos.add(photo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photos;
    }

    public static Photo parsePhoto(JSONObject object, String aid) {
        Photo photo = null;

        try {
            // The owner is null when there is no "from" object, but a "from" without an "id"
            // throws and drops the photo.
            String owner = object.has("from") ? object.getJSONObject("from").getString("id") : null;
            String pid = object.getString("id");
            // optString with a null default leaves the caption null rather than empty when "name"
            // is absent.
            String caption = object.optString("name", null);
            String srcNormal = object.getString("source");
            String srcThumb = object.getString("picture");

            String srcFull = null;
            // The full-size URL comes from the first element of "images". If that element has no
            // "source", optString gives an empty string, whereas a missing or empty array leaves
            // srcFull null.
            JSONArray images = object.optJSONArray("images");
            if (images != null && images.length() > 0) {
                JSONObject image = images.optJSONObject(0);
                if (image != null) {
                    srcFull = image.optString("source");
                }
            }

            photo = new Photo(aid, pid, caption, srcThumb, srcNormal, owner, srcFull);
        } catch (JSONException e) {
            e.printStackTrace();
            photo = null;
        }

        return photo;
    }

    /**
     * Returns null when helper is null. Otherwise the query returns every row whose album_id
     * equals albumId, which may be an empty list.
     */
    public static List<Photo> loadByAlbum(final DatabaseHelper helper, String albumId) throws SQLException {
        List<Photo> result = null;

        if (helper != null) {
            Dao<Photo, String> dao = helper.getPhotoDao();
            QueryBuilder<Photo, String> qb = dao.queryBuilder();
            qb.where().eq("album_id", albumId);

            result = dao.query(qb.prepare());
        }

        return result;
    }

    /**
     * Null when helper is null or when no row has this id.
     */
    public static Photo loadById(DatabaseHelper helper, String id) throws SQLException {
        Photo result = null;

        if (helper != null) {
            result = helper.getPhotoDao().queryForId(id);
        }

        return result;
    }

    /**
     * Example: stored ids {a, b, c} and incoming photos {b, d} give an update of b, a create of d
     * and deletes of a and c, so the album's rows then match the incoming list. Does nothing when
     * helper is null.
     */
    public static void saveAll(final DatabaseHelper helper, final String albumId, final List<Photo> photos)
            throws SQLException {
        if (helper != null) {

            final Dao<Photo, String> dao = helper.getPhotoDao();

            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    // Load existing Photos
                    List<Photo> existingPhotos = Photo.loadByAlbum(helper, albumId);
                    // existingPhotos cannot be null here, because loadByAlbum returns null only
                    // for a null helper and helper was checked before the transaction started.
                    Map<String, Photo> existingPhotosMap = new HashMap<String, Photo>();
                    for (Photo p : existingPhotos) {
                        existingPhotosMap.put(p.getId(), p);
                    }

                    for (Photo photo : photos) {
                        final String id = photo.getId();
                        if (existingPhotosMap.containsKey(id)) {
                            dao.update(photo);
                        } else {
                            dao.create(photo);
                        }
                        // Removing each handled id leaves in the map only the stored photos that
                        // the incoming list no longer contains, and the next loop deletes those.
                        existingPhotosMap.remove(id);
                    }

                    // Now delete the ones left
                    for (Photo photo : existingPhotosMap.values()) {
                        dao.delete(photo);
                    }

                    return null;
                }
            });
        }
    }
}
