/*
 * Resolves the activity's dock key and asks the shared dock manager to show that dock, passing
 * true and the stored state code. SdkManager.showDock supplies that code as the animation type.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;

public final class ActivityEventTask implements Runnable {
    final int stateCode;
    final SdkManager manager;
    final Activity activity;

    public ActivityEventTask(SdkManager sdkManager, Activity activity, int stateCode) {
        this.manager = sdkManager;
        this.activity = activity;
        this.stateCode = stateCode;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        PromotionDockManager promoDockManager = SdkManager.activityStates;
        Activity activity2 = activity;
        int stateCode = this.stateCode;
        String dockKey = PromotionDockManager.getDockKey(activity2);
        promoDockManager.showDock(dockKey, stateCode, true);
    }
}
