/*
 * Refreshes the badge after a type 2 promotion message, always animating it in.
 */
package com.quaderia.sdk.internal.recommendedapps;

final class ShowPromotionRunnable implements Runnable {
    final RecommendedAppsScreen owner;

    ShowPromotionRunnable(final RecommendedAppsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateBadge(true);
    }
}
