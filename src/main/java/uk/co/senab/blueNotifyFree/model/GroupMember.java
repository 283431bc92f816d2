/*
 * Holds an id and a name built from a JSON response's "data" array: parseMembers loops over the
 * array and passes each element to parseMember. Nothing here is stored in the database.
 */
package uk.co.senab.blueNotifyFree.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember implements IGraphObject {

	private static final long serialVersionUID = 8526159664348654955L;

	private String id;

	private String name;

	public GroupMember(String id, String name) {
		super();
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

	/**
	 * A missing "data" array gives an empty list, an empty array gives null, and a failure partway
	 * through gives what was parsed so far.
	 */
	public static List<GroupMember> parseMembers(JSONObject graphResponse) {
		List<GroupMember> list = new ArrayList<GroupMember>();
		JSONArray groups;
		try {
			groups = graphResponse.getJSONArray("data");
			if (groups.length() == 0) {
				return null;
			}
			int size = groups.length();
			for (int i = 0; i < size; i++) {
				// No null check here: an element without a readable "id" or "name" is added as
				// null, so callers may find null entries.
				list.add(parseMember(groups.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static GroupMember parseMember(JSONObject group) {
		GroupMember obj = null;
		try {
			String id = group.getString("id");
			String name = group.getString("name");
			obj = new GroupMember(id, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
