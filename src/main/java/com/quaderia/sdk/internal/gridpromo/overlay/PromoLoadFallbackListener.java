/*
 * Animation listener that, when the animation ends, posts a PromotionViewed event with the
 * presenter's promotion key and then sets the presenter's outer container back to no layer. It
 * differs from PromoLoadListener only in clearing container rather than contentContainer.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionViewed;

final class PromoLoadFallbackListener extends AnimatorListenerAdapter {
    final GridPromotionPresenter presenter;

    PromoLoadFallbackListener ( final GridPromotionPresenter presenter ) {
        this.presenter = presenter;
    }

    @Override
    public final void onAnimationEnd ( final Animator animation ) {
        super.onAnimationEnd(animation);
        EventBusHolder.getBus().post(new PromotionViewed(this.presenter.promotion.getKey()));

        // Clear the layer type once the animation has ended.
        final ViewGroup container = this.presenter.views.container;
        container.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
