/*
 * Runs on the TaskRunner from isActive and stores the screen's current promotion, with its read
 * flags, in PromotionCache.
 */
package com.quaderia.sdk.internal.recommendedapps;

import com.quaderia.sdk.internal.promo.PromotionCache;

final class RefreshRunnable implements Runnable {
    final RecommendedAppsScreen owner;

    RefreshRunnable(final RecommendedAppsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PromotionCache.getInstance().store(owner.activity, owner.promotion);
    }
}
