/*
 * Maps one notification row per notificationId through ORMLite and turns it into Android view
 * intents. The constructor normalises its input: it trims the body, infers objectType from the url
 * when none is given, and for type 0 pulls the target id out of the url's query. The type code and
 * objectType then drive getClickIntent, getTargetId and the mobile and zero-rated intent builders,
 * which share buildProfileUrl and the url segment scanners. Static helpers read, upsert and prune
 * rows inside helper transactions, and shouldShow filters by type against user preferences.
 */
package uk.co.senab.blueNotifyFree.model;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.IntentFactory;

/**
 * Simple class for handling Facebook Notifications
 */
@DatabaseTable(tableName = "notifications")
public class FbNotification implements Serializable {

    private static final long serialVersionUID = -1917730075898974865L;

    /**
     * Primary key. save, saveAll and getById all match rows on it, and computeKey combines it with
     * the current account id.
     */
    @DatabaseField(columnName = "id", id = true)
    private String notificationId;

    /**
     * The full constructor sets this only when type is 0. For any other type it stays null unless
     * it is loaded from the table.
     */
    @DatabaseField(columnName = "fb_id")
    private String fbId;

    @DatabaseField(columnName = "recipient")
    private String recipient;

    @DatabaseField(columnName = "sender")
    private String sender;

    @DatabaseField(columnName = "text")
    private String text;

