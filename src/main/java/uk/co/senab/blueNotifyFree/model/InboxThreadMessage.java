package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

/**
 * One message of an inbox thread, keyed by message id and stored per thread. Times are in
 * milliseconds.
 */
@DatabaseTable(tableName = "inbox_thread_message")
public class InboxThreadMessage implements Serializable {

	private static final long serialVersionUID = 6307355928116094911L;

	/** Messages fetched per request. */
	private static final int PAGE_SIZE = 25;

	@DatabaseField(id = true, columnName = "id")
	private String id; // message_id

	@DatabaseField(columnName = "thread_id", index = true)
	private String threadId;

	@DatabaseField(columnName = "author_id")
	private String authorId;

	@DatabaseField(columnName = "author_name")
	private String authorName;

	@DatabaseField(columnName = "body")
	private String body;

	@DatabaseField(columnName = "created_time")
	private long createdTime;

	@DatabaseField(columnName = "attachment", dataType = DataType.SERIALIZABLE)
	private PostMedia attachment;

	public InboxThreadMessage() {
		// Needed by ORMLite
	}

	public InboxThreadMessage(String id, String threadId, String authorId,
			String authorName, String body, long createdTime,
			PostMedia attachment) {
		this.id = id;
		this.threadId = threadId;
		this.authorId = authorId;
		this.authorName = authorName;
		this.body = body;
		this.createdTime = createdTime;
		this.attachment = attachment;
	}

	public final String getId() {
		return id;
	}

	public final String getAuthorId() {
		return authorId;
	}

	public final String getAuthorName() {
		return authorName;
	}

	public final String getBody() {
		return body;
	}

	public final long getCreatedTime() {
		return createdTime;
	}

	/** The attached link or media, or null. */
	public final PostMedia getAttachment() {
		return attachment;
	}

	/**
	 * The FQL multi-query for the newest messages of the thread sent before the given time (ms):
	 * "messages" rows of the message table and "names" of their authors from profile. The time is
	 * rounded up to whole seconds, so a load at "now" keeps a message sent in the current second.
	 */
	public static String buildQuery(String threadId, long before) {
		long seconds = (before + 999) / 1000;
		String thread = threadId.matches("\\d+") ? threadId : "'" + threadId.replace("'", "") + "'";
		try {
			JSONObject queries = new JSONObject();
			queries.put("messages", "SELECT message_id, thread_id, author_id, body, created_time, attachment"
					+ " FROM message WHERE thread_id = " + thread + " AND created_time < " + seconds
					+ " ORDER BY created_time DESC LIMIT " + PAGE_SIZE);
			queries.put("names", "SELECT id, name FROM profile WHERE id IN (SELECT author_id FROM #messages)");
			return queries.toString();
		} catch (JSONException e) {
			// Only thrown for non-finite numbers or null names
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the reply of buildQuery: {"data":[{"name":"messages","fql_result_set":[rows]},
	 * {"name":"names","fql_result_set":[{id,name}]}]}. A single-query reply {"data":[rows]} is read
	 * too. Rows need author_id and created_time; message_id is made up from those when missing.
	 */
	public static List<InboxThreadMessage> parseMessages(JSONObject response,
			String threadId) throws JSONException {
		JSONArray data = response.getJSONArray("data");
		JSONArray rows = data;
		HashMap<String, String> names = new HashMap<String, String>();
		for (int i = 0, z = data.length(); i < z; i++) {
			JSONObject set = data.optJSONObject(i);
			if (set == null || !set.has("fql_result_set")) {
				continue;
			}
			JSONArray result = set.getJSONArray("fql_result_set");
			if ("messages".equals(set.optString("name"))) {
				rows = result;
			} else if ("names".equals(set.optString("name"))) {
				for (int j = 0, y = result.length(); j < y; j++) {
					JSONObject profile = result.getJSONObject(j);
					names.put(profile.optString("id"), profile.optString("name", null));
				}
			}
		}

		List<InboxThreadMessage> messages = new ArrayList<InboxThreadMessage>();
		for (int i = 0, z = rows.length(); i < z; i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row == null || row.has("fql_result_set") || !row.has("author_id")
					|| !row.has("created_time")) {
				continue;
			}
			String authorId = row.getString("author_id");
			long createdTime = AppUtils.parseCreatedTime(row, true);
			String id = row.optString("message_id", null);
			if (id == null) {
				id = threadId + "_" + authorId + "_" + createdTime;
			}
			messages.add(new InboxThreadMessage(id, threadId, authorId,
					names.get(authorId), row.optString("body", ""), createdTime,
					parseAttachment(row.optJSONObject("attachment"))));
		}
		return messages;
	}

	/**
	 * FQL attachments look like {"name","href","caption","description","media":[{"type","src",
	 * "href"}]}; a message without one has an empty array, giving null. Graph-style "picture" and
	 * "link" keys are read as well. The type defaults to "link" when there is a link.
	 */
	private static PostMedia parseAttachment(JSONObject attachment) {
		if (attachment == null || attachment.length() == 0) {
			return null;
		}
		JSONArray media = attachment.optJSONArray("media");
		JSONObject first = media != null ? media.optJSONObject(0) : null;
		String picture = first != null ? first.optString("src", null) : attachment.optString("picture", null);
		String link = attachment.optString("href", attachment.optString("link", null));
		if (link == null && first != null) {
			link = first.optString("href", null);
		}
		String type = first != null ? first.optString("type", null) : attachment.optString("type", null);
		if (type == null && link != null) {
			type = "link";
		}
		String name = attachment.optString("name", null);
		if (picture == null && link == null && name == null) {
			return null;
		}
		return new PostMedia(picture, link, name, attachment.optString("description", null),
				attachment.optString("caption", null), type);
	}

	/** The stored messages of the thread, oldest first. */
	public static List<InboxThreadMessage> loadForThread(DatabaseHelper helper,
			String threadId) throws SQLException {
		if (helper == null || threadId == null) {
			return null;
		}
		Dao<InboxThreadMessage, String> dao = helper.getInboxThreadMessageDao();
		QueryBuilder<InboxThreadMessage, String> qb = dao.queryBuilder();
		qb.orderBy("created_time", true);
		qb.where().eq("thread_id", threadId);
		return dao.query(qb.prepare());
	}

	/**
	 * In one transaction, adds the messages to the thread's stored ones (a known id is updated),
	 * so pages of older messages accumulate.
	 */
	public static void saveForThread(final DatabaseHelper helper,
			final List<InboxThreadMessage> messages, final String threadId)
			throws SQLException {
		if (helper == null || messages == null || threadId == null) {
			return;
		}
		final Dao<InboxThreadMessage, String> dao = helper.getInboxThreadMessageDao();
		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				for (InboxThreadMessage message : messages) {
					message.threadId = threadId;
					dao.createOrUpdate(message);
				}
				return null;
			}
		});
	}

}
