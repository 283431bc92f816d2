/*
 * Models a message-inbox thread, parsed from a response made of named result sets and cached in
 * the "inbox_thread" table. parseThreads first builds an id-to-name map from the set named "ids"
 * through parseRecipientNames. It then parses each row of the set named "threads" with
 * parseThread, which looks up the snippet author and the recipients in that map. saveThreads
 * reconciles a parsed list with the rows that getThreads returns, in one transaction, and
 * findOtherRecipient reads the stored recipient map.
 */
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
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.AppUtils;

@DatabaseTable(tableName = "inbox_thread")
public class InboxThread implements Serializable {

	private static final long serialVersionUID = -5072275417265978271L;

	/**
	 * Primary key taken from "thread_id"; saveThreads matches stored and incoming threads on it.
	 */
	@DatabaseField(id = true, columnName = "id")
	private String id; // thread_id

	@DatabaseField(columnName = "subject")
	private String subject;

	@DatabaseField(columnName = "snippet")
	private String snippet;

	@DatabaseField(columnName = "snippet_author_id")
	private String snippetAuthorId;

	@DatabaseField(columnName = "snippet_author_name")
	private String snippetAuthorName;

	@DatabaseField(columnName = "updated_time")
	private long updatedTime;

	@DatabaseField(columnName = "unread")
	private boolean unread;

	@DatabaseField(columnName = "message_count")
	private int messageCount;

	/**
	 * Set from the device clock when the thread is parsed, not read from the response.
	 */
	@DatabaseField(columnName = "last_checked")
	private long lastChecked;

	/**
	 * Stored as one serialized value, so the column can't be queried by recipient. It holds only
	 * recipients whose names were found in the "ids" set.
	 */
	@DatabaseField(columnName = "recipients", dataType = DataType.SERIALIZABLE)
	private HashMap<String, String> recipients;

	public InboxThread() {
		// Needed by ORMLite
	}

	public InboxThread(String id, String subject,
			String snippet, String snippetAuthorId,
			String snippetAuthorName, long updatedTime,
			boolean unread, int messageCount, long lastChecked,
			HashMap<String, String> recipients) {
		super();
		this.id = id;
		this.subject = subject;
		this.snippet = snippet;
		this.snippetAuthorId = snippetAuthorId;
		this.snippetAuthorName = snippetAuthorName;
		this.updatedTime = updatedTime;
		this.unread = unread;
		this.messageCount = messageCount;
		this.lastChecked = lastChecked;
		this.recipients = recipients;
	}

	public final String getId() {
		return id;
	}

	public final String getSnippet() {
		return snippet;
	}

	public final String getSnippetAuthorId() {
		return snippetAuthorId;
	}

	public final long getUpdatedTime() {
		return updatedTime;
	}

	public final HashMap<String, String> getRecipients() {
		return recipients;
	}

	public final String findOtherRecipient(String meId) {
		// Only threads with exactly two recipients have a single other one
		if (recipients == null || recipients.size() != 2) {
			return null;
		}

		// Returns the first key that differs from meId: keys "1" and "2" with meId "1" give "2". A
		// null meId gives null. If meId matches neither key, which key comes back depends on
		// HashMap iteration order.
		for (Map.Entry<String, String> entry : recipients.entrySet()) {
			if (entry != null && entry.getKey() != null && meId != null
					&& !entry.getKey().equals(meId)) {
				return entry.getKey();
			}
		}

		return null;
	}

