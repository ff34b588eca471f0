/*
 * Removes the dock stored under the given activity's key from the shared dock manager;
 * SdkManager.removeDock posts this through the task runner.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;

public final class ActivityRemoveTask implements Runnable {
    final SdkManager manager;
    final Activity activity;

    public ActivityRemoveTask(SdkManager sdkManager, Activity activity) {
        this.manager = sdkManager;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity currentActivity = this.activity;
        PromotionDockManager promoDockManager = SdkManager.activityStates;
        Activity activity = currentActivity;
        promoDockManager.removeDock(PromotionDockManager.getDockKey(activity));
    }
}
