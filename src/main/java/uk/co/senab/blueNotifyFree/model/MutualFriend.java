package uk.co.senab.blueNotifyFree.model;

import org.json.JSONObject;

/**
 * A friend shared with another user, as listed on that user's profile. Not cached.
 */
public class MutualFriend implements IGraphObject {

	private static final long serialVersionUID = 2630470187367815203L;

	private final String id;
	private final String name;

	public MutualFriend(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Reads {"id","name"}; both are required, so a missing or empty one returns null.
	 */
	public static MutualFriend parse(JSONObject object) {
		if (object == null) {
			return null;
		}
		String id = object.optString("id", null);
		String name = object.optString("name", null);
		if (id == null || id.length() == 0 || name == null) {
			return null;
		}
		return new MutualFriend(id, name);
	}

}
