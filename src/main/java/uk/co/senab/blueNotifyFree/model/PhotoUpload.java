/*
 * Describes one media upload: its source URI, an optional edited URI, caption, target album and
 * user, quality, type, timestamp and result. Each upload is stored in the ORMLite "upload" table.
 * fromUris turns picked URIs into fresh uploads, the setters fill in the rest, save inserts a row
 * and loadAll reads every row back newest first. Progress stays in memory only.
 */
package uk.co.senab.blueNotifyFree.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "upload")
public class PhotoUpload implements Serializable {

    private static final long serialVersionUID = 5246422907362753894L;

    /**
     * Assigned by ORMLite when the row is created, so it is 0 on objects not yet saved.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "album_id")
    private String albumId;

    @DatabaseField(columnName = "album_name")
    private String albumName;

    /**
     * URIs are stored as strings and parsed back into Uri objects by the getters on each call.
     */
    @DatabaseField(columnName = "uri")
    private String uri;

    @DatabaseField(columnName = "edited_uri")
    private String editedUri;

    @DatabaseField(columnName = "caption")
    private String caption;

    @DatabaseField(columnName = "quality")
    private int quality;

    @DatabaseField(columnName = "type")
    private int type;

    /**
     * Milliseconds since the epoch, as getDate converts it with new Date(time). loadAll sorts on
     * this column.
     */
    @DatabaseField(columnName = "time")
    private long time;

    @DatabaseField(columnName = "fb_id")
    private String fbId;

    /**
     * Starts false for every new upload and is persisted, so a reloaded row keeps its outcome.
     */
    @DatabaseField(columnName = "successful")
    private boolean successful = false;

    /**
     * Not a DatabaseField, so progress is not stored and reads 0 on uploads returned by loadAll.
     */
    private int progress;

    public PhotoUpload() {
    }

    /**
     * uri must be non-null because toString is called on it. The caption goes through
     * AppUtils.cleanText, as it does in setCaption.
     */
    public PhotoUpload(Uri uri, String caption) {
        this.uri = uri.toString();
        this.caption = AppUtils.cleanText(caption);
    }

    public final String getCaption() {
        return caption;
    }

    public final Uri getEditedUri() {
        return Uri.parse(editedUri);
    }

    public final Uri getUri() {
        return Uri.parse(uri);
    }

    /**
     * Uses the edited URI whenever one has been set, and otherwise the original.
     */
    public final Uri getDisplayUri() {
        return hasEditedUri() ? Uri.parse(editedUri) : Uri.parse(uri);
    }

    public final boolean hasEditedUri() {
        return editedUri != null;
    }

    public final void setCaption(String caption) {
        this.caption = AppUtils.cleanText(caption);
    }

    /**
     * No shown method sets editedUri back to null, so once this is called hasEditedUri stays true.
     */
    public final void setEditedUri(Uri uri) {
        this.editedUri = uri.toString();
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getAlbumId() {
        return albumId;
    }

    public final void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public final String getAlbumName() {
        return albumName;
    }

    public final void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public final int getQuality() {
        return quality;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getFbId() {
        return fbId;
    }

    public final void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public final boolean isSuccessful() {
        return successful;
    }

    public final void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(long date) {
        this.time = date;
    }

    public final Date getDate() {
        return new Date(time);
    }

    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Type 0 is a photo and 1 is a video; any other value makes both checks false.
     */
    public final boolean isPhotoType() {
        return type == 0;
    }

    public final boolean isVideoType() {
        return type == 1;
    }

    /**
     * Null entries are skipped, so the result can be shorter than uris. Each upload starts with a
     * null caption and no edited URI.
     */
    public static ArrayList<PhotoUpload> fromUris(List<Uri> uris) {
        final ArrayList<PhotoUpload> list = new ArrayList<PhotoUpload>();

        for (Uri uri : uris) {
            if (uri != null) {
                list.add(new PhotoUpload(uri, null));
            }
        }

        return list;
    }

    /**
     * Null when helper is null. The false argument orders by time descending, newest first.
     */
    public static List<PhotoUpload> loadAll(DatabaseHelper helper) throws SQLException {
        List<PhotoUpload> result = null;

        if (helper != null) {
            Dao<PhotoUpload, String> dao = helper.getPhotoUploadDao();
            QueryBuilder<PhotoUpload, String> qb = dao.queryBuilder();
            qb.orderBy("time", false);

            result = dao.query(qb.prepare());
        }

        return result;
    }

    /**
     * Always inserts through create and never updates, inside helper.runInTransaction. Nothing
     * happens if helper is null.
     */
    public static void save(final DatabaseHelper helper, final PhotoUpload upload) throws SQLException {
        if (helper != null) {

            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    Dao<PhotoUpload, String> dao = helper.getPhotoUploadDao();

                    dao.create(upload);

                    return null;
                }
            });
        }
    }
}
