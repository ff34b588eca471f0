package com.quaderia.sdk.internal.gridpromo.overlay;

import android.support.v4.view.ViewPager;
import com.quaderia.sdk.internal.views.apps.ApplicationsPage;

import java.util.Iterator;

/**
 * Tracks which promotions have been shown.
 */
final class PageSelectionListener extends ViewPager.SimpleOnPageChangeListener {
    final GridPromotionPresenter host;

    PageSelectionListener(GridPromotionPresenter gridPromotionPresenter) {
        this.host = gridPromotionPresenter;
    }

    @Override
    public final void onPageSelected(int i) {
        // Saves the page as the host's initial page, then adds every app's target URL from that
        // page. i must index host.adapter.pageViews.
        this.host.initialPage = i;
        Iterator it = ((ApplicationsPage) this.host.adapter.pageViews.get(i)).getApplications().iterator();
        while (it.hasNext()) {
            this.host.trackedPromotionIds.add(((PromoItem) it.next()).targetUrl);
        }
    }
}
