/*
 * Turns one recorded analytics event into the JSON object that gets uploaded. The event holds a
 * millisecond timestamp, a name and an optional parameter map. toJson writes the timestamp as a
 * formatted "time" string and copies each map entry into a nested "parameters" object. sessionId
 * is a public field that EventTask fills in, but toJson does not write it.
 */
package com.quaderia.sdk.internal.events;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event implements Serializable {

	/**
	 * Epoch milliseconds, formatted in the device's default time zone by toJson.
	 */
	public long timestamp;

	public String name;

	private Map parameters;
	
	public String sessionId;

	public Event() {
	}

	public Event(long timestamp, String name, Map parameters) {
		super();
		this.timestamp = timestamp;
		this.name = name;
		this.parameters = parameters;
	}

	public final JSONObject toJson() {
		JSONObject json;
		try {
			json = new JSONObject();
			
			Date date = new Date(timestamp);
			// Locale.US keeps the digits and separators in ASCII whatever the device language is.
			// With a UTC default zone, a timestamp of 0 gives "1970-01-01T00:00:00.000" followed
			// by the zone offset.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
			String text = df.format(date);
			json.put("time", text);
			json.put("name", name);
			
			if (parameters != null) {
				JSONObject paramsJson = new JSONObject();
				Set entries = parameters.entrySet();
				Iterator iterator = entries.iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					// Map keys must be Strings; any other key type throws ClassCastException, and
					// that exception is not caught.
					String key = (String) entry.getKey();
					Object value = entry.getValue();
					paramsJson.put(key, value);
				}
				json.put("parameters", paramsJson);
			}
		} catch (JSONException e) {
			// On a JSONException the whole result becomes null, so toString then returns the text
			// "null".
			json = null;
		}
		return json;
	}

	@Override
	public final String toString() {
		return String.valueOf(toJson());
	}
}
