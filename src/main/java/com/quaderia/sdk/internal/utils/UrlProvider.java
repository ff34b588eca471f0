/*
 * Holds the core and analytics base URLs, read once from the SDK's preferences, with built-in
 * defaults for keys that are absent. initialize has to run before getInstance, which throws until
 * then. Later calls to initialize keep the first instance and its context.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class UrlProvider {
    static UrlProvider instance;
    static final Object lock;
    private Context context;
    public String analyticsUrl;
    public String coreUrl;

    static {
        UrlProvider.instance = null;
        lock = new Object();
    }

    private UrlProvider(final Context context) {
        super();
        this.context = context;
        // Mode 0 is private preferences. Values saved after the instance exists are not re-read.
        final SharedPreferences shared_preferences = context.getSharedPreferences("quaderia.sdk.preferences", 0);
        this.coreUrl = shared_preferences.getString("core_url", "https://api.vendor.example/rest/v2/core");
        this.analyticsUrl = shared_preferences.getString("analytics_url", "https://analytics.backend.vendor.example/rest/v2/analytics");
    }

    public static UrlProvider getInstance() {
        synchronized (UrlProvider.lock) {
            if (UrlProvider.instance == null) {
                throw new IllegalStateException("UrlProvider has not been initialized! Call initialize() before use.");
            }
        }
        return UrlProvider.instance;
    }

    public static void initialize(final Context context) {
        synchronized (UrlProvider.lock) {
            // Only the first call creates the instance, and its context is the one kept.
            if (UrlProvider.instance == null) {
                UrlProvider.instance = new UrlProvider(context);
            }
        }
    }
}
