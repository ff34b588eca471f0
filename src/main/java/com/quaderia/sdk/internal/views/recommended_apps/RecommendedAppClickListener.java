/*
 * Handles a press on a recommended app's install button. The constructor captures the promotion,
 * session time, app and context once. Each click builds a new RecommendedAppClickRunnable from the
 * SDK's promotion loader, that promotion, the session time and the app's tracking value. It queues
 * that runnable on the shared TaskRunner and only then opens the store for the app.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

import android.content.Context;
import android.view.View;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.RecommendedAppClickRunnable;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

final class RecommendedAppClickListener implements View.OnClickListener {

    final RecommendedAppsPromotion promotion;
    /**
     * The session time given at setup, passed unchanged into the runnable on every click.
     */
    final long sessionTime;
    final RecommendedAppsPromotion.RecommendedApp app;
    final Context context;
    final RecommendedAppView appView;

    RecommendedAppClickListener(RecommendedAppView recommendedAppView,
            RecommendedAppsPromotion promotion, long sessionTime,
            RecommendedAppsPromotion.RecommendedApp recommendedApp, Context context) {
        appView = recommendedAppView;
        this.promotion = promotion;
        this.sessionTime = sessionTime;
        app = recommendedApp;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // The instance returned here is discarded; the promotion loader comes from the static
        // accessor on the next line.
        SdkManager.getInstance();
        PromotionLoader promoManager = SdkManager.getPromoManager();
        RecommendedAppsPromotion promotion = this.promotion;
        long sessionTime = this.sessionTime;
        String tracking = app.tracking;

        // A RecommendedAppClickRunnable carrying this app's tracking value goes to TaskRunner.
        // Then the store is opened with nativeId and link.
        TaskRunner.getInstance().execute(new RecommendedAppClickRunnable(promoManager, promotion,
                sessionTime, tracking));
        ViewUtils.openAppStore(context, app.nativeId, app.link);
    }
}
