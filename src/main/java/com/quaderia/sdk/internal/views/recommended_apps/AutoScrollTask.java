/*
 * A Runnable tied to one pager: each run calls the pager's static endScroll on it first, then
 * repopulates that same pager.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

final class AutoScrollTask implements Runnable {
    final RecommendedAppsViewPager pager;

    AutoScrollTask(RecommendedAppsViewPager recommendedAppViewPager) {
        pager = recommendedAppViewPager;
    }

    @Override
    public final void run() {
        RecommendedAppsViewPager.endScroll(pager);
        pager.populate();
    }
}
