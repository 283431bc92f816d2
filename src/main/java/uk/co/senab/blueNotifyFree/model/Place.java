/*
 * Represents a place from a Graph API places response: id, name, optional category and a
 * coordinate pair. parsePlaces reads the "data" array through parsePlace, which builds an android
 * Location and passes it to the constructor. toLocation turns the stored coordinates back into a
 * Location.
 */
package uk.co.senab.blueNotifyFree.model;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements IGraphObject {
    private static final long serialVersionUID = -3998177274943001927L;

    private String id;
    private String name;
    private String category;
    private double latitude;
    private double longitude;

    /**
     * A null location leaves latitude and longitude at 0.0 instead of failing.
     */
    public Place(String id, String name, String category, Location location) {
        this.id = id;
        this.name = name;
        this.category = category;

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final String getCategory() {
        return category;
    }

    /**
     * Returns a new Location on every call, with provider name "Flow" and only latitude and
     * longitude set.
     */
    public final Location toLocation() {
        final Location l = new Location("Flow");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    /**
     * An empty "data" array returns null, while a missing "data" returns the empty list already
     * created. A non-object element ends parsing and returns the places read so far.
     */
    public static List<Place> parsePlaces(JSONObject graphResponse) {
        List<Place> places = null;
        try {
            places = new ArrayList<Place>();
            JSONArray results = graphResponse.getJSONArray("data");

            if (results.length() == 0) {
                // Return null
                places = null;
            } else {
                for (int i = 0, count = results.length(); i < count; i++) {
                    Place place = parsePlace(results.getJSONObject(i));
                    if (place != null) {
                        places.add(place);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }

    /**
     * Returns null if name, id, location or its latitude or longitude is missing, so parsePlaces
     * skips that entry. Only category is optional, and it stays null when absent.
     */
    private static Place parsePlace(JSONObject object) {
        Place place = null;

        try {
            String name = object.getString("name");
            String id = object.getString("id");
            String category = object.optString("category", null);

            JSONObject locObj = object.getJSONObject("location");
            double lat = locObj.getDouble("latitude");
            double lng = locObj.getDouble("longitude");

            Location location = new Location("Flow");
            location.setLatitude(lat);
            location.setLongitude(lng);

            place = new Place(id, name, category, location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return place;
    }
}
