/*
 * Refreshes the owner's badge on the UI thread, animating only when the badge is hidden at that
 * moment.
 */
package com.quaderia.sdk.internal.recommendedapps;

final class RefreshPromotionRunnable implements Runnable {
    final RecommendedAppsScreen owner;

    RefreshPromotionRunnable(final RecommendedAppsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateBadge(!owner.badgeVisible);
    }
}
