/*
 * Handles a tap on the call-to-action button: it queues an InterstitialEventTask on the shared
 * TaskRunner with the promo loader, the promotion and the start time, then opens the store page
 * for the promoted app.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.view.View;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.promo.InterstitialEventTask;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

final class PromotionClickListener implements View.OnClickListener {
    final long startTime;
    final InterstitialPresenter presenter;

    PromotionClickListener(InterstitialPresenter interstitialPresenter, long startTime) {
        this.presenter = interstitialPresenter;
        // This is the same value onCreateDelayed stores as the presenter's start time for the
        // close countdown.
        this.startTime = startTime;
    }

    @Override 
    public final void onClick(View v) {
        SdkManager.getInstance();
        PromotionLoader promotionLoader = SdkManager.getPromoManager();
        InterstitialPromotion interstitialPromotion = this.presenter.promotion;
        // The task is only queued here, so the store opens without waiting for it to run.
        TaskRunner.getInstance().execute(new InterstitialEventTask(promotionLoader, interstitialPromotion, this.startTime));
        ViewUtils.openAppStore(this.presenter.activity, this.presenter.promotion.getProperties().targetAppNativeId, this.presenter.promotion.getProperties().targetLink);
    }
}
