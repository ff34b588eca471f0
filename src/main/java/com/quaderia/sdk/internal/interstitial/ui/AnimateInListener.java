/*
 * Handles the end of the interstitial's slide-in animation: it posts a PromotionViewed event with
 * the promotion key on the shared bus and then takes the container off its layer.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionViewed;

final class AnimateInListener extends AnimatorListenerAdapter {
    final PreDrawListener parent;

    AnimateInListener(PreDrawListener preDrawListener) {
        this.parent = preDrawListener;
    }

    @Override 
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        EventBusHolder.getBus().post(new PromotionViewed(this.parent.presenter.promotion.getKey()));
        // Drops the hardware layer that PreDrawListener set on the container just before the
        // animation started.
        this.parent.presenter.views.container.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
