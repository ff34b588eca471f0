/*
 * A Runnable that records one named analytics event with no properties, so the recording can be
 * handed to an executor.
 */
package com.quaderia.sdk.internal.utils.tasks;

import android.content.Context;

import com.quaderia.sdk.internal.analytics.Analytics;

import java.util.HashMap;

/**
 * Records a custom event by name, under the same name rules as Analytics.track. The context is
 * kept but not read.
 */
public final class LogEventTask implements Runnable {
    final Context context;
    final String event;

    public LogEventTask(final Context context, final String event) {
        this.context = context;
        this.event = event;
    }

    @Override
    public final void run() {
        // A fresh empty map on every run, so repeated runs share no properties.
        Analytics.track(event, new HashMap<String, String>());
    }
}
