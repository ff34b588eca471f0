package com.quaderia.sdk.internal.interstitial.ui;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionViewed;

/**
 * Reports the promotion as viewed from the slide-in animation's listener, not at creation.
 */
final class AnimateInListener extends com.quaderia.sdk.dependencies.b.a.b {
    final PreDrawListener parent;

    AnimateInListener(PreDrawListener preDrawListener) {
        this.parent = preDrawListener;
    }

    @Override 
    public final void b(com.quaderia.sdk.dependencies.b.a.a animator) {
        super.b(animator);
        EventBusHolder.getBus().post(new PromotionViewed(this.parent.presenter.promotion.getKey()));
        com.quaderia.sdk.dependencies.v4.view.m.a(this.parent.presenter.views.container, 0, null);
    }
}
