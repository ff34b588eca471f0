package com.quaderia.sdk.internal.recommendedapps;

import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;

final class PageChangeListener extends RecommendedAppsViewPager.SimplePageChangeListener {
    final LayoutListener owner;

    PageChangeListener(final LayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // On state 0, apps visible from the current item are marked read. A shown badge gets the new
        // unread count and hides once none remain.
        if (state == 0) {
            owner.owner.pagerAdapter.markVisibleAppsRead(owner.owner.views.pager.getCurrentItem());
            if (owner.owner.badgeVisible) {
                owner.owner.views.adHolder.badge.setText(Integer.toString(owner.owner.promotion.getUnreadCount()));
                if (owner.owner.promotion.getUnreadCount() <= 0) {
                    owner.owner.hideBadge(true);
                }
            }
        }
    }
}
