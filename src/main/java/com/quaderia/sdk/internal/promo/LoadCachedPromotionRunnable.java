/*
 * Opens the promotion for a key straight from the cache, and falls back to a network load when the
 * cache has nothing usable.
 */
package com.quaderia.sdk.internal.promo;

import android.app.Activity;

import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;
import com.quaderia.sdk.internal.promo.model.Promotion;

public final class LoadCachedPromotionRunnable implements Runnable {
	final PromotionLoader owner;
	final Activity activity;
	final String key;

	public LoadCachedPromotionRunnable(PromotionLoader promotionLoader, Activity activity, String key) {
		owner = promotionLoader;
		this.activity = activity;
		this.key = key;
	}

	@Override
	public final void run() {
		PromotionCache.getInstance();
		// Null when no cache file exists, its expiry has passed or the file cannot be read.
		Promotion promo = PromotionCache.loadCached(activity, key);
		if (promo != null) {
			promo.markConsumed();
			owner.showPromotionNow(activity, promo);
		} else {
			PromotionLoadTask promotionLoadTask = new PromotionLoadTask(activity, key, 0);
			owner.requestPromotion(activity, promotionLoadTask);
		}
	}
}
