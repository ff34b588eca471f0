/*
 * Records analytics events through the AnalyticsAgent singleton, so initialize must run first.
 * Every entry point goes through track, which checks the event name and stamps the event with the
 * current time. startSession and endSession add the Activity's local class name when they are
 * given one. endSession schedules a delayed upload, and startSession cancels any upload still
 * waiting.
 */
package com.quaderia.sdk.internal.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/*
    [Analytics]

    Static entry points for recording analytics events and session boundaries.
 */

public final class Analytics {
    public static void startSession(Context context) {
        Map<String, String> params = new HashMap<String, String>();

        // Non-Activity contexts, including null, leave the parameter map empty.
        if (context instanceof Activity) {
            params.put("activity", ((Activity) context).getLocalClassName());
        }

        track("__/session/start", params);
        // Cancels every upload that endSession scheduled and that has not yet run, so the earlier
        // session's events stay queued alongside the new ones.
        AnalyticsAgent.getInstance().cancelScheduled();
    }

    public static void trackException(String error, String baseClass, Exception exception) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", baseClass);
        map.put("exception_name", exception.getClass().getSimpleName());
        // getMessage may return null, and HashMap stores that null value as is.
        map.put("exception_message", exception.getMessage());
        track(error, map);
    }

    public static void trackResponse(String status, String type, String code, String message) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("response_code", code);
        map.put("message", message);
        track(status, map);
    }

    // Names without the "__/" prefix get it prepended; names that still don't match are dropped.
    public static void track(String eventName, Map parameters) {
        AnalyticsAgent agent = AnalyticsAgent.getInstance();

        // Example: "login" becomes "__/login" and is recorded, while "bad name" becomes "__/bad
        // name", fails both patterns and is dropped. A null name throws here.
        if (!eventName.matches("^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$")) {
            eventName = "__/" + eventName;
        }

        if (eventName.matches("^__\\/[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$")
                || eventName.matches("^[a-zA-Z0-9]+[\\/_\\-a-zA-Z0-9\\:]*$")) {
            agent.record(System.currentTimeMillis(), eventName, parameters);
        }
    }

    public static void endSession(Context context) {
        Map<String, String> params = new HashMap<String, String>();

        if (context instanceof Activity) {
            params.put("activity", ((Activity) context).getLocalClassName());
        }

        track("__/session/end", params);
        AnalyticsAgent.getInstance().scheduleUpload();
    }
}
