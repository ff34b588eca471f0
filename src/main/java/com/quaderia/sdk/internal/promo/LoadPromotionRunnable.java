/*
 * Shows the promotion for a key, using a cached copy first when caching is on, and decides whether
 * a fresh network load is also needed.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;

import java.util.Map;

public final class LoadPromotionRunnable implements Runnable {
	final PromotionLoader owner;
	final Activity activity;
	final String key;

	public LoadPromotionRunnable(PromotionLoader promotionLoader, Activity activity, String key) {
		this.owner = promotionLoader;
		this.activity = activity;
		this.key = key;
	}

	@Override
	public final void run() {
		Promotion promotion = null;
		if (owner.cacheEnabled) {
			PromotionCache.getInstance();
			promotion = PromotionCache.loadCached(activity, key);
		}

		SdkManager.getInstance();
		Map counts = SdkManager.getActivityStates().impressionCounts;
		String dockKey = PromotionDockManager.getDockKey(activity);
		
		// A cached promotion whose dock key plus promotion key entry in impressionCounts is false
		// is queued without any new request; a missing or true entry falls through.
		if (promotion != null && counts.containsKey(dockKey + key) && !(Boolean) counts.get(dockKey + key)) {
			owner.queueShowPromotion(promotion, activity);
		}else{
			// Mode 3 loads with nothing shown yet, while mode 4 reloads after the cached copy was
			// queued; cancelPending leaves tasks in both modes running.
			int loadMode = 3;
			if (promotion != null) {
				promotion.markConsumed();
				owner.queueShowPromotion(promotion, activity);
				loadMode = 4;
			}
			
			PromotionLoadTask promotionLoadTask = new PromotionLoadTask(activity, key, loadMode);
			owner.requestPromotion(activity, promotionLoadTask);
			
		}
		
	}
}
