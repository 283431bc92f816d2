/*
 * Holds one tag on a photo, with an id, a name and two coordinates, and builds a list of tags from
 * a raw Graph API response string.
 */
package uk.co.senab.blueNotifyFree.model;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTag implements Serializable {
    private static final long serialVersionUID = -8010993536670627451L;

    private String uid, name;
    private double xPerc, yPerc;

    public PhotoTag() {
    }

    public PhotoTag(String uid, String name, double xPerc, double yPerc) {
        this.uid = uid;
        this.name = name;
        this.xPerc = xPerc;
        this.yPerc = yPerc;
    }

    public final String getName() {
        return name;
    }

    public final double getXPerc() {
        return xPerc;
    }

    public final double getYPerc() {
        return yPerc;
    }

    public final String getUid() {
        return uid;
    }

    /**
     * The string is parsed with the Facebook Util.parseJson, and its FacebookError propagates to
     * the caller. A JSONException before the list exists, such as a missing "data", returns null.
     * One inside the loop, such as an element without "id", "name", "x" or "y", returns the tags
     * read before that element.
     */
    public static ArrayList<PhotoTag> parseTags(String graphResponse) throws FacebookError {
        ArrayList<PhotoTag> tags = null;
        try {
            JSONObject jsonObject = Util.parseJson(graphResponse);
            JSONArray results = jsonObject.getJSONArray("data");
            tags = new ArrayList<PhotoTag>();
            for (int i = 0, count = results.length(); i < count; i++) {
                jsonObject = results.getJSONObject(i);
                tags.add(new PhotoTag(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject
                        .getDouble("x"), jsonObject.getDouble("y")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tags;
    }
}
