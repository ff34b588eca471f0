package com.quaderia.sdk.internal.gridpromo.overlay;

import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.views.grid.ApplicationsPage;

import java.util.Iterator;

/**
 * Tracks which promotions have been shown.
 */
final class PageSelectionListener extends ViewPager.i {
    final GridPromotionPresenter host;

    PageSelectionListener(GridPromotionPresenter gridPromotionPresenter) {
        this.host = gridPromotionPresenter;
    }

    @Override
    public final void a(int i) {
        // Saves the page as the host's initial page, then adds every app's target URL from that
        // page. i must index host.adapter.pages.
        this.host.initialPage = i;
        Iterator it = ((ApplicationsPage) this.host.adapter.pages.get(i)).getApplications().iterator();
        while (it.hasNext()) {
            this.host.trackedPromotionIds.add(((PromoItem) it.next()).targetUrl);
        }
    }
}
