/*
 * Serializable record of one analytics session that toJson turns into an object with sessionId,
 * startTime, endTime and an events array built from each Event's own toJson.
 */
package com.quaderia.sdk.internal.analytics.events;

import com.quaderia.sdk.internal.events.Event;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    [Session]

    One session of a batch: its id, the times of its start and end events,
    and its events in queue order.
 */

public final class Session implements Serializable {
    public String sessionId;
    public long startTime;
    public long endTime;
    public List events;

    /**
     * Returns null if any put throws JSONException. Each event is written through Event.toJson().
     */
    public final JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            // org.json drops a key whose value is null, so a null sessionId leaves the key out.
            obj.put("sessionId", sessionId);
            obj.put("startTime", startTime);
            obj.put("endTime", endTime);
            JSONArray eventJsonArray = new JSONArray();
            // events must be non-null and hold only Event objects; a null list or another element
            // type throws, because only JSONException is caught.
            Iterator iterator = events.iterator();

            while (iterator.hasNext()) {
                Event event = (Event) iterator.next();
                eventJsonArray.put(event.toJson());
            }

            obj.put("events", eventJsonArray);
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }
}
