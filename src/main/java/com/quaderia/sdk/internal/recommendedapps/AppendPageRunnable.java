/*
 * Appends a newly loaded page of recommended apps to the pager adapter: the loading view is set up
 * as the first new app, the apps are added and the pager is repopulated.
 */
package com.quaderia.sdk.internal.recommendedapps;

import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion.RecommendedApp;

import java.util.List;

final class AppendPageRunnable implements Runnable {
	final RecommendedAppsPagerAdapter owner;
	final RecommendedAppsPromotion promotion;
	final List appList;
	AppendPageRunnable(RecommendedAppsPagerAdapter owner, RecommendedAppsPromotion promotion, List appList){
		this.owner = owner;
		this.promotion = promotion;
		this.appList = appList;
	}

	@Override
	public final void run() {
		// On the last page the trailing loading page is dropped, for example with currentPage 2
		// and totalCount 3.
		if (promotion.currentPage + 1 == promotion.totalCount)
			owner.hasMore = false;

		RecommendedApp app = (RecommendedApp) appList.get(0);
		owner.currentView.setup(owner.activity, owner.promotion, app, owner.loadTime);
		owner.apps.addAll(appList);
		owner.viewPager.populate();
	}
}
