/*
 * Ends the frame's opening animation: posts a PromotionViewed event with the promotion key on the
 * shared bus, then clears animationStarted so that a later isActive call may run the closing
 * animation.
 */
package com.quaderia.sdk.internal.recommendedapps;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionViewed;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final RecommendedAppsScreen owner;

    AnimationEndListener(final RecommendedAppsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        EventBusHolder.getBus().post(new PromotionViewed(owner.promotion.getKey()));
        owner.animationStarted = false;
    }
}
