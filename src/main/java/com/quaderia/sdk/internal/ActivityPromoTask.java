/*
 * Replaces an activity's promotion dock and then queues a background load of the promotion for
 * that activity. It drops any existing dock for the activity, builds a new PromotionDock wired to
 * a PromoTouchListener, and stores it under the activity's key in the shared dock manager. The
 * task object also gives the listener the activity and promotion id it acts on.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.view.ViewConfiguration;

import com.quaderia.sdk.internal.promo.LoadPromotionRunnable;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

public final class ActivityPromoTask implements Runnable {
  final boolean top;
  final Activity activity;
  final SdkManager manager;
  final String promoId;

  public ActivityPromoTask(SdkManager sdkManager, Activity activity, String promoId, boolean top) {
    this.manager = sdkManager;
    this.activity = activity;
    this.promoId = promoId;
    this.top = top;
  }

  @Override
  public final void run() {
    Activity activity = this.activity;
    PromotionDockManager promoDockManager = SdkManager.activityStates;
    Activity activity2 = activity;
    String promoId = this.promoId;

    // Reads the current dock straight from the manager's map, keyed by the activity's dock key.
    PromotionDock dock = (PromotionDock) promoDockManager.docks.get(PromotionDockManager.getDockKey(activity2));
    boolean promotionChanged =
        dock != null && dock.promotion != null && !dock.promotion.getKey().equals(promoId);
    if (promotionChanged) {
      // Different promotions, dismiss old one...
      SdkManager.activityStates.removeDock(PromotionDockManager.getDockKey(activity));
    }

    Activity activity3 = this.activity;

    ViewConfiguration config = ViewConfiguration.get(activity3);

    // The scaled touch slop is the platform's distance in pixels that a pointer may travel before
    // a touch counts as a drag; the listener uses it to tell taps from moves.
    int touchSlop = config.getScaledTouchSlop();

    PromoTouchListener listener = new PromoTouchListener(this, touchSlop);

    String promoId2;
    // A null id is stored in the dock as an empty string.
    if (this.promoId == null) {
      promoId2 = "";
    } else {
      promoId2 = this.promoId;
    }

    PromotionDockManager promoDockManager2 = SdkManager.activityStates;
    Activity activity4 = activity;
    String dockKey = PromotionDockManager.getDockKey(activity4);
    // The existing dock is removed here whether or not the promotion changed, so after this task
    // the activity's key maps to the newly built dock.
    promoDockManager2.removeDock(dockKey);

    PromotionDock promoDock = new PromotionDock(activity4.getApplicationContext(), top, listener,
        promoId2);
    // The dock is already registered under the key when the load below is queued.
    promoDockManager2.docks.put(dockKey, promoDock);
    PromotionLoader loader = SdkManager.promoManager;

    String promoId3;
    if (promoId2 == null) {
      promoId3 = "";
    } else {
      promoId3 = promoId2;

    }
    Activity activity5 = activity;
    TaskRunner.getInstance().execute(new LoadPromotionRunnable(loader, activity5, promoId3));
  }
}
