package com.quaderia.sdk.internal.recommendedapps;

import com.quaderia.sdk.dependencies.b.a.a;
import com.quaderia.sdk.dependencies.b.a.b;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionViewed;

/**
 * Posts PromotionViewed for the promotion key and clears animationStarted, so isActive can run its
 * closing animations again.
 */
final class AnimationEndListener extends b {
    final RecommendedAppsScreen owner;

    AnimationEndListener(final RecommendedAppsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void b(final a animation) {
        EventBusHolder.getBus().b(new PromotionViewed(owner.promotion.getKey()));
        owner.animationStarted = false;
    }
}
