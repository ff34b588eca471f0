package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.ViewGroup;

import com.quaderia.sdk.dependencies.b.a.a;
import com.quaderia.sdk.dependencies.b.a.b;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionViewed;

/**
 * Same as PromoLoadListener, but it resets views.container rather than contentContainer.
 */
final class PromoLoadFallbackListener extends b {
    final GridPromotionPresenter presenter;

    PromoLoadFallbackListener ( final GridPromotionPresenter presenter ) {
        this.presenter = presenter;
    }

    @Override
    public final void b ( final a animation ) {
        super.b(animation);
        EventBusHolder.getBus().post(new PromotionViewed(this.presenter.promotion.getKey()));

        // Clear the layer type once the animation has ended.
        final ViewGroup container = this.presenter.views.container;
        // Layer type 0 is View.LAYER_TYPE_NONE, which removes any hardware or software layer from
        // the container.
        ViewCompat.setLayerType(container, 0, null);
    }
}
