/*
 * Holds an id and name pair for one entry in a JSON "data" array and returns them through the
 * IGraphObject getters. parseList turns the response text into a JSONObject with Util.parseJson,
 * walks the array and hands each element to parseResult, which builds one instance per object.
 */
package uk.co.senab.blueNotifyFree.model;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements IGraphObject {

	private static final long serialVersionUID = -5744228393376420854L;
	
	private String id;
	private String name;
	
	public SearchResult(String id, String name) {
		this.name = name;
		this.id = id;
	}
	
	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public final String getId() {
		return id;
	}

	/**
	 * Returns null, not an empty list, when the data array is empty. A JSONException is printed
	 * and the entries added before it are returned; FacebookError is not caught here.
	 */
	public static ArrayList<SearchResult> parseList(String response) throws FacebookError {
		ArrayList<SearchResult> results = new ArrayList<SearchResult>();

		try {
			JSONObject jsonObject = Util.parseJson(response);
			JSONArray friendsArray = jsonObject.getJSONArray("data");

			if (friendsArray.length() == 0) {
				results = null;
			} else {
				final int length = friendsArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject resultObject = friendsArray.getJSONObject(i);
					SearchResult result = parseResult(resultObject);
					results.add(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	private static SearchResult parseResult(JSONObject resultObject) {
		SearchResult result = null;

		try {
			String id = resultObject.getString("id");
			String name = resultObject.getString("name");
			result = new SearchResult(id, name);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

}
