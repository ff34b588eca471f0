/*
 * Looks up the given activity's promotion dock in the shared dock manager. Only when that dock is
 * shown and has a root view does it build the dock's entrance animator on that root, with the flag
 * false, and start it.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;

import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;

public final class ActivityCloseTask implements Runnable {
    final SdkManager manager;
    final Activity activity;

    public ActivityCloseTask(SdkManager sdkManager, Activity activity) {
        this.manager = sdkManager;
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean hasPromo;
        Activity activity = this.activity;
        String dockKey = PromotionDockManager.getDockKey(activity);
        PromotionDock dock = SdkManager.activityStates.getDockByKey(dockKey);
        // All four checks must pass before dock.views.root is dereferenced below; a missing,
        // hidden or view-less dock does nothing.
        if (dock != null && dock.shown && dock.views != null && dock.views.root != null) {
            hasPromo = true;
        } else {
            hasPromo = false;
        }
        if (hasPromo) {
            dock.createEntranceAnimator(dock.views.root, false).start();
        }
    }
}
