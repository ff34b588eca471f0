/*
 * Resolves the activity's dock key and asks the shared dock manager to hide that dock with the
 * stored state code. SdkManager.hideDock passes that code as the animation type.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;

public final class ActivityStateTask implements Runnable {
    final SdkManager manager;
    final Activity activity;
    final int stateCode;

    public ActivityStateTask(SdkManager sdkManager, Activity activity, int stateCode) {
        this.manager = sdkManager;
        this.activity = activity;
        this.stateCode = stateCode;
    }

    public final void run() {
        Activity activity = this.activity;
        PromotionDockManager promoDockManager = SdkManager.activityStates;
        Activity activity2 = activity;
        int stateCode = this.stateCode;
        String dockKey = PromotionDockManager.getDockKey(activity2);
        promoDockManager.hideDock(dockKey, stateCode);
    }
}
