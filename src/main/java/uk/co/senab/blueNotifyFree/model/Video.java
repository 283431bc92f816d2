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
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "video")
public class Video implements Serializable {

	private static final long serialVersionUID = 2932110176754401987L;

	private List<PhotoTag> tags = null;

	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "caption")
	private String caption;

	@DatabaseField(canBeNull = false, columnName = "thumb_url")
	private String srcThumb;

	@DatabaseField(canBeNull = false, columnName = "video_url")
	private String srcFull;

	@DatabaseField(canBeNull = false, columnName = "owner_id")
	private String ownerId;

	/**
	 * Seconds, not milliseconds: getDate multiplies by 1000.
	 */
	@DatabaseField(columnName = "updated_time")
	private long updated;

	public Video() {
		// ORMLite needs a no-arg constructor
	}

	/**
	 * srcSmall goes to the thumbnail column and srcBig to the video column. The caption passes
	 * through AppUtils.cleanText.
	 */
	public Video(String ownerId, String id, String caption, String srcSmall,
			String srcBig, long updated) {
		this.id = id;
		this.caption = AppUtils.cleanText(caption);
		this.srcThumb = srcSmall;
		this.srcFull = srcBig;
		this.ownerId = ownerId;
		this.updated = updated;
	}

	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}

	/**
	 * @return the caption
	 */
	public final String getCaption() {
		return caption;
	}

	/**
	 * @return the srcFull
	 */
	public final String getSrcFull() {
		return srcFull;
	}

	/**
	 * @return the date
	 */
	public final Date getDate() {
		// For example, 1000 seconds becomes 1000000 milliseconds.
		return new Date(updated * 1000);
	}

	/**
	 * Create a full list of videos from a JSONObject
	 * @param response - JSONObject to parse
	 */
	public static List<Video> parseList(JSONObject response) {
		// Returns null for an empty "data" array. Unparsable entries are skipped, and on a
		// JSONException the entries collected so far are returned.
		List<Video> videos = null;

		try {
			videos = new ArrayList<Video>();
			JSONArray videoArray = response.getJSONArray("data");

			if (videoArray.length() == 0) {
				videos = null;
			} else {
				final int length = videoArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject video = videoArray.getJSONObject(i);
					Video parsedVideo = parseVideo(video);
					if (parsedVideo != null) {
						videos.add(parsedVideo);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return videos;
	}

	public static Video parseVideo(JSONObject video) {
		Video returnVid = null;

		try {
			String ownerId = null;
			if (video.has("from")) {
				ownerId = video.getJSONObject("from").getString("id");
			}

			// "id", "source" and "picture" are required. A missing "name" gives an empty caption,
			// and a missing "from" leaves the owner null.
			String thisId = video.getString("id");
			String caption = video.optString("name");
			String fullSrc = video.getString("source");
			String thumbSrc = video.getString("picture");
			long updated = AppUtils.parseUpdatedTime(video, false);

			returnVid = new Video(ownerId, thisId, caption, thumbSrc, fullSrc, updated);
		} catch (JSONException e) {
			e.printStackTrace();
			returnVid = null;
		}

		return returnVid;
	}

	public static List<Video> findByOwner(DatabaseHelper helper, String ownerId)
			throws SQLException {
		if (helper == null) return null;
		Dao<Video, String> dao = helper.getVideoDao();
		QueryBuilder<Video, String> qb =  dao.queryBuilder();
		// Newest first.
		qb.orderBy("updated_time", false).where().eq("owner_id", ownerId);
		return dao.query(qb.prepare());
	}

	public static Video findById(DatabaseHelper helper, String id) throws SQLException {
		if (helper == null) return null;
		return helper.getVideoDao().queryForId(id);
	}

	public static void save(DatabaseHelper helper, final Video video) throws SQLException {
		if (helper == null) return;
		final Dao<Video, String> dao = helper.getVideoDao();

		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				dao.createOrUpdate(video);
				return null;
			}
		});
	}

	/**
	 * Makes the stored videos of userId match the list: known ids are updated, new ones created,
	 * and stored ones absent from the list deleted.
	 */
	public static void saveAll(final DatabaseHelper helper, final String userId,
			final List<Video> videos) throws SQLException {
		if (helper == null) return;
		final Dao<Video, String> dao = helper.getVideoDao();

		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				List<Video> vids = findByOwner(helper, userId);

				// Only rows already stored under userId count as existing. A video whose id is
				// stored under another owner goes to createOrUpdate and is updated there.
				HashMap<String, Video> idsToRemove = new HashMap<String, Video>();
				for (Video video : vids) {
					idsToRemove.put(video.getId(), video);
				}

				for (Video video : videos) {
					String id = video.getId();

					if (idsToRemove.containsKey(id)) {
						dao.update(video);
					} else {
						dao.createOrUpdate(video);
					}

					// Removing the id marks it as kept, so the loop below deletes only rows
					// missing from the new list. An id repeated in videos reaches createOrUpdate
					// the second time.
					idsToRemove.remove(id);
				}

				for (Video video : idsToRemove.values()) {
					dao.delete(video);
				}

				return null;
			}
		});		
	}
}