    /**
     * Drives the type 0 branches. It comes from the constructor argument, or is inferred from the
     * url when that argument is null or empty.
     */
    @DatabaseField(columnName = "object_type")
    private String objectType;

    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "body")
    private String body;

    /**
     * Epoch milliseconds, as getDate reads it. The queries sort on this column newest first, and
     * the age check in saveAll reads it.
     */
    @DatabaseField(columnName = "time")
    private long time;

    /**
     * markRead clears this only in memory, while getUnreadNotifications filters on the stored
     * column.
     */
    @DatabaseField(columnName = "unread")
    private boolean unread = false;

    /**
     * Category code that selects intents and preference filters. In shouldShow, 1 pairs with
     * messages, 2 with birthdays, 3 with friend requests, 4 with group invites and 5 with event
     * invites. Type 0 is resolved from the url and objectType.
     */
    @DatabaseField(columnName = "type")
    public int type;

    /**
     * Used only as the profile target for app_request notifications.
     */
    @DatabaseField(columnName = "app_id")
    private String appId;

    /**
     * No-argument constructor that ORMLite needs to build objects from rows.
     */
    public FbNotification() {
    }

    public FbNotification(String notificationId, String fbId, String recipient, String sender, final String text,
                   String body, long time, int type, String url, String objectType, boolean unread, String appId) {
        // These fields are assigned before the objectType and fbId steps below because
        // inferObjectType and buildProfileUrl read url and recipient from the instance.
        this.notificationId = notificationId;
        this.recipient = recipient;
        this.text = text;
        this.sender = sender;
        this.body = body != null ? body.trim() : null;
        this.time = time;
        this.type = type;
        this.url = url;
        this.unread = unread;
        this.appId = appId;

        if (objectType == null || objectType.length() <= 0) {
            this.objectType = inferObjectType();
        } else {
            this.objectType = objectType;
        }

        // Only type 0 derives an fbId. The query parameters are tried in the order story_fbid,
        // fbid, pid, v, and the first one present wins. For example, a query holding fbid=7 and
        // v=9 yields 7.
        if (this.type == 0) {
            String fbIdFromUrl = null;
            Uri uri = Uri.parse(url);
            String storyFbId = uri.getQueryParameter("story_fbid");
            if (storyFbId != null) {
                fbIdFromUrl = storyFbId;
            } else {
                String fromUrlStringFbId = uri.getQueryParameter("fbid");
                if (fromUrlStringFbId != null) {
                    fbIdFromUrl = fromUrlStringFbId;
                } else {
                    String pid = uri.getQueryParameter("pid");
                    if (pid != null) {
                        fbIdFromUrl = pid;
                    } else {
                        String videoFbId = uri.getQueryParameter("v");
                        if (videoFbId != null) {
                            fbIdFromUrl = videoFbId;
                        }
                    }
                }
            }
            // Fallback step. buildProfileUrl returns a url containing php unchanged, and such a
            // url has already failed the lookups above. Otherwise it builds a profile address
            // whose story_fbid is the url's last numeric segment, so a path ending in posts/123
            // gives 123.
            if (fbIdFromUrl == null) {
                Uri inferUri = Uri.parse(buildProfileUrl(url));
                fbIdFromUrl = inferUri.getQueryParameter("story_fbid");
            }
            // An empty extracted value counts as missing, so the fbId argument is kept instead.
            if (fbIdFromUrl != null && fbIdFromUrl.length() > 0) {
                this.fbId = fbIdFromUrl;
            } else {
                this.fbId = fbId;
            }
        }
    }

    @Override
    public String toString() {
        return "FbNotification [notificationId=" + notificationId + ", recipient=" + recipient + ", sender=" + sender
                + ", fbId=" + fbId + ", text=" + text + ", objectType=" + objectType + ", time=" + time + ", unread="
                + unread + ", type=" + type + ", url=" + url + ", body=" + body + "]";
    }

    /**
     * Maps type to a target intent and returns null for a code outside 0 to 5. For type 0 the
     * objectType branches are checked in order. A friend notification addressed to the current
     * account opens the sender's profile; any other opens the recipient's.
     */
    public final Intent getClickIntent(String mCurrentFacebookId) {
        Intent result = null;
        switch (type) {
            case 3:
            case 4:
                result = getMobileIntent();
                break;
            case 5:
                result = IntentFactory.createEventsIntent(false);
                break;
            case 1:
                result = IntentFactory.createInboxIntent(false);
                break;
            case 2:
                result = IntentFactory.createProfileIntent(recipient, false);
                break;
            case 0:
                // Non-null only for group or event notifications whose url has a qualifying
                // numeric segment. With it, the notifications screen for that object opens;
                // without it, the fbId profile opens.
                String objectId = getUrlObjectId();
                if (objectType != null && objectType.equals("friend")) {
                    if (recipient.equals(mCurrentFacebookId) && sender != null) {
                        result = IntentFactory.createProfileIntent(sender, false);
                    } else {
                        result = IntentFactory.createProfileIntent(recipient, false);
                    }
                } else if (objectType != null && objectType.equals("group") && objectId == null) {
                    result = IntentFactory.createProfileIntent(fbId, false);
                } else if (objectType != null && objectType.equals("group")) {
                    result = IntentFactory.createNotificationsIntent(true, objectId, fbId);
                } else if (objectType != null && objectType.equals("event") && objectId == null) {
                    result = IntentFactory.createProfileIntent(fbId, false);
                } else if (objectType != null && objectType.equals("event")) {
                    result = IntentFactory.createNotificationsIntent(true, objectId, fbId);
                } else if (objectType != null && objectType.equals("album")) {
                    result = IntentFactory.createAlbumsIntent(false);
                } else if (objectType != null && objectType.equals("poke")) {
                    result = IntentFactory.createProfileIntent(sender, false);
                } else if (objectType != null && objectType.equals("pages")) {
                    result = IntentFactory.createProfileIntent(fbId, false);
                } else if (objectType != null && objectType.equals("app_request")) {
                    result = IntentFactory.createProfileIntent(appId, false);
                } else if (fbId != null && fbId.length() > 0) {
                    result = IntentFactory.createNotificationsIntent(true, fbId, null);
                } else if (recipient != null) {
                    if (recipient.equals(mCurrentFacebookId) && sender != null) {
                        result = IntentFactory.createProfileIntent(sender, false);
                    } else {
                        result = IntentFactory.createProfileIntent(recipient, false);
                    }
                } else {
                    result = getMobileIntent();
                }
                break;
        }
        return result;
    }

    /**
     * Gives the key that containsItem looks up. For groups and events with a url object id, it is
     * that id. Otherwise it is fbId, or null when fbId is empty or objectType is friend, album,
     * poke, pages or app_request.
     */
    public final String getTargetId() {
        String result = getUrlObjectId();
        if ((objectType != null && objectType.equals("group") && result != null)
                || (objectType != null && objectType.equals("event") && result != null)) {
            // Nothing to do
        } else if (fbId != null && fbId.length() > 0 && !("friend".equals(objectType) || "album".equals(objectType)
                || "poke".equals(objectType) || "pages".equals(objectType) || "app_request".equals(objectType))) {
            result = fbId;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Scans url segments from the end and returns the first numeric one, but returns null when the
     * segment before it is groups or events. Only group and event notifications are scanned.
     */
    private String getUrlObjectId() {
        String result = null;

        if (url != null && objectType != null && ("group".equals(objectType) || "event".equals(objectType))) {
            // Splitting is on runs of slashes and question marks. A path groups/42/permalink/77
            // returns 77, while a path ending groups/42 returns null. Index 0 is never tested.
            String[] splitUrl = url.split("[/?]+");
            for (int i = splitUrl.length - 1; i > 0; i--) {
                String urlSection = splitUrl[i];
                if (urlSection != null && urlSection.length() > 0 && AppUtils.isNumeric(urlSection)) {
                    if ("groups".equals(splitUrl[i - 1])) {
                        break;
                    } else if ("events".equals(splitUrl[--i])) {
                        break;
                    }
                    return urlSection;
                }
            }
        }
        return result;
    }

    /**
     * False when the map is null or this notification has no target id.
     */
    public final boolean containsItem(HashMap<String, ZippedItem> map) {
        String targetId = getTargetId();
        return map != null && targetId != null && targetId != null && map.containsKey(targetId);
    }

    public final String getFbId() {
        return fbId;
    }

    public final long getTime() {
        return time;
    }

    public final String getSender() {
        return sender;
    }

    /**
     * Builds a view intent for the mobile site and returns null for unknown type codes. The intent
     * carries the extra_release_keyguard_lock flag set to true.
     */
    public final Intent getMobileIntent() {
        String mobileUrl = null;
        switch (type) {
            case 3:
                mobileUrl = "http://m.facebook.com/#!/friends.php";
                break;
            case 4:
                mobileUrl = "http://m.facebook.com/#!/grouphome.php";
                break;
            case 5:
                mobileUrl = "http://m.facebook.com/#!/eventhome.php";
                break;
            case 1:
                mobileUrl = "http://m.facebook.com/#!/messages/";
                break;
            case 2:
            case 0:
                // Types 0 and 2 reuse the notification's own php url or the synthetic profile
                // address. Every www substring is replaced by m, not just the one in the host.
                mobileUrl = buildProfileUrl(url).replace("www", "m");
                break;
        }

        Intent result = null;
        if (mobileUrl != null) {
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(mobileUrl));
            result.putExtra("extra_release_keyguard_lock", true);
        }
        return result;
    }

    /**
     * Opens the raw url when present; with no url it falls back to getMobileIntent.
     */
    public final Intent getUrlIntent() {
        Intent result;
        if (url != null) {
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            result = getMobileIntent();
        }
        return result;
    }

    /**
     * Works like getMobileIntent but targets the 0. host. Types 3, 4 and 5 return the mobile
     * intent directly, and unknown codes return null.
     */
    public final Intent getZeroRatedIntent() {
        String zeroUrl = null;
        switch (type) {
            case 3:
            case 4:
            case 5:
                return getMobileIntent();
            case 1:
                zeroUrl = "http://0.facebook.com/inbox/";
                break;
            case 2:
            case 0:
                zeroUrl = buildProfileUrl(url).replace("www", "0");
                break;
        }

        Intent result = null;
        if (zeroUrl != null) {
            // The target is passed URL-encoded as the next parameter of the login page, so the
            // user lands on it after signing in.
            result = new Intent(Intent.ACTION_VIEW, Uri.parse("http://0.facebook.com/login.php?next=" + Uri.encode(zeroUrl)));
            result.putExtra("extra_release_keyguard_lock", true);
        }
        return result;
    }

    public final String getBody() {
        return body;
    }

    public final String getNotificationId() {
        return notificationId;
    }

    public final String getRecipient() {
        return recipient;
    }

    public final String getText() {
        return text;
    }

    public final Date getDate() {
        return new Date(time);
    }

    public final boolean isUnread() {
        return unread;
    }

    /**
     * Changes only this object; call save to store the flag.
     */
    public final void markRead() {
        unread = false;
    }

    /**
     * Hashes the account id, an underscore and notificationId. For example, account 5 and id abc
     * hash the string 5_abc, and distinct pairs can collide. The StringBuilder constructor throws
     * on a null account id.
     */
    public final int computeKey(String mCurrentFacebookId) {
        return new StringBuilder(mCurrentFacebookId).append("_").append(notificationId).toString().hashCode();
    }

    /**
     * A url containing php is returned unchanged. Otherwise the method builds a profile.php
     * address with id set to recipient and story_fbid set to the url's last numeric segment,
     * leaving story_fbid empty when there is none. A null url takes this second path.
     */
    private String buildProfileUrl(String u) {
        if (u != null && u.contains("php")) {
            return u;
        } else {
            StringBuilder builder = new StringBuilder("http://www.facebook.com/profile.php?id=");
            builder.append(recipient);
            builder.append("&story_fbid=");
            String lastSegment = findLastNumericSegment();
            if (lastSegment != null) {
                builder.append(lastSegment);
            }
            return builder.toString();
        }
    }

    /**
     * Returns every stored row, newest first.
     */
    public static List<FbNotification> getAllNotifications(DatabaseHelper helper) throws SQLException {
        Dao<FbNotification, String> fbNotificationDao = helper.getFbNotificationDao();

        QueryBuilder<FbNotification, String> queryBuilder = fbNotificationDao.queryBuilder();
        queryBuilder.orderBy("time", false);

        return fbNotificationDao.query(queryBuilder.prepare());
    }

    /**
     * Same ordering, limited to rows whose stored unread flag is true.
     */
    public static List<FbNotification> getUnreadNotifications(DatabaseHelper helper) throws SQLException {
        Dao<FbNotification, String> fbNotificationDao = helper.getFbNotificationDao();

        QueryBuilder<FbNotification, String> queryBuilder = fbNotificationDao.queryBuilder();
        queryBuilder.where().eq("unread", true);
        queryBuilder.orderBy("time", false);

        return fbNotificationDao.query(queryBuilder.prepare());
    }

    public static FbNotification getById(DatabaseHelper helper, String id) throws SQLException {
        return helper.getFbNotificationDao().queryForId(id);
    }

    /**
     * Returns the first row with this fb_id, or null. With several matches, which row comes first
     * depends on the database's result order.
     */
    public static FbNotification getByFbId(DatabaseHelper helper, String fbId) throws SQLException {
        Dao<FbNotification, String> dao = helper.getFbNotificationDao();
        final QueryBuilder<FbNotification, String> eq = dao.queryBuilder();
        eq.where().eq("fb_id", fbId);

        List<FbNotification> result = dao.query(eq.prepare());
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Upserts in one transaction: an existing id is updated, otherwise a new row is inserted. Does
     * nothing when helper is null.
     */
    public static void save(final DatabaseHelper helper, final FbNotification notification) throws SQLException {
        if (helper != null) {
            final Dao<FbNotification, String> dao = helper.getFbNotificationDao();
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    if (getById(helper, notification.getNotificationId()) != null) {
                        dao.update(notification);
                    } else {
                        dao.create(notification);
                    }
                    return null;
                };
            });
        }
    }

    /**
     * Upserts every item. With deleteLocally, stored rows missing from the list are deleted when
     * they are type 0, or when AppUtils.hasElapsed reports them past 86280000.
     */
    public static void saveAll(final DatabaseHelper helper, final List<FbNotification> notifications,
                               final boolean deleteLocally) throws SQLException {
        if (helper != null) {
            final Dao<FbNotification, String> dao = helper.getFbNotificationDao();
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    // Snapshot of the stored rows, keyed by id. Each incoming id is removed after
                    // its write, so the map ends up holding only rows absent from the new list.
                    List<FbNotification> oldItems = getAllNotifications(helper);

                    HashMap<String, FbNotification> oldItemsMap = new HashMap<String, FbNotification>();
                    for (FbNotification item : oldItems) {
                        oldItemsMap.put(item.getNotificationId(), item);
                    }

                    String newKey;
                    for (FbNotification item : notifications) {
                        newKey = item.getNotificationId();

                        if (oldItemsMap.containsKey(newKey)) {
                            dao.update(item);
                        } else {
                            dao.create(item);
                        }
                        oldItemsMap.remove(newKey);
                    }

                    if (deleteLocally) {
                        // Now loop through the remaining entries in the Map
                        // and delete them from the local cache
                        for (FbNotification notification : oldItemsMap.values()) {
                            // Leftover type 0 rows are always deleted; leftovers of other types
                            // are deleted only once they pass the age check.
                            if (notification.type == 0
                                    || AppUtils.hasElapsed(notification.getTime(), 86280000L)) {
                                dao.delete(notification);
                            }
                        }
                    }
                    return null;
                };
            });
        }
    }

    /**
     * Returns the last non-empty numeric segment after splitting on slashes and question marks,
     * skipping index 0. Returns null when there is none or the url is null.
     */
    private String findLastNumericSegment() {
        if (url != null) {
            String[] splitUrl = url.split("[/?]+");
            for (int i = splitUrl.length - 1; i > 0; i--) {
                String urlSection = splitUrl[i];
                if (urlSection != null && urlSection.length() > 0 && AppUtils.isNumeric(urlSection)) {
                    return urlSection;
                }
            }
        }
        return null;
    }

    /**
     * Returns the segment just before the last posts segment, so a path name/posts/456 gives name.
     * Returns null when no posts segment appears past index 0.
     */
    public final String getPostId() {
        if (url != null) {
            String[] splitUrl = url.split("[/?]+");
            for (int i = splitUrl.length - 1; i > 0; i--) {
                String urlSection = splitUrl[i];
                if (urlSection != null && urlSection.equals("posts")) {
                    return splitUrl[--i];
                }
            }
        }
        return null;
    }

    /**
     * Splits on single slashes and returns pages when any segment equals it exactly; otherwise it
     * returns null and objectType stays null.
     */
    private String inferObjectType() {
        String result = null;
        if (url != null) {
            for (String urlSection : url.split("/")) {
                if (urlSection != null && urlSection.equals("pages")) {
                    return "pages";
                }
            }
        }
        return result;
    }

    /**
     * Each preference defaults to true, so a type is hidden only when its own preference is
     * switched off. Type 0 and any code outside 1 to 5 are always shown.
     */
    public final boolean shouldShow(final SharedPreferences prefs) {
        boolean showBirthdays = prefs.getBoolean("pref_alert_birthdays", true);
        boolean showMessages = prefs.getBoolean("pref_alert_messages", true);
        boolean showFriendReqs = prefs.getBoolean("pref_alert_friend_requests", true);
        boolean showEventInvs = prefs.getBoolean("pref_event_invites", true);
        boolean showGroupInvs = prefs.getBoolean("pref_group_invites", true);

        return !(!showBirthdays && 2 == type) && !(!showMessages && 1 == type) && !(!showFriendReqs && 3 == type)
                && !(!showEventInvs && 5 == type) && !(!showGroupInvs && 4 == type);
    }
}
