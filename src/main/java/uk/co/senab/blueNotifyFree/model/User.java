/*
 * Maps one row of the ORMLite "friend" table holding a person's profile, with the birthday stored
 * as milliseconds or -1 when unknown. parseUser builds an instance from a JSON object, and
 * parseList runs it over a "data" array, tagging each as type 1. The type column splits rows:
 * findAll and findBirthdays read type 1, findOwner reads type 2, and saveAll replaces every row
 * except type 2 ones. All database access goes through the helper's user Dao.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "friend")
public class User implements Comparable, IGraphObject {

	private static final long serialVersionUID = -8651895380503198760L;

	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "f_name")
	private String firstName;

	@DatabaseField(columnName = "l_name")
	private String lastName;

	@DatabaseField(columnName = "quotes_text")
	private String quotes;

	@DatabaseField(columnName = "bio_text")
	private String bio;

	@DatabaseField(columnName = "about_text")
	private String about;

	/**
	 * Package-private so saveAll can read it directly; parseUser stores 0 here when the JSON has
	 * no updated_time.
	 */
	@DatabaseField(columnName = "last_updated")
	long lastUpdated;

	@DatabaseField(columnName = "r_status")
	private String relationshipStatus;

	@DatabaseField(columnName = "sig_other_id")
	private String significantOtherId;

	@DatabaseField(columnName = "sig_other_name")
	private String significantOtherName;

	@DatabaseField(columnName = "email")
	private String emailAddress;

	@DatabaseField(columnName = "website")
	private String website;

	/**
	 * 1 for entries from parseList and for the rows findAll and findBirthdays return; 2 for the
	 * owner row that findOwner reads and saveAll keeps.
	 */
	@DatabaseField(columnName = "type")
	private int type;

	/**
	 * Milliseconds from Calendar, or -1 when no usable birthday was given; every birthday getter
	 * checks for -1 before reading it.
	 */
	@DatabaseField(columnName = "birthday")
	private long birthday;

	@Override
	public int compareTo(Object another) {
		final User anotherUser = (User) another;
		return name.compareTo(anotherUser.name);
	}

	public User() {
		// Needed by ORMLite
	}

	public User(String id, String name, String firstName, String lastName, String birthday,
		long lastUpdated, String about, String bio, String quotes,
		String relationshipStatus, String significantOtherId, String significantOtherName,
		String emailAddress, String website, int type) {
		this.id = id;
		this.name = name;
		this.firstName = firstName;
		this.lastName = lastName;
		this.quotes = quotes;
		this.bio = bio;
		this.about = about;
		this.lastUpdated = lastUpdated;
		this.relationshipStatus = relationshipStatus;
		this.significantOtherId = significantOtherId;
		this.significantOtherName = significantOtherName;
		this.emailAddress = emailAddress;
		this.website = website;
		this.type = type;

		// The text is read as month/day with an optional /year: "3/15/1990" sets month index 2,
		// day 15 and year 1990 at hour 12, while "3/15" keeps the current year. Minutes, seconds
		// and milliseconds keep the current time's values, null or slash-free text leaves -1, and
		// a non-numeric part throws NumberFormatException.
		this.birthday = -1;
		if (birthday != null) {
			Calendar cal = Calendar.getInstance();

			String[] parts = birthday.split("/");
			if (parts.length >= 2) {
				cal.set(Calendar.MONTH, Integer.parseInt(parts[0]) - 1);
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]));
				cal.set(Calendar.HOUR_OF_DAY, 12);

				if (parts.length == 3) {
					cal.set(Calendar.YEAR, Integer.parseInt(parts[2]));
				}

				this.birthday = cal.getTimeInMillis();
			}
		}
	}

	@Override
	public final String getId() {
		return id;
	}

	public final long getLastUpdated() {
		return lastUpdated;
	}

	public final String getAbout() {
		return about;
	}

	public final String getBio() {
		return bio;
	}

	public final String getQuotes() {
		return quotes;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final String getLastName() {
		return lastName;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final long getBirthday() {
		return birthday;
	}
	
	/**
	 * The pattern built inside is "%02d", so month 3 and day 5 of 1990 give "1990-03-05"; null
	 * comes back when birthday is -1.
	 */
	public final String getBirthdayText() {
		String text = null;
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);
			String sPattern = String.format("%%0%dd", 2);
			text = cal.get(Calendar.YEAR) + "-";
			text += String.format(sPattern, cal.get(Calendar.MONTH) + 1) + "-";
			text += String.format(sPattern, cal.get(Calendar.DAY_OF_MONTH));
		}
		return text;
	}

	/**
	 * Returns 1 to 12, since Calendar months count from 0, or -1 when no birthday is stored.
	 */
	public final int getBirthMonth() {
		int month = -1;
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);
			month = cal.get(Calendar.MONTH) + 1;
		}
		return month;
	}

	public final int getBirthDayOfMonth() {
		int day = -1;
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		return day;
	}

	/**
	 * For a birthday given without a year this returns the year that was current when the
	 * constructor ran.
	 */
	public final int getBirthYear() {
		int year = -1;
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);
			year = cal.get(Calendar.YEAR);
		}
		return year;
	}

	public final String getRelationshipStatus() {
		return relationshipStatus;
	}

	public final String getSignificantOtherId() {
		return significantOtherId;
	}

	public final String getSignificantOtherName() {
		return significantOtherName;
	}

	public final String getEmailAddress() {
		return emailAddress;
	}

	public final String getWebsite() {
		return website;
	}

	public final int getType() {
		return type;
	}

	/**
	 * A missing "data" key returns the empty list made just before it, an empty array returns
	 * null, and a JSONException partway through returns the users added so far. Objects that
	 * parseUser rejects are skipped.
	 */
	public static ArrayList<User> parseList(JSONObject response) {
		ArrayList<User> friends = null;

		try {
			friends = new ArrayList<User>();
			JSONArray friendsArray = response.getJSONArray("data");

			if (friendsArray.length() == 0) {
				friends = null;
			} else {
				final int length = friendsArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject friend = friendsArray.getJSONObject(i);
					User user = parseUser(friend, 1);
					if (user != null) {
						friends.add(user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return friends;
	}

	/**
	 * Only id and name are required: without either, the JSONException is caught and null comes
	 * back. Other fields are null when absent, lastUpdated is 0, and the significant other's id
	 * and name use optString without a fallback, so a missing key there gives an empty string.
	 */
	public static User parseUser(JSONObject user, int type) {
		User returnUser = null;

		try {
			String id = user.getString("id");
			String name = user.getString("name");
			String firstName = user.optString("first_name", null);
			String lastName =  user.optString("last_name", null);

			String birthday = null;
			if (user.has("birthday")) {
				birthday = user.getString("birthday");
			}

			String about = null;
			if (user.has("about")) {
				about = user.getString("about");
			}

			String bio = null;
			if (user.has("bio")) {
				bio = user.getString("bio");
			}

			String quotes = null;
			if (user.has("quotes")) {
				quotes = user.getString("quotes");
			}

			long lastUpdated = 0;
			if (user.has("updated_time")) {
				lastUpdated = AppUtils.parseUpdatedTime(user, true);
			}

			String relationshipStatus = null;
			if (user.has("relationship_status")) {
				relationshipStatus = user.getString("relationship_status");
			}

			String significantOtherId = null;
			String significantOtherName = null;
			if (user.has("significant_other")) {
				JSONObject soObj = user.getJSONObject("significant_other");
				significantOtherId = soObj.optString("id");
				significantOtherName = soObj.optString("name");
			}

			String email = user.optString("email", null);
			String website = user.optString("website", null);

			returnUser = new User(id, name, firstName, lastName, birthday, lastUpdated, about,
				bio, quotes, relationshipStatus, significantOtherId, significantOtherName,
				email, website, type);

		} catch (JSONException e) {
			e.printStackTrace();
			returnUser = null;
		}

		return returnUser;
	}

	/**
	 * A null id returns null without touching the database; queryForId also gives null when no row
	 * matches.
	 */
	public static User findById(DatabaseHelper helper, String id) throws SQLException {
		if (id == null) return null;
		return helper.getUserDao().queryForId(id);
	}

	public static List<User> findAll(DatabaseHelper helper) throws SQLException {
		return queryByType(helper, 1);
	}

	/**
	 * Takes the first type 2 row in name order; null when helper is null or no such row exists.
	 */
	public static User findOwner(DatabaseHelper helper) throws SQLException {
		User userOwner = null;
		if (helper != null) {
			List<User> results = queryByType(helper, 2);
			if (results.size() > 0) {
				userOwner = results.get(0);
			}
		}
		return userOwner;
	}

	/**
	 * Rows of one type ordered by name ascending; returns null rather than an empty list when
	 * helper is null, which findAll passes on.
	 */
	private static List<User> queryByType(DatabaseHelper helper, int searchType) throws SQLException {
		if (helper == null) return null;
		Dao<User, String> dao = helper.getUserDao();
		QueryBuilder<User, String> qb =  dao.queryBuilder();
		qb.orderBy("name", true).where().eq("type", searchType);
		return dao.query(qb.prepare());
	}

	/**
	 * Ordering is by the full stored milliseconds, so birth year counts and yearless birthdays
	 * sort by the year they were parsed in. Returns null only when helper is null.
	 */
	public static List<User> findBirthdays(DatabaseHelper helper) throws SQLException {
		List<User> users = null;
		if (helper != null) {
			Dao<User, String> dao = helper.getUserDao();
			users = new ArrayList<User>(200);
			QueryBuilder<User, String> qb =  dao.queryBuilder();
			qb.orderBy("birthday", true).where().eq("type", 1)
					.and().ne("birthday", -1);
			users.addAll(dao.query(qb.prepare()));
		}
		return users;
	}

	/**
	 * A null helper returns without writing. Users are created with whatever type they carry, and
	 * an id already held by a kept type 2 row makes that create fail on the primary key.
	 */
	public static void saveAll(final DatabaseHelper helper, final List<User> users) throws SQLException {
		if (helper == null) return;
		final Dao<User, String> dao = helper.getUserDao();
		final boolean deleteFirst = true;

		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				HashMap<String, User> idsToRemove = null;
				if (deleteFirst) {
					// With deleteFirst fixed to true, every row but the type 2 owner rows goes before
					// the new list is inserted.
					DeleteBuilder<User, String> db = dao.deleteBuilder();
					db.where().ne("type", 2);
					dao.delete(db.prepare());
				} else {
					// Map the existing users by id
					List<User> oldUsers = findAll(helper);
					idsToRemove = new HashMap<String, User>();
					for (User user : oldUsers) {
						idsToRemove.put(user.getId(), user);
					}
				}

				// The other rows were just deleted, so every user goes through create. Users must not
				// repeat an id, since id is the primary key.
				for (User user : users) {
					String id = user.getId();
					
					if (idsToRemove != null && idsToRemove.containsKey(id)) {
						User oldUser = idsToRemove.get(id);
						if (user.lastUpdated != oldUser.getLastUpdated()) {
							dao.update(user);
						}
					} else {
						dao.create(user);
					}

					if (idsToRemove != null) {
						idsToRemove.remove(id);
					}
				}				

				return null;
			}
		});		
	}

	/**
	 * Checks for an existing row by id, then updates or creates; the lookup and the write are two
	 * separate statements with no transaction around them. A null helper or user returns without
	 * writing.
	 */
	public static void save(DatabaseHelper helper, User user) throws SQLException {
		if (helper == null || user == null) return;		
		Dao<User, String> dao = helper.getUserDao();

		if (findById(helper, user.id) != null) {
			dao.update(user);
		} else {
			dao.create(user);
		}
	}

	@Override
	public String toString() {
		return name;
	}

}
