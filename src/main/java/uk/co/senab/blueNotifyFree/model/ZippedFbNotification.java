/*
 * Maps one row of the ORMLite zipped_notification table: a title and body stored under a filtered
 * id string. The integer id is generated by the database, so objects built with the three-argument
 * constructor hold 0 there until ORMLite assigns it on create.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "zipped_notification")
public class ZippedFbNotification implements Serializable {

	private static final long serialVersionUID = 5293188321452685764L;

	private static final String COL_FILTERED_ID = "filtered_id";
	private static final String COL_BODY = "body";
	private static final String COL_TITLE = "title";
	private static final String COL_ID = "id";

	@DatabaseField(columnName = COL_ID, generatedId = true)
	private int id;

	/**
	 * Declared unique, so the database rejects a second row with the same filtered id.
	 */
	@DatabaseField(columnName = COL_FILTERED_ID, unique = true)
	private String filteredId;

	@DatabaseField(columnName = COL_TITLE)
	private String title;

	@DatabaseField(columnName = COL_BODY)
	private String body;

	public ZippedFbNotification() {
		// ORMLite needs a no-arg constructor
	}

	/**
	 * @param id_filtered
	 * @param title
	 * @param body
	 */
	public ZippedFbNotification(String id_filtered, String title, String body) {
		super();
		this.filteredId = id_filtered;
		this.title = title;
		this.body = body;
	}
}
