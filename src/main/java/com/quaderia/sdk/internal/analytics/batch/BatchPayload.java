/*
 * Carries the fields of one upload batch and renders them as JSON through toJson. hashCode is
 * computed from that JSON text, so both depend on the same fields.
 */
package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.events.Session;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    [BatchPayload]

    This class holds the information that composes a batch,
    serialized as JSON by toJson().
 */

public final class BatchPayload implements Serializable {
    public String id;
    public String appHandle;
    public String platform;
    public String buildNumber;
    public List sessions;
    private String timezone;
    private Map parameters;

    public final JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            // The id field is written under the key idid.
            obj.put("idid", id);
            obj.put("appHandle", appHandle);
            obj.put("buildNumber", buildNumber);
            obj.put("timezone", timezone);
            obj.put("platform", platform);
            // Parameter keys must be Strings; any other key type throws ClassCastException here.
            if (parameters != null) {
                JSONObject parametersObject = new JSONObject();
                Iterator entries = parameters.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<Object, Object> next = (Map.Entry<Object, Object>) entries.next();
                    parametersObject.put((String) next.getKey(), next.getValue());
                }

                obj.put("parameters", parametersObject);
            }

            // Each Session serializes itself, and the sessions appear in list order.
            if (sessions != null) {
                JSONArray sessionJsonArray = new JSONArray();
                Iterator sessionsIterator = sessions.iterator();

                while (sessionsIterator.hasNext()) {
                    Session session = (Session) sessionsIterator.next();
                    sessionJsonArray.put(session.toJson());
                }

                obj.put("sessions", sessionJsonArray);
            }

            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final int hashCode() {
        // Payloads with identical JSON text get equal hashes, and toJson runs again on every call.
        return toJson().toString().hashCode();
    }
}
