/*
 * Represents an event parsed from JSON, with its invitees split into four maps keyed by user id:
 * no reply, maybe, attending and declined. Nothing here is stored in the database.
 * getAttendingStatus returns 0 for attending, 1 for declined, 2 for unsure and 3 for not replied.
 * It prefers the "rsvp_status" captured at parse time and otherwise searches the maps. Start and
 * end times are turned into milliseconds during parsing.
 */
package uk.co.senab.blueNotifyFree.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.AppUtils;

public class Event implements IGraphObject {
    private static final long serialVersionUID = -8434928025696221916L;

    private String id;
    private String name;
    private String description;
    private String location;
    private String ownerId;
    private String ownerName;
    private long startTime;
    private long endTime;
    private long updatedTime;

    /**
     * -1 means the JSON had no "rsvp_status". Only then does getAttendingStatus search the
     * attendee maps.
     */
    private int selfAttending = -1;

    /**
     * Each map stays null when its key is absent from the JSON or its list is empty.
     */
    private HashMap<String, Attendee> noReply;
    private HashMap<String, Attendee> maybe;
    private HashMap<String, Attendee> attending;
    private HashMap<String, Attendee> declined;

    public Event(String id, String name, String ownerId, String ownerName, String description,
                 long startTime, long endTime, long updatedTime, String location, int selfAttending) {
        this.id = id;
        this.name = name;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = location;
        this.updatedTime = updatedTime;
        this.selfAttending = selfAttending;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final String getOwnerName() {
        return this.ownerName;
    }

    public final String getDescription() {
        return this.description;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final String getLocation() {
        return this.location;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    // 0 = attending, 1 = declined, 2 = unsure, 3 = not replied
    public final int getAttendingStatus(String userId) {
        // Once selfAttending is set, every userId gets the same answer.
        if (this.selfAttending != -1) {
            return this.selfAttending;
        }

        // attending is checked first, then declined, then maybe, so a user present in several maps
        // gets the first match. The noReply map is never consulted, and any user not found falls
        // through to 3.
        if (null != this.attending && this.attending.containsKey(userId)) {
            return 0;
        } else if (null != this.declined && this.declined.containsKey(userId)) {
            return 1;
        } else if (null != this.maybe && this.maybe.containsKey(userId)) {
            return 2;
        }

        return 3;
    }

    public final HashMap<String, Attendee> getNoReplyAttendees() {
        return noReply;
    }

    public final HashMap<String, Attendee> getAttendingAttendees() {
        return attending;
    }

    public final HashMap<String, Attendee> getMaybeAttendees() {
        return maybe;
    }

    public final HashMap<String, Attendee> getDeclinedAttendees() {
        return declined;
    }

    /**
     * An empty "data" array gives null. A missing array is caught and returns an empty list.
     * Events that fail to parse are left out.
     */
    public static List<Event> parseEvents(final JSONObject response) {
        ArrayList<Event> events = null;
        try {
            events = new ArrayList<Event>();
            JSONArray data = response.getJSONArray("data");

            if (data.length() == 0) {
                events = null;
            } else {
                int len = data.length();
                for (int i = 0; i < len; i++) {
                    Event p = parseEvent(data.getJSONObject(i));

                    if (p != null) {
                        events.add(p);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return events;
    }

    /**
     * Requires "name", "id", "start_time" and "end_time". Owner, description, location, updated
     * time and the four attendee lists are optional. A JSONException anywhere, including inside an
     * attendee list, discards the whole event.
     */
    public static Event parseEvent(final JSONObject json) {
        Event event = null;

        try {
            String id = null;
            String name = null;
            String description = null;
            String location = null;
            String ownerId = null;
            String ownerName = null;
            long startTime = 0;
            long endTime = 0;
            long updatedTime = 0;
            int selfAttending = -1;

            if (json.has("owner")) {
                JSONObject ownerObj = json.getJSONObject("owner");
                ownerId = ownerObj.getString("id");
                ownerName = ownerObj.getString("name");
            }

            name = json.getString("name");
            id = json.getString("id");

            if (json.has("description")) {
                description = json.getString("description");
            }

            // The value is read as seconds and converted to milliseconds here; 1300000000 becomes
            // 1300000000000.
            startTime = json.getLong("start_time") * 1000L;

            endTime = json.getLong("end_time") * 1000L;

            if (json.has("updated_time")) {
                updatedTime = AppUtils.parseUpdatedTime(json, true);
            }

            if (json.has("location")) {
                location = json.getString("location");

            }

            // attending maps to 0, declined to 1 and unsure to 2. Any other value maps to 3.
            if (json.has("rsvp_status")) {
                String value = json.getString("rsvp_status");
                if ("attending".equals(value)) {
                    selfAttending = 0;
                } else if ("declined".equals(value)) {
                    selfAttending = 1;
                } else if ("unsure".equals(value)) {
                    selfAttending = 2;
                } else {
                    selfAttending = 3;
                }
            }

            event = new Event(id, name, ownerId, ownerName, description, startTime, endTime,
                    updatedTime, location, selfAttending);

            // Now parse Attendees
            if (json.has("noreply")) {
                JSONArray arr = json.getJSONObject("noreply").getJSONArray("data");
                event.noReply = parseAttendees(arr);
            }
            if (json.has("maybe")) {
                JSONArray arr = json.getJSONObject("maybe").getJSONArray("data");
                event.maybe = parseAttendees(arr);
            }
            if (json.has("attending")) {
                JSONArray arr = json.getJSONObject("attending").getJSONArray("data");
                event.attending = parseAttendees(arr);
            }
            if (json.has("declined")) {
                JSONArray arr = json.getJSONObject("declined").getJSONArray("data");
                event.declined = parseAttendees(arr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The event may already exist when an attendee list throws, so it is cleared
            // explicitly to return null.
            event = null;
        }

        return event;
    }


    /**
     * Gives null for a null or empty array. Entries lacking "id" or "name" are skipped one at a
     * time, and a repeated id keeps the later name.
     */
    private static HashMap<String, Event.Attendee> parseAttendees(final JSONArray array) {
        if (null == array || array.length() == 0) {
            return null;
        }

        HashMap<String, Event.Attendee> map = new HashMap<String, Event.Attendee>();

        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                String id = json.getString("id");
                String name = json.getString("name");

                map.put(id, new Event.Attendee(id, name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * An id and name pair. Because it implements IGraphObject, an attendee can be passed to
     * Favourite.addGraphObjectAsFavourite.
     */
    public static class Attendee implements IGraphObject {
        private static final long serialVersionUID = 4808827456303948517L;

        private String userId;
        private String userName;

        public Attendee(String id, String name) {
            userId = id;
            userName = name;
        }

        @Override
        public final String getId() {
            return userId;
        }

        @Override
        public final String getName() {
            return userName;
        }
    }
}