	/**
	 * Returns null when "data" is empty or the "threads" set has no rows, and an empty list when
	 * no set is named "threads". On a JSON failure it returns the threads parsed so far, or null
	 * if the failure came before the list was made.
	 */
	public static List<InboxThread> parseThreads(JSONObject graphResponse) {
		List<InboxThread> threads = null;
		JSONArray data;
		try {
			data = graphResponse.getJSONArray("data");
			if (data.length() == 0) {
				return null;
			}
			// Names are resolved before the threads loop because parseThread looks up author and
			// recipient names in this map.
			HashMap<String, String> recipientNames = parseRecipientNames(data);
			threads = new ArrayList<InboxThread>();
			int size = data.length();
			for (int i = 0; i < size; i++) {
				JSONObject thread = data.getJSONObject(i);
				String name = thread.getString("name");
				// Only the first set named "threads" is used; the method returns as soon as that
				// set is processed.
				if (name != null && name.equals("threads")) {
					JSONArray threadsData = thread.getJSONArray("fql_result_set");
					if (threadsData.length() == 0) {
						return null;
					}
					int threadsSize = threadsData.length();
					for (int j = 0; j < threadsSize; j++) {
						JSONObject threadObj = threadsData.getJSONObject(j);
						InboxThread inboxThread = parseThread(threadObj,
								recipientNames);
						if (inboxThread != null) {
							threads.add(inboxThread);
						}
					}
					return threads;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return threads;
	}

	private static InboxThread parseThread(JSONObject thread,
			HashMap<String, String> recipientsNamesMap) {
		InboxThread obj = null;
		try {
			// One timestamp per thread, stored as lastChecked.
			long now = System.currentTimeMillis();
			HashMap<String, String> recipientsNames = new HashMap<String, String>();
			// Any missing required key (thread_id, subject, snippet, snippet_author, unread,
			// message_count) jumps to the catch and returns null, which parseThreads skips.
			String id = thread.getString("thread_id");
			String subject = thread.getString("subject");
			String snippet = thread.getString("snippet");
			String snippetAuthor = thread.getString("snippet_author");
			// null when the author's id is not in the "ids" set.
			String snippetAuthorName = recipientsNamesMap.get(snippetAuthor);
			long updatedTime = AppUtils.parseUpdatedTime(thread, true);
			// Any nonzero "unread" value counts as unread.
			boolean unread = thread.getInt("unread") == 0 ? false : true;
			int messageCount = thread.getInt("message_count");
			// optJSONArray returns null for a missing "recipients" key, so such a thread gets an
			// empty map instead of failing.
			JSONArray recipientsIds = thread.optJSONArray("recipients");
			if (recipientsIds != null && recipientsIds.length() > 0) {
				int size = recipientsIds.length();
				for (int j = 0; j < size; j++) {
					String recId = recipientsIds.getString(j);
					// Recipient ids with no name in the map are dropped.
					if (recId != null && recipientsNamesMap.containsKey(recId)) {
						recipientsNames.put(recId, recipientsNamesMap.get(recId));
					}
				}
			}
			obj = new InboxThread(id, subject, snippet, snippetAuthor,
					snippetAuthorName, updatedTime, unread, messageCount, now,
					recipientsNames);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Returns the id-to-name map from the set named "ids". Returns an empty map when there is no
	 * such set or when the set is empty.
	 */
	private static HashMap<String, String> parseRecipientNames(
			JSONArray data) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			int size = data.length();
			for (int i = 0; i < size; i++) {
				JSONObject query = data.getJSONObject(i);
				String name = query.getString("name");
				// The "ids" set is found by its name, not its position, and the first match ends
				// the scan.
				if (name != null && name.equals("ids")) {
					final JSONArray idsData = query
							.getJSONArray("fql_result_set");
					if (idsData.length() == 0) {
						return map;
					}
					final int count = idsData.length();
					for (int j = 0; j < count; j++) {
						JSONObject threadsObj = idsData.getJSONObject(j);
						// If an id appears twice, the later name replaces the earlier one.
						map.put(threadsObj.getString("id"),
								threadsObj.getString("name"));
					}
					return map;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static List<InboxThread> getThreads(DatabaseHelper helper)
			throws SQLException {
		if (helper == null) {
			return null;
		}
		Dao<InboxThread, String> threadDao = helper.getInboxThreadDao();
		QueryBuilder<InboxThread, String> qb = threadDao.queryBuilder();
		// Newest first, by updated_time descending.
		qb.orderBy("updated_time", false);
		return threadDao.query(qb.prepare());
	}

	public static void saveThreads(final DatabaseHelper helper,
			final List<InboxThread> threads) throws SQLException {
		if (helper == null) {
			return;
		}
		final Dao<InboxThread, String> threadDao = helper.getInboxThreadDao();
		// Works like Group.saveGroups in one transaction, except that every existing thread is
		// rewritten, not only changed ones, so lastChecked and unread always take the incoming
		// values.
		helper.runInTransaction(new Callable<Void>() {
			@Override
			@SuppressWarnings({ "synthetic-access" })
			public Void call() throws SQLException {
				List<InboxThread> currentThreads = InboxThread
						.getThreads(helper);
				Map<String, InboxThread> threadsMap = new HashMap<String, InboxThread>();
				for (InboxThread t : currentThreads) {
					threadsMap.put(t.getId(), t);
				}
				for (InboxThread t : threads) {
					String id = t.getId();
					if (threadsMap.containsKey(id)) {
						threadDao.update(t);
					} else {
						threadDao.create(t);
					}
					// After these removals, the map holds only stored threads missing from the new
					// list, and the next loop deletes them.
					threadsMap.remove(id);
				}
				for (InboxThread t : threadsMap.values()) {
					threadDao.delete(t);
				}
				return null;
			}
		});

	}

}
