/*
 * Process-wide singleton of initialization values, guarded by lock. initialize creates it once,
 * and later calls are ignored even with different arguments; getInstance throws
 * IllegalStateException until then. idid is volatile, so a value set by one thread is seen by
 * others without taking the lock.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;

/**
 * The values handed to SdkManager at initialization, plus the idid stored by the last app start.
 */
public final class AppState {
    static AppState instance;
    static final Object lock = new Object();
    public final Context context;
    public final String appKey;
    public final String secret;
    public final int build;
    public final String framework;
    public volatile String idid;

    private AppState(final Context context, final String appHandle, final String secret, final int build, final String framework) {
        this.context = context;
        this.appKey = appHandle;
        this.secret = secret;
        this.build = build;
        this.framework = framework;
        // Read once here from the private preference file that ExampleActivity also writes; it is
        // null when no idid is stored, and later preference changes are not picked up.
        this.idid = context.getSharedPreferences("quaderia.sdk.preferences", 0).getString("idid", null);
    }

    public static AppState getInstance() {
        synchronized (AppState.lock) {
            if (AppState.instance == null) {
                throw new IllegalStateException("AppState has not been initialized! Call initialize() before use.");
            }
        }
        return AppState.instance;
    }

    /**
     * Only the first call creates the instance.
     */
    public static void initialize(final Context context, final String appHandle, final String secret, final int build, final String framework) {
        synchronized (AppState.lock) {
            if (AppState.instance == null) {
                AppState.instance = new AppState(context, appHandle, secret, build, framework);
            }
        }
    }
}
