/*
 * Handles a click on the presenter's main promotion. It first records the click with the promotion
 * manager, passing position 0 and the target app id, native id and tracking value from the
 * promotion's properties. It then opens the store from the presenter's activity, using that native
 * id and the target link.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.utils.ViewUtils;

final class PromoClickListener implements View.OnClickListener {
    final GridPromotionPresenter presenter;

    PromoClickListener ( final GridPromotionPresenter presenter ) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick ( final View v ) {
        SdkManager.getInstance();
        SdkManager.getPromoManager().trackClick (
            this.presenter.promotion, this.presenter.sessionTime, 0,
            this.presenter.promotion.getProperties().targetAppId, this.presenter.promotion.getProperties().targetAppNativeId,
            this.presenter.promotion.getProperties().targetTracking);
        ViewUtils.openAppStore(
            this.presenter.activity, this.presenter.promotion.getProperties().targetAppNativeId, this.presenter.promotion.getProperties().targetLink);
    }
}
