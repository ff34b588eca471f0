/*
 * Runs once, on the container's first global layout. It builds the pager adapter, restores the
 * saved page and installs a page-change listener that marks apps read and refreshes the badge.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.view.ViewTreeObserver;

import com.quaderia.sdk.internal.utils.ViewUtils;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RecommendedAppsScreen owner;
    final boolean hasBundle;
    final long openTime;

    LayoutListener(final RecommendedAppsScreen owner,
                   final boolean hasBundle,
                   final long openTime) {
        this.owner = owner;
        this.hasBundle = hasBundle;
        this.openTime = openTime;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps later layouts from building another adapter.
        ViewUtils.removeLayoutListener(owner.views.container, this);
        // With saved state, PreDrawListener skips the entrance, so the ad row is slid into place
        // at once with a zero duration.
        if (hasBundle && owner.showPromotion) {
            owner.createSlideAnimation(owner.views.adHolder, true, 0).start();
        }
        owner.pagerAdapter = new RecommendedAppsPagerAdapter(owner.activity, owner.promotion, owner.views.pager, openTime);
        owner.views.pager.setAdapter(owner.pagerAdapter);
        owner.views.pager.setOnPageChangeListener(new PageChangeListener(this));
        owner.views.pager.setCurrentItem(owner.currentPage);
    }
}
